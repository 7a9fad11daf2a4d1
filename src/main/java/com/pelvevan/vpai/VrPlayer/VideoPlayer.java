/*
 * Decodes a raw H.264 ("video/avc") stream into a Surface with MediaCodec, and paces each rendered
 * frame against an AudioPlayer's clock. Callers on any thread push packets through addVideoPacket,
 * which checks them against flush and configuration state and posts them as messages to a private
 * HandlerThread. That thread creates the decoder on START, configures it on CONFIG, queues input
 * on DECODE, and drains and renders output on SHOW, which reschedules itself. mObject guards
 * pause, flush and backlog state shared by callers and the worker. The static sMutex and
 * sMediaCodecCount keep at most one decoder alive across instances. Because the worker handles
 * messages in posting order, start() must be called before the first packet so the decoder exists
 * when CONFIG runs.
 */
package com.pelvevan.vpai.VrPlayer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.Surface;

import com.pelvevan.vpai.websocket.MyWebSocketListener;

import java.nio.ByteBuffer;

public class VideoPlayer {
    public static final int VIDEO_DECODE_ERROR = 1;

    private final String mMimeString = "video/avc";
    /**
     * NAL unit type values, compared against data[4] & 0x0F, which is the byte right after a
     * four-byte start code.
     */
    private final int SLICE_TYPE = 1;
    private final int IDR_TYPE   = 5;
    private final int SEI_TYPE   = 6;
    private final int SPS_TYPE   = 7;

    /**
     * Bits of mVideoFlush. addVideoPacket clears PACKET_FLUSH at the next IDR, SPS or SEI packet,
     * and the worker clears FRAME_FLUSH when it flushes the codec. Frames are rendered only once
     * both bits are clear.
     */
    private final int PACKET_FLUSH = 0x01;
    private final int FRAME_FLUSH  = 0x02;//  0x03 - all is flush

    //// Handler Thread Msg define////
    private final static int MSG_VIDEO_DECODER_START        = 10000;
    private final static int MSG_VIDEO_DECODER_CONFIG       = 10001;
    private final static int MSG_VIDEO_DECODER_DECODE       = 10002;
    private final static int MSG_VIDEO_DECODER_SHOW         = 10003;
    private final static int MSG_VIDEO_DECODER_STOP         = 10004;

    private String TAG = "Vpai_VideoPlayer";

    private Surface mSurface                    = null;
    private MediaCodec mMediaCodec              = null;
    private ByteBuffer[] mCodecInputBuffers     = null;
    private HandlerThread mWorkThread           = null;
    private VideoHandler  mVideoHandler         = null;
    private AudioPlayer mAudioPlayer            = null;

    private int mWidth                          = 1280;
    private int mHeight                         = 720;
    /**
     * 0 means no config has been posted, 1 means a config message is queued, and 2 means the
     * worker has handled it.
     */
    private int mConfiged                       = 0;
    private byte[] mConfigData                  = null;

    private int mInputFrame                     = 0;
    private int mOutputFrame                    = 0;
    private long mLastDecodeTime                = 0;
    /**
     * Presentation time in ms of the last rendered frame, or -1 after construction or flush.
     */
    private long mLastPacketVideoTime           = -1;
    /**
     * Upper bound on each syncAudio sleep: 1000/25 = 40 ms.
     */
    private final long mDecodeInterval          = 1000 / 25;

    private int mVideoFlush = 0;// for flush.

    /**
     * Decoders alive across all instances, guarded by sMutex. START waits for it to reach zero,
     * and STOP decrements it and wakes the waiters.
     */
    private static int sMediaCodecCount         = 0;
    private static final Object sMutex          = new Object();

    private Object mObject                      = new Object();
    private int mPaused                         = 0;// for pause.

    private int mAddFrameNumbers                = 0;// for drop frames.
    private int mDisplayFrameNumbers            = 0;// for drop frames.
    /**
     * Packets posted for decoding but not yet handled by DECODE; drives fast mode.
     */
    private int mBufferedFrameNumbers           = 0;// for drop frames.

    /**
     * Hysteresis: fast mode turns on at 15 buffered packets and off at 8 or fewer, so counts from
     * 9 to 14 keep the current mode.
     */
    private final int mMaxBufferFrameNumber     = 15;
    private final int mMinBufferFrameNumber     = 8;

    private boolean mFastMode = false;
    /**
     * Integer division gives 30 ms, the tighter sleep cap used in fast mode.
     */
    private final long mFastModeInterval = 1000 / 33;

    private MyWebSocketListener mWebSocketListener     = null;            //checkout video status
    private int mDecodeErrorCounts;

    public VideoPlayer(Surface  surface, AudioPlayer player) {
        mSurface        = surface;
        mAudioPlayer    = player;
        // The worker thread is started here so the handler can bind to its looper; messages posted
        // before start() are simply queued.
        mWorkThread     = new HandlerThread("VideoPlayer");
        mWorkThread.start();
        mVideoHandler   = new VideoHandler(mWorkThread.getLooper());
    }

    /**
     * Returns at once; the decoder is created later on the worker thread.
     */
    public int start() {
        synchronized (mObject) {
            if(mPaused == 1) {
                Log.d(TAG, "start->resume()");
                mPaused = 0;
            }
        }
        mVideoHandler.sendEmptyMessage(MSG_VIDEO_DECODER_START);
        return 0;
    }

    /**
     * Resets the counters and drops queued DECODE and SHOW messages, so buffered packets are
     * discarded. The worker then flushes the codec before the next input, and addVideoPacket drops
     * packets until a key packet arrives.
     */
    public void flush() {
        synchronized (mObject) {
            mVideoFlush = PACKET_FLUSH | FRAME_FLUSH;
            mDisplayFrameNumbers = 0;
            mBufferedFrameNumbers = 0;
            mLastPacketVideoTime           = -1;
        }
        mVideoHandler.removeMessages(MSG_VIDEO_DECODER_DECODE);
        mVideoHandler.removeMessages(MSG_VIDEO_DECODER_SHOW);
    }

    public void pause() {
        synchronized (mObject) {
            if (mPaused == 0) {
                Log.d(TAG, "pause() ");
                mPaused = 1;
                // Wakes a DECODE message blocked in the pause loop, which also polls every 10 ms.
                mObject.notify();
            }
        }
    }

    public void resume() {
        synchronized (mObject) {
            if (mPaused == 1) {
                Log.d(TAG, "resume() ");
                mPaused = 0;
                mObject.notify();
            }
        }
    }

    public boolean isPlaying() {
        synchronized (mObject) {
            return (mPaused == 0) ? true : false;
        }
    }

    /**
     * Unpauses first so a blocked DECODE can finish and let STOP run. Then it blocks the caller
     * until the static decoder count reaches zero.
     */
    public int stop() {
        Log.d(TAG, "stop() " + this);
        synchronized (mObject) {
            mPaused = 0;
        }
        flush();
        mVideoHandler.sendEmptyMessage(MSG_VIDEO_DECODER_STOP);

        synchronized (sMutex) {
            while (sMediaCodecCount > 0) {
                Log.d(TAG, "stop() while");
                try {
                    sMutex.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "stop() Exception: " + e.getMessage());
                }
            }
        }

	Log.d(TAG,"stop() end");
        return 0;
    }

    /**
     * Expects an Annex B packet with a four-byte start code. Packets shorter than 5 bytes are
     * rejected, and the method always returns 0.
     */
    public int addVideoPacket(byte[] data, int time) {
	if (data == null || data.length < 5) {
	    Log.e(TAG, "Receive Error NALU data, length " + (data == null ? 0 : data.length));
	    return 0;
	}
	if (data[0] != 0x00 && data[1] != 0x00 && data[2] != 0x00) {
	    Log.e(TAG, "Receive Error NALU data " + Integer.toHexString(data[0]) + " " +
			    Integer.toHexString(data[1]) + " " +
			    Integer.toHexString(data[2]) + " " +
			    Integer.toHexString(data[3]) + " " +
			    Integer.toHexString(data[4]));
	} else {
		// Example: data[4] = 0x67 gives 0x67 & 0x0F = 7 (SPS), and 0x65 gives 5 (IDR).
		int naltype = data[4] & 0x0F;
		// Counted before flush filtering, so dropped packets are included.
		mAddFrameNumbers++;
		synchronized (mObject) {
			if ((mVideoFlush & PACKET_FLUSH) != 0) {
				if (naltype == IDR_TYPE || naltype == SPS_TYPE || naltype==SEI_TYPE) {
					// 0xFE clears only the PACKET_FLUSH bit, leaving FRAME_FLUSH for the worker.
					mVideoFlush &= 0xFE;
				} else {
					Log.d(TAG, "Skip the naltype " + naltype + " after flush");
					return 0;
				}
			}
		}
		// The first SPS packet is sent whole as the codec config. It and any later SPS packets are
		// never posted for decoding.
		if (naltype == SPS_TYPE) {
			if (mConfiged == 0) {
				Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, data);
				mVideoHandler.sendMessage(msg);
				mConfiged = 1;
			}
		} else {
			// When the stream opens with an SEI packet, the packet is scanned for an embedded SPS.
			// The bytes from that SPS up to the first slice become the config.
			if (naltype == SEI_TYPE && mConfiged == 0) {
				// look for the SPS and the first slice after the SEI
				int header = 0, pos0 = -1, pos1 = -1;
				for (int i = 0; i + 1 < data.length; i++) {
					// header is a rolling window of the last four bytes. It equals 1 when a 00 00
					// 00 01 start code ends at i, so the code begins at i-3 and the NAL type is at
					// i+1. Example: 00 00 00 01 67 at indices 10 to 14 matches at i = 13 and sets
					// pos0 = 10.
					header = (header << 8) | data[i];
					if(header == 0x00000001) {
						naltype = data[i+1] & 0x0F;
						if (naltype == SPS_TYPE) {
							pos0 = i - 3;
							Log.d(TAG, "Find SPS after SEI, Pos = " + (i-3));
						}
						if (naltype == IDR_TYPE || naltype == SLICE_TYPE) {
							Log.d(TAG, "Find NAL " + naltype + " after SEI, Pos = " + (i-3));
							pos1 = i - 3;
							break;
						}
					}
				}
				Log.d(TAG, "spsstart = " + pos0 + " spsend = " + pos1);
				// An SPS must come before a slice; bytes [pos0, pos1) are copied. For example,
				// pos0 = 10 and pos1 = 40 give 30 bytes. Since mConfiged becomes 1, the SEI packet
				// itself is then posted for decoding below.
				if (pos0 != -1 && pos1 > pos0) {
					byte[] sps = new byte[pos1-pos0];
					System.arraycopy(data, pos0, sps, 0, sps.length);
					Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, sps);
					mVideoHandler.sendMessage(msg);
					mConfiged = 1;
				}
			}

			// Until a config is found, every non-SPS packet is logged and dropped.
			if (mConfiged == 0) {
				Log.d(TAG, "H264 Raw Stream Error, sps/pps should come first, current NAL type " + naltype);
			} else {
				synchronized (mObject) {
					mBufferedFrameNumbers++;
					// The DECODE handler decrements this count, so it measures the worker's
					// backlog.
					if (mBufferedFrameNumbers >= mMaxBufferFrameNumber) {
						if (!mFastMode) {
							Log.d(TAG, "goto fast mode");
							mFastMode = true;
						}
					} else if(mBufferedFrameNumbers <= mMinBufferFrameNumber) {
						if (mFastMode) {
							Log.d(TAG, "goto normal mode");
							mFastMode = false;
						}
					}
				}

				// time is treated as milliseconds: it is multiplied by 1000 into microseconds for
				// queueInputBuffer, and syncAudio divides it back.
				MediaPacket packet = new MediaPacket(data, time, false);
				Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, packet);
				mVideoHandler.sendMessage(msg);
				if(mPaused == 1) {
				    //Not Include pause(), user may call resume() after pause().
				    Log.d(TAG, "addVideoPacket() when mPaused == 1");
				}
			}
		}
	}
	return 0;
    }

    public void addVideoConfig(byte[] data) {
	mConfigData = data;
    }

    /**
     * Runs on the worker before each frame is released. The base delay is the PTS gap since the
     * last rendered frame minus the wall-clock time elapsed since then. Example: the last PTS was
     * 1000 ms, this time is 1,040,000 us, and 10 ms have passed, so the delay is 1040 - 1000 - 10
     * = 30 ms. A negative result renders at once.
     */
    public void syncAudio(long time) throws InterruptedException {
        long delayMillis = 0;

        // After start or flush there is no reference frame, so the delay stays 0. The audio gap
        // cannot raise it, because the gap must be positive and no larger than the delay.
        if (mLastDecodeTime != 0 && mLastPacketVideoTime != -1) {
            delayMillis = (time/1000) - mLastPacketVideoTime - (System.currentTimeMillis() - mLastDecodeTime);
        }

        if (mAudioPlayer.isPlaying() == true) {
            long audio_time = mAudioPlayer.getCurrentPosition();
            if (audio_time != -1) {
                // time is in microseconds and audio_time in milliseconds, so time is converted
                // first; the gap is used only when it is positive and no larger than the computed
                // delay.
                long avgap = time/1000 - audio_time;
                if (avgap > 0 && avgap <= delayMillis) {
                    delayMillis = avgap;
                }
            }
        }
        // Clamped to 40 ms, or 30 ms in fast mode, so a large PTS jump never stalls the worker for
        // long.
        delayMillis = Math.min(delayMillis, mDecodeInterval);
        synchronized(mObject) {
            if (mFastMode == true) {
                delayMillis = Math.min(delayMillis, mFastModeInterval);
            }
        }
        if (delayMillis > 0) {
            Thread.sleep(delayMillis);
        }
        mLastDecodeTime = System.currentTimeMillis();
        // Recorded after sleeping, so the next call measures from the moment this frame was
        // released.
        mLastPacketVideoTime = time / 1000;
    }

    public long getCurrentPosition() {
        return mLastPacketVideoTime;
    }

    public int getDisplayFrameNumber() {
        synchronized (mObject) {
            return mDisplayFrameNumbers;
        }
    }

    private int addDisplayFrameNumber() {
        synchronized (mObject) {
             mDisplayFrameNumbers++;
        }
        return 0;
    }

    class VideoHandler extends Handler {
        public VideoHandler(Looper looper) {
            super(looper);
            Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // While this thread waits, sMutex is released. If creation throws, the count is
                // not incremented, so STOP will not decrement it either.
                case MSG_VIDEO_DECODER_START:
                    synchronized (sMutex) {
                        while(sMediaCodecCount > 0) {
                            try {
                                sMutex.wait();
                            } catch (InterruptedException e) {
                                Log.e(TAG, "Video Decoder start :" + e.getMessage());
                            }
                        }

                        try {
				mMediaCodec = MediaCodec.createDecoderByType(mMimeString);
				mDecodeErrorCounts = 0;
			} catch (Exception e) {
				Log.e(TAG, "createDecoderByType:" + mMimeString, e);
		        }
                        if (mMediaCodec == null) {
                            Log.e(TAG, "mMediaCodec Create Failed");
                        } else {
                            sMediaCodecCount++;
                        }
                    }
                    Log.d(TAG, "Video Decoder start Finish");
                    break;

                case MSG_VIDEO_DECODER_CONFIG:
                    // Also blocks reconfiguring after a failed configure, because mConfiged is set
                    // to 2 even when an exception is caught.
                    if(mConfiged == 2) {
                        Log.e(TAG, "Video Decoder Has been configed");
                    } else {
                        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mMimeString, mWidth, mHeight);
                        mConfigData = (byte[]) msg.obj;
                        mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(mConfigData));
                        try {
                            mMediaCodec.configure(mediaFormat, mSurface, null, 0);
                            mMediaCodec.start();
                            // Array indexed by the values returned from dequeueInputBuffer.
                            mCodecInputBuffers = mMediaCodec.getInputBuffers();
                        } catch (Exception e) {
                            Log.e(TAG, "Video Decoder confige :" + e.getMessage());
                        }
                        Log.d(TAG, "Video Decoder confige Finish");
                        mConfiged = 2;
                    }
                    break;

                case MSG_VIDEO_DECODER_DECODE:
                    // when paused, wait here.
                    synchronized(mObject) {
                        // While paused, the worker blocks here, and SHOW and STOP messages wait
                        // behind it. stop() and the STOP handler clear mPaused.
                        while(mPaused == 1) {
                            try {
                                mObject.wait(10);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "MSG_VIDEO_DECODER_DECODE :" + e.getMessage());
                            }
                        }
                    }

		    try{
			MediaPacket packet = (MediaPacket)msg.obj;

			if (mMediaCodec != null) {
			// A pending frame flush discards the codec's queued input and output, and this
			// packet's PTS restarts at 0.
			if ((mVideoFlush & FRAME_FLUSH) != 0) {
		                mVideoFlush = mVideoFlush & (~FRAME_FLUSH);
		                mMediaCodec.flush();
		                packet.mPTS = 0;
               		}
				// Waits up to 5 ms for a free input buffer. If none is free, the packet is
				// reposted at the front so it is retried before later packets. The SHOW posted
				// next lands ahead of it and drains output first.
				int decIndex = mMediaCodec.dequeueInputBuffer(5000);
				if (decIndex < 0) {
					Log.e(TAG, "failed to dequeueInputBuffer buffer");
					sendMessageAtFrontOfQueue(mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, packet));
				} else {
					mCodecInputBuffers[decIndex].rewind();
					mCodecInputBuffers[decIndex].put(packet.mData);
					mMediaCodec.queueInputBuffer(decIndex, 0, packet.mData.length, packet.mPTS * 1000L, 0);
					mInputFrame++;
				}

				Message showmsg = obtainMessage(MSG_VIDEO_DECODER_SHOW);
				sendMessageAtFrontOfQueue(showmsg);
			}

                        synchronized(mObject) {
                            // Lowers the backlog used for fast-mode switching; notify wakes any
                            // pause waiter.
                            mBufferedFrameNumbers--;
                            mObject.notify();
                        }
		} catch (IllegalStateException e) {
		    mDecodeErrorCounts++;
		    // After 50 decode errors since start, the listener receives VIDEO_DECODE_ERROR and the
		    // count restarts.
		    if (mDecodeErrorCounts >= 50 && mWebSocketListener != null) {
			mWebSocketListener.onVideoError(VIDEO_DECODE_ERROR);
			mDecodeErrorCounts = 0;
		    }
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e(TAG, "ArrayIndexOutOfBoundsException Video Decoder :" + e.getMessage());
                }

		break;

                case MSG_VIDEO_DECODER_SHOW:
			try {
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				// Waits up to 1 ms for output. When nothing is ready, no SHOW is rescheduled, and
				// the next DECODE posts one.
				int status =  mMediaCodec.dequeueOutputBuffer(bufferInfo, 1000);
				if (status >= 0) {
					mOutputFrame++;

					syncAudio(bufferInfo.presentationTimeUs);

					// render only when no flush is pending
					mMediaCodec.releaseOutputBuffer(status, mVideoFlush == 0);
					addDisplayFrameNumber();
					// Replaces any pending SHOW with one 30 ms later, keeping a single polling
					// chain.
					removeMessages(MSG_VIDEO_DECODER_SHOW);
					sendEmptyMessageDelayed(MSG_VIDEO_DECODER_SHOW, 30);
				}
			} catch (IllegalStateException e) {
				Log.e(TAG, "IllegalStateException Video Decoder show :" + e.getMessage());
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, "ArrayIndexOutOfBoundsException Video Decoder show :" + e.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG, "InterruptedException Video Decoder show :" + e.getMessage());
			}
                        break;

                // Stops and releases the decoder, then decrements the count to wake stop() and any
                // waiting START. Finally it quits the looper, so messages still queued are never
                // handled. If stop() throws, the count is still decremented.
                case MSG_VIDEO_DECODER_STOP:
                    Log.d(TAG,"MSG_VIDEO_DECODER_STOP");
                    synchronized(mObject) {
                        if(mPaused == 1) {
                            mPaused = 0;
                            mObject.notify();
                        }
                    }

                    if (mMediaCodec != null) {
                        try {
                            mMediaCodec.stop();
                            mMediaCodec.release();
                            mMediaCodec = null;
                        } catch (IllegalStateException e) {
                            Log.e(TAG, "MSG_VIDEO_DECODER_STOP : " + e.getMessage());
                        }
                        synchronized(sMutex) {
                            sMediaCodecCount--;
                            sMutex.notifyAll();
                        }
                    }
                    mWorkThread.quit();
                    Log.d(TAG, "Video Decoder stop Finish");
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Receives onVideoError after repeated decode failures.
     */
    public void setWebSocketListener(MyWebSocketListener listener) {
        mWebSocketListener = listener;
    }
}
