/*
 * Keeps one signed-in user's saved funds, trusts and products in three maps, which are loaded from
 * and written back to per-user text blobs through FinancialDatabaseManager. InitData parses each
 * blob and resolves its codes against FundCache, TrustCache and ProductCache, filling only a map
 * that is still empty. Each add or delete method changes one map and then rewrites that whole
 * blob. A blob holds a version timestamp, a separator, then records that each end in a record
 * separator. versionDate is shared by all three blobs: the last blob parsed sets it and every save
 * writes it. getUserInfo must return a non-null user before any load or save.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.ws.FinancialDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyProductCache {
	/**
	 * Created eagerly when the class loads. getInstance is synchronized, but the maps are plain
	 * HashMaps and no method below locks them.
	 */
	private static MyProductCache mypdtCache =new MyProductCache();
	/**
	 * Keyed by pdt.code; values are products taken from ProductCache or rebuilt from the stored
	 * string.
	 */
	public Map<String, MProduct> myProductArray = new HashMap<String, MProduct>();
	public Map<String,MFund> myFundArray = new HashMap<String, MFund>();
	/**
	 * Keyed by InnerCode and holds both kinds of entry, which getMyTrustList and getMyPrivateList
	 * later split on IsPe.
	 */
	public Map<String, MTrustPEInfo>myTrustArray=new HashMap<String, MTrustPEInfo>();
	/**
	 * Replaced by getArrayFromString whenever a blob parses into at least two parts, and written
	 * back unchanged by every Save method.
	 */
	public Date versionDate=new Date();
	
	public synchronized static MyProductCache getInstance() {
		return mypdtCache;
	}
	
	public void ClearMapData(){
		myProductArray.clear();
		myFundArray.clear();
		myTrustArray.clear();
	}

	
	public void InitData(){
		//my fund
		   String json= FinancialDatabaseManager.getInstance().LoadUserData("myfund", getUserInfo().uid);
		   // The size check means a second InitData call never overwrites in-memory changes; to
		   // reload, call ClearMapData first.
		   if(json!=null && !json.isEmpty() && myFundArray.size()==0){
	       ArrayList<String> codes = this.getArrayFromString(json);
	       if(codes!=null){
			for (String strCode : codes) {
				// Fund and trust records look like code#time, so codeArr[0] is the code and
				// codeArr[1] the time it was saved.
				String[] codeArr = strCode.split("#");
				MFund pdt = FundCache.getInstance().getFund(codeArr[0]);
				if(pdt!=null){
				   pdt.mineDate = DateFormatUtils.ConverToDate("yyyy-MM-dd HH:mm:ss",codeArr[1]);
				   myFundArray.put(pdt.code, pdt);	
				 }
				
			}
	     }
		 }
		   
		 //my trust
		   String trustjson=FinancialDatabaseManager.getInstance().LoadUserData("mytrust", getUserInfo().uid); 
		   if(trustjson!=null && !trustjson.isEmpty() && myTrustArray.size()==0){
	       ArrayList<String> codes = this.getArrayFromString(trustjson);
	       if(codes!=null){
			for (String strCode : codes) {
				String[] codeArr = strCode.split("#");
				MTrustPEInfo pdt = TrustCache.getInstance().getTrust(codeArr[0]);
				if(pdt!=null){
					pdt.mineDate = DateFormatUtils.ConverToDate("yyyy-MM-dd HH:mm:ss",codeArr[1]);
					myTrustArray.put(pdt.InnerCode, pdt);	
				 }
			   }
	       }
		 }
		   
		   //my product
		   String newJson=FinancialDatabaseManager.getInstance().LoadUserData("myproduct", getUserInfo().uid);
			if(newJson!=null && !newJson.isEmpty() && myProductArray.size()==0){
				ArrayList<String> codes = this.getArrayFromString(newJson);
				if(codes!=null){
					for (String strCode : codes) {
						if(strCode!=null && !strCode.isEmpty()){
						 String[] codeArr = strCode.split("#");
						 if(codeArr.length>=2){
							 MProduct pdt = ProductCache.getInstance().GetProduct(codeArr[0]);
						     // Product records look like code#time, then a separator, then the
						     // product string, so thearray[0] is the time and thearray[1] the
						     // serialized product.
						     String[] thearray = codeArr[1].split("\u534d");
						    // The cached product is used only if its code and name are present and
						    // are not one of the placeholder texts checked here; otherwise the
						    // stored copy is used.
						    if(pdt!=null && pdt.pdtCode!=null && !pdt.pdtCode.equals("") && !pdt.pdtCode.equals("(null)") && pdt.pdtName!=null && !pdt.pdtName.equals("") && !pdt.pdtName.equals("(null)") && !pdt.pdtName.equals("<null>") && !pdt.pdtName.equals("null")) {
							  pdt.mineDate = DateFormatUtils.ConverToDate("yyyy-MM-dd HH:mm:ss",codeArr[1]);
							  myProductArray.put(pdt.code, pdt);	
						     }else{
						       // not in the product cache: rebuild it from the stored product string
						       if(thearray.length>=2){
						    	   // Fields come from the string that getProductString wrote; a
						    	   // record with no stored product part (thearray shorter than 2)
						    	   // is dropped.
						    	   MProduct pdt1 = new MProduct();
						    	   pdt1.InitModel(thearray[1].toString());
						    	   pdt1.mineDate = DateFormatUtils.ConverToDate("yyyy-MM-dd HH:mm:ss",thearray[0]);
						    	   myProductArray.put(pdt1.code, pdt1);
						       }
						     }
						   }
						}
					}
			     }
		      }
		  
		   
	}
	
	public int getMyFundCount(){
		return myFundArray.size();
	}
	public int getMyTrustCount(){
		return myTrustArray.size();
	}
	public int getMyProductCount(){
		return myProductArray.size();
	}
	/**
	 * Returns a new sorted list, so sorting never reorders the map. A null or empty sortColumn
	 * falls back to "mineDate", and desc is passed to the comparator as given.
	 */
	public ArrayList<MFund> getMyFundList(String sortColumn, String desc) {
		 ArrayList<MFund> arrayList=new ArrayList<MFund>(myFundArray.values());
        if(sortColumn==null || sortColumn.length()==0 || sortColumn.isEmpty()){
        	sortColumn="mineDate";
        }
		Collections.sort(arrayList, MFund.GetComparator(sortColumn ,desc));
		return arrayList;
	}
    
	public ArrayList<MTrustPEInfo> getMyTrustList(String sortColumn, String desc) {  
	   ArrayList<MTrustPEInfo> arrayList=new ArrayList<MTrustPEInfo>(myTrustArray.values());
	   if(sortColumn==null || sortColumn.length()==0 || sortColumn.isEmpty()){
		   sortColumn="mineDate";
	   }
	   ArrayList<MTrustPEInfo> info=new ArrayList<MTrustPEInfo>();
	   for(MTrustPEInfo mTrustPEInfo:arrayList){
		   // Entries whose IsPe is "1" go to getMyPrivateList and all other entries go here, so
		   // each trust appears in exactly one of the two lists.
		   if(!mTrustPEInfo.IsPe.equals("1")){
			   info.add(mTrustPEInfo);
		   }
	   }
	   Collections.sort(info, MTrustPEInfo.GetComparator(sortColumn, desc));
	   return info;
	}
	
	public ArrayList<MTrustPEInfo> getMyPrivateList(String sortColumn, String desc) {
	   ArrayList<MTrustPEInfo> arrayList=new ArrayList<MTrustPEInfo>(myTrustArray.values());
	   if(sortColumn==null || sortColumn.length()==0 || sortColumn.isEmpty()){
		   sortColumn="mineDate";
	   }
	   ArrayList<MTrustPEInfo> info=new ArrayList<MTrustPEInfo>();
	   for(MTrustPEInfo mTrustPEInfo:arrayList){
		   if(mTrustPEInfo.IsPe.equals("1")){
			   info.add(mTrustPEInfo);
		   }
	   }
	   Collections.sort(info, MTrustPEInfo.GetComparator(sortColumn, desc));
	   return info;
	}
	
	public ArrayList<MProduct> getMyProductList(String sortColumn, String desc) {
		ArrayList<MProduct> arrayList=new ArrayList<MProduct>(myProductArray.values());
        if(sortColumn==null || sortColumn.length()==0 || sortColumn.isEmpty()){
        	sortColumn="mineDate";
        }
		Collections.sort(arrayList, MProduct.GetComparator(sortColumn ,desc));
		return arrayList;
	}
	
	/**
	 * Codes that ProductCache cannot resolve are skipped silently, and codes already saved keep
	 * their original mineDate. The blob is rewritten once after the loop, even when nothing was
	 * added.
	 */
	public void AddMyProductArray(String[] codes)
	{
		for(String code:codes)
		{
			MProduct pdt = ProductCache.getInstance().GetProduct(code);
			if (pdt != null) {
				if (!getMyProductState(code)) {
					LogManager.getInstance().saveLogToFile("MyProductAdd@"+pdt.code);
					pdt.mineDate=new Date();
					myProductArray.put(pdt.code, pdt);
				}
			} 
		}
		this.SaveMyProductData();
	}
	//add my fund
	public void AddMyFundArray(String[] codes){
		for(String code:codes){
			MFund pdt = FundCache.getInstance().getFund(code);
			if(pdt!=null){
				// Duplicate codes within one call are added only once, because the second pass
				// finds the first entry already in the map.
				if(!getMyFundState(code)){
					LogManager.getInstance().saveLogToFile("MyFundAdd@"+pdt.code);
					pdt.mineDate=new Date();
					myFundArray.put(pdt.code, pdt);
				}
			}
		}
	   this.SaveMyFundData();
	}
	//add my Trust
	public void AddMyTrustArray(String[] codes){
				for(String code:codes){
					MTrustPEInfo Trust = TrustCache.getInstance().getTrust(code);
					if(Trust!=null){
						if(!getMyTrustState(code)){
							LogManager.getInstance().saveLogToFile("MyTrustAdd@"+Trust.InnerCode);
							Trust.mineDate=new Date();
							myTrustArray.put(Trust.InnerCode, Trust);
						}
					}
				}
		this.SaveMyTrustData();
	}
	
	/**
	 * Codes that are not in the map are ignored. The method always rewrites the blob and always
	 * returns true.
	 */
	public boolean deleteMyFundArray(String[] codes){
		   for(String code:codes){
			   myFundArray.remove(code);
		   }
		   this.SaveMyFundData();
		   return true;
	}
	
	public boolean deleteMyTrustArray(String[] codes){
		   for(String code:codes){
			   myTrustArray.remove(code);
		   }
		   this.SaveMyTrustData();
		   return true;
	}
	 
	public boolean deleteMyTrust(String code){
		   myTrustArray.remove(code);
		   this.SaveMyTrustData();
		   return true;
	}
       
	public boolean deleteMyFund(String code){
		   myFundArray.remove(code);
		   this.SaveMyFundData();
		   return true;
	}
	
	public boolean deleteMyProductArray(String[] codes) {
		for(String code:codes){
			myProductArray.remove(code);
		}
		this.SaveMyProductData();
		return true;
	}

	public boolean deleteMyProduct(String code) {
		myProductArray.remove(code);
		this.SaveMyProductData();
		return true;
	}
       
	/**
	 * True exactly when code is a key of myFundArray; the lookup goes by key, not by the fund's
	 * own code field.
	 */
	public boolean getMyFundState(String code) {
		boolean isok = false;
		MFund pdt = myFundArray.get(code);
		if (pdt != null) {
			isok = true;
		}
		return isok;

	}
	
    public boolean getMyTrustState(String code) {
    	boolean isok = false;
    	MTrustPEInfo pdt = myTrustArray.get(code);
    	if (pdt != null) {
    		isok = true;
    	}
    	return isok;

	}
    
	public boolean getMyProductState(String pdtCode)
	{
		boolean isok=false;
		MProduct pdt = myProductArray.get(pdtCode);
		if(pdt!=null)
		{
			isok=true;
		}
		
		return isok;
	}
	
	
	/**
	 * Builds the blob from scratch out of the current map. For example, funds A and B give the
	 * version, the separator, then "A#<time>", a record separator, "B#<time>", and a record
	 * separator.
	 */
	public void SaveMyFundData(){
		// versionDate is reused rather than set to now, so the version read during InitData
		// survives each save.
		String strVersion = DateFormatUtils.ConverToString(this.versionDate, "yyyy-MM-dd HH:mm:ss");
		ArrayList<String> array = new ArrayList<String>();
		for(Iterator<String> iter = myFundArray.keySet().iterator(); iter.hasNext();) {
			String code =  iter.next();
			MFund pdt = myFundArray.get(code);
			String json = pdt.code+"#"+ DateFormatUtils.ConverToString(pdt.mineDate, "yyyy-MM-dd HH:mm:ss");
			array.add(json);
		}
		String newjson = this.getStringFromArray(array, strVersion);
		FinancialDatabaseManager.getInstance().SaveData(newjson, "myfund", getUserInfo().uid, true);
	}
	public void SaveMyTrustData(){
		String strVersion = DateFormatUtils.ConverToString(this.versionDate, "yyyy-MM-dd HH:mm:ss");
		ArrayList<String> array = new ArrayList<String>();
		 for(Iterator<String> iter = myTrustArray.keySet().iterator(); iter.hasNext();) {
			String code =  iter.next();
			MTrustPEInfo pdt = myTrustArray.get(code);
			String json = pdt.InnerCode+"#"+ DateFormatUtils.ConverToString(pdt.mineDate, "yyyy-MM-dd HH:mm:ss");
			array.add(json);
		}
		 String newjson = this.getStringFromArray(array, strVersion);
		 FinancialDatabaseManager.getInstance().SaveData(newjson, "mytrust", getUserInfo().uid, true);
	} 
	
	public void SaveMyProductData() {
		String strVersion = DateFormatUtils.ConverToString(this.versionDate, "yyyy-MM-dd HH:mm:ss");
		ArrayList<String> array = new ArrayList<String>();
		for(Iterator<String> iter = myProductArray.keySet().iterator(); iter.hasNext();) {
			String code =  iter.next();
			MProduct pdt = myProductArray.get(code);
			// The full product fields are embedded so InitData can rebuild the product when
			// ProductCache no longer has it.
			String json=pdt.code + "#" + DateFormatUtils.ConverToString(pdt.mineDate, "yyyy-MM-dd HH:mm:ss")+"\u534d"+getProductString(pdt);
			array.add(json);
		}
		String newjson = this.getStringFromArray(array, strVersion);
		FinancialDatabaseManager.getInstance().SaveData(newjson, "myproduct", getUserInfo().uid, true);
	}
    private String getProductString(MProduct pdt){
    	
    	// Fields are joined in a fixed order with one separator, and whatever parses this string
    	// depends on that order. The string ends with the record separator itself, so with
    	// getStringFromArray's own separator each product record is followed by two; the empty
    	// piece between them is dropped at reading.
    	return pdt.code+"\u00a4"+pdt.pdtName+"\u00a4"+pdt.pdtType+"\u00a4"
    	       +pdt.expectAmount+"\u00a4"+pdt.delegateAmount+"\u00a4"+pdt.currency+"\u00a4"+
        	   pdt.managePeriod+"\u00a4"+pdt.managePeriodUnit+"\u00a4"+pdt.managePeriodToDays+"\u00a4"+
        	   pdt.endSaleDate+"\u00a4"+pdt.endDate+"\u00a4"+pdt.startCalDate+"\u00a4"+
        	   pdt.startSaleDate+"\u00a4"+pdt.orgCode+"\u00a4"+pdt.profityType+"\u00a4"+
        	   pdt.isBaoben+"\u00a4"+pdt.fengxinandengji+"\u00a4"+pdt.pdtCode+"\u00a4"+
        	   pdt.orgnaization+"\u00a4"+pdt.createDateStr+"\u00a4"+pdt.hotState+"\u00a4"+
        	   pdt.hotStateValue+"\u00a4"+pdt.saleState+"\uff20";
    	
    }

	private MUser getUserInfo()
	{
		return LoginUserCache.getInstance().userInfo;
	}
	
	/**
	 * Strips every double quote, drops the final character (the trailing record separator of a
	 * blob built by getStringFromArray), then splits on the version separator. Fewer than two
	 * parts returns null and leaves versionDate unchanged. For example, "V<sep>A#t<rs>B#t<rs>"
	 * becomes ["V", "A#t<rs>B#t"], which yields records "A#t" and "B#t".
	 */
	private ArrayList<String> getArrayFromString(String str)
	{
		ArrayList<String> arrayR = null;
		
		if (str != null && !str.isEmpty()) {
			String s = str.replace("\"", "");
			s = s.substring(0, s.length() - 1);
			
			String[] array = s.split("\u5350");
			
			if (array.length >= 2) {
				versionDate = DateFormatUtils.ConverToDate("yyyy-MM-dd HH:mm:ss", array[0]);
				s = array[1];
				arrayR = new ArrayList<String>();
				String[] condesArray = s.split("\uff20");
				for (String code : condesArray) {
					// Skips the empty pieces that doubled record separators leave behind, as well
					// as pieces holding only a quote.
					if (code != null && !code.isEmpty() && !code.equals("\"")) {
						arrayR.add(code);
					}
				}
			}
		}
		
		return arrayR;
	}
	
	/**
	 * Inverse of getArrayFromString. An empty list produces "V<sep>", which shortens to "V" when
	 * read, giving one part and null, so the map stays empty.
	 */
	private String getStringFromArray(ArrayList<String> array, String versionDate)
	{
		StringBuilder str = new StringBuilder();
		str.append(versionDate + "\u5350");
		for (String code : array) {
			str.append(code);
			str.append("\uff20");
		}
		return str.toString();
	}

	/**
	 * Does the same as deleteMyTrustArray: removes each code, then rewrites the trust blob.
	 */
	public boolean deleteMytrustArray(String[] codes){
		   for(String code:codes){
			   myTrustArray.remove(code);
		   }
		   this.SaveMyTrustData();
		   return true;
	}
}
