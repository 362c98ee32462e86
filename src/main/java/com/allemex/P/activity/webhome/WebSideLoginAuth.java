/*
 * Shows a confirmation screen for logging a web session in by scanning a QR code with the app.
 * onCreate reads the QR url from the launching intent; if its host passes URLHelper and starts
 * with "login", the last path segment becomes loginId and the "result" extra picks the confirm or
 * rescan state through initView. Confirming sends loginWebSideByAppSweep with flag "1", while
 * rescanning opens CaptureActivity with request code 100 and onActivityResult sends the same call
 * with flag "0" before showing the confirm state. Every exit reports back to a waiting web page
 * through callVBackToWeb, which uses and then clears the caller, payload and WebView held in
 * LoginUserCache.
 */
package com.allemex.P.activity.webhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.module.helper.URLHelper;
import com.zbar.lib.CaptureActivity;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 网页端登录授权界面
 */
public class WebSideLoginAuth extends Activity {

	/** 授权服务端的Id */
	String loginId = "";
	/** 二维码的url */
	String qrCodeUrl = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups return null.
		setContentView(R.layout.activity_webside_loginauth);
		
		Intent intent = this.getIntent();
		String mText = intent.getStringExtra("Text");
		TextView auth_text = (TextView) this.findViewById(R.id.auth_text);
		// The optional "Text" extra replaces the layout's prompt only when it is non-empty.
		if(mText != null && !mText.isEmpty()){
			auth_text.setText(mText);
		}
		if(intent != null){
			qrCodeUrl = intent.getStringExtra("qrCodeUrl");
			// With no url the screen toasts and finishes without calling initView, so no button
			// listeners are set.
			if(qrCodeUrl == null){
				Toast.makeText(WebSideLoginAuth.this, "无效的二维码", Toast.LENGTH_SHORT).show();
				WebSideLoginAuth.this.finish();
			}else{
				qrCodeUrl = intent.getStringExtra("qrCodeUrl");
				// Any url that fails URLHelper.isMayHost, or whose host does not start with
				// "login", gets the error and rescan state.
				if(qrCodeUrl != null && !qrCodeUrl.isEmpty() && URLHelper.isMayHost(qrCodeUrl)){
					String mHostName = URLHelper.getHostName(qrCodeUrl);
					if(mHostName.startsWith("login")){
						loginId = this.getLoginId(qrCodeUrl);
						// "result" defaults to false, so a caller that omits it also lands in the
						// error and rescan state.
						boolean result = intent.getBooleanExtra("result", false);
						this.initView(result);
					} else{
						this.initView(false);
					}
				}else{
					this.initView(false);
				}
			}
		}
	}

	/** 初始化界面 */
	private void initView(boolean authSuccess){
		// Listeners are set again on every call, replacing earlier ones, so this can run
		// repeatedly: after a failed login and after a successful rescan.
		Button commit = (Button) WebSideLoginAuth.this.findViewById(R.id.auth_login);
		// 此页面点击事件回调Web
		this.findViewById(R.id.auth_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 点击右上角的“✖ ”关闭后回调Web
		this.findViewById(R.id.auth_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 根据授权结果设置按钮
		if(authSuccess){
			WebSideLoginAuth.this.findViewById(R.id.auth_error).setVisibility(View.INVISIBLE);
			commit.setText("登录");
			commit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirmLogin();
				}
			});
			WebSideLoginAuth.this.findViewById(R.id.auth_cancel).setVisibility(View.VISIBLE);
		}else{
			WebSideLoginAuth.this.findViewById(R.id.auth_error).setVisibility(View.VISIBLE);
			WebSideLoginAuth.this.findViewById(R.id.auth_cancel).setVisibility(View.INVISIBLE);
			commit.setText("重新扫码登录");
			commit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					sweepQRCode();
				}
			});
		}
	}
	

	/** 点击重新扫码登录 */
	protected void sweepQRCode() {
		Intent intent = new Intent(WebSideLoginAuth.this, CaptureActivity.class);
		// Request code 100 is the only code onActivityResult acts on.
		this.startActivityForResult(intent, 100);
	}

	/** 用户点击登录 */
	protected void confirmLogin() {
		MUser userinfo = LoginUserCache.getInstance().userInfo;
		BusinessHelper.getInstance().getDeviceToken(this);
		String token = "";
		// Flag "1" is the confirming call; the rescan path sends "0" with the same user fields and
		// loginId.
		BusinessHelper.getInstance().loginWebSideByAppSweep(userinfo.uid, userinfo.Account, userinfo.Password, loginId, "1", token, 
				new CallBackFunction(){
					@Override
					public void OnBusinessReturn(Object result) {
						try {
							if(result != null){
								JSONObject json = new JSONObject(result.toString());
								if(!json.isNull("Status")){
									// Status "1" reports the scanned url to the web page and
									// closes. Any other status switches to the error state. A null
									// result, a missing Status or a parse error leaves the screen
									// unchanged because the exception is swallowed.
									if(json.getString("Status").toString().equals("1")){
										// 点击登录操作 回调界面
										callVBackToWeb(qrCodeUrl);
										WebSideLoginAuth.this.finish();
									}else{
										WebSideLoginAuth.this.initView(false);
									}
								}
							}
						} catch (Exception e) {}
					}		
		});
	}

	/**
	 * 点击界面顶部的返回
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the empty url then makes callVBackToWeb
		// send errcode 10003.
		super.onBackPressed();
		// 此页面点击事件回调Web
		this.callVBackToWeb("");
	}

	/** 回调扫码结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled scan returns without
			// changes, as does a result with no data.
			if (resultCode == 0)
				return;
			if (requestCode == 100) {
				// The scanner's extra key is "QrCodeUrl", with a capital Q, unlike "qrCodeUrl"
				// read in onCreate.
				qrCodeUrl = data.getStringExtra("QrCodeUrl");
				MUser userinfo = LoginUserCache.getInstance().userInfo;
				String token = BusinessHelper.getInstance().getDeviceToken(this);
				// 调用登录接口判断是否已经授权逻辑
				if(qrCodeUrl != null && !qrCodeUrl.isEmpty() && URLHelper.isMayHost(qrCodeUrl)){
					String mHostName = URLHelper.getHostName(qrCodeUrl);
					if(mHostName.startsWith("login")){
						loginId = this.getLoginId(qrCodeUrl);
						// On Status "1" any "Text" in the reply replaces the prompt and the
						// confirm state is shown. Any other status closes the screen through
						// onBackPressed.
						BusinessHelper.getInstance().loginWebSideByAppSweep(userinfo.uid, userinfo.Account, userinfo.Password, loginId, "0", token, 
								new CallBackFunction(){
									@Override
									public void OnBusinessReturn(Object result) {
										try {
											if(result != null){
												JSONObject json = new JSONObject(result.toString());
												if(!json.isNull("Status")){
													if(json.getString("Status").toString().equals("1")){
														if(!json.isNull("Text")){
															TextView auth_text = (TextView) WebSideLoginAuth.this.findViewById(R.id.auth_text);
															auth_text.setText(json.getString("Text"));
														}
														WebSideLoginAuth.this.initView(true);
													}else{
														WebSideLoginAuth.this.onBackPressed();
													}
												}
											}
										} catch (Exception e) {}
									}		
						});
					} else{
						// A scanned code that is not for login briefly shows the error state, then
						// closes and reports errcode 10003.
						this.initView(false);
						this.onBackPressed();
					}
				}else{
					this.initView(false);
					this.onBackPressed();
				}
			}
		}
	}
	
	/**
	 * 回调Web端扫码结果
	 * 二维码url不为空时返回errcode 0及url，否则返回errcode 10003
	 * @param qrCodeUrl 二维码的url
	 */
	private void callVBackToWeb(String qrCodeUrl) {
		// The payload starts from the wvShareType JSON when set, so its fields are echoed back.
		// errcode is 0 with "url" for a non-empty url, else 10003, and handle is always
		// "wvCameraQRcode".
		try {
			final JSONObject object;
			if(LoginUserCache.getInstance().wvShareType == null){
				object = new JSONObject();
			} else {
				object = new JSONObject(LoginUserCache.getInstance().wvShareType);
			}
			if(qrCodeUrl != null && !qrCodeUrl.isEmpty()){
				object.put("errcode", 0);
				object.put("url", qrCodeUrl);
			}else{
				object.put("errcode", 10003);
			}
			// 回调的处理类型
			object.put("handle", "wvCameraQRcode");
			
			// With no caller name, an empty one, or "undefined" in any case, it returns without
			// clearing the shared fields.
			if (LoginUserCache.getInstance().wvShareCaller == null ||
					LoginUserCache.getInstance().wvShareCaller.equals("") ||
					LoginUserCache.getInstance().wvShareCaller.toLowerCase(Locale.CHINA).equals("undefined")) {
				return;
			} else if (LoginUserCache.getInstance().wvShaerWeb != null) {
				final JSONObject object1 = object;
				// Posting runs loadUrl on the WebView's thread. The shared fields are cleared only
				// after the JavaScript call has been issued.
				LoginUserCache.getInstance().wvShaerWeb.post(new Runnable() {
				    @Override
				    public void run() {
				    	// The call takes the form "javascript:caller({...});", with the JSON
				    	// object's string form as the one argument.
				    	LoginUserCache.getInstance().wvShaerWeb.loadUrl("javascript:" + LoginUserCache.getInstance().wvShareCaller + "(" + object1 + ");");
				    	LoginUserCache.getInstance().wvShareCaller = null;
						LoginUserCache.getInstance().wvShareType = null;
						LoginUserCache.getInstance().wvShaerWeb = null;
				    }
				});
			} else {
				// Without a WebView, the shared fields are still cleared so a later callback
				// cannot reuse a stale caller.
				LoginUserCache.getInstance().wvShareCaller = null;
		    	LoginUserCache.getInstance().wvShareType = null;
				LoginUserCache.getInstance().wvShaerWeb = null;
			}
		} catch (Exception e) {
			// A malformed wvShareType string ends up here, and nothing is sent to the page.
			FoundationalTools.markException(e);
		}
	}
	
	private String getLoginId(String qrCodeUrl){
		String[] tmp = qrCodeUrl.split("/");
		// Splitting "a/b/XYZ" gives "XYZ". String.split drops trailing empty strings, so "a/b/"
		// gives "b".
		return tmp[(tmp.length - 1)];
	}
}
