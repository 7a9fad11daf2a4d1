/*
 * Checked exception that carries an optional detail message; the no-argument constructor sets no
 * message.
 */
package com.evsalor.control.customer.exception;

public class IchCameraModeException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchCameraModeException() {
    }

    public IchCameraModeException(String detailMessage) {
        super(detailMessage);
    }
}
