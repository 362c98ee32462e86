// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXImageObject: the
// WeChat app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

/** A shared image, given as a local file path. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		this.imagePath = path;
	}
}
