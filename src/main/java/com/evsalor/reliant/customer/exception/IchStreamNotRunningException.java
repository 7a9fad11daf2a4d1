/*
 * Checked exception with a single constructor taking a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchStreamNotRunningException extends Exception {

    public IchStreamNotRunningException(String detailMessage) {
        super(detailMessage);
    }
}
