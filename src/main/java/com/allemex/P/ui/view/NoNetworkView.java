/*
 * Layout that holds a no-network notice. A background thread polls connectivity through the
 * app-wide context every 3 seconds and posts 0 (available) or 1 (not) to a handler, which hides or
 * shows the inflated view. Polling starts from the two inflating constructors and again on attach.
 * Detach stops it by clearing the flag, interrupting and dropping the thread, and removing queued
 * messages.
 */
package com.allemex.P.ui.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.R;
import com.allemex.P.Worker.FoundationalTools;

/**
 * 没网络时的提示界面
 */
public class NoNetworkView extends RelativeLayout {
	ConnectivityManager manager;

	/**
	 * Inflates nothing, so view stays null and onAttachedToWindow never starts polling for views
	 * built this way.
	 */
	public NoNetworkView(Context context) {
		super(context);

	}

	public NoNetworkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		removeAllViews();
		view = LayoutInflater.from(context).inflate(R.layout.networkview, null);
		addView(view);
		view.setVisibility(View.GONE);
		startWork();
	}

	public NoNetworkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		removeAllViews();
		view = LayoutInflater.from(context).inflate(R.layout.networkview, null);
		addView(view);
		view.setVisibility(View.GONE);
		startWork();
	}

	private View view;
	/**
	 * Volatile so the polling thread sees the false written on detach and leaves its loop.
	 */
	volatile boolean isStartWork = false;
	private Thread thread;

	private void startWork() {
		try {
			// Both the constructor and onAttachedToWindow call this, and the flag keeps a second
			// thread from starting. Detach resets the flag and the thread, so a later attach
			// starts a fresh one.
			if (isStartWork == false) {
				isStartWork = true;
				if (thread == null) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {

							while (isStartWork) {
								manager = (ConnectivityManager) CacheManager.AppContext
										.getSystemService(Context.CONNECTIVITY_SERVICE);
								if (manager != null
										&& manager.getActiveNetworkInfo() != null
										&& manager.getActiveNetworkInfo()
												.isAvailable()) {
									handler.sendEmptyMessage(0);
								} else {
									handler.sendEmptyMessage(1);
								}
								try {
									Thread.sleep(3000);
								} catch (InterruptedException e) {
									// An interrupt is logged and ends the polling.
									FoundationalTools.markException(e);
									break;
								}
							}
						}
					};
					thread = new Thread(runnable);
					thread.start();
				}
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (view != null) {
			startWork();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		isStartWork = false;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		// Drops results already queued, so no stale visibility change arrives after detach.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, normally the
	 * UI thread, so visibility changes run there. Field initializers run before the constructor
	 * body, so this exists before startWork posts to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}

	};

}
