/*
 * Checked exception offering only a constructor that takes a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchFileNotFoundException extends Exception{

    public IchFileNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
