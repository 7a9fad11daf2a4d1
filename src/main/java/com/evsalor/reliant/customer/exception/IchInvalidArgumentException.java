/*
 * Checked exception constructed solely from a detail message string.
 */
package com.evsalor.reliant.customer.exception;

public class IchInvalidArgumentException extends Exception{

    public IchInvalidArgumentException(String detailMessage) {
        super(detailMessage);
    }
}
