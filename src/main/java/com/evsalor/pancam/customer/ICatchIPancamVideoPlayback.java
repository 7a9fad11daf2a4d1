package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.reliant.customer.exception.IchFileNotFoundException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchPauseFailedException;
import com.evsalor.reliant.customer.exception.IchResumeFailedException;
import com.evsalor.reliant.customer.exception.IchSeekFailedException;
import com.evsalor.reliant.customer.exception.IchStreamAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchFile;

/**
 * <p>This class is the playback interface of Pancam SDK, which is
 * used to display the video files.
 *
 * <p>This class provides the following main function:
 * <br>1. Play / pause / resume / seek / stop of video files;
 * <br>2. Control and publish the playback stream.
 * */
public interface ICatchIPancamVideoPlayback extends ICatchIPancamRender {
    /**
     * Calling the playback API to start playback video files.
     *
     * @param file : The video information entity.{@link ICatchFile}
     * @param disableAudio : if you don't want to play audio,you should set it be true,
     *                     if you want to play audio,you should set it be false.
     * @param remote : if you want to play a file stored on the camera,you should set it be true,
     *               if you want to play a local file,you should set it be false.
     * @return boolean value, true : the operation is successful, false : the operation failed.
     *
     * @throws IchStreamNotSupportException
     * @throws IchInvalidSessionException
     * @throws IchTransportException
     * @throws IchFileNotFoundException
     * @throws IchInvalidArgumentException
     * @throws IchStreamAlreadyStartedException
     * */
    boolean play(ICatchFile file, boolean disableAudio, boolean remote)
            throws IchStreamNotSupportException,IchInvalidSessionException,IchTransportException,
            IchFileNotFoundException,IchInvalidArgumentException,IchStreamAlreadyStartedException;

    /**
     * Calling the playback API to start playback video files.
     *
     * @param file : The video information entity.{@link ICatchFile}
     * @param disableAudio : if you don't want to play audio,you should set it be true,
     *                     if you want to play audio,you should set it be false.
     * @param remote : if you want to play a file stored on the camera,you should set it be true,
     *               if you want to play a local file,you should set it be false.
     * @param cachingTime specify the caching time used by the playback stream.
     * @throws IchStreamNotSupportException
     * @throws IchInvalidSessionException
     * @throws IchTransportException
     * @throws IchFileNotFoundException
     * @throws IchInvalidArgumentException
     * @throws IchStreamAlreadyStartedException
     */
    boolean play(ICatchFile file, boolean disableAudio, boolean remote, double cachingTime)
            throws IchStreamNotSupportException,IchInvalidSessionException,IchTransportException,
            IchFileNotFoundException,IchInvalidArgumentException,IchStreamAlreadyStartedException;

    /**
     * This operation will stop the video playback stream.
     *
     * @return boolen value, true:the operation is successful;
     *         false:the operation failed;
     * @throws IchStreamNotRunningException
     * @throws IchInvalidSessionException
     * @throws IchTransportException
     * */
    boolean stop() throws IchStreamNotRunningException,IchInvalidSessionException,IchTransportException;

    /**
     * This operation will pause the video playback.
     *
     * @return boolean value, true:the operation is successful;
     *         false:the operation failed;
     * @throws IchStreamNotRunningException
     * @throws IchInvalidSessionException
     * @throws IchTransportException
     * @throws IchPauseFailedException
     * */
    boolean pause() throws IchTransportException, IchInvalidSessionException,
            IchStreamNotRunningException, IchPauseFailedException;

    /**
     * This operation will resume video playback.
     *
     * @throws IchStreamNotRunningException
     * @throws IchTransportException
     * @throws IchInvalidSessionException
     * @throws IchResumeFailedException
     *
     * @return boolen value, true:the operation is successful;
     *                       false:the operation failed;
     *
     * */
    boolean resume() throws IchStreamNotRunningException,IchTransportException,
            IchInvalidSessionException,IchResumeFailedException;

    /**
     * This operation will seek video file to a specified playback location.
     *
     * @param time : The current playback timestamp of the video.
     *
     * @return boolen value, true:the operation is successful;
     *                       false:the operation failed;
     * @throws IchInvalidSessionException
     * @throws IchTransportException
     * @throws IchStreamNotRunningException
     * @throws IchSeekFailedException
     * */
    boolean seek(double time) throws IchInvalidSessionException, IchTransportException,
            IchStreamNotRunningException, IchSeekFailedException;

    /**
     * This API is used to get the total duration
     * of current playback video.
     *
     * @return double value, current play file total time length
     * @throws IchStreamNotRunningException
     * @throws IchTransportException
     * @throws IchInvalidSessionException
     * */
    double getLength() throws IchStreamNotRunningException,IchTransportException,IchInvalidSessionException;


    /**
     *  This operation is used to control the playback stream.
     *
     * @return {@link ICatchIStreamControl}
     * @throws IchStreamNotRunningException
     * @throws IchNotSupportedException
     * */
    ICatchIStreamControl getStreamControl() throws IchStreamNotRunningException,IchNotSupportedException;

    /**
     *
     * @return {@link ICatchIStreamPublish}
     * */
    ICatchIStreamPublish getStreamPublish()throws IchStreamNotRunningException,IchNotSupportedException;
}
