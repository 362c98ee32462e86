/*
 * Adds the logged-in user's userid and uuid, plus target_device=app, to URLs whose host is in
 * HOSTNAMES_STRINGS or is a subdomain of one; all other URLs come back unchanged.
 * LoadURLParameters simply appends, while UpdateURLParameters first strips any existing copies so
 * repeated calls do not stack them. The class also holds one shared progress dialog and a login
 * shortcut.
 */
package com.allemex.P.module.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.allemex.P.Cache.LoginUserCache;
import com.allemex.P.activity.Register.LoginActivity;

import java.util.Locale;

public class URLHelper {

    /**
     * A single dialog shared by the whole app. It is rebuilt whenever a different activity asks to
     * show it.
     */
    private static ProgressDialog progress;

    public static boolean toRefresh = false;
    public static final String[] HOSTNAMES_STRINGS = {
            "host-one.example",
            "host-two.example",
            "host-three.example",
            "host-four.example",
            "test.host-five.example"
    };//白名单

    /**
     * 全局传值函数
     */
    public static String LoadURLParameters(String url) {
        if (!isMayHost(url) || url == null || url.equals(""))
            return url;

        String userid, uuid;
        userid = LoginUserCache.getInstance().userInfo.uid == null ? "" : LoginUserCache.getInstance().userInfo.uid;
        uuid = LoginUserCache.getInstance().userInfo.UUId == null ? "" : LoginUserCache.getInstance().userInfo.UUId;
        String head = "?";
        if (url.toString().contains("?"))
            head = "&";
        url += (head + "userid=" + userid + "&uuid=" + uuid + "&target_device=app");
        return url;
    }

    /**
     * Replaces the user parameters in the query with the current user's.
     */
    public static String UpdateURLParameters(String url) {
        // URLs ending in these media or document extensions are returned untouched. endsWith is
        // case-sensitive, so .JPG still gets parameters.
        if (!isMayHost(url)
                || url.endsWith(".mp3")
                || url.endsWith(".mp4")
                || url.endsWith(".pdf")
                || url.endsWith(".gif")
                || url.endsWith(".jpg"))
            return url;

        String userid, uuid;
        userid = LoginUserCache.getInstance().userInfo.uid == null ? "" : LoginUserCache.getInstance().userInfo.uid;
        uuid = LoginUserCache.getInstance().userInfo.UUId == null ? "" : LoginUserCache.getInstance().userInfo.UUId;
        if (url.contains("?")) {
            if (url.endsWith("?") && url.split("[?]").length < 2)
                url.replace("?", "");
            // Splitting on ? puts the path in part 0 and the query in part 1; any text after a
            // second ? is dropped.
            String[] urlparts = url.split("[?]");
            String urltmp = urlparts[0];//url本身
            String[] urlstr = urlparts.length > 1 ? urlparts[1].split("&") : new String[0];//队列入参
            for (int i = 0; i < urlstr.length; i++) {
                // Any pair containing userid, uuid or target_device is dropped. This is a
                // substring match, so a pair named xuserid is dropped too.
                if (urlstr[i].contains("userid") || urlstr[i].contains("uuid") || urlstr[i].contains("target_device"))//检测冲突
                    urlstr[i] = "";
                else {
                    // The first pair kept gets ? and later pairs get &, because urltmp only
                    // contains a ? once a pair has been appended.
                    String head = "?";
                    if (urltmp.toString().contains("?"))
                        head = "&";
                    urltmp += head + urlstr[i];
                }
            }
            String head = "?";
            if (urltmp.toString().contains("?"))
                head = "&";
            url = (Uri.parse(urltmp + head + "userid=" + userid + "&uuid=" + uuid)).toString();

        } else
            url = (Uri.parse(url + "?userid=" + userid + "&uuid=" + uuid)).toString();

        url = (Uri.parse(url + "&target_device=app")).toString();
        return url;
    }

    public static void GotoRegister(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Matching ignores case and accepts the exact host or a subdomain. a.host-one.example passes,
     * while host-one.example.other and xhost-one.example fail. A URL with no host matches nothing.
     */
    public static boolean isMayHost(String url) {
        boolean result = false;
        String host = getHostName(url).toLowerCase(Locale.ROOT);
        for (int i = 0; i < HOSTNAMES_STRINGS.length; i++) {
            String allowed = HOSTNAMES_STRINGS[i].toLowerCase(Locale.ROOT);
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns an empty string when Uri finds no host, as for a relative path, so callers never get
     * null.
     */
    public static String getHostName(String url) {
        Uri uri = Uri.parse(url);
        String hostname = "";
        hostname = (uri.getHost() == null ? "" : uri.getHost());
        return hostname;
    }

    /**
     * For the same activity, the existing dialog is reused and only shown again. Back cancels it,
     * but a touch outside does not.
     */
    public static void showProgress(Activity activity) {
        if (progress == null || progress.getOwnerActivity() != activity) {
            progress = ProgressDialog.show(activity, null, "正在加载...");
            progress.setOwnerActivity(activity);
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
        }
        progress.show();
    }

    public static void hideProgress() {
        if (progress != null)
            progress.dismiss();
    }
}
