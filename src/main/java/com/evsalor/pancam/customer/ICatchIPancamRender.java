package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.gl.surface.ICatchISurfaceContext;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchStreamAlreadyStartedException;

/**
 * Shared by preview and playback. All three methods declare IchStreamAlreadyStartedException, so
 * render setup is tied to stream state: follow the ordering rules on start and stop in the
 * sub-interfaces.
 */
public interface ICatchIPancamRender {
    /**
     * Start rendering during streaming.
     *
     * @param renderSurface : Display control surface.{@link ICatchISurfaceContext}
     *                      <br>Note:Start the stream assuming that surface is valid.
     */
     boolean enableRender(ICatchISurfaceContext renderSurface)
             throws IchStreamAlreadyStartedException;

    /**
     * Disable Render during streaming.
     *
     * @return {@link ICatchIStreamProvider} Stream render provider, which used to
     *         configure the stream in order to send the stream to others.
     * */
    ICatchIStreamProvider disableRender() throws IchStreamAlreadyStartedException;

    /**
     * Enable OpenGL render interface.
     * */
    ICatchIPancamGL enableGLRender()throws IchStreamAlreadyStartedException;
}
