// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.auth.WeiboAuth. Weibo's app and its OAuth
// server are hosts this machine lacks, so no one can sign in: every authorization is refused with
// Weibo's "auth faild!" error (21301).
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.util.Log;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboAuth {
	private static final String TAG = "WeiboAuth";

	private final String appKey;

	/**
	 * context, redirectUrl and scope are ignored here; the SDK uses them to build the sign-in
	 * request.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** Asks Weibo to sign the user in; with no Weibo here it answers that no one is signed in. */
	public void authorize(WeiboAuthListener listener, int type) {
		Log.d(TAG, "authorize " + appKey + ": no Weibo on this host");
		listener.onWeiboException(WeiboException.notSignedIn("/oauth2/authorize"));
	}
}
