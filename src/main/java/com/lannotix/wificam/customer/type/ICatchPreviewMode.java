package com.lannotix.wificam.customer.type;

/**
 * The camera mode a preview is started in.
 */
public enum ICatchPreviewMode {
	/**
	 * The only mode this enum offers; every preview starts in it.
	 */
	ICH_VIDEO_PREVIEW_MODE
}
