// Stand-in for the WeChat SDK (libammsdk) interface com.tencent.mm.sdk.openapi.IWXAPI: the WeChat
// app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** The app's handle on WeChat. */
public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands a response that WeChat sent in this intent to the handler; false if there is none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();
}
