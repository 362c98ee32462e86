// Stand-in for the JPush SDK class cn.jpush.android.api.JPushInterface. The push service is a server
// this host can't reach, so no push arrives; the registration id is this install's own, made once
// by init and kept in SharedPreferences across starts.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {
	private static final String TAG = "JPushInterface";
	private static final String PREFS_NAME = "cn.jpush.android";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	private static boolean debugMode = false;

	/** Logs the registration when set. */
	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/** Registers this install: makes its registration id the first time and keeps it. */
	public static synchronized void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_REGISTRATION_ID, "");
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
		}
		if (debugMode) {
			Log.d(TAG, "init, registration id " + id);
		}
	}

	/** This install's registration id, or "" before init has registered it. */
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_REGISTRATION_ID, "");
	}
}
