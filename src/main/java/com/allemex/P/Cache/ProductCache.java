package com.allemex.P.Cache;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.allemex.P.Model.MProduct;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.StringUtils;
import com.allemex.P.ws.DataBaseService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Singleton over the local product table of bank wealth-management products. List queries page by
 * PAGECOUNT_STRING rows, like FundCache.
 */
public class ProductCache {
	private static ProductCache productCache = new ProductCache();

	public static synchronized ProductCache getInstance() {
		return productCache;
	}

	private static final String PRODUCTTABLE_STRING = "product";
	private static final String DEFULT_ORDERCLM = "ExpectedIncome";
	public static final int PAGECOUNT_STRING = 30;

	/**
	 * Returns null when the code is not in the table.
	 */
	public MProduct GetProduct(String code) {
		if (code == null || code.isEmpty()) {
			return null;
		}
		ArrayList<MProduct> list = execSQL(0, " where ProductCode=" + quote(code), DEFULT_ORDERCLM, "desc");
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Products of the chosen city and banks. An empty city or bank list means all.
	 */
	public ArrayList<MProduct> getProductAllBank(int page, String city, String[] banks, String sortCol, String sortDesc) {
		return execSQL(page, " where 1=1 " + cityAndBankWhere(city, banks), sortCol, sortDesc);
	}

	/**
	 * Products whose name or code contains the key.
	 */
	public ArrayList<MProduct> SearchProduct(int page, String key, String sortCol, String sortDesc) {
		String like = quote("%" + (key == null ? "" : key.trim()) + "%");
		return execSQL(page, " where ProductName like " + like + " or PdtCode like " + like, sortCol, sortDesc);
	}

	/**
	 * The codes are the keys of the product filter options (SelectOptionFragment); an empty code,
	 * or amount 0, means no limit. profit 1 is an expected income above the average of all
	 * products. amount 1-5 is a minimum purchase (DelegateAmount, in 万) of at most 5, 10, 50 or
	 * 100, or above 100. managePeriodToDay 1-5 is a term of at most 1 month, 1-3, 3-6 or 6-12
	 * months, or above 12 months. isProtect 1 is capital-protected, 2 is not.
	 */
	public ArrayList<MProduct> FilterProduct(int page, String city, String[] banks, String profit, int amount,
			String managePeriodToDay, String currency, String isProtect, String sortCol, String sortDesc) {
		StringBuilder where = new StringBuilder(" where 1=1 ");
		where.append(cityAndBankWhere(city, banks));

		if ("1".equals(profit)) {
			where.append(" and ExpectedIncome > (select avg(ExpectedIncome) from " + PRODUCTTABLE_STRING + ") ");
		}

		switch (amount) {
		case 1: where.append(" and DelegateAmount <= 5 "); break;
		case 2: where.append(" and DelegateAmount <= 10 "); break;
		case 3: where.append(" and DelegateAmount <= 50 "); break;
		case 4: where.append(" and DelegateAmount <= 100 "); break;
		case 5: where.append(" and DelegateAmount > 100 "); break;
		default: break;
		}

		// -1 and 9999 are the days of a product without a fixed term, which no term option takes
		if ("1".equals(managePeriodToDay)) {
			where.append(" and InvestmentHorizonDay > 0 and InvestmentHorizonDay <= 30 ");
		} else if ("2".equals(managePeriodToDay)) {
			where.append(" and InvestmentHorizonDay > 30 and InvestmentHorizonDay <= 90 ");
		} else if ("3".equals(managePeriodToDay)) {
			where.append(" and InvestmentHorizonDay > 90 and InvestmentHorizonDay <= 180 ");
		} else if ("4".equals(managePeriodToDay)) {
			where.append(" and InvestmentHorizonDay > 180 and InvestmentHorizonDay <= 365 ");
		} else if ("5".equals(managePeriodToDay)) {
			where.append(" and InvestmentHorizonDay > 365 and InvestmentHorizonDay < 9999 ");
		}

		if (currency != null && !currency.isEmpty()) {
			where.append(" and Currency=" + quote(currency));
		}

		if ("1".equals(isProtect)) {
			where.append(" and BreakEvenProportion > 0 ");
		} else if ("2".equals(isProtect)) {
			where.append(" and ifnull(BreakEvenProportion, 0) <= 0 ");
		}

		return execSQL(page, where.toString(), sortCol, sortDesc);
	}

	/**
	 * Fills the table from the service text, as FundCache does: after every double quote is
	 * stripped, the version, "\u5350", then the rows, split on "＠", each in the "¤" layout of
	 * MProduct.InitServiceModel. The version is stored only when the rows were written.
	 */
	public void UpdateLocalDateWithJson(String data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		String[] array = data.replace("\"", "").split("\u5350");
		if (array.length < 2) {
			return;
		}
		ArrayList<MProduct> products = new ArrayList<MProduct>();
		for (String item : array[1].split("＠")) {
			if (item.isEmpty() || item.split("¤").length < 23) {
				continue;
			}
			MProduct product = new MProduct();
			product.InitServiceModel(item);
			product.endSaleDate = toTableDate(product.endSaleDate);
			product.endDate = toTableDate(product.endDate);
			product.startCalDate = toTableDate(product.startCalDate);
			product.startSaleDate = toTableDate(product.startSaleDate);
			products.add(product);
		}
		if (DataBaseService.getInstance().UpdateProduct(products)) {
			ContentValues version = new ContentValues();
			version.put("tableName", "Product");
			version.put("versionDate", String.valueOf(StringUtils.tryParseLong(array[0])));
			DataBaseService.getInstance().Save("versionTable", version, "tableName");
		}
	}

	/**
	 * The version stored by UpdateLocalDateWithJson, or 0 when there is none.
	 */
	public Long GetVersion() {
		try {
			List<JSONObject> arrayList = DataBaseService.getInstance().execSql("Select * from versionTable where tableName='Product'");
			if (arrayList != null && arrayList.size() > 0) {
				return Long.parseLong(arrayList.get(0).getString("versionDate"));
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return (long) 0;
	}

	// IssAreaRelCodes lists the codes of the cities a product is sold in
	private String cityAndBankWhere(String city, String[] banks) {
		StringBuilder where = new StringBuilder();
		if (city != null && !city.isEmpty()) {
			where.append(" and IssAreaRelCodes like " + quote("%" + city + "%"));
		}
		StringBuilder codes = new StringBuilder();
		if (banks != null) {
			for (String bank : banks) {
				if (bank != null && !bank.isEmpty()) {
					codes.append(codes.length() == 0 ? "" : ",").append(quote(bank));
				}
			}
		}
		if (codes.length() > 0) {
			where.append(" and BankCode in (" + codes + ") ");
		}
		return where.toString();
	}

	/**
	 * where must be empty or start with " where". Empty values sort after the others in both
	 * directions.
	 */
	private ArrayList<MProduct> execSQL(int pageIndex, String where, String orderClm, String isAsc) {
		// The column goes unquoted into the SQL, so only a plain identifier is used.
		String orderColumn = (orderClm != null && orderClm.matches("[A-Za-z_][A-Za-z0-9_]*")) ? orderClm : DEFULT_ORDERCLM;
		boolean asc = "asc".equalsIgnoreCase(isAsc == null ? "" : isAsc.trim());
		String sqlString = "select * from " + PRODUCTTABLE_STRING + where
				+ " order by ifnull(" + orderColumn + "," + (asc ? "99999999" : "-99999999") + ") " + (asc ? "asc" : "desc")
				+ " Limit " + PAGECOUNT_STRING + " Offset " + pageIndex * PAGECOUNT_STRING;
		List<JSONObject> array = DataBaseService.getInstance().execSql(sqlString);
		ArrayList<MProduct> returnArray = new ArrayList<MProduct>();
		if (array == null) {
			return returnArray;
		}
		for (JSONObject json : array) {
			MProduct product = new MProduct();
			product.InitDB(json);
			returnArray.add(product);
		}
		return returnArray;
	}

	// InitServiceModel gives epoch seconds; the table keeps yyyy-MM-dd, the form InitDB reads
	private static String toTableDate(String seconds) {
		long value = StringUtils.tryParseLong(seconds);
		return value > 0 ? DateFormatUtils.ConverToString(new Date(value * 1000)) : seconds;
	}

	// a quoted SQL string literal; DataBaseService.execSql takes no bind arguments
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(value);
	}
}
