/*
 * Checked exception adding no behaviour to Exception beyond an optional detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchMuxerStartFailedException extends Exception {

	public IchMuxerStartFailedException() {
		super();
	}

	public IchMuxerStartFailedException(String detailMessage) {
		super(detailMessage);
	}
}
