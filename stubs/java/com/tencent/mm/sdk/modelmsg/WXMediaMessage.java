// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.WXMediaMessage: the
// WeChat app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

/**
 * A shared message: title, description, thumbnail and the shared object.
 */
public class WXMediaMessage {

	/** What a message shares: text, image, web page or app data. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
