/*
 * Holds one product's metadata together with its price points, keyed by date in ProductPriceDic. A
 * date-sorted list of those points is cached beside the map: ProductPriceList builds it when
 * absent, and ResetList rebuilds it. The two GetModel overloads produce detached copies, either
 * without items or limited to a date range.
 */
package com.allemex.P.Cache.price;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PriceCacheModel
{
	/*产品编码*/
	public String ProductCode;
	
	/*产品名称*/
	public String ProductName = "";
	
	/*产品类型*/
	public String ProductType = "";
	
	/*更新时点图*/
	public boolean UpdateWithTimeLine;
	
	/*产品的时点列表*/
	public Map<Date, PriceItemCacheModel> ProductPriceDic = new HashMap<Date, PriceItemCacheModel>();
	
	public String GetProductKey()
	{
		return PriceCacheHelper.GetProductKey(ProductCode, ProductType);
	}
	
	/**
	 * Taken by AddCacheItem, by the lazy list build and by the snapshot in GetModel(min, max);
	 * ResetList and direct writes to ProductPriceDic do not take it.
	 */
	private Lock m_ProductPriceDicGetSetLocker = new ReentrantLock();
	
	private ArrayList<PriceItemCacheModel> m_ProductPriceList = null;
	
	/**
	 * Builds the sorted list only when none is cached, so after the map changes, ResetList must be
	 * called or this keeps returning the old contents.
	 */
	public ArrayList<PriceItemCacheModel> ProductPriceList()
	{
		try
		{
			m_ProductPriceDicGetSetLocker.lock();
			if (m_ProductPriceList == null)
			{
				m_ProductPriceList = new ArrayList<PriceItemCacheModel>(ProductPriceDic.values());
				Collections.sort(m_ProductPriceList, new Comparator<PriceItemCacheModel>() {  
					   @Override  
					   public int compare(PriceItemCacheModel lhs, PriceItemCacheModel rhs) {  
						   return lhs.DateTime.compareTo(rhs.DateTime);  
					   }  
			    }); 
			}
			m_ProductPriceDicGetSetLocker.unlock();
		}
		catch (Exception ex)
		{
			m_ProductPriceDicGetSetLocker.unlock();
		}
		
		return m_ProductPriceList;
	}
	
	public void AddCacheItem(PriceItemCacheModel item)
	{
		try
		{
			m_ProductPriceDicGetSetLocker.lock();
			// Removing before putting makes the item's own Date instance the key for that day.
			ProductPriceDic.remove(item.DateTime);
			ProductPriceDic.put(item.DateTime, item);
			m_ProductPriceDicGetSetLocker.unlock();
		}
		catch (Exception ex)
		{
			m_ProductPriceDicGetSetLocker.unlock();
		}
	}
	
	/*开始时间*/
	public Date StartDateTime;
	
	/*结束时间*/
	public Date EndDateTime;
	
	/*时点版本号*/
	public String TimeLineVersion;
	
	/*更新的时间*/
	public Date UpdateTime;
	
	/*本地更新的时间*/
	public Date UpdateLocalTime;
	
	/**
	 * Copies the metadata but leaves the price map empty; UpdateWithTimeLine and Color are not
	 * copied.
	 */
	public PriceCacheModel GetModel()
	{
		PriceCacheModel result = new PriceCacheModel();
		result.ProductCode = ProductCode;
		result.ProductName = ProductName;
		result.ProductType = ProductType;
		result.ProductSubType = ProductSubType;
		result.StartDateTime = StartDateTime;
		result.EndDateTime = EndDateTime;
		result.UpdateTime = UpdateTime;
		result.UpdateLocalTime = UpdateLocalTime;
		result.TimeLineVersion = TimeLineVersion;
		result.ProductSD = ProductSD;
		result.ProductProfit = ProductProfit;
		return result;
	}
	
	/**
	 * Adds copies of the items dated within the inclusive range; any exception is swallowed and
	 * the partly filled model is returned.
	 */
	public PriceCacheModel GetModel(Date minDate, Date maxDate)
	{
		PriceCacheModel result = GetModel();
		try
		{
			m_ProductPriceDicGetSetLocker.lock();
			ArrayList<PriceItemCacheModel> allItems = new ArrayList<PriceItemCacheModel>(ProductPriceDic.values());
			m_ProductPriceDicGetSetLocker.unlock();
			int len = allItems.size();
			for (int i = 0; i < len; i++)
			{
				PriceItemCacheModel tempItem = allItems.get(i);
				if (tempItem.DateTime.compareTo(minDate) >= 0 && tempItem.DateTime.compareTo(maxDate) <= 0)
				{
					result.ProductPriceDic.put(tempItem.DateTime, tempItem.GetModel());
				}
			}
		}
		catch (Exception ex)
		{

		}
		
		return result;
	}
	
	public double ProductSD;
	
	public double ProductProfit;
	
	/**
	 * Rebuilds the sorted list from the current map values every time it is called.
	 */
	public void ResetList()
	{
		m_ProductPriceList = new ArrayList<PriceItemCacheModel>(ProductPriceDic.values());
		Collections.sort(m_ProductPriceList, new Comparator<PriceItemCacheModel>() {   
			   @Override
			   public int compare(PriceItemCacheModel lhs, PriceItemCacheModel rhs) {  
				   return lhs.DateTime.compareTo(rhs.DateTime);  
			   }    
	    });
	}
	
	public String ProductSubType;
	
	public int Color;

}
