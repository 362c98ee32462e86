/*
 * Describes one customer group. InitData and GetJson move GroupId, GroupName, IsSystemGroup and
 * CreateDate between fields and JSON, with the date stored as epoch milliseconds. The static
 * helpers map between ids -1 to -5 and five risk-type names, and getTypeDrawable picks a
 * background resource by matching words in GroupName.
 */
package com.allemex.P.Model;

import android.graphics.drawable.Drawable;

import com.allemex.P.R;
import com.allemex.P.Worker.FoundationalTools;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerGroup {
	public String GroupId;
	public String GroupName;
	public boolean IsSystemGroup;
	public Date CreateDate;
	public int CustomerCount;
	public String TypeString;
	
	//收缩细看时的背景
	public Drawable BgDrawable;
	public int intDrawable;
	
	/**
	 * 返回客户类型
	 * @return
	 */
	public String getType(){
		// Strips the "型客户" suffix, e.g. "稳健型客户" gives "稳健"; names without it come back unchanged.
		return GroupName.replace("型客户", "");
	}
		
	public CustomerGroup(){
		 // Defaults to now so GetJson can call getTime even when InitData saw no CreateDate.
		 CreateDate = new Date();
	}
	
	/**
	 * 通过json字典初始化内容
	 * @param jsonGroup
	 */
	public void InitData(JSONObject jsonGroup){
		try {
			if(!jsonGroup.isNull("GroupId")){
				GroupId = jsonGroup.getString("GroupId");
			}
			if(!jsonGroup.isNull("GroupName")){
				GroupName = jsonGroup.getString("GroupName");
			}
			if(!jsonGroup.isNull("IsSystemGroup")){
				IsSystemGroup = jsonGroup.getBoolean("IsSystemGroup");
			}
			if(!jsonGroup.isNull("CreateDate")){
				CreateDate = new Date(jsonGroup.getLong("CreateDate"));
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}
	
	public JSONObject GetJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("GroupId", GroupId);
			json.put("GroupName", GroupName);
			json.put("IsSystemGroup", IsSystemGroup);
			json.put("CreateDate", CreateDate.getTime());
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		return json;
	}
	
	
	public static String GetTypeById(int id) {
		String type = "";
		// Ids outside -1 to -5 give "". The returned names lack the "型" suffix that GetIdByType
		// expects.
		if (id == -1) {
			type = "保守";
		} else if (id == -2) {
			type = "稳健";
		} else if (id == -3) {
			type = "平衡";
		} else if (id == -4) {
			type = "成长";
		} else if (id == -5) {
			type = "进取";
		}
		return type;
	}

	public static String GetIdByType(String type) {
		// Null or unknown types give "0". Example: "平衡型" gives "-3", and GetTypeById(-3) gives
		// "平衡".
		String id = "0";
		if (type != null) {
			if (type.equals("保守型")) {
				id = "-1";
			} else if (type.equals("稳健型")) {
				id = "-2";
			} else if (type.equals("平衡型")) {
				id = "-3";
			} else if (type.equals("成长型")) {
				id = "-4";
			} else if (type.equals("进取型")) {
				id = "-5";
			}
		}
		return id;
	}
	
	  public int getTypeDrawable()
      {
          int imgdrawable = 0;
          // Order matters because these are substring tests: a name holding both "VIP" and "保守"
          // gets the VIP drawable. "待推荐客户" needs an exact match, and no match returns 0.
          if (GroupName.contains("VIP"))
          {
              imgdrawable = R.drawable.linearlayout_vip;
          }
          else if (GroupName.contains("保守"))
          {
              imgdrawable = R.drawable.linearlayout_baoshou;
          }
          else if (GroupName.contains("稳健"))
          {
              imgdrawable = R.drawable.linearlayout_wenjian;
          }
          else if (GroupName.contains("平衡"))
          {
              imgdrawable = R.drawable.linearlayout_pinheng;
          }
          else if (GroupName.contains("成长"))
          {
              imgdrawable = R.drawable.linearlayout_chengzhang;
          }
          else if (GroupName.contains("进取"))
          {
              imgdrawable = R.drawable.linearlayout_jingqu;
          }else if(GroupName.equals("待推荐客户")){
        	  imgdrawable = R.drawable.linearlayout_recommand;
          }
          return imgdrawable;
      }
}
