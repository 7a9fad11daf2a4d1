/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLRenderAlreadyInitedException extends Exception {
    public IchGLRenderAlreadyInitedException(String msg) {
        super(msg);
    }
}
