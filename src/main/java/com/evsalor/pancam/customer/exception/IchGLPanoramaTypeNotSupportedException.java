/*
 * Checked exception declared by ICatchIPancamGL.init; it carries only a message string.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLPanoramaTypeNotSupportedException extends Exception {
	public IchGLPanoramaTypeNotSupportedException(String msg) {
		super(msg);
	}
}
