/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent == null ? null : new Intent(mIntent);
	}
}
