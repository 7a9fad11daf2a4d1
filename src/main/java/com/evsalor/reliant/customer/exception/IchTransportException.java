/*
 * JUVCTransport throws this with the nonzero native return code in its message.
 */
package com.evsalor.reliant.customer.exception;

public class IchTransportException extends Exception {

	public IchTransportException(String detailMessage) {
		super(detailMessage);
	}
}
