/*
 * Checked exception adding no fields, constructed with or without a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchVideoStreamClosedException extends Exception {

	public IchVideoStreamClosedException() {
		super();
	}

	public IchVideoStreamClosedException(String detailMessage) {
		super(detailMessage);
	}
}
