package com.allemex.P;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.allemex.P.utils.URLMacro;
import com.allemex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Points the app at this machine before anything loads WebServiceType: the one setting is the
 * system property "allemex.server" (the stand-in server's address); when it is not set, the
 * stand-in is started here, in-process, with its sample data.
 */
public final class AppTestSupport {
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
        deleteAll(APP_DATA);
        new File(APP_DATA, "databases").mkdirs();
        String url = System.getProperty("allemex.server");
        if (url == null) {
            if (server == null)
                server = StubServer.start(0, "stubs/server/sample-data.json");
            url = server.url();
        }
        String origin = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        URLMacro.KJPCServerURL = origin + "/";
        URLMacro.KJPCLogServerURL = origin + "/";
        URLMacro.KJPCFileServerURL = origin + "/";
        URLMacro.KHeadImageURL = origin;
        URLMacro.HOMEURL = origin;
        URLMacro.SERVER_HOST = "127.0.0.1";
        URLMacro.SERVER_PORT = Integer.getInteger("allemex.xmpp.port", 5222);
    }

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
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Waits for the next activity that the app starts and creates it, as Android would. */
    public static <T extends Activity> T next(Class<T> type, long millis) {
        ShadowApplication app = shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i = app.getNextStartedActivity();
            while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(type.getName())))
                i = app.getNextStartedActivity();
            found[0] = i;
            return i != null;
        }, millis);
        if (found[0] == null)
            throw new AssertionError("the app did not open " + type.getSimpleName());
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
