/*
 * Keeps a local SQL copy of two product tables, privateproduct and trustproduct, and answers
 * product queries from it through one shared instance. Update strings are split into a version
 * number and one or two record blocks. Each record block replaces the rows with the same inner
 * codes in its table, and then the version is written to versionTable. The read methods build SQL
 * text, run it through DataBaseService, and turn each result row into an MTrustPEInfo. Paged
 * methods return at most PAGECOUNT_STRING rows, starting at pageIndex*PAGECOUNT_STRING.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.StringUtils;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TrustCache {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same version fields.
	 */
	private static  TrustCache trustCache=new TrustCache();
	public static synchronized TrustCache getInstance(){
		return trustCache;
	}
	private static final String TRUSTTABLE_STRING="trustproduct";
	private static final String PRIVATETABLE_STRING="privateproduct";
	/**
	 * Sort column used by the search and filter methods when the caller passes a null or empty
	 * column.
	 */
	private static final String DEFULT_ORDERCLM="ExpectAmountMin";
	/**
	 * Version from the last parsed update string, or from versionTable after InitTrustPEData; it
	 * stays 0 until one of them runs.
	 */
	public long versionDate =0;
	/**
	 * Only InitTrustPEData writes this field, and it sets it to 0.
	 */
	public long updateTime =0;
	/*
	 * 每页数量
	 * */
	public static final int PAGECOUNT_STRING=30;
	/**
	 * Reloads the stored version so versionDate survives a restart; GetVersion returns 0 when no
	 * version row exists.
	 */
	public void InitTrustPEData()
	{
		updateTime = 0;
		versionDate = GetVersion();
		
	} 
	/**
	 * A null payload is ignored; an empty one passes through and is also ignored inside
	 * getTrustFromString.
	 */
	public void UpdateProductForWebService(String str)
	{
		if (str != null)
		{
			getTrustFromString(str);
		}
	}		
	/**
	 * Parses one update string and persists it, then records its version. Any exception is handed
	 * to markException and not rethrown, so a failed update leaves the tables as far as it got.
	 */
	private void getTrustFromString(String str)
	{    
		try
		{
			 if (str != null && !str.isEmpty())
			 {
				 // Every double quote is removed before splitting, so no field or record can carry
				 // one.
				 str=str.replace("\"", "");
				 
				 // Part 0 is the version, part 1 holds the private records and the optional part 2
				 // holds the trust records; fewer than two parts changes nothing.
				 String[] arr = str.split("\u5350");
				 if (arr.length >= 2)
				 {
					 // Set before any table is touched, so if a later step throws, this field can
					 // differ from the version stored in versionTable.
					 versionDate = StringUtils.tryParseLong(arr[0]);
					 String pestr=arr[1];
					 // dateType 1 routes the block to the private table; see UpdateLoadTrust.
					 UpdateLoadTrust(pestr,1);
					 if(arr.length>2)
					 {
						 String ustr=arr[2];
						 UpdateLoadTrust(ustr,2);
					 }
				   // The old row is deleted first so versionTable keeps a single privateTrust row,
				   // which GetVersion reads as row 0.
				   DataBaseService.getInstance().execSql("delete from versionTable where tableName='privateTrust'");
				   DataBaseService.getInstance().execSql("insert into versionTable(tableName,VersionDate) values('privateTrust','"+versionDate+"')");
				 }
			 }
		}catch(Exception e)
		{
			FoundationalTools.markException(e);
		}
	}
	/**
	 * Returns 0 when the query fails, returns no rows, or holds a value that Long.parseLong
	 * rejects; the exception is only passed to markException.
	 */
	public Long GetVersion()
	{
	Long lDate=(long)0;
	
		try
		{
			List<JSONObject> arr=DataBaseService.getInstance().execSql("Select * from versionTable where tableName='privateTrust'");
			if (arr != null)
			{
				if (arr.size() > 0)
				{
	                String date = arr.get(0).getString("versionDate");
					// The stored value must be a plain decimal long such as the one written by
					// getTrustFromString.
					lDate = Long.parseLong(date);
				}
			}
		}catch (Exception e)
		{
			FoundationalTools.markException(e);
		}
		return lDate;
	}		
	/**
	 * Takes the newest VersionDate in the private table (true) or the trust table (false) and
	 * returns it as epoch milliseconds via DateFormatUtils.
	 */
	public Long GetVersionDate(boolean private_type)
	{
		Long lDate=(long)0;
		try
		{
			List<JSONObject> arr=new ArrayList<JSONObject>();
			if (private_type)
			{
				arr = DataBaseService.getInstance().execSql("Select max(VersionDate) VersionDate From PrivateProduct");
			}
			else
			{
				arr = DataBaseService.getInstance().execSql("Select max(VersionDate) VersionDate From TrustProduct");
			}
			if (arr != null)
			{
				if (arr.size() > 0)
				{
					// On an empty table max() yields one row whose value is null, and that case
					// takes the early return of 0 below.
					String date = arr.get(0).getString("VersionDate");
					if (date != null)
					{
						Date privaeDate = DateFormatUtils.ConverToDate(date);
						lDate = privaeDate.getTime();
					}
					else
					{
						// Same result as the default 0, returned directly.
						return (long) 0;
					}
				}
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		return lDate;
	}
	///根据产品代码获取产品名称 
	public String getFundName(String fundCode)
	{
		// Stays empty when getTrust finds no product for the code.
		String strName="";
		MTrustPEInfo fundInfo=getTrust(fundCode);
		if(fundInfo!=null)
		{
			strName=fundInfo.TrustName;
		}
		return strName;
	}
	/// 根据产品代码获取产品
	public MTrustPEInfo getTrust(String TrustCode)
	{
		MTrustPEInfo trustInfo=null;
		// Searches both tables at once by innerCode and builds the result from the first matching
		// row only; null is returned when no row matches.
		List<JSONObject> arr =  DataBaseService.getInstance().execSql("select * from(Select * From "+PRIVATETABLE_STRING+" union select * from "+TRUSTTABLE_STRING+")"+" a where innerCode='"+quoteLiteral(TrustCode)+"'");
		if (arr != null)
        {
            if(arr.size()>0)
            {
            	trustInfo =new MTrustPEInfo();
            	trustInfo.InitDB(arr.get(0));
            }
              
        }
        return trustInfo;
	}
	
	/**
	 * Parses one record block and replaces those products in one table; the return value is
	 * whatever SavePrivateTrust reports.
	 */
	private boolean UpdateLoadTrust(String str,int dateType)
	{
		String[] arr=str.split("＠");
		int count=0;
		ArrayList<MTrustPEInfo> trustArr=new ArrayList<MTrustPEInfo>();
		ArrayList<String> codearr=new ArrayList<String>();
		for(String itemStr:arr)
		{
			count++;
			if (itemStr != null && !itemStr.isEmpty() && !itemStr.equals("\""))
			{
				
				// The limit of -1 keeps trailing empty columns, so a record whose last fields are
				// blank still counts toward the 21-column minimum.
				String[] Columns =itemStr.split("¤", -1);
				// Records with fewer than 21 columns are skipped silently and are neither deleted
				// nor saved.
				if (Columns.length >= 21)
				{
					MTrustPEInfo trustInfo=new MTrustPEInfo();
					trustInfo.InitModel(itemStr);
					trustArr.add(trustInfo);
					codearr.add(trustInfo.InnerCode);
				}
			}
		}
		// dateType 1 selects the private table; any other value selects the trust table. Deleting
		// by inner code before saving stops a product from being stored twice.
		String curTableString="";
		if(dateType==1)
		{
			curTableString=PRIVATETABLE_STRING;
		}
		else
		{
			curTableString=TRUSTTABLE_STRING;
		}
		//删除数据
		DataBaseService.getInstance().DeletePrivateTrust(curTableString, codearr);
		//添加数据
		return DataBaseService.getInstance().SavePrivateTrust(curTableString, trustArr);
	}		
	// quotes inside a value are doubled so the value stays within its SQL literal
	private static String quoteLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Same path as UpdateProductForWebService but with no null check here; getTrustFromString
	 * skips null and empty strings itself.
	 */
	public void UpdateLocalDateWithJson(String Datastring)
	{
		getTrustFromString(Datastring);
	}		
	/**
	 * Deletes each listed inner code from both tables, because a caller need not know which table
	 * holds the product.
	 */
	public void RemoveData(String outerCodes)
	{
		if(outerCodes==null||outerCodes=="")
			return;
		// Codes are separated by the same column separator that UpdateLoadTrust uses inside a
		// record; empty parts and a lone quote are skipped.
		String[] Array=outerCodes.split("¤");
		int count=0;
		for(String str:Array)
		{
			count++;
			if (str != null && !str.isEmpty() && !str.equals("\"")){
				DataBaseService.getInstance().delete(TRUSTTABLE_STRING, "InnerCode='" + quoteLiteral(str) + "'");
				DataBaseService.getInstance().delete(PRIVATETABLE_STRING, "InnerCode='" + quoteLiteral(str) + "'"); 
			}
		}
	}	
	 /// 根据pagecount和pageindex，ordercolumn，order获取产品列表
    public  ArrayList<MTrustPEInfo> getTrustListByIndex(String trustType, String orderClm, String isAsc, int pageIndex)
    {
		// trustType "1" pages the trust table through getTrustSql, "0" pages the private table,
		// and null or empty pages the union of both. Any other number returns an empty list, and a
		// non-numeric value makes parseInt throw.
		ArrayList<MTrustPEInfo> returnArray=new ArrayList<MTrustPEInfo>();
		
		if (trustType!= null&&trustType.length()>0)
		{
		  if(trustType != null && ! trustType.equals("")){
			  int type=Integer.parseInt(trustType);
			  if (type == 1) {
					String sortClm = "";//排序条件
					if (isAsc.equals("asc")) {
						// ifnull pushes rows with no value to the end in both directions: for
						// example, on asc a null becomes 99999 and sorts after real values, and on
						// desc it becomes -99999 and sorts after them as well.
						sortClm = " ifnull(" + orderClm + ",99999) ";
					} else {
						sortClm = " ifnull(" + orderClm + ",-99999) ";
					}
					// Sorting on YldDisRate is redirected to the computed YldDisRate2 column from
					// getTrustSql, so its mapped value decides the order.
					sortClm = sortClm.replace("YldDisRate", "YldDisRate2");
					// Example: pageIndex 2 gives Offset 60, so rows 61 to 90 are returned.
					String querySqlString = this.getTrustSql(isAsc)+" order by "+sortClm+" "+isAsc+" Limit "+PAGECOUNT_STRING+" Offset "+pageIndex*PAGECOUNT_STRING;
					List<JSONObject> array = DataBaseService.getInstance().execSql(querySqlString);
					if(array!=null)
					  for(JSONObject json:array)
					  {
						  MTrustPEInfo info =new MTrustPEInfo();
						  info.InitDB(json);
						  returnArray.add(info);
					  }
				     return returnArray;		  
			  }else if(type == 0){
				  String sortClm = "";//排序条件
					if (isAsc.equals("asc")) {
						sortClm = " ifnull(" + orderClm + ",99999) ";
					} else {
						sortClm = " ifnull(" + orderClm + ",-99999) ";
					}
					// Same paging as the trust branch, but on the private table and without the
					// YldDisRate2 rewrite, since only getTrustSql defines that column.
					String querySqlString = "Select * from "+PRIVATETABLE_STRING+" order by "+sortClm+" "+isAsc+" Limit "+PAGECOUNT_STRING+" Offset "+pageIndex*PAGECOUNT_STRING;
					List<JSONObject> array = DataBaseService.getInstance().execSql(querySqlString);
					if(array!=null)
					  for(JSONObject json:array)
					  {
						  MTrustPEInfo info =new MTrustPEInfo();
						  info.InitDB(json);
						  returnArray.add(info);
					  }
			}

		  }
		}else{
	  	    //所有数据
	  		List<JSONObject> resArray = DataBaseService.getInstance().execSql("select * from(Select * From "+TRUSTTABLE_STRING+" union select * from "+PRIVATETABLE_STRING+")"+"a order by "+
	    		  orderClm+" "+isAsc+" Limit "+PAGECOUNT_STRING+" Offset "+pageIndex*PAGECOUNT_STRING);
	  		// This branch sorts on the raw column without ifnull, so rows with empty values are
	  		// not forced to the end.
	  		for(JSONObject json:resArray)
	        {
	  	      MTrustPEInfo info=new MTrustPEInfo();
	  	      info.InitDB(json);
	  	      returnArray.add(info);
	          
	        }
	  	    return returnArray;
		}
		return returnArray;
    }       
    ///根据search key ， ordercolumn，order获取产品列表
    public ArrayList<MTrustPEInfo>  getSearchTrustListByString(String searchKey, String orderClm, String isAsc, int pageIndex)
    {
		// searchKey must not be null, and isAsc is used as given for the sort direction.
		if (orderClm == null || orderClm.isEmpty())
		{
			orderClm = DEFULT_ORDERCLM;
		}
		ArrayList<MTrustPEInfo> arrayAll =new ArrayList<MTrustPEInfo>();
		
    	ArrayList<JSONObject> jsonArray=new ArrayList<JSONObject>();
		// Each space-separated word runs its own paged query over both tables against TrustName or
		// PinYin, and the pages are concatenated. A product matching two words therefore appears
		// twice, and the result can exceed PAGECOUNT_STRING rows.
		String[] strArr=searchKey.split(" ");

		for(String key:strArr){
			if (key.trim() != "" && !key.trim().isEmpty())
			{
				// quotes in the search text are doubled so they stay inside the SQL literal
				String safeKey = key.replace("'", "''");
				String sqlStr = "select * from(Select * From "+TRUSTTABLE_STRING+" union select * from "+PRIVATETABLE_STRING+")"+"a "+" where a.TrustName like '%"+safeKey+"%' or a.PinYin like '%"+safeKey+"%' order by "+orderClm+" "+isAsc+" Limit "+PAGECOUNT_STRING+" Offset "+pageIndex*PAGECOUNT_STRING;
				 List<JSONObject> privates =DataBaseService.getInstance().execSql(sqlStr);
				 // Each word's matches are appended after those of the previous word; no merging
				 // or re-sorting is done.
				 jsonArray.addAll(privates);
			}
		}
		for(JSONObject jsonObject : jsonArray){
			MTrustPEInfo mTrustPI = new MTrustPEInfo();
			mTrustPI.InitDB(jsonObject);
			arrayAll.add(mTrustPI);
		}
       return arrayAll;    
    }
    //Filter
	 public ArrayList<MTrustPEInfo>  getFilterTrustPEListByTrustPEType(ArrayList<String>TrustCompany,ArrayList<String>MinCap,ArrayList<String>TrustPeri,ArrayList<String>TrustType,String IsStru,String orderClm,String isAsc,int pageIndex)
	 {
	    	// Filters only the private table. Values inside one list are joined with or, and each
	    	// non-empty list adds one and-group after "where 1=1". A null or empty list adds no
	    	// condition.
	    	if(orderClm == null||orderClm.length() ==0){
	    		orderClm = DEFULT_ORDERCLM;
	    	}
			ArrayList<MTrustPEInfo> arrayAll = new ArrayList<MTrustPEInfo>();
			// The trailing space lets " where 1=1" be appended directly at the end.
			String sqlStr ="select * from "+PRIVATETABLE_STRING+" ";
			String whereStr="";
			int i =0;
			//TrustCompany
			if(TrustCompany!=null&&TrustCompany.size()>0)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				for(String str:TrustCompany)
				{
					// The index check ends the last value with a closing quote and every earlier
					// value with "' or ". For example, ["A","B"] gives ( OrgCode='A' or
					// OrgCode='B' ).
					whereStr = whereStr+" OrgCode='"+quoteLiteral(str)+(i == TrustCompany.size()-1?"' ":"' or ");
					i++;
				}
				whereStr += " ) ";
			}
			if(IsStru!=null&&IsStru.isEmpty() == false){
				whereStr = whereStr + " and IsStru='"+quoteLiteral(IsStru)+"' ";
			}
			if(MinCap!=null&&MinCap.isEmpty() == false){
				i=0;
				whereStr += " and ";
				whereStr += " ( ";
				// MinCap codes select bands: 1 is up to 10, 2 is over 10 up to 50, 3 is over 50 up
				// to 100, 4 is over 100. Other codes add no term.
				for(String str:MinCap){
					if(str.equals("1")){
						whereStr = whereStr +" MinCap <= 10 "+( i == MinCap.size() -1 ? "" : " or ");
					}
					else if(str.equals("2")){
						whereStr = whereStr +" (MinCap > 10 and MinCap<= 50) "+( i == MinCap.size() -1 ? "" : " or ");
					}
					else if(str.equals("3")){
						whereStr = whereStr +" (MinCap > 50 and MinCap<= 100) "+( i == MinCap.size() -1 ? "" : " or ");
					}
					else if(str.equals("4")){
						whereStr = whereStr +" MinCap > 100  "+( i == MinCap.size() -1 ? "" : " or ");
					}
					i++;
				}
				whereStr += " ) ";
			}
			if(TrustPeri!=null&&TrustPeri.isEmpty() == false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				for(String str:TrustPeri)
				{
					if(str.equals("1"))
					{
						// A TrustPeriDay of -1 is matched only by code 1.
						whereStr = whereStr +" TrustPeriDay = -1 " + (i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("2")&&TrustPeri.contains("1"))
					{
						// When code 1 is also chosen, the plain <=365 test is enough, because the
						// -1 rows are wanted anyway.
						whereStr = whereStr +" TrustPeriDay <=365  " + (i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("2")&&TrustPeri.contains("1")==false)
					{
						// Without code 1, -1 rows are kept out of the up-to-365 band. For example,
						// ["2"] yields (TrustPeriDay <=365 and TrustPeriDay != -1).
						whereStr = whereStr +" (TrustPeriDay <=365 and TrustPeriDay != -1)  " + (i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("3"))
					{
						whereStr = whereStr +" (TrustPeriDay >365 and TrustPeriDay<=730)  " + (i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("4"))
					{
						whereStr = whereStr +" TrustPeriDay >730  " + (i == TrustPeri.size()-1?" ":" or ");
					}
					i++;
				}
				whereStr += ") ";
				
			}
			if(TrustType!=null&&TrustType.isEmpty() == false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
			for(String str:TrustType)
			{
				whereStr = whereStr +"TrustType='" + quoteLiteral(str) + (i == TrustType.size()-1?"' ":"' or ");
				i++;
			}
			whereStr += ") ";
			}

		String sortClm="";//排序条件
		if(isAsc.equals("asc"))
		{
			sortClm=" ifnull("+orderClm+",99999) ";
		}else{
			sortClm=" ifnull("+orderClm+",-99999) ";
		}
			// "where 1=1" lets every group start with " and ", so any mix of filters, including
			// none, still forms a valid clause.
			sqlStr+=" where 1=1 "+whereStr+"order by "+sortClm+" "+isAsc+" Limit "+PAGECOUNT_STRING+" Offset "+pageIndex*PAGECOUNT_STRING;
			List<JSONObject> privates =DataBaseService.getInstance().execSql(sqlStr);
			if(privates!=null){
				for(JSONObject jsonObject:privates) {
					MTrustPEInfo mTrustPI = new MTrustPEInfo();
					mTrustPI.InitDB(jsonObject);
					arrayAll.add(mTrustPI);
				}
	        return arrayAll;    
	        }
			return arrayAll;
	 }
		 //Filter  
	 public ArrayList<MTrustPEInfo>  getFilterTrustListByTrustType(ArrayList<String>TrustCompany,ArrayList<String>ExpectAmountMin,ArrayList<String>TrustPeri,ArrayList<String>MinCap,ArrayList<String>PayInterests,ArrayList<String>InvFld,ArrayList<String>TrustType,String IsStru,String orderClm,String isAsc,int pageIndex)
	 {
	    	// Same filter scheme as the method above, applied to the trust table through
	    	// getTrustSql, with extra groups for InvFld, PayInterests and ExpectAmountMin.
	    	if(orderClm == null||orderClm.length() ==0){
	    		orderClm = DEFULT_ORDERCLM;
	    	}
			ArrayList<MTrustPEInfo> arrayAll = new ArrayList<MTrustPEInfo>();
			// getTrustSql already ends with the derived table alias, so the where clause can
			// follow directly.
			String sqlStr =this.getTrustSql(isAsc);
			String whereStr="";
			int i =0;
			//TrustCompany
			if(TrustCompany!=null&&TrustCompany.size()>0)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				for(String str:TrustCompany)
				{
					whereStr += "OrgCode='" + quoteLiteral(str) + (i == TrustCompany.size()-1?"' ":"' or ");
					i++;
					
				}
				whereStr += " ) ";
			}
			if(IsStru!=null&&IsStru.isEmpty() == false){
				whereStr = whereStr + " and IsStru='"+quoteLiteral(IsStru)+"' ";
			}
			if(MinCap!=null&&MinCap.isEmpty() == false){
				i=0;
				whereStr += " and ";
				whereStr += " ( ";
				for(String str:MinCap){
					if(str.equals("1")){
						whereStr = whereStr +" MinCap <= 10 "+ ( i == MinCap.size() -1 ? "" : " or ");
					}
					else if(str.equals("2")){
						whereStr = whereStr +" (MinCap > 10 and MinCap<= 50) "+ ( i == MinCap.size() -1 ? "" : " or ");
					}
					else if(str.equals("3")){
						whereStr = whereStr +" (MinCap > 50 and MinCap<= 100) "+ ( i == MinCap.size() -1 ? "" : " or ");
					}
					else if(str.equals("4")){
						whereStr = whereStr +" MinCap > 100  "+ ( i == MinCap.size() -1 ? "" : " or ");
					}
					i++;
				}
				whereStr += " ) ";
			}
			if(TrustPeri!=null&&TrustPeri.isEmpty() == false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				for(String str:TrustPeri)
				{
					if(str.equals("1"))
					{
						whereStr = whereStr +" TrustPeriDay =-1 "+(i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("2")&&TrustPeri.contains("1"))
					{
						whereStr = whereStr +" TrustPeriDay <=365  "+(i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("2")&&TrustPeri.contains("1")==false)
					{
						whereStr = whereStr +" (TrustPeriDay <=365 and TrustPeriDay != -1)  "+(i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("3"))
					{
						whereStr = whereStr +" (TrustPeriDay >365 and TrustPeriDay<=730)  "+(i == TrustPeri.size()-1?" ":" or ");
					}
					else if(str.equals("4"))
					{
						whereStr = whereStr +" TrustPeriDay >730  "+(i == TrustPeri.size()-1?" ":" or ");
					}
					i++;
				}
				whereStr += ") ";
				
			}
			if(TrustType!=null&&TrustType.isEmpty() == false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
			for(String str:TrustType)
			{
				whereStr += "TrustType='" + quoteLiteral(str) + (i == TrustType.size()-1?"' ":"' or ");
				i++;
			}
			whereStr += " ) ";
			}
			if(InvFld!=null&&InvFld.isEmpty() == false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				// Codes 1 to 6 are turned into fixed Chinese InvFld labels rather than compared as
				// given; other codes add no term.
				for(String str:InvFld){
					if(str.equals("1")){
						whereStr = whereStr + "InvFld='" + "基础设施" + (i == InvFld.size()-1?"' ":"' or ");
					}
					else if(str.equals("2")){
						whereStr = whereStr + "InvFld='" + "房地产" + (i == InvFld.size()-1?"' ":"' or ");
					}
					else if(str.equals("3")){
						whereStr = whereStr + "InvFld='" + "金融市场" + (i == InvFld.size()-1?"' ":"' or ");
					}
					else if(str.equals("4")){
						whereStr = whereStr + "InvFld='" + "工商企业" + (i == InvFld.size()-1?"' ":"' or ");
					}
					else if(str.equals("5")){
						whereStr = whereStr + "InvFld='" + "工矿企业" + (i == InvFld.size()-1?"' ":"' or ");
					}
					else if(str.equals("6")){
						whereStr = whereStr + "InvFld='" + "其他" + (i == InvFld.size()-1?"' ":"' or ");
					}
					i++;
				}
				whereStr += "  ) ";
			}
			if(PayInterests!=null&&PayInterests.isEmpty() ==false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				for(String str:PayInterests)
				{
					// Compares the raw YldDisRate column, not the mapped YldDisRate2 used for
					// sorting.
					whereStr += "YldDisRate='" + quoteLiteral(str) + (i == PayInterests.size()-1?"' ":"' or ");
					i++;
					
				}
				whereStr +="  ) ";
			}
			if(ExpectAmountMin!=null&&ExpectAmountMin.isEmpty()==false)
			{
				whereStr = whereStr + " and ";
				whereStr += " ( ";
				i=0;
				// Bands on ExpectAmountMin as a fraction: 1 is up to 0.05, 2 is over 0.05 up to
				// 0.08, 3 up to 0.1, 4 up to 0.15, 5 is over 0.15.
				for(String str:ExpectAmountMin){
					if(str.equals("1")){
						whereStr =whereStr +" ExpectAmountMin <= 0.05  "+(i == ExpectAmountMin.size()-1?" ":" or ");
					}
					else if(str.equals("2")){
						whereStr =whereStr +" (ExpectAmountMin > 0.05 and ExpectAmountMin<=0.08)  "+(i == ExpectAmountMin.size()-1?" ":" or ");
					}
					else if(str.equals("3")){
						whereStr =whereStr +" (ExpectAmountMin > 0.08 and ExpectAmountMin<=0.1)  "+(i == ExpectAmountMin.size()-1?" ":" or ");
					}
					else if(str.equals("4")){
						whereStr =whereStr +" (ExpectAmountMin > 0.1 and ExpectAmountMin<=0.15)  "+(i == ExpectAmountMin.size()-1?" ":" or ");
					}
					else if(str.equals("5")){
						whereStr =whereStr +" ExpectAmountMin > 0.15  "+(i == ExpectAmountMin.size()-1?" ":" or ");
					}
					i++;
				}
				whereStr += " ) ";
				
			}

		String sortClm="";//排序条件
		if(isAsc.equals("asc"))
		{
			sortClm=" ifnull("+orderClm+",99999) ";
		}else{
			sortClm=" ifnull("+orderClm+",-99999) ";
		}
			// Needed because YldDisRate2 exists only in the getTrustSql query; it makes a
			// YldDisRate sort use the mapped value.
			sortClm = sortClm.replace("YldDisRate", "YldDisRate2");
			// Paging matches the other list methods: 30 rows from offset pageIndex*30.
			sqlStr+=" where 1=1 "+whereStr+"order by "+sortClm+" "+isAsc+" Limit "+PAGECOUNT_STRING+" Offset "+pageIndex*PAGECOUNT_STRING;
			List<JSONObject> privates =DataBaseService.getInstance().execSql(sqlStr);
			if(privates!=null){
				for(JSONObject jsonObject:privates) {
					MTrustPEInfo mTrustPI = new MTrustPEInfo();
					mTrustPI.InitDB(jsonObject);
					arrayAll.add(mTrustPI);
				}
	        return arrayAll;
	        }
			return arrayAll;
	 }
	 /**
	  * Wraps TrustProduct in a derived table that adds YldDisRate2. Values 1 to 5 are copied, 6
	  * becomes 88 (or -88 when isAsc is "desc"), and any other value becomes null. This way code 6
	  * sorts after codes 1 to 5 in either direction.
	  */
	 private String getTrustSql(String isAsc){
		 String def = "88";
			if(isAsc.equals("desc"))
			{
				def = "-88";
			}else{
				def = "88";
			}
			// The alias "a" after the closing parenthesis is required so callers can append a
			// where clause or an order by.
			return  "select * from (select *, (case YldDisRate when 1 then 1 when 2 then 2 when 3 then 3 when 4 then 4 when 5 then 5 when 6 then "+def+" end) as YldDisRate2 From TrustProduct)"+" a  ";
 
	 }
}
