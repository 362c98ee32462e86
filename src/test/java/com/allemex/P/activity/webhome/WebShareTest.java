/*
 * Checks the share center reached from the home page. FATBridge.wvShareCenter, given a JSON of
 * title, content, icon and URL, starts the share-mode chooser for a result. Each path clicks one
 * mode, delivers the chooser's result to the main activity and reads what follows. SMS is answered
 * at once by a javascript: callback into the home page. WeChat goes through WXEntryActivity: the
 * request is read from the recording WXAPIFactory, and the page is told only after that activity
 * finishes.
 */
package com.allemex.P.activity.webhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.activity.productdetail.SelectRecommendModeActivity2;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page shares a page by SMS and to a WeChat friend; the page hears back from each. */
@RunWith(RobolectricTestRunner.class)
public class WebShareTest {
    /**
     * Set at the start of the test, before share() reads it.
     */
    private MainLeftMenuActivity main;
    private WebView home;

    /**
     * Starts a share with the callback name page.shared and builds the chooser from the intent
     * main started for a result; each call uses up one started intent, so it runs once per share.
     */
    private SelectRecommendModeActivity2 share() {
        String url = AppTestSupport.server.url() + "app/ShareNews.aspx?id=2";
        ((FATBridge) shadowOf(home).getJavascriptInterface("FATBridge")).wvShareCenter("{\"title\":\"理财资讯\","
                + "\"content\":\"货币基金收益回落 \",\"wxIcon\":\"\",\"url\":\"" + url + "\"}", "page.shared");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        SelectRecommendModeActivity2 modes = Robolectric.buildActivity(SelectRecommendModeActivity2.class, open).setup().get();
        // Weibo is not offered for a page
        assertTrue(AppTestSupport.texts(modes).toString(), !modes.findViewById(R.id.iv_wb_recommend).isShown());
        return modes;
    }

    @Test
    public void aPageIsSharedBySmsAndToAWeChatFriend() throws Exception {
        AppTestSupport.install();
        main = AppTestSupport.signIn("13800138000", "123456");
        home = ((WebHomePageFragment) main.getFragment("daily")).webView;

        SelectRecommendModeActivity2 modes = share();
        modes.findViewById(R.id.iv_sms_recommend).performClick();
        // Hands the chooser's result to main, the activity that started it, which then acts on the
        // picked mode.
        AppTestSupport.deliverResult(modes, main);
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the content followed by the share URL with app/ turned into wap/; WeChat
        // below gets the app/ URL unchanged. The content's trailing space separates the two.
        assertEquals("货币基金收益回落 " + AppTestSupport.server.url() + "wap/ShareNews.aspx?id=2", sms.getStringExtra("sms_body"));
        // For SMS the page is told at once: a javascript: call to the page.shared callback
        // carrying errcode 0 and handle sms.
        String told = shadowOf(home).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:") && told.contains("(\"page.shared\",{")
                && told.contains("\"errcode\":0") && told.contains("\"handle\":\"sms\""));

        modes = share();
        modes.findViewById(R.id.iv_wx_recommend).performClick();
        AppTestSupport.deliverResult(modes, main);
        // sentMessages keeps every request sent so far, so the count is taken first and the new
        // request is read at that index.
        int before = WXAPIFactory.sentMessages.size();
        // The first WXEntryActivity started sends the request; the one awaited further down
        // carries WeChat's answer.
        AppTestSupport.next(WXEntryActivity.class, 5000);
        assertEquals(before + 1, WXAPIFactory.sentMessages.size());
        SendMessageToWX.Req sent = WXAPIFactory.sentMessages.get(before);
        // The session scene is a single friend's chat.
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertEquals("货币基金收益回落 " + AppTestSupport.server.url() + "app/ShareNews.aspx?id=2",
                ((WXTextObject) sent.message.mediaObject).text);
        // WeChat answers; the page hears it
        WXEntryActivity answer = AppTestSupport.next(WXEntryActivity.class, 5000);
        assertTrue(AppTestSupport.waitFor(answer::isFinishing, 5000));
        // The callback comes only after the answer activity finishes, so the test waits for it;
        // the wait's result is not asserted, and the assertion below reports the URL if it fails.
        AppTestSupport.waitFor(() -> shadowOf(home).getLastLoadedUrl().startsWith("javascript:page.shared("), 5000);
        told = shadowOf(home).getLastLoadedUrl();
        assertTrue(told, told.startsWith("javascript:page.shared(") && told.contains("\"errcode\":0")
                && told.contains("\"type\":\"wx_session\""));
    }
}
