/*
 * Camera property codes held as int constants, with 0xFFFF as the undefined value. The codes fall
 * into a 0x50xx band and a 0xD6xx band, plus one code at 0xE604.
 */
package com.evsalor.control.customer.type;

public class ICatchCamProperty {
	public static final int ICH_CAM_CAP_UNDEFINED = 0xFFFF;

	/**
	 * battery level
	 */
	public static final int ICH_CAM_CAP_BATTERY_LEVEL = 0x5001;

	/**
	 * product name
	 */
	public static final int ICH_CAM_CAP_PRODUCT_NAME = 0x501E;

	/**
	 * firmware version
	 */
	public static final int ICH_CAM_CAP_FW_VERSION = 0x501F;

	/**
	 * These 0x50xx codes are declared out of numeric order.
	 */
	public static final int ICH_CAM_CAP_WHITE_BALANCE = 0x5005;
	public static final int ICH_CAM_CAP_IMAGE_SIZE = 0x5003;
	public static final int ICH_CAM_CAP_DIGITAL_ZOOM = 0x5016;
	public static final int ICH_CAM_CAP_CAPTURE_DELAY = 0x5012;
	public static final int ICH_CAM_CAP_BURST_NUMBER = 0x5018;
	public static final int ICH_CAM_CAP_TIMELAPSE_STILL = 0x501B;

	/**
	 * From here the codes leave the 0x50xx band for 0xD6xx values; the movie-record code is the
	 * one outlier at 0xE604.
	 */
	public static final int ICH_CAM_CAP_LIGHT_FREQUENCY = 0xD606;
	public static final int ICH_CAM_CAP_VIDEO_SIZE = 0xD605;
	public static final int ICH_CAM_CAP_TIMELAPSE_VIDEO = 0xD611;
	public static final int ICH_CAM_CAP_MOVIE_REC = 0xE604;
	public static final int ICH_CAM_CAP_DATE_STAMP = 0xD607;
	public static final int ICH_CAM_CAP_UPSIDE_DOWN = 0xD614;
	public static final int ICH_CAM_CAP_SLOW_MOTION = 0xD615;
}
