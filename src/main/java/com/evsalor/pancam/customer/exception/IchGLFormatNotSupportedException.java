/*
 * Checked exception declared by ICatchIPancamGL.setFormat; it can be built with or without a
 * message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLFormatNotSupportedException extends Exception {
	public IchGLFormatNotSupportedException() {

	}

	public IchGLFormatNotSupportedException(String msg) {
		super(msg);
	}
}
