/*
 * Checked exception; every instance must be given a detail message.
 */
package com.evsalor.reliant.customer.exception;

public class IchImageSizeNotSpecifiedException extends Exception{

    public IchImageSizeNotSpecifiedException(String detailMessage) {
        super(detailMessage);
    }
}
