/*
 * Keeps the local Fund table in step with incoming update text and answers paged queries over it.
 * UpdateLocalDateWithJson hands the text to getFundFromString, which splits the version from the
 * records. UpdateLoadFund parses those records into MFund objects and writes them through
 * DataBaseService.UpdateFund. Only after a successful write is the version recorded in
 * versionTable and versionDate. Each read builds a WHERE clause, escaping text with escapeSql or
 * reducing values to numbers with sqlNumber, and execSQL adds ordering and paging and turns rows
 * into MFund objects.
 */
package com.allemex.P.Cache;

import com.allemex.P.Model.MFinancialBaseData;
import com.allemex.P.Model.MFund;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.StringUtils;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FundCache {
	private static FundCache fundCache = new FundCache();
	public static synchronized FundCache getInstance() { 
		return fundCache; 
	}
	public long versionDate = 0; //本次更新内容的最新日期
	public long updateTime = 0;

	private static final String FundTableName = "Fund";
	/**
	 * Default rows per page for every query below.
	 */
	public static final int PAGECOUNT_STRING = 30;

	public void InitData() {
		updateTime = 0;
		// Reloads the stored version from versionTable, which getFundFromString keeps at one row
		// for Fund.
		versionDate = GetVersion();
	}

	public Long GetVersion() {
		try {
			List<JSONObject> arrayList =DataBaseService.getInstance().execSql("Select * from versionTable where tableName='Fund'" );
			if (arrayList != null && arrayList.size()>0) {
				String version =  arrayList.get(0).getString("versionDate");
				// A missing row or a non-numeric value makes the result 0.
				return Long.parseLong(version);
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return (long) 0;
	}

	public Long GetVersionDate() {
		String versionDate = null;
		Long version = (long) 0;
		try {
			List<JSONObject> array = new ArrayList<JSONObject>();
			array = DataBaseService.getInstance().execSql("Select max(VersionDate) VersionDate From Fund");
			if (array != null && array.size() > 0) {
				versionDate = array.get(0).getString("VersionDate");
			}
			if (versionDate != null) {
				Date lastestDate = DateFormatUtils.ConverToDate(versionDate);
				// getTime is in milliseconds, so dividing by 1000 gives seconds, e.g.
				// 1500000000000 ms becomes 1500000000.
				version = lastestDate.getTime()/1000;
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		
		return version;
	}

	public MFund getFund(String fundCode) {
		// Page 0 with an exact-code filter, so the first row is the match or the result is null.
		ArrayList<MFund> list =  execSQL(0, " where FundCode='" + escapeSql(fundCode) + "' ", "FundCode", "desc", String.valueOf(PAGECOUNT_STRING));
		return list.size() > 0 ? list.get(0) : null;
	}

	public void UpdateLocalDateWithJson(String json) {
		getFundFromString(json);
	}

	private void getFundFromString(String data) {
		if (data != null && !data.isEmpty()) {
			// Quote characters are stripped before splitting: part 0 is the version, part 1 holds
			// the fund records, and any further parts are ignored.
			String[] array = data.replace("\"", "").split("\u5350");
			if (array.length >= 2) {
				boolean isok = UpdateLoadFund(array[1]);
				if (isok) {
					versionDate = StringUtils.tryParseLong(array[0]);
					// Delete-then-insert keeps exactly one versionTable row for Fund.
					DataBaseService.getInstance().execSql("delete from versionTable where tableName='Fund'");
					DataBaseService.getInstance().execSql("insert into versionTable(tableName,VersionDate) values('Fund','" + versionDate + "')");
				}
			}
			
		}
	}
	

	private boolean UpdateLoadFund(String data) {
		String[] strings = data.split("＠");
		ArrayList<MFund> arrayList = new ArrayList<MFund>();
		for (String item : strings) {
			if (item == null || item.isEmpty() || item.equals("\"")) continue;
			String[] models = item.split("¤");
			// Records with fewer than 16 fields are skipped; the whole record text, not the split
			// array, goes to InitModel.
			if (models.length>=16) {
				MFund fund = new MFund();
				fund.InitModel(item);
				arrayList.add(fund);
				
			}
		}
		return DataBaseService.getInstance().UpdateFund(arrayList);
	}

	
	public ArrayList<MFund> getSearchFundListByString(int pageIndex,String searchKey,String orderClm,String isAsc) {
		if (orderClm == null || orderClm.isEmpty()) orderClm = "UnitNetValue";
		String safeKey = escapeSql(searchKey);
		// Matches a substring of either name or code; with no order column it sorts by
		// UnitNetValue.
		ArrayList<MFund> arrayAll = execSQL(pageIndex, " where FundName like '%" + safeKey + "%' or FundCode like '%"+ safeKey +"%'" , orderClm, isAsc, String.valueOf(PAGECOUNT_STRING)); 
		return arrayAll;
	}
	
	public void RemoveData(String data) {
		if (data != null && !data.isEmpty()) {
			String[] array = data.split("¤");
			for (int i = 0; i< array.length; i++) {
				String code = array[i];
				// Empty pieces and a lone quote left by the separator split are skipped; each
				// other piece deletes the rows with that FundCode.
				if (code != null && !code.isEmpty() && !code.equals("\"")) {
					DataBaseService.getInstance().delete("Fund", " FundCode='" + escapeSql(code) + "' ");
				}
				
			}
		}
	}
	
	public ArrayList<MFund> getFundListByIndex(int pageIndex, String typeStr, String orderClm, String isAsc) {
		ArrayList<MFund> returnArray = new ArrayList<MFund>();
		if (typeStr == null || typeStr.equals("")) return returnArray;
		// A non-numeric typeStr throws NumberFormatException here; a type other than 0, 1 or 2
		// returns the empty list.
		int type = Integer.parseInt(typeStr);
		if (type == 0 )  {//货币型基金判断，增加purchaseState != 3限制条件
			returnArray = execSQL(pageIndex," where purchaseState != 3 and fundtype=7 ", orderClm, isAsc, String.valueOf(PAGECOUNT_STRING));
		} else if (type == 1) {
			double babyValue = DictionaryCache.getInstance().BaseData.AboveBabyFund;
			// The threshold comes from DictionaryCache and is written with Java's double text,
			// e.g. 0.0 gives "AccumulatedNetValue>0.0".
			returnArray = execSQL(pageIndex," where purchaseState != 3  and fundtype=3 and AccumulatedNetValue>" + babyValue + "  ", orderClm, isAsc, String.valueOf(PAGECOUNT_STRING));
		} else if (type == 2) {  //收益榜单判断
			MFinancialBaseData baseData = DictionaryCache.getInstance().BaseData;
			// For type 2, orderClm must be non-null and one of the three yield columns, otherwise
			// the list stays empty; only this first branch also excludes fund types 3 and 7.
			if (orderClm.equals("OneMonthlYield")) {
				returnArray = execSQL(pageIndex," where purchaseState != 3 and fundtype !=3 and fundtype!=7 and OneMonthlYield>" + baseData.Above1Market, orderClm, isAsc, String.valueOf(PAGECOUNT_STRING));
			} else if (orderClm.equals("ThreeMonthlYield")) {
				returnArray = execSQL(pageIndex," where purchaseState != 3 and ThreeMonthlYield>" + baseData.Above3Market, orderClm, isAsc, String.valueOf(PAGECOUNT_STRING));
			} else if (orderClm.equals("SixMonthYield")) {
				returnArray = execSQL(pageIndex," where purchaseState != 3 and SixMonthYield>" + baseData.Above6Market, orderClm, isAsc, String.valueOf(PAGECOUNT_STRING));
			}
		}
		return returnArray;
	}
	public ArrayList<MFund> getFundList(int pageIndex, String orderClm, String isAsc) {
		if (orderClm == null || orderClm.isEmpty()) orderClm = "AccumulatedNetValue";
		ArrayList<MFund> arrayAll = execSQL(pageIndex, "" ,orderClm, isAsc, String.valueOf(PAGECOUNT_STRING)); 
		return arrayAll;
	}

	public List<MFund> getFilterFundListByFundType(int pageIndex, ArrayList<String> type, String fundScope, ArrayList<String> fundCompany, String expect, String orderClm,
			String isAsc) {
		// "1=1" lets each optional filter be appended with a leading "and" whatever came before
		// it.
		String whereStr = " where 1=1 ";
		int pageSize = PAGECOUNT_STRING;
		if (orderClm == null || orderClm.length() == 0) orderClm = "AccumulatedNetValue";


		if (type != null && !type.isEmpty()) {
			whereStr += " and "; 

			whereStr += " ( ";
			int j = 0;
			for (String value : type) {
				// Values are ORed, e.g. type ["1","3"] gives "( FundType = 1 or FundType = 3 )"; a
				// non-numeric value becomes null, and a comparison with null matches no row.
				whereStr += " FundType =  " + sqlNumber(value) + (j == type.size() -1 ? "" : " or ");
				j++;
			}
			whereStr += " ) ";
		}

		if (fundScope != null && !fundScope.isEmpty()) { 
			whereStr += " and FundSize = " + sqlNumber(fundScope);
		}

		if (fundCompany != null && !fundCompany.isEmpty()) {
			whereStr += " and "; 

			whereStr += " ( ";
			int j = 0;
			for (String value : fundCompany) {
				whereStr += " FundCompanyCode =  " + sqlNumber(value) + (j == fundCompany.size() -1 ? "" : " or ");
				j++;
			}
			whereStr += " ) ";
		}


		// any non-empty expect value uses the smaller page size
		if (expect != null && !expect.isEmpty()) {
			pageSize = 20;
		}
		List<MFund> arrayAll = execSQL(pageIndex, whereStr ,orderClm, isAsc, String.valueOf(pageSize));
		return arrayAll;
	}	

	private ArrayList<MFund> execSQL(int pageIndex, String where, String orderClm, String isAsc, String limitCount) {
		// Only a plain identifier is used as the sort column; anything else becomes the literal
		// null, which sorts every row alike.
		String orderColumn = (orderClm != null && orderClm.matches("[A-Za-z_][A-Za-z0-9_]*")) ? orderClm : "null";
		// isAsc must be non-null; any value other than asc or desc, ignoring case, leaves the
		// direction empty, and SQL then sorts ascending.
		String direction = isAsc.trim().equalsIgnoreCase("asc") ? "asc" : (isAsc.trim().equalsIgnoreCase("desc") ? "desc" : "");

		// Empty values map to 9999999 for exactly "asc" and to -9999999 otherwise, so they sort
		// last for both "asc" and "desc". The offset is pageIndex × limitCount, e.g. page 2 with
		// limit 20 reads rows 40–59.
		String sqlString = "select * from Fund " + where +   " order by " + (isAsc.equals("asc") ? " (case when length(" + orderColumn + ") == 0 then 9999999 else " + orderColumn + " end) " : " (case when length(" + orderColumn + ") == 0 then -9999999 else " + orderColumn + " end) ")  + " " 
		+ direction + " Limit  " + limitCount  + "  Offset " + pageIndex * Integer.parseInt(limitCount)   ;
		List<JSONObject> array = new ArrayList<JSONObject>();
		
		array = DataBaseService.getInstance().execSql(sqlString);
		ArrayList<MFund> returnArray = new ArrayList<MFund>();

		// A null result from the database gives an empty page rather than null.
		if (array == null) return returnArray; 


		for (JSONObject json : array) {
			MFund fundDB = new MFund();
			// Rows are mapped with InitDB, unlike update records, which use InitModel.
			fundDB.InitDB(json);

			returnArray.add(fundDB);
		}
		return returnArray;
	} 

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// For example, O'Brien becomes O''Brien; null stays null and, when concatenated, becomes
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// returns the value as a numeric SQL literal, or null when it is not a number
	private static String sqlNumber(String value) {
		if (value == null) return "null";
		String trimmed = value.trim();
		// Accepts an optional sign, digits and an optional fraction, so " 12.5 " gives "12.5"
		// while "1e3" or ".5" gives "null".
		return trimmed.matches("[-+]?\\d+(\\.\\d+)?") ? trimmed : "null";
	}

}
