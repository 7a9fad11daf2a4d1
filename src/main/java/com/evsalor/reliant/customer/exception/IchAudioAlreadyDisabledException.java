/*
 * Checked exception carrying only an optional detail message, which it passes unchanged to
 * Exception.
 */
package com.evsalor.reliant.customer.exception;

public class IchAudioAlreadyDisabledException extends Exception {

	public IchAudioAlreadyDisabledException() {
		super();
	}

	public IchAudioAlreadyDisabledException(String detailMessage) {
		super(detailMessage);
	}
}
