/*
 * Checked exception holding only an optional reason; the pinned serialVersionUID keeps serialized
 * forms compatible while it stays unchanged.
 */
package com.evsalor.reliant.customer.exception;

/**
 * Exception when playback stream is paused.
 */
public class IchPbStreamPausedException extends Exception {
    private static final long serialVersionUID = 1L;

    public IchPbStreamPausedException() {
    }

    public IchPbStreamPausedException(String reason) {
        super(reason);
    }

}
