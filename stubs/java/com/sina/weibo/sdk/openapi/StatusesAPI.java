// Stand-in for com.sina.weibo.sdk.openapi.StatusesAPI, the Sina Weibo SDK sample class that posts
// statuses. Weibo's API server is a host this machine lacks and no one is signed in to it (see
// com.sina.weibo.sdk.auth.WeiboAuth), so every post is refused as not signed in (error 21301).
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
	private static final String TAG = "StatusesAPI";

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** Posts a text status (statuses/update). */
	public void update(String content, String lat, String lon, RequestListener listener) {
		refuse("/2/statuses/update.json", content, listener);
	}

	/** Posts a status with an image (statuses/upload). */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		refuse("/2/statuses/upload.json", content, listener);
	}

	private void refuse(String request, String content, RequestListener listener) {
		Log.d(TAG, request + " for uid " + (accessToken != null ? accessToken.getUid() : null)
				+ " refused, not signed in: " + content);
		listener.onWeiboException(WeiboException.notSignedIn(request));
	}
}
