/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Facebook's share dialog. The Facebook app is not on this host, so it can show nothing:
 * canShow is false, and a show reports an error to the registered callback.
 */
public class ShareDialog {
	private static final String TAG = "ShareDialog";

	public enum Mode {
		AUTOMATIC, NATIVE, WEB, FEED
	}

	private FacebookCallback<Sharer.Result> mCallback;

	public ShareDialog(Activity activity) {
	}

	public static boolean canShow(Class<? extends ShareContent> contentType) {
		return false;
	}

	public boolean canShow(ShareContent content) {
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		mCallback = callback;
	}

	public void show(ShareContent content, Mode mode) {
		final FacebookCallback<Sharer.Result> cb = mCallback;
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.onError(new FacebookException("The Facebook share dialog is not available"));
			}
		});
	}

	/**
	 * Only logs a warning, while the SDK's static show opens the dialog over the activity.
	 */
	public static void show(Activity activity, ShareContent content) {
		Log.w(TAG, "The Facebook share dialog is not available");
	}
}
