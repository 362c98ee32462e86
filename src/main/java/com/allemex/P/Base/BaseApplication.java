/*
 * Application that registers the WeChat API and starts JPush at launch. When isNeedCaughtExeption
 * is true, it also installs a process-wide handler for uncaught exceptions. That handler shows a
 * toast on a new looper thread and writes the full cause chain to a timestamped .txt file under a
 * Log folder. It then schedules AppStart to relaunch through AlarmManager 500 ms later, finishes
 * the tracked activities and kills the process. activityList holds only the activities passed to
 * addActivity.
 */
package com.allemex.P.Base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.utils.DateFormatUtils;
import com.allemex.P.utils.FileUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application{
	private static BaseApplication instance;
	/**
	 * Read only once, inside onCreate, so changing it afterwards does not install or remove the
	 * handler.
	 */
	protected boolean isNeedCaughtExeption = true;	// 设置是否捕获异常通知的开关
	private MyUncaughtExceptionHandler uncaughtExceptionHandler; // 异常处理类
	private String packgeName;
	private List<Activity> activityList;
	private PendingIntent restartIntent;// 重启App的Intent
	private boolean isShowGPSTips = true;
	public IWXAPI wxApi;
	
	public void onCreate() {
		super.onCreate();
		// 微信注册
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",
				false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		activityList = new ArrayList<Activity>();
		packgeName = this.getPackageName();
		// getInstance returns null until this line has run.
		instance = this;
		if (isNeedCaughtExeption) // 判断是否需要捕获异常
			cauchException();
		/** 推送初始化 */
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
	
	public static BaseApplication getInstance(){
		return instance;
	}
	
	public boolean isShowGPSTips() {
		return isShowGPSTips;
	}

	public void setShowGPSTips(boolean isShowGPSTips) {
		this.isShowGPSTips = isShowGPSTips;
	}

	/***
	 * 捕获异常
	 */
	private void cauchException() {
		Intent intent = new Intent();
		// The name is built as package name plus ".AppStart", so the launch activity must sit at
		// the package root.
		intent.setClassName(packgeName, packgeName + ".AppStart"); // 配置你的App首页启动Activity
		// Built once here, so the crash handler only reuses the prepared PendingIntent and does
		// not build it while failing.
		restartIntent = PendingIntent.getActivity(
				getApplicationContext(), -1, intent,
				Intent.FLAG_ACTIVITY_CLEAR_TOP);
		uncaughtExceptionHandler = new MyUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}

	/***
	 * 自定义异常处理方法
	 */
	private class MyUncaughtExceptionHandler implements
			Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			try {
				// A Toast needs a prepared Looper, so a fresh thread makes one; Looper.loop then
				// blocks that thread until the process is killed.
				new Thread() {
					public void run() {
						Looper.prepare();
						Toast.makeText(getApplicationContext(),
								"很抱歉,程序出现异常,即将退出.", Toast.LENGTH_SHORT)
								.show();
						Looper.loop();
					}
				}.start();
				saveCatchInfo2File(ex); // 将捕获的错误异常写入文件保存到本地
				AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				// The RTC alarm fires 500 ms from now, after killProcess below, which relaunches
				// AppStart.
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500,
						restartIntent);
				finishAllActivity();
				finishProgram();
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
		}
	}

	public String saveCatchInfo2File(Throwable ex) {
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			ex.printStackTrace(printWriter);
			Throwable cause = ex.getCause();
			// Appends each nested cause's trace in turn until getCause returns null.
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.close();
			String result = writer.toString();
			return writeCatchString(result);

		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return null;
	}

	public String writeCatchString(String incatchstring) {
		String name = "";
		try {
			String time = DateFormatUtils.makeDateString();
			name = time + ".txt";
			// If external storage is not mounted, nothing is written but the file name is still
			// returned; the method returns "" when the folder can't be made and null on an
			// exception.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = FileUtils.getAppFinancialDataPath() + "Log/";
				File dir = new File(path);
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						return "";
					}
				}
				FileOutputStream fos = new FileOutputStream(path + name);
				fos.write(incatchstring.getBytes());
				fos.close();
			}
			return name;
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		return null;
	}
	
	
	public void removeActivity(Activity pactivity){
		activityList.remove(pactivity);
	}
	
	public void addActivity(Activity pactivity){
		activityList.add(pactivity);
	}
	
	public void finishAllActivity(){
		// Calls finish on each non-null registered activity; the list itself is left unchanged.
		for(Activity tempActivity : activityList)
			if(tempActivity!=null)
			tempActivity.finish();
	}
	
	public void finishProgram() {
		//杀死该应用进程  
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
}
