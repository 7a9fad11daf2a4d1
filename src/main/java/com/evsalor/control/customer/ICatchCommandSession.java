/*
 * Creates a native command session at construction and binds it to a network or USB transport in
 * prepareSession. Only after that does it hand out an ICatchCameraProperty bound to the same
 * session ID. destroySession drops that client before freeing the native session, so
 * getPropertyClient throws from then on.
 */
package com.evsalor.control.customer;

import com.evsalor.control.core.jni.extractor.NativeValueUtil;
import com.evsalor.control.core.jni.util.ExceptionUtil;
import com.evsalor.control.core.jni.util.NativeLibraryLoader;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCBulkTransport;
import com.evsalor.reliant.customer.transport.ICatchUVCIsoTransport;

/**
 * The command (camera control) session over a transport. Its property client exists only after a
 * successful prepare.
 */
public class ICatchCommandSession {
	private int sessionID = -1;
	private ICatchCameraProperty propertyClient;

	static {
		// Loads the native library when the class is initialised, before any native method below
		// can be called.
		NativeLibraryLoader.loadLibrary();
	}

	private ICatchCommandSession() {
		this.sessionID = NativeValueUtil.getIntValue(createCommandSession());
	}

	public static ICatchCommandSession createSession() {
		return new ICatchCommandSession();
	}

	/**
	 * A network transport passes its IP address, a USB one null. False when the camera does not
	 * answer.
	 */
	public boolean prepareSession(ICatchITransport transport) throws IchTransportException {
		String ipAddr = null;
		if (transport instanceof ICatchINETTransport) {
			ipAddr = ((ICatchINETTransport) transport).getIpAddress();
		} else if (!(transport instanceof ICatchUVCBulkTransport) && !(transport instanceof ICatchUVCIsoTransport)) {
			throw new IchTransportException("Transport not supported [" + transport + "]");
		}
		// On failure the property client is left as it was, which is null for a fresh session.
		if (!NativeValueUtil.getBoolValue(prepareCommandSession(sessionID, ipAddr))) {
			return false;
		}
		propertyClient = new ICatchCameraProperty(sessionID);
		return true;
	}

	public ICatchCameraProperty getPropertyClient() throws IchInvalidSessionException {
		if (propertyClient == null) {
			// Uses the same -11 code that ICatchCameraProperty maps to IchInvalidSessionException.
			throw new IchInvalidSessionException(ExceptionUtil.getErrorMessage(-11));
		}
		return propertyClient;
	}

	public boolean destroySession() {
		propertyClient = null;
		return NativeValueUtil.getBoolValue(destroyCommandSession(sessionID));
	}

	private static native String createCommandSession();

	private static native String prepareCommandSession(int sessionID, String ipAddr);

	private static native String destroyCommandSession(int sessionID);
}
