package com.evsalor.reliant.customer.exception;

/**
 * Exception when the device is busy.
 */
public class IchDeviceBusyException extends Exception {
    /**
     * Fixed serial version keeps serialized instances compatible across builds.
     */
    private static final long serialVersionUID = 1L;

    public IchDeviceBusyException() {
    }

    public IchDeviceBusyException(String reason) {
        super(reason);
    }

}
