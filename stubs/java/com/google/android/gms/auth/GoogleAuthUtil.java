/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/** OAuth tokens of the phone's Google accounts. No Google account is signed in here. */
public final class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		throw new GoogleAuthException("No Google account is signed in: " + accountName);
	}

	public static void clearToken(Context context, String token) {
	}
}
