/*
 * Checked exception with no state beyond the optional detail message stored by Exception.
 */
package com.evsalor.reliant.customer.exception;

public class IchAudioAlreadyEnabledException extends Exception {

	public IchAudioAlreadyEnabledException() {
		super();
	}

	public IchAudioAlreadyEnabledException(String detailMessage) {
		super(detailMessage);
	}
}
