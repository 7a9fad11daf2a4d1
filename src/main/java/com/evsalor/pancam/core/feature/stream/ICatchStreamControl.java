/*
 * Controls a running camera stream through a native stream-control handle: audio on and off, movie
 * recording to a file, image size selection and still snapshots. Each method forwards the stored
 * ID plus its arguments to a JStreamControl static method and returns the result unchanged.
 * addMovieRecordData and stopMovieRecord declare IchMuxerNotStartedException, so they expect an
 * earlier startMovieRecord. The native handle is removed in finalize.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.reliant.customer.exception.IchAudioAlreadyDisabledException;
import com.evsalor.reliant.customer.exception.IchAudioAlreadyEnabledException;
import com.evsalor.reliant.customer.exception.IchImageSizeNotSpecifiedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchMuxerAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerNotStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerStartFailedException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchImageSize;

import java.util.List;

public class ICatchStreamControl implements ICatchIStreamControl {

    /**
     * Native handle passed as the first argument to every JStreamControl call.
     */
    private int streamControlID;

    public ICatchStreamControl(int streamControlID) {
        this.streamControlID = streamControlID;
    }

    @Override
    public void finalize() {

        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs after the superclass finalizer even if that threw, because the throwable is only
        // printed.
        JStreamControl.removeStreamControl_Jni(streamControlID);

    }

    @Override
    public boolean enableAudio() throws IchInvalidSessionException, IchAudioAlreadyEnabledException,
            IchTransportException, IchNotSupportedException, IchInvalidArgumentException {
        return JStreamControl.enableAudio_Jni(streamControlID);
    }

    @Override
    public boolean disableAudio() throws IchInvalidSessionException, IchAudioAlreadyDisabledException,
            IchTransportException, IchNotSupportedException, IchInvalidArgumentException {
        return JStreamControl.disableAudio_Jni(streamControlID);
    }

    @Override
    public boolean startMovieRecord(String filePath, boolean is2DMode)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchMuxerAlreadyStartedException, IchMuxerStartFailedException {
        // The two-argument form records with useMediaExtractor set to false.
        return startMovieRecord(filePath, is2DMode, false);
    }

    @Override
    public boolean startMovieRecord(String filePath, boolean is2DMode, boolean useMediaExtractor)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchMuxerAlreadyStartedException, IchMuxerStartFailedException {
        // The full form hands filePath, the 2D flag and the extractor flag straight to native code
        // with no checks here.
        return JStreamControl.startMovieRecord_Jni(streamControlID, filePath, is2DMode, useMediaExtractor);
    }

    @Override
    public boolean stopMovieRecord()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchMuxerNotStartedException {
        return JStreamControl.stopMovieRecord_Jni(streamControlID);
    }

    @Override
    public boolean addMovieRecordData(byte[] data, int dataSize)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchMuxerNotStartedException {
        // dataSize is passed alongside the array rather than taken from data.length.
        return JStreamControl.addMovieRecordData_Jni(streamControlID, data, dataSize);
    }

    @Override
    public List<ICatchImageSize> getSupportedImageSize()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchNotSupportedException {
        // Returns the list built by native code as is, with no filtering here.
        return JStreamControl.getSupportedImageSizes_Jni(streamControlID);
    }

    @Override
    public boolean setImageSize(ICatchImageSize imageSize)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchInvalidArgumentException, IchNotSupportedException {
        return JStreamControl.setImageSize_Jni(streamControlID, imageSize);
    }

    @Override
    public boolean snapImage(ICatchFrameBuffer frameBuffer, int timeoutMS)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchImageSizeNotSpecifiedException, IchNotSupportedException {
        // This overload always asks for a 2D snapshot by passing true for isSnap2D.
        return JStreamControl.snapImage_Jni(streamControlID, frameBuffer, true, timeoutMS);
    }

    @Override
    public boolean snapImage(ICatchFrameBuffer frameBuffer, boolean isSnap2D, int timeoutMS)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException,
            IchImageSizeNotSpecifiedException, IchNotSupportedException {
        // The caller chooses 2D or not, and timeoutMS is forwarded unchanged.
        return JStreamControl.snapImage_Jni(streamControlID, frameBuffer, isSnap2D, timeoutMS);
    }

}
