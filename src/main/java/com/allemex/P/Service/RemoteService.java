/*
 * A long-running service that sets up the app's caches, workers and timer in onCreate and exposes
 * an IPicService binder for the app to post notifications, pass a user id and disconnect. The
 * binder's sendNeedStart stores the uid and stamps the time. A repeating timer logs into XMPP with
 * that uid once more than 10000 ms pass without such a call, and otherwise closes the connection.
 * While the uid is empty, the timer reloads it and the sound and vibrate settings from storage, so
 * after a restart the service can reconnect without the app.
 */
package com.allemex.P.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;

import com.allemex.P.AppStart;
import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.ChatCache;
import com.allemex.P.Cache.CustomerCache;
import com.allemex.P.Cache.InterestCache;
import com.allemex.P.Cache.MyProductCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.BusinessWorkManager;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.XmppReadWorkerManager;
import com.allemex.P.Worker.XmppWriteWorkerManager;
import com.allemex.P.chat.XmppConnection;
import com.allemex.P.timer.TimerHelper;
import com.allemex.P.timer.UITimerCallback;
import com.allemex.P.ws.FinancialDatabaseManager;
import com.allemex.P.ws.WebServiceManager;

import java.util.Date;

public class RemoteService extends Service {
	PowerManager.WakeLock mWakeLock;
	private NotificationManager _nm;
	/**
	 * One fixed id, so each showNotification replaces the previous one and cancelNotification
	 * removes it.
	 */
	private static final int NOTIFY_ME_ID = 1337;
	/**
	 * Milliseconds of the last sendNeedStart. A value of -1 makes the interval larger than 10000,
	 * so the timer logs in on its next tick if a uid is known.
	 */
	private long lastReceiveActivityTime = -1;
	/**
	 * The user id the timer logs in with. An empty value makes the timer reload it from storage.
	 */
	private String uid = "";

    @Override
    public IBinder onBind(Intent intent) {
            return mBinder;
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
            return super.onUnbind(intent);
    }
	
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which reruns
		// onCreate and so recreates the timer.
		return START_STICKY;
    }
	
	@Override
    public void onStart(Intent intent, int startId) {
        
    }
	
	 @Override
    public boolean stopService(Intent name) {
		 Log.w("Service", "RemoteServicestopService");
		 Intent service = new Intent();
		 service.setAction("com.allemex.P.message_service");
		 if(Build.VERSION.SDK_INT >= 21)
		 {
			 service.setPackage(CacheManager.AppContext.getPackageName());
		}
		 service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         return super.stopService(name);
    }
	
	Notification notification = null;
	/**
	 * Only ever incremented here, and shown as the notification's number.
	 */
	int countCustomer = 0; 
	int countProduct = 0 ;
	
	/**
	 * Clearing uid to null stops the timer from logging in or reloading, since both paths call
	 * uid.isEmpty() and the exception is caught, until sendNeedStart sets a uid again.
	 */
	public void DisconnectXMPP() {
		XmppConnection.getInstance().closeConnection();
		this.lastReceiveActivityTime = -1;
		this.uid = null;
	}
	
	@Override
    public void onCreate() {
		// Set first because the init steps below and the timer callback read
		// CacheManager.AppContext.
		CacheManager.AppContext = getApplicationContext();
		_nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		TimerHelper.getInstance().StartWorking();  
		BusinessHelper.getInstance().startWorkForService(this);
		FinancialDatabaseManager.getInstance().StartWorking();
		RedPointCache.getInstance().InitData();
		InterestCache.getInstance().InitData();
		CustomerCache.getInstance().InitData();
		MyProductCache.getInstance().InitData();
		ChatCache.getInstance().initData();
		BusinessWorkManager.getInstance().StartWork();
		BusinessWorkManager.getLocalWorksInstance().StartWork();
		WebServiceManager.Instance.StartWorking();
		XmppReadWorkerManager.getInstance().StartWork();
		XmppWriteWorkerManager.getInstance().StartWork();
		
		// Repeating task that decides whether this service or the app holds the XMPP login.
		TimerHelper.getInstance().CreateTimerTask(5, null, new UITimerCallback() {
			@Override
			public void OnUITimerCallback() {
				try
				{
					// Example: if sendNeedStart came at t and the tick runs at t+12000, then 12000
					// > 10000, so with a uid the service logs in itself.
					long intervalTime = (new Date().getTime() - lastReceiveActivityTime);
					if(intervalTime > 10000 && !uid.isEmpty()){
						XmppConnection.getInstance().login(uid, "<XMPP_PASSWORD>", BusinessHelper.getInstance().GetResourceID(CacheManager.AppContext));
					}else{
						if(uid.isEmpty()){
							String savedPath = FinancialDatabaseManager.getInstance().LoadData("RemoteService_P", "REMOTE");
							String IS = FinancialDatabaseManager.getInstance().LoadData("RemoteService_P_IS", "REMOTE");
							String IV = FinancialDatabaseManager.getInstance().LoadData("RemoteService_P_IV", "REMOTE");
							// Missing or empty stored values default both sound and vibrate to on.
							if(IS != null && !IS.isEmpty()){
								BusinessHelper.getInstance().IS = Boolean.valueOf(IS);
							}else{
								BusinessHelper.getInstance().IS = true;
							}
							if(IV != null && !IV.isEmpty()){
								BusinessHelper.getInstance().IV = Boolean.valueOf(IV);
							}else{
								BusinessHelper.getInstance().IV = true;
							}
							// A null saved uid leaves uid empty, so the next tick tries the load
							// again.
							if(savedPath != null){
								uid = savedPath;
							}
						}
						// Reached while the app keeps calling sendNeedStart within 10000 ms, or
						// while no uid is known, so the service's connection stays closed.
						XmppConnection.getInstance().closeConnection();
					}
				}catch(Exception e)
				{
					FoundationalTools.markException(e);
				}
			}
		}, true);
	}

	// 远端服务,与启动的服务连接交互
	private final IPicService.Stub mBinder = new IPicService.Stub() {
		
		@Override
		public void cancelNotification(String nType) {
			// nType is ignored; the cancel runs only once a notification has been shown.
			try {
				if(notification!=null)
					_nm.cancel(NOTIFY_ME_ID);
			}catch (Exception e) { }
		}
		
		@Override
		public void showNotification(String ticker, String title, String content, String mType) throws RemoteException {
			// The service's own notification, which cancelNotification takes down: built as
			// BusinessHelper.sendMessageReal builds the app's, under the same id, with mType as
			// its key; a tap opens the app at the chat list (flag 8).
			countCustomer++;
			Intent intent = new Intent(RemoteService.this, AppStart.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.putExtra("Message", mType);
			intent.putExtra("fromNotifationKey", mType);
			intent.putExtra("flag", 8);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(RemoteService.this, R.drawable.logo, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			Notification n = new Notification(R.drawable.logo_72, ticker, System.currentTimeMillis());
			n.number = countCustomer;
			n.setLatestEventInfo(RemoteService.this, title, content, contentIntent);
			// Sound and vibration as the settings the timer loaded (BusinessHelper.IS/IV).
			if (BusinessHelper.getInstance().IS) {
				n.defaults |= Notification.DEFAULT_SOUND;
			}
			if (BusinessHelper.getInstance().IV) {
				n.defaults |= Notification.DEFAULT_VIBRATE;
				// Pattern in ms: wait 0, vibrate 100, pause 200, vibrate 300.
				n.vibrate = new long[] { 0, 100, 200, 300 };
			}
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			notification = n;
			_nm.notify(NOTIFY_ME_ID, n);
		}
		
		@Override
		public void disconnect() {
			DisconnectXMPP();
		}
		
		@Override
		public void sendNeedStart(String para) {
			// Persisted under the same key the timer reloads, so the uid survives a restart of the
			// service.
			uid = para;
			lastReceiveActivityTime = new Date().getTime();
			FinancialDatabaseManager.getInstance().SaveData(uid, "RemoteService_P", "REMOTE", false);
		}
	};
}
