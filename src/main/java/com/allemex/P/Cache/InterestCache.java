/*
 * Records which products and funds each customer is interested in, as a map from customer id to a
 * list of "code#type" strings. The map is persisted for the logged-in user under "Interest" as one
 * delimited string. InitData fills the map and reads LoginUserCache's uid, so the user must be
 * loaded first. Every change rewrites the whole string through SaveInterest. Queries read the map
 * and resolve ids through CustomerCache, ProductCache and FundCache.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MCustomer;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InterestCache {
	public static synchronized InterestCache getInstance() {
		return interestCache;
	}

	public void ClearMapData(){
		// Only the in-memory map is cleared; the stored string is left as it was until the next
		// SaveInterest.
		InterestCustomers.clear();
	}
	
	public void InitData(){
		
		String strData = FinancialDatabaseManager.getInstance().LoadUserData("Interest", LoginUserCache.getInstance().userInfo.uid);
		if(strData!=null&&strData.length()>0){
			String[] array = strData.split("@");
			for(String str:array){
				String[] farray = str.split("%");
				// Trace: "c1%p1#1§f2#2§@" splits on "@" to "c1%p1#1§f2#2§". That splits on "%" to
				// "c1" and "p1#1§f2#2§", which splits on "§" to ["p1#1","f2#2"]. String.split
				// drops the trailing empty parts.
				String[] subarray = farray[1].split("§");
				InterestCustomers.put(farray[0],
						new ArrayList<String>(Arrays.asList(subarray)));
			}
		}
	}

	public boolean SaveInterestCustomers(String customerId, String pdtCode, String pdtType) {
		if (!InterestCustomers.containsKey(customerId)) {
			InterestCustomers.put(customerId, new ArrayList<String>());
		}
		
		String code = pdtCode+"#"+pdtType;
		
		// Removing and re-adding moves an existing code to the end, so a list never gets a
		// duplicate and its last entry is the most recent.
		if(InterestCustomers.get(customerId).contains(code)){
			InterestCustomers.get(customerId).remove(code);
		}
		
		InterestCustomers.get(customerId).add(code);
		
		SaveInterest();
		
		return true;
	}

	public void DeleteCustomer(String customerId) {

		InterestCustomers.remove(customerId);

		SaveInterest();

		return;
	}
	/**
	 * Counts customers, not entries: each customer's list adds at most one, however often the code
	 * appears in it.
	 */
	public int GetInterestByProductId(String pdtCode,String pdtType) {
		int num = 0;
		String code = pdtCode+"#"+pdtType;

		for(ArrayList<String> array:InterestCustomers.values()){
			if(array.contains(code)){
				num++;
			}
		}
		return num;
	}
	public ArrayList<MCustomer> GetInterestCustomerByProductId(String pdtCode,String pdtType){
		
		Map<String, MCustomer> customerMap = new HashMap<String, MCustomer>(); 
		
		String code = pdtCode+"#"+pdtType;
		
		Iterator<String> iter = InterestCustomers.keySet().iterator(); 
		while (iter.hasNext()) { 
			String key = iter.next(); 
			ArrayList<String> pdts = InterestCustomers.get(key); 
			if(pdts.contains(code)){
				// Customers that CustomerCache cannot resolve are left out of the result.
				MCustomer cus = CustomerCache.getInstance().GetCustomerById(key);
				if(cus!=null&&!customerMap.containsKey(cus.customerId)){
					customerMap.put(key, cus);
				}
			}
		} 
		
		return new ArrayList<MCustomer>(customerMap.values());
	}
	public int GetInterestByCustomerId(String customerId) {
		ArrayList<String> result =  new ArrayList<String>();
			ArrayList<String> array = InterestCustomers.get(customerId);
			if(array!=null){
				for(String code:array){
					// Counts distinct codes, e.g. ["p1#1","p1#1","f2#2"] gives 2.
					if(!result.contains(code)){
						result.add(code);
					}
				}
				return result.size();
			}else{
				return 0;
			}
	}
	public ArrayList<Object> GetProductByCustomerId(String customerId) {

		ArrayList<MFund> fundArray=new ArrayList<MFund>();
		ArrayList<MProduct> productArray=new ArrayList<MProduct>();
		ArrayList<String> codeArray = InterestCustomers.containsKey(customerId) ? InterestCustomers.get(customerId) : new ArrayList<String>();
		
		for(String code:codeArray){
			String[] pdt = code.split("#");
			// Type "1" is looked up as a product; every other type is looked up as a fund. The
			// lookup result is added as returned.
			if(pdt[1].equals("1")){
				MProduct pdtinfo = ProductCache.getInstance().GetProduct(pdt[0]);
				productArray.add(pdtinfo);
			}else{
				MFund fundinfo = FundCache.getInstance().getFund(pdt[0]);
				fundArray.add(fundinfo);
			}
		}
			
		ArrayList<Object> array = new ArrayList<Object>();
		// The result always has two elements: index 0 is the product list and index 1 is the fund
		// list.
		array.add(productArray);
		array.add(fundArray);
		return array;
	}

	public boolean isFindInterestByProductId(String pdtCode, String pdtType, String customerId) {
		String code = pdtCode + "#" + pdtType;
		ArrayList<String> array = InterestCustomers.get(customerId);
		if(array!=null&&array.size()>0 && array.contains(code)){
			return true;
		}
		return false;
	}

	
	public void SaveInterest() {
		
		StringBuilder builder = new StringBuilder();
		
		// Writes the format InitData reads. Customer "c1" with ["p1#1","f2#2"] becomes
		// "c1%p1#1§f2#2§@", and each customer is appended the same way.
		for (Iterator<String> iter = InterestCustomers.keySet().iterator(); iter.hasNext();) {
			String key = iter.next();
			ArrayList<String> pdts = InterestCustomers.get(key);
			builder.append(key);
			builder.append("%");
			for(String code:pdts){
				builder.append(code);
				builder.append("§");
			}
			builder.append("@");
		}
		
		FinancialDatabaseManager.getInstance().SaveData(builder.toString(), "Interest", LoginUserCache.getInstance().userInfo.uid, true);
	}
	
	
	private Map<String, ArrayList<String>> InterestCustomers = new HashMap<String, ArrayList<String>>();
	private static InterestCache interestCache = new InterestCache();
}
