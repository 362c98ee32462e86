// Stand-in for the Sina Weibo SDK class com.sina.weibo.sdk.exception.WeiboException: Weibo's app and
// servers are not reachable from this host, see com.sina.weibo.sdk.auth.WeiboAuth.
package com.sina.weibo.sdk.exception;

import org.json.JSONException;
import org.json.JSONObject;

/** A Weibo failure; the message is Weibo's JSON error text ({"error":…,"error_code":…}). */
public class WeiboException extends RuntimeException {
	public WeiboException(String message) {
		super(message);
	}

	/** Weibo's "auth faild!" error (21301) for a request made with no user signed in. */
	public static WeiboException notSignedIn(String request) {
		try {
			return new WeiboException(new JSONObject().put("error", "auth faild!")
					.put("error_code", 21301).put("request", request).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
