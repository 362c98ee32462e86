package com.allemex.P.activity.qualification;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.allemex.P.AppTestSupport;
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

    private QualificationActivity open() {
        PersonalSteps.signIn(PHONE, PASSWORD);
        View center = PersonalSteps.openCenter().getView();
        center.findViewById(R.id.rl_certificate).performClick();
        return AppTestSupport.next(QualificationActivity.class, 5000);
    }

    private static void submit(QualificationActivity form, String name, String idNo) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_certificate)).setText(idNo);
        form.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void certifyingWithMyIdCardShowsTheSuccessPageAndMyCentreAfterANewStart() {
        QualificationActivity form = open();
        submit(form, "张伟", "310101198506201234");
        QualificationSuccessActivity done = AppTestSupport.next(QualificationSuccessActivity.class, 10000);
        assertTrue(AppTestSupport.waitFor(() -> done.findViewById(R.id.tv_afp).getVisibility() == View.VISIBLE, 5000));
        assertEquals("张伟", text(done.getWindow().getDecorView(), R.id.tv_name));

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
        assertTrue(AppTestSupport.waitFor(() -> "未找到认证证书！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        submit(form, "王晓明", "110105198203154517");
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该证件已被他人认证，若有疑问请拨打400-000-0000。",
                org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        assertTrue(AppTestSupport.server.planner(ID).optString("QualificationCertification").isEmpty());
    }
}
