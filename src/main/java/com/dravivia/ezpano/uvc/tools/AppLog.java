package com.dravivia.ezpano.uvc.tools;

import android.util.Log;

/**
 * App log: writes to the system log under the given tag.
 */
public class AppLog {

	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into "null" instead of failing inside Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
