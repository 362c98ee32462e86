/*
 * Splash screen that plays a loading animation while startup work runs on a background thread,
 * then picks the next screen. onCreate reads the launch extras and the stored guide flag, then
 * starts a thread that loads the dictionary cache and calls BusinessHelper.startWork. The callback
 * from startWork computes a delay and calls gotoNext, which posts the navigation to the
 * main-thread handler. A reload launch goes to LoginActivity; otherwise the guide or register
 * screen opens, carrying any notification extras forward.
 */
package com.allemex.P;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;

import com.allemex.P.Cache.CacheManager;
import com.allemex.P.Cache.DictionaryCache;
import com.allemex.P.Worker.BusinessHelper;
import com.allemex.P.Worker.CallBackFunction;
import com.allemex.P.Worker.LogManager;
import com.allemex.P.activity.Register.LoginActivity;
import com.allemex.P.activity.Register.RegisterViewActivity;

import java.util.Date;

/**
 * Needed for Resources.updateConfiguration in onResume, which is deprecated.
 */
@SuppressWarnings("deprecation")
public class AppStart extends InstrumentedActivity {

    private ImageView mLoading;
    private AnimationDrawable mLoadingAinm;
    private boolean reload = false;
    /**
     * When false, gotoNext opens GuideActivity instead of RegisterViewActivity.
     */
    private boolean showdWelcome = false;  // used to skip Guide Activity

    /**
     * Created as the activity is instantiated on the main thread, so runnables posted from the
     * worker callback run there.
     */
    Handler handler = new Handler();
    Activity localActivity = this;

    String fromNotifationKey;
    int flag;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appstart);
        initView();

        // Save Device Message
        String aa = LogManager.getInstance().GetSystemMessage(this);
        LogManager.getInstance().saveLogToFile("SystemLog@" + aa);
        reload = getIntent().getBooleanExtra("reload", false);

        SharedPreferences sharedPref = this.getSharedPreferences(AppStart.class.getSimpleName(), Activity.MODE_PRIVATE);
        showdWelcome = sharedPref.getBoolean("showdWelcome", false);
        String OldVersionCode = sharedPref.getString("OldVersionCode", "");
        // A stored OldVersionCode that differs from this literal resets the flag, so the guide is
        // shown again.
        if (showdWelcome && !OldVersionCode.equals("2.5.1.29666")) { // 版本号不同时重新显示引导页
            showdWelcome = false;
        }
        localActivity = this;
        fromNotifationKey = getIntent().getStringExtra("fromNotifationKey");
        // Defaults to 6 when the launch intent has no flag extra.
        flag = getIntent().getIntExtra("flag", 6);
        from = getIntent().getStringExtra("from");
        // Set before the loading thread starts, so the startup work has a context to use.
        CacheManager.AppContext = this; // assign app context

        Thread loadingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                nowDate1 = new Date().getTime();
                if (reload)
                    BusinessHelper.getInstance().IsLoading = false;
                DictionaryCache.getInstance().InitData();
                BusinessHelper.getInstance().startWork(localActivity, new CallBackFunction() {

                    @SuppressWarnings("unused")
                    @Override
                    public void OnBusinessReturn(Object result) {
                        nowDate2 = new Date().getTime();
                        delta = nowDate2 - nowDate1;
                        // delta becomes the navigation delay. A 400 ms startup gives 1000, so the
                        // app waits one more second; a 1500 ms startup gives 0, so it moves on at
                        // once.
                        delta = delta < 1000 ? 1000 : 0;
                        long endtime = System.currentTimeMillis();
                        timerCounter = endtime;
                        gotoNext();
                    }

                });
            }
        });
        loadingThread.start();

    }

    long nowDate1;
    long nowDate2;
    long timerCounter;
    long delta;

    private void gotoNext() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent;
                if (reload) { // Reload
                    intent = new Intent(AppStart.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back does not return to
                    // it.
                    finish();
                } else {
                    if (!showdWelcome) {
                        intent = new Intent(AppStart.this, GuideActivity.class);
                    } else {
                        intent = new Intent(AppStart.this, RegisterViewActivity.class);
                    }
                    // jpush
                    if (fromNotifationKey != null) {
                        // Notification extras are forwarded only when the launch carried
                        // fromNotifationKey.
                        intent.putExtra("fromNotifationKey", fromNotifationKey);
                        intent.putExtra("flag", flag);
                        intent.putExtra("from", from);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        }, delta);
    }

    private void initView() {
        mLoading = (ImageView) findViewById(R.id.iv_loading);
        mLoading.setBackgroundResource(R.drawable.loadstyle);
        mLoadingAinm = (AnimationDrawable) mLoading.getBackground();
        // The animation is started from the pre-draw callback, which defers it until the view is
        // about to draw.
        mLoading.getViewTreeObserver().addOnPreDrawListener(listener);
    }

    ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

        @Override
        public boolean onPreDraw() {
            mLoadingAinm.start();
            // Returning true lets the pending draw go ahead.
            return true;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default handling finishes this activity, an explicit home intent brings up the
        // launcher.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // don't let the font change
        Resources resource = getResources();
        Configuration c = resource.getConfiguration();
        // Pins text scale to 1.0, so the system font-size setting does not enlarge this screen's
        // text.
        c.fontScale = 1.0f;
        resource.updateConfiguration(c, resource.getDisplayMetrics());
    }

}
