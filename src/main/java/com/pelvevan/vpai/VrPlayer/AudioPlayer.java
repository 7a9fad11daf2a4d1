/*
 * Plays a stream of compressed audio packets: callers push packets into a timestamped queue, and a
 * worker thread pops them one at a time, feeds each to a MediaCodec decoder and writes the decoded
 * PCM into a streaming AudioTrack. mObject guards the queue and the pause, flush and wait flags,
 * and is also the monitor the decode thread sleeps on when paused or starved. The decoder is
 * created lazily from the first packet, start() builds the track and begins the decode loop, and
 * stop() tears down thread, decoder and track.
 */
package com.pelvevan.vpai.VrPlayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AudioPlayer {
	private final int AUDIO_MAX_BUFFER_TIME = 500;
	private final int AUDIO_MIN_BUFFER_TIME = 1000;
	private String TAG= "Vpai_AudioPlayer";
	private String mMimeString = "audio/mp4a-latm";
	private MediaCodec mMediaCodec = null;
	private AudioTrack mAudioTrack = null;
	private AudioHandler mAudioHandler;
	private HandlerThread mWorkThread = null;
	private ByteBuffer[] mCodecInputBuffers = null;
	private ByteBuffer[] mCodecOutputBuffers = null;
	private int mCurrentPosition = -1;
	private int mCurrentMediaPosition = -1;
	private long mAudioUpdateTime = -1;
	private int mStartPlaybackPosition = -1;
	private Object mObject = new Object();
	static final int MP3_CODEC_ID = 0x15001;
	static final int AAC_CODEC_ID = 0x15002;
	static final int PCM_S16LE_ID = 0x10000;
	private static final int MSG_AUDIO_DECODER_DECODE = 10000;
	private int mCodecId = AAC_CODEC_ID;
	private int mSampleRate = 16000;
	private int mChannel = 2;
	private int mBitDepth = 2;
	/**
	 * Set to 1 once initDecode succeeds; until then every incoming packet retries decoder
	 * creation.
	 */
	private int mCodecInited = 0;
	private List<MediaPacket> mDataList = new ArrayList<MediaPacket>();
	/**
	 * 1 while the decode thread sleeps on an empty queue, so only the first packet after
	 * starvation issues a notify.
	 */
	private int mWaitBuffer = 1;
	private int mPaused = 0;
	private int mAudioFlush = 0;

	public AudioPlayer() {
		mWorkThread = new HandlerThread("AudioPlayer");
		mWorkThread.start();
		mAudioHandler = new AudioHandler(mWorkThread.getLooper());
	}

	/**
	 * Should run after addAudioConfig so the track is built with the configured sample rate and
	 * channel count.
	 */
	public int start() {
		int channel = AudioFormat.CHANNEL_OUT_MONO;
		if (mChannel ==1) {
			channel = AudioFormat.CHANNEL_OUT_MONO;
		} else {
			channel = AudioFormat.CHANNEL_OUT_STEREO;
		}
		// mBitDepth (2) is passed as the encoding argument. The minimum size is doubled, and for
		// MP3 multiplied by five more, so MP3 gets ten times the minimum.
		int min = AudioTrack.getMinBufferSize(mSampleRate, channel, mBitDepth);
		//double the buffer size
		min*=2;
		if(mCodecId == MP3_CODEC_ID )
			min *=5;
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channel, mBitDepth, min , AudioTrack.MODE_STREAM);
		mAudioTrack.play();
		Log.d(TAG,"mSampleRate = " + mSampleRate +" mChannel =" + mChannel +" mbitdepht=" + mBitDepth);
		mAudioHandler.sendEmptyMessage(MSG_AUDIO_DECODER_DECODE);
		return 0;
	}

	/**
	 * The decoder itself is flushed later, on the decode thread, by the next decodeAndOutput via
	 * mAudioFlush. Positions reset to -1 so tracking restarts with the next packet.
	 */
	public void flush() {
		synchronized(mObject) {
			mDataList.clear();
			mObject.notify();
			mAudioFlush = 1;
			mCurrentMediaPosition = -1; 
			mStartPlaybackPosition = -1;
		}
	}

	public void pause() {
		synchronized(mObject) {
			if(mPaused == 0) {
				mPaused = 1;
				mObject.notify();
			}
		}
	}

	public void resume() {
		synchronized(mObject) {
			if(mPaused ==1) {
				mPaused = 0;
				mObject.notify();
			}
		}
	}

	public boolean isPlaying() {
		synchronized(mObject) {
			return (mPaused == 0);
		}
	}

	/**
	 * Estimates the playing position as the PTS of the packet last taken off the queue plus
	 * wall-clock ms since then, e.g. PTS 2000 taken 30 ms ago gives 2030. While paused it returns
	 * the last estimate; -1 means nothing has played since creation or flush.
	 */
	int getCurrentPosition() {
		if(mCurrentMediaPosition == -1)
			return -1;
		if(mPaused ==1) {
			return mCurrentPosition;
		}
		mCurrentPosition = (int) (mCurrentMediaPosition + (System.currentTimeMillis() - mAudioUpdateTime));
		return mCurrentPosition;
	}
	
	/**
	 * PTS of the packet now decoding minus the first PTS queued since creation or the last flush,
	 * e.g. 5400 - 5000 = 400.
	 */
	int getPastDurationFromLastPlayback() {
		Log.d(TAG, "mStartPlaybackPosition = " + mStartPlaybackPosition + " mCurrentMediaPosition = "+ mCurrentMediaPosition);
		return mCurrentMediaPosition - mStartPlaybackPosition;
	}

	/**
	 * Clearing mPaused and notifying wakes a decode thread waiting on the monitor; removing the
	 * pending message stops the loop reposting before quit().
	 */
	public int stop() {
		try{
			synchronized(mObject) {
				mPaused = 0;
				mDataList.clear();
				mObject.notify();
				mAudioHandler.removeMessages(MSG_AUDIO_DECODER_DECODE);
				mWorkThread.quit();
				if(mMediaCodec != null) {
					mMediaCodec.stop();
					mMediaCodec.release();
				}
				if(mAudioTrack != null) {
					mAudioTrack.stop();
					mAudioTrack.release();
					mAudioTrack = null;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Runs on the decode thread with one packet. The track is read under the lock, and a null
	 * track (before start or after stop) skips the packet. Codec state errors, bad buffer indexes
	 * and oversized packets are logged and the packet is lost.
	 */
	public void decodeAndOutput(byte[] data) {
		try {
			AudioTrack track;
			synchronized (mObject) {
				track = mAudioTrack;
				if(track == null)
					return;
				if(mAudioFlush == 1 ) {
					mMediaCodec.flush();
					mAudioFlush = 0;
				}
			}
			int inputBufIndex;

			// Blocks until the codec frees an input buffer.
			inputBufIndex = mMediaCodec.dequeueInputBuffer(-1);
			if (inputBufIndex >= 0) {
				int dataOffset = 0;
				// skip the 7-byte ADTS header
				if(data[0] == (byte) 0xff && data[1] == (byte ) 0xf1)
					dataOffset = 7;
				mCodecInputBuffers[inputBufIndex].rewind();
				try {
					mCodecInputBuffers[inputBufIndex].put(data,dataOffset,data.length - dataOffset);
				} catch(BufferOverflowException e) {
					// Hands the dequeued buffer back empty so the codec keeps it, then lets the
					// outer catch log the overflow.
					mMediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, 0);
					throw e;
				}
				mMediaCodec.queueInputBuffer(inputBufIndex, 0, data.length - dataOffset, 0, 0);
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				// Each wait is up to 5 ms; every ready output buffer is drained until none is left.
				int index;
				do {
					index = mMediaCodec.dequeueOutputBuffer(bufferInfo, 5*1000);
					// Copies exactly bufferInfo.size bytes of PCM to the track; a stream-mode
					// write blocks while the track's buffer is full, which paces this loop to
					// playback speed.
					if (index >= 0) {
						byte[] audioCopy = new byte[bufferInfo.size];
						mCodecOutputBuffers[index].get(audioCopy);
						mCodecOutputBuffers[index].clear();
						if (audioCopy.length > 0) {
							track.write(audioCopy,0,audioCopy.length);
						}
						mMediaCodec.releaseOutputBuffer(index, false);
					} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
					} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						final MediaFormat oformat = mMediaCodec.getOutputFormat();
						Log.d(TAG, "Output format has changed to " + oformat);
						track.setPlaybackRate(oformat.getInteger(MediaFormat.KEY_SAMPLE_RATE));
					}
				} while (index != MediaCodec.INFO_TRY_AGAIN_LATER);
			} else {
				Log.d(TAG, "failed to dequeueInputBuffer buffer");
			}
		}catch(IllegalStateException e) {
			e.printStackTrace();
		}catch(ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}catch(BufferOverflowException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses text such as "codec_id:86018,samplerate:44100,channel:2". Keys match by substring, so
	 * any key containing "channel" sets mChannel; a pair without ':' or a non-numeric value throws
	 * out of this method.
	 */
	public void addAudioConfig(byte[] data) {
		String param = new String(data);
		String conf[] = param.split(",");
		for(int i = 0; i < conf.length; i++) {
			String valuepair[] = conf[i].split(":");
			if (valuepair[0].indexOf("codec_id") != -1) {
				mCodecId = Integer.parseInt(valuepair[1]);
			}
			if (valuepair[0].indexOf("samplerate") != -1) {
				mSampleRate = Integer.parseInt(valuepair[1]);
			}
			if (valuepair[0].indexOf("channel") != -1) {
				mChannel = Integer.parseInt(valuepair[1]);
			}
		}
		Log.d(TAG,"Create Audio Track mSampleRate = " + mSampleRate + " mChannel = " + mChannel + " bit = "+ mBitDepth);
	}

	
	/**
	 * Span between the first and last queued PTS, not a sum of packet lengths, e.g. queued PTS
	 * 1000..1600 gives 600.
	 */
	public int getBufferDuration() {
		int duration = 0;
		synchronized(mObject) {
			if(mDataList.size() != 0) {
				MediaPacket packet1 = mDataList.get(0);
				MediaPacket packet2 = mDataList.get(mDataList.size()-1);
				duration = packet2.mPTS - packet1.mPTS;
			}
		}
		return duration;
	}

	/**
	 * If decoder creation fails this packet is discarded and the next packet tries again.
	 */
	public void addAudioPacket(byte[] data, int pts) {
		if(mCodecInited == 0) {
			if(initDecode(data) == -1) {
				return;
			}
			mCodecInited = 1;
		}
		synchronized(mObject) {
			MediaPacket packet = new MediaPacket(data,pts);
			if (mStartPlaybackPosition == -1) {
				mStartPlaybackPosition = pts;
			}
			mDataList.add(packet);
		}
		// Once the queue spans more than 500 ms of PTS, everything queued, this packet included,
		// is discarded.
		if(getBufferDuration() > AUDIO_MAX_BUFFER_TIME) {
			Log.d(TAG, "Drop Audio Packet");
			synchronized(mObject) {
				mDataList.clear();
			}
		} else {
			synchronized(mObject) {
				if(mWaitBuffer == 1) { 
					mWaitBuffer = 0;
					mObject.notify();
				}
			}

		}
	}

	/**
	 * Builds the decoder for mCodecId. For ADTS AAC it derives the AudioSpecificConfig from header
	 * bytes 2 and 3: bytes 0x50, 0x80 give object type 1+1=2, sampling index 4 (44100 Hz) and
	 * channel config 2, so csd-0 is {0x12, 0x10}. MP3 and raw PCM pass no codec-specific data.
	 * Returns -1 on a bad header, unknown codec id or codec failure, and 0 once the codec is
	 * started and its buffers are fetched.
	 */
	private int initDecode(byte[] data) {
		byte [] codecspecificdata = null;
		if(mCodecId == AAC_CODEC_ID) {
			if(data == null || data.length < 7) {
				Log.e(TAG,"ADTS header too short");
				return -1;
			}
			if(data[0] != (byte) 0xff || data[1] != (byte ) 0xf1) {
				Log.e(TAG,"Only Support ADTS AAC now " + data[0] + " " + data[1]);
				return -1;
			} else {
				mMimeString = "audio/mp4a-latm";
				int sf[] = {96000, 88200, 64000, 48000, 44100,32000,24000,22050,16000,12000,11025,8000,7350};
				int ch[] = {0,1,2};
				codecspecificdata = new byte[2];
				int profile = data[2];
				int channel = data[3];
				int sampleingIndex = (profile>>2)&0xf;
				int channelIndex = (channel>>6)&3;
				int objectType = ((profile>>6)&3);
				// channel configuration: low bit of header byte 2, top two bits of byte 3
				int channelConfig = (profile&1) << 2 | (channelIndex&3);
				// Only sampling indexes inside the table and channel configs 0 to 2 pass, mapping
				// to 0, 1 or 2 channels.
				if(sampleingIndex >= sf.length || channelConfig >= ch.length) {
					Log.e(TAG,"Unsupported ADTS sampling index " + sampleingIndex + " or channel config " + channelConfig);
					return -1;
				}
				codecspecificdata[0] = (byte) ((((objectType+1)&0x1f)<<3) + ((sampleingIndex>>1)&0x7));
				codecspecificdata[1] = (byte) ((((sampleingIndex)&0x1)<<7) + ((channelConfig&0xf)<<3));
				mSampleRate = sf[sampleingIndex];
				mChannel = ch[channelConfig];
			}
		} else if (mCodecId == MP3_CODEC_ID){
			mMimeString = "audio/mpeg";
		} else if (mCodecId == PCM_S16LE_ID) {
			mMimeString = "audio/raw";
		} else {
			Log.e(TAG, "Audio Codec ID Error = " + mCodecId);
			return -1;
		}

		//Create Decoder
		try {
			mMediaCodec = MediaCodec.createDecoderByType(mMimeString);
		} catch (Exception e) {
			Log.e(TAG, "createDecoderByType:" + mMimeString + " Failed" , e);
			return -1;
		}
		Log.d(TAG, "mSampleRate = " + mSampleRate + " mChanel = " + mChannel);
		MediaFormat decodeformat = MediaFormat.createAudioFormat(mMimeString, mSampleRate, mChannel);
		if(codecspecificdata != null)
			decodeformat.setByteBuffer("csd-0", ByteBuffer.wrap(codecspecificdata));
		try {
			mMediaCodec.configure(decodeformat, null, null, 0);
			mMediaCodec.start();
			mCodecInputBuffers = mMediaCodec.getInputBuffers();
			mCodecOutputBuffers = mMediaCodec.getOutputBuffers();
		}catch(Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 0;
	}

	class AudioHandler extends Handler {
		public AudioHandler(Looper looper) {
			super(looper);
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUDIO_DECODER_DECODE:
				// Reposts itself first, so the loop keeps running after the early return below
				// until stop() removes the message and quits the thread.
				sendEmptyMessage(MSG_AUDIO_DECODER_DECODE);
				synchronized(mObject) {
					// Polls every 10 ms while paused; resume() or stop() ends the wait sooner via
					// notify.
					while(mPaused == 1) {
						try {
							mObject.wait(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				MediaPacket packet;
				synchronized(mObject) {
					// On an empty queue it sleeps until addAudioPacket, flush, pause, resume or
					// stop notifies, then returns and lets the reposted message check again.
					if(mDataList.isEmpty()) {
						try {
							mWaitBuffer = 1;
							mObject.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						return;
					}
					packet = mDataList.get(0);
					mCurrentMediaPosition = packet.mPTS;
					mAudioUpdateTime = System.currentTimeMillis();
					mDataList.remove(0);
					mObject.notify();
				}
				decodeAndOutput(packet.mData);
				break;
			default:
				break;
			}
		}
	}

}
