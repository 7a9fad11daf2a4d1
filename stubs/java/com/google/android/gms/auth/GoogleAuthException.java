/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
