package com.evsalor.reliant.customer.exception;

/**
 * Exception when buffer too small to receive needed data.
 */
public class IchBufferTooSmallException extends Exception {

    /**
     * Fixed serial version so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public IchBufferTooSmallException() {
    }

    public IchBufferTooSmallException(String reason) {
        super(reason);
    }

}
