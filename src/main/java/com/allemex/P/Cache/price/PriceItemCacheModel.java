/*
 * Holds one dated price point of a product, with its current and original price, a visibility flag
 * and a flag set when the client filled the point in itself.
 */
package com.allemex.P.Cache.price;

import java.util.Date;

public class PriceItemCacheModel
{
	/*产品编码*/
	public String ProductCode;
	
	/*产品类型*/
	public String ProductType;
	
	/*价格*/
	public double Price;
	
	/*原始价格*/
	public double OriginalPrice;
	
	/*此时点对应的日期时间*/
	public Date DateTime;
	
	/*日期文本*/
	public String DateTimeText;
	
	public double ProductRate;
	
	/*此时点是否可见*/
	public boolean IsVisibility;
	
	/*是否是由客户端自己添加的*/
	public boolean IsAddByClient;
	
	public int XValue;
	
	/**
	 * Copies every field except XValue; the Date reference is shared, not cloned.
	 */
	public PriceItemCacheModel GetModel()
	{
		PriceItemCacheModel result = new PriceItemCacheModel();
		result.ProductCode = ProductCode;
		result.ProductType = ProductType;
		result.Price = Price;
		result.OriginalPrice = OriginalPrice;
		result.DateTime = DateTime;
		result.DateTimeText = DateTimeText;
		result.ProductRate = ProductRate;
		result.IsVisibility = IsVisibility;
		result.IsAddByClient = IsAddByClient;
		return result;
	}
}
