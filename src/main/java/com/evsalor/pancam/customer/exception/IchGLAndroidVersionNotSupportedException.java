/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLAndroidVersionNotSupportedException extends Exception {
	public IchGLAndroidVersionNotSupportedException(String msg) {
		super(msg);
	}
}
