/*
 * Receives a business job's result, on the UI thread when the job names an activity.
 */
package com.allemex.P.Worker;

public interface CallBackFunction {
	
	public void OnBusinessReturn(Object data);

}
