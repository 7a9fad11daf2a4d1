/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLInvalidGLException extends Exception {
	public IchGLInvalidGLException(String msg) {
		super(msg);
	}
}
