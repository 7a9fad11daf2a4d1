/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A Graph API request. Facebook's Graph can't be reached from here: executeAsync answers, on the
 * main thread, with an error response.
 */
public class GraphRequest {
	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(org.json.JSONObject object, GraphResponse response);
	}

	private final String mGraphPath;
	private final Callback mCallback;
	private Bundle mParameters;

	/**
	 * The token and method are ignored here; the SDK's request sends them with the call.
	 */
	public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
		mGraphPath = graphPath;
		mParameters = parameters;
		mCallback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
		return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void executeAsync() {
		final GraphResponse response = new GraphResponse("Facebook Graph is not reachable (" + mGraphPath + ")");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		});
	}
}
