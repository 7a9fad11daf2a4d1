/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.share.model;

import android.net.Uri;

public final class SharePhoto {
	private final Uri mImageUrl;

	private SharePhoto(Uri imageUrl) {
		mImageUrl = imageUrl;
	}

	public Uri getImageUrl() {
		return mImageUrl;
	}

	public static class Builder {
		private Uri mImageUrl;

		public Builder setImageUrl(Uri imageUrl) {
			mImageUrl = imageUrl;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(mImageUrl);
		}
	}
}
