/*
 * Turns server JSON into PriceCacheModel objects and then reshapes their date-keyed price points.
 * ToPriceCacheModel parses one product; MargeModel folds a fresh parse into a cached model.
 * DealAddPoint fills in missing days, DealProductPrice hands the model to the first matching
 * calculator, DealProductName fills a blank name, and DealTimeSpanPoint thins dense points to one
 * per period. Each step other than DealProductName changes the map directly and then calls
 * ResetList, so the sorted list matches the map afterwards.
 */
package com.allemex.P.Cache.price;

import com.allemex.P.Cache.price.calculate.CurrencyFundCalculate;
import com.allemex.P.Cache.price.calculate.IPriceCalculate;
import com.allemex.P.Cache.price.calculate.NormalCalculate;
import com.allemex.P.Cache.price.calculate.ShortTermFinancialCalculate;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class PriceCacheHelper
{
	/*获取产品键*/
	public static String GetProductKey(String productCode, String productType)
	{
		// Joins code and type with an underscore; for example, code A1 and type 2 give A1_2.
		return productCode + "_" + productType;
	}
	
	/*将JSON数据解析为价格缓存模型*/
	public static PriceCacheModel ToPriceCacheModel(JSONObject jo)
	{
		PriceCacheModel result = new PriceCacheModel();
		String priceString = "";
		
		// The trading dates and the subtype are optional: a missing or unparsable value leaves
		// that field unset and parsing goes on.
		try
		{
			result.EndDateTime = DateFormatUtils.GetTheDay(DateFormatUtils.GetDateFromJsonString(jo.getString("EndTradingDate")));
		}
		catch (Exception ex)
		{

		}
		
		try
		{
			result.StartDateTime = DateFormatUtils.GetTheDay(DateFormatUtils.GetDateFromJsonString(jo.getString("StartTradingDate")));
		}
		catch(Exception ex)
		{

		}
		
		try
		{
			result.ProductSubType = jo.getString("ProductSubType");
		}
		catch (Exception ex)
		{

		}
		
		// These fields are required; if any is absent or VersionTime fails to parse, the whole
		// model is dropped and null is returned.
		try
		{
			result.ProductCode = jo.getString("ProductCode");
			result.ProductName = jo.getString("ProductName");
			result.ProductType = jo.getString("ProductType");
			result.TimeLineVersion = jo.getString("VersionNumber");
			result.UpdateTime = DateFormatUtils.GetDateFromJsonString(jo.getString("VersionTime"));
			result.UpdateLocalTime = new Date();
			priceString = jo.getString("PriceString");
		}
		catch(Exception ex)
		{
			FoundationalTools.markException(ex);
			result = null;
		}
		
		if (result != null)
		{
			// A price string with no pipe is one bare price, stored as a single item dated today.
			if (priceString.contains("|") == false)
			{
				double newPrice = 0;
				try
				{
					newPrice = Double.parseDouble(priceString);
				}
				catch (Exception ex)
				{
					FoundationalTools.markException(ex);
					result = null;
				}
				
				if (result != null)
				{
					PriceItemCacheModel item = new PriceItemCacheModel();
					item.IsAddByClient = false;
					item.OriginalPrice = newPrice;
					item.Price = newPrice;
					item.ProductCode = result.ProductCode;
					item.ProductType = result.ProductType;
					item.DateTime = DateFormatUtils.GetToday();
					result.ProductPriceDic.put(item.DateTime, item);
				}
			}
			else
			{
				// Otherwise entries are separated by @ and each has the form date|price; an entry
				// with fewer than two parts or an empty part is skipped.
				String[] priceStrs = priceString.split("@");
				int len = priceStrs.length;
				Date tempDateTime = null;
				String[] temp2 = null;
				String testString = "";
				int time = 0;
				double newPrice = 0;
				DateFormat df = new SimpleDateFormat("yyyyMMdd");
				for (int i = 0; i < len; i++)
				{
					testString = priceStrs[i];
					temp2 = testString.split("\\|");
					if (temp2.length < 2)
						continue;
					if (temp2[0] == null || temp2[1] == null)
						continue;
					if (temp2[0].isEmpty() || temp2[1].isEmpty())
						continue;
					try
					{
						// 日期以十六进制偏移量编码，基准为19500000
						time = Integer.parseInt(temp2[0], 16) + 19500000;
						newPrice = Double.parseDouble(temp2[1]);
						tempDateTime = df.parse(String.valueOf(time));
					}
					catch (Exception ex)
					{
						FoundationalTools.markException(ex);
						// One bad entry nulls the result; the loop still runs over the later
						// entries but adds none of them, so the method returns null.
						result = null;
					}
					
					if (result != null)
					{
						PriceItemCacheModel item = new PriceItemCacheModel();
						item.IsAddByClient = false;
						item.OriginalPrice = newPrice;
						item.Price = newPrice;
						item.ProductCode = result.ProductCode;
						item.ProductType = result.ProductType;
						item.DateTime = tempDateTime;
						result.ProductPriceDic.put(item.DateTime, item);
					}
				}
			}
		}
		
		return result;
	}
	
	/*合并模型*/
	public static PriceCacheModel MargeModel(PriceCacheModel originalModel, PriceCacheModel modifyModel)
	{
		PriceCacheModel newModel = null;
		// When an original exists, it is updated in place and returned, not copied, and any items
		// it holds for dates absent from modifyModel are kept.
		if (originalModel == null)
		{
			newModel = new PriceCacheModel();
		}
		else
		{
			newModel = originalModel;
		}
		newModel.ProductCode = modifyModel.ProductCode;
		newModel.ProductName = modifyModel.ProductName;
		newModel.EndDateTime = modifyModel.EndDateTime;
		newModel.StartDateTime = modifyModel.StartDateTime;
		newModel.ProductType = modifyModel.ProductType;
		newModel.ProductSubType = modifyModel.ProductSubType;
		newModel.TimeLineVersion = modifyModel.TimeLineVersion;
		newModel.UpdateTime = modifyModel.UpdateTime;
		newModel.UpdateLocalTime = modifyModel.UpdateLocalTime;
		ArrayList<PriceItemCacheModel> allPriceItems = new ArrayList<PriceItemCacheModel>(modifyModel.ProductPriceDic.values());
		int len = allPriceItems.size();
		for (int i = 0; i < len; i++)
		{
			// AddCacheItem replaces any existing item for the same date, so modifyModel's prices
			// win.
			newModel.AddCacheItem(allPriceItems.get(i));
		}
		newModel.ResetList();
		return newModel;
	}
	
	/*处理补点*/
	public static PriceCacheModel DealAddPoint(PriceCacheModel priceCacheModel)
	{
		PriceCacheModel result = priceCacheModel;
		priceCacheModel.ResetList();
		Date currentDateTime = priceCacheModel.StartDateTime;
		Date todayDateTime = DateFormatUtils.GetToday();
		ArrayList<PriceItemCacheModel> allPriceItems = priceCacheModel.ProductPriceList();
		int len = allPriceItems.size();
		if (len > 0)
		{
			// The carried price starts at the earliest item's price. Each day that already has an
			// item updates it, and each missing day from StartDateTime through today gets a
			// client-added item with that price.
			double tempOriginalPrice = allPriceItems.get(0).Price;
			Calendar c = Calendar.getInstance();
			c.setTime(currentDateTime);
			CurrencyFundCalculate currencyFundCalculate = new CurrencyFundCalculate();
			ShortTermFinancialCalculate shortTermFinancialCalculate = new ShortTermFinancialCalculate();
			boolean isChange = false;
			// For products either of these calculators accepts, the filled days get price 0
			// instead of the carried price.
			if (currencyFundCalculate.CheckScope(priceCacheModel) || shortTermFinancialCalculate.CheckScope(priceCacheModel))
			{
				isChange = true;
			}
			while (currentDateTime.compareTo(todayDateTime) <= 0)
			{
				if (isChange)
				{
					tempOriginalPrice = 0;
				}
				
				// containsKey relies on Date equality, so stored keys must share StartDateTime's
				// time of day; stepping by calendar day keeps that time.
				if (priceCacheModel.ProductPriceDic.containsKey(currentDateTime))
				{
					if (!isChange)
					{
						tempOriginalPrice = priceCacheModel.ProductPriceDic.get(currentDateTime).Price;
					}
				}
				else
				{
					PriceItemCacheModel newItem = new PriceItemCacheModel();
					newItem.DateTime = currentDateTime;
					newItem.IsAddByClient = true;
					newItem.OriginalPrice = tempOriginalPrice;
					newItem.Price = tempOriginalPrice;
					newItem.ProductCode = priceCacheModel.ProductCode;
					newItem.ProductType = priceCacheModel.ProductType;
					priceCacheModel.ProductPriceDic.put(currentDateTime, newItem);
				}
				c.add(Calendar.DAY_OF_YEAR, 1);
				currentDateTime = c.getTime();
			}
		}
		
		priceCacheModel.ResetList();
		return result;
	}
	
	/*处理价格*/
	public static PriceCacheModel DealProductPrice(PriceCacheModel priceCacheModel)
	{
		PriceCacheModel result = priceCacheModel;
		priceCacheModel.ResetList();
		IPriceCalculate[] priceCalculates = new IPriceCalculate[3];
		priceCalculates[0] = new CurrencyFundCalculate();
		priceCalculates[1] = new ShortTermFinancialCalculate();
		priceCalculates[2] = new NormalCalculate();
		// The calculators are tried in this order, and only the first whose CheckScope accepts the
		// model is applied; NormalCalculate comes last.
		for (IPriceCalculate tempCalculate : priceCalculates)
		{
			if (tempCalculate.CheckScope(priceCacheModel))
			{
				tempCalculate.DealProductPrice(priceCacheModel);
				break;
			}
		}
		priceCacheModel.ResetList();
		
		return result;
	}
	
	/*处理产品名称*/
	public static PriceCacheModel DealProductName(PriceCacheModel priceCacheModel)
	{
		PriceCacheModel result = priceCacheModel;
		if (priceCacheModel == null)
		{
			result = null;
		}
		else
		{
			// A name that is null, empty or only whitespace falls back to the product code.
			if (priceCacheModel.ProductName == null
				|| priceCacheModel.ProductName.isEmpty()
				|| priceCacheModel.ProductName.trim().isEmpty()
				)
			{
				priceCacheModel.ProductName = priceCacheModel.ProductCode;
			}
		}
		
		return result;
	}
	
	/*处理时点*/
	public static PriceCacheModel DealTimeSpanPoint(PriceCacheModel priceCacheModel, Date minDateTime, Date maxDateTime)
	{
		PriceCacheModel result = priceCacheModel;
		if (priceCacheModel == null || priceCacheModel.ProductPriceDic == null
			|| priceCacheModel.ProductPriceDic.size() == 0)
		{
			return result;
		}
		// type is 1, 2 or 3, chosen by TimeLineHelper from the length of the range.
		int type = TimeLineHelper.GetPriceCacheTimeSpanEnum(minDateTime, maxDateTime);
		ArrayList<Date> allDateTimes = new ArrayList<Date>();
		for (Map.Entry<Date, PriceItemCacheModel> kv : priceCacheModel.ProductPriceDic.entrySet())
		{
			Date tempDate = kv.getKey();
			// Only dates inside the inclusive range are thinned; dates outside it stay in the map.
			if (tempDate.compareTo(minDateTime) >= 0 && tempDate.compareTo(maxDateTime) <= 0)
			{
				allDateTimes.add(tempDate);
			}
		}
		Collections.sort(allDateTimes);
		int len = allDateTimes.size();
		if (len > 0)
		{
			Date tempMaxDateTime = allDateTimes.get(0);
			for (int i = 1; i < len; i++)
			{
				Date tempMinDateTime = allDateTimes.get(i);
				// Each date is compared with the next later one. When both fall in the same week
				// (type 2) or the same month (type 3), the earlier one is removed, so the last
				// date of each period survives. With type 1, CheckDate never returns null and
				// nothing is removed.
				Date checkDateTime = TimeLineHelper.CheckDate(tempMaxDateTime, tempMinDateTime, type);
				if (checkDateTime == null)
				{
					priceCacheModel.ProductPriceDic.remove(tempMaxDateTime);
				}
				tempMaxDateTime = tempMinDateTime;
			}
			priceCacheModel.ResetList();
		}
		return result;
	}
}
