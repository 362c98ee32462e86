/*
 * Covers how a planner adds customers. A customer can be found by phone search or by scanning a QR
 * code, either from the add screen or from the customer home. The test also checks the errors for
 * a malformed or unknown phone and for a QR code that does not belong to a customer. A scan is
 * simulated by downloading a code image from the server into the cache directory and putting its
 * path in CaptureActivity.EXTRA_IMAGE_PATH. The CaptureActivity is built directly from the intent
 * the app started, and its result is delivered back to the activity that is waiting. Native
 * graphics mode gives that screen real bitmap support for these images.
 */
package com.allemex.P.activity.customer;

import static com.allemex.P.AppTestSupport.deliverResult;
import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.activity.PersonalCenter.CustomerInfoActivity;
import com.zbar.lib.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerAddTest {

    /**
     * The top-right button on the customer home opens the add screen.
     */
    private static AddCustomerActivity openAdd(CustomerHomeFragment home) {
        CustomerSteps.view(home, R.id.iv_right1).performClick();
        return next(AddCustomerActivity.class, 5000);
    }

    /**
     * Message of the latest alert dialog, or null when no alert has been shown.
     */
    private static String latestAlertMessage() {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /**
     * Types the phone into the search field and taps search; the lookup result arrives later.
     */
    private static void searchPhone(AddCustomerActivity add, String phone) {
        ((EditText) add.findViewById(R.id.et_search)).setText(phone);
        add.findViewById(R.id.tv_search).performClick();
    }

    /**
     * The customer page opened for a found customer: "添加为客户" adds them. The layout shows both
     * buttons until the page has the customer, then only the one that fits.
     */
    private static void addOnInfoPage() {
        // The page first shows only the add button once it has loaded the customer. After the
        // click, the talk button must replace it, which confirms the customer was added.
        CustomerInfoActivity info = next(CustomerInfoActivity.class, 10000);
        assertTrue(waitFor(() -> info.personalCenterUIC.addCusBtn.isShown() && !info.personalCenterUIC.talkBtn.isShown(), 10000));
        info.personalCenterUIC.addCusBtn.performClick();
        assertTrue(waitFor(() -> info.personalCenterUIC.talkBtn.isShown() && !info.personalCenterUIC.addCusBtn.isShown(), 10000));
    }

    /** The picture of a customer's QR code, as the stand-in server shows it. */
    private static File qrImage(String customerId) throws Exception {
        // One file per customer id in the cache directory; REPLACE_EXISTING lets a repeated
        // download overwrite it.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr_" + customerId + ".png");
        try (InputStream in = new URL(AppTestSupport.server.url() + "qrcode/customer_" + customerId + ".png").openStream()) {
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return f;
    }

    @Test
    public void aPlannerAddsOneCustomerByPhoneAndOneByQrCode() throws Exception {
        MainLeftMenuActivity main = CustomerSteps.signIn();
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(main);
        AddCustomerActivity add = openAdd(home);

        // The customer found by this phone search is added on the page that opens.
        searchPhone(add, "13844445555");
        addOnInfoPage();

        // The add screen must be in front again, with its scan entry showing, before it is tapped.
        assertTrue(waitFor(() -> AppTestSupport.texts(add).contains("扫一扫"), 5000));
        AppTestSupport.tap(add, "扫一扫");
        // Takes the intent the add screen started for a result and runs the capture screen from it
        // with the image path.
        Intent scan = shadowOf(add).getNextStartedActivityForResult().intent;
        scan.putExtra(CaptureActivity.EXTRA_IMAGE_PATH, qrImage("50000005").getPath());
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scan result goes back to the add screen, which opens the info page of the scanned
        // customer.
        deliverResult(camera, add);
        addOnInfoPage();

        // Closing the add screen returns to the home fragment, whose list must now hold both added
        // customers.
        add.finish();
        assertTrue(CustomerSteps.customerNames(home).containsAll(java.util.Arrays.asList("吴刚", "郑丽")));
    }

    @Test
    public void anUnknownPhoneNumberIsNotFound() throws Exception {
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(CustomerSteps.signIn());
        AddCustomerActivity add = openAdd(home);
        // A seven-digit number gets the wrong-number alert. An eleven-digit number unknown to the
        // server gets the not-found alert, which is allowed 10 s.
        searchPhone(add, "1381234");
        assertTrue(waitFor(() -> "错误的手机号".equals(latestAlertMessage()), 5000));
        searchPhone(add, "13812345678");
        assertTrue(waitFor(() -> "没有找到当前客户".equals(latestAlertMessage()), 10000));
    }

    @Test
    public void aScanFromTheCustomerHomeOpensTheCustomerAndAnUnknownCodeIsRefused() throws Exception {
        MainLeftMenuActivity main = CustomerSteps.signIn();
        CustomerHomeFragment home = CustomerSteps.openCustomerHome(main);
        // Scanning from the home starts the capture for a result from the main activity, so the
        // result is delivered there.
        CustomerSteps.view(home, R.id.iv_right2).performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        scan.putExtra(CaptureActivity.EXTRA_IMAGE_PATH, qrImage("50000003").getPath());
        deliverResult(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get(), main);
        CustomerInfoActivity info = next(CustomerInfoActivity.class, 10000);
        // The info page opens for exactly the customer id in the scanned code.
        assertEquals("50000003", info.customerId);

        CustomerSteps.view(home, R.id.iv_right2).performClick();
        scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // A planner's QR code is scanned instead of a customer's. The customer lookup fails and a
        // toast reports it.
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "planner.png");
        try (InputStream in = new URL(AppTestSupport.server.url() + "qrcode/planner_10002.png").openStream()) {
            Files.copy(in, other.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        scan.putExtra(CaptureActivity.EXTRA_IMAGE_PATH, other.getPath());
        deliverResult(Robolectric.buildActivity(CaptureActivity.class, scan).setup().get(), main);
        assertTrue(waitFor(() -> "获取客户信息失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }
}
