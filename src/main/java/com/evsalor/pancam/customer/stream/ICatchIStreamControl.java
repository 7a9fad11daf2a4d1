package com.evsalor.pancam.customer.stream;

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

/**
 * This class specify interface to control stream such as enable audio、disable
 * audio、snap etc.
 *
 */
public interface ICatchIStreamControl {

	/**
	 * Get supported size list. The size list supported by the pancam can be
	 * got via this API.
	 * 
	 * @return A list of the size list that supported by the device.
	 * @throws IchInvalidSessionException
	 * @throws IchTransportException
	 * @throws IchStreamNotRunningException
	 * @throws IchNotSupportedException
	 */
    List<ICatchImageSize> getSupportedImageSize()
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchNotSupportedException;

	/**
	 * Set the pixel size of the picture.
	 * 
	 * @param imageSize
	 *            : The size list snapped, should be one of supported size list. 
	 * 			  @see #getSupportedImageSize 
	 * @throws IchInvalidArgumentException
	 * @throws IchNotSupportedException
	 * @throws IchStreamNotRunningException
	 * @throws IchTransportException
	 * @throws IchInvalidSessionException
	 */
    boolean setImageSize(ICatchImageSize imageSize)
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchInvalidArgumentException,
            IchNotSupportedException;

	/**
	 * @param timeoutMS
	 *            : The time to wait for the snapped image, in milliseconds.
	 * @param frameBuffer
	 *            : A empty ICatchFrameBuffer to contain the stream.
	 *
	 * @return true if success, otherwise false.
	 *
	 * @throws IchImageSizeNotSpecifiedException
	 * @throws IchNotSupportedException
	 * @throws IchStreamNotRunningException
	 * @throws IchTransportException
	 * @throws IchInvalidSessionException
	 */
    boolean snapImage(ICatchFrameBuffer frameBuffer, int timeoutMS)
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchImageSizeNotSpecifiedException,
            IchNotSupportedException;

	/**
	 * @param needFusion
	 *            : True to use fusion result; otherwise false.
	 * @param timeoutMS
	 *            : The time to wait for the snapped image, in milliseconds.
	 * @param frameBuffer
	 *            : A empty ICatchFrameBuffer to contain the stream.
	 * @return true if success, otherwise false.
	 * @throws IchImageSizeNotSpecifiedException
	 * @throws IchNotSupportedException
	 * @throws IchStreamNotRunningException
	 * @throws IchTransportException
	 * @throws IchInvalidSessionException
	 */
    boolean snapImage(ICatchFrameBuffer frameBuffer, boolean needFusion, int timeoutMS)
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchImageSizeNotSpecifiedException,
            IchNotSupportedException;

	/**
	 * @param outputPath
	 *            : Recording file path.
	 * @param needAudio
	 *            : To enable audio recording. @see #enableAudio
	 * @return True if the recording started; otherwise false.
	 * @throws IchMuxerAlreadyStartedException
	 * @throws IchMuxerStartFailedException
	 * @throws IchStreamNotRunningException
	 * @throws IchTransportException
	 * @throws IchInvalidSessionException
	 */
    boolean startMovieRecord(String outputPath, boolean needAudio)
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchMuxerAlreadyStartedException,
            IchMuxerStartFailedException;

	/**
	 * @param needFusion
	 *            : True to use fusion result; otherwise false.
	 * @param outputPath
	 *            : Recording file path.
	 * @param needAudio
	 *            : To enable audio recording. @see #enableAudio
	 * @return True if the recording started; otherwise false.
	 * @throws IchMuxerAlreadyStartedException
	 * @throws IchMuxerStartFailedException
	 * @throws IchStreamNotRunningException
	 * @throws IchTransportException
	 * @throws IchInvalidSessionException
	 */
    boolean startMovieRecord(String outputPath, boolean needAudio, boolean needFusion)
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchMuxerAlreadyStartedException,
            IchMuxerStartFailedException;

	/**
	 * Stop the recording.
	 * 
	 * @return True if the recording stopped; otherwise false.
	 * @throws IchMuxerNotStartedException
	 * @throws IchStreamNotRunningException
	 * @throws IchTransportException
	 * @throws IchInvalidSessionException
	 */
    boolean stopMovieRecord() throws IchInvalidSessionException,
            IchTransportException, IchStreamNotRunningException,
            IchMuxerNotStartedException;

	/**
	 * Add data to the running recording.
	 *
	 * @param data
	 * @param dataSize
	 * @throws IchInvalidSessionException
	 * @throws IchTransportException
	 * @throws IchStreamNotRunningException
	 * @throws IchMuxerNotStartedException
	 */
    boolean addMovieRecordData(byte[] data, int dataSize)
            throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchMuxerNotStartedException;

	/**
	 * Enable audio streaming in real time playback mode
	 * 
	 * @return True if audio is enabled; otherwise false.
	 * @throws IchInvalidSessionException
	 * @throws IchAudioAlreadyEnabledException
	 * @throws IchTransportException
	 * @throws IchNotSupportedException
	 * @throws IchInvalidArgumentException
	 */
    boolean enableAudio() throws IchInvalidSessionException,
            IchAudioAlreadyEnabledException, IchTransportException,
            IchNotSupportedException, IchInvalidArgumentException;

	/**
	 * Disable audio streaming in real time playback mode
	 * 
	 * @return True if audio is disabled;otherwise false.
	 * @throws IchInvalidSessionException
	 * @throws IchAudioAlreadyDisabledException
	 * @throws IchTransportException
	 * @throws IchNotSupportedException
	 * @throws IchInvalidArgumentException
	 */
    boolean disableAudio() throws IchInvalidSessionException,
            IchAudioAlreadyDisabledException, IchTransportException,
            IchNotSupportedException, IchInvalidArgumentException;
}
