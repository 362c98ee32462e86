/*
 * A WebViewClient that connects page loading to the shared URLCache and to LclmJSBridge state.
 * onPageStarted hides sharing and raises isRefresh, and onPageFinished clears it, re-enables
 * images and refreshes the fragment's red dot. Every link is intercepted: tel, mailto and geo go
 * to system intents, and anything else is rewritten, pushed onto the history and loaded in the
 * same view, with the back icon hidden only on a fragment's first page. A load error is replaced
 * by a bundled 404 page, which is also pushed onto the history.
 */
package com.allemex.P.module.lclmwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.Cache.ViewManager;
import com.allemex.P.R;
import com.allemex.P.module.helper.LclmJSBridge;
import com.allemex.P.module.helper.URLHelper;

/**
 * web客户端，获取执行状态
 */
public class LCLMWebViewClient extends WebViewClient {

    URLCache urlCache;
    Activity activity;
    LclmJSBridge lclmJSBridge;
    public ProgressBar pb;
    public LCLMWebViewClient(Activity activity, URLCache urlCache,LclmJSBridge lclmJSBridge,ProgressBar pb) {
        this.activity = activity;
        this.urlCache = urlCache;
        this.lclmJSBridge = lclmJSBridge;
        this.pb = pb;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
       // This pairs with LCLMWebView, which starts with images off below API 19.
       if(!view.getSettings().getLoadsImagesAutomatically()) {
           view.getSettings().setLoadsImagesAutomatically(true);
       }
        // RefRedDot is called only when the bridge is fragment-hosted and the fragment is
        // registered with ViewManager.
        if (lclmJSBridge.isFragment) {
            if (ViewManager.getInstance().webHomePageFragment != null) {
                ViewManager.getInstance().webHomePageFragment.RefRedDot();
            }
        }
        // isRefresh is true from onPageStarted until the page finishes.
        lclmJSBridge.isRefresh = false;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any certificate error cancels the load, so the page never loads past that error.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        lclmJSBridge.wvSetShareVisibility(false);
        lclmJSBridge.isRefresh = true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // Loading is stopped and the view cleared before the local error page is shown.
        view.stopLoading();
        view.clearView();
        // A size of 1 means the failed load was the first page. In fragment mode the page shown
        // depends on isVip; every other case shows 404.html. Because addURL skips a URL equal to
        // the top entry, repeated errors do not stack extra entries.
        if (urlCache.getSize() == 1 && lclmJSBridge.isFragment){
            String NewUrl = "";
            if(LoginUserCache.getInstance().isVip()) {
              NewUrl = "file:///android_asset/resWV.bundle/404.html";
            }else{
              NewUrl = "file:///android_asset/resWV.bundle/404-p.html";
            }
            urlCache.addURL(NewUrl);
            view.loadUrl(NewUrl);
        }else {
            String NewUrl = "file:///android_asset/resWV.bundle/404.html";
            urlCache.addURL(NewUrl);
            view.loadUrl(NewUrl);
        }
        lclmJSBridge.wvSetTitle("");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(url.startsWith("tel:")){
            // ACTION_CALL dials at once rather than opening the dialer, and it needs the
            // call-phone permission.
            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse(url));
            activity.startActivity(intent);
        }else if ((url != null && url.startsWith("mailto:")) || url.startsWith("geo:")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(i);
        } else {
            String NewUrl = "";
            NewUrl = com.allemex.P.module.helper.URLHelper.UpdateURLParameters(url);
            urlCache.addURL(NewUrl);
            // The check runs after the push, so a size of 1 means this is the first page; a
            // fragment-hosted first page hides the back icon and clears the title.
            if (urlCache.getSize() == 1 && lclmJSBridge.isFragment){
                lclmJSBridge.wvSetTitle("");
                activity.findViewById(R.id.iv_left).setVisibility(View.GONE);
            }else {
                activity.findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
            }
            view.loadUrl(NewUrl);
        }
        // Always returning true means the WebView never loads a URL by itself; every navigation
        // passes through here, so it is rewritten and recorded first.
        return true;
    }
}
