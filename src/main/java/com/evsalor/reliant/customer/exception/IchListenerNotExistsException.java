/*
 * Checked exception whose two constructors differ only in whether a detail message is supplied.
 */
package com.evsalor.reliant.customer.exception;

public class IchListenerNotExistsException extends Exception {

	public IchListenerNotExistsException() {
		super();
	}

	public IchListenerNotExistsException(String detailMessage) {
		super(detailMessage);
	}
}
