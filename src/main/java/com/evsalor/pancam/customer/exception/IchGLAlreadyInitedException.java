/*
 * Checked exception declared by ICatchIPancamGL.init; built with or without a message.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLAlreadyInitedException extends Exception {
	public IchGLAlreadyInitedException() {

	}

	public IchGLAlreadyInitedException(String msg) {
		super(msg);
	}
}
