/*
 * Checked exception; its only constructor takes a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchStreamNotSupportException extends Exception {

    public IchStreamNotSupportException(String detailMessage) {
        super(detailMessage);
    }
}
