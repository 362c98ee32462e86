/*
 * Callback the timer thread runs, or posts to an activity, when due.
 */
package com.allemex.P.timer;

/**
 * 定时器回调函数
 */
public abstract interface UITimerCallback
{
	public abstract void OnUITimerCallback();
}
