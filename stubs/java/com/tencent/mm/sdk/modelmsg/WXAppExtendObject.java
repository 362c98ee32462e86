// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXAppExtendObject: the
// WeChat app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

/** Shared app data: a file and extra info that WeChat hands back to the app. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String extInfo;
	public String filePath;
}
