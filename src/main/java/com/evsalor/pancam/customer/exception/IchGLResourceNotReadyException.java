/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLResourceNotReadyException extends Exception {
    public IchGLResourceNotReadyException(String msg) {
        super(msg);
    }
}
