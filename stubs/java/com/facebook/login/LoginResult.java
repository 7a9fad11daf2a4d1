/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
	private final AccessToken mToken;
	private final Set<String> mGranted;
	private final Set<String> mDenied;

	public LoginResult(AccessToken token, Set<String> granted, Set<String> denied) {
		mToken = token;
		mGranted = granted;
		mDenied = denied;
	}

	public AccessToken getAccessToken() {
		return mToken;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return mGranted;
	}

	public Set<String> getRecentlyDeniedPermissions() {
		return mDenied;
	}
}
