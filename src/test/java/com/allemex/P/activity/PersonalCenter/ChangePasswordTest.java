package com.allemex.P.activity.PersonalCenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.allemex.P.AppTestSupport;
import com.allemex.P.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private JSONObject before;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
        before = AppTestSupport.server.planner("10001");
    }

    @After
    public void tearDown() {
        AppTestSupport.server.restorePlanner(before);
    }

    private static ChangePasswordActivity open() {
        PersonalSteps.signIn(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        PersonalCenterFragment center = PersonalSteps.openCenter();
        center.getView().findViewById(R.id.rl_plannerInfo).performClick();
        SettingActivity setting = AppTestSupport.next(SettingActivity.class, 5000);
        AppTestSupport.tap(setting, "修改密码");
        return AppTestSupport.next(ChangePasswordActivity.class, 5000);
    }

    private static void save(ChangePasswordActivity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.et_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_password1)).setText(new1);
        ((EditText) screen.findViewById(R.id.et_new_password2)).setText(new2);
        screen.findViewById(R.id.tv_save_password).performClick();
    }

    private static String lastAlert() {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    @Test
    public void theNewPasswordSignsInAfterANewStart() {
        ChangePasswordActivity screen = open();
        save(screen, "123456", "246810", "246810");
        assertTrue(AppTestSupport.waitFor(screen::isFinishing, 10000));

        PersonalSteps.signIn(PersonalSteps.PHONE, "246810");
    }

    @Test
    public void aWrongOldPasswordAndTwoDifferentNewOnesAreRefused() {
        ChangePasswordActivity screen = open();
        save(screen, "123456", "246810", "246811");
        assertTrue(AppTestSupport.waitFor(() -> "两次输入的密码不一致！".equals(lastAlert()), 5000));
        save(screen, "123456", "2468", "2468");
        assertTrue(AppTestSupport.waitFor(() -> "请输入六位数字密码".equals(lastAlert()), 5000));

        save(screen, "654321", "246810", "246810");
        assertTrue(AppTestSupport.waitFor(() -> "原密码错误".equals(lastAlert()), 10000));
        assertEquals("123456", AppTestSupport.server.planner("10001").optString("Password"));
        assertTrue(!screen.isFinishing());
    }
}
