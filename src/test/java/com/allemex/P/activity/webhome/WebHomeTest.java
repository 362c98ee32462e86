/*
 * Drives features that the home page's script reaches through its bridge: the news list, logging
 * in to the website by QR code, and the payment callback. setUp signs in and keeps the home
 * fragment, and bridge returns the object the page's script calls. The QR test talks to the test
 * server over plain HTTP on both ends: it fetches a new login id first and checks the login status
 * last, with the app's scan and confirm steps in between.
 */
package com.allemex.P.activity.webhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.activity.home.NewsMoreActivity;
import com.allemex.P.module.helper.FATBridge;
import com.allemex.P.module.lclmwebview.LCLMWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WebHomeTest {
    private MainLeftMenuActivity main;
    private WebHomePageFragment home;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        main = AppTestSupport.signIn("13800138000", "123456");
        home = (WebHomePageFragment) main.getFragment("daily");
    }

    /** The bridge object the home page's script calls. */
    private FATBridge bridge() {
        return (FATBridge) shadowOf((WebView) home.webView).getJavascriptInterface("FATBridge");
    }

    @Test
    public void aNewsItemFromTheHomePageOpensItsPage() {
        // An empty JSON argument opens the news list. The list's texts then arrive from the
        // server, hence the 10 second wait.
        bridge().gotoNewsList("{}", "done");
        NewsMoreActivity news = AppTestSupport.next(NewsMoreActivity.class, 5000);
        String title = "货币基金七日年化收益率普遍回落至3%附近";
        assertTrue(AppTestSupport.texts(news).toString(), AppTestSupport.waitFor(() -> AppTestSupport.texts(news).contains(title), 10000));
        // Tapping a news title opens its page in the app's web view. The page URL carries the news
        // id.
        AppTestSupport.tap(news, title);
        LCLMWebViewActivity page = AppTestSupport.next(LCLMWebViewActivity.class, 5000);
        String loaded = shadowOf((WebView) page.webView).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(AppTestSupport.server.url() + "News/Detail.aspx?id=2"));
    }

    @Test
    public void theWebsiteLogsInWithAScannedQrCode() throws Exception {
        // The server hands out a login id and the URL to encode. The id is used at the end to read
        // the login status.
        JSONObject code = get("api/qrCodeService.ashx?switch=NewLoginId");
        File image = qrImage(code.getString("Url"));

        // needResult "0" asks the app to handle the scanned code itself, not to give it back to
        // the page. The app starts the scanner for result.
        bridge().scanQRCode("{\"needResult\":\"0\"}", "scanned");
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // the camera looks at the website's QR code
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, image.getPath())).setup().get();
        // The scanner's result goes back to main, which goes on to open the website login
        // confirmation.
        AppTestSupport.deliverResult(camera, main);

        WebSideLoginAuth auth = AppTestSupport.next(WebSideLoginAuth.class, 10000);
        assertTrue(AppTestSupport.texts(auth).toString(), AppTestSupport.texts(auth).contains("扫描成功，请在手机上确认登录网页版"));
        // Confirming finishes the confirmation page. The server then reports status "1" for this
        // login id.
        AppTestSupport.tap(auth, "登录");
        assertTrue(AppTestSupport.waitFor(auth::isFinishing, 10000));
        assertEquals("1", get("api/qrCodeService.ashx?switch=LoginStatus&loginId=" + code.getString("loginId")).getString("Status"));
    }

    /**
     * A plain HTTP GET on the test server, with the body parsed as UTF-8 JSON. A body that is not
     * JSON makes JSONObject throw.
     */
    private static JSONObject get(String path) throws Exception {
        try (InputStream in = new URL(AppTestSupport.server.url() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * Encodes the text as a 300×300 QR code and writes it to a temporary PNG file, with black for
     * set modules and white for the rest.
     */
    private static File qrImage(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++)
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        File f = File.createTempFile("login-qr", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }

    @Test
    public void anUnpaidWeChatPaymentGivesThePageTheAppsErrorCode() {
        // The bridge gets a complete set of payment fields. The payment entry activity finishes
        // without a completed payment.
        bridge().payWeixin("{\"appid\":\"wx1\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\",\"partnerid\":\"p\","
                + "\"prepayid\":\"w1\",\"sign\":\"s\",\"timestamp\":\"1\"}", "paid");
        com.allemex.P.wxapi.WXPayEntryActivity pay = AppTestSupport.next(com.allemex.P.wxapi.WXPayEntryActivity.class, 5000);
        assertTrue(AppTestSupport.waitFor(pay::isFinishing, 5000));
        // The page is told by a call to its callback "paid". The JSON carries errcode 40002 and
        // names the bridge method as handle, so the page can tell which call failed.
        String script = shadowOf((WebView) home.webView).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:paid(") && script.contains("\"errcode\":40002")
                && script.contains("\"handle\":\"payWeixin\""));
    }
}
