/*
 * A singleton that starts and binds the message service by its action and talks to it through
 * IPicService. InitService starts and binds it. Logout sends the current user's uid via
 * sendNeedStart and, once, creates a repeating timer that keeps resending it, restarting the
 * service if the remote process has died. CancelNotification forwards a cancel or queues it until
 * onServiceConnected. The static mRemoteService and the mIsRemoteBound flag are shared by all
 * these calls.
 */
package com.allemex.P.Service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.timer.TimerHelper;
import com.allemex.P.timer.UITimerCallback;

public class ServiceManager {
	/**
	 * Null until onServiceConnected and after onServiceDisconnected, so callers check it before
	 * use.
	 */
	public static IPicService mRemoteService;
	/**
	 * Set true by Logout and CancelNotification when they bind, and false by UnBindService.
	 */
	boolean mIsRemoteBound;
	/**
	 * Keeps the resend timer to one per process.
	 */
	boolean mResendTimerCreated;
	/**
	 * Holds only the latest cancel type; a later call overwrites an earlier one.
	 */
	String mPendingCancelType;
	private static ServiceManager serviceManager = new ServiceManager();
	Intent service  = null;
	public  static synchronized ServiceManager getInstance() { return serviceManager; }
	
	private ServiceConnection mRemoteConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mRemoteService = IPicService.Stub.asInterface(service);
			if (mPendingCancelType != null && mRemoteService != null) {
				try {
					mRemoteService.cancelNotification(mPendingCancelType);
				} catch (Exception e) {
					FoundationalTools.markException(e);
				}
				mPendingCancelType = null;
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mRemoteService = null;
		}
	};

	public void InitService(Context context) {
		if (context == null) {
			context = CacheManager.AppContext;
		}
		
		service = new Intent();
        service.setAction("com.allemex.P.message_service");
		 // From API 21 on, a service intent must name its package to be bound.
		 if(Build.VERSION.SDK_INT >= 21)
		 {
			 service.setPackage(context.getPackageName());
		}
		 service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startService(service);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		
		try {
			// 0x0001 is Context.BIND_AUTO_CREATE, so binding also creates the service if it is not
			// running.
			context.bindService(service, mRemoteConnection, 0x0001);
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
		// If an earlier call left the service bound, it asks the service to drop XMPP and then
		// unbinds. On failure it also runs Logout, which rebinds and resends the uid.
		if (mIsRemoteBound) {
			try {
				if (mRemoteService != null)
					mRemoteService.disconnect();
				UnBindService(context);
			} catch (Exception e) {
				UnBindService(context);
				Logout(context);
				FoundationalTools.markException(e);
			}
		}
	}

	public void Logout(final Context context) {
		if (!mIsRemoteBound) {
			try {
				context.bindService(service, mRemoteConnection,
						0x0001);
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}
			mIsRemoteBound = true;
		}

		if (mRemoteService != null) {
			try {
				String paraString = "";
				MUser user = LoginUserCache.getInstance().userInfo;
				if(user != null && user.uid != null)
					paraString = user.uid;
				mRemoteService.sendNeedStart(paraString);
			} catch (DeadObjectException e) {
				FoundationalTools.LogE("sendNeedStart", "DeadObjectException");
			} catch (Exception e) {
				FoundationalTools.markException(e);
			}

			// Created only when the binder is already connected; otherwise a later Logout call
			// creates it.
			if (!mResendTimerCreated) {
				mResendTimerCreated = true;
				TimerHelper.getInstance().CreateTimerTask(1, null,
						new UITimerCallback() {
							@Override
							public void OnUITimerCallback() {
								try {
									String paraString = "";
									MUser user = LoginUserCache.getInstance().userInfo;
									if(user != null && user.uid != null)
										paraString = user.uid;
									// Each tick refreshes the service's lastReceiveActivityTime,
									// which keeps it within 10000 ms, so the service's own timer
									// keeps its XMPP connection closed while the app is alive.
									mRemoteService.sendNeedStart(paraString);
								} catch (DeadObjectException e) {
									FoundationalTools.LogE("sendNeedStart",
											"sendNeedStart");
									// DeadObjectException means the service process is gone, so it
									// is started and bound again.
									InitService(context);
								} catch (Exception e) {
									FoundationalTools.markException(e);
								}
							}
						}, true);
			}
		}
	}

	public void CancelNotification(Context context,String nType) {
		try{
			if (!mIsRemoteBound)
			{
				try 
				{
					context.bindService(service, mRemoteConnection, 0x0001);
				} catch (Exception e) 
				{
					FoundationalTools.markException(e);
				}
				mIsRemoteBound = true;
			}
			// If the service is not connected yet, the cancel is sent from onServiceConnected.
			if (mRemoteService != null) 
			{
				mRemoteService.cancelNotification(nType);
			}
			else
				mPendingCancelType = nType;
		}catch(Exception e)
		{
			FoundationalTools.markException(e);
		}
	}

	public void UnBindService(Context context) {
		try{ 
			if(mIsRemoteBound){
				try{ 
					context.unbindService(mRemoteConnection); 
				}catch(Exception e){ 
					
				} 
				// Cleared even if unbindService throws, so the next bind call is not skipped.
				mIsRemoteBound = false; 
			}
		}catch(Exception e)
		{
			FoundationalTools.markException(e);
		}
	}
}
