package com.dravivia.pano.Mode;

/**
 * Define the launch mode of PB/LIVE video
 */
public class PreviewLaunchMode {
	/**
	 * These are plain int constants, so the values 1 and 2 must stay distinct.
	 */
	public static final int VIDEO_PB_MODE = 1;
	public static final int RT_PREVIEW_MODE = 2;
}
