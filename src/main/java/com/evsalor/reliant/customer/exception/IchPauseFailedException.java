/*
 * Checked exception with a fixed serialVersionUID, built with a reason string or with none, which
 * gives a null message.
 */
package com.evsalor.reliant.customer.exception;

/**
 * When pause the video playback failed.
 */
public class IchPauseFailedException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchPauseFailedException() {
    }

    public IchPauseFailedException(String reason) {
        super(reason);
    }

}
