/*
 * Checked exception with no state beyond an optional detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchSessionExistsException extends Exception {

	public IchSessionExistsException() {
		super();
	}

	public IchSessionExistsException(String detailMessage) {
		super(detailMessage);
	}
}
