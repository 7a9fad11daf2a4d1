/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLRenderNotStartedException extends Exception {
    public IchGLRenderNotStartedException(String msg) {
        super(msg);
    }
}
