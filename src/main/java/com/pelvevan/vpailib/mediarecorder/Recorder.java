/*
 * Records already-encoded H.264 video, optionally with microphone audio, into a native muxer
 * writing a file or a stream. Callers set parameters and call enableCustomVideoSource, pushing NAL
 * units into the returned encoder. prepare then builds the muxer and audio pipeline, start2
 * launches the threads and stop ends them. Video and audio threads share the muxer, startTime and
 * the header flags under one lock: audio capture waits for the video header, and video writing
 * waits for the audio codec config. stop sets a shared flag and finishes the muxer on a helper
 * thread.
 */
package com.pelvevan.vpailib.mediarecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.pelvevan.vpailib.vpaiinterface.RecorderStatusListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Recorder {
    private final String tag = "Recorder";
    /**
     * The recorder itself is the monitor for muxer writes, header flags and the audio/video
     * handshake; inner threads wait and notify on it.
     */
    final Object lock = this;
    /**
     * Temp files of 102400 bytes or less are deleted at stop instead of being renamed to the URL.
     */
    private final int minFileSize = 100 * 1024;
    
	// output
	private String url = null;
	private String tempPath = null;
	private int outputFormat = 1;

	private int videoBitrate  = 4096 * 1024;
	private int gopSize = 30;
	private int frameRate = 30;
	private int videoSource = -1;
	private String videoMime = null;

	private int width  = 1280;
	private int height = 720;
	/**
	 * Zero records at normal speed. A positive N keeps every Nth key frame, drops other NAL units
	 * and leaves audio unconfigured.
	 */
	int recordScale = 0;
	int frameCounter = 0;

	int audioSource = -1;
	private String audioMime = null;
	int audioChannels = 2;
	int audioSampleRate = 48000;
	private int audioBitrate = 60000;

	/**
	 * Set only by stop and never cleared, so every worker loop ends and this Recorder cannot be
	 * started again.
	 */
	boolean stopRequested = false;
	
	private SourceThread audioSourceThread = null;
	private SourceThread sourceThread = null;
	MediaMuxer muxer = null;
	private EncodingThread videoEncoder = null;
	EncodingThread audioEncoder = null;
	/**
	 * Set when the first SPS packet is written; audio capture discards data until then.
	 */
	boolean headerWritten = false;
	/**
	 * Set by the audio encoder after it writes its codec config. While an audio encoder exists,
	 * video writing waits on lock until this is true.
	 */
	boolean audioHeaderWritten = false;
	/**
	 * Decides at stop whether the temp file is kept.
	 */
	boolean hasData = false;
	/**
	 * Wall-clock milliseconds when the video header was written; every pts is counted from here.
	 */
	protected long startTime = 0;
	
	public Recorder() {
	}

	RecorderStatusListener listener = null;
	
	public void setStatusListener(RecorderStatusListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Worker thread owning one MediaCodec encoder. run initializes it, loops drainEncoder until
	 * stopRequested while waiting when paused and adding paused time to pausedDuration, then
	 * releases it. Subclasses override initCodec, drainEncoder, releaseCodec and feedInputData to
	 * bypass MediaCodec.
	 */
	public class EncodingThread extends Thread {
		private MediaFormat format = null;
		private MediaCodec codec = null;
		private MediaCodec.BufferInfo bufferInfo = null;
		private ByteBuffer[] inputBuffers = null;
		private ByteBuffer[] outputBuffers = null;
		private final Object codecLock = new Object();
        protected boolean paused = false;
        protected long pausedDuration = 0;
        protected long lastPts = 0;
        private boolean eosReceived = false;
        protected final boolean isVideo;

        EncodingThread(MediaFormat _format, boolean _video) {
        	this.format = _format;
            this.isVideo = _video;
            this.setName(_video ? "videoEncoding" : "audioEncoding");
        }
        
        EncodingThread(boolean _video) {
            this.isVideo = _video;
            this.setName(_video ? "videoEncoding" : "audioEncoding");
            Log.d(tag, "EncodingThread, mIsVideo:" + _video);
        }
        
        public void unpause() {
        	synchronized (this) {
				if (this.paused) {
					this.paused = false;
				}
				// Also wakes a custom encoder waiting for data, so it sees stopRequested.
				this.notify();
			}
        }
        
        /**
         * Splits data across as many codec input buffers as needed, all queued with the same pts.
         * It retries until everything is queued or stop is requested. codecLock keeps releaseCodec
         * from freeing the codec mid-write.
         */
        public void feedInputData(byte[] data, int length, long pts) {
        	Log.d(tag, "feedInputData size:" + length);
        	int id = 0;
        	int leftLength = length;
        	while(!stopRequested && leftLength > 0 ) {
        		synchronized(this) {
        			if(paused)
        				continue;
        			synchronized(codecLock){
        				if(null== codec || null == inputBuffers)
        					continue;
        				id = codec.dequeueInputBuffer(1000);
        				if(id >= 0) {
        					ByteBuffer inputBuffer = inputBuffers[id];
        					inputBuffer.clear();
        					int writeLength = 0;
        					if(leftLength < inputBuffer.capacity()) {
        						writeLength = leftLength;
        					}else{
        						writeLength = inputBuffer.capacity();
        						Log.d(tag, "data len:" + data.length + ", capacity:" + inputBuffer.capacity() + ",write len" + writeLength + ", left size:"+leftLength );
        					}
        					inputBuffer.put(data, length-leftLength, writeLength);
        					codec.queueInputBuffer(id, 0, writeLength, pts, 0);
        					// This equals leftLength - writeLength. For length 5000 and capacity
        					// 4096, the first pass writes 4096 and leaves 904; the second writes
        					// 904 from offset 4096 and leaves 0.
        					leftLength = length - writeLength - (length-leftLength);
        				}
        			}
        		}
        	}
        }
        
		/**
		 * Creates, configures and starts an encoder for the format's MIME type. On IOException an
		 * audio encoder detaches itself from the capture thread and wakes any video thread waiting
		 * for the audio header, which will then never arrive.
		 */
		protected void initCodec() {
			try {
				String mime = format.getString(MediaFormat.KEY_MIME);
				codec = MediaCodec.createEncoderByType(mime);
				bufferInfo = new MediaCodec.BufferInfo();
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
				inputBuffers = codec.getInputBuffers();
				outputBuffers = codec.getOutputBuffers();
			} catch (IOException e) {
				e.printStackTrace();
				if (!isVideo) {
					synchronized (lock) {
						if (null != audioSourceThread)
							audioSourceThread.setEncoder(null);
						audioEncoder = null;
						lock.notify();
					}
				}
			}
		}

		/**
		 * Takes at most one output buffer per call, waiting up to 5 ms, and writes it to the muxer
		 * with a pts taken from wall-clock time instead of the codec's own timestamp.
		 */
		protected void drainEncoder() {
			if (null == codec)
				return;
			// Flag passed to writeSample: 0 for a video packet, 1 for audio, replaced by 2 for the
			// first codec config buffer.
			int type = isVideo ? 0 : 1;
			final int TIMEOUT_USEC = 5000;
			int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
			if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
			} else if (encoderStatus >= 0) {
                boolean validData = true;
                // Only the first codec config buffer is written, with flag 2. eosReceived records
                // that it was seen, and any later config buffer is dropped but still released.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    if (eosReceived) {
                        validData = false;
                    } else {
                    	eosReceived = true;
                        type = 2;
                    }
                }
                
                if(validData) {
                	ByteBuffer data = outputBuffers[encoderStatus];
                	synchronized(lock) {
        				if(muxer!=null) {
        				    // Example: startTime 10000, now 15200, paused for 1000 gives pts 4200,
        				    // in milliseconds.
        				    bufferInfo.presentationTimeUs = System.currentTimeMillis() - startTime - pausedDuration;
    				        // Packets whose pts does not exceed the previous one are skipped, so
    				        // pts handed to the muxer strictly increase; lastPts still moves to
    				        // the new value.
    				        if(lastPts < bufferInfo.presentationTimeUs){
    				            byte[] outData = null;
    				            if (bufferInfo.size > 0) {
    				                outData = new byte[bufferInfo.size];
    				                Log.d(tag, "data:" + outData + ", size:" + data.remaining());
    				                data.position(bufferInfo.offset);
    				                data.get(outData, 0, bufferInfo.size);
    				                data.clear();
    				            }
    				            if(null!=outData){
    				                muxer.writeSample(isVideo ? 1 : 2, bufferInfo.presentationTimeUs, outData, outData.length, type);
    				                // The first audio config packet releases a video thread
    				                // blocked in lock.wait for the audio header.
    				                if(!isVideo && 2 == type) {
    				                    audioHeaderWritten = true;
    				                    lock.notify();
    				                }
    				            }
    				        }
        					lastPts = bufferInfo.presentationTimeUs;
                        }
                    }
                }
                // Every dequeued buffer goes back to the codec, skipped ones included, so output
                // buffers stay available.
                codec.releaseOutputBuffer(encoderStatus, false);
			}
		}

		protected void releaseCodec() {
			// Shares codecLock with feedInputData, so the codec is not stopped while input is
			// being queued.
			synchronized (codecLock) {
				if(null != codec) {
					codec.stop();
					codec.release();
					codec = null;
				}
			}
		}

		@Override
		public void run() {
            if (!isVideo) {
                this.setPriority(Thread.MIN_PRIORITY);
                Log.d(tag, "setPriority for audio encoder!!");
            }
			initCodec();
			// A null format means a subclass that does not use MediaCodec. Only a failed codec
			// creation with a real format ends the thread early.
			if (null != format && null == codec)
				return;
			
			while (!stopRequested) {
                synchronized (this) {
                    if (paused) {
                    	try{
                    		long date = System.currentTimeMillis();
	                            // The wait ends on unpause, which stop also calls; the time spent
	                            // waiting is later subtracted from pts.
	                            this.wait();
	                            this.pausedDuration += (System.currentTimeMillis()- date);
                    	}catch(InterruptedException e) {
                    		Log.d(tag, "codec pause error:" +e);
                    	}
                    }
                }
                drainEncoder();
			}
			releaseCodec();
		}
	}// class EncodingThread

    /**
     * Reusable capture buffer: data holds the raw bytes, size the valid length, and timestamp
     * milliseconds since startTime.
     */
    class Sample {
        public byte[] data;
        public int size;
        public long timestamp;
        public boolean endOfStream;

        private Sample() {
        }
    }

    /**
     * Capture loop base class. run calls onStart once, then calls readSample and deliverSample
     * repeatedly until stopRequested, then calls onStop, all on this thread. Subclasses supply the
     * hooks.
     */
    class SourceThread extends Thread {
    	protected EncodingThread encoder = null;
    	protected Sample buffer = new Sample();
        private boolean paused = false;

        protected void onStart() {        	
        }
        
        protected boolean readSample(Sample outData) {
        	return false;
        }
        
        protected void onStop() {
        }
        
        protected void onSampleDelivered(Sample data) {
        }
        
        /**
         * Forwards to the encoder when one is set. onSampleDelivered runs only when endOfStream is
         * false, so the audio capture, which sets it true, never reaches that hook.
         */
        protected void deliverSample(Sample data) {
            if (null!=encoder)
                encoder.feedInputData(data.data, data.size, data.timestamp);
            if (!data.endOfStream)
                onSampleDelivered(data);
        }
        
        public void setEncoder(EncodingThread enc) {
        	this.encoder = enc;
        }
        
        public void unpause() {
            synchronized (this) {
                if (paused) {
                    paused = false;
                    this.notify();
                }
            }
        }
        
		@Override
		public void run() {
            // Capture runs at the lowest priority; the old value is only logged.
            int oldPriority = this.getPriority();
            this.setPriority(Thread.MIN_PRIORITY);
            Log.d(tag, "priority:" + oldPriority + ", changed to:" + Thread.MIN_PRIORITY);
            this.onStart();
            while (!stopRequested) {
                synchronized (this) {
                    if (paused) {
	                        try{
	                        	Log.d(tag, "SourceThread pause");
	                            this.wait();
	                        }catch(InterruptedException e) {
	                    		Log.d(tag, "audio source pause error:" +e);
	                    	}
                    }
                }
                if(readSample(buffer))
                	deliverSample(buffer);
			}
            Log.d(tag, "SourceThread mReqStop:" + stopRequested);
            this.onStop();
		}
	}
    
	/**
	 * Installs a video encoder that takes already-encoded NAL units instead of raw frames.
	 * feedInputData queues each packet and wakes the thread, whose drainEncoder writes the packets
	 * to the muxer in arrival order. Must be called before prepare, which configures video only
	 * when this encoder exists.
	 */
	public EncodingThread enableCustomVideoSource() {
		Log.d(tag, "enableCustomedVideoSource");
		videoEncoder = new EncodingThread(true) {
			private ArrayList<NaluPacket> queue = null;
            private long baseTimestamp = 0;
            private boolean firstFrame = true;

            class NaluPacket {
                public byte[] data;
                public long timestamp;

                NaluPacket(byte[] buff, long time) {
                    data = buff;
                    timestamp = time;
                }
            }

            @Override
            protected void initCodec() {
                // Only creates the queue. No MediaCodec is made, and because format is null, run
                // continues into its loop.
                synchronized (this) {
                    if (null == queue)
                        queue = new ArrayList<NaluPacket>();
                }
            }

            // Takes the oldest packet, or waits for feedInputData or unpause when the queue is
            // empty; wait releases the queue lock while blocked.
            @Override
            protected void drainEncoder() {
            	byte[] data;
            	long timestamp;
            	synchronized(this) {
            		int size = queue.size();
            		if (size>0) {
            			NaluPacket packet = queue.get(0);
            			data = packet.data;
            			timestamp = packet.timestamp;
            			queue.remove(0);
            		}else{
            			if (!stopRequested) {
            				try {
            					this.wait();
            				}
            				catch (InterruptedException e) {
            				}
            			}
            			return;
            		}
            	}
                // A packet is dropped only when none of its first three bytes is zero. The type
                // byte is then read at index 4, after a 4-byte start code.
                if (0 != data[0] && 0 != data[1] && 0 != data[2]) {
                    Log.e(tag, "Receive Error NALU data " + Integer.toHexString(data[0]) + " " + Integer.toHexString(data[1])
    								+ " " + Integer.toHexString(data[2]) + " " + Integer.toHexString(data[3]));
                    return;
                }
                // Example: header byte 0x67 gives 7 (SPS) and 0x65 gives 5 (IDR slice).
                int type = data[4] & 0x0F;
                synchronized(lock) {
                    boolean valid = true;
                    int flag = -1;

                    if(null!=muxer) {
                        if(isVideo) {
                            flag = 0;
                        }else{
                            flag = 1;
                        }

                        if(isVideo) {
                            // The first SPS packet is written once as the stream header, with pts
                            // 0 and flag 2, and fixes startTime; SPS packets are never written as
                            // frames.
                            if (7 == type) {// SPS PPS
                                valid = false;
                                if (!headerWritten) {
                                    startTime = System.currentTimeMillis();
                                    headerWritten = true;
                                    muxer.writeSample(1, 0, data, data.length, 2);
                                    Log.i(tag, "feed sps pps size:" + data.length + ",mStartTime:" + startTime);
                                }
                            } else if (5 == type) {  //I frame
                                if (firstFrame) {
                                    firstFrame = false;
                                    Log.d(tag, "first key frame comes");
                                }
                                flag = 1;
                                // In scaled mode only key frames whose counter is a multiple of
                                // recordScale are kept. With scale 3, key frames 0, 3 and 6 are
                                // written.
                                if (0 != recordScale) {
                                    if ((frameCounter % recordScale) != 0) {
                                        valid =false;
                                    }
                                    frameCounter++;
                                }
                            } else {  // other NAL units
                                // Non-key NAL units are written only at normal speed.
                                valid = (0 == recordScale);
                            }
                        }
                        // Nothing is written until both the header and a key frame have arrived,
                        // so output begins with a key frame.
                        if (headerWritten && !firstFrame) {
                            // lock.wait releases the lock so the audio encoder can write its
                            // config and notify. The same notify also comes from an audio codec
                            // failure or from stop.
                            if (null != audioEncoder && !audioHeaderWritten) {  //wait for audio specific data
                                try{
                                    Log.d(tag, "wait for audio specific data");
                                    lock.wait();
                                }catch(InterruptedException e){
                                    Log.d(tag, "e:" + e.toString());
                                    return;
                                }
                            }
                            if(null!=muxer) {
                                long curTime = System.currentTimeMillis() - startTime - pausedDuration;
                                if (0 == baseTimestamp) {
                                    baseTimestamp = timestamp;
                                }
                                // Example: base 5000, packet 8000, paused 1000 gives 2000.
                                timestamp = timestamp - baseTimestamp - pausedDuration;
                                long pts = timestamp;
                                if (0 != recordScale) {
                                    // In scaled mode pts is divided by gopSize and recordScale:
                                    // timestamp 6000 with gopSize 30 and scale 2 gives 100.
                                    pts = timestamp / gopSize / recordScale;
                                }
                                if (valid) {
                                    muxer.writeSample((isVideo ? ( 1 ): ( 2 )), pts, data, data.length, flag);
                                }
                                // The listener gets the unscaled elapsed time for every frame past
                                // the header, frames skipped by scaling included.
                                if (listener!=null)
                                    listener.onRecordingTime(timestamp);
                                hasData = true;// at least one video frame has been processed
                            }
                        }
                    }
                }
            }

            @Override
            protected void releaseCodec() {
                synchronized (this) {
                    if (null != queue) {
                        queue.clear();
                        queue = null;
                    }
                }
            }

            // Called on the producer's thread. While paused, queued packets are discarded and
            // firstFrame is reset, so writing resumes only at the next key frame. The queue is
            // null before initCodec and after releaseCodec, so packets outside that window are
            // dropped.
            @Override
            public void feedInputData(final byte[] data, int length, long timestamp) {
                synchronized (this) {
                    if (paused) {
                        if (null != queue)
                            queue.clear();
						firstFrame = true;
                    } else {
                        if (null != queue) {
                            queue.add(new NaluPacket(data, timestamp));
                            this.notify();
                        }
                    }
                }
            }

        };
        Log.d(tag, "enableCustomedVideoSource done");
        return videoEncoder;
	}

	public void setVideoMime(String mime) {
		this.videoMime = mime;
	}
	
	public void setResolution(int _width, int _height) {
        if (_width >= 0 && _height >= 0) {
		    this.width = _width;
		    this.height = _height;
        } else {
            Log.e(tag, "Illegal resolution:" + _width + "x" + _height);
        }
	}
	
	public void setVideoBitrate(int _bitrate) {
        if(_bitrate < 0) {
            Log.e(tag, "Illegal bitrate:" + _bitrate);    
        }else{
		    this.videoBitrate = _bitrate;
        }
	}

	/**
	 * One value sets both, so the key frame interval passed to configureVideo is fps frames, and
	 * scaled pts are divided by fps.
	 */
	public void setFrameRate(int fps) {
		this.gopSize = fps;
		this.frameRate = fps;
	}

	public void setRecordScale(int scale) {
		Log.d(tag, "record scale is " + scale);
		this.recordScale = scale;
        }

	/**
	 * Always returns null; no custom audio encoder is created.
	 */
	public EncodingThread enableCustomAudioSource() {
		Log.d(tag, "enableCustomedAudioSource");
        EncodingThread enc = null;
		return enc;
        }
	
	public void setAudioSource(int _source) {
		this.audioSource = _source;
	}
	
	public void setAudioMime(String mime) {
		this.audioMime = mime;
	}
	
	public void setAudioChannels(int channels) {
		this.audioChannels = channels;
	}
	
	public void setAudioSampleRate(int samplerate) {
		this.audioSampleRate = samplerate;
	}
	
	public void setAudioBitrate(int bitrate) {
		this.audioBitrate = bitrate;
	}
	
	/**
	 * Substring match, so a path containing one of these schemes anywhere counts as a stream.
	 */
	private boolean isStreamUrl(String path) {
		if (null == path)
			return false;
		if (path.contains("rtmp://") || path.contains("http://")
				|| path.contains("tcp://") || path.contains("rtsp://")
				|| path.contains("rtp://") || path.contains("udp://")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Files go to url + ".tmp" first: for example, out.mp4 is written as out.mp4.tmp and renamed
	 * at stop. Stream URLs are written directly.
	 */
	public void setUrl(String url) {
		this.url = url;
		if(!isStreamUrl(url))
			tempPath = this.url + ".tmp";
	}

	public void setOutputFormat(int format) {
		this.outputFormat = format;
	}
	
    /**
     * Call after prepare. The muxer starts before any thread so that the first writes find it
     * ready, and null thread fields are skipped. Each Thread object can be started only once.
     */
    public void start2() {
    	if(null != muxer) {
    		muxer.start();
    	}
    	if(null != videoEncoder) {
    		videoEncoder.start();
    	}
    	
    	if(null != sourceThread) {
    		sourceThread .start();
    	}
    	if(null != audioEncoder) {
    		audioEncoder.start();
    	}
    	if(null != audioSourceThread) {
    		audioSourceThread.start();
    	}
    	if(listener!=null)
    		listener.onStart(0);
    }	

	/**
	 * Creates the muxer only when a URL is set; without one, no video config or audio pipeline is
	 * built. Audio is added only when a source and a MIME type are set and recordScale is 0.
	 */
	public void prepare() {
        if(url != null){
		    muxer = new MediaMuxer(outputFormat);
            muxer.setOutput( null != tempPath ? tempPath : url );
        }
        if (null != muxer) {
            if(null != videoEncoder) {
    		    muxer.configureVideo(videoBitrate, width, height, frameRate, gopSize);
                Log.d(tag, "mVideoSource:" + videoSource + ",mVideoMime:" + videoMime);
            }

		    if(audioSource != -1
     			&& audioMime != null && recordScale == 0) {
			    muxer.configureAudio(audioBitrate, audioSampleRate, audioChannels);
			    audioSourceThread = new SourceThread() {
			        private AudioRecord audioRecord;

			        @Override
			        protected void onStart() {
			            this.setName("audioCapture");
			            // Any channel count other than 2 records mono.
			            int channelCfg = (audioChannels  == 2)
			                    ? AudioFormat.CHANNEL_IN_STEREO
			                    : AudioFormat.CHANNEL_IN_MONO;
			            int bufferSize = AudioRecord.getMinBufferSize(
			                    audioSampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT);
			            audioRecord = new AudioRecord(
			                    audioSource, audioSampleRate, channelCfg, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			            audioRecord.startRecording();
			            // The buffer holds one minimum-size chunk; endOfStream set to true keeps
			            // onSampleDelivered from running.
			            buffer.data = new byte[bufferSize];
			            buffer.endOfStream = true;
			            Log.d(tag, "buffer size:" + bufferSize);
			        }

			        @Override
			        protected boolean readSample(Sample data) {
			            // Asks for a quarter of the buffer per read; for example, 960 of 3840
			            // bytes.
			            int length = audioRecord.read(data.data, 0, data.data.length/4);
			            // Audio read before the video header exists is discarded, so both tracks
			            // count from the same startTime. After an empty or discarded read the
			            // thread sleeps 1 ms.
			            if(headerWritten && length > 0) {
			                data.size = length;
			                data.timestamp = System.currentTimeMillis() - startTime ;
			                Log.d(tag, "audio timestamp:" + data.timestamp + ", size:" + length);
			                return true;
			            }

			            try {
			                Thread.sleep(1);
			            } catch (InterruptedException e) {

			            }
			            return false;
			        }

			        @Override
			        protected void onStop() {
			            if (null != audioRecord) {
			                audioRecord.stop();
			                audioRecord.release();
			                audioRecord = null;
			            }
			        }

			    };

			    MediaFormat fmt = MediaFormat.createAudioFormat(audioMime, audioSampleRate, audioChannels);
			    fmt.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
			    // Audio is encoded by a MediaCodec thread fed directly from the capture thread.
			    audioEncoder = new EncodingThread(fmt, false);
			    audioSourceThread.setEncoder(audioEncoder);
		    }
	    }
    }

	/**
	 * Sets the shared flag, wakes paused or waiting threads so their loops see it, and drops the
	 * references. The threads stop and release their codecs on their own.
	 */
	public void stop() {
        Log.d(tag, "stop");
        stopRequested = true;
        if(null != videoEncoder) {
        	videoEncoder.unpause();
            videoEncoder = null;
        }
        if(null != audioEncoder) {
           	audioEncoder.unpause();
           	audioEncoder = null;
        }
        if(null != audioSourceThread) {
        	audioSourceThread.unpause();
        	audioSourceThread = null;
        }
		// release the muxer and finalize the output file on a separate thread
        Thread muxerStopper = new Thread() {
            @Override
            public void run() {
                // Encoder writes also hold lock and check muxer for null, so finishing here cannot
                // overlap a write, and writes after this are skipped.
                synchronized(lock) {
                    if(muxer != null) {
                        muxer.finish();
                        muxer = null;
                    }
                    int errorCode = 0;
                    if(null != tempPath) {
                        File file = new File(tempPath);
                        if(file.exists()) {
                            // The temp file is kept only when a video frame was written and the
                            // file exceeds 102400 bytes; otherwise it is deleted and onStop gets
                            // -5. For streams tempPath is null and the code stays 0.
                            if (hasData && file.length() > minFileSize)
                                file.renameTo(new File(url));
                            else {
                                Log.d(tag, "delete file size:" + file.length() + ",mUrl:" + url + " without video data!");
                                file.delete();
                                errorCode = -5;
                            }
                        }
                    }
                    if (listener!=null)
                        listener.onStop(errorCode);
                    // Wakes a video thread still waiting for the audio header; it then finds muxer
                    // null and writes nothing.
                    lock.notify();
                    Log.d(tag, "thread muxer stop");
                }
            }
        };
        muxerStopper.start();
	}
}
