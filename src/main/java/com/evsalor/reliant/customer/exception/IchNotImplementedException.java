package com.evsalor.reliant.customer.exception;

/**
 * Exception when a feature is not implemented.
 */
public class IchNotImplementedException extends Exception {

    /**
     * Fixed serial version keeps serialized instances compatible; the no-argument form has no
     * message.
     */
    private static final long serialVersionUID = 1L;

    public IchNotImplementedException() {
    }

    public IchNotImplementedException(String reason) {
        super(reason);
    }

}
