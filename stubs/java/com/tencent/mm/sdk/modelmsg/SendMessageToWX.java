// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.SendMessageToWX: the
// WeChat app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

	/** Shares a message to a chat (WXSceneSession) or to Moments (WXSceneTimeline). */
	public static class Req extends BaseReq {
		public static final int TYPE = 2;
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	private SendMessageToWX() {
	}
}
