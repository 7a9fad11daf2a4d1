package com.evsalor.pancam.customer.stream;

import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPbStreamPausedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.exception.IchVideoStreamClosedException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

/**
 * <p> This class specify interface to provide stream such as video and audio
 * stream provider.
 */
public interface ICatchIStreamProvider {

    /**
     * Judge are there video stream.
     *
     * @return true if there are, otherwise false.
     * @throws IchInvalidSessionException, IchTransportException,
     * 		@ IchStreamNotRunningException
     */
    boolean containsVideoStream() throws IchTransportException,
            IchInvalidSessionException, IchStreamNotRunningException, IchDeprecatedException;

    /**
     * Judge are there audio stream.
     *
     * @return true if there are, otherwise false.
     * @throws IchInvalidSessionException, IchTransportException,
     * 		@ IchStreamNotRunningException
     */
    boolean containsAudioStream() throws IchTransportException,
            IchInvalidSessionException, IchStreamNotRunningException, IchDeprecatedException;

    /**
     * Get a ICatchAudioFormat object to tell audio information. This
     * object contains channels,bits,rate.
     *
     * @return A object that  audio format.
     * @throws IchInvalidSessionException, IchStreamNotRunningException
     * @throws IchTransportException
     *
     */
    ICatchAudioFormat getAudioFormat() throws IchInvalidSessionException,
            IchStreamNotRunningException, IchTransportException, IchDeprecatedException;

    /**
     * Get a ICatchVideoFormat to tell video information. This object
     * contains width,height,framerate and video codec.
     *
     * @return A object that  video format.
     * @throws IchInvalidSessionException, IchStreamNotRunningException
     * @throws IchTransportException
     */
    ICatchVideoFormat getVideoFormat() throws IchInvalidSessionException,
            IchStreamNotRunningException, IchTransportException, IchDeprecatedException;

    /**
     * Get the next video frame into the given frame buffer.
     *
     * @param frameBuffer       : A empty ICatchFrameBuffer to contain the stream.
     * @return true if success; otherwise false
     * @throws IchTransportException, IchVideoStreamClosedException,
     *                               IchStreamNotRunningException, IchTryAgainException,
     *                               IchInvalidSessionException, IchBufferTooSmallException,
     *                               IchPbStreamPausedException
     */
    boolean getNextVideoFrame(ICatchFrameBuffer frameBuffer)
            throws IchTransportException, IchVideoStreamClosedException,
            IchStreamNotRunningException, IchTryAgainException,
            IchInvalidSessionException, IchBufferTooSmallException,
            IchPbStreamPausedException, IchDeprecatedException;

    /**
     * Get the next audio frame into the given frame buffer.
     *
     * @param frameBuffer       : A empty ICatchFrameBuffer to contain the stream.
     * @return true if success; otherwise false.
     * @throws IchTransportException, IchAudioStreamClosedException,
     *                               IchStreamNotRunningException, IchTryAgainException,
     *                               IchInvalidSessionException, IchBufferTooSmallException,
     *                               IchPbStreamPausedException
     */
    boolean getNextAudioFrame(ICatchFrameBuffer frameBuffer)
            throws IchTransportException, IchAudioStreamClosedException,
            IchStreamNotRunningException, IchTryAgainException,
            IchInvalidSessionException, IchBufferTooSmallException,
            IchPbStreamPausedException, IchDeprecatedException;
}
