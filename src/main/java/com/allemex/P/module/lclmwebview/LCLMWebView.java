/*
 * A WebView subclass that configures itself the same way whichever of its three constructors is
 * used: script, DOM and database storage, an app cache, a fixed viewport and a user agent that
 * carries the network type. Pause, resume and destroy are logged and then passed to the base view.
 * destroy first runs ClearCache, which empties the attached URL history, session cookies, cache
 * and back list, and then tears the view down. The public urlCache field is only read here, so
 * history clearing happens only if an owner assigns it.
 */
package com.allemex.P.module.lclmwebview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.FoundationalTools;

public class LCLMWebView  extends WebView {
    /**
     * Optional history list; ClearCache empties it only when it has been assigned, and skips that
     * step while it is null.
     */
    public URLCache urlCache;
    public Context mContext;

    public LCLMWebView(Context context) {
        super(context);
        Init(context);
    }
    public LCLMWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context);
    }
    public LCLMWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init(context);
    }
    /**
     * Every constructor ends here, and the context must be stored before InitSettings runs because
     * that method reads mContext for directories and the network type.
     */
    private void Init(Context context){
        mContext = context;
        InitSettings();
    }
    @SuppressLint("SetJavaScriptEnabled")
    public void InitSettings(){
        FoundationalTools.LogE("x5WebView","InitSettings");
        WebSettings webSettings = this.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true); // 允许访问文件

        webSettings.setSaveFormData(true);
        // 开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        // 开启 database storage API 功能
        webSettings.setDatabaseEnabled(true);
        // getDir with mode 0 gives an app-private directory, creating it if needed, and its path
        // becomes the database location.
        String databasePath = mContext.getDir("x5datebase", 0).getPath();
        webSettings.setDatabasePath(databasePath);

        // 开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true);

        String appCaceDir = mContext.getDir("x5appcache", 0).getPath();
        // Long.MAX_VALUE sets no practical size limit on the app cache.
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(appCaceDir);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setGeolocationEnabled(true);
        this.setInitialScale(39);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 关闭缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        // API 19 及以上直接加载图片，否则等页面加载完成后再开启
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }
        // 关闭水平、垂直滚动条
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        // 自定义Useragent
        String sUserAgent = webSettings.getUserAgentString();
        // The app tag, build string and network type are appended once, at construction, so a
        // later change of network is not reflected until a new view is made.
        sUserAgent += " FATech/P/" + "2.5.1.29666" + " NetType/"
                + BusinessHelper.getNetWorkType(mContext);
        webSettings.setUserAgentString(sUserAgent);
    }
    @Override
    public void onPause() {
        FoundationalTools.LogE("x5WebView","onPause");
        super.onPause();
    }
    @Override
    public void onResume() {
        FoundationalTools.LogE("x5WebView","onResume");
        super.onResume();
    }
    @Override
    public void destroy() {
        FoundationalTools.LogE("x5WebView","destroy");
        // Cleanup failures are only reported, so super.destroy is still always reached.
        try {
            ClearCache();
            stopLoading();
            clearView();
            removeAllViews();
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
        super.destroy();

    }
    public void ClearCache(){
        if (urlCache != null) {
            urlCache.clearURL();
        }
        try {
            // createInstance must come before getInstance, which throws IllegalStateException if
            // no instance has been created.
            CookieSyncManager.createInstance(mContext);
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            // true also deletes the disk cache files, not just the in-memory resources.
            this.clearCache(true);
            this.clearHistory();
        }catch (Exception ex){
            FoundationalTools.markException(ex);
        }
    }

}
