package com.dravivia.ezpano.uvc.graph;

/**
 * The Facebook live video made by GraphOperation.getStreamByToken.
 */
public class FacebookInfo {
	private static String videoId;

	public static String getVideoId() {
		return videoId;
	}

	/**
	 * Package-private, so only code in this package, here GraphOperation, can set it.
	 */
	static void setVideoId(String id) {
		videoId = id;
	}
}
