/*
 * Checked exception; either constructor may be used, since the message is optional.
 */
package com.evsalor.reliant.customer.exception;

public class IchSessionNotExistsException extends Exception {

	public IchSessionNotExistsException() {
		super();
	}
	
	public IchSessionNotExistsException(String detailMessage) {
		super(detailMessage);
	}
}
