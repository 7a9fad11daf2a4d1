/*
 * Reads and writes int and string values in one private preference file named dravivia_cloud,
 * looking the file up through the application context on each call.
 */
package com.dravivia.cloud;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's shared preferences; safe to call from any thread.
 */
public class PreferencesUtils {
	private static final String PREFERENCE_NAME = "dravivia_cloud";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static int getValue(Context context, String key, int def) {
		return prefs(context).getInt(key, def);
	}

	public static String getValue(Context context, String key, String def) {
		return prefs(context).getString(key, def);
	}

	public static void saveValue(Context context, String key, int value) {
		// commit writes synchronously, so the call returns only after the value is stored; a key
		// that was never saved reads back as the given default.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void saveValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}
}
