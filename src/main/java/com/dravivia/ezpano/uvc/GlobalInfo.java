package com.dravivia.ezpano.uvc;

/**
 * Process-wide state of the USB panorama part: the Google sign-in of the live screens and the
 * preview's frame rate and video cache depth used for audio sync.
 */
public class GlobalInfo {
	public static boolean isGoogleSignin = false;
	public static String accessToken;
	public static String refreshToken;
	/**
	 * Start values of 30 frames a second and 3 cached video frames, until other code assigns them.
	 */
	public static int curFps = 30;
	public static int videoCacheNum = 3;
}
