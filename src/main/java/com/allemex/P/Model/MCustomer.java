/*
 * Holds one customer and reads it from two JSON shapes: InitJson fills an existing instance from
 * the same camelCase keys that getJson writes, so the pair round-trips a saved customer, while
 * getModelFromServerModel builds a new instance from the server's PascalCase keys and derives
 * cityName from CityCache. Identity rests on customerId alone through equals and hashCode. The
 * remaining methods turn the stored risk score, avatar URL and sex, and stateDate into a risk
 * label, an avatar bitmap and a sort order.
 */
package com.allemex.P.Model;

import android.app.Activity;
import android.graphics.Bitmap;

import com.allemex.P.Cache.CityCache;
import com.allemex.P.R;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.ArrayListHelper;
import com.allemex.P.utils.BitmapHelper;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.StringUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MCustomer implements Serializable{

	/**
	 * 是否有新消息（红点显示）
	 */
	public boolean IsRedPoint;
	/**
	 * 头像路径
	 */
	public String picUrl;
	/**
	 * 电话
	 */
	public String phoneNo;
    /**
     * 金豆
     */
    public int Gold;
	/**
	 * 客户风险测试总分
	 */
	public String riskTest_TotalScore;
	
	/**
	 * 拼音
	 */
	public String pinYin;
	
	/**
	 * userID 服务端的客户ID
	 */
	public String customerId;
	
	/**
	 * 状态
	 */
	public int state;
	/**
	 * 客户备注名称
	 */
	public String remarkName;
	
	/**
	 * 昵称
	 */
	public String nickName;
	
	/**
	 * 备注
	 */
	public String remark;
	
	/**
	 * 性别
	 */
	public String sex;
	
	/**
	 * 选中状态
	 */
	public boolean isSelected;
	
	/**
	 * 客户来源
	 */
	public int customerSource;
	
	/**
	 * 更新状态时间
	 */
	public long stateDate;
	
	/**
	 * 客户创建时间
	 */
	public Date createDate;
	
	/**
	 * 快捷二维码URL
	 */
	public String qrCodeUrl;
	
	/**
	 * Code 城市编码ID 
	 */
	public String cityCode;
	
	/**
	 * CityName 城市
	 */
	public String cityName;
	
	
	/**
	 * Overwrites only fields whose key is present and not JSON null, so absent keys keep the
	 * instance's current values, and a null argument does nothing. All reads share one try, so the
	 * first failing value stops the rest: earlier fields are already set, later ones keep their
	 * old values.
	 */
	public void InitJson(JSONObject jsonObj)
	{
		if(jsonObj != null)
		{
			try{
				if(!jsonObj.isNull("IsRedPoint"))
					this.IsRedPoint = jsonObj.getBoolean("IsRedPoint");
				if(!jsonObj.isNull("picUrl"))
					this.picUrl = StringUtils.CheckNull(jsonObj.getString("picUrl"));
				if(!jsonObj.isNull("phoneNo"))
					this.phoneNo = StringUtils.CheckNull(jsonObj.getString("phoneNo"));
	
				if(!jsonObj.isNull("riskTest_TotalScore"))
					this.riskTest_TotalScore = StringUtils.CheckNull(jsonObj.getString("riskTest_TotalScore"));
	
				if(!jsonObj.isNull("pinYin"))
					this.pinYin= StringUtils.CheckNull(jsonObj.getString("pinYin"));
				
				if(!jsonObj.isNull("customerId"))
				{
					this.customerId =  StringUtils.CheckNull(jsonObj.getString("customerId"));
					// Normalises the id through Double so "123.0" and "123" both become "123",
					// letting ids from either reader match in equals; non-numeric text throws here
					// and skips every later field, and values past the int range clamp to
					// Integer.MAX_VALUE or MIN_VALUE.
					this.customerId = String.valueOf((new Double(customerId)).intValue());
				}
				if(!jsonObj.isNull("state"))
					this.state = jsonObj.getInt("state");
				
				if(!jsonObj.isNull("remarkName"))
					this.remarkName = jsonObj.getString("remarkName");
				
				if(!jsonObj.isNull("nickName"))
					this.nickName = StringUtils.CheckNull(jsonObj.getString("nickName"));
	
				if(!jsonObj.isNull("remark"))
					this.remark = jsonObj.getString("remark");
				
				if(!jsonObj.isNull("sex"))
					this.sex = StringUtils.CheckNull(jsonObj.getString("sex"));

                if(!jsonObj.isNull("Gold"))
                    this.Gold = jsonObj.getInt("Gold");

				if(!jsonObj.isNull("customerSource"))
					this.customerSource = jsonObj.getInt("customerSource");
				
				if(!jsonObj.isNull("stateDate"))
					this.stateDate = jsonObj.getLong("stateDate");
				
				// Parsed with the same pattern getJson writes, so a saved createDate survives the
				// round trip.
				if(!jsonObj.isNull("createDate"))
					this.createDate = DateFormatUtils.ConverToDate("yyyy-MM-dd HH:mm:ss",jsonObj.getString("createDate"));
				
				if(!jsonObj.isNull("qrCodeUrl"))
					this.qrCodeUrl = StringUtils.CheckNull(jsonObj.getString("qrCodeUrl"));
				
				if(!jsonObj.isNull("cityCode"))
					this.cityCode = StringUtils.CheckNull(jsonObj.getString("cityCode"));
				
				if(!jsonObj.isNull("cityName"))
					this.cityName = StringUtils.CheckNull(jsonObj.getString("cityName"));
				
			}catch(Exception ex){
				FoundationalTools.markException(ex);
			}
		}
	}
	
	
	/**
	 * Writes the same eighteen keys InitJson reads, leaving out isSelected; org.json's put drops a
	 * key whose value is null, so unset string fields are absent and InitJson leaves them
	 * untouched on reload. stateDate goes out as a decimal string while state, customerSource and
	 * Gold stay numbers.
	 */
	public JSONObject getJson()
	{
		JSONObject object = new JSONObject();
		try {
			object.put("picUrl", this.picUrl);
			object.put("phoneNo", this.phoneNo);
			object.put("qrCodeUrl", this.qrCodeUrl);
			object.put("cityCode", this.cityCode);
			object.put("cityName", this.cityName);
			object.put("riskTest_TotalScore", this.riskTest_TotalScore);
			object.put("pinYin", this.pinYin);
			object.put("createDate", DateFormatUtils.ConverToString(this.createDate,"yyyy-MM-dd HH:mm:ss"));
			object.put("customerId", this.customerId);
			object.put("state", this.state);
			object.put("remarkName", this.remarkName);
			object.put("nickName", this.nickName);
			object.put("remark", this.remark);
			object.put("sex", this.sex);
			object.put("customerSource", this.customerSource);
			object.put("stateDate",String.valueOf(stateDate));
			object.put("Gold",Gold);
            object.put("IsRedPoint",IsRedPoint);
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		return object;
	}
	
	/**
	 * Missing or placeholder text gives "", a score of zero or below gives null, and otherwise the
	 * score is truncated to an int and banded with upper limits 10, 27, 58 and 77, anything higher
	 * taking the last label. For example "27.9" becomes 27 and lands in the second band, "28" in
	 * the third. Other non-numeric text makes parseDouble throw to the caller.
	 */
	public String getRiskTestType(){
		
		if(riskTest_TotalScore == null  || riskTest_TotalScore.isEmpty() 
				|| riskTest_TotalScore.equals("null") || riskTest_TotalScore.equals("<null>") 
				|| riskTest_TotalScore.equals("<NULL>") 
				|| riskTest_TotalScore.equals("--")){
			return "";
		}
		int riskValue = (int)Double.parseDouble(riskTest_TotalScore);
		if(riskValue <= 0){
			return null;
		}
			
		if (riskValue <= 10) {
			return "保守型";
		}else if (riskValue <= 27) {
			return "稳健型";
		}else if(riskValue <= 58){
			return "平衡型";
		}else if(riskValue <= 77){
			return "成长型";
		}
		return "进取型";
	}
	
	/**
	 * 将服务端返回的客户JSON转换为客户model
	 * @param jsonObj
	 */
	public static MCustomer getModelFromServerModel(JSONObject jsonObj){
		 // Always returns a new customer, empty when jsonObj is null. Keys are read in the order
		 // below inside one try, so an exception such as a non-numeric Id leaves every later field
		 // unset.
		 MCustomer cus = new MCustomer();
       try{
           if(jsonObj != null){
               if (!jsonObj.isNull("Sex")) {
                   cus.sex = StringUtils.CheckNull(jsonObj.getString("Sex"));
               }
               if (!jsonObj.isNull("PinYin")) {
                   cus.pinYin = StringUtils.CheckNull(jsonObj.getString("PinYin"));
               }
               if (!jsonObj.isNull("NickName")) {
                   cus.nickName = StringUtils.CheckNull(jsonObj.getString("NickName"));
               }
               if (!jsonObj.isNull("Phone")) {
                   cus.phoneNo = StringUtils.CheckNull(jsonObj.getString("Phone"));
               }
               if (!jsonObj.isNull("FastImageUrl")) {
                   cus.picUrl = StringUtils.CheckNull(jsonObj.getString("FastImageUrl"));
               }
               if (!jsonObj.isNull("FastQrcodeUrl")) {
                   cus.qrCodeUrl = StringUtils.CheckNull(jsonObj.getString("FastQrcodeUrl"));
               }
               if (!jsonObj.isNull("CityCode")) {
                   cus.cityCode = StringUtils.CheckNull(jsonObj.getString("CityCode"));
               }
               if (!jsonObj.isNull("Gold")) {
                   String val = StringUtils.CheckNull(jsonObj.getString("Gold"));
                   // Going through Double accepts decimal text, so "12.5" becomes 12, and an empty
                   // value becomes 0.
                   cus.Gold = (val == null || val.isEmpty() ? 0 : (int)Double.parseDouble(val));

               }
               if (!jsonObj.isNull("Id")) {
                   cus.customerId = jsonObj.getString("Id");
                   cus.customerId = String.valueOf((new Double(cus.customerId)).intValue());
               }

               // cityName is not read from the server JSON but looked up by cityCode; an unknown
               // code yields "", and a missing code leaves cityName null.
               if(cus.cityCode != null && !cus.cityCode.isEmpty()){

                   MCity city = CityCache.getInstance().GetById(cus.cityCode);
                   cus.cityName =  city == null ? "" : city.CityName;
               }
               if (!jsonObj.isNull("MCustomerRiskTest")) {
                  JSONObject jo = jsonObj.getJSONObject("MCustomerRiskTest");
                   if(jo != null && !jo.isNull("RiskPoint")){
                       cus.riskTest_TotalScore = jo.getString("RiskPoint");
                   }
               }

               // Read after the nested MCustomerRiskTest value, so a top-level RiskPoint wins when
               // both are present.
               if (!jsonObj.isNull("RiskPoint")) {
                   cus.riskTest_TotalScore = jsonObj.getString("RiskPoint");
               }


               if (!jsonObj.isNull("CustomerName")) {
                   cus.remarkName = StringUtils.CheckNull(jsonObj.getString("CustomerName"));
               }
               if (!jsonObj.isNull("CustomerComment")) {
                   cus.remark = StringUtils.CheckNull(jsonObj.getString("CustomerComment"));
               }
           }
       }catch (Exception ex){
           FoundationalTools.markException(ex);
       }

		return cus;
	}
	
	/**
	 * Hashes only customerId, matching equals, so hash-based collections treat two records with
	 * the same id as one customer.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((customerId == null) ? 0 : customerId.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance never equals an MCustomer even
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		MCustomer other = (MCustomer) obj;
		if (customerId == null) {
			if (other.customerId != null)
				return false;
		} else if (!customerId.equals(other.customerId))
			return false;
		return true;
	}
	
	/**
	 * 获取客户头像：优先使用本地已存在的头像文件，否则按性别返回默认头像
	 */
	public Bitmap GetCustomerSourceHead(Activity base){
		Bitmap bitmap = null;
		// Uses the last path segment of picUrl as a file name under FileUtils.getSDPath(): for
		// "img/head/42.png" it looks for getSDPath() plus "42.png" and decodes it if present,
		// otherwise falls back to the default avatar by sex.
		if(this.picUrl != null && !this.picUrl.isEmpty()){
			String[] splitStr = this.picUrl.split("/");
			// split drops trailing empty strings, so a picUrl made only of slashes gives a
			// zero-length array and the method returns null with no default avatar.
			if(splitStr != null && splitStr.length != 0){
				int pathCount = splitStr.length;
				String fileName = splitStr[pathCount -1];
				String absolutePath = new StringBuilder(String.valueOf(FileUtils.getSDPath())).append(fileName).toString();
				if(FileUtils.isFileExist(absolutePath)){
					bitmap = FileUtils.GetImageByAbsolutePath(absolutePath);
				}else{//默认头像
					// A null sex or "0" picks the male default; any other value picks the female
					// one.
					if (this.sex == null || this.sex.equals("0")) {
				        bitmap = BitmapHelper.ReadBitmap(base,R.drawable.headmale2);
					} else {
						 bitmap= BitmapHelper.ReadBitmap(base,R.drawable.female);
					}
				}
			}
		}else{
			if (this.sex == null || this.sex.equals("0")) {
		        bitmap = BitmapHelper.ReadBitmap(base,R.drawable.headmale2);
			} else {
				 bitmap= BitmapHelper.ReadBitmap(base,R.drawable.female);
			}
		}
			
		
		return bitmap;
	}
	
	/**
	 * Orders customers by stateDate, passing both values as decimal strings, an empty third
	 * argument and sortDirection unchanged to ArrayListHelper.GetCompareResult.
	 */
	public static Comparator<MCustomer> GetComparator(final String sortDirection){
		return new Comparator<MCustomer>() {
			@Override
			public int compare(MCustomer s1, MCustomer s2) {
				return ArrayListHelper.GetCompareResult(String.valueOf(s1.stateDate),String.valueOf(s2.stateDate), "", sortDirection);
			}
		};
	}
}
