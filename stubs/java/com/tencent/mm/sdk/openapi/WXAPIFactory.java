// Stand-in for the WeChat SDK (libammsdk) class com.tencent.mm.sdk.openapi.WXAPIFactory. The WeChat
// app is a host this machine lacks, so the IWXAPI made here plays its part: it takes each request
// and answers it as WeChat does, by starting the app's <package>.wxapi.WXEntryActivity (its
// WXPayEntryActivity for a payment) with the response in the intent, which their handleIntent reads.
// A share is kept in sentMessages and answered ERR_OK; a sign-in is refused (ERR_AUTH_DENIED); a
// payment is cancelled (ERR_USER_CANCEL) unless answerNextPay says otherwise.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WXAPIFactory {
	private static final String TAG = "WXAPIFactory";

	/** The WeChat API level this stand-in answers: 0x22000001, the first with WeChat Pay. */
	public static final int SUPPORTED_API = 0x22000001;

	private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	/** Every share sent to WeChat, oldest first. */
	public static final List<SendMessageToWX.Req> sentMessages = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	private static volatile Integer nextPayAnswer;

	private WXAPIFactory() {
	}

	/** Makes the next payment answer errCode (BaseResp.ErrCode.ERR_OK: paid) instead of ERR_USER_CANCEL. */
	public static void answerNextPay(int errCode) {
		nextPayAnswer = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored in this stub, whereas the library uses it to decide whether to
	 * verify the signing certificate of the installed WeChat app.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		Context app = context.getApplicationContext();
		return new LocalWXAPI(app != null ? app : context, appId);
	}

	private static final class LocalWXAPI implements IWXAPI {
		private final Context context;
		private String appId;

		LocalWXAPI(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null || !intent.hasExtra(EXTRA_COMMAND_TYPE)) {
				return false;
			}
			handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0),
					intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL)));
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null) {
				return false;
			}
			int errCode;
			String entry = ".wxapi.WXEntryActivity";
			if (req instanceof SendMessageToWX.Req) {
				sentMessages.add((SendMessageToWX.Req) req);
				errCode = BaseResp.ErrCode.ERR_OK;
			} else if (req instanceof PayReq) {
				Integer answer = nextPayAnswer;
				nextPayAnswer = null;
				errCode = answer != null ? answer : BaseResp.ErrCode.ERR_USER_CANCEL;
				entry = ".wxapi.WXPayEntryActivity";
			} else {
				errCode = BaseResp.ErrCode.ERR_AUTH_DENIED; // SendAuth: the user refuses the sign-in
			}
			Log.d(TAG, "sendReq " + appId + " type " + req.getType() + " -> errCode " + errCode);
			Intent response = new Intent()
					.setClassName(context, context.getPackageName() + entry)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
					.putExtra(EXTRA_COMMAND_TYPE, req.getType())
					.putExtra(EXTRA_ERR_CODE, errCode);
			context.startActivity(response);
			return true;
		}

		/** This stand-in is the WeChat of this host. */
		@Override
		public boolean isWXAppInstalled() {
			// This stub always answers true, whereas the library checks whether the WeChat package
			// is actually installed on the device.
			return true;
		}

		@Override
		public boolean isWXAppSupportAPI() {
			return getWXAppSupportAPI() >= SUPPORTED_API;
		}

		@Override
		public int getWXAppSupportAPI() {
			// This stub returns a fixed level, whereas the library reads the supported API level
			// from the installed WeChat app.
			return SUPPORTED_API;
		}
	}
}
