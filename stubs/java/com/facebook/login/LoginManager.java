/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Facebook login. With no Facebook app or account on this host, a login ends at once: the
 * callback registered last hears onCancel, on the main thread. logOut forgets the token and
 * profile.
 */
public class LoginManager {
	private static final LoginManager sIns = new LoginManager();
	private FacebookCallback<LoginResult> mCallback;

	public static LoginManager getInstance() {
		return sIns;
	}

	/**
	 * The callback manager is ignored and only the latest callback is kept; the SDK registers it
	 * with the manager.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		cancel();
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		cancel();
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	private void cancel() {
		final FacebookCallback<LoginResult> cb = mCallback;
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onCancel();
			}
		});
	}
}
