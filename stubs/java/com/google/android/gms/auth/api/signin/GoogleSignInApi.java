/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in. No Google account is signed in on this host, so every sign-in result is
 * unsuccessful (SIGN_IN_REQUIRED); sign-out and revoke succeed. Only a test's own call to
 * setSignedInAccount makes an account signed in.
 */
public class GoogleSignInApi {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	private GoogleSignInAccount mAccount;

	/** For tests: the account that counts as signed in (null for none). */
	public void setSignedInAccount(GoogleSignInAccount account) {
		mAccount = account;
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN);
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		return current();
	}

	public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		return new OptionalPendingResult<GoogleSignInResult>(current());
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		mAccount = null;
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		mAccount = null;
		return new PendingResult<Status>(new Status(Status.SUCCESS));
	}

	private GoogleSignInResult current() {
		return mAccount != null ? new GoogleSignInResult(mAccount, new Status(Status.SUCCESS))
				: new GoogleSignInResult(null, new Status(Status.SIGN_IN_REQUIRED));
	}
}
