/*
 * Loads fund companies from "Orgs" rows with industry 4, ordered by index, into both a list that
 * keeps that order and a map keyed by code. getAll returns the list itself, while getByCode and
 * searchFromLocal read the map. Neither structure is locked, and InitData appends without
 * clearing. A second call therefore repeats list entries, while map entries with the same code are
 * replaced.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MFundCompany;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FundCompanyCache {
	private static FundCompanyCache fundCompanyCache = new FundCompanyCache();
	private ArrayList<MFundCompany> listAll = new ArrayList<MFundCompany>();
	Map<String, MFundCompany> fundMap = new HashMap<String, MFundCompany>();
	
	public static synchronized FundCompanyCache getInstance() { 
        return fundCompanyCache; 
    } 
	
	public void InitData() {
		List<JSONObject> array = DataBaseService.getInstance().FindAll("Orgs"," industry=4 order by `index` asc");  
		if (array == null) return;
			for (JSONObject json : array) {
			MFundCompany bank = new MFundCompany(json);
			 fundMap.put(bank.code, bank);
			listAll.add(bank);
		}
	}
	
	public MFundCompany getByCode(String code) {
		// A code not loaded, including null, gives null.
		if (fundMap != null && fundMap.containsKey(code)) return fundMap.get(code);
		return null;
	}
	
	public ArrayList<MFundCompany> searchFromLocal(String key) {
		ArrayList<MFundCompany> banks = new ArrayList<MFundCompany>();
		for (MFundCompany bank :  fundMap.values()) {
			// Case-sensitive substring match on name or pinyin; results follow HashMap iteration
			// order, not the index order kept in listAll.
			if (bank.name.contains(key) || bank.pinyin.contains(key)) banks.add(bank);
		}
		return banks;
	}
	
	public ArrayList<MFundCompany> getAll() {
		return listAll;
	}
	
}
