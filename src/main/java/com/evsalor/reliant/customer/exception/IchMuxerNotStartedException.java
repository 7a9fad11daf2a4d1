/*
 * Checked exception built with or without a detail message, adding no state.
 */
package com.evsalor.reliant.customer.exception;

public class IchMuxerNotStartedException extends Exception {

	public IchMuxerNotStartedException() {
		super();
	}

	public IchMuxerNotStartedException(String detailMessage) {
		super(detailMessage);
	}
}
