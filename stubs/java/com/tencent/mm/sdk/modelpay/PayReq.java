// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.modelpay.PayReq: the WeChat app
// is not on this host, see WXAPIFactory.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** A WeChat Pay order, signed by the merchant server. */
public class PayReq extends BaseReq {
	public static final int TYPE = 5;

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
	public String extData;

	@Override
	public int getType() {
		return TYPE;
	}
}
