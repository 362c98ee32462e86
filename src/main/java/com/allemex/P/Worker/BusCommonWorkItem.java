/*
 * Carries one queued business job: its id, work function, arguments, result callback and the
 * activity used for delivery.
 */
package com.allemex.P.Worker;

import android.app.Activity;

public class BusCommonWorkItem {

	public String workId;
	public boolean isRemoveWorkItem;
	public BusinessCallbackFunction workingFun;
	public Object[] parameters;
	public CallBackFunction callbackFun;
	
	public Activity activity;
}
