/*
 * Drives a native muxer through an opaque handle. The constructor creates the native instance,
 * setOutput and the configure methods set it up, and start begins writing. writeSample hands it
 * encoded packets, and finish stops and frees it. Every call forwards the same handle, which
 * finish never resets, so this object is single-use.
 */
package com.pelvevan.vpailib.mediarecorder;

import android.util.Log;

public class MediaMuxer {
	private final String tag = "MediaMuxer";
	private final long nativeHandle;
	
	static {
		// Both native libraries load once per class. A failure is only logged, so later native
		// calls on this class would throw UnsatisfiedLinkError.
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("vpaimedia");
		} catch (Throwable e) {
			Log.e("MediaMuxer", "can't load JNI library:" + e.toString());
		}
	}

	public MediaMuxer(final int format) {
		nativeHandle = MuxerInit(format);
	}
	
	public void setOutput(String output) {
		MuxerSetOutput(nativeHandle, output);
	}

	public void configureVideo(int bitrate, int width, int height,
			int fps, int interval) {
		MuxerConfigVideo(nativeHandle, bitrate, width, height, fps, interval);
	}
	
	public void configureAudio(int bitrate, int samplerate, int channel) {
		MuxerConfigAudio(nativeHandle, bitrate, samplerate, channel);
	}

	public int start() {
		return MuxerStart(nativeHandle);
	}

	public void finish() {
		// Stop runs before release, and nativeHandle keeps its value afterwards, so no method may
		// be called after finish.
		MuxerStop(nativeHandle);
		MuxerRelease(nativeHandle);
	}
	
	public void writeSample(int type, long pts, byte[] data, int size, int flag) {
	    Log.d(tag, "WriteEncodedData length:" + data.length + ", pts:" + pts + ", flag:" + flag );
		MuxerWriteEncodedData(nativeHandle, type, pts, data, size, flag);
	}

	private native long MuxerInit(final int format);
	private native void MuxerSetOutput(long handler, String output);
	private native void MuxerConfigVideo(long handler, int bitrate, int width, int height, int fps, int interval);
	private native void MuxerConfigAudio(long handler, int bitrate, int samplerate, int channel);
	private native int MuxerStart(long handler);
	private native void MuxerStop(long handler);
	private native void MuxerWriteEncodedData(long handler, int type, long pts, byte[] data, int size, int flag);
	private native void MuxerRelease(long handler);
}
