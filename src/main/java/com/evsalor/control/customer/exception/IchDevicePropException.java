/*
 * Checked exception holding an optional detail message; the empty constructor leaves that message
 * unset.
 */
package com.evsalor.control.customer.exception;

public class IchDevicePropException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchDevicePropException() {
    }

    public IchDevicePropException(String detailMessage) {
        super(detailMessage);
    }
}
