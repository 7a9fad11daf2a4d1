/*
 * Checked exception with a fixed serialVersionUID; the no-argument constructor leaves the message
 * null.
 */
package com.evsalor.reliant.customer.exception;

/**
 * Exception occurred on device side.
 */
public class IchDeviceException extends Exception {

    private static final long serialVersionUID = 1L;

    public IchDeviceException() {
    }

    public IchDeviceException(String reason) {
        super(reason);
    }

}
