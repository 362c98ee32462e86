/*
 * Static helpers used by the worker classes: short toasts, logging and exception-marking entry
 * points, a device identifier lookup, permission checks, and a shortcut into the system settings
 * screen. Helpers without an Activity argument read the application context from
 * CacheManager.AppContext. When that context is null, they skip the toast or return an empty
 * string.
 */
package com.allemex.P.Worker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.allemex.P.Cache.CacheManager;

public class FoundationalTools {

    protected static final String TAG = "LCLM_C";
    private static FoundationalTools foundationalTools = new FoundationalTools();
    public static synchronized FoundationalTools getInstance(){
        // Writes a warning-level log line under TAG on every call before returning the shared
        // instance.
        Log.w(TAG, "false");
        return foundationalTools;
    }

    public static void Toast(final android.app.Activity context,
                             final String msg) {
        // Must be called on a thread with a Looper, normally the UI thread, because Toast.makeText
        // needs one.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void Toast(final String msg) {
        // Uses the application context, so no activity is needed; nothing is shown when no context
        // is set.
        if (CacheManager.AppContext != null) {
            Toast.makeText(CacheManager.AppContext, msg, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void LogD(final String msg) {
    }

    public static void LogD(final String tag, final String msg) {
    }

    public static void LogE(final String msg) {
    }

    public static void LogE(final String tag, final String msg) {
    }

    public static void LogI(final String msg) {
    }

    public static void LogI(final String tag, final String msg) {
    }

    public static void LogV(final String msg) {
    }

    public static void LogV(final String tag, final String msg) {
    }

    public static void LogW(final String msg) {
    }

    public static void LogW(final String tag, final String msg) {
    }

    public static void markException(final Exception exception) {
    }

    public static void MarkInfo(final String info) {
    }

    public static void MarkInfo(final String marker, final String info) {
    }


    public static String getDeviceToken(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Tries the device id first and then the subscriber id, and returns an empty string when
        // neither is available; both calls need the phone-state permission.
        String  imeistring = tm.getDeviceId();


        if (imeistring == null || imeistring.isEmpty()){
            String  imsistring = tm.getSubscriberId();

            if(imsistring != null && !imsistring.isEmpty())
            {
                imeistring = imsistring;
            }
            else
            {
                imeistring = "";
            }

        }

        return imeistring;
    }


    public static String getDeviceToken() {
        String  imeistring = "";
        // With no application context, this returns an empty string and does not query the
        // telephony service.
        if (CacheManager.AppContext==null){
            return imeistring;
        }
        TelephonyManager tm = (TelephonyManager) CacheManager.AppContext.getSystemService(Context.TELEPHONY_SERVICE);
         imeistring = tm.getDeviceId();
        if (imeistring == null || imeistring.isEmpty()){
            String  imsistring = tm.getSubscriberId();

            if(imsistring != null && !imsistring.isEmpty())
            {
                imeistring = imsistring;
            }
            else
            {
                imeistring = "";
            }

        }

        return imeistring;
    }

    public static boolean CheckPermissions(Activity activ,String Permission) {
        PackageManager pkm = activ.getPackageManager();
        // Asks the package manager about this app's own package; the result is true only for
        // PERMISSION_GRANTED.
        return (pkm.checkPermission(Permission, activ.getPackageName()) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean Check_RECORD_AUDIO(Activity activ) {
        // Each Check_ helper wraps CheckPermissions with one fixed permission.
        boolean permission = CheckPermissions(activ,Manifest.permission.RECORD_AUDIO);
        return permission;
    }

    public static boolean Check_FINE_LOCATION(Activity activ) {
        boolean permission = CheckPermissions(activ,Manifest.permission.ACCESS_FINE_LOCATION);
        return permission;
    }

    public static boolean Check_COARSE_LOCATION(Activity activ) {
        boolean permission = CheckPermissions(activ,Manifest.permission.ACCESS_COARSE_LOCATION);
        return permission;
    }

    public static boolean Check_CALL_PHONE(Activity activ) {
        boolean permission = CheckPermissions(activ,Manifest.permission.CALL_PHONE);
        return permission;
    }

    public static void ToAppOpsSummary(Activity activ) {

        // Runs only on API 18 and later; on older releases the call does nothing.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2){
            Intent intent = new Intent();
            intent.setClassName("com.android.settings", "com.android.settings.Settings");
            intent.setAction(Intent.ACTION_MAIN);
            // NEW_TASK lets the activity launch as its own task, CLEAR_TASK replaces any existing
            // settings task, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Asks the settings activity to open the app-ops summary fragment directly;
            // startActivity throws ActivityNotFoundException if that component does not exist.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, "com.android.settings.applications.AppOpsSummary");
            activ.startActivity(intent);
        }
    }
}
