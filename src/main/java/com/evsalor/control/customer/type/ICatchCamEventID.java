/*
 * Camera event codes held as plain int constants and grouped by comment headings into file, UI,
 * capture, property, media, network, firmware update and file download events. No two constants
 * share a value, so each can serve as a distinct switch case. The numbers do not always follow the
 * headings, so a code's group cannot be inferred from its range alone.
 */
package com.evsalor.control.customer.type;

public class ICatchCamEventID {

	/**
	 * @ICatch_Event_Undefined
	 * 
	 * @ICatch_FILE_ADDED
	 * 
	 * @ICatch_FILE_REMOVED
	 * 
	 * @ICatch_FILE_INFO_CHANGED
	 */
	public static final int ICH_CAM_EVENT_UNDEFINED = 0xFF;
	/**
	 * The file events run consecutively from 0x01 to 0x03; the undefined value 0xFF above lies
	 * outside every other listed code.
	 */
	public static final int ICH_CAM_EVENT_FILE_ADDED = 0x01;
	public static final int ICH_CAM_EVENT_FILE_REMOVED = 0x02;
	public static final int ICH_CAM_EVENT_FILE_INFO_CHANGED = 0x03;

	/**
	 * UI event
	 */
	public static final int ICH_CAM_EVENT_SDCARD_FULL = 0x11;
	public static final int ICH_CAM_EVENT_SDCARD_ERROR = 0x12;
	public static final int ICH_CAM_EVENT_SDCARD_REMOVED = 0x13;
	public static final int ICH_CAM_EVENT_SDCARD_INFO_CHANGED = 0x14;
	/**
	 * Listed under the UI heading but numbered 0x24, which continues the 0x21 to 0x23 run of the
	 * capture group below.
	 */
	public static final int ICH_CAM_EVENT_BATTERY_LEVEL_CHANGED = 0x24;

	/**
	 * capture event
	 */
	public static final int ICH_CAM_EVENT_VIDEO_ON = 0x21;
	public static final int ICH_CAM_EVENT_VIDEO_OFF = 0x22;
	public static final int ICH_CAM_EVENT_CAPTURE_COMPLETE = 0x23;
	/**
	 * Capture start and timelapse stop sit in the 0x5x range rather than following 0x23, and the
	 * scan event at 0x55 is grouped here as well.
	 */
	public static final int ICH_CAM_EVENT_CAPTURE_START = 0x52;
	public static final int ICH_CAM_EVENT_TIMELAPSE_STOP = 0x51;
	public static final int ICATCH_EVENT_DEVICE_SCAN_ADD = 0x55;
	/**
	 * property event
	 */
	public static final int ICH_CAM_EVENT_CAPTURE_DELAY_PROP_CHANGED = 0x33;
	public static final int ICH_CAM_EVENT_WHITE_BALANCE_PROP_CHANGED = 0x32;
	public static final int ICH_CAM_EVENT_DEVICE_INFO_CHANGED = 0x31;
	public static final int ICH_CAM_EVENT_LIGHT_FREQUENCY_PROP_CHANGED = 0x36;
	public static final int ICH_CAM_EVENT_BURST_NUMBER_PROP_CHANGED = 0x37;
	public static final int ICH_CAM_EVENT_IMAGE_SIZE_PROP_CHANGED = 0x34;
	public static final int ICH_CAM_EVENT_VIDEO_SIZE_PROP_CHANGED = 0x35;

	/**
	 * media event
	 */
	public static final int ICH_CAM_EVENT_VIDEO_PLAYBACK_CACHING_PROGRESS = 0x45;
	public static final int ICH_CAM_EVENT_VIDEO_PLAYBACK_CACHING_CHANGED = 0x46;
	public static final int ICH_CAM_EVENT_AUDIO_PLAYBACK_CACHING_PROGRESS = 0x47;
	public static final int ICH_CAM_EVENT_AUDIO_PLAYBACK_CACHING_CHANGED = 0x48;
	public static final int ICH_CAM_EVENT_VIDEO_STREAM_PLAYING_ENDED = 0x43;
	public static final int ICH_CAM_EVENT_AUDIO_STREAM_PLAYING_ENDED = 0x44;
	/**
	 * The two stream-status codes are 0x58 and 0x59, apart from the other media codes at 0x42 to
	 * 0x48.
	 */
	public static final int ICH_CAM_EVENT_AUDIO_STREAM_STATUS = 0x59;
	public static final int ICH_CAM_EVENT_MEDIA_STREAM_CLOSED = 0x42;
	public static final int ICH_CAM_EVENT_VIDEO_STREAM_STATUS = 0x58;

	/**
	 * network event
	 */
	public static final int ICH_CAM_EVENT_SERVER_STREAM_ERROR = 0x41;
	/**
	 * The server error code 0x41 sits just below the media range, while the connection codes run
	 * from 0x4A to 0x4C.
	 */
	public static final int ICH_CAM_EVENT_CONNECTION_DISCONNECTED = 0x4A;
	public static final int ICH_CAM_EVENT_CONNECTION_INITIALIZE_SUCCEED = 0x4B;
	public static final int ICH_CAM_EVENT_CONNECTION_INITIALIZE_FAILED = 0x4C;

	/**
	 * Firmware update event
	 */
	public static final int ICH_CAM_EVENT_FW_UPDATE_CHECK = 0x60;
	public static final int ICH_CAM_EVENT_FW_UPDATE_COMPLETED = 0x61;
	public static final int ICH_CAM_EVENT_FW_UPDATE_POWEROFF = 0x62;

	/**
	 * file download event
	 */
	public static final int ICH_CAM_EVENT_FILE_DOWNLOAD = 0x63;
	public static final int ICH_CAM_EVENT_VIDEO_THUMB_READY = 0x64;
	public static final int ICH_CAM_EVENT_VIDEO_THUMB_DONE = 0x65;

	/**
	 * Firmware, download and trim codes together run without gaps from 0x60 to 0x66.
	 */
	public static final int ICH_CAM_EVENT_VIDEO_TRIM_DONE = 0x66;
}
