package com.evsalor.pancam.customer.stream;

import com.evsalor.pancam.customer.type.ICatchGLCredential;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchStreamPublishException;

/**
 * Publishes a running stream to an RTMP server, and manages a live channel for it.
 */
public interface ICatchIStreamPublish {
    /**
     * Needs a running stream. isStreamSupportPublish tells whether that stream can be published.
     */
    boolean startPublishStreaming(String rtmpURL)
            throws IchStreamNotRunningException, IchStreamNotSupportException, IchStreamPublishException;

    /**
     * Throws IchStreamNotRunningException when no stream is running.
     */
    boolean stopPublishStreaming()
            throws IchInvalidArgumentException, IchStreamNotRunningException, IchStreamPublishException;

    /**
     * Needs a running stream as well.
     */
    boolean isStreamSupportPublish() throws IchStreamNotRunningException, IchStreamNotSupportException;

    /**
     * Returns the push URL of the new channel, or "" on failure.
     */
    String createChannel(ICatchGLCredential glCredential, String resolution, String broadCastTitle, boolean is3DMode);

    /**
     * Removes the channel made by createChannel.
     */
    void deleteChannel();

    /**
     * Returns the share URL of the live, or "" on failure.
     */
    String startLive();

    /**
     * Ends the live started by startLive.
     */
    void stopLive();
}
