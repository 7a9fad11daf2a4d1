/* Stand-in for Google Play services (not served by Maven Central): services are present, no Google
 * account is signed in. Written from the app's calls and those of google-api-client-android;
 * see notes/STANDINS.md. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/** A client of Play services APIs; it holds the options it was built with. */
public class GoogleApiClient {
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final Object mOptions;

	private GoogleApiClient(Context context, Object options) {
		mContext = context;
		mOptions = options;
	}

	public Context getContext() {
		return mContext;
	}

	public static final class Builder {
		private final Context mContext;
		private Object mOptions;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			mOptions = options;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mOptions);
		}
	}
}
