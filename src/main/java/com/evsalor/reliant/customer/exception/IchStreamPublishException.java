/*
 * Checked exception wrapping just a required detail message string.
 */
package com.evsalor.reliant.customer.exception;

public class IchStreamPublishException extends Exception {

    public IchStreamPublishException(String detailMessage) {
        super(detailMessage);
    }
}
