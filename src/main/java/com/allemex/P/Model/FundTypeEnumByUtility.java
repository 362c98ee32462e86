package com.allemex.P.Model;

/**
 * 基金的详情跟市场行情基金的类型筛选用的类
 */
public class FundTypeEnumByUtility {

	/*** 货币类 */
	public static int CURRENCY_CLASS = 3;

	/** 封闭类 */
	public static int CLOSED = 5;

	/** 短期理财 */
	public static int SHORT_TERM_FINANCIAL = 6;

}
