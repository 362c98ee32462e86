/*
 * Holds the home screen's advertisement, planner, news, committee-news and audio data in memory,
 * and mirrors all five into one JSON record stored under the key "FinancialP_Home". InitData
 * restores the fields from that record. Each Get...List method asks BusinessHelper for fresh data.
 * When the reply has the expected JSON type, it replaces its field, rewrites the whole record
 * through SaveData and passes true to the caller's callback; otherwise it passes false. All
 * callers share the one instance created when the class loads.
 */
package com.allemex.P.Cache;

import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.ws.FinancialDatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCache {
	
	public JSONArray Advertisement;
	public JSONArray Planners;
	public JSONArray News;
	public JSONArray CommitteeNews;
	public JSONObject Audios;
	
	/**
	 * Returns the instance built in the static initializer, so the result is never null.
	 */
	public static synchronized HomeCache getInstance() {
		return homeCache;
	}
	public void InitData(){
		// A null result means no record exists yet, and every field keeps its current value.
		String DataCache= FinancialDatabaseManager.getInstance().LoadData("FinancialP_Home", "");
		if(DataCache!=null){
			try {
			// Each field sits in the record as a string of JSON text, so it is parsed twice: once
			// here for the record and once below for the field itself.
			JSONObject jso= new JSONObject(DataCache);
			if(!jso.isNull("Advertisement")){
				String strData = jso.getString("Advertisement");
				// SaveData writes "" for a field that was null, so an empty string here leaves the
				// field null. A malformed value throws, and the fields after it in this order are
				// not restored.
				if(strData!=null&&!strData.isEmpty()){
					Advertisement = new JSONArray(strData);
				}
			}
			if(!jso.isNull("Audios")){
				String strData = jso.getString("Audios");
				if(strData!=null&&!strData.isEmpty()){
					Audios = new JSONObject(strData);
				}
			}
			if(!jso.isNull("Planners")){
				String strData = jso.getString("Planners");
				if(strData!=null&&!strData.isEmpty()){
					Planners = new JSONArray(strData);
				}
			}
			if(!jso.isNull("News")){
				String strData = jso.getString("News");
				if(strData!=null&&!strData.isEmpty()){
					News = new JSONArray(strData);
				}
			}
			if(!jso.isNull("CommitteeNews")){
				String strData = jso.getString("CommitteeNews");
				if(strData!=null&&!strData.isEmpty()){
					CommitteeNews = new JSONArray(strData);
				}
			}
		
			} catch (JSONException e) {
				FoundationalTools.markException(e);
			}
		}
	} 
	
	public void GetAdvertisementList(final CallBackFunction callback){
		BusinessHelper.getInstance().GetAdvertisementList(null, null, new CallBackFunction() {
			
			@Override
			public void OnBusinessReturn(Object output) {
				boolean bresult = false;
				// The class must match exactly. A null, an error value or any other type keeps the
				// old Advertisement and reports false.
				if(output!=null && output.getClass().equals(JSONArray.class)){
					Advertisement = (JSONArray) output;
					// SaveData rewrites all five keys from the current fields, not just the one
					// that changed.
					SaveData();
					bresult = true;
				}
				if(callback!=null){
					callback.OnBusinessReturn(bresult);
				}
			}
		});
	}
	public void GetAudioNewList(final CallBackFunction callback){
		BusinessHelper.getInstance().GetAudioNewList(null, null, new CallBackFunction() {
			
			@Override
			public void OnBusinessReturn(Object output) {
				boolean bresult = false;
				// Audio data is expected as a single JSONObject, unlike the other four sets, which
				// are arrays.
				if(output!=null && output.getClass().equals(JSONObject.class)){
					Audios = (JSONObject) output;
					SaveData();
					bresult = true;
				}
				if(callback!=null){
					callback.OnBusinessReturn(bresult);
				}
			}
		});
	}
	public void GetPeerAcquaintance(final CallBackFunction callback){
		BusinessHelper.getInstance().GetPeerAcquaintance(null, null, new CallBackFunction() {
			
			@Override
			public void OnBusinessReturn(Object output) {
				boolean bresult = false;
				if(output!=null && output.getClass().equals(JSONArray.class)){
					Planners = (JSONArray) output;
					SaveData();
					bresult = true;
				}
				if(callback!=null){
					callback.OnBusinessReturn(bresult);
				}
			}
		});
	}
	public void GetNewsList(final CallBackFunction callback){
		BusinessHelper.getInstance().GetNewsList(null, null, new CallBackFunction() {
			
			@Override
			public void OnBusinessReturn(Object output) {
				boolean bresult = false;
				if(output!=null && output.getClass().equals(JSONArray.class)){
					News = (JSONArray) output;
					SaveData();
					bresult = true;
				}
				if(callback!=null){
					callback.OnBusinessReturn(bresult);
				}
			}
		});
	}
	public void GetCommitteeNewsList(final CallBackFunction callback){
		BusinessHelper.getInstance().GetCommitteeNewsList(null, null, new CallBackFunction() {
			
			@Override
			public void OnBusinessReturn(Object output) {
				boolean bresult = false;
				if(output!=null && output.getClass().equals(JSONArray.class)){
					CommitteeNews = (JSONArray) output;
					SaveData();
					bresult = true;
				}
				if(callback!=null){
					callback.OnBusinessReturn(bresult);
				}
			}
		});
	}
	
	public void GetBaseDataInfo(final CallBackFunction callback){
		BusinessHelper.getInstance().GetBaseDataInfo(null, new CallBackFunction() {
			
			@Override
			public void OnBusinessReturn(Object output) {
					// The reply is ignored and no field changes, so the callback always receives
					// true.
					if(callback!=null){
						callback.OnBusinessReturn(true);
					}
			}
		});
	}
	public void SaveData(){
		// Example: with only News loaded, four keys hold "" and the "News" key holds the array's
		// text, such as "[{...}]".
		JSONObject jso= new JSONObject();
		try {
			jso.put("Advertisement", Advertisement==null?"":Advertisement.toString());
			jso.put("Audios", Audios==null?"":Audios.toString());
			jso.put("Planners", Planners==null?"":Planners.toString());
			jso.put("CommitteeNews", CommitteeNews==null?"":CommitteeNews.toString());
			jso.put("News", News==null?"":News.toString());
			
			FinancialDatabaseManager.getInstance().SaveData(jso.toString(), "FinancialP_Home", "");
		} catch (JSONException e) {
			FoundationalTools.markException(e);
		}
		
	}
	
	
	
    private static HomeCache homeCache = new HomeCache();
	
}
