/*
 * Holder for one timer: delay in seconds, next due time in epoch milliseconds, callback, optional
 * activity, ID and repeat flag.
 */
package com.allemex.P.timer;

import android.app.Activity;

public class UITimerTask
{
	public double               Second           = 0;   //秒数
	public UITimerCallback CallbackFunction = null;
	public long                   StartDate        = 0;   //未来的确切时间(毫秒)
	public Activity         TargetActivity   = null;
	public String           ID               = "";
	public boolean          IsRepeat         = false; //是否重复
}
