/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo {
	private final Uri mLocalUrl;

	private ShareVideo(Uri localUrl) {
		mLocalUrl = localUrl;
	}

	public Uri getLocalUrl() {
		return mLocalUrl;
	}

	public static class Builder {
		private Uri mLocalUrl;

		public Builder setLocalUrl(Uri localUrl) {
			mLocalUrl = localUrl;
			return this;
		}

		public ShareVideo build() {
			return new ShareVideo(mLocalUrl);
		}
	}
}
