/*
 * Builds one user evaluation record from a JSON object, copying each key that holds a non-null
 * value and leaving the others at Java defaults. When there is no content text, it writes a stock
 * sentence made from a prefix picked by the caller's from flag plus a word derived from the
 * numeric level.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.StringUtils;

import org.json.JSONObject;

public class MUserEvaluation {
	/**
	 * 用户评价
	 */
	public String Id;
	public String CreateDate;
	public String CreateDateString;
	
	public long FromId;
	public String FromName;
	public String FromPhoneNo;
	public long ToId;
	public String ToName;
	public String ImageURL;
	public int Level;
	public String LevelDesc;
	public String Content;
	public int from=0;
	
	public String GetFromName(){
		return  FromName;
	}
	/**
	 * Level must be read before Content, because the fallback text reads ue.Level; reading Content
	 * first would always use level 0. Any exception stops the copying at that key, leaves later
	 * fields unset and skips the fallback, but the partly filled object is still returned.
	 */
	public static MUserEvaluation getModel(JSONObject jb,int from)
	{
		MUserEvaluation ue = new MUserEvaluation();
				try 
				{
					if(!jb.isNull("Id"))
						ue.Id = StringUtils.CheckNullToEmpty(jb.getString("Id").toString());
					if(!jb.isNull("CreateDate"))
						ue.CreateDate = StringUtils.CheckNullToEmpty(jb.getString("CreateDate").toString());
					if(!jb.isNull("CreateDateString"))
						ue.CreateDateString = StringUtils.CheckNullToEmpty(jb.getString("CreateDateString").toString());
					if(!jb.isNull("FromId"))
						ue.FromId = jb.getLong("FromId");
					if(!jb.isNull("FromName"))
						ue.FromName = StringUtils.CheckNullToEmpty(jb.getString("FromName").toString());
					if(!jb.isNull("FromPhoneNo"))
						ue.FromPhoneNo = StringUtils.CheckNullToEmpty(jb.getString("FromPhoneNo").toString());
					if(!jb.isNull("ToId"))
						ue.ToId = jb.getLong("ToId");
					if(!jb.isNull("ToName"))
						ue.ToName = StringUtils.CheckNullToEmpty(jb.getString("ToName").toString());
					if(!jb.isNull("ImageURL"))
						ue.ImageURL = StringUtils.CheckNullToEmpty(jb.getString("ImageURL").toString());
					if(!jb.isNull("Level"))
						ue.Level = jb.getInt("Level");
					if(!jb.isNull("LevelDesc"))
						ue.LevelDesc = StringUtils.CheckNullToEmpty(jb.getString("LevelDesc").toString());
					if(!jb.isNull("Content"))
					{
						ue.Content = StringUtils.CheckNullToEmpty(jb.getString("Content").toString());
						// Covers a key that is present but empty: from 0 picks the planner prefix,
						// and any other value picks the product prefix.
						if(ue.Content==null || ue.Content.isEmpty()){
							if(from==0)
								ue.Content = "此用户给予理财师" + getlevelStr(ue);
							else 
								ue.Content = "此用户给予产品" + getlevelStr(ue);
						}
					}
					else if(from==0)
						ue.Content = "此用户给予理财师" + getlevelStr(ue);
					else
						  ue.Content = "此用户给予产品" + getlevelStr(ue);
				} catch (Exception e) {
					FoundationalTools.markException(e);
				}
				
				// Assigned after the catch, so the flag is kept even when parsing failed part way.
				ue.from  = from;
				return ue;
	}
	private static String getlevelStr(MUserEvaluation ue)
	{
		// Levels 0, 1 and 2 map to the good, neutral and bad review words; any other level, for
		// example 5, gives an empty string, so the fallback sentence is just its prefix.
		return ue.Level==0?"好评":(ue.Level==1?"中评":(ue.Level==2?"差评":""));
	}
	
}
