/*
 * Collects output, video and audio settings in fields and applies them to a new Recorder only when
 * startRecording runs, so settings changed afterwards do not reach a running recorder. A stream is
 * configured only if all of its settings are non-zero and non-null. With PES mode on,
 * startRecording obtains a custom source from the Recorder and feedPesData forwards
 * already-encoded data to it. stopRecording stops and drops the Recorder and both sources, so the
 * next startRecording builds a fresh one.
 */
package com.pelvevan.vpailib.vpaiinterface;

import android.media.MediaRecorder;
import android.util.Log;

import com.pelvevan.vpailib.mediarecorder.Recorder;

public class FlexibleRecorder {
	private final String TAG = FlexibleRecorder.class.getSimpleName();

	/** 0:TS, 1:MP4, 2:FLV*/
    public static final int VIDEO_OUTPUT_TYPE_TS = 0;
    public static final int VIDEO_OUTPUT_TYPE_MP4 = 1;
    public static final int VIDEO_OUTPUT_TYPE_FLV = 2;
    
    /**
     * Non-null only between startRecording and stopRecording; both methods use it as the started
     * flag.
     */
    private Recorder mRecorder = null;
    
    /**
     * Set only when recording starts with the stream fully configured and in PES mode; otherwise
     * null, and feedPesData discards that stream's data.
     */
    private Recorder.EncodingThread mCustomEncodedVideoSource = null;
    private Recorder.EncodingThread mCustomEncodedAudioSource = null;
    
    // output
    private String mUrl = null;
    /**
     * MP4 is used when setOutput is never called before startRecording.
     */
    private int mVideoType = VIDEO_OUTPUT_TYPE_MP4;
    
    // video
    private int mVideoWidth = 0, mVideoHeight = 0;
    private int mVideoFps = 0;
    private int mVideoBitrate = 0;
    private String mVideoMime = null;
    private boolean mVideoPesMode = false; // Whether use PES data as video input source or not
    /**
     * Zero means unset; startRecording passes it on only when non-zero and video is configured.
     */
    private int mRecordScale = 0;
    
    // audio
    private int mAudioChannels = 0;
    private int mAudioSampleRate = 0;
    private int mAudioBitrate = 0;
    /**
     * Read only when audio is not in PES mode.
     */
    private int mAudioSource = -1; // -1: not set, MIC is used
    private String mAudioMime = null;
    private boolean mAudioPesMode = false; // Whether use PES data as audio input source or not
    
    public FlexibleRecorder() {
	}

    public void setOutput(String url, int type) {
		mUrl = url;
		mVideoType = type;
	}
    
    public void configureVideo(int width, int height, int fps, int bitrate, String mime, boolean pesMode) {
		mVideoWidth = width;
		mVideoHeight = height;
		mVideoFps = fps;
		mVideoBitrate = bitrate;
		mVideoMime = mime;
		mVideoPesMode = pesMode;
	}
    
    /**
     * Set record scale.
     */
    public void setTimeScale(int rs) {
    	Log.d(TAG, "record scale from " + mRecordScale + " to " + rs);
    	mRecordScale = rs;
    }
    
    public void configureAudio(int channels, int sampleRate, int bitrate, int src, String mime, boolean pesMode) {
		mAudioChannels = channels;
		mAudioSampleRate = sampleRate;
		mAudioBitrate = bitrate;
		mAudioSource = src;
		mAudioMime = mime;
		mAudioPesMode = pesMode;
	}
    
    /**
     * Data is dropped without notice when its stream is not in PES mode, or before start, after
     * stop, or when that stream's settings were incomplete at start. For example, with fps 0 no
     * video source exists, so video PES data is discarded.
     */
    public void feedPesData(byte[] data, int size, boolean isVideo, long ts) {
		if(isVideo) {
			if(mVideoPesMode) {
				if(mCustomEncodedVideoSource != null) {
					mCustomEncodedVideoSource.feedInputData(data, size, ts);
				}
			}
		} else {
			if(mAudioPesMode) {
				if(mCustomEncodedAudioSource != null) {
					mCustomEncodedAudioSource.feedInputData(data, size, ts);
				}
			}
		}
	}
    
    public void startRecording(RecorderStatusListener l) {
		// A second call while recording only logs; the new listener and any changed settings are
		// ignored.
		if(mRecorder == null) {
			mRecorder = new Recorder();
			
			mRecorder.setStatusListener(l);
			mRecorder.setOutputFormat(mVideoType);
			mRecorder.setUrl(mUrl);
			
			// Missing any one of the five video settings skips video entirely, including its
			// custom source and the time scale.
			if(mVideoWidth != 0 && mVideoHeight != 0 && mVideoFps != 0 && mVideoBitrate != 0 && mVideoMime != null) {
				if(mVideoPesMode) {
					mCustomEncodedVideoSource = mRecorder.enableCustomVideoSource();
				}

				mRecorder.setFrameRate(mVideoFps);
				mRecorder.setResolution(mVideoWidth, mVideoHeight);
				mRecorder.setVideoBitrate(mVideoBitrate);
				mRecorder.setVideoMime(mVideoMime);
				
				if(mRecordScale != 0) {
					mRecorder.setRecordScale(mRecordScale);
				}
			}
			
			if(mAudioChannels != 0 && mAudioSampleRate != 0 && mAudioBitrate != 0 && mAudioMime != null) {
				if(mAudioPesMode) {
					mCustomEncodedAudioSource = mRecorder.enableCustomAudioSource();
				} else {
					// A source given to configureAudio is ignored in PES mode.
					if(mAudioSource != -1) {
						mRecorder.setAudioSource(mAudioSource);
					} else {
						mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						Log.w(TAG, "don't set audio source, use MIC as default!");
					}
				}

				mRecorder.setAudioChannels(mAudioChannels);
				mRecorder.setAudioSampleRate(mAudioSampleRate);
				mRecorder.setAudioBitrate(mAudioBitrate);
				mRecorder.setAudioMime(mAudioMime);
			}

			// Runs after every setter so the Recorder is prepared with the full configuration.
			mRecorder.prepare();
			mRecorder.start2();
		} else {
			Log.w(TAG, "Recorder already started!");
		}
	}
    
    /**
     * Returns 0 after stopping, or -2 when no recording was started.
     */
    public int stopRecording() {
		if(mRecorder != null) {
			mRecorder.stop();
			mRecorder = null;
			
			mCustomEncodedVideoSource = null;
			mCustomEncodedAudioSource = null;

			return 0;
		} else {
			return -2;
		}
	}
}
