/*
 * Keeps a running customer log as one string stored through FinancialDatabaseManager, plus helpers
 * that describe the device. updateLog loads the in-memory copy lazily, saveLogToFile extends it,
 * and the whole string is written back after each change. GetSystemMessage gathers model, release,
 * SDK, line number, memory and screen details into one text.
 */
package com.allemex.P.Worker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.allemex.P.ws.FinancialDatabaseManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class LogManager {
	
	private String logString = "";
	private static LogManager logmanager = new LogManager();
	
	public static synchronized LogManager getInstance(){
		return logmanager;
	}
	
	public void saveLogToFile(String data) {
		updateLog();
		// Entries have the form data@millis#, so with stored a@1# and input b at 2 ms the log
		// becomes a@1#b@2#.
		logString += data + "@" + System.currentTimeMillis() + "#";
		saveLog();
	}

	public void saveLog() {
		FinancialDatabaseManager.getInstance().SaveData(logString, "_CustomerLog", "LogManager");
	}

	public String updateLog() {
		// Loads from storage only while the in-memory copy is empty, so after clearLog the next
		// call reads storage again.
		if (logString.equals("")) {
			logString = FinancialDatabaseManager.getInstance().LoadData("_CustomerLog", "LogManager");
			if (logString == null) {
				logString = "";
			}
		}
		return logString;
	}

	public void clearLog() {
		logString = "";
		saveLog();
	}

	private String getAvailMemory(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);
	}

	private String getTotalMemory(Context context)
	{
		String str1 = "/proc/meminfo";
		String str2="";
		try
		{
			FileReader localFileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
			// Reads only the first /proc/meminfo line; for example, MemTotal: 3809488 kB splits
			// into tokens, the second token 3809488 is taken, and 3809488KB is returned. Any
			// failure returns the fixed fallback label.
			String[] arrayOfString = localBufferedReader.readLine().split("\\s+");
			localBufferedReader.close();
			str2=arrayOfString[1]+"KB";
		}
		catch (Exception e) {
			str2 = "未获取";
		}
		return str2;
	}

	public String getHeightAndWidth(Activity context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		float density = dm.density;
		int densityDpi = dm.densityDpi;
		String phoneStr="屏幕宽："+screenWidth+"屏幕高："+screenHeight+"屏幕密度:"+density+" DPI:"+densityDpi;
       return phoneStr;
	}

	public String GetSystemMessage(Activity context){
		StringBuilder phoneInfo = new StringBuilder();
		// An exception stops the appending, and whatever fields were gathered so far are returned;
		// fields are joined with no separator.
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phoneInfo.append("手机型号: " + Build.MODEL);
			phoneInfo.append("系统版本号: " + Build.VERSION.RELEASE);
			phoneInfo.append("SDK: " + Build.VERSION.SDK);
			phoneInfo.append("手机号："+tm.getLine1Number());
			phoneInfo.append("可用内存大小 :"+getAvailMemory(context));
			phoneInfo.append("总内存大小 :"+getTotalMemory(context));
			phoneInfo.append("分辨率 :"+getHeightAndWidth(context));
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}

		return phoneInfo.toString();
	}
	
}
