/*
 * Checked exception that always requires a detail message at construction.
 */
package com.evsalor.reliant.customer.exception;

public class IchStreamAlreadyStartedException extends Exception {

    public IchStreamAlreadyStartedException(String detailMessage) {
        super(detailMessage);
    }
}
