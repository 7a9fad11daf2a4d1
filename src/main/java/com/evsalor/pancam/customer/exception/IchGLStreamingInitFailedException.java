/*
 * Checked exception with a message-only constructor, so callers must catch or declare it.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLStreamingInitFailedException extends Exception {
    public IchGLStreamingInitFailedException(String msg) {
        super(msg);
    }
}
