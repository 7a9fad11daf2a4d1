/*
 * Checked exception declared by removeSurface and by ICatchISurfaceContext.setViewPort; message
 * only.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLSurfaceNotSetException extends Exception {
	public IchGLSurfaceNotSetException(String msg) {
		super(msg);
	}
}
