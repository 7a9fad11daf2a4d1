/*
 * Checked exception declared by ICatchIPancamGL setFormat, clearFormat, release and surface calls.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLNotInitedException extends Exception {
	public IchGLNotInitedException() {

	}

	public IchGLNotInitedException(String msg) {
		super(msg);
	}
}
