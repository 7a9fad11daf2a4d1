/*
 * Each call makes one native property read and turns the native error code in its string answer
 * into a return value or a typed exception.
 */
package com.evsalor.control.customer;

import com.evsalor.control.core.jni.extractor.NativeValueUtil;
import com.evsalor.control.core.jni.util.ExceptionUtil;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;

/**
 * Reads camera properties through a prepared command session.
 */
public class ICatchCameraProperty {
	private int sessionID;

	ICatchCameraProperty(int sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * Fills value with the property's bytes (text properties such as the device ID as
	 * characters). True when the camera answered.
	 */
	public boolean getProperty(int propId, byte[] value) throws IchInvalidSessionException,
			IchSocketException, IchCameraModeException, IchDevicePropException {
		// The native call writes into the caller's value array and returns a string;
		// NativeValueUtil extracts the error code and the result from that string.
		String retStr = getProperty(sessionID, propId, value);
		int errorID = NativeValueUtil.getErrValue(retStr);
		switch (errorID) {
			// -11111 is the only success case here. Every code not listed below becomes
			// IchDevicePropException, so an unknown native code still throws.
			case -11111:
				return NativeValueUtil.getBoolValue(retStr);
			case -11:
				throw new IchInvalidSessionException(ExceptionUtil.getErrorMessage(errorID));
			case -13:
			case -14:
				throw new IchSocketException(ExceptionUtil.getErrorMessage(errorID));
			case -31:
				throw new IchCameraModeException(ExceptionUtil.getErrorMessage(errorID));
			default:
				throw new IchDevicePropException(ExceptionUtil.getErrorMessage(errorID));
		}
	}

	private static native String getProperty(int sessionID, int propId, byte[] value);
}
