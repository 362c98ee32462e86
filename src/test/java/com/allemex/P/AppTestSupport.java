/*
 * Shared helpers for the Robolectric tests. install resets the app to an empty state and points
 * every URLMacro address at one local server; the other methods drive the UI as a user and Android
 * would. waitFor is the core: it advances the main looper in 20 ms steps while background threads
 * keep running, and next, alertAfter and deliverResult build on it. install must run before each
 * test and before anything touches WebServiceType.
 */
package com.allemex.P;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.allemex.P.utils.URLMacro;
import com.allemex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Points the app at this machine before anything loads WebServiceType: the one setting is the
 * system property "allemex.server" (the stand-in server's address); when it is not set, the
 * stand-in is started here, in-process, with its sample data.
 */
public final class AppTestSupport {
    /**
     * Started at most once per sandbox and then reused, so every test in it uses the same server
     * and data.
     */
    public static StubServer server;

    private AppTestSupport() {
    }

    /** The app's data folder, named in its code; Android's installer makes it, so a fresh install here does too. */
    public static final File APP_DATA = new File("/data/data/com.allemex.P");

    /**
     * A fresh install of the app on this host: an empty app data folder (each test's preferences
     * are fresh too), the stand-in server started once per sandbox, and URLMacro's addresses set to it.
     */
    public static synchronized void install() throws Exception {
        // Deletes the folder and everything in it, then recreates the databases folder that
        // DatabaseHelper writes into.
        deleteAll(APP_DATA);
        new File(APP_DATA, "databases").mkdirs();
        // a new process would start with nothing loaded: the next AppStart copies the databases again
        com.allemex.P.Worker.BusinessHelper.getInstance().IsLoading = false;
        // and with a new Volley queue: an earlier test's queue may hold a request whose answer was
        // never delivered (the main looper is reset between tests), which holds back every later
        // request to the same address
        java.lang.reflect.Field queue = com.allemex.P.ws.Volley.VolleyHelper.class.getDeclaredField("volleyRequestQueue");
        // The static field is private, so it is reached by reflection; the old queue is stopped
        // first, which ends its dispatcher threads, and then dropped.
        queue.setAccessible(true);
        if (queue.get(null) != null)
            ((com.android.volley.RequestQueue) queue.get(null)).stop();
        queue.set(null, null);
        // A server named by the system property takes priority; the embedded StubServer is started
        // only when none is set.
        String url = System.getProperty("allemex.server");
        if (url == null) {
            if (server == null)
                server = StubServer.start(0, "stubs/server/sample-data.json");
            url = server.url();
        }
        // A single trailing slash is removed, so the service roots below end with exactly one
        // slash and the web roots with none, whichever form the url had.
        String origin = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        URLMacro.KJPCServerURL = origin + "/";
        URLMacro.KJPCLogServerURL = origin + "/";
        URLMacro.KJPCFileServerURL = origin + "/";
        URLMacro.KHeadImageURL = origin;
        URLMacro.HOMEURL = origin;
        URLMacro.VIP_HOME = origin + "/VIPHome/Product_Home.aspx";
        // The chat host is always the local machine, whatever host the property names.
        URLMacro.SERVER_HOST = "127.0.0.1";
        // the chat server: the tests' own prosody while one runs (XmppTestServer)
        URLMacro.SERVER_PORT = XmppTestServer.port() > 0 ? XmppTestServer.port() : Integer.getInteger("allemex.xmpp.port", 5222);
        whitelistSite();
    }

    /**
     * Puts the stand-in site's host (URLMacro.HOMEURL, set by install) on the app's host whitelist
     * (URLHelper.HOSTNAMES_STRINGS, placeholder hosts) in place of its last entry, as the real site's
     * host is on it: the site's pages then get the user's parameters and go into the web history.
     */
    public static void whitelistSite() {
        String[] hosts = com.allemex.P.module.helper.URLHelper.HOSTNAMES_STRINGS;
        // Writes into the shared array itself, so app code reading it in this JVM sees the change;
        // each call overwrites the same last entry.
        hosts[hosts.length - 1] = android.net.Uri.parse(URLMacro.HOMEURL).getHost();
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; a missing path gives null
     * children and a delete that just returns false.
     */
    static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File c : children)
                deleteAll(c);
        f.delete();
    }

    /** Runs the main looper, its clock going on with real time, until the condition holds or the time is up; work on other threads goes on meanwhile. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Moves the looper's clock 20 ms so delayed messages come due, then sleeps 20 ms of
            // real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last idle after the time is up, so a result posted during the final sleep still
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Runs the action and gives the alert dialog that it shows: the latest one once it is another
     * dialog than the one on top before the action (a dialog of an earlier step) and is showing.
     */
    public static android.app.AlertDialog alertAfter(Runnable action, long millis) {
        // Read before the action, so a dialog still showing from an earlier step is not taken for
        // the new one.
        android.app.AlertDialog before = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != before
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing(), millis);
        android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // waitFor's result is ignored; this check is what turns a timeout into a failure.
        if (shown == before || !shown.isShowing())
            throw new AssertionError("no new dialog shown");
        return shown;
    }

    /** Waits for the next activity that the app starts and creates it, as Android would. */
    public static <T extends Activity> T next(Class<T> type, long millis) {
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Intents for other activities, and those with no component, are taken off the list
            // and lost until one names this class.
            Intent i = app.getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())))
                i = app.getNextStartedActivity();
            found[0] = i;
            return i != null;
        }, millis);
        if (found[0] == null)
            throw new AssertionError("the app did not open " + type.getSimpleName());
        // Built from the found intent so the activity sees its extras; setup takes it through
        // create, start and resume to visible.
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Taps the shown view with this text as a user would: its clickable parent, or its row in a list. */
    public static void tap(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        if (v == null)
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + texts(activity));
        // Walks up from the found view: a list row with no click listener of its own gets an item
        // click, as a tap on a row would; otherwise the first enabled view with a listener is
        // clicked, and a disabled one is passed over for its parent.
        for (View cur = v; cur != null; cur = cur.getParent() instanceof View ? (View) cur.getParent() : null) {
            if (cur.getParent() instanceof AdapterView && !cur.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) cur.getParent();
                int position = list.getPositionForView(cur);
                list.performItemClick(cur, position, list.getItemIdAtPosition(position));
                return;
            }
            if (cur.hasOnClickListeners() && cur.isEnabled()) {
                cur.performClick();
                return;
            }
        }
        throw new AssertionError("\"" + text + "\" on " + activity.getClass().getSimpleName() + " can't be tapped");
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, and the first match in child order wins.
        if (!v.isShown())
            return null;
        if (v instanceof TextView && text.equals(shown((TextView) v)))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** What a text view shows: its text, or its hint while it is empty. */
    private static String shown(TextView t) {
        // For example, an empty field whose hint is " Phone " is found by "Phone", since the
        // result is trimmed.
        CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
        return s == null ? "" : s.toString().trim();
    }

    /** The texts a user sees on the screen (text views on it, and the hints of empty fields), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown())
            return;
        // Unlike find, this also requires a visible rectangle on screen, so clipped or
        // scrolled-off text is not listed.
        if (v instanceof TextView && shown((TextView) v).length() > 0 && v.getGlobalVisibleRect(new android.graphics.Rect()))
            out.add(shown((TextView) v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Hands the result that a screen opened for a result finished with back to the screen that opened it. */
    public static void deliverResult(Activity picker, Activity caller) {
        // Waits up to 5 s for the picker to call finish, when its result code and intent are
        // final.
        waitFor(picker::isFinishing, 5000);
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(picker);
        // The picker's own start intent serves as the request intent, which Robolectric uses to
        // look up the request code the caller used.
        shadowOf(caller).receiveResult(picker.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new start of the app (nothing of an earlier run left in memory) and a sign-in of the stand-in's
     * sample planner through the login screen; returns the main screen it opens.
     */
    public static com.allemex.P.MainLeftMenuActivity signIn(String phone, String password) {
        com.allemex.P.Worker.BusinessHelper.getInstance().QuitWork();
        // The reload extra is passed to AppStart, and the login screen must then open within 20 s.
        Robolectric.buildActivity(AppStart.class, new Intent().putExtra("reload", true)).setup();
        return logIn(next(com.allemex.P.activity.Register.LoginActivity.class, 20000), phone, password);
    }

    /** Signs a planner in on the login screen that is open; returns the main screen it opens. */
    public static com.allemex.P.MainLeftMenuActivity logIn(com.allemex.P.activity.Register.LoginActivity login, String phone, String password) {
        ((android.widget.EditText) login.findViewById(R.id.et_login_phone)).setText(phone);
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // Both fields are filled before the click; the main screen gets up to 20 s because sign-in
        // goes over the network.
        login.findViewById(R.id.tv_login).performClick();
        return next(com.allemex.P.MainLeftMenuActivity.class, 20000);
    }

    /** Starts the app on a fresh install as the launcher would and walks the guide to the registration screen. */
    public static com.allemex.P.activity.Register.RegisterViewActivity openRegister() {
        Robolectric.buildActivity(AppStart.class).setup();
        GuideActivity guide = next(GuideActivity.class, 20000);
        ((android.support.v4.view.ViewPager) guide.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(3, false);
        // Idled so the new page is laid out and shown before tap searches the visible views for
        // the button's text.
        shadowOf(Looper.getMainLooper()).idle();
        tap(guide, "开始使用");
        return next(com.allemex.P.activity.Register.RegisterViewActivity.class, 5000);
    }

    /** As openRegister, then "已有账号": the login screen. */
    public static com.allemex.P.activity.Register.LoginActivity openLogin() {
        // tap finds the link by its shown text on the registration screen and clicks its clickable
        // parent.
        tap(openRegister(), "已有账号");
        return next(com.allemex.P.activity.Register.LoginActivity.class, 5000);
    }
}
