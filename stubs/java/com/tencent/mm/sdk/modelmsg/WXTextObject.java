// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXTextObject: the
// WeChat app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

/** A shared text. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;
}
