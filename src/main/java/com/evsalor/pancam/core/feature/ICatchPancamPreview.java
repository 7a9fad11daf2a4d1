/*
 * Drives live preview for one native session. The constructor looks up the session's stream
 * control and stream publish handles. The render methods switch output between a surface, a GL
 * renderer and a raw stream provider, calling inherited reset helpers for the other modes. Start
 * rebuilds the caller's stream parameter into a string tagged by transport type, and all start
 * overloads funnel into the five-argument version with defaults filled in. Stop, settings and the
 * handle getters forward to native calls keyed by the session ID.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.pancam.core.feature.gles.ICatchPancamGL;
import com.evsalor.pancam.core.feature.stream.ICatchStreamControl;
import com.evsalor.pancam.core.feature.stream.ICatchStreamProvider;
import com.evsalor.pancam.core.feature.stream.ICatchStreamPublish;
import com.evsalor.pancam.core.feature.utils.AppFeatureUtils;
import com.evsalor.pancam.core.jni.JPancamPreview;
import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.gl.surface.ICatchISurfaceContext;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCBulkTransport;
import com.evsalor.reliant.customer.transport.ICatchUVCIsoTransport;
import com.evsalor.reliant.customer.type.ICatchStreamParam;

public final class ICatchPancamPreview extends AppFeatureUtils
		implements ICatchIPancamPreview {

	/**
	 * Only its runtime type is used, in start, to choose between the network and USB forms of the
	 * stream parameter.
	 */
	private ICatchITransport transport = null;
	/**
	 * This is null when the native lookup returned a negative ID or threw, and getStreamControl
	 * then reports that streaming is not running.
	 */
	private ICatchStreamControl streamControl = null;
	private ICatchStreamPublish streamPublish = null;
	private int sessionID = -1;

	public ICatchPancamPreview(int sessionID, ICatchITransport transport) {
		this.sessionID = sessionID;
		this.transport = transport;

		// The two lookups run independently, so a failure in one still lets the other handle be
		// created; errors are only printed.
		try {
			int streamControlID = JPancamPreview.getStreamControl_Jni(sessionID);
			if (streamControlID >= 0) {
				streamControl = new ICatchStreamControl(streamControlID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int streamPublishID = JPancamPreview.getStreamPublish_Jni(sessionID);
			if (streamPublishID >= 0) {
				streamPublish = new ICatchStreamPublish(streamPublishID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public boolean enableRender(ICatchISurfaceContext surfaceContext)
			throws IchStreamAlreadyStartedException {
		boolean ret = false;
		try {
			// Both reset helpers run before the native call and are not undone if that call fails.
			// A null surface context throws a NullPointerException, which none of the catch
			// clauses below handle.
			this.__reset_gl_feature();
			this.__reset_provider_feature();
			ret = JPancamPreview.enableRender_Jni(sessionID,
					surfaceContext.getSurfaceID());
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchTransportException e) {
			e.printStackTrace();
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
		} catch (IchStreamNotSupportException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public ICatchIPancamGL enableGLRender()
			throws IchStreamAlreadyStartedException {
		ICatchIPancamGL ret = null;
		try {
			int glID = JPancamPreview.enableGLRender_Jni(sessionID);

			// Only a non-negative ID counts as success, and only then is provider state reset and
			// the inherited pancamGL field replaced. A negative ID leaves the earlier renderer in
			// place and returns null.
			if (glID >= 0) {
				this.__reset_provider_feature();
				pancamGL = new ICatchPancamGL(glID);
				ret = pancamGL;
			}
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchTransportException e) {
			e.printStackTrace();
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
		} catch (IchStreamNotSupportException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public ICatchIStreamProvider disableRender()
			throws IchStreamAlreadyStartedException {
		ICatchIStreamProvider ret = null;
		try {
			int streamProviderID = JPancamPreview
					.disableRender_Jni(sessionID);

			// This mirrors enableGLRender: on success the GL state is reset and the new provider
			// is stored in the inherited streamProvider field, while on failure the method returns
			// null without touching either.
			if (streamProviderID >= 0) {
				this.__reset_gl_feature();
				streamProvider = new ICatchStreamProvider(
						streamProviderID);
				ret = streamProvider;
			}
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchTransportException e) {
			e.printStackTrace();
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
		} catch (IchStreamNotSupportException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public boolean setPreviewParam(int cachingTime, boolean swDecode) {
		return JPancamPreview
				.setPreviewParam_Jni(sessionID, cachingTime, swDecode);
	}

	@Override
	public boolean start(ICatchStreamParam streamParam, boolean enableAudio,
			int outputFPS) throws IchStreamNotSupportException,
			IchInvalidSessionException, IchInvalidArgumentException,
			IchTransportException, IchStreamAlreadyStartedException {
		// When only audio and FPS are given, both video and audio conversion are switched on.
		return this.start(streamParam, enableAudio, outputFPS, true, true);
	}

	@Override
	public boolean start(ICatchStreamParam streamParam) throws IchStreamNotSupportException,
			IchInvalidSessionException, IchInvalidArgumentException,
			IchTransportException, IchStreamAlreadyStartedException {
		// start(param) becomes start(param, false), then start(param, false, 0), and then the
		// five-argument form with both conversions switched on.
		return this.start(streamParam, false);
	}

	@Override
	public boolean start(ICatchStreamParam streamParam, boolean enableAudio) throws IchStreamNotSupportException,
			IchInvalidSessionException, IchInvalidArgumentException,
			IchTransportException, IchStreamAlreadyStartedException {
		return this.start(streamParam, enableAudio, 0);
	}

	@Override
	public boolean start(ICatchStreamParam streamParam, boolean enableAudio,
			int outputFPS, boolean convertVideo, boolean convertAudio)
			throws IchStreamNotSupportException, IchInvalidSessionException,
			IchInvalidArgumentException, IchTransportException,
			IchStreamAlreadyStartedException {

		if (streamParam == null) {
			throw new IchInvalidArgumentException(
					"streamParam should not be null");
		}
		
		// transport type 2: network, port 554
		ICatchStreamParam streamParamA = null;
		// The native start receives the caller's parameter string wrapped again: for a network
		// transport and a parameter whose toString is p, the result is "NET::" + p.
		if (transport instanceof ICatchINETTransport) {
			streamParamA = new ICatchGLDefaultStreamParam(
					2,
					streamParam.toString(), 554);
		}

		// transport type 1: USB
		if (transport instanceof ICatchUVCIsoTransport
				|| transport instanceof ICatchUVCBulkTransport) {
			// For either UVC transport the result is "USB::" + p. A transport that matches neither
			// check leaves streamParamA null.
			streamParamA = new ICatchGLDefaultStreamParam(
					1, streamParam.toString(),
					0);
		}

		// Any other transport, including a null one, is rejected here before any native call is
		// made.
		if (streamParamA == null) {
			throw new IchStreamNotSupportException(
					"The SDK does not accept transport: " + transport);
		}

		return JPancamPreview.start_Jni(sessionID, streamParamA.toString(),
				enableAudio, outputFPS, convertVideo,
				convertAudio);
	}

	@Override
	public boolean stop() throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException {
		return JPancamPreview.stop_Jni(sessionID);
	}

	@Override
	public ICatchIStreamControl getStreamControl()
			throws IchStreamNotRunningException, IchNotSupportedException {
		// The handle is fixed at construction, so this throws whenever the constructor lookup
		// failed, whether or not a stream is running now.
		if (streamControl == null) {
			throw new IchStreamNotRunningException("Streaming not running.");
		}
		return streamControl;
	}

	@Override
	public ICatchIStreamPublish getStreamPublish()
			throws IchStreamNotRunningException, IchNotSupportedException {
		if (streamPublish == null) {
			throw new IchStreamNotRunningException("Streaming not running.");
		}
		return streamPublish;
	}

}
