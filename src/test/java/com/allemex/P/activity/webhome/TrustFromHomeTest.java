/*
 * Opens a trust's detail page from the home page's script before any trust list has been loaded.
 * It checks that the app downloads the trust first, shows it, and answers the page's callback. A
 * second call with a code unknown to the server must answer with an error code and open nothing.
 */
package com.allemex.P.activity.webhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.activity.trustDetail.TrustDetailActivity;
import com.allemex.P.module.helper.FATBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrustFromHomeTest {

    /** A trust the home page names before any trust list was opened is downloaded first; a code the server lacks answers 10003. */
    @Test
    public void aTrustNotYetLoadedIsDownloadedThenShown() throws Exception {
        AppTestSupport.install();
        MainLeftMenuActivity main = AppTestSupport.signIn("13800138000", "123456");
        WebHomePageFragment home = (WebHomePageFragment) main.getFragment("daily");
        WebView web = (WebView) home.webView;
        // The bridge the page's script calls, taken from the WebView and called here as the script
        // would call it.
        FATBridge bridge = (FATBridge) shadowOf(web).getJavascriptInterface("FATBridge");

        // The code names a trust that the app has not yet loaded, since no trust list was opened.
        // The detail page can only show its name after a download, hence the 10 second wait.
        bridge.gotoTrustDetail("{\"trustCode\":\"PAT0127\"}", "opened");
        TrustDetailActivity detail = AppTestSupport.next(TrustDetailActivity.class, 10000);
        assertEquals("平安财富·汇泰127号集合资金信托", detail.trustDetailUI.pdtNameView.getText().toString());
        // The app answers the page by loading a javascript: URL that calls the named callback,
        // "opened", with a JSON result.
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:opened("), 3000));
        // errcode 0 in that result means the page was opened.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"errcode\":0"));

        // A code the server does not know. The answer goes to the callback "missing" with errcode
        // 10003.
        bridge.gotoTrustDetail("{\"trustCode\":\"NOSUCH01\"}", "missing");
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:missing("), 10000));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"errcode\":10003"));
        // For the unknown code no activity may be started at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
