// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseReq: the WeChat
// app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
	public String transaction;

	/** The command type, which the response carries back (BaseResp.getType). */
	public abstract int getType();
}
