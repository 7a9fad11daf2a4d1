/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLPictureNotSpecifiedException extends Exception {
    public IchGLPictureNotSpecifiedException(String msg) {
        super(msg);
    }
}
