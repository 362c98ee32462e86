/*
 * Walks planner registration against the server. The first step takes the phone, the SMS code and
 * the password typed twice. The second step takes a name plus a city, industry, organisation and
 * branch chosen from pickers, and success shows a gold amount before the main screen. fillIn
 * carries out the first step for all three tests. Each test uses its own phone number, so no test
 * registers a number another test has already used.
 */
package com.allemex.P.activity.Register;

import static com.allemex.P.AppTestSupport.deliverResult;
import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.openRegister;
import static com.allemex.P.AppTestSupport.tap;
import static com.allemex.P.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.allemex.P.AppTestSupport;
import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;
import com.allemex.P.SelectCityBankActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {
    @Before
    public void setUp() throws Exception {
        AppTestSupport.install();
    }

    /** Types the phone number, asks for the SMS code and types both passwords; gives the code the stand-in sent. */
    private static String fillIn(RegisterViewActivity reg, String phone, String password, String again) {
        ((EditText) reg.findViewById(R.id.et_phonenum)).setText(phone);
        // The code button is tapped only once it is enabled, polled for up to 5 s after the phone
        // is typed.
        EditText getCode = (EditText) reg.findViewById(R.id.iv_get_authcode);
        assertTrue(waitFor(getCode::isEnabled, 5000));
        tap(reg, "获取验证码");
        // The server records the code it sends, so lastCode is polled until the request has gone
        // through.
        assertTrue(waitFor(() -> AppTestSupport.server.lastCode(phone) != null, 5000));
        ((EditText) reg.findViewById(R.id.et_password)).setText(password);
        ((EditText) reg.findViewById(R.id.et_sure_password)).setText(again);
        // Returns the latest code for this phone. A test may type it as is or change it on
        // purpose.
        return AppTestSupport.server.lastCode(phone);
    }

    @Test
    public void aPlannerRegistersThroughBothStepsAndReachesTheMainScreen() {
        RegisterViewActivity reg = openRegister();
        // Both passwords match, so the first step can go on once the correct code is typed.
        String code = fillIn(reg, "13612345678", "246810", "246810");
        ((EditText) reg.findViewById(R.id.et_verify)).setText(code);
        tap(reg, "下一步");

        RegisterInfoActivity info = next(RegisterInfoActivity.class, 5000);
        ((EditText) info.findViewById(R.id.et_name)).setText("张伟");
        tap(info, "选择城市");
        SelectCityBankActivity city = next(SelectCityBankActivity.class, 5000);
        tap(city, "北京市");
        // Each picker's result is given back to the info activity before the next picker opens.
        // Without that, the field would stay empty.
        deliverResult(city, info);
        tap(info, "选择行业");
        HangyeSelect hangye = next(HangyeSelect.class, 5000);
        tap(hangye, "银行");
        deliverResult(hangye, info);
        // The organisation row is clicked by its id and opens SelectCityBankActivity again, this
        // time listing banks.
        info.findViewById(R.id.tv_org).performClick();
        SelectCityBankActivity bank = next(SelectCityBankActivity.class, 5000);
        tap(bank, "中国工商银行");
        deliverResult(bank, info);
        tap(info, "选择网点");
        BankWDSelect branch = next(BankWDSelect.class, 5000);
        tap(branch, "中国工商银行北京分行营业部");
        deliverResult(branch, info);
        ((EditText) info.findViewById(R.id.et_remark)).setText("A0777");
        tap(info, "完成");

        RegistSuccessActivity done = next(RegistSuccessActivity.class, 5000);
        TextView gold = (TextView) done.findViewById(R.id.tv_gold);
        // After registering, the gold count must reach "20". It is polled because it arrives from
        // the server.
        assertTrue(waitFor(() -> gold.getText().toString().equals("20"), 5000));
        tap(done, "进入首页");
        MainLeftMenuActivity main = next(MainLeftMenuActivity.class, 5000);
        // The left menu shows the name entered during registration.
        assertEquals("张伟", main.leftMenuUI.tvUserName.getText().toString());
    }

    @Test
    public void aWrongSmsCodeIsRefusedWithTheServersMessage() {
        RegisterViewActivity reg = openRegister();
        // The code typed next is the real code plus one, wrapped at 1000000 and padded to six
        // digits. For example, 123456 becomes 123457 and 999999 becomes 000000, so it never
        // matches.
        String code = fillIn(reg, "13612340000", "246810", "246810");
        ((EditText) reg.findViewById(R.id.et_verify)).setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        tap(reg, "下一步");
        assertTrue(waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // After the refusal the first step stays open, so the user can try again.
        assertFalse(reg.isFinishing());
    }

    @Test
    public void passwordsTypedTwiceDifferentlyAreRefused() {
        RegisterViewActivity reg = openRegister();
        // The second password swaps the last two digits, so the two entries differ.
        String code = fillIn(reg, "13612340001", "246810", "246801");
        // Focus moves to the confirm field and then to the code field before the code is typed.
        // The assertions then expect the register button to stay disabled and the mismatch toast
        // to have been shown.
        reg.findViewById(R.id.et_sure_password).requestFocus();
        EditText codeField = (EditText) reg.findViewById(R.id.et_verify);
        codeField.requestFocus();
        codeField.setText(code);
        assertFalse(reg.findViewById(R.id.tv_send_register).isEnabled());
        assertTrue(ShadowToast.showedToast("两次输入的密码不一致"));
    }
}
