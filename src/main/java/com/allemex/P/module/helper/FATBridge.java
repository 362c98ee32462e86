/*
 * Exposes native actions to the page in an LCLMWebView through the JavaScript interface: each
 * handler takes a JSON request string and the name of a page function to call back. Most handlers
 * put errcode and handle into a JSONObject and perform one UI action, such as starting an
 * activity, changing title-bar views or moving through the shared URLCache. They then pass the
 * response to wvCallBackto, which returns it to the page at once and also posts a javascript: call
 * to the caller. The detail handlers try a cache first and, on a miss, refresh from the service
 * and answer the page later from the callback. Interface methods run off the UI thread, so view
 * work is posted through runOnUiThread or webView.post.
 */
package com.allemex.P.module.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allemex.P.ActivityStack;
import com.allemex.P.Base.NavigationManager;
import com.allemex.P.Cache.CityCache;
import com.allemex.P.Cache.FundCache;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.ProductCache;
import com.allemex.P.Cache.TrustCache;
import com.allemex.P.Controller.home.NewsMoreController;
import com.allemex.P.Model.MFund;
import com.allemex.P.Model.MProduct;
import com.allemex.P.Model.MTrustPEInfo;
import com.allemex.P.NavigateHelper;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.PersonalCenter.PlannerInfoActivity;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.activity.Register.RegisterViewActivity;
import com.allemex.P.activity.customer.AddCustomerActivity;
import com.allemex.P.activity.home.ProfitAvgOverviewActivity;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity2;
import com.allemex.P.module.lclmwebview.LCLMWebView;
import com.allemex.P.module.lclmwebview.URLCache;
import com.allemex.P.utils.DialogHelper;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one web view and is built for either an activity or a fragment host; the
 * constructor chosen sets isFragment, and that flag is read by the handlers below.
 */
public class FATBridge {

	/**
	 * Host activity used for intents, toasts and UI-thread posting; in fragment mode it is read
	 * once from the fragment in the constructor.
	 */
	private Activity activity;
	/**
	 * In fragment mode, screens that return a result are started from the fragment, so its
	 * onActivityResult gets the result. Going back from the last page then asks before exiting the
	 * app instead of just finishing the activity.
	 */
	public boolean isFragment = false;
	private LCLMWebView webView;
	/**
	 * URL history shared with the host: the last entry is the current page, and wvGoback,
	 * wvURLRemove, switchHomepage and getCurrentUserInfo all read or change it.
	 */
	private URLCache urlCache;
	private Fragment fragment;
	public boolean isfirstload = false;
	/**
	 * Title bar view; wvSetTitle and wvSetShareVisibility find their child views inside it.
	 */
	private View title;
	/**
	 * Both title views are looked up again on each wvSetTitle call, and the image-download
	 * callback uses them later.
	 */
	private TextView viewTitle;
	private ImageView view;
	/**
	 * These are fields rather than locals, so the UI runnable reads the values parsed by the
	 * latest wvSetShareVisibility call; each call resets them to "" first, so a key that is absent
	 * falls to the default branch.
	 */
	String isShow = "";
	String type = "";
	String red = "";
	/**
	 * Written only by config; no other method in this class reads it.
	 */
	private String m_caller;
	/**
	 * Exit-confirmation builder, created the first time it is needed in fragment mode and reused
	 * on later back presses.
	 */
	private AlertDialog.Builder builder;
	public boolean isRefresh = false;
	
	/**
	 * Written by justJSCallback and read by its posted runnable when that runnable runs, not when
	 * the call is made.
	 */
	String jsFuncName;
	
	
	/**
	 * Activity mode: results come back to the activity itself.
	 */
	public FATBridge(Activity activity,LCLMWebView webView,View title, URLCache urlCache) {
		this.activity = activity;
		this.urlCache = urlCache;
		this.webView = webView;
		this.title = title;
		isFragment = false;
		
	}

	/**
	 * Fragment mode: the activity is taken from the fragment once here, so the fragment must
	 * already be attached when the bridge is built.
	 */
	public FATBridge(Fragment fragment1,LCLMWebView webView,View title, URLCache urlCache) {
		this.fragment = fragment1;
		activity = fragment1.getActivity();
		this.urlCache = urlCache;
		this.webView = webView;
		this.title = title;
		isFragment = true;
		
	}
	
	/**
	 * Sends the response to the page in two ways: as the return value, and, when a caller name is
	 * given, as a queued JavaScript call.
	 */
	public String wvCallBackto(final JSONObject obj_response ,final String caller)
	{
		// A caller that is null, empty or "undefined" (in any letter case) means the page wants no
		// callback, so only the return value carries the result.
		if (caller != null && !caller.equals("") && !caller.toLowerCase(Locale.CHINA).equals("undefined"))
			webView.post(new Runnable() {
				@Override
				public void run() {
					// Builds a call such as javascript:onCfg({"errcode":0}); from caller "onCfg".
					// It is posted to the web view because loadUrl must run on the view's thread.
					webView.loadUrl("javascript:"+caller+"("+String.valueOf(obj_response)+");");
				}
			});
		
		return obj_response.toString();
	}

	/***
	 * Reports the device type and client version to the page.
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String config(String request, String caller){
		// The caller is kept before the request is checked, so it is stored even when the request
		// is rejected.
		m_caller = caller;
		
		// Only the presence of the request is checked; its content is never parsed. The rejection
		// string uses the key errCode and is returned without calling back the caller.
		if (request == null || request.equals("") || request.toLowerCase(Locale.CHINA).equals("undefined"))
		{
			return "{ \"errCode\":10003, \"errMsg\":\"Invalid Argument.\" }";
		}
		JSONObject obj_response = new JSONObject();
		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "config");
			// Device tag and version string are fixed literals, not read from the package.
			obj_response.put("device", "p");
			obj_response.put("version", "2.5.1.29666");
			
		}catch(Exception ex)
		{
			FoundationalTools.markException(ex);
		}
		return this.wvCallBackto(obj_response, caller);
	}

	@JavascriptInterface
	@SuppressLint("DefaultLocale")
	public String wvSetShareVisibility(String request,final String caller) {
		JSONObject obj_response = new JSONObject();
		isShow = "";
		type = "";
		red = "";

		try {
			// If parsing fails, all three values stay "", so the button is shown with the share
			// icon.
			JSONObject requestObj = new JSONObject(request);
			System.out.println(requestObj.toString());
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvSetShareVisibility");

			// isShow is required; when it is missing, getString throws before type and red are
			// read.
			isShow = requestObj.getString("isShow");
			if(!requestObj.isNull("type"))
				type = requestObj.getString("type");
			if(!requestObj.isNull("red"))
				red = requestObj.getString("red");
		}catch(Exception ex){
			FoundationalTools.markException(ex);
		}
		
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the UI thread because it changes a view inside the title bar.
				ImageButton shareBtn = (ImageButton) title.findViewById(R.id.iv_right1);
				// Only "0" hides the button; any other value, including "", shows it.
				if(isShow.equals("0"))
					shareBtn.setVisibility(View.GONE);
				else
					shareBtn.setVisibility(View.VISIBLE);
				
				// Type "0" or any unknown type gives the share icon. Type "1" gives the
				// message-box icon, in its red form unless red is "0".
				if(type.equals("0")){
				    shareBtn.setImageResource(R.drawable.share);
					shareBtn.setTag( R.drawable.share);
			    }else if(type.equals("1"))
				{
			    	if(red.equals("0")){
			    		shareBtn.setImageResource(R.drawable.btn_xiaoxihezi);
			    	}else{
			    		shareBtn.setImageResource(R.drawable.btn_redxiaoxihezi);
			        }
			    	// The tag is the plain message-box drawable whichever icon is shown, so
			    	// anything that reads the tag cannot tell red from plain.
			    	shareBtn.setTag( R.drawable.btn_xiaoxihezi);
				}else{
					shareBtn.setImageResource(R.drawable.share);
					shareBtn.setTag( R.drawable.share);
				}
			}
		});
		

		
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	@JavascriptInterface
	public String wvShareCenter(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			JSONObject requestObj = new JSONObject(request);
			// errcode is set before the four keys are read, so a missing key still yields errcode
			// 0 even though no share screen opens.
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvShareCenter");

			String shareTitle = requestObj.getString("title");
			String shareContent = requestObj.getString("content");
			String shareImgUrl = requestObj.getString("wxIcon");
			String shareUrl = requestObj.getString("url");

			Intent i;
			// In fragment mode the intent is built from the fragment's current activity, not from
			// the stored activity field.
			if(isFragment)
				i= new Intent(fragment.getActivity(),SelectRecommendModeActivity2.class);
			else
				i= new Intent(activity,SelectRecommendModeActivity2.class);

			i.putExtra("shareTitle", shareTitle); // 标题
			i.putExtra("shareContent",shareContent); // 内容
			i.putExtra("shareImgUrl",
					shareImgUrl); // 图标url
			i.putExtra("shareUrl",	shareUrl); // 分享链接
			
			// The caller name goes to the share screen with the request, and the screen is opened
			// for result with request code 11003, so the host's result handler receives the
			// outcome.
			i.putExtra("number",	"5"); 
			i.putExtra("caller",	caller);
			if(isFragment){
				fragment.startActivityForResult(i,11003);
			}else{
				activity.startActivityForResult(i,11003);
			}

		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// Returned directly: wvCallBackto is not called here, because the caller was handed on to
		// the share screen.
		return obj_response.toString();
	}
	
	/**
	 * 跳转到注册页面
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoRegister(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoRegister");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}

		// Opens LoginActivity.
		Intent intent = new Intent(activity, LoginActivity.class);
		activity.startActivity(intent);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	
	/**
	 * 跳转到个人中心界面
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoPersonalCenter(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoPersonalCenter");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// A logged-in user goes to module 9. Otherwise the registration screen opens and the host
		// activity finishes; the callback is still queued on the web view.
		if(LoginUserCache.getInstance().userInfo.IsLogin){
			// 跳转到个人中心
			GlobalUIHelper.gotoModule(activity, 9);
		}else
		{
			Intent intent = new Intent(activity, RegisterViewActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	/***
	 * 跳转到聊天界面
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoChatList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoChatList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// 跳转到聊天界面
		GlobalUIHelper.gotoModule(activity, 8);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	
	/***
	 * 跳转到客户中心
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoCustomerList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoCustomerList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// 跳转到客户中心
		GlobalUIHelper.gotoModule(activity, 7);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	
	
	/**
	 * 跳转到产品中心
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoProductCenter(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoProductCenter");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		 
		//跳转到产品中心界面 
		GlobalUIHelper.gotoModule(activity, 0);
	
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到产品列表
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoProductList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoProductList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// Uses module index 1 for the product list.
		GlobalUIHelper.gotoModule(activity, 1);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到基金列表
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoFundList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoFundList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// Uses module index 2 for the fund list.
		GlobalUIHelper.gotoModule(activity, 2);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到信托列表
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoTrustList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoTrustList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// Uses module index 3 for the trust list.
		GlobalUIHelper.gotoModule(activity, 3);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到私募列表
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoPrivateList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoPrivateList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		//跳转私募界面
		GlobalUIHelper.gotoModule(activity, 4);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	
	/**
	 * 跳转到自选界面
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoFavorite(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoFavorite");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		//跳转到自选界面
		GlobalUIHelper.gotoModule(activity, 5);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	
	/**
	 * 跳转到资讯更多界面
	 * 参数:request -> null
	 * 返回值:"{errcode:"+state"}"
	 * 
	 * **/
	@JavascriptInterface
	public String gotoNewsList(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoNewsList");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// The screen is started through NavigationManager with a one-item argument list holding
		// "2", not through an intent from this activity.
		ArrayList<String> list = new ArrayList<String>();
		list.add("2");
		NavigationManager.getInstance().StartActivity(list,
				NewsMoreController.class);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到添加客户界面
	 * @param request -> null
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoAddCustomer(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoAddCustomer");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		// Starts the add-customer screen with no extras.
		Intent intent = new Intent(activity, AddCustomerActivity.class);
		activity.startActivity(intent);
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到理财师信息界面
	 * @param request:{"uid":"XXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoPlannerInfo(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			JSONObject requestObj = new JSONObject(request);
			// A missing uid throws before errcode is set, so the page then gets an empty object
			// back.
			String uid = requestObj.getString("uid");
			
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoPlannerInfo");
			// The uid is written to the log file under the "Hotsale@PlannerInfo@" prefix before it
			// is validated.
			LogManager.getInstance().saveLogToFile("Hotsale@PlannerInfo@"+uid);
			if(uid != null && !uid.isEmpty()){
				Intent intent = new Intent(activity, PlannerInfoActivity.class);
				intent.putExtra("plannerId", uid);
				activity.startActivity(intent);
			}else{
				// An empty uid gives errcode 10003 and opens nothing.
				obj_response.put("errcode", 10003);
			}
				
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	
	/**
	 * 跳转到基金详情界面
	 * @param request:{"fundCode":"XXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoFundDetail(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		// Stays null if the request does not parse, and the cache lookup then runs with null.
		String fundCode = null;
		try {
			JSONObject requestObj = new JSONObject(request);
			fundCode = requestObj.getString("fundCode");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoFundDetail");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// A cache hit navigates and calls the page back at once.
		MFund mFund = FundCache.getInstance().getFund(fundCode);
		LogManager.getInstance().saveLogToFile("Hotsale@FundDetail@"+fundCode);
		if(mFund != null)
		{
			NavigateHelper.gotoFundDetail(activity,mFund );
			this.wvCallBackto(obj_response, caller);
		}else
		{
			final String code = fundCode;
			// On a miss, all funds are refreshed from the service under a random request id, and
			// the code is looked up again in the callback.
			BusinessHelper.getInstance().UpdateFundsFormService(activity, UUID.randomUUID().toString(), 
					new CallBackFunction() {
						
						@Override
						public void OnBusinessReturn(Object result) {
							try{
								// Any exception here, including a result that is not a Boolean, is
								// swallowed, and the page then gets no callback.
								boolean res = (Boolean) result;
								if(res)
								{
									MFund mFund = FundCache.getInstance().getFund(code);
									if(mFund != null)
									{
										NavigateHelper.gotoFundDetail(activity,mFund );
										// On success after refresh the code is 0; if the fund is
										// still missing or the refresh failed, it becomes 10003,
										// and a failed refresh also shows a toast.
										obj_response.put("errcode", 0);
									}
									else{
										obj_response.put("errcode", 10003);
									}
								}
								else{
									Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();	
									obj_response.put("errcode", 10003);
								}
								FATBridge.this.wvCallBackto(obj_response, caller);
							}catch(Exception ex){}
						}
					});
		}
		// On a miss this returns at once with errcode 0; the real outcome reaches the page only
		// through the caller callback.
		return obj_response.toString();
	}
	
	/**
	 * 跳转到产品详情界面
	 * @param request:{"productCode":"XXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoProductDetail(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		String productCode = null;
		try {
			JSONObject requestObj = new JSONObject(request);
			productCode = requestObj.getString("productCode");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoProductDetail");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// Same cache-then-refresh flow as gotoFundDetail, using the product cache; unlike the fund
		// lookup, no log line is written.
		MProduct mProduct = ProductCache.getInstance().GetProduct(productCode);
		if(mProduct != null)
		{
			NavigateHelper.gotoProductDetail(activity, mProduct);
			this.wvCallBackto(obj_response, caller);
		}else
		{
			final String code = productCode;
			BusinessHelper.getInstance().UpdateProductsFormService(activity, UUID.randomUUID().toString(), 
					new CallBackFunction() {
						
						@Override
						public void OnBusinessReturn(Object result) {
							try{
								boolean res = (Boolean) result;
								if(res)
								{
									MProduct mProduct = ProductCache.getInstance().GetProduct(code);
									if(mProduct != null)
									{
										NavigateHelper.gotoProductDetail(activity,mProduct );
										obj_response.put("errcode", 0);
									}
									else{
										obj_response.put("errcode", 10003);
									}
								}
								else{
									Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();	
									obj_response.put("errcode", 10003);
								}
								
								FATBridge.this.wvCallBackto(obj_response, caller);
							}catch(Exception ex){}
						}
					});
		}
		return obj_response.toString();
	}
	
	/**
	 * 跳转到私募详情界面
	 * @param request:{"privateCode":"XXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoPrivateDetail(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		String privateCode = null;
		try {
			JSONObject requestObj = new JSONObject(request);
			privateCode = requestObj.getString("privateCode");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoPrivateDetail");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// Private funds are looked up in TrustCache and refreshed with the same trust/PE service
		// call as gotoTrustDetail; only the detail screen opened differs.
		MTrustPEInfo mTrustPEInfo = TrustCache.getInstance().getTrust(privateCode);
		if(mTrustPEInfo != null)
		{
			NavigateHelper.gotoPrivateDetail(activity,mTrustPEInfo);
			this.wvCallBackto(obj_response, caller);
		}else
		{
			final String code = privateCode;
			BusinessHelper.getInstance().UpdateTrustPEFormService(activity, UUID.randomUUID().toString(), 
					new CallBackFunction() {
						
						@Override
						public void OnBusinessReturn(Object result) {
							try{
								boolean res = (Boolean) result;
								if(res)
								{
									MTrustPEInfo mTrustPEInfo = TrustCache.getInstance().getTrust(code);
									if(mTrustPEInfo != null)
									{
										NavigateHelper.gotoPrivateDetail(activity,mTrustPEInfo );
										obj_response.put("errcode", 0);
									}
									else{
										obj_response.put("errcode", 10003);
									}
								}
								else{
									Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();	
									obj_response.put("errcode", 10003);
								}
								FATBridge.this.wvCallBackto(obj_response, caller);
							}catch(Exception ex){}
						}
					});
		}
		return obj_response.toString();
	}
	
	
	/**
	 * 跳转到信托详情界面
	 * @param request:{"trustCode":"XXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoTrustDetail(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		String trustCode = null;
		try {
			JSONObject requestObj = new JSONObject(request);
			trustCode = requestObj.getString("trustCode");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoTrustDetail");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// Same flow as gotoPrivateDetail, but a found entry opens the trust detail screen.
		MTrustPEInfo mTrustPEInfo = TrustCache.getInstance().getTrust(trustCode);
		if(mTrustPEInfo != null)
		{
			NavigateHelper.gotoTrustDetail(activity,mTrustPEInfo);
			this.wvCallBackto(obj_response, caller);
		}else
		{
			final String code = trustCode;
			BusinessHelper.getInstance().UpdateTrustPEFormService(activity, UUID.randomUUID().toString(), 
					new CallBackFunction() {
						
						@Override
						public void OnBusinessReturn(Object result) {
							try{
								boolean res = (Boolean) result;
								if(res)
								{
									MTrustPEInfo mTrustPEInfo = TrustCache.getInstance().getTrust(code);
									if(mTrustPEInfo != null)
									{
										NavigateHelper.gotoTrustDetail(activity,mTrustPEInfo );
										obj_response.put("errcode", 0);
									}
									else{
										obj_response.put("errcode", 10003);
									}
								}
								else{
									Toast.makeText(activity, "加载数据失败！", Toast.LENGTH_SHORT).show();	
									obj_response.put("errcode", 10003);
								}
								FATBridge.this.wvCallBackto(obj_response, caller);
							}catch(Exception ex){}
						}
					});
		}
		return obj_response.toString();
	}
	
	@JavascriptInterface
	public String wvGoback(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvGoback");

		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}

		// Runs on the UI thread because it loads URLs, finishes activities and shows dialogs.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// With more than one entry, the current page is dropped and the new last entry is
				// loaded.
				if (urlCache.getSize() > 1) {
					urlCache.removeURL();
					String url2 = urlCache.getLastURL();
					FoundationalTools.LogE("WebView", "gobackto:" + url2);
					// Entries equal to a single space are placeholders: they are removed one after
					// another until a real entry is reached.
					while(url2.equals(" ")){
						urlCache.removeURL();
						url2 = urlCache.getLastURL();
					}
					// An empty entry means there is no page to go back to, so the activity
					// finishes and the global activity stack is cleared.
					if (!url2.isEmpty()) {
						webView.loadUrl(url2);
					} else {
						activity.finish();
						ActivityStack.instance.removeGlobalAll();
					}
				} else {
					// With one entry left, fragment mode asks the user to confirm leaving the app;
					// activity mode just finishes.
					if(isFragment){
						if (builder == null) {
							builder = DialogHelper.createDialog(activity,
									"温馨提示", "确定退出理财联盟？");
							// The button labelled 确定 confirms exit: for VIP users the page's
							// GoOut() is queued first, then the activity stack is cleared and the
							// process exits.
							builder.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											if(LoginUserCache.getInstance().isVip()){
												webView.loadUrl("javascript:GoOut()");
											}
											ActivityStack.instance
													.removeGlobalAll();
											System.exit(0);
										}
									});
							builder.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											builder.create().dismiss();
										}
									});
							builder.setOnKeyListener(keylistener)
									.setCancelable(true);
							builder.create().show();
						} else {
							// Later back presses build a new dialog from the same builder instead
							// of configuring it again.
							builder.create().show();
						}
					}else{
					activity.finish();
					ActivityStack.instance.removeGlobalAll();
					}	
				}
				// The back arrow is hidden only in fragment mode on the last page. For example,
				// with two entries in fragment mode, going back leaves one entry and the arrow is
				// hidden.
				if(urlCache.getSize() < 2&& isFragment)
					activity.findViewById(R.id.iv_left).setVisibility(View.GONE);
				else{
					activity.findViewById(R.id.iv_left).setVisibility(View.VISIBLE);}
			}
		});

		// Returns before the posted navigation runs, so errcode 0 says only that the request was
		// accepted.
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * The back key runs a dismiss call, and returning false leaves the event unconsumed, so the
	 * dialog's own cancel handling still applies.
	 */
	public DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener(){


		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				builder.create().dismiss();
			}
			return false;
		}
	};

	@JavascriptInterface
	public String wvURLRemove(String request, String caller) {
		JSONObject obj_response = new JSONObject();

		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvURLRemove");

		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		  // Both branches do the same thing: the top entry is removed only while more than one
		  // remains, so the base page is never removed. Nothing is reloaded.
		  if(isFragment){
			  if (urlCache.getSize() > 1) {
				  urlCache.removeURL();
				  }
		  }else{
		         if (urlCache.getSize() > 1) {
		              urlCache.removeURL();
		               }
		        }
		  
		
		return this.wvCallBackto(obj_response, caller);
	}
	
	@JavascriptInterface
	public String wvGetURLList(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvGetURLList");
			// The list is sent as the string form of GetURLList's result, not as a JSON array.
			obj_response.put("urls", urlCache.GetURLList().toString());
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		return this.wvCallBackto(obj_response, caller);
	}

	@JavascriptInterface
	public String wvSetTitle(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		// The views are found on the bridge thread but changed only inside the UI runnable below.
		viewTitle = (TextView) title.findViewById(R.id.tv_title);
		view = (ImageView) title.findViewById(R.id.iv_title);
		String titleStr = null;
		String imgUrl = null;
		try {
			JSONObject mJsonObject = new JSONObject(request);

			// title is required; img_url is optional and stays null when absent or JSON null.
			titleStr = mJsonObject.getString("title");
			if (!mJsonObject.isNull("img_url"))
				imgUrl = mJsonObject.getString("img_url");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvSetTitle");
			obj_response.put("title", titleStr);
			obj_response.put("img_url", imgUrl);

		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		final String titleStr1 = titleStr;
		final String imgUrl1 = imgUrl;
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				FoundationalTools.LogE("title:"+titleStr1);
				// With no usable title, the image view is shown instead of the text. The literal
				// "undefined" is checked because pages may pass that string.
				if (titleStr1 == null || titleStr1.isEmpty() || titleStr1.equals("undefined")) {
					viewTitle.setVisibility(View.INVISIBLE);
					view.setVisibility(View.VISIBLE);
				} else {
					viewTitle.setVisibility(View.VISIBLE);
					view.setVisibility(View.INVISIBLE);
				}
				viewTitle.setText(titleStr1);
				if (imgUrl1 !=null && !imgUrl1.isEmpty() && !imgUrl1.equals("undefined")) 
				{
					// When the download finishes, the image view replaces the text even if a title
					// was given; a null bitmap falls back to the logo drawable.
					BusinessHelper.getInstance().downloadImageOrFile(activity, UUID.randomUUID().toString(), imgUrl1, new CallBackFunction() {
						
						@Override
						public void OnBusinessReturn(Object result) {//Bitmap type
							Bitmap bitmap = (Bitmap)result;
							if(bitmap != null)
								view.setImageBitmap(bitmap);
							else
								view.setImageResource(R.drawable.logo_lclm);
							
							viewTitle.setVisibility(View.INVISIBLE);
							view.setVisibility(View.VISIBLE);
						}
					});
					
				} else {
					// With no image URL, the logo is set but stays hidden whenever the title text
					// is showing.
					view.setImageResource(R.drawable.logo_lclm);
				}
			}

		});
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 跳转到平均收益率界面
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String gotoAverageIncome(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		String averageID = null;
		try {
			JSONObject requestObj = new JSONObject(request);
			averageID = requestObj.getString("averageID");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "gotoAverageIncome");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// The raw averageID is written to the log file before it is converted.
		LogManager.getInstance().saveLogToFile("ProfitAvg@"+averageID);
		Intent intent = new Intent(activity, ProfitAvgOverviewActivity.class);
		// parseInt is outside the try block, so a missing or non-numeric averageID throws out of
		// this method and no screen opens; "3" gives type 3.
		int type = Integer.parseInt(averageID);
		intent.putExtra("type", type);
		activity.startActivity(intent);
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 获取当前用户的信息
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	    public String getCurrentUserInfo(final String request,final String caller) {
	    	
			JSONObject obj_response = new JSONObject();
			
			try 
			{
				obj_response.put("errcode", 0);
				obj_response.put("handle", "getCurrentUserInfo");
				// Only the app's own sites (URLHelper's list) get the signed-in user.
				if (!URLHelper.isMayHost(urlCache.getLastURL()))
					return this.wvCallBackto(obj_response.put("errcode", FATBridge_ErrCode.errCode_JS_InvalidAPP), caller);
				
				// Reached only for hosts that URLHelper accepts; the early return above swaps
				// errcode for the invalid-app code and adds no user data.
				obj_response.put("userid", LoginUserCache.getInstance().userInfo.uid);
				obj_response.put("uuid", LoginUserCache.getInstance().userInfo.UUId);
				obj_response.put("phone", LoginUserCache.getInstance().userInfo.Account);
				obj_response.put("Account", LoginUserCache.getInstance().userInfo.Account);
				obj_response.put("loginToKen", LoginUserCache.getInstance().userInfo.loginToKen);
				obj_response.put("username", LoginUserCache.getInstance().userInfo.UserName);
				// A null image URL becomes "", so the key is still present; org.json's put with a
				// null value removes the key.
				obj_response.put("imageurl", LoginUserCache.getInstance().userInfo.ImageUrl == null ? "" : LoginUserCache.getInstance().userInfo.ImageUrl);
				obj_response.put("citycode", LoginUserCache.getInstance().userInfo.CityCode);
				obj_response.put("invitecode", LoginUserCache.getInstance().userInfo.InviteCode);
				// City is added last, so if the city lookup fails, the ignored exception still
				// leaves every earlier field in the response.
				obj_response.put("city", CityCache.getInstance().GetById(LoginUserCache.getInstance().userInfo.CityCode).CityName);
				
			} 
			catch (Exception ignored) {
			}

			return this.wvCallBackto(obj_response, caller);
	    }
	
	/***
	 * 弹出提示框
	 * @param request{"title":"XXX","content":"XXXXXXXXXXXXXXXXXXXXXXX","time":"000"}
	 * @param caller
	 * @return
	 */
	@SuppressLint("InflateParams")
	@JavascriptInterface
	public String popAlert(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		String titleStr = null;
		String contentStr = null;
		String timeStr = null;
		try {
			// The request is parsed once for each key; a missing key stops the keys after it from
			// being read, and errcode is then never set.
			titleStr  = new JSONObject(request).getString("title");
			contentStr  = new JSONObject(request).getString("content");
			timeStr = new JSONObject(request).getString("time");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "popAlert");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		int showTime;
		try {
			// The time is in seconds: "5" gives 5000 ms, and a missing or non-numeric value gives
			// 3000 ms.
			showTime = Integer.parseInt(timeStr) * 1000;	
		} catch (Exception e) {
			FoundationalTools.LogE("time", "time error");
			showTime = 3000;
		}
		LayoutInflater menuFlater = LayoutInflater.from(activity);
		final AlertDialog dlg = new AlertDialog.Builder(activity).create();
		dlg.setCancelable(true);
		// The dialog is shown first, and its window content is then replaced with the popalert
		// layout.
		dlg.show();
		Window window = dlg.getWindow();
		
		View menuView = menuFlater.inflate(R.layout.popalert, null);
		window.setContentView(menuView);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		int p = activity.getWindowManager().getDefaultDisplay().getWidth();
		// Width is four fifths of the display width: 1080 px gives 864 px.
		int dialogWidth = (int) (p/5.0f * 4);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha=0.9f; 
		window.setAttributes(lp);
		menuView.findViewById(R.id.ll_dialog).getLayoutParams().width = dialogWidth;

		TextView messageTextView = (TextView)menuView.findViewById(R.id.tv_message);
		TextView titleTextView = (TextView)menuView.findViewById(R.id.tv_title);
		    
		titleTextView.setText(titleStr);
		// The title row is hidden when no time was given, whatever the title text is.
		if(timeStr == null || timeStr.isEmpty())
			titleTextView.setVisibility(View.GONE);
		messageTextView.setText(contentStr);
		
		
		// Dismisses the dialog after showTime, so the page does not need to close it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dlg.dismiss();
			}
		}, showTime);
			
		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 切换首页接口
	 * @param request{"url":"XXXXXXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String switchHomepage(String request,String caller){
		JSONObject obj_response = new JSONObject();
		String homeUrl = null;
		try{
			homeUrl = new JSONObject(request).getString("url");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "switchHomepage");
		}catch(Exception ex){
			FoundationalTools.markException(ex);
		}
		
		// Parameters are added to the URL before it is stored, so both the cache and the web view
		// get the updated URL.
		final String url = URLHelper.UpdateURLParameters(homeUrl);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				    FoundationalTools.LogE("UrlCache", url);
				    // The home entry is replaced in the cache, but the page reloads only when at
				    // most one entry exists, that is, while the home page is showing; otherwise
				    // the new home appears when the user goes back to it.
				    urlCache.HomeSwitch(url);
					if (urlCache.getSize() <= 1) 
						webView.loadUrl(url);
					
					
			}
		});
		return this.wvCallBackto(obj_response,caller);
	}
	
	
	
	/**
	 * 判断是否可以打开应用
	 * @param request {"schemeURL":"XXXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String canOpenAPP(String request, String caller) 
	{
		JSONObject obj_response = new JSONObject();
		String schemeURL = null;
		try {
			schemeURL  = new JSONObject(request).getString("schemeURL");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "canOpenAPP");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		final String url = schemeURL;
		// The scheme URL is loaded in the web view, just as openAPP does. errcode stays 0 once
		// parsing succeeds, whether or not anything handles the URL.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});

		return this.wvCallBackto(obj_response, caller);
	}
	
	/***
	 * 打开应用
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String openAPP(String request, String caller) {
		JSONObject obj_response = new JSONObject();
		String schemeURL = null;
		try {
			schemeURL  = new JSONObject(request).getString("schemeURL");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "openAPP");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		final String url = schemeURL;
		// The scheme URL is loaded in the web view itself, so whatever the web view does with that
		// URL decides what opens.
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
		return this.wvCallBackto(obj_response, caller); 
	}
	/**
	 * Calls the named page function directly.
	 * @param request{"jsFuncName":"XXXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String JustCallback(final String request,final String caller) {
		JSONObject obj_response = new JSONObject();
		// A local variable that hides the field, so the posted runnable uses the name from this
		// call; the function is called with no arguments.
		String jsFuncName = null;
		try {
			jsFuncName  = new JSONObject(request).getString("jsFuncName");
		
			obj_response.put("errcode", 0);
			obj_response.put("handle", "JustCallback");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		final String funcName = jsFuncName;
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:"+funcName+"()");
			}
		});
		return this.wvCallBackto(obj_response, caller); 
	}
	
	@JavascriptInterface
	public String justJSCallback(String request, String caller) {//request = {"jsFuncName":""}
		JSONObject obj_response = new JSONObject();
		
		// Uses the shared field instead, which the runnable reads only when it runs.
		jsFuncName = null;
		try {
			JSONObject requestObj = new JSONObject(request);
			jsFuncName  = requestObj.getString("jsFuncName");
		
			obj_response.put("errcode", 0);
			obj_response.put("handle", "justJSCallback");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		
		webView.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl("javascript:"+jsFuncName+"()");
			}
		});
		return this.wvCallBackto(obj_response, caller);
	}

	
	
	
	
	@JavascriptInterface
	public String reloadCurrentUserInfo(final String request,final String caller){
		final JSONObject obj_response = new JSONObject();
		try {
			obj_response.put("errcode", 0);
			obj_response.put("handle", "reloadCurrentUserInfo");
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		// Reloads the planner record for the logged-in uid; this method returns errcode 0 at once,
		// and the callback later sends 0 for a non-null result or 10001 for null.
		BusinessHelper.getInstance().GetPlannerById(activity, UUID.randomUUID().toString(), 
				LoginUserCache.getInstance().userInfo.uid, new CallBackFunction() {
					
					@Override
					public void OnBusinessReturn(Object result) 
					{
						try{
							if(result != null)
								obj_response.put("errcode", 0);
							else
								obj_response.put("errcode", 10001);
							
							FATBridge.this.wvCallBackto(obj_response, caller);
						}catch(Exception ignored){}
					}
				});
		return obj_response.toString();
	}
	
	
	/**
	 *微信支付接口
	 * @param request{"appid":"XXXX","noncestr": "XXXXXXX","package": "XXXXXXX","partnerid":"XXXX",
	 * "prepayid": "XXXXXXX","sign":"XXXX","timestamp": "XXXXX"}
	 * @param caller
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public String payWeixin(final String request,final String caller){
		JSONObject obj_response = null;
		try {
			// The response starts as the parsed request, so every request field is echoed back
			// with errcode and handle.
			obj_response  = new JSONObject(request);
			// The web view, request and caller are stored in the shared LoginUserCache; this
			// method itself never calls the caller back.
			LoginUserCache.getInstance().wvShaerWeb = null;
			LoginUserCache.getInstance().wvShaerWeb = webView;
			LoginUserCache.getInstance().wvShareType = null;
			LoginUserCache.getInstance().wvShareType = request;
			LoginUserCache.getInstance().wvShareCaller = null;
			LoginUserCache.getInstance().wvShareCaller = caller;
			
			IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");

			obj_response.put("errcode", 0);
			obj_response.put("handle", "payWeixin");

			// 微信版本过低时不支持支付
			if (api.getWXAppSupportAPI() < 570425345) {
				Toast.makeText(activity, "当前微信版本不支持微信支付", Toast.LENGTH_SHORT)
						.show();
				obj_response.put("errcode", 40005);
				return obj_response.toString();

			}
			PayReq req = new PayReq();

			// All seven request keys are required; a missing one throws before sendReq, and the
			// catch block sets errcode 40001.
			req.appId = obj_response.getString("appid");
			req.partnerId = obj_response.getString("partnerid");
			req.prepayId = obj_response.getString("prepayid");
			req.nonceStr = obj_response.getString("noncestr");
			req.timeStamp = obj_response.getString("timestamp");
			req.packageValue = obj_response.getString("package");
			req.sign = obj_response.getString("sign");
			req.extData = "app data"; // optional
			api.sendReq(req);
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
			try {
				obj_response.put("errcode", 40001);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Returned directly without wvCallBackto, so the page gets only the return value.
		return obj_response.toString();
	}
	
	/**
	 * 打开一个新页面
	 * @param request {"url":"XXXX"}
	 * @param caller
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public String wvNew(String request, String caller) 
	{
		JSONObject obj_response = new JSONObject();
		
		try {
			JSONObject requestObj = new JSONObject(request);
			// A missing url throws before errcode is set, which leaves an empty response object.
			String url = requestObj.getString("url");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "wvNew");
			if(url != null && !url.isEmpty())
			{
				// A non-empty URL is opened as web module 6; an empty one gives errcode 10003.
				GlobalUIHelper.gotoWebModule(activity, url ,6);
			}
			else
			{
				obj_response.put("errcode", 10003);
			}
			
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}

		return this.wvCallBackto(obj_response, caller);
	}

	/**
	 * 在手机浏览器上打开一个链接
	 * @param request {"url":"XXXX"}
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String openBrowser(String request, String caller) 
	{
		JSONObject obj_response = new JSONObject();
		
		try {
			JSONObject requestObj = new JSONObject(request);
			String url = requestObj.getString("url");
			obj_response.put("errcode", 0);
			obj_response.put("handle", "openBrowser");
			if(url != null && !url.isEmpty())
			{
				// A plain ACTION_VIEW intent for the URL, started from the fragment in fragment
				// mode. If no app can handle it, the exception is caught, and errcode is already
				// 0.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				if(isFragment){
					fragment.startActivity(intent);
				}else{
					activity.startActivity(intent);
				}
			}
			else
			{
				obj_response.put("errcode", 10003);
			}
			
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}

		return this.wvCallBackto(obj_response, caller);
	}
	
	/**
	 * 使用二维码扫描,并返回结果
	 * @param request
	 * @param caller
	 * @return
	 */
	@JavascriptInterface
	public String scanQRCode(final String request, final String caller) {
		// 进入扫描二维码页面
		JSONObject obj_response = null;
		try {
			obj_response  = new JSONObject(request);
			// needResult must be present; its value is not used. If it is missing, the exception
			// skips errcode and the stored state below.
			obj_response.getString("needResult");
			obj_response.put("errcode", 0);
			// The handle is "wvCameraQRcode", not this method's name.
			obj_response.put("handle", "wvCameraQRcode");
			// The web view, request and caller are kept in LoginUserCache, and the scanner opens
			// with request code 100 even when parsing failed; this method makes no callback
			// itself.
			LoginUserCache.getInstance().wvShaerWeb = null;
			LoginUserCache.getInstance().wvShaerWeb = webView;
			LoginUserCache.getInstance().wvShareType = null;
			LoginUserCache.getInstance().wvShareType = request;
			LoginUserCache.getInstance().wvShareCaller = null;
			LoginUserCache.getInstance().wvShareCaller = caller;
		} catch (Exception ex) {
			FoundationalTools.markException(ex);
		}
		Intent intent = new Intent(activity, CaptureActivity.class);
		if(isFragment){
			fragment.startActivityForResult(intent, 100);
		}else{
			activity.startActivityForResult(intent, 100);
		}
		return obj_response.toString();
		 
	}
	
	
	
}
