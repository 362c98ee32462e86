// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelbase.BaseResp: the WeChat
// app is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a BaseReq, handed to IWXAPIEventHandler.onResp.
 */
public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	/** The command type of the request answered: 1 sign-in, 2 message, 5 payment. */
	public int getType() {
		return type;
	}
}
