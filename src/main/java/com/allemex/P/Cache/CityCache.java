/*
 * Caches city records from the "Citys" table in a map keyed by city code, with one ReentrantLock
 * guarding every read and write of that map. InitData must run first to fill the map. getAll,
 * GetById, GetByIds and SearchCityFromKey then read it under the lock. Each of them replaces a
 * null CityName or PinYin with an empty string on the cached MCity objects themselves. The lists
 * they return hold those same cached instances.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MCity;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class CityCache {
	private static CityCache cityCache = new CityCache(); 
	/**
	 * Keyed by MCity.Code; entries are only added here, never removed.
	 */
	private Map<String, MCity> bankMap = new HashMap<String, MCity>();
	private Lock bankLocker = new ReentrantLock();
	
	public static synchronized CityCache getInstance() { 
        return cityCache; 
    } 
	
	public ArrayList<MCity> getAll() {
		ArrayList<MCity> banks = new ArrayList<MCity>();
		try {
			bankLocker.lock();
			Iterator<String> iter = bankMap.keySet().iterator();
			while (iter.hasNext()) {
				String keyName = iter.next();
				MCity bank =  bankMap.get(keyName);
				// The null-to-empty rewrite changes the shared cached object, so every later
				// reader sees the empty string too.
				bank.CityName = (bank.CityName == null? "" : bank.CityName);
				bank.PinYin = (bank.PinYin == null? "" : bank.PinYin);
				banks.add(bank);
			}
			bankLocker.unlock();
		} catch (Exception e) {
			bankLocker.unlock();
		}
		
		if (banks.size() > 0) {
			// Records with a missing or empty Index sort first, and the rest sort by Index as an
			// integer, so Indexes "10", "", "3" come out as "", "3", "10"; a non-numeric Index
			// makes parseInt throw out of getAll.
			Collections.sort(banks,new Comparator<MCity>() {
				@Override
				public int compare(MCity lhs, MCity rhs) {
					int result = 1;
					if (lhs == null || lhs.Index == null || lhs.Index.isEmpty()){
						result = (rhs == null || rhs.Index == null || rhs.Index.isEmpty()) ? 0 : -1;
						
					} else if (rhs == null || rhs.Index == null || rhs.Index.isEmpty()) {
						result = 1;
					}
					
					else  {
						int lhsIndex = Integer.parseInt(lhs.Index);
						int rhsIndex = Integer.parseInt(rhs.Index);
						if (lhsIndex == rhsIndex) {
							result = 0;
						} else result = lhsIndex > rhsIndex ? 1 : -1;
					}
					
					return result ;
					
				}
				
			});
		}
		return banks;
	}
	
	public void InitData() {
		try {
			bankLocker.lock();
			// The map is not cleared first, so entries from an earlier load stay; a repeated code
			// keeps the last row read.
			List<JSONObject> array = DataBaseService.getInstance().FindAll("Citys");  
			for (JSONObject json : array) {
				MCity bank = new MCity(json);
				bank.CityName = (bank.CityName == null? "" : bank.CityName);
				bank.PinYin = (bank.PinYin == null? "" : bank.PinYin);
				bankMap.put(bank.Code, bank);
				
				
				}
				bankLocker.unlock();
		} catch (Exception e) {
			bankLocker.unlock();
		}
	}
	
	public MCity GetById(String code) {
		if (code == null || code.isEmpty()) return null;
		try {
			bankLocker.lock();
			// For a code not in the map this gives null, the next line throws, and the catch
			// releases the lock so the method returns null.
			MCity bank = bankMap.get(code);
			bank.CityName = (bank.CityName == null? "" : bank.CityName);
			bank.PinYin = (bank.PinYin == null? "" : bank.PinYin);
			bankLocker.unlock();
			return bank;
		} catch (Exception e) {
			bankLocker.unlock();
		}
		
		return null;
	}
	
	
	public ArrayList<MCity> GetByIds(ArrayList<String> list) {
		ArrayList<MCity> banks = new ArrayList<MCity>();
		try {
			bankLocker.lock();
			for (String code :list) {
				// GetById takes bankLocker again; this works because a ReentrantLock can be
				// re-acquired by the thread that already holds it, and each unlock balances one
				// lock.
				MCity bank = GetById(code);;
				if (bank != null) {
					bank.CityName = (bank.CityName == null? "" : bank.CityName);
					bank.PinYin = (bank.PinYin == null? "" : bank.PinYin);
					banks.add(bank);
				}
			}
			
			bankLocker.unlock();
			return banks;
		} catch (Exception e) {
			bankLocker.unlock();
		}
		
		return banks;
		
	}
	
	public ArrayList<MCity> SearchCityFromKey(String key) {
		ArrayList<MCity> banks = new ArrayList<MCity>();
		try {
			bankLocker.lock();
			Iterator<String> iter = bankMap.keySet().iterator();
			while (iter.hasNext()) {
				String keyName = iter.next();
				MCity bank =  bankMap.get(keyName);
				bank.CityName = (bank.CityName == null? "" : bank.CityName);
				bank.PinYin = (bank.PinYin == null? "" : bank.PinYin);
				
				
				// Matching is a case-sensitive substring test on name or pinyin; a null key throws
				// in contains, and the catch leaves the list empty.
				if (bank.CityName.contains(key) || bank.PinYin.contains(key)) banks.add(bank);
			}
			bankLocker.unlock();
			return banks;
		} catch (Exception e) {
			bankLocker.unlock();
		}
		

		return banks;
	}

}
