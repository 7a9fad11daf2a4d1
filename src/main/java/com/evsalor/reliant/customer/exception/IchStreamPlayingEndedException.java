/*
 * Checked exception that cannot be created without a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchStreamPlayingEndedException extends Exception {

    public IchStreamPlayingEndedException(String detailMessage) {
        super(detailMessage);
    }
}
