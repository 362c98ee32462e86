/*
 * Helpers shared by the account tests: one signs in through the login screen and returns the main
 * activity, the other reads the stored sign-in flag.
 */
package com.allemex.P.activity.Register;

import static com.allemex.P.AppTestSupport.next;
import static com.allemex.P.AppTestSupport.openLogin;
import static com.allemex.P.AppTestSupport.tap;

import android.content.Context;
import android.widget.EditText;

import com.allemex.P.MainLeftMenuActivity;
import com.allemex.P.R;

import org.robolectric.RuntimeEnvironment;

/** Steps the account tests share. */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Starts the app after AppTestSupport.install() and signs in on the login screen; gives the main screen. */
    public static MainLeftMenuActivity startAndSignIn(String phone, String password) {
        // openLogin opens the login screen, so AppTestSupport.install must have run first.
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        tap(login, "登录");
        // Allows 10 s for the server to answer the sign-in before the main screen must appear.
        return next(MainLeftMenuActivity.class, 10000);
    }

    /** Whether the app keeps a signed-in planner for its next start (prefs "share"). */
    public static boolean signedIn() {
        // Gives false when "IsLogin" was never written, as on a fresh install.
        return RuntimeEnvironment.getApplication().getSharedPreferences("share", Context.MODE_PRIVATE)
                .getBoolean("IsLogin", false);
    }
}
