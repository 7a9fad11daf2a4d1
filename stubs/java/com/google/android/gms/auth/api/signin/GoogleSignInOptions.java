/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new ArrayList<Scope>(), null, false);

	private final List<Scope> mScopes;
	private final String mServerClientId;
	private final boolean mEmail;

	private GoogleSignInOptions(List<Scope> scopes, String serverClientId, boolean email) {
		mScopes = scopes;
		mServerClientId = serverClientId;
		mEmail = email;
	}

	public List<Scope> getScopes() {
		return mScopes;
	}

	public static final class Builder {
		private final List<Scope> mScopes;
		private String mServerClientId;
		private boolean mEmail;

		public Builder(GoogleSignInOptions options) {
			mScopes = new ArrayList<Scope>(options.mScopes);
			mServerClientId = options.mServerClientId;
			mEmail = options.mEmail;
		}

		public Builder requestScopes(Scope scope, Scope... more) {
			mScopes.add(scope);
			mScopes.addAll(Arrays.asList(more));
			return this;
		}

		public Builder requestServerAuthCode(String serverClientId) {
			mServerClientId = serverClientId;
			return this;
		}

		public Builder requestEmail() {
			mEmail = true;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(mScopes, mServerClientId, mEmail);
		}
	}
}
