/*
 * Holds one MFinancialBaseData of numeric thresholds that FundCache reads when it builds its fund
 * filters. InitData loads the persisted "dictionary" text and parses it. UpdateDictionary replaces
 * the in-memory value first and then saves the raw JSON under the same name. Both go through
 * getBaseDataFormJson, which copies a field only when its key is present and its value is
 * non-zero.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MFinancialBaseData;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.ws.FinancialDatabaseManager;

import org.json.JSONObject;

public class DictionaryCache {


	private static DictionaryCache dicCache = new DictionaryCache(); 
	
	public static synchronized DictionaryCache getInstance() { 
        return dicCache; 
    } 
	
	/**
	 * Starts as a default-built object, and InitData keeps that value when nothing is stored or
	 * parsing fails.
	 */
	public MFinancialBaseData BaseData = new MFinancialBaseData();
	
	private String fielName = "dictionary";

	public MUser getUserInfo() {

		// Delegates to LoginUserCache; this class holds no user state of its own.
		return LoginUserCache.getInstance().userInfo;
	}


	public void InitData() {
		try {

			String json = FinancialDatabaseManager.getInstance().LoadData(fielName, "");
			// A null load means nothing is saved yet, so the current BaseData is kept.
			if (json != null) {
				JSONObject jsonObject = new JSONObject(json);
				BaseData = getBaseDataFormJson(jsonObject);

			}
		} catch (Exception exception) {
			FoundationalTools.markException(exception);
		}
	}

	public void UpdateDictionary(JSONObject json) {
		MFinancialBaseData data = getBaseDataFormJson(json);
		BaseData  = data;

		// The raw JSON is saved rather than the parsed object, so InitData later re-parses it with
		// the same zero-skipping rules.
		FinancialDatabaseManager.getInstance().SaveData(json.toString(), fielName, "");
	}

	private MFinancialBaseData getBaseDataFormJson(JSONObject json) { 
		MFinancialBaseData data = new MFinancialBaseData();
		try {
			// Missing, null or zero keys leave the default field value; if a value cannot be read
			// as a double, the exception stops the copying, earlier fields keep their values and
			// later ones stay default.
			if (!json.isNull("MoneyFundAvg") && json.getDouble("MoneyFundAvg")!= 0) data.MoneyFundAvg = json.getDouble("MoneyFundAvg");
			if (!json.isNull("AboveAvg") && json.getDouble("AboveAvg")!= 0) data.AboveAge = json.getDouble("AboveAvg");
			if (!json.isNull("Above1Avg") && json.getDouble("Above1Avg")!= 0) data.Above1Age = json.getDouble("Above1Avg");
			if (!json.isNull("Above3Avg") && json.getDouble("Above3Avg")!= 0) data.Above3Age = json.getDouble("Above3Avg");
			if (!json.isNull("Above6Avg") && json.getDouble("Above6Avg")!= 0) data.Above6Age = json.getDouble("Above6Avg");
			if (!json.isNull("Above12InAvg") && json.getDouble("Above12InAvg")!= 0) data.Above12InAge = json.getDouble("Above12InAvg");
			if (!json.isNull("Above12OutAvg") && json.getDouble("Above12OutAvg")!= 0) data.Above12OutAge = json.getDouble("Above12OutAvg");

			if (!json.isNull("Above1Market") && json.getDouble("Above1Market")!= 0) data.Above1Market = json.getDouble("Above1Market");
			if (!json.isNull("Above3Market") && json.getDouble("Above3Market")!= 0) data.Above3Market = json.getDouble("Above3Market");
			if (!json.isNull("Above6Market") && json.getDouble("Above6Market")!= 0) data.Above6Market = json.getDouble("Above6Market");	

			if (!json.isNull("AboveBabyFund") && json.getDouble("AboveBabyFund")!= 0) data.AboveBabyFund = json.getDouble("AboveBabyFund");	
		} catch (Exception exception) {
			FoundationalTools.markException(exception);
		}
		return data;
	}


}
