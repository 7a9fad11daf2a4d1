/*
 * Checked exception holding nothing beyond an optional detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchListenerExistsException extends Exception {

	public IchListenerExistsException() {
		super();
	}

	public IchListenerExistsException(String detailMessage) {
		super(detailMessage);
	}
}
