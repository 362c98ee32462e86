/*
 * Drives the home page fragment of the main screen: the top-right button, back navigation with the
 * app's error page and the leaving dialog, and file input for pictures. setUp signs in and records
 * the first URL the fragment loaded as homeUrl, the point every navigation check returns to.
 * loaded reads the WebView's last loaded URL, which also catches the javascript: URLs the app runs
 * in the page. ImageInput stands in for what the WebView passes for an image file input.
 */
package com.allemex.P.activity.webhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.module.helper.LclmJSBridge;
import com.allemex.P.module.lclmwebview.LCLMWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** The home page of the main screen. The page's script is played by the test, calling the bridges as the page would. */
@RunWith(RobolectricTestRunner.class)
public class WebHomePageTest {
    private MainLeftMenuActivity main;
    private WebHomePageFragment home;
    /**
     * The URL loaded right after sign-in. Back steps and the error-page recovery are expected to
     * return to exactly this URL.
     */
    private String homeUrl;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        main = AppTestSupport.signIn("13800138000", "123456");
        home = (WebHomePageFragment) main.getFragment("daily");
        homeUrl = loaded();
    }

    private WebView web() {
        return home.webView;
    }

    /**
     * Includes javascript: URLs, so it also shows which script the app last ran in the page.
     */
    private String loaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /**
     * Sends a back key press to the main activity, then runs the main looper so that navigation or
     * dialogs the app posts have happened before the caller checks them.
     */
    private void back() {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theTopRightButtonOpensTheMessageBoxOrSharesThePage() {
        // The home URL carries the signed-in user's id, a uuid, and a target_device marker at the
        // end.
        assertTrue(homeUrl, homeUrl.startsWith(AppTestSupport.server.url() + "VIPHome/Product_Home.aspx?userid=10001&uuid="));
        assertTrue(homeUrl, homeUrl.endsWith("&target_device=app"));

        // the home page shows its message box button
        ((LclmJSBridge) shadowOf(web()).getJavascriptInterface("lclmJSBridge")).wvSetShareVisibility(true);
        main.findViewById(R.id.iv_right1).performClick();
        LCLMWebViewActivity box = AppTestSupport.next(LCLMWebViewActivity.class, 5000);
        String url = shadowOf((WebView) box.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppTestSupport.server.url() + "WebPage/Notification.aspx?userid=10001"));

        // a page that can be shared shows the share button instead, which asks the page for its share
        ((FATBridge) shadowOf(web()).getJavascriptInterface("FATBridge")).wvSetShareVisibility("{\"isShow\":\"1\",\"type\":\"0\"}", "");
        main.findViewById(R.id.iv_right1).performClick();
        assertEquals("javascript:lclm_js.handleWebShare()", loaded());
    }

    @Test
    public void backWalksTheHistoryThenAsksBeforeLeaving() throws Exception {
        // the home page fails to load: the app's own error page (the sample planner is a VIP)
        shadowOf(web()).getWebViewClient().onReceivedError(web(), -2, "net::ERR_NAME_NOT_RESOLVED", homeUrl);
        assertEquals("file:///android_asset/resWV.bundle/404.html", loaded());
        // The asset itself is read to confirm that it really is the load-failure page.
        try (InputStream page = main.getAssets().open("resWV.bundle/404.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("加载失败"));
        }
        // Back from the error page reloads the home URL instead of leaving.
        back();
        assertEquals(homeUrl, loaded());

        // a link on the home page, and back
        String link = AppTestSupport.server.url() + "WebPage/PersonPoint.aspx?id=10001";
        // Returning true means the app handles the link itself. It loads the link with the user id
        // added.
        assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), link));
        assertTrue(loaded(), loaded().startsWith(link + "&userid=10001"));
        // The left arrow shows only while a page other than home is loaded. Tapping it goes back
        // and hides it again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_left).getVisibility());
        main.findViewById(R.id.iv_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(homeUrl, loaded());
        assertEquals(View.GONE, main.findViewById(R.id.iv_left).getVisibility());

        // back on the home page itself
        AlertDialog exit = AppTestSupport.alertAfter(this::back, 5000);
        assertTrue(exit.isShowing());
        assertEquals("确定退出理财联盟？", shadowOf(exit).getMessage().toString());
        // The check after the positive button is only that the main activity is not finishing.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPageGetsThePickedOrTakenPicture() throws Exception {
        WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
        // A one-slot array, so the lambda can store the URIs it receives while the variable stays
        // effectively final.
        Uri[][] given = new Uri[1][];
        ValueCallback<Uri[]> input = uris -> given[0] = uris;

        // <input type=file>: pick from the album
        tapOption(AppTestSupport.alertAfter(() -> chrome.onShowFileChooser(web(), input, new ImageInput()), 5000), "相册");
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("photo", ".jpg");
        Files.write(picked.toPath(), new byte[] { 1, 2, 3 });
        // -1 is RESULT_OK. The picked file's URI in the result data must reach the page's callback
        // unchanged.
        shadowOf(main).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Uri[] { Uri.fromFile(picked) }, given[0]);

        // again, taking a photo: the camera writes where the app asked
        given[0] = null;
        // The camera option starts an image capture whose output URI the app chooses in advance.
        tapOption(AppTestSupport.alertAfter(() -> chrome.onShowFileChooser(web(), input, new ImageInput()), 5000), "拍照");
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the file in the camera's place.
        Files.write(new File(photo.getPath()).toPath(), new byte[] { 4, 5, 6 });
        // The result carries no data, so the app has to answer the page with the URI it put in
        // EXTRA_OUTPUT.
        shadowOf(main).receiveResult(capture, -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Uri[] { photo }, given[0]);
    }

    /**
     * Checks the dialog's title, clicks every item whose text equals the given one, then runs the
     * looper. If no item matches, nothing is clicked, and the caller's next step fails.
     */
    private static void tapOption(AlertDialog options, String item) {
        assertEquals("操作", shadowOf(options).getTitle().toString());
        CharSequence[] items = shadowOf(options).getItems();
        for (int i = 0; i < items.length; i++)
            if (item.contentEquals(items[i]))
                shadowOf(options).clickOnItem(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the WebView hands over for an image input. */
    private static final class ImageInput extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[] { "image/*" };
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            return null;
        }
    }
}
