/*
 * Integer codes that tag categories of financial data and products, from 0 to 45 with 39 unused.
 */
package com.allemex.P.Model;

public class FinancialType {
	/**
	 * The codes must stay distinct, because a value is compared against them to choose a category.
	 */
	public static int BOND = 0;

	public static int STOCK = 1;

	public static int FUND = 2;

	public static int PRODUCT_COMPANY = 3;

	public static int PRODUCT = 4;

	public static int INSURANCE_COMPANY = 5;

	public static int INSURANCE = 6;

	/**
	 * Codes 20 to 23 and 28 to 29 come in total and unit pairs for one product group.
	 */
	public static int FUNDINVEST = 7;

	/** 基金经理 **/
	public static int FUND_MANAGER = 8;

	/** 银行 */
	public static int BANK = 9;

	/** 基金公司 */
	public static int FUND_COMPANY = 10;

	/** 信托产品 */
	public static int TRUST_PRODUCT = 11;

	/** 券商集合理财 */
	public static int TRADER_PRODUCT_COMPANY = 12;

	/** 券商集合理财 */
	public static int TRADER_PRODUCT = 13;

	/** 信托产品公司 */
	public static int TRUST_PRODUCT_COMPANY = 14;

	/** 私募 */
	public static int PRIVATE_PRODUCT = 15;

	/** 基金(股票) */
	public static int FUNDSTOCK = 16;

	/** 国家 */
	public static int COUNTRY = 17;

	/** 私募发行机构 */
	public static int IMPORT_PRODUCT = 18;

	/*** 私募信托产品 **/
	public static int TRUST_PRIVATE_PRODUCT = 19;

	/** 券商集合理财 产品，取总发行份额 */
	public static int TRADER_PRODUCT_UNIT = 20;

	/** 券商集合理财 产品，取成立规模(万) */
	public static int TRADER_PRODUCT_TOTAL = 21;

	/** 私募产品，取份额亿份份额 */
	public static int PRIVATE_PRODUCT_UNIT = 22;

	/** 私募产品，取私募规模亿 */
	public static int PRIVATE_PRODUCT_TOTAL = 23;
	/**
	 * 自产品
	 * 
	 */
	public static int FOREIGN_INFO_TOTAL = 24;
	/**
	 * Pairs with FOREIGN_INFO_TOTAL above in the same total and unit pattern.
	 */
	public static int FOREIGN_INFO_UNIT = 25;

	/**
	 * 私募 发行机构
	 * 
	 */
	public static int FOREIGN_PRIVATE_INFO = 26;
	/**
	 * Follows FOREIGN_PRIVATE_INFO as the next code in sequence.
	 */
	public static int FOREIGN_PRIVATE_COMPANY = 27;

	/**
	 * 基金总规模
	 */
	public static int FUND_INFO_TOTAL = 28;

	/**
	 * 基金份额
	 */
	public static int FUND_INFO_UNIT = 29;

	/**
	 * 基金收益
	 */
	public static int FUND_INFO_YIELDS = 30;

	/**
	 * 银行存款利率
	 */
	public static int YEARLY_DEPOSIT_RATE = 31;
	/*** 保险主险 */
	public static int INSURANCE_PLAN = 32;
	/*** 保险银行渠道 */
	public static int INSURANCE_BANK = 33;
	/** 存款利率类型 */
	public static int DEPOSIT_RESERVE_RATIO_LS = 34;

	/** 存款利率类型 */
	public static int DEPOSIT_RESERVE_RATIO_MS = 35;
	/** 保险 */
	public static int INSURANCE_MIX = 36;
	/** 保险附加险 **/
	public static int INSURANCE_ADDITIONAL = 37;
	
	/** 基金智远指数 **/
	public static int FUND_SAME_TYPE_RATE = 38;
	
	/*** 银行贷款利率 */
	public static int BANK_LOAN = 40;
	
	/** 撮合交易黄金 》 **/
	public static int GOLD_PRODUCT = 41;
	
	/** 代理挂钩交易黄金 **/
	public static int AGENT_EXCHANGE_GOLD = 42;
	
	/** 账户金 **/
	public static int ACCOUNT_GOLD = 43;
	
	/** 其他黄金 **/
	public static int OTHER_GOLD = 44;
	
	//基金单只走势
	public static int FUND_SINGLE_VALUE = 45;

}
