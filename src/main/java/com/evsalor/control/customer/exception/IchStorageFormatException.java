/*
 * Checked exception carrying an optional detail message; without one, the message stays unset.
 */
package com.evsalor.control.customer.exception;

public class IchStorageFormatException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchStorageFormatException() {
    }

    public IchStorageFormatException(String detailMessage) {
        super(detailMessage);
    }
}
