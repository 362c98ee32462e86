/*
 * Models one trust product as string fields, loaded either from a JSON object through InitDB or
 * from a ¤-separated record through InitModel, and written back to JSON through getJsonObject. The
 * payout-method field is stored under the JSON key YldDisRate in both directions, so getJsonObject
 * output read by InitDB restores it. GetComparator builds a Comparator that orders products by one
 * named column and hands each pair of values, plus the column and direction, to
 * ArrayListHelper.GetCompareResult. getPayInterests turns the payout code into a display label.
 */
package com.allemex.P.Model;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.ArrayListHelper;
import com.allemex.P.utils.StringUtils;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class MTrustPEInfo {

	public String TrustName; // 产品名称
	public String BankName; // 银行名称
	public String PinYin;
	public String InnerCode;
	public String IsPe; // 是否私募股权信托
	public String IsStru;
	public String TrustPeri;
	public String TrustPeriUnit;
	public String TrustPeriDay; // 期限 天数
	public String TrustType;
	public String UntNet; // 最新净值
	public Date TradingDate; // 最新净值日期
	public String OrgCode;
	public String MonthGrFac; // 近1月
	public String Month3GrFac; // 近3月
	public String HalfAnnuGrFac; // 近6月
	public String AnnuGrFac; // 近1年
	public String MinCap;
	public String PayInterests; // 分配方式
	public String InvFld;
	public String ExpectAmountMin;
	public String ExpectAmountMax;

	public boolean isAlreadySelected;
	public boolean isSelected;

	/**
	 * Only the mineDate comparator reads this; none of the methods here set it.
	 */
	public Date mineDate;


	/**
	 * Each field is put under its own name. With org.json, putting a null value removes the key,
	 * so unset fields are simply absent, and InitDB then reads them back as empty strings.
	 */
	public JSONObject getJsonObject() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("TrustName", TrustName);
			jsonObject.put("BankName", BankName);
			jsonObject.put("PinYin", PinYin);
			jsonObject.put("InnerCode", InnerCode);
			jsonObject.put("IsPe", IsPe);
			jsonObject.put("IsStru", IsStru);
			jsonObject.put("TrustPeri", TrustPeri);
			jsonObject.put("TrustPeriUnit", TrustPeriUnit);
			jsonObject.put("TrustPeriDay", TrustPeriDay);
			jsonObject.put("TrustType", TrustType);
			jsonObject.put("UntNet", UntNet); // 最新净值
			jsonObject.put("OrgCode", OrgCode);
			jsonObject.put("MonthGrFac", MonthGrFac);
			jsonObject.put("Month3GrFac", Month3GrFac);
			jsonObject.put("HalfAnnuGrFac", HalfAnnuGrFac);
			jsonObject.put("AnnuGrFac", AnnuGrFac);
			jsonObject.put("MinCap", MinCap);
			jsonObject.put("YldDisRate", PayInterests);
			jsonObject.put("InvFld", InvFld);
			jsonObject.put("ExpectAmountMin", ExpectAmountMin);
			jsonObject.put("ExpectAmountMax", ExpectAmountMax);

			// The date is written as Date.toString() text. InitDB does not read this key, so
			// loading this output through InitDB leaves TradingDate unchanged.
			if (TradingDate != null)
				jsonObject.put("TradingDate", TradingDate.toString()); // 最新净值日期

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		return jsonObject;
	}

	/**
	 * Every field except TradingDate is first reset to an empty string, so keys that are missing
	 * or JSON null end up empty rather than keeping values from an earlier load. If a getter
	 * throws, the fields after it stay empty and the exception goes to markException.
	 */
	public void InitDB(JSONObject jsonObject) {
		try {
			TrustName = "";
			BankName = "";
			PinYin = "";
			InnerCode = "";
			IsPe = "";
			IsStru = "";
			TrustPeri = "";
			TrustPeriUnit = "";
			TrustPeriDay = "";
			TrustType = "";
			UntNet = ""; // 最新净值
			OrgCode = "";
			MonthGrFac = "";
			Month3GrFac = "";
			HalfAnnuGrFac = "";
			AnnuGrFac = "";
			MinCap = "";
			PayInterests = "";
			InvFld = "";
			ExpectAmountMin = "";
			ExpectAmountMax = "";

			if (!jsonObject.isNull("TrustName")) {
				TrustName = jsonObject.getString("TrustName");
				TrustName = StringUtils.CheckNullToEmpty(TrustName);
			}
			if (!jsonObject.isNull("BankName")) {
				BankName = jsonObject.getString("BankName");
				BankName = StringUtils.CheckNullToEmpty(BankName);
			}
			if (!jsonObject.isNull("PinYin")) {
				PinYin = jsonObject.getString("PinYin");
				PinYin = StringUtils.CheckNullToEmpty(PinYin);
			}
			if (!jsonObject.isNull("InnerCode")) {
				InnerCode = jsonObject.getString("InnerCode");
				InnerCode = StringUtils.CheckNullToEmpty(InnerCode);
			}
			if (!jsonObject.isNull("IsPe")) {
				IsPe = jsonObject.getString("IsPe");
				IsPe = StringUtils.CheckNullToEmpty(IsPe);
			}
			if (!jsonObject.isNull("IsStru")) {
				IsStru = jsonObject.getString("IsStru");
				IsStru = StringUtils.CheckNullToEmpty(IsStru);
			}
			if (!jsonObject.isNull("TrustPeri")) {
				TrustPeri = jsonObject.getString("TrustPeri");
				TrustPeri = StringUtils.CheckNullToEmpty(TrustPeri);
			}
			if (!jsonObject.isNull("TrustPeriUnit")) {
				TrustPeriUnit = jsonObject.getString("TrustPeriUnit");
				TrustPeriUnit = StringUtils.CheckNullToEmpty(TrustPeriUnit);
			}
			if (!jsonObject.isNull("TrustPeriDay")) {
				TrustPeriDay = jsonObject.getString("TrustPeriDay");
				TrustPeriDay = StringUtils.CheckNullToEmpty(TrustPeriDay);
			}
			if (!jsonObject.isNull("TrustType")) {
				TrustType = jsonObject.getString("TrustType");
				TrustType = StringUtils.CheckNullToEmpty(TrustType);
			}
			if (!jsonObject.isNull("UntNet")) {
				UntNet = jsonObject.getString("UntNet");
				UntNet = StringUtils.CheckNullToEmpty(UntNet);
			}
			if (!jsonObject.isNull("OrgCode")) {
				OrgCode = jsonObject.getString("OrgCode");
				OrgCode = StringUtils.CheckNullToEmpty(OrgCode);
			}
			if (!jsonObject.isNull("MonthGrFac")) {
				MonthGrFac = jsonObject.getString("MonthGrFac");
				MonthGrFac = StringUtils.CheckNullToEmpty(MonthGrFac);
			}
			if (!jsonObject.isNull("Month3GrFac")) {
				Month3GrFac = jsonObject.getString("Month3GrFac");
				Month3GrFac = StringUtils.CheckNullToEmpty(Month3GrFac);
			}
			if (!jsonObject.isNull("HalfAnnuGrFac")) {
				HalfAnnuGrFac = jsonObject.getString("HalfAnnuGrFac");
				HalfAnnuGrFac = StringUtils.CheckNullToEmpty(HalfAnnuGrFac);
			}
			if (!jsonObject.isNull("AnnuGrFac")) {
				AnnuGrFac = jsonObject.getString("AnnuGrFac");
				AnnuGrFac = StringUtils.CheckNullToEmpty(AnnuGrFac);
			}
			if (!jsonObject.isNull("MinCap")) {
				MinCap = jsonObject.getString("MinCap");
				MinCap = StringUtils.CheckNullToEmpty(MinCap);
			}
			if (!jsonObject.isNull("YldDisRate")) {
				PayInterests = jsonObject.getString("YldDisRate");
				PayInterests = StringUtils.CheckNullToEmpty(PayInterests);
			}
			if (!jsonObject.isNull("InvFld")) {
				InvFld = jsonObject.getString("InvFld");
				InvFld = StringUtils.CheckNullToEmpty(InvFld);
			}
			if (!jsonObject.isNull("ExpectAmountMin")) {
				ExpectAmountMin = jsonObject.getString("ExpectAmountMin");
				ExpectAmountMin = StringUtils.CheckNullToEmpty(ExpectAmountMin);
			}
			if (!jsonObject.isNull("ExpectAmountMax")) {
				ExpectAmountMax = jsonObject.getString("ExpectAmountMax");
				ExpectAmountMax = StringUtils.CheckNullToEmpty(ExpectAmountMax);
			}

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

	}

	/**
	 * Fills fields from a ¤-separated record by position. Parts 0 to 20 map to the fields in
	 * declaration order, and an optional part 21 is the trading date.
	 */
	public void InitModel(String minfo) {
		// The split keeps trailing empty parts, so a record whose last fields are empty still
		// yields all its parts. A record with fewer than 21 parts is ignored and leaves every
		// field unchanged.
		String[] texts = minfo.split("¤", -1);
		if (texts.length < 21)
			return;

		try {
			TrustName = texts[0]; // 产品名称
			BankName = texts[1]; // 银行名称
			PinYin = texts[2];
			InnerCode = texts[3];
			IsPe = texts[4]; // 是否私募股权信托
			IsStru = texts[5];
			TrustPeri = texts[6];
			TrustPeriUnit = texts[7];
			TrustPeriDay = texts[8]; // 期限 天数
			TrustType = texts[9];
			UntNet = texts[10]; // 最新净值
			OrgCode = texts[11];
			MonthGrFac = texts[12]; // 近1月
			Month3GrFac = texts[13]; // 近3月
			HalfAnnuGrFac = texts[14]; // 近6月
			AnnuGrFac = texts[15]; // 近1年
			MinCap = texts[16];
			PayInterests = texts[17]; // 分配方式
			InvFld = texts[18];

			if (texts.length >= 20)
				ExpectAmountMin = texts[19];
			else
				ExpectAmountMin = "";

			if (texts.length >= 21)
				ExpectAmountMax = texts[20];
			else
				ExpectAmountMax = "";

			// Part 21 is read as milliseconds since the epoch, so "1500" becomes a Date 1.5
			// seconds after it. A non-numeric value throws and the empty catch drops the
			// exception. TradingDate then keeps its previous value, while the fields set above
			// stay assigned.
			if (texts.length >= 22)
				TradingDate = new Date(Long.parseLong(texts[21]));
		} catch (Exception e) {

		}
	}

	/**
	 * 产生比较器
	 */
	public static Comparator<MTrustPEInfo> GetComparator(final String column,
														 final String sortDirection) {
		return new Comparator<MTrustPEInfo>() {

			@Override
			public int compare(MTrustPEInfo s1, MTrustPEInfo s2) {
				// The column is matched against exact field names. A name not listed below leaves
				// the result at -1 for every pair.
				int result = -1;

				// Each listed column compares the matching string field. GetCompareResult receives
				// the column name and the direction, so the ordering rules live there.
				if (column.equals("UntNet")) {
					result = ArrayListHelper.GetCompareResult(s1.UntNet,
							s2.UntNet, column, sortDirection);
				} else if (column.equals("ExpectAmountMin")) {

					result = ArrayListHelper.GetCompareResult(
							s1.ExpectAmountMin, s2.ExpectAmountMin, column,
							sortDirection);

				} else if (column.equals("MonthGrFac")) {

					result = ArrayListHelper.GetCompareResult(s1.MonthGrFac,
							s2.MonthGrFac, column, sortDirection);
				} else if (column.equals("Month3GrFac")) {

					result = ArrayListHelper.GetCompareResult(s1.Month3GrFac,
							s2.Month3GrFac, column, sortDirection);
				} else if (column.equals("HalfAnnuGrFac")) {

					result = ArrayListHelper.GetCompareResult(
							s1.HalfAnnuGrFac, s2.HalfAnnuGrFac, column,
							sortDirection);
				} else if (column.equals("AnnuGrFac")) {

					result = ArrayListHelper.GetCompareResult(s1.AnnuGrFac,
							s2.AnnuGrFac, column, sortDirection);
				} else if (column.equals("PayInterests")) {

					result = ArrayListHelper.GetCompareResult(
							s1.PayInterests, s2.PayInterests, column,
							sortDirection);
				}

				// 期限
				else if (column.equals("TrustPeri")) {

					// Sorting by TrustPeri compares the day-count field TrustPeriDay, not
					// TrustPeri itself.
					result = ArrayListHelper.GetCompareResult(
							s1.TrustPeriDay, s2.TrustPeriDay, column,
							sortDirection);
				}

				else if (column.equals("mineDate")) {

					// 处理时间是空的情况
					if (s1.mineDate == null && s2.mineDate == null)
						result = 0;
					else if (s1.mineDate == null)
						result = -1;
					else if (s2.mineDate == null)
						result = 1;
					else {
						// The null cases above are settled without consulting sortDirection, so a
						// product with no mineDate compares as smaller than one with a date in
						// either direction. When both dates are set, they are passed to the same
						// helper as decimal millisecond strings.
						long str1 = s1.mineDate.getTime();
						long str2 = s2.mineDate.getTime();
						result = ArrayListHelper.GetCompareResult(""
								+ str1, "" + str2, column, sortDirection);
					}
				}

				return result;
			}

		};

	}

	/*
	 * 分配方式
	 */
	public String getPayInterests() {
		// Maps payout codes 1 to 6 to labels for monthly, quarterly, half-yearly, yearly, one-off
		// and other payment. Any other code, including an empty string, yields an empty label. The
		// method calls equals on PayInterests, so it requires a non-null value, and a freshly
		// constructed instance has null there.
		String interests = "";
		if (PayInterests.equals("1")) {
			interests = "按月支付";
		} else if (PayInterests.equals("2")) {
			interests = "按季支付";
		} else if (PayInterests.equals("3")) {
			interests = "半年支付";
		} else if (PayInterests.equals("4")) {
			interests = "按年支付 ";
		} else if (PayInterests.equals("5")) {
			interests = "一次性支付";
		} else if (PayInterests.equals("6")) {
			interests = "其他";
		}
		return interests;
	}
}
