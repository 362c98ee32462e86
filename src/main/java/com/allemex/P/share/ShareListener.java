/*
 * Progress callbacks that SinaWeibo sends during authorization and posting; a failure may carry a
 * null message.
 */
package com.allemex.P.share;

public interface ShareListener {
	public void onAuthStart();
	public void onAuthComplete(boolean isSuccess, String message);
	public void onShareStart();
	public void onShareComplete(boolean isSuccess, String message);
}
