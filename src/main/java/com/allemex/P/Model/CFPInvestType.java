package com.allemex.P.Model;

/**
 * 产品理财师推优类型(基金专投)
 */
public class CFPInvestType {
	
	/**货币类*/
	public static int CURRENCY_CLASS = 1;
	
	/**股票类*/
	public static int STOCK_CLASS = 2;
	
	/**债券类*/
	public static int BOND_CLASS = 3;
	
	/**混合类*/
	public static int MIXED_CLASS = 4;
	
	/**FOF基金*/
	public static int FOF = 5;
	
}
