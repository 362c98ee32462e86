/*
 * Holds the logged-in account in memory and mirrors it in the "share" preferences file.
 * setHadLogin writes the login and raises statusChangeLogined, QuitLogin clears the stored values,
 * and checkLoginStatus reloads the in-memory fields from the file. loginLog keeps a separate
 * per-install UUID in the "LoginLog" file.
 */
package com.allemex.P;

import android.content.Context;
import android.content.SharedPreferences;

import com.allemex.P.Cache.LoginUserCache;

import java.util.UUID;

public class GlobalLoginInfo {
    public static GlobalLoginInfo instance = new GlobalLoginInfo();

    private String account;
    private String userId;

    private boolean isLogin = false;
    /**
     * One-shot flag, set by setHadLogin and cleared only by setStatusChangeLogined.
     */
    private boolean statusChangeLogined = false;

    private GlobalLoginInfo() {

    }

    public void setHadLogin(Context context, String Account, String uid) {
        isLogin = true;
        statusChangeLogined = true;
        SharedPreferences share = context.getSharedPreferences("share",
                context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // clear wipes every other key in the "share" file before the three login keys are written;
        // commit writes synchronously.
        editor.clear();
        editor.putBoolean("IsLogin", true);
        editor.putString("Account", Account);
        editor.putString("UserId", uid);
        editor.commit();
        account = Account;
        userId = uid;
    }

    public String loginLog(Context context) {
        SharedPreferences share = context.getSharedPreferences("LoginLog",
                context.MODE_PRIVATE);
        String uuid = share.getString("DeviceUUID", "");
        // A UUID is generated only when none is stored, so later calls return the same value. The
        // clear also drops any other key in "LoginLog".
        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = share.edit();
            editor.clear();
            editor.putString("DeviceUUID", uuid);
            editor.commit();
        }
        return uuid;
    }

    public void QuitLogin(Context context, String Account) {
        LoginUserCache.getInstance().HomeUrlCache = null;
        SharedPreferences sp = context.getSharedPreferences("share", context.MODE_PRIVATE);
        // Only the stored values change. isLogin, account and userId in memory keep their values
        // until checkLoginStatus runs.
        sp.edit().putBoolean("IsLogin", false).putString("Account", "").putString("UserId", "").commit();
    }

    public boolean checkLoginStatus(Context context) {
        SharedPreferences share = context.getSharedPreferences("share",
                context.MODE_PRIVATE);
        isLogin = share.getBoolean("IsLogin", false);
        // When logged out, account and userId keep whatever they held before.
        if (isLogin) {
            account = share.getString("Account", "");
            userId = share.getString("UserId", "");
        }
        return isLogin;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public boolean isStatusChangeLogined() {
        return statusChangeLogined;
    }

    public void setStatusChangeLogined() {
        statusChangeLogined = false;
    }

}
