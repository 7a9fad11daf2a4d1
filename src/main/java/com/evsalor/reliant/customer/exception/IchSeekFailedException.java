package com.evsalor.reliant.customer.exception;

/**
 * When move the video playback progress to particular
 * time point, if failed, the exception will occur.
 */
public class IchSeekFailedException extends Exception {
    /**
     * Fixed serial version keeps serialized instances compatible; the no-argument form carries no
     * reason.
     */
    private static final long serialVersionUID = 1L;

    public IchSeekFailedException() {
    }

    public IchSeekFailedException(String reason) {
        super(reason);
    }

}
