/*
 * Checked exception with an optional detail message; the no-argument form leaves getMessage null.
 */
package com.evsalor.reliant.customer.exception;

public class IchInvalidSessionException extends Exception {

    public IchInvalidSessionException() {
        super();
    }

    public IchInvalidSessionException(String detailMessage) {
        super(detailMessage);
    }
}
