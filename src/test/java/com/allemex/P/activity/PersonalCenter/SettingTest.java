/*
 * Covers the planner settings screen against the server. Profile edits (avatar, name, city,
 * branch, industry, organisation) must be saved on the server and shown again after a new sign-in.
 * A certified planner must be refused a rename, and the message-alert switch must update the
 * cached user. The server record of planner ID is copied in setUp and written back in tearDown, so
 * the edits do not last beyond the test. Picker screens go through pick, which hands each picker's
 * result to the settings activity by way of deliverResult.
 */
package com.allemex.P.activity.PersonalCenter;

import static com.allemex.P.activity.PersonalCenter.PersonalSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.allemex.P.AppTestSupport;
import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;
import com.allemex.P.activity.Register.BankWDSelect;
import com.allemex.P.activity.Register.HangyeSelect;
import com.allemex.P.activity.Register.OrgSelect;
import com.allemex.P.ui.view.SlideSwitch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /** 李娜, not certified, so her name may still change. */
    private static final String PHONE = "13900139000", PASSWORD = "654321", ID = "10002";
    /**
     * Server record of planner ID before the test, written back by tearDown.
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
     * Signs in, then opens settings from the planner row of the personal centre. Each call returns
     * a newly started SettingActivity that loads its data afresh; the first test relies on this to
     * see what the server saved.
     */
    private static SettingActivity openSetting(String phone, String password) {
        PersonalSteps.signIn(phone, password);
        PersonalSteps.openCenter().getView().findViewById(R.id.rl_plannerInfo).performClick();
        return AppTestSupport.next(SettingActivity.class, 5000);
    }

    /**
     * Waits for the picker, then taps the item. Some pickers close on the tap and others need
     * their confirm button, so the button is clicked only if the screen is still open and has one.
     * The picker's result is then given to setting.
     */
    private static <T extends Activity> void pick(SettingActivity setting, Class<T> picker, String item) {
        T screen = AppTestSupport.next(picker, 5000);
        AppTestSupport.tap(screen, item);
        if (!screen.isFinishing() && screen.findViewById(R.id.btn_comfirm) != null)
            screen.findViewById(R.id.btn_comfirm).performClick();
        AppTestSupport.deliverResult(screen, setting);
    }

    @Test
    public void myProfileEditsAreSavedToTheServerAndShownAfterANewStart() throws Exception {
        SettingActivity setting = openSetting(PHONE, PASSWORD);
        setting.findViewById(R.id.rl_head).performClick();
        PersonalSteps.pickFromAlbum(setting);
        // The avatar upload is confirmed by a toast. After it, the server's FastImageUrl must
        // point under "/upload/head/". That path is kept so the last assertion can compare against
        // it.
        assertTrue(AppTestSupport.waitFor(() -> "头像上传成功!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        String avatar = AppTestSupport.server.planner(ID).optString("FastImageUrl");
        assertTrue(avatar, avatar.startsWith("/upload/head/"));

        // alertAfter returns the dialog the click opened. Its content view is the EditText where
        // the new name is typed.
        AlertDialog dialog = AppTestSupport.alertAfter(() -> setting.findViewById(R.id.rl_name).performClick(), 5000);
        ((EditText) shadowOf(dialog).getView()).setText("李晓娜");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        setting.findViewById(R.id.rl_city).performClick();
        pick(setting, SelectCityBankActivity.class, "北京市");
        setting.findViewById(R.id.rl_branch).performClick();
        pick(setting, BankWDSelect.class, "招商银行北京分行营业部");
        // After the city and branch are picked, the server's WhereTheDot must become "1006". It is
        // polled for up to 10 s because the save is asynchronous.
        assertTrue(AppTestSupport.waitFor(() -> "1006".equals(AppTestSupport.server.planner(ID).optString("WhereTheDot")), 10000));

        setting.findViewById(R.id.rl_hangye).performClick();
        pick(setting, HangyeSelect.class, "保险");
        setting.findViewById(R.id.rl_bank).performClick();
        pick(setting, OrgSelect.class, "中国平安保险");
        // After the industry and organisation are picked, the server's HeadOfficeCode must become
        // "PINGAN".
        assertTrue(AppTestSupport.waitFor(() -> "PINGAN".equals(AppTestSupport.server.planner(ID).optString("HeadOfficeCode")), 10000));

        // Signs in again and opens a new settings screen, so the values checked below come from
        // the server and not from the screen that was edited.
        View root = openSetting(PHONE, PASSWORD).getWindow().getDecorView();
        assertEquals("李晓娜", text(root, R.id.tv_nameInfo));
        assertEquals("北京市", text(root, R.id.tv_cityInfo));
        assertEquals("保险", text(root, R.id.tv_hangye));
        assertEquals("中国平安保险", text(root, R.id.tv_bankInfo));
        // The avatar is checked through the tag of iv_head, which must equal the uploaded path.
        assertEquals(avatar, root.findViewById(R.id.iv_head).getTag());
    }

    @Test
    public void aCertifiedPlannerCannotRenameAndTheSoundSwitchIsKept() {
        // The account from PersonalSteps is certified, so trying to rename gives the refusal
        // message instead of an edit box.
        SettingActivity setting = openSetting(PersonalSteps.PHONE, PersonalSteps.PASSWORD);
        AlertDialog dialog = AppTestSupport.alertAfter(() -> setting.findViewById(R.id.rl_name).performClick(), 5000);
        assertEquals("您已成功认证，不能修改姓名啦！", shadowOf(dialog).getMessage().toString());

        // Sound and vibration both start on, so the summary lists both.
        assertEquals("声音 震动", text(setting.getWindow().getDecorView(), R.id.tv_messageinfo));
        AppTestSupport.tap(setting, "消息提醒");
        SettingActivity2 message = AppTestSupport.next(SettingActivity2.class, 5000);
        SlideSwitch sound = (SlideSwitch) message.findViewById(R.id.switch_volumn);
        long now = SystemClock.uptimeMillis();
        // A down event and an up event at the same point, 50 ms apart, act as one tap on the
        // switch. The tap must turn IsSound off in LoginUserCache straight away.
        sound.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sound.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(LoginUserCache.getInstance().userInfo.IsSound);
        message.findViewById(R.id.iv_left).performClick();
        // The back arrow closes the alert screen and its result goes to settings. The summary then
        // shows only vibration; trim removes the space left where "sound" stood.
        AppTestSupport.deliverResult(message, setting);
        assertEquals("震动", text(setting.getWindow().getDecorView(), R.id.tv_messageinfo).trim());

        setting.findViewById(R.id.tv_about).performClick();
        AboutActivity about = AppTestSupport.next(AboutActivity.class, 5000);
        // The About page must show a line that starts with the version label.
        assertTrue(AppTestSupport.texts(about).toString(), AppTestSupport.texts(about).stream().anyMatch(t -> t.startsWith("版本：")));
    }
}
