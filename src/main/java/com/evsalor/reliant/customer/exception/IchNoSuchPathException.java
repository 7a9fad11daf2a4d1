package com.evsalor.reliant.customer.exception;

/**
 * Exception when file no such path.
 */
public class IchNoSuchPathException extends Exception {

    /**
     * Fixed serial version keeps serialized instances of this exception compatible.
     */
    private static final long serialVersionUID = 1L;

    public IchNoSuchPathException() {
    }

    public IchNoSuchPathException(String reason) {
        super(reason);
    }

}
