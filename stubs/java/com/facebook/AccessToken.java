/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/** A Facebook access token. There is none unless a test sets one with setCurrentAccessToken. */
public final class AccessToken {
	private static AccessToken sCurrent;

	private final String mToken;
	private final String mUserId;
	private final Set<String> mPermissions;
	private final Date mExpires;

	public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
		mToken = token;
		mUserId = userId;
		mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
		mExpires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	/**
	 * Only held in memory here; the SDK's also saves the token for later runs and broadcasts the
	 * change.
	 */
	public static void setCurrentAccessToken(AccessToken token) {
		sCurrent = token;
	}

	public interface AccessTokenRefreshCallback {
		void OnTokenRefreshed(AccessToken accessToken);

		void OnTokenRefreshFailed(FacebookException exception);
	}

	/** Facebook can't be reached from here: the refresh fails, reported on the main thread. */
	public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.OnTokenRefreshFailed(new FacebookException("Facebook is not reachable"));
			}
		});
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}

	public boolean isExpired() {
		return mExpires != null && new Date().after(mExpires);
	}
}
