/*
 * Display rules for chat screens: when a message shows its time, how that time is worded relative
 * to today, and how a voice message shows its length and bubble width. Day distances compare local
 * midnights from DateFormatUtils. Bubble widths are converted from dp through DisplayUtil.dip2px.
 */
package com.allemex.P.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 聊天界面的显示规则
 */
public class DisplayRuleUtils {

	// A message shows its time when it comes more than 5 minutes after the one before it.
	private static final long MSG_TIME_SHOW_INTERVAL = 5 * 60 * 1000L;
	// Voice messages are at most 60 s long (ChatActivity stops recording there).
	private static final int VOICE_MAX_DURATION = 60 * 1000;
	private static final int VOICE_MIN_WIDTH_DP = 60;
	private static final int VOICE_MAX_WIDTH_DP = 200;

	/**
	 * Times are epoch milliseconds. An unset time (below 1) always shows.
	 */
	public static boolean isMsgTimeShow(long preTime, long currTime) {
		if (preTime < 1 || currTime < 1) {
			return true;
		}
		// Exactly 5 minutes apart does not show the time; 300001 ms does.
		return currTime - preTime > MSG_TIME_SHOW_INTERVAL;
	}

	/**
	 * Time above a chat message: "09:05" today, "昨天 09:05", "12-17 09:05" this year, else
	 * "2014-12-17 09:05".
	 */
	public static String getMsgTimeFormat(Date date) {
		int days = daysBeforeToday(date);
		if (days == 0) {
			return DateFormatUtils.ConverToString(date, "HH:mm");
		} else if (days == 1) {
			return "昨天 " + DateFormatUtils.ConverToString(date, "HH:mm");
		} else if (isThisYear(date)) {
			return DateFormatUtils.ConverToString(date, "MM-dd HH:mm");
		}
		return DateFormatUtils.ConverToString(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Time of the last message in the chat list: "09:05" today, "昨天", "12-17" this year, else
	 * "2014-12-17".
	 */
	public static String getCustomerCommunicateTimeFormat(Date date) {
		int days = daysBeforeToday(date);
		if (days == 0) {
			return DateFormatUtils.ConverToString(date, "HH:mm");
		} else if (days == 1) {
			return "昨天";
		} else if (isThisYear(date)) {
			return DateFormatUtils.ConverToString(date, "MM-dd");
		}
		return DateFormatUtils.ConverToString(date, "yyyy-MM-dd");
	}

	/**
	 * duration in milliseconds, shown in whole seconds rounded up, e.g. 2500 gives 3".
	 */
	public static String getVoiceMsgDurationText(int duration) {
		// Adding 999 before the integer division rounds up: 2500 gives 3, 1000 gives 1 and 0 gives
		// 0.
		int sec = (duration + 999) / 1000;
		return sec + "\"";
	}

	/**
	 * Width of the voice bubble: 60 dp for the shortest message, growing linearly to 200 dp at
	 * 60 s. duration in milliseconds.
	 */
	public static int getVoiceMsgViewWidthByDuration(Context context, int duration) {
		// Clamped to 0..60000 ms, so longer or negative durations give the ends of the width
		// range.
		int d = Math.max(0, Math.min(duration, VOICE_MAX_DURATION));
		// At 30000 ms the width is 60 + 140 * 0.5 = 130 dp.
		float dp = VOICE_MIN_WIDTH_DP + (VOICE_MAX_WIDTH_DP - VOICE_MIN_WIDTH_DP) * (d / (float) VOICE_MAX_DURATION);
		return DisplayUtil.dip2px(context, dp);
	}

	// Calendar days between the date and today: 0 today, 1 yesterday, negative for future days.
	private static int daysBeforeToday(Date date) {
		long day = 24 * 60 * 60 * 1000L;
		long diff = DateFormatUtils.GetToday().getTime() - DateFormatUtils.GetTheDay(date).getTime();
		// Rounding, not truncation, absorbs the hour lost or gained between midnights across a
		// daylight-saving change. Otherwise a 23-hour day would count as 0.
		return (int) Math.round(diff / (double) day);
	}

	private static boolean isThisYear(Date date) {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.setTime(date);
		return c.get(Calendar.YEAR) == year;
	}
}
