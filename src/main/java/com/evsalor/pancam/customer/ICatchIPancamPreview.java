package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchStreamParam;

/**
 * This class is the realtime streaming  interface of Pancam SDK,
 * is used to stream from device to Mobile App.
 *
 * <p>This class provides the following main functions:
 * <br>1.Start and stop the device realtime stream.
 * <br>2.Render the stream, see {@link ICatchIPancamRender}.
 * <br>3.Control and publish the running stream.
 *
 * */
public interface ICatchIPancamPreview extends ICatchIPancamRender{
    /**
     * If you have {@link #enableRender(ICatchISurfaceContext) enableRender (ICatchISurfaceContext)},
     * before calling this API, should call {@link #disableRender()};
     */
    boolean start(ICatchStreamParam param) throws IchStreamNotSupportException,IchInvalidSessionException,
            IchInvalidArgumentException,IchTransportException,IchStreamAlreadyStartedException;

    /**
     * If you have {@link #enableRender(ICatchISurfaceContext) enableRender (ICatchISurfaceContext)},
     * before calling this API, should call {@link #disableRender()};
     */
    boolean start(ICatchStreamParam param,boolean enableAudio) throws IchStreamNotSupportException,IchInvalidSessionException,
            IchInvalidArgumentException,IchTransportException,IchStreamAlreadyStartedException;

    /**
     * If you have {@link #enableRender(ICatchISurfaceContext) enableRender (ICatchISurfaceContext)},
     * before calling this API, should call {@link #disableRender()};
     */
    boolean start(ICatchStreamParam param,boolean enableAudio,int outputFPS)
            throws IchStreamNotSupportException,IchInvalidSessionException,
            IchInvalidArgumentException,IchTransportException,IchStreamAlreadyStartedException;

    /**
     * If you have {@link #enableRender(ICatchISurfaceContext) enableRender (ICatchISurfaceContext)},
     * before calling this API, should call {@link #disableRender()};
     */
    boolean start(ICatchStreamParam param, boolean enableAudio, int outputFPS, boolean convertVideo, boolean convertAudio )
            throws IchStreamNotSupportException,IchInvalidSessionException,
            IchInvalidArgumentException,IchTransportException,IchStreamAlreadyStartedException;

    /**
     * If you have {@link #enableRender(ICatchISurfaceContext) enableRender (ICatchISurfaceContext)},
     * after calling this API, should call {@link #disableRender()};
     */
    boolean stop() throws IchStreamNotRunningException, IchInvalidSessionException, IchTransportException;

    /**
     * Used to control the source of the preview stream.
     */
    ICatchIStreamControl getStreamControl() throws IchStreamNotRunningException,IchNotSupportedException;

    /**
     *
     * @return {@link ICatchIStreamPublish}
     */
    ICatchIStreamPublish getStreamPublish()throws IchStreamNotRunningException,IchNotSupportedException;

    /**
     * Deprecated. cachingTime is the preview caching time and swDecode selects software
     * decoding; both are passed straight to the native call. The method declares no
     * exceptions, so a false return is the only sign of failure.
     */
    @Deprecated
    boolean setPreviewParam(int cachingTime, boolean swDecode);
}
