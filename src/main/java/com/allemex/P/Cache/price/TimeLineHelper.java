/*
 * Supplies the period rules that PriceCacheHelper.DealTimeSpanPoint uses to thin price points.
 * GetPriceCacheTimeSpanEnum turns a range length into a period type, and CheckDate uses that type
 * to decide whether two dates fall in the same period.
 */
package com.allemex.P.Cache.price;

import java.util.Calendar;
import java.util.Date;

public class TimeLineHelper
{
	/*获取当前缓存实体的时点间隔 1：天 2：周 3：月*/
	
	public static int GetPriceCacheTimeSpanEnum(Date dtSmall, Date dtBig)
	{
		// Gives 1 if dtBig is within six months of dtSmall, else 2 if within five years, else 3; a
		// three-month range gives 1, a three-year range gives 2 and a ten-year range gives 3.
		int result = 3;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtSmall);
		calendar.add(Calendar.MONTH, 6);
		Date tempDate = calendar.getTime();
		if (tempDate.compareTo(dtBig) >= 0)
		{
			result = 1;
		}
		calendar.setTime(dtSmall);
		calendar.add(Calendar.YEAR, 5);
		tempDate = calendar.getTime();
		if (result == 3 && tempDate.compareTo(dtBig) >= 0)
		{
			result = 2;
		}
		return result;
	}
	
	public static Date CheckDate(Date checkDate, Date standardDate, int type)
	{
		// Returns null when both dates share a period, judged by IsInSameWeek for type 2 and by
		// month number alone for type 3; otherwise returns checkDate.
		Date result = checkDate;
		if (type == 1)
		{

		}
		else if (type == 2)
		{
			if (IsInSameWeek(checkDate, standardDate))
			{
				result = null;
			}
		}
		else
		{
			if (checkDate.getMonth() == standardDate.getMonth())
			{
				result = null;
			}
		}
		return result;
	}
	
	public static boolean IsInSameWeek(Date dtSmall, Date dtBig)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dtBig);
		int bigWeekOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		int bigDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		calendar.setTime(dtSmall);
		int smallWeekOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		int smallDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// dayCount is the difference in day of year, and weekday indexes run from 0 for Sunday to
		// 6 for Saturday. For example, Monday on day 10 against Wednesday on day 12 gives dayCount
		// 2 and weekCount 2, so the result is true.
		int dayCount = bigWeekOfYear - smallWeekOfYear;
		if (bigDayOfWeek < 0)
		{
			bigDayOfWeek = 6;
		}
		if (smallDayOfWeek < 0)
		{
			smallDayOfWeek = 6;
		}
		boolean result = false;
		if (dayCount < 0 || Math.abs(dayCount) < 7)
		{
			int weekCount = bigDayOfWeek - smallDayOfWeek;
			if (weekCount >= 0)
			{
				result = true;
			}
		}
		return result;
	}
}
