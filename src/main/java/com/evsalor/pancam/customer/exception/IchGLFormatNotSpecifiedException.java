/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLFormatNotSpecifiedException extends Exception {
    public IchGLFormatNotSpecifiedException(String msg) {
        super(msg);
    }
}
