package com.dravivia.pano.SDKApi;

import com.dravivia.ezpano.uvc.tools.AppLog;
import com.dravivia.pano.BaseItems.Tristate;
import com.evsalor.pancam.customer.ICatchIPancamPreview;
import com.evsalor.pancam.customer.ICatchPancamSession;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.pancam.customer.type.ICatchGLCredential;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchImageSize;
import com.evsalor.reliant.customer.type.ICatchStreamParam;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.List;

/**
 * The camera's live preview over a prepared pancam session: the stream, its frames and formats,
 * snapshots, recording to the phone and publishing. SDK errors are logged here and reported as
 * the return value (false, null or a Tristate); callers catch nothing.
 */
public class PanoramaPreviewPlayback {
	private static final String TAG = "PanoramaPreviewPlayback";
	private ICatchIPancamPreview preview;
	private ICatchIStreamProvider streamProvider;
	private ICatchImageSize curImageSize;

	public PanoramaPreviewPlayback(ICatchPancamSession session) {
		this.preview = session.getPreview();
	}

	/**
	 * NORMAL when the stream started, FALSE when the camera refuses this stream, ABNORMAL on any
	 * other error (no camera, invalid session, ...).
	 */
	public Tristate start(ICatchStreamParam param) {
		// Cleared first, so a provider from an earlier stream is never handed out after a restart,
		// even if this start fails.
		streamProvider = null;
		if (preview == null) {
			// The session was not prepared: no camera answered on the transport.
			AppLog.e(TAG, "start: the session has no preview, no camera answered");
			return Tristate.ABNORMAL;
		}
		try {
			boolean ret = preview.start(param);
			AppLog.i(TAG, "start " + param + " ret=" + ret);
			// A false from the SDK is treated like a stream the camera does not support.
			return ret ? Tristate.NORMAL : Tristate.FALSE;
		} catch (IchStreamNotSupportException e) {
			AppLog.e(TAG, "start: stream not supported: " + e.getMessage());
			return Tristate.FALSE;
		} catch (Exception e) {
			AppLog.e(TAG, "start failed: " + e);
			return Tristate.ABNORMAL;
		}
	}

	public boolean stop() {
		// Cleared even if the stop fails, so the next getICatchIStreamProvider asks the preview
		// again.
		streamProvider = null;
		try {
			// Here preview is not checked for null; in that case the exception is caught and false
			// is returned.
			return preview.stop();
		} catch (Exception e) {
			AppLog.e(TAG, "stop failed: " + e);
			return false;
		}
	}

	/**
	 * The frame source of the running stream; the same one until the stream is restarted.
	 */
	public ICatchIStreamProvider getICatchIStreamProvider() {
		if (streamProvider == null) {
			try {
				// Called at most once per stream: start and stop clear the cached result. A
				// failure leaves null and is tried again on the next call.
				streamProvider = preview.disableRender();
			} catch (Exception e) {
				AppLog.e(TAG, "disableRender failed: " + e);
			}
		}
		return streamProvider;
	}

	public ICatchVideoFormat getVideoFormat() {
		// Uses the cached provider, creating it if needed; null when none can be obtained.
		ICatchIStreamProvider provider = getICatchIStreamProvider();
		if (provider == null) {
			return null;
		}
		try {
			return provider.getVideoFormat();
		} catch (Exception e) {
			AppLog.e(TAG, "getVideoFormat failed: " + e);
			return null;
		}
	}

	public ICatchAudioFormat getAudioFormat() {
		ICatchIStreamProvider provider = getICatchIStreamProvider();
		if (provider == null) {
			return null;
		}
		try {
			return provider.getAudioFormat();
		} catch (Exception e) {
			AppLog.e(TAG, "getAudioFormat failed: " + e);
			return null;
		}
	}

	/**
	 * Fetched from the preview on every call, not cached.
	 */
	private ICatchIStreamControl control() throws Exception {
		return preview.getStreamControl();
	}

	private ICatchIStreamPublish publish() throws Exception {
		return preview.getStreamPublish();
	}

	public boolean startMovieRecord(String path, boolean needAudio) {
		try {
			return control().startMovieRecord(path, needAudio);
		} catch (Exception e) {
			AppLog.e(TAG, "startMovieRecord failed: " + e);
			return false;
		}
	}

	public boolean stopMovieRecord() {
		try {
			return control().stopMovieRecord();
		} catch (Exception e) {
			AppLog.e(TAG, "stopMovieRecord failed: " + e);
			return false;
		}
	}

	public List<ICatchImageSize> getSupportedImageSize() {
		try {
			return control().getSupportedImageSize();
		} catch (Exception e) {
			AppLog.e(TAG, "getSupportedImageSize failed: " + e);
			return null;
		}
	}

	public boolean setImageSize(ICatchImageSize imageSize) {
		try {
			boolean ret = control().setImageSize(imageSize);
			if (ret) {
				// Only a size the camera accepted is remembered for getCurImageSize.
				curImageSize = imageSize;
			}
			return ret;
		} catch (Exception e) {
			AppLog.e(TAG, "setImageSize failed: " + e);
			return false;
		}
	}

	/** The image size last set for snapshots; null until one is set. */
	public ICatchImageSize getCurImageSize() {
		return curImageSize;
	}

	public boolean snapImage(ICatchFrameBuffer frameBuffer, int timeoutMs) {
		try {
			return control().snapImage(frameBuffer, timeoutMs);
		} catch (Exception e) {
			AppLog.e(TAG, "snapImage failed: " + e);
			return false;
		}
	}

	public boolean isStreamSupportPublish() {
		try {
			return publish().isStreamSupportPublish();
		} catch (Exception e) {
			AppLog.e(TAG, "isStreamSupportPublish failed: " + e);
			return false;
		}
	}

	public boolean startPublishStreaming(String url) {
		try {
			return publish().startPublishStreaming(url);
		} catch (Exception e) {
			AppLog.e(TAG, "startPublishStreaming failed: " + e);
			return false;
		}
	}

	public boolean stopPublishStreaming() {
		try {
			return publish().stopPublishStreaming();
		} catch (Exception e) {
			AppLog.e(TAG, "stopPublishStreaming failed: " + e);
			return false;
		}
	}

	/** Creates the live channel and gives its push address ("" or null on failure). */
	public String createChannel(ICatchGLCredential credential, String resolution, String title, boolean is3DMode) {
		try {
			return publish().createChannel(credential, resolution, title, is3DMode);
		} catch (Exception e) {
			AppLog.e(TAG, "createChannel failed: " + e);
			return null;
		}
	}

	/** Starts the live channel and gives its share address ("" or null on failure). */
	public String startLive() {
		try {
			return publish().startLive();
		} catch (Exception e) {
			AppLog.e(TAG, "startLive failed: " + e);
			return null;
		}
	}

	public void deleteChannel() {
		try {
			// Errors are only logged; the caller cannot tell whether the channel was removed.
			publish().deleteChannel();
		} catch (Exception e) {
			AppLog.e(TAG, "deleteChannel failed: " + e);
		}
	}
}
