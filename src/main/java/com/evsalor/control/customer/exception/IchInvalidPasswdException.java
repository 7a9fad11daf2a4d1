/*
 * Checked exception with an optional detail message; callers must catch or declare it.
 */
package com.evsalor.control.customer.exception;

public class IchInvalidPasswdException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchInvalidPasswdException() {
    }

    public IchInvalidPasswdException(String detailMessage) {
        super(detailMessage);
    }
}
