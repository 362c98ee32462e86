/*
 * Converts dp and sp to pixels with the context's display metrics, and keeps in a static field the
 * screen width recorded from an activity.
 */
package com.allemex.P.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * dp/sp 与 px 转换及屏幕参数
 */
public class DisplayUtil {

	private static int screenWidth;

	/**
	 * Records the screen width once the main activity starts; getScreenWidth reads it.
	 */
	public static void initScreenParam(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Shared by all callers through the static field. It changes only when this method is
		// called again.
		screenWidth = dm.widthPixels;
	}

	/**
	 * Screen width in px. Before initScreenParam has run, the system display metrics are used.
	 */
	public static int getScreenWidth() {
		if (screenWidth <= 0) {
			return Resources.getSystem().getDisplayMetrics().widthPixels;
		}
		return screenWidth;
	}

	/**
	 * dp 转 px, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values: at density 1.5, 10 dp gives 15, and 3
		// dp gives (int) 5.0 = 5.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * sp 转 px, rounded to the nearest pixel.
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// scaledDensity includes the user's font size setting, unlike density.
		return (int) (spValue * fontScale + 0.5f);
	}
}
