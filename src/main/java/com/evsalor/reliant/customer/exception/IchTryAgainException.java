/*
 * Checked exception whose constructors only forward an optional message to Exception.
 */
package com.evsalor.reliant.customer.exception;

public class IchTryAgainException extends Exception {

	public IchTryAgainException() {
		super();
	}

	public IchTryAgainException(String detailMessage) {
		super(detailMessage);
	}
}
