package com.allemex.P;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.Register.AccountSteps.startAndSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.allemex.P.activity.webhome.WebHomePageFragment;
import com.allemex.P.module.globalUI.ProductCenter;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.module.helper.LclmJSBridge;
import com.allemex.P.utils.URLMacro;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AccountHomeTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    /** Robolectric's WebView runs no script: the test calls the bridges as the page's links do. */
    @Test
    public void theMainScreenShowsTheServersHomePageAndItsLinksReachTheBridges() throws Exception {
        MainLeftMenuActivity main = startAndSignIn("13800138000", "123456");
        WebHomePageFragment home = (WebHomePageFragment) main.getSupportFragmentManager()
                .findFragmentByTag(MainLeftMenuActivity.Menu_Daily);
        ShadowWebView web = shadowOf(home.webView);
        String homeUrl = URLMacro.HOMEURL + "/VIPHome/Product_Home.aspx";
        assertTrue(home.webView.getUrl().startsWith(homeUrl + "?userid=10001&"));
        String page;
        try (InputStream in = new URL(homeUrl).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("lclmJSBridge.wvSetTitle(document.title)"));
        assertTrue(page.contains("lclmJSBridge.gotoProductCenter()"));
        LclmJSBridge bridge = (LclmJSBridge) web.getJavascriptInterface("lclmJSBridge");
        bridge.wvSetTitle("理财联盟");
        assertEquals("理财联盟", ((TextView) home.title.findViewById(R.id.tv_title)).getText().toString());

        FATBridge fat = (FATBridge) web.getJavascriptInterface("FATBridge");
        JSONObject user = new JSONObject(fat.getCurrentUserInfo("{}", "done"));
        assertEquals("王晓明", user.getString("username"));
        assertEquals("北京市", user.getString("city"));
        assertTrue(waitFor(() -> web.getLastLoadedUrl().startsWith("javascript:done({"), 2000));
        // a page of another site, reached by a link, is not told who is signed in
        web.getWebViewClient().shouldOverrideUrlLoading(home.webView, "http://other-site.example/page.html");
        JSONObject stranger = new JSONObject(fat.getCurrentUserInfo("{}", null));
        assertEquals(20002, stranger.getInt("errcode"));
        assertFalse(stranger.has("loginToKen") || stranger.has("phone"));
        assertEquals("{}", bridge.getCurrentUserInfo());

        bridge.gotoProductCenter();
        next(ProductCenter.class, 5000);
    }
}
