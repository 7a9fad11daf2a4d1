/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLRenderNotInitedException extends Exception {
    public IchGLRenderNotInitedException(String msg) {
        super(msg);
    }
}
