/*
 * Checked exception with no fields; a message, if given, is stored by Exception.
 */
package com.evsalor.reliant.customer.exception;

public class IchMuxerAlreadyStartedException extends Exception {

	public IchMuxerAlreadyStartedException() {
		super();
	}

	public IchMuxerAlreadyStartedException(String detailMessage) {
		super(detailMessage);
	}
}
