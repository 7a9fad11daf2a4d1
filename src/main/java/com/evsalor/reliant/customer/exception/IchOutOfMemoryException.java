/*
 * Checked exception, distinct from OutOfMemoryError, carrying an optional detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchOutOfMemoryException extends Exception {

	public IchOutOfMemoryException() {
		super();
	}

	public IchOutOfMemoryException(String detailMessage) {
		super(detailMessage);
	}
}
