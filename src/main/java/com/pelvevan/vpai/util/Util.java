package com.pelvevan.vpai.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.File;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers. The int/byte conversions use the camera's packet order, little-endian, the
 * same as com.velbevia.Utils.
 */
public class Util {
	private static final String RANDOM_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	private static final String KEY_PHONE_ID = "phone_id";
	private static final SecureRandom sRandom = new SecureRandom();

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Free bytes on the volume holding path; a path not made yet is measured at its nearest
	 * existing parent.
	 */
	public static long getAvailableSpace(String path) {
		File f = new File(path).getAbsoluteFile();
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		return f == null ? 0 : f.getUsableSpace();
	}

	/** Recording time label: MM:SS under an hour, HH:MM:SS from then on. */
	public static String secToTime(int sec) {
		if (sec < 0) {
			sec = 0;
		}
		int hour = sec / 3600;
		int minute = sec / 60 % 60;
		int second = sec % 60;
		if (hour == 0) {
			return String.format(Locale.US, "%02d:%02d", minute, second);
		}
		return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
	}

	/** A random string of letters and digits. */
	public static String getRandom(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			sb.append(RANDOM_CHARS.charAt(sRandom.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	public static boolean isArLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "ar".equals(locale.getLanguage());
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static byte[] intToByte(int v) {
		byte[] b = new byte[4];
		com.velbevia.Utils.int2Bytes(v, b, 0);
		return b;
	}

	public static int bytes2Int(byte[] b, int off) {
		return com.velbevia.Utils.bytes2Int(b, off);
	}

	/**
	 * [0]: the broadcast InetAddress of the first network that has one; null when there is none.
	 */
	public static Object[] getBroadcast() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (ni.isLoopback() || !ni.isUp()) {
					continue;
				}
				for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
					if (ia.getBroadcast() != null) {
						return new Object[] { ia.getBroadcast() };
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A stable id of this phone: ANDROID_ID, or else an id made once and kept in the preferences.
	 * Letters and digits only, as callers put it in a URL as is.
	 */
	public static String getPhoneid(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		id = sp.getString(KEY_PHONE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_PHONE_ID, id).commit();
		}
		return id;
	}

	/** The versionCode of an APK file, or -1 when it cannot be read. */
	public static int getApkVersion(Context context, String apkPath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
		return info == null ? -1 : info.versionCode;
	}
}
