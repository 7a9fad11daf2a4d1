/*
 * Checked exception whose only content is the optional message kept by Exception.
 */
package com.evsalor.reliant.customer.exception;

public class IchAudioStreamClosedException extends Exception {

	public IchAudioStreamClosedException() {
		super();
	}

	public IchAudioStreamClosedException(String detailMessage) {		
		super(detailMessage);
	}
}
