/*
 * Follows the new-customer red dot on the home page. The home web view learns of it through
 * evaluated javascript calling lclm_js.handleRedDotNewCustomer with '0' or '1'. A customer client
 * sends an AddPlanner@ command with its JSON profile, which turns the dot on. After the planner
 * opens that customer's info page, the home page must load again before it is told the dot is off.
 * Checks read only the shadow's last evaluated javascript, so each wait matches the latest call.
 */
package com.allemex.P.chat;

import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.XmppTestServer;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.allemex.P.activity.webhome.WebHomePageFragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home page hears of a new customer (its red dot) until the planner has opened him. */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeRedDotTest {
    @Before
    public void setUp() throws Exception {
        ChatSteps.install();
    }

    @AfterClass
    public static void stopServer() {
        XmppTestServer.stop();
    }

    @Test
    public void aNewCustomersDotReachesTheHomePageUntilHeIsOpened() throws Exception {
        MainLeftMenuActivity main = ChatSteps.signIn();
        WebView home = ((WebHomePageFragment) main.getFragment("daily")).webView;
        String dot = "javascript:lclm_js.handleRedDotNewCustomer('%s')";
        // Right after sign-in the home page is told there is no new customer.
        assertTrue(waitFor(() -> String.format(dot, "0").equals(shadowOf(home).getLastEvaluatedJavascript()), 5000));

        try (ChatCustomer wu = new ChatCustomer("50000004")) {
            JSONObject ws = new JSONObject().put("Id", "50000004").put("NickName", "吴刚").put("Sex", "0").put("CreateDate", "1765700000000");
            // The body is the AddPlanner@ prefix followed by the profile JSON, sent to the
            // planner's id.
            wu.send(ChatSteps.PLANNER, "AddPlanner@" + ws);
            assertTrue(shadowOf(home).getLastEvaluatedJavascript(),
                    waitFor(() -> String.format(dot, "1").equals(shadowOf(home).getLastEvaluatedJavascript()), 10000));
        }

        // the planner opens the new customer
        Robolectric.buildActivity(CustomerInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomerInfoActivity.class)
                .putExtra("customerId", "50000004")).setup();
        // then, on the home page, a link and back: the home page loads again and hears the dot is gone
        assertTrue(shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, AppTestSupport.server.url() + "WebPage/Notification.aspx"));
        shadowOf(home).performSuccessfulPageLoadClientCallbacks(); // pages load from now on
        // Back on the main activity returns the web view from the link to the home page, which
        // loads and is sent the dot call again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(home).getLastLoadedUrl().contains("VIPHome/Product_Home.aspx"));
        assertTrue(shadowOf(home).getLastEvaluatedJavascript(),
                waitFor(() -> String.format(dot, "0").equals(shadowOf(home).getLastEvaluatedJavascript()), 5000));
    }
}
