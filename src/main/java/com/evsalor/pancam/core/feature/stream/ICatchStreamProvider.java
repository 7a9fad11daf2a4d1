/*
 * Reads stream metadata and frames from a native stream provider handle. The format and
 * contains-stream queries return native results unchanged. The two frame readers pass the caller's
 * buffer array to native code and get back a String describing the frame. They parse that String
 * with DataTypeUtil.toPartialFrameInfo and copy the frame size and presentation time into the
 * buffer. A frame counts as read only when the parse yields a positive size.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamProvider;
import com.evsalor.pancam.core.jni.extractor.DataTypeUtil;
import com.evsalor.pancam.core.jni.extractor.PartialFrameInfo;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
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

public class ICatchStreamProvider implements ICatchIStreamProvider {

    /**
     * Native handle passed to every JStreamProvider call.
     */
    private int streamProviderID;

    public ICatchStreamProvider(int streamPrivoderID) {
        this.streamProviderID = streamPrivoderID;
    }

    @Override
    public void finalize() {

        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs after the superclass finalizer even if that threw.
        JStreamProvider.removeStreamProvider_Jni(streamProviderID);

    }

    /**
     * Removes the native provider without waiting for finalization.
     */
    public void releaseResource() {
        JStreamProvider.removeStreamProvider_Jni(streamProviderID);
    }

    @Override
    public boolean containsVideoStream()
            throws IchDeprecatedException, IchTransportException, IchInvalidSessionException,
            IchStreamNotRunningException {
        return JStreamProvider.containsVideoStream_Jni(streamProviderID);
    }

    @Override
    public boolean containsAudioStream()
            throws IchDeprecatedException, IchTransportException, IchInvalidSessionException,
            IchStreamNotRunningException {
        return JStreamProvider.containsAudioStream_Jni(streamProviderID);
    }

    @Override
    public ICatchVideoFormat getVideoFormat()
            throws IchDeprecatedException, IchInvalidSessionException, IchStreamNotRunningException,
            IchTransportException {
        return JStreamProvider.getVideoFormat_Jni(streamProviderID);
    }

    @Override
    public ICatchAudioFormat getAudioFormat()
            throws IchDeprecatedException, IchInvalidSessionException, IchStreamNotRunningException,
            IchTransportException {
        return JStreamProvider.getAudioFormat_Jni(streamProviderID);
    }

    @Override
    public boolean getNextVideoFrame(ICatchFrameBuffer buffer)
            throws IchDeprecatedException, IchTransportException, IchVideoStreamClosedException,
            IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException,
            IchBufferTooSmallException, IchPbStreamPausedException {
        boolean ret = false;
        // Native code receives the buffer's backing array and returns the frame details as a
        // String rather than as a typed object.
        String frameInfo = JStreamProvider.getNextVideoFrame_Jni(streamProviderID, buffer.getBuffer());
        PartialFrameInfo partialFrameInfo = DataTypeUtil.toPartialFrameInfo(frameInfo);
        // A null parse result, or a size of zero or less, means no frame: the method returns false
        // and leaves the buffer's size and time as they were. For example, a parsed size of 4096
        // sets the frame size to 4096 and returns true.
        if (partialFrameInfo != null && partialFrameInfo.getFrameSize() > 0) {
            ret = true;
            // set frame size
            buffer.setFrameSize(partialFrameInfo.getFrameSize());
            // set presentation time
            buffer.setPresentationTime(partialFrameInfo.getPresentationTime());
        }
        return ret;
    }

    @Override
    public boolean getNextAudioFrame(ICatchFrameBuffer buffer)
            throws IchDeprecatedException, IchTransportException, IchAudioStreamClosedException,
            IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException,
            IchBufferTooSmallException, IchPbStreamPausedException {
        boolean ret = false;
        // Same flow as getNextVideoFrame, but it reads from the audio side of the native provider.
        String frameInfo = JStreamProvider.getNextAudioFrame_Jni(streamProviderID, buffer.getBuffer());
        PartialFrameInfo partialFrameInfo = DataTypeUtil.toPartialFrameInfo(frameInfo);
        // As with video, only a positive parsed size updates the buffer and yields true.
        if (partialFrameInfo != null && partialFrameInfo.getFrameSize() > 0) {
            ret = true;
            // set frame size
            buffer.setFrameSize(partialFrameInfo.getFrameSize());
            // set presentation time
            buffer.setPresentationTime(partialFrameInfo.getPresentationTime());
        }
        return ret;
    }
}
