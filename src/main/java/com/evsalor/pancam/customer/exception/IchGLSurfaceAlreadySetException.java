/*
 * Checked exception declared by ICatchIPancamGL.setSurface; it carries only a message string.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLSurfaceAlreadySetException extends Exception {
	public IchGLSurfaceAlreadySetException(String msg) {
		super(msg);
	}
}
