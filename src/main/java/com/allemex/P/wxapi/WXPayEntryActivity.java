/*
 * Receives the WeChat SDK's payment result and hands it to a JavaScript callback in a web view,
 * using the same LoginUserCache fields as the share flow. onCreate and onNewIntent pass the intent
 * to handleIntent, which calls onResp; onResp seeds a JSON object from wvShareType, adds the
 * mapped error code and a "handle" value, posts the call to wvShaerWeb and clears the shared
 * fields.
 */
package com.allemex.P.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Worker.FoundationalTools;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Locale;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "com.allemex.P.WXPayEntryActivity";
		
    private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"); 	
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent() in step with the intent handed to the SDK.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		int Type = resp.getType();
		try {
			// 5 为微信支付结果的响应类型
			if (Type == 5) {
				JSONObject obj_response;
				// wvShareType must be JSON object text here, since it is parsed as the base of the
				// reply; text that does not parse throws, is reported through markException, and
				// the activity finishes. Responses of any type other than 5 are only logged and do
				// not finish the activity.
				if (LoginUserCache.getInstance().wvShareType == null) {
					obj_response = new JSONObject();
				} else {
					obj_response = new JSONObject(
							LoginUserCache.getInstance().wvShareType);
				}

				// Same mapping as the share reply: -1 to -5 become 40001 to 40005, 0 stays 0, and
				// other codes add no "errcode".
				switch (resp.errCode) {
				case -5:
					obj_response.put("errcode", 40005);
					break;
				case -4:
					obj_response.put("errcode", 40004);
					break;
				case -3:
					obj_response.put("errcode", 40003);
					break;
				case -2:
					obj_response.put("errcode", 40002);
					break;
				case -1:
					obj_response.put("errcode", 40001);
					break;
				case 0:
					obj_response.put("errcode", 0);
					break;
				}

				obj_response.put("handle", "payWeixin");
				if (LoginUserCache.getInstance().wvShareCaller != null
						&& !LoginUserCache.getInstance().wvShareCaller
								.equals("")
						&& !LoginUserCache.getInstance().wvShareCaller
								.toLowerCase(Locale.CHINA).equals("undefined")) {
					if (LoginUserCache.getInstance().wvShaerWeb != null) {
						try {
							// The runnable evaluates the caller with this object as its only
							// argument, then clears caller, type and web view.
							final JSONObject responseCopy = obj_response;
							LoginUserCache.getInstance().wvShaerWeb
									.post(new Runnable() {
										@Override
										public void run() {
											LoginUserCache
													.getInstance()
													.wvShaerWeb
													.loadUrl("javascript:"
															+ LoginUserCache
																	.getInstance().wvShareCaller
															+ "("
															+ responseCopy
																	.toString()
															+ ");");
											LoginUserCache.getInstance().wvShareCaller = null;
											LoginUserCache.getInstance().wvShareType = null;
											LoginUserCache.getInstance().wvShaerWeb = null;
										}
									});
						} catch (Exception e) {

						}
					} else {
						LoginUserCache.getInstance().wvShareCaller = null;
						LoginUserCache.getInstance().wvShareType = null;
						LoginUserCache.getInstance().wvShaerWeb = null;
					}
				}
				finish();
			}
		} catch (Exception e) {
			FoundationalTools.markException(e);
			finish();
		}
	}	
}
