/*
 * Drives the in-app browser under Robolectric. After sign-in, the home page's web view asks for a
 * new page through its FATBridge script interface, and the test picks up the LCLMWebViewActivity
 * that opens. It then does what the loaded page's script would do: it sets a title and shows the
 * share button. It also hands the page's WebViewClient a phone link, a mail link and an ordinary
 * page link. Every check reads the shadow web view's last loaded URL or the next started intent,
 * so each step must come right after the action whose result it inspects.
 */
package com.allemex.P.activity.webhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.module.helper.LclmJSBridge;
import com.allemex.P.module.lclmwebview.LCLMWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An in-app web page opened from the home page; the test plays the pages' script and links. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void aPageOpensFollowsLinksShowsItsTitleAndShareAndGoesBack() throws Exception {
        AppTestSupport.install();
        MainLeftMenuActivity main = AppTestSupport.signIn("13800138000", "123456");
        // The home fragment's web view carries the FATBridge object that the page script would
        // call; wvNew takes a JSON argument and a callback name, which is empty here.
        WebView home = ((WebHomePageFragment) main.getFragment("daily")).webView;
        String first = AppTestSupport.server.url() + "News/Detail.aspx?id=2";
        ((FATBridge) shadowOf(home).getJavascriptInterface("FATBridge")).wvNew("{\"url\":\"" + first + "\"}", "");

        // Waits up to five seconds for the page activity that wvNew starts.
        LCLMWebViewActivity page = AppTestSupport.next(LCLMWebViewActivity.class, 5000);
        WebView web = page.webView;
        String firstLoaded = shadowOf(web).getLastLoadedUrl();
        // The page loads the asked URL with the signed-in user's id, a uuid and target_device=app
        // appended; the URL already has a query, so they join with '&'. The uuid varies, so only
        // the start and end are checked.
        assertTrue(firstLoaded, firstLoaded.startsWith(first + "&userid=10001&uuid=") && firstLoaded.endsWith("&target_device=app"));

        // the page names itself and offers a share button, which asks the page for its share
        ((FATBridge) shadowOf(web).getJavascriptInterface("FATBridge")).wvSetTitle("{\"title\":\"理财资讯\"}", "");
        assertTrue(AppTestSupport.texts(page).toString(), AppTestSupport.texts(page).contains("理财资讯"));
        ((LclmJSBridge) shadowOf(web).getJavascriptInterface("lclmJSBridge")).wvSetShareVisibility(true);
        // With sharing made visible, the right icon loads a javascript: URL that asks the page for
        // its share data instead of sharing by itself.
        page.findViewById(R.id.iv_right1).performClick();
        assertEquals("javascript:lclm_js.handleWebShare()", shadowOf(web).getLastLoadedUrl());

        // links: a phone number and a mail address go to the system's apps, a page opens here
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A true result means the client handled the link itself and the web view does not load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:95588"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:95588", call.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:service@example.com"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());
        String second = AppTestSupport.server.url() + "News/Detail.aspx?id=1";
        // A page link is also taken over, but it is reloaded in this same web view with the user
        // parameters added, so the history now holds two pages.
        assertTrue(client.shouldOverrideUrlLoading(web, second));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(second + "&userid=10001"));

        // back: the first page again, then the page closes
        page.findViewById(R.id.iv_left).performClick();
        // Going back in the web view's history shows up in the shadow as the first page's full
        // URL, uuid included.
        assertEquals(firstLoaded, shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        // With the history back at its first page, the back key finishes the activity instead of
        // going further back.
        assertTrue(page.isFinishing());
    }
}
