/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.auth.api.signin;

/** A signed-in Google account; only a test makes one (GoogleSignInApi.setSignedInAccount). */
public class GoogleSignInAccount {
	private final String mEmail;
	private final String mServerAuthCode;
	private final String mIdToken;

	public GoogleSignInAccount(String email, String serverAuthCode, String idToken) {
		mEmail = email;
		mServerAuthCode = serverAuthCode;
		mIdToken = idToken;
	}

	public String getEmail() {
		return mEmail;
	}

	public String getServerAuthCode() {
		return mServerAuthCode;
	}

	public String getIdToken() {
		return mIdToken;
	}
}
