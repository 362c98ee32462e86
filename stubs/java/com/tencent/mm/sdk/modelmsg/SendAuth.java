// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelmsg.SendAuth: the WeChat
// app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendAuth {

	/** Sign-in with WeChat. */
	public static class Req extends BaseReq {
		public static final int TYPE = 1;

		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	private SendAuth() {
	}
}
