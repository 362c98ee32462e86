/*
 * Robolectric test of the in-app update path. A second StubServer serves the sample data edited to
 * offer a newer version, and URLMacro's main server address is switched to it. After sign-in the
 * offer dialog must show the new version and its description. Tapping update must show a progress
 * dialog and leave a file on disk identical, byte for byte, to the package that server serves.
 */
package com.allemex.P;

import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.Register.AccountSteps.startAndSignIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.allemex.P.Model.WebServiceType;
import com.allemex.P.utils.FileUtils;
import com.allemex.P.utils.URLMacro;
import com.allemex.P.utils.UpdateManager;
import com.allemex.stub.server.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountUpdateTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    /** A second stand-in whose data offers 2.6.0; the version check (GetNewClient) asks it. */
    @Test
    public void aNewerVersionIsOfferedAndDownloadedFromTheServer() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/sample-data.json")), StandardCharsets.UTF_8));
        // Only the first NewestVersion entry is edited; its version, description and file path are
        // what the dialog and the download below are checked against.
        data.getJSONArray("NewestVersion").getJSONObject(0).put("Version", "2.6.0.30100")
                .put("Version_describe", "新增产品对比").put("File", "/download/FinancialP_2.6.0.30100.apk");
        File dataFile = File.createTempFile("newer", ".json");
        Files.write(dataFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer newer = StubServer.start(0, dataFile.getPath());
        // WebServiceType fixes the other calls' addresses when it loads: they stay on the first stand-in
        assertTrue(WebServiceType.WebServiceType_login.startsWith(URLMacro.KJPCServerURL));
        // Not restored in finally: the next test's install sets it again.
        URLMacro.KJPCServerURL = newer.url();
        try {
            startAndSignIn("13800138000", "123456");
            // the offer itself: the sign-in's progress dialog is an AlertDialog too
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                    && "发现新版本2.6.0".equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())), 30000));
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("发现新版本2.6.0", shadowOf(offer).getTitle().toString());
            assertEquals("新增产品对比", shadowOf(offer).getMessage().toString());
            // The update action is on the negative button, so that is the one clicked.
            assertEquals("立即更新", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // from here the main looper runs only the click: once it has handled the finished
            // download the app hands the package to the installer and exits (System.exit)
            for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++)
                shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

            byte[] served;
            // The expected bytes come from the same path the app downloads.
            try (InputStream in = new URL(newer.origin() + "/download/FinancialP_2.6.0.30100.apk").openStream()) {
                served = in.readAllBytes();
            }
            File apk = new File(FileUtils.getDownLoadPath() + UpdateManager.UPDATE_SAVENAME);
            // The main looper is left alone here and the download runs on its own thread, so the
            // file size is polled for up to 10 s before the bytes are compared.
            long end = System.currentTimeMillis() + 10000;
            while (apk.length() < served.length && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
            Thread.sleep(300); // the download thread's last messages, left unhandled

        } finally {
            // Runs even when an assertion fails, so the second server never outlives the test.
            newer.stop();
        }
    }
}
