/*
 * Hosts an LCLMWebView for the URL passed in the launching intent, and finishes at once when that
 * URL is missing or empty. initView builds the title bar, progress bar and web view, exposes two
 * script bridges, and installs view and chrome clients that all share one URLCache. LoadHOMEURL
 * then records the start URL and loads it. Lifecycle calls are forwarded to the web view.
 * onActivityResult handles the share pickers (11003, 11002) and the scanner (100), and answers the
 * page by calling a script function whose name LoginUserCache holds along with the target view and
 * the share type.
 */
package com.allemex.P.module.lclmwebview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.allemex.P.Base.BaseActivity;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.R;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.FoundationalTools;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.module.helper.LclmJSBridge;
import com.allemex.P.module.helper.URLHelper;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.wxapi.WXEntryActivity;

import java.util.Locale;

import org.json.JSONObject;

public class LCLMWebViewActivity extends BaseActivity {

    public Activity activity;
    public LCLMWebView webView;
    public URLCache urlCache;
    public ProgressBar pb;
    private View title;
    public BusinessHelper.TopViewUI topViewUI;
    public static String HOME_URL = "";
    /**
     * Taken from the "from" extra, and 6 when the extra is absent.
     */
    int from;
    String url;
    private LclmJSBridge lclmJSBridge;
    private FATBridge js_bridge;
    private ViewGroup mViewParent;
    @Override
    protected void onActivityCreate() {
        setContentView(R.layout.activity_webhomepage);
        Intent intent = getIntent();
        // A null intent finishes the activity but does not return; url then stays null, so the
        // next check returns.
        if (intent == null) {
            finish();
        } else {
            url = intent.getStringExtra("url");
            from = intent.getIntExtra("from", 6);
        }
        // This guard catches both a null intent and an absent or empty extra, and the return keeps
        // initView from running on an activity that is already finishing.
        if (url == null || url.isEmpty()){
            finish();
            return;
        }
        initView();
        LoadHOMEURL(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Exceptions from the web view are swallowed so the activity lifecycle always completes.
        try {
            if(webView != null){
                webView.onResume();
            }
        } catch (Exception e) {
        }
        Resources resource = getResources();
        Configuration c = resource.getConfiguration();
        // Font scale is forced back to 1.0 on every resume, so page layout ignores the system font
        // size setting.
        c.fontScale = 1.0f;
        resource.updateConfiguration(c, resource.getDisplayMetrics());
    }
    @Override
    public void onPause() {
        try {
            if(webView != null){
                webView.onPause();
            }
        } catch (Exception e) {
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // The view is destroyed before super.onDestroy so its cookies, cache and history are
        // cleared while the activity still exists.
        try {
            if(webView != null){
                webView.destroy();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //返回上一记录
        lclmJSBridge.wvGoback();
    }

    private void initView() {
        activity = this;
        // A single URLCache is passed to both bridges and the view client, so every push and pop
        // is seen by all of them.
        urlCache = new URLCache();
        title = findViewById(R.id.titleBar);
        topViewUI = BusinessHelper.getInstance().initTopView(title);
        topViewUI.iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The left title icon behaves exactly like the hardware back key.
              onBackPressed();
            }
        });
        topViewUI.iv_right1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls handleWebShare on the page's lclm_js object, so the page decides what to
                // share.
                webView.loadUrl("javascript:lclm_js.handleWebShare()");
                }
        });
        pb = (ProgressBar)findViewById(R.id.pb);
        pb.setMax(100);
        webView = null;
        webView = new LCLMWebView(this);
        mViewParent = (ViewGroup)findViewById(R.id.home_webview);
        // -1 is MATCH_PARENT, so the view fills the container in both directions.
        mViewParent.addView(webView,new FrameLayout.LayoutParams(-1, -1));
        ///////添加 JS 方法////////////
        lclmJSBridge = new LclmJSBridge(activity,webView,title,urlCache);
        // The second argument is the global name that page script uses to reach each bridge
        // object.
        webView.addJavascriptInterface(lclmJSBridge,"lclmJSBridge");
        js_bridge = new FATBridge(activity,webView,title,urlCache);
        webView.addJavascriptInterface(js_bridge,"FATBridge");
        webView.setWebViewClient(new LCLMWebViewClient(this, urlCache,lclmJSBridge,pb));
        webView.setWebChromeClient(new LCLMWebChromeClient(this,webView,title,pb, new LCLMWebChromeClient.OpenFileChooserCallBack() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
            }
        }));
    }

    private void LoadHOMEURL(String url){
        // The URL is rewritten before it is both recorded and loaded, so the history holds exactly
        // what was loaded, the same as links handled in
        // LCLMWebViewClient.shouldOverrideUrlLoading.
        String NewUrl = URLHelper.UpdateURLParameters(url);
        urlCache.addURL(NewUrl);
        webView.loadUrl(NewUrl);
    }


    //分享、扫一扫等回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11003 is the page-driven share; missing data or resultCode 0 ends handling with nothing
        // sent.
        if (requestCode == 11003){
            if (data == null || resultCode == 0){
                return ;
            }
            String shareTitle = data.getStringExtra("shareTitle");
            String shareContent = data.getStringExtra("shareContent");
            String shareImgUrl = data.getStringExtra("shareImgUrl");
            String shareUrl = data.getStringExtra("shareUrl");
            // The caller name is stored globally so a later result, including one from another
            // screen, can find the script function to call.
            LoginUserCache.getInstance().wvShareCaller = data.getStringExtra("caller");

            // The result code picks the channel: 100 sends an SMS, 102 opens WXEntryActivity with
            // type 5, and 103 with type 6.
            if (resultCode == 100){
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                LogManager.getInstance().saveLogToFile("SMS");
                String smsUrl = shareUrl.replace("app", "wap");
                if (shareContent == null) {
                    shareContent = "";
                }
                it.putExtra("sms_body", shareContent+ smsUrl);
                startActivity(it);
                try{
                    JSONObject obj_response = new JSONObject();
                    obj_response.put("errcode",0);
                    obj_response.put("handle","wvSetShareVisibility");
                    obj_response.put("type","sms");
                    // The page is answered only when the caller is non-empty and not the text
                    // "undefined" in any case, so a page that passed an unset variable gets no
                    // call.
                    if (LoginUserCache.getInstance().wvShareCaller != null && LoginUserCache.getInstance().wvShareCaller.equals("") == false
                            && LoginUserCache.getInstance().wvShareCaller.toLowerCase(Locale.CHINA).equals("undefined")==false){
                        // loadUrl runs through post so the script call is queued on the view's own
                        // thread.
                        webView.post(new Runnable(){
                            @Override
                            public void run(){
                                webView.loadUrl("javascript:"+LoginUserCache.getInstance().wvShareCaller+"("+String.valueOf(obj_response)+");");
                            }
                        });
                    }
                }catch (Exception e){}
            }else if (resultCode == 102){
                // The share type and view are stored globally so the share screen can report its
                // outcome back to this page.
                LoginUserCache.getInstance().wvShareType = "wx_session";
                LoginUserCache.getInstance().wvShaerWeb = webView;
                Intent intent = new Intent(this,WXEntryActivity.class);
                intent.putExtra("type",5);// 5会话列表  6朋友圈
                intent.putExtra("title",shareTitle);
                intent.putExtra("content",shareContent);
                intent.putExtra("url",shareUrl);
                intent.putExtra("bitmapUrl",shareImgUrl);
                startActivity(intent);
            }else  if(resultCode == 103){
                LoginUserCache.getInstance().wvShareType = "wx_timeline";
                LoginUserCache.getInstance().wvShaerWeb = webView;
                Intent intent = new Intent(this,WXEntryActivity.class);
                intent.putExtra("type",6);// 5会话列表  6朋友圈
                intent.putExtra("title",shareTitle);
                intent.putExtra("content",shareContent);
                intent.putExtra("url",shareUrl);
                intent.putExtra("bitmapUrl",shareImgUrl);
                startActivity(intent);
            }
        }else if(requestCode == 11002){
            // 11002 is an app-invite share with a fixed title and body and no image. Its link is
            // the server base, plus the download path, plus the logged-in uid, so userInfo must be
            // non-null here.
            String shareTitle = "示例金融";
            String shareContent = "我在用示例金融APP，是由国际金融理财标准委员会（中国）唯一授权认可的，通过它您可以找到新客户，查看同业信息，发表自己的观点，是非常棒的理财师线上工作室。";
            String shareImgUrl = null;
            String uid = LoginUserCache.getInstance().userInfo.uid;
            String shareUrl = URLMacro.KJPCServerURL + URLMacro.P_DOWN_LOAD_ADDR+uid;
            // Code 0 means the picker was dismissed without a choice.
            if (resultCode == 0){
                return ;
            }else if (resultCode == 100){
                Uri uri = Uri.parse("smsto:");
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                LogManager.getInstance().saveLogToFile("SMS");
                it.putExtra("sms_body", shareContent+ shareUrl.replace("app", "wap"));
                startActivity(it);
            }else if (resultCode == 102){
                Intent intent = new Intent(this,WXEntryActivity.class);
                intent.putExtra("type",5);// 5会话列表  6朋友圈
                intent.putExtra("title",shareTitle);
                intent.putExtra("content",shareContent);
                intent.putExtra("url",shareUrl);
                intent.putExtra("bitmapUrl",shareImgUrl);
                startActivity(intent);
            }else if (resultCode == 103){
                Intent intent = new Intent(this,WXEntryActivity.class);
                intent.putExtra("type",6);// 5会话列表  6朋友圈
                intent.putExtra("title",shareTitle);
                intent.putExtra("content",shareContent);
                intent.putExtra("url",shareUrl);
                intent.putExtra("bitmapUrl",shareImgUrl);
                startActivity(intent);
            }
        }else if (requestCode == 100){
            try {
                //扫一扫回调
                JSONObject obj_response;
                // In the scan flow wvShareType must hold a JSON options string; anything else
                // throws JSONException, which is reported below.
                if(LoginUserCache.getInstance().wvShareType ==null){
                    obj_response = new JSONObject();
                }else{
                    obj_response = new JSONObject(LoginUserCache.getInstance().wvShareType);
                }
               //扫描结果
                String result = data == null ? null : data.getStringExtra("QrCodeUrl");
                 final boolean needFlag;
                 String needResult = obj_response.optString("needResult", null);
                if (needResult != null)
                {needFlag = "1".equals(needResult);}
                if (result == null || result.isEmpty())
                 {obj_response.put("errcode", 10003);}/////失败
                else
                 {
                     obj_response.put("errcode", 0);///成功
                     obj_response.put("url",result);
                 }
                obj_response.put("handle","wvCameraQRcode");

                if (LoginUserCache.getInstance().wvShareCaller != null && LoginUserCache.getInstance().wvShareCaller.equals("")== false
                        && LoginUserCache.getInstance().wvShareCaller.toLowerCase(Locale.CHINA).equals("undefined")==false){
                    // The reply goes to the stored wvShaerWeb, not to this activity's webView. All
                    // three shared fields are reset after delivery, or straight away when no view
                    // is stored, so a later result cannot reach an old caller. When the caller
                    // name is empty, they are left untouched.
                    if(LoginUserCache.getInstance().wvShaerWeb != null){
                        LoginUserCache.getInstance().wvShaerWeb.post(new Runnable(){
                                  @Override
                                  public void run(){
                            LoginUserCache.getInstance().wvShaerWeb.loadUrl("javascript:"+ LoginUserCache.getInstance().wvShareCaller +"("+String.valueOf(obj_response) +");");
                                      LoginUserCache.getInstance().wvShareCaller = null;
                                      LoginUserCache.getInstance().wvShareType = null;
                                      LoginUserCache.getInstance().wvShaerWeb = null;
                                  }
                              });
                    }else{
                        LoginUserCache.getInstance().wvShareCaller = null;
                        LoginUserCache.getInstance().wvShareType = null;
                        LoginUserCache.getInstance().wvShaerWeb = null;
                    }
                }
            }catch (Exception e){
                FoundationalTools.markException(e);
            }
        }

    }

}
