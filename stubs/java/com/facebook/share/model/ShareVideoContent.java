/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.share.model;

public final class ShareVideoContent extends ShareContent {
	private final ShareVideo mVideo;

	private ShareVideoContent(ShareVideo video) {
		mVideo = video;
	}

	public ShareVideo getVideo() {
		return mVideo;
	}

	public static class Builder {
		private ShareVideo mVideo;

		public Builder setVideo(ShareVideo video) {
			mVideo = video;
			return this;
		}

		public ShareVideoContent build() {
			return new ShareVideoContent(mVideo);
		}
	}
}
