/*
 * Runs the planner certification flow through the app's own screens against the test server, for a
 * planner who is not yet certified. setUp saves that planner's server record and tearDown puts it
 * back, so a successful certification in one test cannot leave the planner certified for the next.
 * Each test first calls open, which signs in, taps the certificate row in the personal centre and
 * returns the form. submit then fills the two fields and confirms.
 */
package com.allemex.P.activity.qualification;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.R;
import com.allemex.P.activity.PersonalCenter.PersonalSteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QualificationTest {
    /** 陈志强, not certified yet. */
    private static final String PHONE = "13700137000", PASSWORD = "112233", ID = "10003";
    /**
     * The planner's server record as it was before the test. tearDown hands it back to the server
     * whatever the test changed.
     */
    private JSONObject before;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        before = AppTestSupport.server.planner(ID);
    }

    @After
    public void tearDown() {
        AppTestSupport.server.restorePlanner(before);
    }

    /**
     * Returns the certification form started by tapping the certificate row, and fails if it does
     * not appear within 5 seconds.
     */
    private QualificationActivity open() {
        PersonalSteps.signIn(PHONE, PASSWORD);
        View center = PersonalSteps.openCenter().getView();
        center.findViewById(R.id.rl_certificate).performClick();
        return AppTestSupport.next(QualificationActivity.class, 5000);
    }

    /**
     * Overwrites both fields on every call, so one form can be submitted again with new values, as
     * the refusal test does.
     */
    private static void submit(QualificationActivity form, String name, String idNo) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_certificate)).setText(idNo);
        form.findViewById(R.id.tv_sure).performClick();
    }

    /**
     * Gives null while no dialog has been shown. A dialog without a message yields the text
     * "null", so a waitFor on an exact message keeps polling until the right dialog is up.
     */
    private static String latestAlertMessage() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(org.robolectric.Shadows.shadowOf(alert).getMessage());
    }

    @Test
    public void certifyingWithMyIdCardShowsTheSuccessPageAndMyCentreAfterANewStart() {
        // The success page takes up to 10 seconds because the certification goes out to the server
        // and comes back before the page opens.
        QualificationActivity form = open();
        submit(form, "张伟", "310101198506201234");
        QualificationSuccessActivity done = AppTestSupport.next(QualificationSuccessActivity.class, 10000);
        // the page's GetPlannerById reply handled before the new start: only it gives the cached
        // user the certifying body (the certification's own reply does not)
        assertTrue(AppTestSupport.waitFor(() -> "FPSB China".equals(LoginUserCache.getInstance().userInfo.CertificationOrg), 5000));
        // The certified badge on the success page has to be visible, and the name on the page has
        // to be the one submitted, not the planner's stored name.
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_afp).getVisibility());
        assertEquals("张伟", text(done.getWindow().getDecorView(), R.id.tv_name));

        // Signing in again stands for the new start. The centre opened afterwards has to show the
        // certified row, the submitted name, the real-name mark and the expiry line, which proves
        // the certification outlasted the first session.
        PersonalSteps.signIn(PHONE, PASSWORD);
        View center = PersonalSteps.openCenter().getView();
        assertTrue(AppTestSupport.waitFor(() -> center.findViewById(R.id.rl_afp).getVisibility() == View.VISIBLE, 5000));
        assertEquals("张伟", text(center, R.id.tv_plannerName));
        assertEquals(View.VISIBLE, center.findViewById(R.id.iv_realname).getVisibility());
        assertEquals("到期日  2030-12-31", text(center, R.id.tv_afp_info));
    }

    @Test
    public void anUnknownIdAndAnIdCertifiedByAnotherPlannerAreRefused() {
        QualificationActivity form = open();
        submit(form, "陈志强", "110101199001011234");
        // An ID number that matches no certificate is refused with a toast. The form stays open,
        // so the same form can be submitted again.
        assertTrue(AppTestSupport.waitFor(() -> "未找到认证证书！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // This ID number does have a certificate, but it belongs to another planner. That refusal
        // comes as a dialog, not a toast.
        submit(form, "王晓明", "110105198203154517");
        // the progress dialog ("正在认证...") is shown first: wait for the refusal itself
        String refusal = "该证件已被他人认证，若有疑问请拨打400-000-0000。";
        assertTrue(AppTestSupport.waitFor(() -> refusal.equals(latestAlertMessage()), 10000));
        // Neither refusal may write a certificate to this planner's server record, so the field
        // has to read back as empty.
        assertTrue(AppTestSupport.server.planner(ID).optString("QualificationCertification").isEmpty());
    }
}
