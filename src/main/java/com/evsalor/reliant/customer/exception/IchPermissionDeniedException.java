package com.evsalor.reliant.customer.exception;

/**
 *  When read a file unreadable or create a file
 *  with permission limited will throw the exception.
 */
public class IchPermissionDeniedException extends Exception {

    /**
     * Fixed serial version keeps serialized instances compatible; the no-argument form leaves the
     * reason unset.
     */
    private static final long serialVersionUID = 1L;

    public IchPermissionDeniedException() {
    }

    public IchPermissionDeniedException(String reason) {
        super(reason);
    }

}
