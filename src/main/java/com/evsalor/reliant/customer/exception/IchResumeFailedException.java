/*
 * Checked exception with a pinned serialVersionUID; the reason, if passed, becomes the message
 * returned by getMessage.
 */
package com.evsalor.reliant.customer.exception;

/**
 * When resume video playback failed.
 */
public class IchResumeFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public IchResumeFailedException() {
    }

    public IchResumeFailedException(String reason) {
        super(reason);
    }
}
