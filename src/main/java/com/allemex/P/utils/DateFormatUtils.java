/*
 * Converts between Date, formatted text, epoch milliseconds and .NET JSON date strings, using
 * SimpleDateFormat with the default locale and the device time zone. Every call builds a new
 * SimpleDateFormat, so no formatter is shared between threads. The non-throwing methods pass parse
 * failures to FoundationalTools.markException and end with null or the unchanged input.
 * ConverToDate(String) and the string form of getInterval throw ParseException to the caller.
 */
package com.allemex.P.utils;

import com.allemex.P.Worker.FoundationalTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期转换帮助类
 */
public class DateFormatUtils {

	private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd";
	private static final String DEFAULT_DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	// .NET JSON date, e.g. "/Date(1418745600000+0800)/": milliseconds since the epoch in UTC,
	// followed by the server's zone offset, which does not change the instant.
	private static final Pattern NET_JSON_DATE = Pattern.compile("Date\\((-?\\d+)([+-]\\d{4})?\\)");

	/**
	 * Formats as yyyy-MM-dd, e.g. "2014-12-17". A null date gives null.
	 */
	public static String ConverToString(Date date) {
		return ConverToString(date, DEFAULT_DATE_PATTERN);
	}

	/**
	 * Formats the date with the pattern. A null date gives null.
	 */
	public static String ConverToString(Date date, String pattern) {
		if (date == null) {
			return null;
		}
		// Output uses the device's default time zone, so the same instant can show a different day
		// on another device.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	/**
	 * Same as ConverToString(date, pattern), with the pattern first.
	 */
	public static String getFormatString(String pattern, Date date) {
		return ConverToString(date, pattern);
	}

	/**
	 * Parses yyyy-MM-dd HH:mm:ss, the form of the stored VersionDate.
	 */
	public static Date ConverToDate(String strDate) throws ParseException {
		// Throws ParseException when the start of the text does not fit the pattern. Text after
		// the seconds is ignored by DateFormat.parse.
		return new SimpleDateFormat(DEFAULT_DATETIME_PATTERN, Locale.getDefault()).parse(strDate);
	}

	/**
	 * Parses value with pattern (pattern first). Gives null when value is null or does not match.
	 */
	public static Date ConverToDate(String pattern, String value) {
		if (value == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
		} catch (ParseException e) {
			FoundationalTools.markException(e);
			return null;
		}
	}

	/**
	 * Epoch milliseconds to yyyy-MM-dd.
	 */
	public static String ConverLongToDateString(long time) {
		return ConverToString(new Date(time), DEFAULT_DATE_PATTERN);
	}

	/**
	 * Turns a service date, given as epoch milliseconds or a .NET JSON date, into epoch seconds as
	 * text, the form MProduct keeps its dates in. For example "1420070400000" gives "1420070400".
	 * Blank, "null" or unreadable text is returned unchanged.
	 */
	public static String ConverLongToDate(String time) {
		if (time == null || time.trim().isEmpty() || time.equals("null")) {
			return time;
		}
		// The JSON form is tried first; plain digits do not match the pattern and fall through to
		// parseLong.
		Date date = JsonDateToDate(time);
		if (date != null) {
			// Integer division truncates toward zero, so 1420070400999 gives 1420070400, and a
			// negative instant rounds toward the epoch.
			return String.valueOf(date.getTime() / 1000);
		}
		try {
			return String.valueOf(Long.parseLong(time.trim()) / 1000);
		} catch (NumberFormatException e) {
			FoundationalTools.markException(e);
			return time;
		}
	}

	/**
	 * Parses a .NET JSON date such as "/Date(1418745600000+0800)/". Gives null for null or other
	 * text.
	 */
	public static Date JsonDateToDate(String jsonDate) {
		if (jsonDate == null) {
			return null;
		}
		Matcher m = NET_JSON_DATE.matcher(jsonDate);
		if (!m.find()) {
			return null;
		}
		// The offset is not applied: "/Date(0+0800)/" gives the epoch itself, which shows as 08:00
		// only on a device at UTC+8.
		return new Date(Long.parseLong(m.group(1)));
	}

	/**
	 * Same as JsonDateToDate.
	 */
	public static Date GetDateFromJsonString(String jsonDate) {
		return JsonDateToDate(jsonDate);
	}

	/**
	 * Same as JsonDateToDate.
	 */
	public static Date getDateFromNetJsonString(String jsonDate) {
		return JsonDateToDate(jsonDate);
	}

	/**
	 * The given day at 00:00:00.000 local time.
	 */
	public static Date GetTheDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// HOUR_OF_DAY, not HOUR, so afternoon times also go back to midnight.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Today at 00:00:00.000 local time, equal to GetTheDay of any moment today.
	 */
	public static Date GetToday() {
		return GetTheDay(new Date());
	}

	/**
	 * (date1 - date2) in whole units, truncated toward zero; unit is in milliseconds.
	 */
	public static long getInterval(Date date1, Date date2, long unit) {
		// Example: with 90 minutes between the dates and unit 3600000, the result is 1. A date2
		// after date1 gives a negative result.
		return (date1.getTime() - date2.getTime()) / unit;
	}

	/**
	 * Parses both dates with pattern, then gives (date1 - date2) in whole units of unit ms.
	 */
	public static long getInterval(String date1, String date2, String pattern, int unit) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		// The int unit widens to long. Both strings must fit the pattern, or ParseException is
		// thrown.
		return getInterval(sdf.parse(date1), sdf.parse(date2), unit);
	}

	/**
	 * The current time as yyyyMMddHHmmss, for file names.
	 */
	public static String makeDateString() {
		return ConverToString(new Date(), "yyyyMMddHHmmss");
	}
}
