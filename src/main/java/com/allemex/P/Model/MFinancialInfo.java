/*
 * Holds one financial advisor's profile, built from a service JSON object by
 * InitDictionaryFromService, which also stamps CreateDate with the parse time. GetQulfication
 * turns a pipe-separated qualification string, such as the one kept in QualficationStr, into
 * MQualification entries checked for expiry against today. GetComparator orders profiles by that
 * CreateDate, so each profile it sorts needs CreateDate set.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class MFinancialInfo {
    /**
     * ID
     */
    public String Id;

    /**
     * 银行卡号
     */
    public String CardNo;

    /**
     * 银行卡类型
     */
    public String CardType;

    /**
     * 所获荣誉
     */
    public String Honours;

    /**
     * 所在城市
     */
    public String CityCode;

    /**
     * 金融工号
     */
    public String JobNumber;

    /**
     * 头像
     */
    public String ImageUrl;

    /**
     * 金融名称
     */
       public String FinancialName;
    
    /**
     * 二维码URL
     */
    public String QrCodeServiceUrl;
    
    /**
     * 个人简介
     */
    public String Description;
    
    /**
     * 电话
     */
    public String Phone;
    
    /**
     * 金豆
     */
    public int Gold;
    
    /**
     * 分行
     */
    public String BranchCode;

    /**
     * 总行
     */
    public String BankCode;
    
    /**
     * 资质数组字符串
     */
    public String QualficationStr;

    /**
     * 状态
     */
    public int State;

    /**
     * 拼音
     */
    public String PinYin;

    /**
     * 创建时间
     */
    public Date CreateDate;

    /**
     * 签名
     */
    public String Signature;


    public int StarLevel;

    public String Financepoint;

    public String Sex;

    public String Special;

    /**
     * Copies each present, non-null key into its field, several under other names (CertificateUrl
     * into Honours, WhereTheDot into BranchCode, FastQrCodeUrl into QrCodeServiceUrl, Name into
     * FinancialName, MobilePhoneNo into Phone); State, PinYin, Financepoint and Sex are never set
     * here. A null jo or any failing value is caught and marked, and since CreateDate is assigned
     * last inside the try it then stays null.
     */
    public static MFinancialInfo InitDictionaryFromService(JSONObject jo){
        MFinancialInfo info = new MFinancialInfo();
        try{
            if(!jo.isNull("CardNo")){
                info.CardNo = StringUtils.CheckNullToEmpty(jo.getString("CardNo").toString());
            }
            if(!jo.isNull("CardType")){
                info.CardType = StringUtils.CheckNullToEmpty(jo.getString("CardType").toString());
            }
            if(!jo.isNull("CertificateUrl")){
                info.Honours = StringUtils.CheckNullToEmpty(jo.getString("CertificateUrl").toString());
            }
            if(!jo.isNull("CityCode")){
                info.CityCode = StringUtils.CheckNullToEmpty(jo.getString("CityCode").toString());
            }
            if(!jo.isNull("Description")){
                info.Description = StringUtils.CheckNullToEmpty(jo.getString("Description").toString());
            }
            if(!jo.isNull("FastQrCodeUrl")){
                info.QrCodeServiceUrl = StringUtils.CheckNullToEmpty(jo.getString("FastQrCodeUrl").toString());
            }
            if(!jo.isNull("FastImageUrl")){
                info.ImageUrl = StringUtils.CheckNullToEmpty(jo.getString("FastImageUrl").toString());
            }
            if(!jo.isNull("Gold")){
                String val = StringUtils.CheckNullToEmpty(jo.getString("Gold").toString());
                // Parsed through Double, like MCustomer, so decimal text such as "12.0" is accepted
                // and truncated to an int.
                info.Gold = (val == null || val.isEmpty() ? 0 : (int) Double.parseDouble(val));
            }
            if(!jo.isNull("WhereTheDot")){
                info.BranchCode = StringUtils.CheckNullToEmpty(jo.getString("WhereTheDot").toString());
            }
            if(!jo.isNull("HeadOfficeCode")){
                info.BankCode = StringUtils.CheckNullToEmpty(jo.getString("HeadOfficeCode").toString());
            }
            if(!jo.isNull("Id")){
                info.Id = StringUtils.CheckNullToEmpty(jo.getString("Id").toString());
            }
            if(!jo.isNull("JobNumber")){
                info.JobNumber = StringUtils.CheckNullToEmpty(jo.getString("JobNumber").toString());
            }
            if(!jo.isNull("Name")){
                info.FinancialName = StringUtils.CheckNullToEmpty(jo.getString("Name").toString());
            }
            if(!jo.isNull("MobilePhoneNo")){
                info.Phone = StringUtils.CheckNullToEmpty(jo.getString("MobilePhoneNo").toString());
            }
            if(!jo.isNull("QulificationCertification")){
                info.QualficationStr = StringUtils.CheckNullToEmpty(jo.getString("QulificationCertification").toString());
            }
            if(!jo.isNull("Signature")){
                info.Signature = StringUtils.CheckNullToEmpty(jo.getString("Signature").toString());
            }
            if(!jo.isNull("Star")){
                String val = StringUtils.CheckNullToEmpty(jo.getString("Star").toString());
                // Same Double-based rule as Gold: decimal text is truncated to an int.
                info.StarLevel = (val == null || val.isEmpty() ? 0 : (int) Double.parseDouble(val));
            }
            if(!jo.isNull("Special")){
                info.Special = StringUtils.CheckNullToEmpty(jo.getString("Special").toString());
            }

            // The local time of parsing, not a server value; this is what GetComparator sorts on.
            info.CreateDate = new Date();
        }catch(Exception ex){
            FoundationalTools.markException(ex);
        }
        return info;
    }
    
    /**
     * Returns null, not an empty list, for a null or empty argument; otherwise one entry per item
     * whose type is CFP, AFP, EFP or CPB, with other types and empty items skipped. It parses the
     * argument it is given, not this instance's QualficationStr.
     */
    public ArrayList<MQualification> GetQulfication(String qulFicationStr){
    	ArrayList<MQualification> qulficationList = null;
    	if(qulFicationStr != null && qulFicationStr != "" && !qulFicationStr.isEmpty()){
    		qulficationList = new  ArrayList<MQualification>();
    		// 每项格式为 类型:到期日:证书编号，各项之间以 | 分隔
    		String[] arrays = qulFicationStr.split("\\|");
    		for(String item : arrays){
    			if(item == null || item.isEmpty())
    				continue;
    			// Each item needs at least three colon-separated parts (type, expiry, certificate
    			// number); fewer throws ArrayIndexOutOfBoundsException out of this method, and any
    			// parts after the third are ignored.
    			String[] tempArr = item.split(":");
    			String typeName = tempArr[0];
    			String outDate = tempArr[1];
    			String cardNo = tempArr[2];
    			MQualification qulfication = null;
    			// Each known type fills the same five fields with its own display name, type code
    			// and three logo keys.
    			if(typeName.equals("CFP")){
    				qulfication = new MQualification();
    				qulfication.QName = "国际金融理财师";
					qulfication.TypeName = "CFP";
					qulfication.QLogoTag = "home_cfp_img";
					qulfication.QLogo = "cmn_cfp";
					qulfication.QLogoOutDate = "cmn_cfp_gray";
    			}else if(typeName.equals("AFP")){
    				qulfication = new MQualification();
    				qulfication.QName = "金融理财师";
					qulfication.TypeName = "AFP";
					qulfication.QLogoTag = "home_afp_img";
					qulfication.QLogo = "cmn_afp";
					qulfication.QLogoOutDate = "cmn_afp_gray";
    			}else if(typeName.equals("EFP")){
    				qulfication = new MQualification();
    				qulfication.QName = "金融理财管理师";
					qulfication.TypeName = "EFP";
					qulfication.QLogoTag = "home_efp_img";
					qulfication.QLogo = "cmn_efp";
					qulfication.QLogoOutDate = "cmn_efp_gray";
    			}else if(typeName.equals("CPB")){
    				qulfication = new MQualification();
    				qulfication.QName = "认证私人银行家";
					qulfication.TypeName = "CPB";
					qulfication.QLogoTag = "home_cpb_img";
					qulfication.QLogo = "cmn_cpb";
					qulfication.QLogoOutDate = "cmn_cpb_gray";
    			}
    			if(qulfication != null){
        			String now = DateFormatUtils.ConverToString(new Date());
        			// A string comparison against today's ConverToString text: compareTo(...) > -1
        			// is the same as >= 0, so an expiry equal to or after today counts as
        			// effective; this follows date order only when outDate uses the same
        			// zero-padded format ConverToString produces.
        			qulfication.IsEffective = outDate.compareTo(now) > -1;
        			qulfication.OutOfDate = outDate;
        			qulfication.QId = cardNo;
        			qulficationList.add(qulfication);
    			}
    		}
    	}
    	return qulficationList;
    }
    
    /**
     * Sorts by CreateDate ascending when sortDirection contains "asc" (so "asc" or "ascending"),
     * descending for anything else such as "desc". With times 100 and 200, ascending returns -1
     * and puts 100 first; descending returns 1 and puts 200 first. A null sortDirection or a null
     * CreateDate throws NullPointerException.
     */
    public static Comparator<MFinancialInfo> GetComparator(final String column,final String sortDirection){
		return new Comparator<MFinancialInfo>() {
			@Override
			public int compare(MFinancialInfo s1, MFinancialInfo s2) {
				int result = 0;			
				if(sortDirection.contains("asc")){
					if(s1.CreateDate.getTime() > s2.CreateDate.getTime())
					{
						result = 1;
					}
					else if(s1.CreateDate.getTime() == s2.CreateDate.getTime())
					{
						result = 0;
					}
					else
					{
						result = -1;
					}
				}else{
					if(s2.CreateDate.getTime() > s1.CreateDate.getTime())
					{
						result = 1;
					}
					else if(s1.CreateDate.getTime() == s2.CreateDate.getTime())
					{
						result = 0;
					}
					else
					{
						result = -1;
					}
				}
				
				return result;
			}
		};
	}
}
