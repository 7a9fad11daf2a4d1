/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLRenderAlreadyStartedException extends Exception {
    public IchGLRenderAlreadyStartedException(String msg) {
        super(msg);
    }
}
