/*
 * Controls file playback for one native session, with a remote flag that is accepted only on a
 * network transport. Construction fetches the stream control and publish handles. The render
 * methods switch output between a surface, a GL renderer and a raw stream provider. Play, pause,
 * resume, seek, length and stop forward to native calls keyed by the session ID. Before play, the
 * file is converted to its native string form.
 */
package com.evsalor.pancam.core.feature;

import com.evsalor.pancam.core.feature.gles.ICatchPancamGL;
import com.evsalor.pancam.core.feature.stream.ICatchStreamControl;
import com.evsalor.pancam.core.feature.stream.ICatchStreamProvider;
import com.evsalor.pancam.core.feature.stream.ICatchStreamPublish;
import com.evsalor.pancam.core.feature.utils.AppFeatureUtils;
import com.evsalor.pancam.core.jni.JPancamVideoPlayback;
import com.evsalor.control.core.util.type.NativeFile;
import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.gl.ICatchIPancamGL;
import com.evsalor.pancam.customer.gl.surface.ICatchISurfaceContext;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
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
import com.evsalor.reliant.customer.transport.ICatchINETTransport;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.type.ICatchFile;

public final class ICatchPancamVideoPlayback extends AppFeatureUtils
		implements ICatchIPancamVideoPlayback {

	/**
	 * This is read only in play, where a non-network transport rules out remote playback.
	 */
	private ICatchITransport transport = null;
	private ICatchStreamControl streamControl = null;
	private ICatchStreamPublish streamPublish = null;
	private int sessionID = -1;

	public ICatchPancamVideoPlayback(int sessionID, ICatchITransport transport) {
		this.sessionID = sessionID;
		this.transport = transport;

		// The two handle lookups are independent; a failure in either is printed and leaves that
		// field null, and the matching getter later reports it as streaming not running.
		try {
			int streamControlID = JPancamVideoPlayback.getStreamControl_Jni(sessionID);
			if (streamControlID >= 0) {
				streamControl = new ICatchStreamControl(streamControlID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			int streamPublishID = JPancamVideoPlayback.getStreamPublish_Jni(sessionID);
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
			// The reset helpers run before the native call and are not undone if that call fails.
			// A null surface context throws a NullPointerException that is not caught here.
			this.__reset_gl_feature();
			this.__reset_provider_feature();
			ret = JPancamVideoPlayback.enableRender_Jni(sessionID,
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
			int glID = JPancamVideoPlayback.enableGLRender_Jni(sessionID);

			// Only a non-negative ID counts as success: provider state is then reset and the
			// inherited renderer field replaced, while a negative ID returns null and keeps the
			// earlier renderer.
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
			int streamProviderID = JPancamVideoPlayback
					.disableRender_Jni(sessionID);

			// On success the GL state is reset and the inherited streamProvider field is replaced;
			// a negative ID returns null and changes nothing.
			if (streamProviderID >= 0) {
				this.__reset_gl_feature();
				streamProvider = new ICatchStreamProvider(streamProviderID);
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
	public boolean play(ICatchFile file, boolean disableAudio, boolean remote)
			throws IchStreamNotSupportException,
			IchStreamAlreadyStartedException, IchInvalidSessionException,
			IchTransportException, IchFileNotFoundException,
			IchInvalidArgumentException {
		// Local playback is allowed on any transport. Only remote=true combined with a non-network
		// transport, including a null one, is rejected, and this happens before the file is
		// converted.
		if (!(transport instanceof ICatchINETTransport) && remote) {
			throw new IchStreamNotSupportException(
					"Play file on camera does not support this transport: " + transport);
		}

		String fileString = NativeFile.toICatchFile(file);
		// This overload fixes the cache time at 5.0; the four-argument overload passes the
		// caller's value instead.
		return JPancamVideoPlayback.play_Jni(sessionID, fileString, 5.0, disableAudio,
				remote);
	}

	@Override
	public boolean play(ICatchFile file, boolean disableAudio, boolean remote,
			double cacheingTime) throws IchStreamNotSupportException,
			IchStreamAlreadyStartedException, IchInvalidSessionException,
			IchTransportException, IchFileNotFoundException,
			IchInvalidArgumentException {
		if (!(transport instanceof ICatchINETTransport) && remote) {
			throw new IchStreamNotSupportException(
					"Play file on camera does not support this transport: " + transport);
		}

		String fileString = NativeFile.toICatchFile(file);
		// Apart from the caller-supplied cache time, this repeats the three-argument overload step
		// for step, including the transport check.
		return JPancamVideoPlayback.play_Jni(sessionID, fileString, cacheingTime, disableAudio,
				remote);
	}

	@Override
	public boolean stop() throws IchStreamNotRunningException,
			IchInvalidSessionException, IchTransportException {
		// Nothing is caught here, so any exception from the native call reaches the caller instead
		// of being turned into a false return.
		return JPancamVideoPlayback.stop_Jni(sessionID);
	}


	@Override
	public double getLength() throws IchStreamNotRunningException,
			IchTransportException, IchInvalidSessionException {

		return JPancamVideoPlayback.getLength_Jni(sessionID);
	}

	@Override
	public boolean pause() throws IchTransportException,
			IchInvalidSessionException, IchStreamNotRunningException,
			IchPauseFailedException {
		// The native boolean is returned as given, and a pause failure raised as an exception is
		// not caught here.
		boolean retVal = JPancamVideoPlayback.pause_Jni(sessionID);
		return retVal;
	}

	@Override
	public boolean resume() throws IchStreamNotRunningException,
			IchTransportException, IchInvalidSessionException,
			IchResumeFailedException {
		// Like pause, the native result is passed through, and a resume failure raised as an
		// exception propagates.
		boolean retVal = JPancamVideoPlayback.resume_Jni(sessionID);
		return retVal;
	}

	@Override
	public boolean seek(double pts) throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchSeekFailedException {
		// The position goes to the native side as given; no range check against getLength is done
		// here.
		boolean retVal = JPancamVideoPlayback.seek_Jni(sessionID, pts);
		return retVal;
	}

	@Override
	public ICatchIStreamControl getStreamControl()
			throws IchStreamNotRunningException, IchNotSupportedException {
		// The handle comes from the constructor lookup, so a failed lookup makes this throw on
		// every call.
		if (streamControl == null) {
			throw new IchStreamNotRunningException("Streaming not running.");
		}
		return streamControl;
	}

	@Override
	public ICatchIStreamPublish getStreamPublish()
			throws IchStreamNotRunningException, IchNotSupportedException {
		// As with stream control, the result depends only on whether the constructor obtained a
		// non-negative publish ID.
		if (streamPublish == null) {
			throw new IchStreamNotRunningException("Streaming not running.");
		}
		return streamPublish;
	}

}
