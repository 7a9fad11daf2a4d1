/*
 * Checked exception carrying an optional detail message; the empty constructor leaves it unset.
 */
package com.evsalor.control.customer.exception;

public class IchNoSDCardException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchNoSDCardException() {
    }

    public IchNoSDCardException(String detailMessage) {
        super(detailMessage);
    }
}
