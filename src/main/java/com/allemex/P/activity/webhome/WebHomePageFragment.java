/*
 * Hosts the app's home page in a custom web view inside a fragment, wiring two JavaScript bridges,
 * a web view client and a chrome client that all share one URLCache, title bar and progress bar.
 * onCreateView builds the view once, stores the VIP or regular home URL in LoginUserCache, and
 * loads it. Later resumes ask the page to refresh and push red-dot states into it through delayed
 * JavaScript calls. onActivityResult routes results from share pickers, QR scanning and image
 * choosing, and reports back to page callbacks built by buildCallbackScript; the caller, share
 * type and target web view travel through LoginUserCache fields. For file input, the page's upload
 * callback is stored, a picker or the camera is launched, and the callback is answered with a file
 * Uri or null.
 */
package com.allemex.P.activity.webhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.RedPointCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.IOnBackPressed;
import com.allemex.P.Model.MUser;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.module.helper.GlobalUIHelper;
import com.allemex.P.module.helper.ImageUtil;
import com.allemex.P.module.helper.LclmJSBridge;
import com.allemex.P.module.helper.URLHelper;
import com.allemex.P.module.lclmwebview.LCLMWebChromeClient;
import com.allemex.P.module.lclmwebview.LCLMWebView;
import com.allemex.P.module.lclmwebview.LCLMWebViewClient;
import com.allemex.P.module.lclmwebview.URLCache;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 首页
 */
public class WebHomePageFragment extends Fragment implements IOnBackPressed,
		LCLMWebChromeClient.OpenFileChooserCallBack {
	/**
	 * Request codes passed with the picker and camera intents in showOptions; onActivityResult
	 * matches both of them to the same upload handling.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 12050;
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 12051;


	/**
	 * Public static and non-final, so other code can change it; onCreateView reads it each time it
	 * builds a new view.
	 */
	public static String HOME_URL = URLMacro.HOMEURL+"/webpage/homepage.aspx"; 
	public static String HOME_URL_VIP = URLMacro.VIP_HOME;
	public ProgressBar pb;
	public LCLMWebView webView;
	public Fragment fragment;

	/**
	 * Set only in onCreateView; when true, onResume skips the page's go-back refresh call.
	 */
	public boolean isVip = false;
    public boolean isAttached = false;
	private ViewGroup mViewParent;

	private LclmJSBridge lclmJSBridge;
	private FATBridge js_bridge;

	/**
	 * Upload callback handed over by the chrome client; it is answered with a Uri or null in
	 * onActivityResult, or with null in ReOnCancelListener.
	 */
	private ValueCallback<Uri> mUploadMsg;
	/**
	 * Intent that launched the picker or camera, kept so ImageUtil.retrievePath can resolve the
	 * result path, for example a capture target that comes back with no data.
	 */
	private Intent mSourceIntent;

	/**
	 * Built once and reused across onCreateView calls, so the web view and loaded page survive the
	 * fragment's view being recreated.
	 */
	private View rootView;

	public View title;
	public BusinessHelper.TopViewUI topViewUI;
	/**
	 * One instance shared by both bridges and the web view client; LoadHOMEURL clears it and then
	 * records the home URL as its only entry.
	 */
	public URLCache urlCache;

	/**
	 * On reuse, the cached root is first detached from its old parent, because Android throws when
	 * a view that still has a parent is added to another container.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FoundationalTools.LogE("WebView", "onCreateView");

		// 防止重复new View
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_webhomepage, null);
			initView(rootView);

			FoundationalTools.LogE("WebView", "newView:"
					+ LoginUserCache.getInstance().HomeUrlCache);
			if (LoginUserCache.getInstance().isVip()) {
				if (LoginUserCache.getInstance().HomeUrlCache != null) {
					LoginUserCache.getInstance().HomeUrlCache.isEmpty();
				}
				isVip = true;
			}

			// Overwrites any earlier value, so the shared home URL always matches this fragment's
			// VIP decision before LoadHOMEURL reads it.
			LoginUserCache.getInstance().HomeUrlCache = isVip ? HOME_URL_VIP : HOME_URL;
			LoadHOMEURL();
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	/**
	 * initView sets isfirstload to true, so the first resume after creation only clears the flag;
	 * every later resume calls the page's go-back refresh (non-VIP only) and refreshes red dots.
	 */
	@Override
	public void onResume() {
			super.onResume();
			FoundationalTools.LogE("WebView", "onResume");
			try {
				// 禁止系统字体缩放
				Resources resource = getResources();
				Configuration c = resource.getConfiguration();
				// Forcing fontScale to 1.0 on each resume keeps the system font size setting from
				// resizing this fragment's text.
				c.fontScale = 1.0f;
				resource.updateConfiguration(c, resource.getDisplayMetrics());

				if(webView!=null) 
				  webView.onResume();

				if (!lclmJSBridge.isfirstload) {
					if (!isVip) {
						System.out.println("-----------------");
						webView.loadUrl("javascript:lclm_js.handleGoBackRefresh()");
					}

					RefRedDot();
				} else {
					lclmJSBridge.isfirstload = false;
				}
			} catch (Exception ex1) {
				FoundationalTools.markException(ex1);
			}
	}

	private void checkClipboard() {
		ClipboardManager mClipboardManager = (ClipboardManager) this
				.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		if (!mClipboardManager.hasPrimaryClip()) {
			return;
		}

		if (!mClipboardManager.getPrimaryClipDescription().hasMimeType(
				ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			return;
		}

		ClipData cdText = mClipboardManager.getPrimaryClip();
		int count = cdText.getItemCount();
		if (count > 0) {
			CharSequence result = cdText.getItemAt(0).getText();
			if (result == null || result.toString().isEmpty()
					|| result.toString().contains("星河汇")) {
				return;
			}

			ClipboardData(result.toString());

			mClipboardManager.setPrimaryClip(ClipData.newPlainText("", ""));
		}
	}

	private void ClipboardData(final String params) {
	}

	/**
	 * isAttached is set before the super call, so it is already true even if the super call throws
	 * and the exception is only marked.
	 */
	@Override
	public void onAttach(Activity activity) {
		FoundationalTools.LogE("WebView", "onAttach");

		try {
	             isAttached = true;
	             super.onAttach(activity);
		}
		catch(Exception ex){
				FoundationalTools.markException(ex);
		}
	}

	@Override
	public void onDetach() {
		FoundationalTools.LogE("WebView", "onDetach");
		super.onDetach();
	}

	@Override
	public void onPause() {
		FoundationalTools.LogE("WebView", "onPause");
		try {
				if(webView!=null)  
				  webView.onPause();
  	  } 
	    catch (Exception ex) {
		}

     super.onPause();
	}

	/**
	 * The web view is removed from its container before destroy() and then nulled; the null checks
	 * in onResume, onPause and RefRedDot's delayed task depend on this.
	 */
	@Override
	public void onDestroy() {
		FoundationalTools.LogE("WebView", "onDestroy");
		try {
			if(webView!=null)	{
				FoundationalTools.LogE("WebView", "removeView");
				mViewParent.removeView(webView);
				mViewParent.removeAllViews();
				webView.destroy();
				webView=null;
			}
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
			FoundationalTools.LogE("WebView", "onDestroyException");
		}

		super.onDestroy();
	}

	/**
	 * Back is passed to the bridge, which handles navigation inside the web page; any exception is
	 * marked instead of propagating.
	 */
	@Override
	public void onBackPressed() {
		try {
			// 返回web页面上一页
			lclmJSBridge.wvGoback();

		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
	}

	/**
	 * Order matters: the web view must exist before the bridges and clients that take it, and
	 * isfirstload is set here so the first onResume does not trigger a refresh.
	 */
	private void initView(View view) {
		urlCache = new URLCache();
		fragment = this;

		webView = null;
		webView = new LCLMWebView(this.getActivity());
		fixDirPath();

		ViewManager.getInstance().webHomePageFragment = this;

		pb = (ProgressBar) view.findViewById(R.id.pb);
		pb.setMax(100);

		mViewParent = (ViewGroup) view.findViewById(R.id.home_webview);
		mViewParent.addView(webView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// 顶部标题
		title = rootView.findViewById(R.id.titleBar);
		topViewUI = BusinessHelper.getInstance().initTopView(title);
		// The left button is hidden, but its listener is still set, so making it visible later is
		// enough to give it back navigation.
		topViewUI.iv_left.setVisibility(View.GONE);
		topViewUI.iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					onBackPressed();
			}
		});
		topViewUI.iv_right1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag's drawable id selects the action: the message-box icon opens the
				// notification page in the web module, and any other tag asks the page to run its
				// share handler.
				if(topViewUI.iv_right1.getTag().equals(R.drawable.btn_xiaoxihezi)) {
					String msglisturl = URLMacro.HOMEURL+"/WebPage/Notification.aspx";
					GlobalUIHelper.gotoWebModule(fragment.getActivity(), msglisturl, 6);
				}else{
					webView.loadUrl("javascript:lclm_js.handleWebShare()");
				}
			}
		});

		lclmJSBridge = new LclmJSBridge(fragment, webView, title, urlCache);
		lclmJSBridge.isfirstload = true;
		// The names passed here are the global objects that page JavaScript uses to reach each
		// bridge.
		webView.addJavascriptInterface(lclmJSBridge, "lclmJSBridge");

		js_bridge = new FATBridge(fragment, webView, title, urlCache);
		webView.addJavascriptInterface(js_bridge, "FATBridge");

		webView.setWebViewClient(new LCLMWebViewClient(getActivity(), urlCache,
				lclmJSBridge, pb));
		webView.setWebChromeClient(new LCLMWebChromeClient(getActivity(),
				webView, title, pb, this));
	}

    /**
     * Requires initView to have run and HomeUrlCache to be set; it resets the URL history, adds
     * the parameters, loads the URL and refreshes red dots.
     */
    public void LoadHOMEURL(){
        urlCache.clearURL();
        String urlString = URLHelper.UpdateURLParameters(LoginUserCache.getInstance().HomeUrlCache);
        urlCache.addURL(urlString);
        webView.loadUrl(urlString);
        RefRedDot();
    }

	/**
	 * Runs one second later on the main looper. Each red-point list is sent as '1' when non-empty
	 * and '0' when null or empty, for example an empty chat list gives handleRedDotChat('0').
	 * evaluateJavascript is used on API 19 and later, loadUrl before that.
	 */
	public void RefRedDot(){
		try{
			new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
				public void run() {
					try {
						ArrayList<String> redList = RedPointCache.getInstance().getChatInterestRedPointList();
						// The web view can be destroyed and nulled during the one-second delay, so
						// the task checks again before calling it.
						if (webView != null) {
							if ((redList != null) && (redList.size() > 0)){
								if (Build.VERSION.SDK_INT >= 19) {
									webView.evaluateJavascript("javascript:lclm_js.handleRedDotChat('1')", null);
								} else {
									webView.loadUrl("javascript:lclm_js.handleRedDotChat('1')");
								}
							}
							else {
								if (Build.VERSION.SDK_INT >= 19) {
									webView.evaluateJavascript("javascript:lclm_js.handleRedDotChat('0')", null);
								}else
									webView.loadUrl("javascript:lclm_js.handleRedDotChat('0')");

							}

							ArrayList<String> redList2 = RedPointCache.getInstance().getCustomerRedPointCustomerIdList();
							if ((redList2 != null) && (redList2.size() > 0)){
								if (Build.VERSION.SDK_INT >= 19) {
									webView.evaluateJavascript("javascript:lclm_js.handleRedDotNewCustomer('1')", null);
								} else {
									webView.loadUrl("javascript:lclm_js.handleRedDotNewCustomer('1')");
								}

							}
							else {
								if (Build.VERSION.SDK_INT >= 19) {
									webView.evaluateJavascript("javascript:lclm_js.handleRedDotNewCustomer('0')", null);
								}else
									webView.loadUrl("javascript:lclm_js.handleRedDotNewCustomer('0')");
							}
						}

					} catch (Exception ex) {
						FoundationalTools.markException(ex);
					}
				}
				}, 1000);
		}catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
	}

	/**
	 * The request-code branches below are exclusive, but the switch at the end runs for every
	 * request code that has not already returned.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 11003) {
			// For this request code, a missing intent or result code 0 ends handling before any
			// share starts or the caller is stored.
			if (data == null) return;
			if (resultCode == 0) return;

			String shareTitle = data.getStringExtra("shareTitle");
			String shareContent = data.getStringExtra("shareContent");
			String shareImgUrl = data.getStringExtra("shareImgUrl");
			String shareUrl = data.getStringExtra("shareUrl");
			String Caller= data.getStringExtra("caller");

			LoginUserCache.getInstance().wvShareCaller = Caller;

			//短信
			if (resultCode == 100) {
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				LogManager.getInstance().saveLogToFile("SMS");
				// String.replace swaps every occurrence, so a URL such as a/app/b/app becomes
				// a/wap/b/wap.
				String  Url = shareUrl.replace("app", "wap");
				it.putExtra("sms_body",  ((shareContent == null)?"":shareContent) + Url);
				getActivity().startActivity(it);

				try {
					JSONObject obj_response = new JSONObject();
					obj_response.put("errcode", 0);
					obj_response.put("handle","sms");
					obj_response.put("type", "");
					// The page is called back only when the caller is non-empty and not
					// "undefined" in any letter case; the script runs through post on the web
					// view's thread.
					if  (LoginUserCache.getInstance().wvShareCaller != null){
						if ((!LoginUserCache.getInstance().wvShareCaller.equals("")) &&
								(!LoginUserCache.getInstance().wvShareCaller.toLowerCase(Locale.CHINA).equals("undefined"))) {
							webView.post(new Runnable() {
								@Override
								public void run() {
									webView.loadUrl(buildCallbackScript(
											LoginUserCache.getInstance().wvShareCaller, obj_response));
								}
							});
						}
					}
				}catch(Exception ex){

				}
			}
			//微信好友
			else if (resultCode == 102) {
				LoginUserCache.getInstance().wvShareType = "wx_session";
				// The share type and this web view are left in LoginUserCache before
				// WXEntryActivity starts; the caller is passed to it as an extra.
				LoginUserCache.getInstance().wvShaerWeb = webView;

				Intent intent = new Intent(getActivity(),
						WXEntryActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("title", shareTitle);
				intent.putExtra("content", shareContent);
				intent.putExtra("url", shareUrl);
				intent.putExtra("bitmapUrl", shareImgUrl);
				intent.putExtra("caller", LoginUserCache.getInstance().wvShareCaller);
				getActivity().startActivity(intent);
			}
			//微信朋友圈
			else if(resultCode == 103){
				LoginUserCache.getInstance().wvShareType = "wx_timeline";
				LoginUserCache.getInstance().wvShaerWeb = webView;
				Intent intent = new Intent(getActivity(),
						WXEntryActivity.class);
				intent.putExtra("type", 6);
				intent.putExtra("title", shareTitle);
				intent.putExtra("content", shareContent);
				intent.putExtra("url", shareUrl);
				intent.putExtra("bitmapUrl", shareImgUrl);
				intent.putExtra("caller", LoginUserCache.getInstance().wvShareCaller);
				getActivity().startActivity(intent);
			}
		}
		else if(requestCode == 11002){
			String shareTitle = "星河汇";
			String shareContent = "我在用星河汇APP，是由国际金融理财标准委员会（中国）唯一授权认可的，通过它你可以找到新客户，查看同业信息，发表自己的观点，是非常棒的理财师线上工作室。";
			String shareImgUrl = null;

			// The share link ends with the logged-in user's uid; this line needs userInfo to be
			// non-null.
			String uid = LoginUserCache.getInstance().userInfo.uid;
			String shareUrl = URLMacro.KJPCServerURL + URLMacro.P_DOWN_LOAD_ADDR + uid;

			//分享取消
			if(resultCode == 0) return;
			//分享到短信
			if (resultCode == 100) {
				Uri uri = Uri.parse("smsto:");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				LogManager.getInstance().saveLogToFile("SMS");

				String  Url = shareUrl.replace("app", "wap");

				it.putExtra("sms_body", shareContent + Url);
				getActivity().startActivity(it);
			}
			//微信好友
			else if (resultCode == 102) {
				Intent intent = new Intent(getActivity(),
						WXEntryActivity.class);
				intent.putExtra("type", 5);
				intent.putExtra("title", shareTitle);
				intent.putExtra("content", shareContent);
				intent.putExtra("url", shareUrl);
				intent.putExtra("bitmapUrl", shareImgUrl);
				getActivity().startActivityForResult(intent, 128);
			}
			//微信朋友圈
			else if(resultCode == 103){
				Intent intent = new Intent(getActivity(),
						WXEntryActivity.class);
				intent.putExtra("type", 6);
				intent.putExtra("title", shareTitle);
				intent.putExtra("content", shareContent);
				intent.putExtra("url", shareUrl);
				intent.putExtra("bitmapUrl", shareImgUrl);
				getActivity().startActivity(intent);
			}
		}
		else if (requestCode == 100) {

			try {
				JSONObject obj_response;

				if (LoginUserCache.getInstance().wvShareType == null) {
					obj_response = new JSONObject();
				} else {
					obj_response = new JSONObject(
							LoginUserCache.getInstance().wvShareType);
				}

				String qrCodeUrl = data == null ? null : data.getStringExtra("QrCodeUrl");

				// The constructor throws when wvShareType is not JSON object text; the catch below
				// then marks the exception and the scan result is dropped.
				String needResult = obj_response.optString("needResult", null);

				// needResult "0" means the app handles the scan itself: a QR URL whose host passes
				// isMayHost and starts with "login" goes to a web-side login request, and any
				// other URL opens WebSideLoginAuth with result false.
				if ((needResult != null) && ("0".equals(needResult))) { //需要客户端自行解决扫描后的业务逻辑
					MUser mUser = LoginUserCache.getInstance().userInfo;
					BusinessHelper.getInstance().getDeviceToken(getActivity());
					if  ((qrCodeUrl != null) && (!qrCodeUrl.isEmpty())
							&& URLHelper.isMayHost(qrCodeUrl)
							&& URLHelper.getHostName(qrCodeUrl).startsWith("login")){ //正确的VIP登录二维码才会报vipId
						String vipid = getLoginId(qrCodeUrl);
						String mDeviceToken = "";
						BusinessHelper.getInstance().loginWebSideByAppSweep(mUser.uid, mUser.Account,
								mUser.Password, vipid, "0", mDeviceToken, new CallBackFunction() {
									@Override
									public void OnBusinessReturn(Object object) {
										try {
											if (object != null) {
												JSONObject json = new JSONObject(object.toString());
												if (!json.isNull("Status")) {

													Intent intent = new Intent();
													intent.setClass(getActivity(), WebSideLoginAuth.class);
													intent.putExtra("qrCodeUrl", qrCodeUrl);
													// Status "1" opens WebSideLoginAuth with result true
													// and the optional Text. Any other status opens it
													// with false, and a null Status opens nothing.
													if(json.getString("Status").toString().equals("1")){
														if(!json.isNull("Text")){
															intent.putExtra("Text", json.getString("Text"));
														}
														intent.putExtra("result", true);
													}
													else {
														intent.putExtra("result", false);
													}
													startActivity(intent);
												}
											}
										}catch(Exception ex){
										}
									}
								});
					}
					else{
						Intent intent = new Intent();
						intent.setClass(getActivity(), WebSideLoginAuth.class);
						intent.putExtra("qrCodeUrl", qrCodeUrl);
						intent.putExtra("result", false);
						startActivity(intent);
					}
				} else {
					if ((qrCodeUrl != null) && (!qrCodeUrl.isEmpty())) {
						obj_response.put("errcode", 0);
						obj_response.put("url", qrCodeUrl);
					} else {
						// With no scanned URL the page gets errcode 10003 instead of 0 and no url
						// field.
						obj_response.put("errcode", 10003);
					}
					obj_response.put("handle", "wvCameraQRcode");

					if (LoginUserCache.getInstance().wvShareCaller != null) {
						if ((!LoginUserCache.getInstance().wvShareCaller
								.equals(""))
								&& (!LoginUserCache.getInstance().wvShareCaller
								.toLowerCase(Locale.CHINA).equals(
										"undefined"))) {

							// 扫码返回时，如果caller为空或为undefined，那么不做任何操作
							if (LoginUserCache.getInstance().wvShaerWeb != null) {
								LoginUserCache.getInstance().wvShaerWeb
										.post(new Runnable() {
											@Override
											public void run() {
												LoginUserCache.getInstance().wvShaerWeb
														.loadUrl(buildCallbackScript(
																LoginUserCache.getInstance().wvShareCaller,
																obj_response));

												// Clearing the three shared fields after delivery,
												// or at once when no web view is stored, keeps a
												// later result from reaching this caller or web
												// view.
												LoginUserCache.getInstance().wvShareCaller = null;
												LoginUserCache.getInstance().wvShareType = null;
												LoginUserCache.getInstance().wvShaerWeb = null;
											}
										});
							} else {
								LoginUserCache.getInstance().wvShareCaller = null;
								LoginUserCache.getInstance().wvShareType = null;
								LoginUserCache.getInstance().wvShaerWeb = null;
							}
						}
					}
				}
			} catch (Exception ex) {
				FoundationalTools.markException(ex);
			}
		}

		switch (requestCode) {
			case REQUEST_CODE_PICK_IMAGE:
			case REQUEST_CODE_IMAGE_CAPTURE:
				try {
					if (null == mUploadMsg) {
						return;
					}
					String sourcePath = ImageUtil.retrievePath(getActivity(), mSourceIntent, data);
					// Only a non-empty path to an existing file is sent as a Uri; every other
					// outcome answers null, so the page's chooser still gets a reply.
					if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
						Uri uri = Uri.fromFile(new File(sourcePath));
						mUploadMsg.onReceiveValue(uri);
					} else {
						mUploadMsg.onReceiveValue(null);
					}
				}catch(Exception ex){
					FoundationalTools.markException(ex);
				}
				break;
			case 10801:
				Toast.makeText(getActivity(), "1:" + resultCode, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
		}
    }

	/**
	 * Returns the last path segment. For a/b/42 this is 42, and since split drops trailing empty
	 * strings, a/b/42/ also gives 42.
	 */
	private String getLoginId(String qrCodeUrl){
		String []tmp = qrCodeUrl.split("/");
		return tmp[tmp.length - 1];
	}

	/**
	 * 生成回调页面函数的脚本，函数名作为字符串传入并在页面中按名称查找
	 */
	private static String buildCallbackScript(String caller, JSONObject response) {
		String name = JSONObject.quote(caller).replace("%", "\\u0025");
		String arg = String.valueOf(response).replace("%", "\\u0025");
		// The script walks dotted names from window and calls the last one with its parent as
		// this. For example, caller app.cb calls window.app.cb.call(window.app, response).
		return "javascript:(function(n,r){var p=window,o=window,s=n.split('.');"
				+ "for(var i=0;i<s.length;i++){p=o;o=o[s[i]];}o.call(p,r);})("
				+ name + "," + arg + ");";
	}


	/**
	 * Stores the callback before showing the dialog, so onActivityResult or the cancel listener
	 * can answer it.
	 */
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
			String acceptType)
	{
		mUploadMsg = uploadMsg;
		showOptions();
	}

	/**
	 * Item 0 launches the picture picker; any other item launches the camera. The launching intent
	 * is kept in mSourceIntent for path lookup.
	 */
	public void showOptions()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setOnCancelListener(new ReOnCancelListener());
		alertDialog.setTitle("操作");
		alertDialog.setItems(R.array.options,
				new DialogInterface.OnClickListener()
				{

			public void onClick(DialogInterface dialog, int which)
			{
				if (which == 0)
				{
					mSourceIntent = ImageUtil.choosePicture();
					startActivityForResult(mSourceIntent,
							REQUEST_CODE_PICK_IMAGE);
				} else
				{
					mSourceIntent = ImageUtil.takeBigPicture();
					startActivityForResult(mSourceIntent,
							REQUEST_CODE_IMAGE_CAPTURE);
				}
			}
		});
		alertDialog.show();
	}


	/**
	 * Cancelling the dialog answers the pending upload with null and clears it, so the page is not
	 * left waiting.
	 */
	private class ReOnCancelListener implements
	DialogInterface.OnCancelListener
	{
		public void onCancel(DialogInterface dialogInterface)
		{
			if (mUploadMsg != null)
			{
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
		}
	}

	/**
	 * Creates the image directory and any missing parents when it does not exist yet; initView
	 * calls this before any picker or camera can be launched.
	 */
	private void fixDirPath()
	{
		String path = ImageUtil.getDirPath();
		File file = new File(path);
		if (!file.exists())
		{
			file.mkdirs();
		}
	}
}
