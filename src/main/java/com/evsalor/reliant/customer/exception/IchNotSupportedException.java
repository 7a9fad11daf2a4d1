/*
 * Checked exception with a pinned serialVersionUID; the empty constructor implicitly calls
 * Exception's no-argument constructor.
 */
package com.evsalor.reliant.customer.exception;

public class IchNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public IchNotSupportedException() {
    }

    public IchNotSupportedException(String reason) {
        super(reason);
    }

}
