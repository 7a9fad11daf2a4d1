/*
 * Translates negative integer error codes into readable English messages. getErrorMessage builds a
 * static code-to-message map on its first call through initMsgMapping, then looks each code up in
 * it. Codes with no entry get a generic message that includes the number itself.
 */
package com.lannotix.wificam.core.jni.util;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class ExceptionUtil {

	/**
	 * Stays null until the first getErrorMessage call fills it. Every key put into it is negative,
	 * so any positive id falls through to the generic message.
	 */
	private static Map<Integer, String> innerMsgMapping;

	/**
	 * Returns the mapped text when one exists: -0x0E gives "time out", while an unmapped id such
	 * as 5 gives "unknown exception information, id: 5".
	 */
	public static String getErrorMessage(int errorID) {
		// Builds the table only while it is still unbuilt, so later calls reuse the same map
		// instead of rebuilding it.
		if (innerMsgMapping == null) {
			initMsgMapping();
		}
		String errorMsg = "";
		if (innerMsgMapping == null) {
			errorMsg = "unknown exception description, innerMsgMapping is null";
		} else {
			// The int is autoboxed to Integer for the lookup, and a null result means the id has
			// no entry.
			String msg = innerMsgMapping.get(errorID);
			if (msg != null) {
				return msg;
			} else {
				errorMsg = "unknown exception information, id: "
						+ errorID;
			}
		}
		return  errorMsg;
	}

	/**
	 * Suppresses the Android lint hint that recommends SparseArray over a HashMap with Integer
	 * keys.
	 */
	@SuppressLint("UseSparseArrays")
	private static void initMsgMapping() {
		// Each put registers one code. If a code is put twice, the later message replaces the
		// earlier one.
		innerMsgMapping = new HashMap<Integer, String>();

		// These codes cover general device, buffer, memory, file, session and argument failures,
		// plus invalid video and image size formats.
		innerMsgMapping.put(-0x01, "device busy");
		innerMsgMapping.put(-0x02, "device error");
		innerMsgMapping.put(-0x03, "not supported");
		innerMsgMapping.put(-0x04, "not implemented");
		innerMsgMapping.put(-0x05, "please try again");
		innerMsgMapping.put(-0x06, "buffer is too small");
		innerMsgMapping.put(-0x07, "out of memory");
		innerMsgMapping.put(-0x08, "file not found");
		innerMsgMapping.put(-0x09, "directory not found");
		innerMsgMapping.put(-0x0B, "invalid session");
		innerMsgMapping.put(-0x0C, "invalid argument");
		innerMsgMapping.put(-0x42, "not an valid video size format");
		innerMsgMapping.put(-0x43, "not an valid image size format");

		// These codes cover timeouts, socket and wifi loss, permissions, and whether the live
		// video and audio streams are running.
		innerMsgMapping.put(-0x0E, "time out");
		innerMsgMapping.put(-0x0F, "socket error");
		innerMsgMapping.put(-0x13, "wifi connection disconnected");
		innerMsgMapping.put(-0x10, "permission denied");
		innerMsgMapping.put(-0x11, "unknown error");
		innerMsgMapping.put(-0x12, "stream not running");
		innerMsgMapping.put(-0x14, "stream not support");
		innerMsgMapping.put(-0x55, "video stream closed");
		innerMsgMapping.put(-0x56, "audio stream closed");

		// camera mode errors
		innerMsgMapping.put(-0x29, "not supported camera mode");
		innerMsgMapping.put(-0x2A, "set camera mode illegal");
		innerMsgMapping.put(-0x2B, "camera mode busy, please wait");
		innerMsgMapping.put(-0x2C, "invalid ptp client");
		innerMsgMapping.put(-0x2D, "change camera mode failed");

		// capture error
		innerMsgMapping.put(-0x40, "capture error");

		// storage format error
		innerMsgMapping.put(-0x41, "not an valid storage format");

		// sd card error
		innerMsgMapping.put(-0x44, "no sd card exists");

		// property errors
		innerMsgMapping.put(-0x2E, "not supported white balance");
		// Each camera property (white balance, capture delay, image size, video size, light
		// frequency, burst number) has its own not-supported, get-failed and set-failed messages.
		innerMsgMapping.put(-0x2F, "get white balance failed");
		innerMsgMapping.put(-0x30, "set white balance failed");
		innerMsgMapping.put(-0x31, "not supported capture delay");
		innerMsgMapping.put(-0x32, "get capture delay failed");
		innerMsgMapping.put(-0x32, "set capture delay failed");

		innerMsgMapping.put(-0x34, "not supported image size");
		innerMsgMapping.put(-0x35, "get image size failed");
		innerMsgMapping.put(-0x36, "set image size failed");
		innerMsgMapping.put(-0x37, "not supported video size");
		innerMsgMapping.put(-0x38, "get video size failed");
		innerMsgMapping.put(-0x39, "set video size failed");
		innerMsgMapping.put(-0x3A, "not supported light frequency");
		innerMsgMapping.put(-0x3B, "get light frequency failed");
		innerMsgMapping.put(-0x3C, "set light frequency failed");
		innerMsgMapping.put(-0x3D, "not supported burst number");
		innerMsgMapping.put(-0x3E, "get burst numer failed");
		innerMsgMapping.put(-0x3F, "set burst numer failed");

		innerMsgMapping.put(-0x28, "not supported battery level");

		innerMsgMapping.put(-0x45, "do not supported this operation");
		innerMsgMapping.put(-0x46, "do not supported this operation");
		innerMsgMapping.put(-0x47, "ICH_MTP_GET_OBJECTS_ERROR(!!!!!)");
		// Codes -0x48 and -0x49 describe registering a second event listener for one session, or
		// needing a listener that was never registered.
		innerMsgMapping
				.put(-0x48,
						"event listener exists, you could only register one event listener for one session");
		innerMsgMapping
				.put(-0x49,
						"event listener not exists, do you forget to register event listener?");

		// playback stream errors
		innerMsgMapping.put(-0x4E, "seek playback stream failed");
		innerMsgMapping.put(-0x4F, "pause playback stream failed");
		innerMsgMapping.put(-0x50, "pause playack stream failed");

		// These codes cover password verification, module start-up failures, and publishing a
		// stream that is already started or stopped.
		innerMsgMapping.put(-0x5A, "the password not correct, verify failed.");
		innerMsgMapping.put(-0x5B, "sdk's ptp module failed, please check network or camera.");
		innerMsgMapping.put(-0x5C, "tutk module init failed.");
		innerMsgMapping.put(-0x5E, "stream publish is already start.");
		innerMsgMapping.put(-0x5F, "stream publish is already stop.");
	}

}
