/*
 * Checked exception with a pinned serialVersionUID; the no-argument constructor gives a null
 * message.
 */
package com.evsalor.reliant.customer.exception;

/**
 * Unknown exception occurred.
 */
public class IchUnknownException extends Exception {
	private static final long serialVersionUID = 1L;

	public IchUnknownException() {
	}

	public IchUnknownException(String reason) {
		super(reason);
	}

}
