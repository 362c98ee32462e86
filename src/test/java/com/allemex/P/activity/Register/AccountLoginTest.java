/*
 * Covers the account flow against the server. This includes signing in and skipping the login on
 * the next start, refusing a wrong password, resetting a password with an SMS code, and signing
 * out from settings. Sign-in state is read from the "share" preferences through
 * AccountSteps.signedIn. The reset test changes the server password of one sample phone and then
 * sets it back with two direct HTTP posts, so later tests sharing the server still find the
 * expected password.
 */
package com.allemex.P.activity.Register;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.openLogin;
import static com.allemex.P.AppTestSupport.tap;
import static com.allemex.P.AppTestSupport.waitFor;
import static com.allemex.P.activity.Register.AccountSteps.signedIn;
import static com.allemex.P.activity.Register.AccountSteps.startAndSignIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.allemex.P.AppStart;
import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.activity.PersonalCenter.SettingActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    @Test
    public void aPlannerSignsInAndTheNextStartSkipsTheLogin() {
        MainLeftMenuActivity main = startAndSignIn("13800138000", "123456");
        // The left menu shows the name of the account that signed in.
        assertEquals("王晓明", main.leftMenuUI.tvUserName.getText().toString());

        // A new AppStart passes through RegisterViewActivity (allowed 20 s) and then reaches the
        // main screen without a login screen, because the sign-in flag was kept.
        Robolectric.buildActivity(AppStart.class).setup();
        next(RegisterViewActivity.class, 20000);
        next(MainLeftMenuActivity.class, 5000);
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("000000");
        tap(login, "登录");
        // The refusal appears in an AlertDialog, not a toast. Every shown dialog is scanned, so
        // the match does not depend on which dialog came last.
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && d.isShowing()
                && "用户/密码输入错误，请重新输入。".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))), 5000));
        // A failed login must leave IsLogin unset.
        assertFalse(signedIn());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = "13700137000";
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        tap(login, "忘记密码");
        ForgetPasswordActivity forget = next(ForgetPasswordActivity.class, 5000);
        tap(forget, "获取验证码");
        // The SMS code is recorded on the server, so lastCode is polled until it appears.
        assertTrue(waitFor(() -> AppTestSupport.server.lastCode(phone) != null, 5000));
        ((EditText) forget.findViewById(R.id.et_auth_code)).setText(AppTestSupport.server.lastCode(phone));
        ((EditText) forget.findViewById(R.id.et_set_password)).setText("135790");
        ((EditText) forget.findViewById(R.id.et_set_password1)).setText("135790");
        tap(forget, "确定");
        // A successful reset signs the user in and leads straight to the main screen, with the
        // success toast.
        next(MainLeftMenuActivity.class, 10000);
        assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(signedIn());

        // puts the sample planner's password back for the tests that follow in this sandbox
        post("Service/Common/CommonDataService.svc/GetValCode", "{\"Phone\":\"" + phone + "\",\"Type\":\"3\"}");
        // The GetValCode post issues a new code, so lastCode now returns that code. ForgetPwd then
        // uses it to set the password back to the value the other tests expect.
        post("Service/Common/CommonDataService.svc/ForgetPwd", "{\"UserType\":\"1\",\"Phone\":\"" + phone
                + "\",\"NewPassword\":\"112233\",\"ValCode\":\"" + AppTestSupport.server.lastCode(phone) + "\"}");
    }

    /**
     * Sends body as UTF-8 to the server's base URL joined with method. Writing to the output
     * stream makes HttpURLConnection send a POST. The test fails unless the response is 200, and
     * the response body is not read.
     */
    private static void post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server.url() + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void signingOutInTheSettingsGoesBackToTheLogin() {
        startAndSignIn("13800138000", "123456");
        // Settings is built directly instead of being reached by navigation; it relies on the
        // state the sign-in just stored.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping sign-out first opens a confirm dialog. Only its positive button actually signs
        // out.
        AlertDialog confirm = AppTestSupport.alertAfter(() -> tap(settings, "退出"), 5000);
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class, 5000);
        // After signing out, the app returns to the login screen and the sign-in flag must be
        // false.
        assertFalse(signedIn());
    }
}
