/*
 * Looks up organisation rows from the Orgs table through DataBaseService, either one at a time by
 * industry and code or as a whole list for an industry. getByCode first checks a small in-memory
 * cache under an industry_code key. On a miss it queries the table, fills an MOrg from whichever
 * JSON fields are non-null, and stores it through saveCache, which caps the cache at 20 entries.
 * getListByIndustry always queries and never reads or fills the cache.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MOrg;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OrgCache {
    private static OrgCache orgCache = new OrgCache();
    
    private HashMap<String, MOrg> cacheQueryById = new HashMap<String, MOrg>();
    
    public synchronized static OrgCache getInstance() {
        return orgCache;
    }
    
    private String getCacheKey(String code, int industry) {
    	// Industry 3 with code "ABC" gives the key "3_ABC", so equal codes in different industries
    	// are kept apart.
    	return industry + "_" + code;
    }
    
	private void saveCache(MOrg org) {
		if (this.cacheQueryById == null) {
			this.cacheQueryById = new HashMap<String, MOrg>();
		}
		
		// keep at most 20 entries: drop one before adding
		if (this.cacheQueryById.size() >= 20) {
			
			// Removes whichever key the HashMap iterator returns first, which follows hash order
			// rather than age.
			Iterator<String> iterator = this.cacheQueryById.keySet().iterator();
			if (iterator.hasNext()) {
				String key = iterator.next();
				this.cacheQueryById.remove(key);
			}
		}
		// The key is built from the fields of the returned row, not from the arguments of the
		// lookup.
		String cacheKey = this.getCacheKey(org.orgCode, org.industry);
		this.cacheQueryById.put(cacheKey, org);
	}
	
    public MOrg getByCode(String code, int industry){
    	MOrg org = null;
    	
    	String cacheKey = this.getCacheKey(code, industry);
    	
    	if (this.cacheQueryById != null && this.cacheQueryById.containsKey(cacheKey)) {
    		org = this.cacheQueryById.get(cacheKey);
    	}
		
		if (org == null) {
			// escape quotes so the code cannot break out of the SQL literal
			String safeCode = code == null ? null : code.replace("'", "''");
			JSONObject jsonobj = DataBaseService.getInstance().FindById("Orgs", " industry="+industry+" and bankCode='"+safeCode+"'");
			
			if(jsonobj != null){
				 try {
					 org = new MOrg();
					 if(!jsonobj.isNull("index"))
						  org.index=jsonobj.getInt("index");
					 if(!jsonobj.isNull("industry"))
						  org.industry=jsonobj.getInt("industry");
				     if (!jsonobj.isNull("bankCode"))
						  org.orgCode = jsonobj.getString("bankCode");
				     if (!jsonobj.isNull("bankName"))
						  org.orgName = jsonobj.getString("bankName");
				     if(!jsonobj.isNull("pinyin"))
						  org.pinyin=jsonobj.getString("pinyin");
	                  saveCache(org);
				 } catch (Exception err) {
					 org = null;
				 }
			}
			
		}
    	
    	return org;
    }
    
    /**
     * Returns an empty list, never null, when the query yields no rows; rows come back ordered by
     * the index column.
     */
    public ArrayList<MOrg> getListByIndustry( int industry){
    	ArrayList<MOrg> list = new ArrayList<MOrg>();
    	List<JSONObject> listJson = DataBaseService.getInstance().FindAll("Orgs",
				" industry=" + industry + " order by `index` asc");
		
		if (listJson != null && listJson.size() > 0) {
			
			for (JSONObject jsonobj : listJson) {
				MOrg org = new MOrg(jsonobj);
				list.add(org);
			}
			
			return list;
			
		} else {
			return list;
		}
    }
	
}
