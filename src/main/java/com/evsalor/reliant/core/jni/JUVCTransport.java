package com.evsalor.reliant.core.jni;

import com.evsalor.reliant.core.jni.routines.NativeLibraryLoader;
import com.evsalor.reliant.customer.exception.IchTransportException;

/**
 * Static-only wrapper that turns nonzero native status codes into IchTransportException.
 */
public class JUVCTransport {
	/**
	 * Native calls report success only with zero; any other value is an error code.
	 */
	private static final int USB_TRANSPORT_SUCCESS = 0;

	static {
		NativeLibraryLoader.loadLibrary("uvc_transport");
	}

	/**
	 * Initializes the device transport for USB bulk transport
	 *
	 * @throws IchTransportException
	 *             When device transport operation fails.
	 */
	public static boolean init_Jni() throws IchTransportException {
		// On failure the raw native code is kept in the exception message for diagnosis.
		int retVal = initUvcBulk();
		if (retVal != USB_TRANSPORT_SUCCESS) {
			throw new IchTransportException("Transport error, code: " + retVal);
		}
		return true;
	}

	/**
	 * Initializes the device transport.
	 *
	 * @throws IchTransportException
	 *             When device transport operation fails.
	 */
	public static boolean init_Jni(int vendorID, int productID,
								   String serialNumber, int fileDescriptor) throws IchTransportException {
		// The file descriptor must come from an open Android USB connection and stay open while
		// the transport runs.
		int retVal = initUvcIso(vendorID, productID, serialNumber,
				fileDescriptor);
		if (retVal != USB_TRANSPORT_SUCCESS) {
			throw new IchTransportException("Transport error, code: " + retVal);
		}
		return true;
	}

	/**
	 * Terminates the device transport.
	 *
	 * @throws IchTransportException
	 *             When device transport operation fails.
	 */
	public static boolean release_Jni() throws IchTransportException {
		// Throws rather than returning false, so callers see true or an exception, never false.
		int retVal = release();
		if (retVal != USB_TRANSPORT_SUCCESS) {
			throw new IchTransportException("Transport error, code: " + retVal);
		}
		return true;
	}

	private static native int initUvcBulk();
	private static native int initUvcIso(int vid, int pid, String serialNumber, int fd);
	private static native int release();
}
