/*
 * Shows panoramic camera video in a GLSurfaceView whose drawing, touch handling and mode switching
 * are done by native code from the EZ360Cam library, addressed through objectPointer. start()
 * reads the stream format from the panorama session and starts one decoder thread. H.264 frames go
 * straight to setH264Frame; the other codecs are copied into a Bitmap and passed to
 * setBitmapDataSource. The show methods queue a mode switch, which the Renderer runs on the GL
 * thread before the next render(). The spherical and glasses modes also feed rotation-sensor
 * matrices to the native side. Decoder threads and the audio thread share the stopDecode,
 * isPhotos, audioPlayFlag and curVideoPts fields.
 */
package cn.sytalia.GL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import cn.sytalia.ezmediautils.EZMediaUtils;

import com.dravivia.ezpano.uvc.GlobalInfo;
import com.dravivia.ezpano.uvc.tools.AppLog;
import com.dravivia.pano.Mode.PreviewLaunchMode;
import com.dravivia.pano.SDKApi.PanoramaPreviewPlayback;
import com.dravivia.pano.mycamera.PanoramaSession;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPbStreamPausedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.exception.IchVideoStreamClosedException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchCodec;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;
import com.pelvevan.vpai.Config;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView {
    private static final String TAG = "GLView";

	static {
		// Runs when the class is first loaded, so the native methods are bound before any
		// instance's field initializer calls create().
		System.loadLibrary("EZ360Cam");
	}

	public static interface GLViewOnClick {
		public void GlViewOnClick();

		public void GLViewHasResize();
	}

	/**
	 * This is static, so the last listener set on any GLView is the one every instance calls. With
	 * no listener set, clicks and resizes are not reported.
	 */
	private static GLViewOnClick mGLViewOnClick;
	private boolean mTouchable = true;
	private boolean mSensorable = true;

	/**
	 * Mode-switch actions waiting to run on the GL thread; onDrawFrame takes at most one per
	 * frame, oldest first.
	 */
	private ArrayList<Runnable> actions = new ArrayList<Runnable>();

	/**
	 * True while the current mode uses the rotation sensor.
	 */
	private volatile boolean sensorInUse = false;

	private void queueAction(Runnable action) {
		synchronized (actions) {
			actions.add(action);
		}
	}

	/**
	 * Static nested class, so it reaches its view only through glView, which each constructor sets
	 * before calling setRenderer.
	 */
	private static class Renderer implements GLSurfaceView.Renderer {
		public GLView glView;

		@Override
		public void onDrawFrame(GL10 gl) {
			// The action is taken out inside the lock but run outside it, so callers of
			// queueAction never wait while native mode code runs.
			Runnable action = null;
			synchronized (glView.actions) {
				if (glView.actions.size() > 0) {
					action = glView.actions.remove(0);
				}
			}
			if (action != null) {
				action.run();
			}
			// Runs after any queued action, so a mode switch queued by a show method takes effect
			// in the same frame it is drawn.
			glView.render();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			glView.resize(width, height);
			if (mGLViewOnClick != null) {
				mGLViewOnClick.GLViewHasResize();
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Called on the GL thread once its context exists, so native GL setup happens before
			// the first resize() or render().
			glView.init();
		}
	}

	private Renderer renderer;

	public GLView(Context context) {
		super(context);
		// Every native draw call runs in an OpenGL ES 3 context created by this setting.
		setEGLContextClientVersion(3);
		renderer = new Renderer();
		renderer.glView = this;
		setRenderer(renderer);
	}

	public GLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This constructor will be called if inflating from an XML layout
		setEGLContextClientVersion(3);
		renderer = new Renderer();
		renderer.glView = this;
		setRenderer(renderer);
	}

	/**
	 * Taken at ACTION_DOWN and ACTION_UP to tell a tap apart from a drag.
	 */
	float downX;
	float upX;
	float downY;
	float upY;
	long downTime;
	long upTime;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean retVal = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downTime = System.currentTimeMillis();
			downX = event.getX();
			downY = event.getY();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			upTime = System.currentTimeMillis();
			upX = event.getX();
			upY = event.getY();
			// Counts as a click only if the finger was down under 100 ms and moved under 10 px on
			// each axis; for example, down at (100,100) and up 80 ms later at (105,103) calls
			// GlViewOnClick. This check runs before the mTouchable test, so clicks are still
			// reported while touch forwarding is off.
			if (upTime - downTime < 100 && Math.abs(upX - downX) < 10 && Math.abs(upY - downY) < 10
					&& mGLViewOnClick != null) {
				mGLViewOnClick.GlViewOnClick();
			}
		}

		// An objectPointer of -1 marks the native object as destroyed in finalize; returning false
		// then declines the gesture.
		if (-1 == objectPointer) {
			retVal = false;
		} else if(mTouchable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_CANCEL:
				break;

			case MotionEvent.ACTION_UP:
				break;

			case MotionEvent.ACTION_MOVE:
				// Only moves that carry historical samples are forwarded: the newest position goes
				// with the last historical one, so a batch with no history sends nothing.
				int historySize = event.getHistorySize();
				if (historySize > 0) {
					touchMoved(event.getX(), event.getY(), event.getHistoricalX(historySize - 1),
							event.getHistoricalY(historySize - 1));
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
				break;
			default:
				break;
			}
		}

		return retVal;

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration is restored here only if the current mode had turned sensing on, so
		// non-sensor modes stay unregistered after reattaching.
		if (sensorInUse && rotateSensor != null) {
			sensorManager.registerListener(rotateSensorListener, rotateSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregisters whenever a sensor was ever created, so no rotation events reach
		// setSensorMatrix while the view is off-window.
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void finalize() throws Throwable {
		// Guards against a second destroy: after the first pass objectPointer is -1 and this
		// method returns at once.
		if (-1 == objectPointer) {
			return;
		}
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
			rotateSensor = null;
			sensorManager = null;
			rotateSensorListener = null;
		}
		destory();
		objectPointer = -1;

		super.finalize();
	}

	/**
	 * Non-sensor modes clear sensorInUse and unregister right away, on the caller's thread; only
	 * the native mode switch is deferred to the GL thread.
	 */
	public void showPlan() {
		sensorInUse = false;
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
		}
		// The native switch runs from onDrawFrame on the next frame drawn once continuous
		// rendering is set again below.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForPlan();
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void showPlanet() {
		sensorInUse = false;
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
		}
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForPlanet();
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void showRing() {
		sensorInUse = false;
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
		}
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForVR720Ring();
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void showRingOuter() {
		sensorInUse = false;
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
		}
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForVR720RingOuter();
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Unlike the flat modes, this leaves any existing sensor registration alone and turns sensing
	 * on from the GL thread, inside the queued action.
	 */
	public void showSphere720() {
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForVR720Shpere();
				// The sensor manager, the game-rotation-vector sensor and the listener are created
				// once, by whichever sensor mode runs first; showGlass shares them.
				if (sensorManager == null) {
					rotateSensorListener = new VCTSensorEventListener();
					sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
					rotateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
				}
				sensorManager.registerListener(rotateSensorListener, rotateSensor, SensorManager.SENSOR_DELAY_FASTEST);
				// Set only after registering, so onAttachedToWindow re-registers only once this
				// mode is active.
				sensorInUse = true;
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	public void showSphere720Outer() {
		sensorInUse = false;
		if (rotateSensor != null) {
			sensorManager.unregisterListener(rotateSensorListener);
		}
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForVR720ShpereOuter();
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Same sensor setup as showSphere720, but with the glasses-mode native switch.
	 */
	public void showGlass() {
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		queueAction(new Runnable() {
			public void run() {
				showForVRGlass();
				if (sensorManager == null) {
					rotateSensorListener = new VCTSensorEventListener();
					sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
					rotateSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
				}
				sensorManager.registerListener(rotateSensorListener, rotateSensor, SensorManager.SENSOR_DELAY_FASTEST);
				sensorInUse = true;
			}
		});
		setRenderMode(RENDERMODE_CONTINUOUSLY);
	}

	/**
	 * Returns the native handle stored in objectPointer; it is called from that field's
	 * initializer during construction.
	 */
	private native long create();

	private native void init();

	private native void touchBegan(float x, float y);

	private native void touchMoved(float x, float y, float preX, float preY);

	private native void touchEnded(float x, float y);

	private native void touchCancelled(float x, float y);

	/**
	 * Called only from Renderer callbacks on the GL thread, as are init, resize and the showFor
	 * methods below.
	 */
	private native void render();

	private native void resize(int width, int height);

	private native void showForPlan();

	private native void showForPlanet();

	private native void showForVR720Ring();

	private native void showForVR720RingOuter();

	private native void showForVR720Shpere();

	private native void showForVR720ShpereOuter();

	private native void showForVRGlass();

	private native void destory();

	/**
	 * Called from the sensor listener on the sensor-delivery thread with a 16-element rotation
	 * matrix.
	 */
	public native void setSensorMatrix(float[] sensorData);

	public native void setH264DataSource();

	/**
	 * Called from VidRenderThread with one encoded frame, its byte count and its scaled
	 * presentation time.
	 */
	public native void setH264Frame(byte[] bytes, double length, double time);

	/**
	 * Called from VideoThread with the same reused Bitmap each time, filled with the newest
	 * decoded frame.
	 */
	public native void setBitmapDataSource(Bitmap bitmap);

	public native void setDataSource(long dataPointer, int codec);

	private SensorManager sensorManager = null;
	private Sensor rotateSensor = null;
	VCTSensorEventListener rotateSensorListener = null;

	/**
	 * Converts each rotation-vector reading into a 4x4 rotation matrix in the reused mx array and
	 * hands it to native code.
	 */
	private final class VCTSensorEventListener implements SensorEventListener {

		float[] mx = new float[16];

		public void onSensorChanged(SensorEvent event) {
			// Turning off mSensorable keeps the listener registered but drops readings before they
			// reach native code.
			if (mSensorable) {
				SensorManager.getRotationMatrixFromVector(mx, event.values);
				setSensorMatrix(mx);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	}

	/**
	 * Stream size read in start(); VidRenderThread is built with these values rather than with
	 * frameWidth and frameHeight.
	 */
	private int frmW = 0;
	private int frmH = 0;

	private boolean hasSurface = false;
	private boolean needStart = false;

	/**
	 * Codec ids compared against ICatchVideoFormat.getCodec() in startDecoderThread.
	 */
	private final static int ICH_CODEC_YUV_I420 = 0x96;
	private final static int ICH_CODEC_JPEG = 0x40;

	private Handler mHandler;

	private int previewCodec;
	private Rect drawFrameRect;
	private Bitmap videoFrameBitmap;

	/**
	 * Copied from the format in startDecoderThread and read when VideoThread builds its pixel
	 * buffer and bitmap, so they must be set before that thread is built.
	 */
	private int frameWidth;
	private int frameHeight;

	private VideoThread mjpgThread;
	private AudioThread audioThread;
	private int previewLaunchMode;
	private ICatchVideoFormat videoFormat;
	PanoramaPreviewPlayback previewStream;
	private SurfaceHolder holder = getHolder();
	/**
	 * Field initializers run right after the superclass constructor, so each instance gets a
	 * native object before either constructor body sets up the renderer.
	 */
	protected long objectPointer = create();
	private ICatchIStreamProvider provider;
	private Context mContext;

	/**
	 * In playback mode nothing here sets frmW or frmH, so with their starting zeros the method
	 * returns before any decoder starts. In real-time mode a null format also leaves them
	 * unchanged.
	 */
	public void start(int previewLaunchMode, Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		PanoramaSession.getInstance();
		previewStream = PanoramaSession.getPanoramaPreviewPlayback();
		this.provider = previewStream.getICatchIStreamProvider();
		holder.setFormat(PixelFormat.RGBA_8888);
		this.previewLaunchMode = previewLaunchMode;
		if (previewLaunchMode == PreviewLaunchMode.VIDEO_PB_MODE) {
		} else if (previewLaunchMode == PreviewLaunchMode.RT_PREVIEW_MODE) {
			videoFormat = previewStream.getVideoFormat();
			if (videoFormat != null) {
				frmW = videoFormat.getVideoW();
				frmH = videoFormat.getVideoH();
			}
		}
		// A zero width or height gives a zero product, which stops the method before a decoder
		// thread is created.
		if (frmW * frmH == 0) {
			return;
		}
		AppLog.d("shao", "-------------videoFormat-: " + videoFormat);
		startDecoderThread(previewLaunchMode, videoFormat, context, handler);
	}


	/**
	 * A null format does nothing. Codec 149 and YUV I420 both use the bitmap path, H.264 uses the
	 * native path, JPEG only logs, and any other codec starts no thread.
	 */
	public void startDecoderThread(int previewLaunchMode, ICatchVideoFormat videoFormat, Context context, Handler handler) {
		if (videoFormat != null) {
			previewCodec = videoFormat.getCodec();
			frameWidth = videoFormat.getVideoW();
			frameHeight = videoFormat.getVideoH();
			switch (previewCodec) {
				// MJPG stream
				case 149:
					AppLog.d("shao", "----------MJPG decoder start--------");
					mjpgThread = new VideoThread();
					mjpgThread.start();
					break;
				case ICH_CODEC_YUV_I420:
					AppLog.d("shao", "-------- start  decode ICH_CODEC_YUV_I420--------" + "frameWidth:" + frameWidth + " frameHeight:" + frameHeight);
					mjpgThread = new VideoThread();
					mjpgThread.start();
					break;
				// H.264 stream, rendered natively
				case ICatchCodec.ICH_CODEC_H264:
					parentWidth = 0;
					this.context = context;
					this.handler = handler;
					// Its constructor calls setH264DataSource on this calling thread before the
					// thread starts pulling frames.
					vidRenderThread = new VidRenderThread(frmW, frmH);
					vidRenderThread.start();
					break;
				case ICH_CODEC_JPEG:
					AppLog.d("shao", "-------- start  decode jpeg--------" );
					break;
			}
		}
	}

	/**
	 * VidRenderThread's requestExitAndWait only sets its flag, so that loop may still be finishing
	 * its current frame after this returns; VideoThread's is joined. Clearing audioPlayFlag stops
	 * the audio loop from writing frames, but queued ones stay.
	 */
	public void stop() {
		if (vidRenderThread != null) {
			vidRenderThread.requestExitAndWait();
		}
		if (mjpgThread != null) {
			mjpgThread.requestExitAndWait();
		}

		audioPlayFlag = false;
	}

	Context context;
	Handler handler;
	private int parentWidth = 0;
	private int parentHeight = 0;
	private boolean isPhotos = false;
	/**
	 * Fixed byte capacity of the buffer VidRenderThread reads each H.264 frame into.
	 */
	private int BUFFER_LENGTH = 2764800;
	private int indexC = 0;


	/**
	 * Set by VidRenderThread after handing a frame to native code. Until then the audio thread
	 * only queues frames and plays none.
	 */
	private boolean audioPlayFlag = false;

	/**
	 * Presentation time of the last H.264 frame handed on, read by the audio thread for lip-sync.
	 * It is -1 while a new frame is being fetched.
	 */
	double curVideoPts = 0;

	/**
	 * Fetches frames from the stream provider into a reused byte array and copies each into one
	 * shared ARGB_8888 Bitmap.
	 */
	private class VideoThread extends Thread {
		private boolean done = false;
		/**
		 * Four bytes per pixel, matching the ARGB_8888 bitmap that copyPixelsFromBuffer fills; for
		 * example, 1920x960 needs 7,372,800 bytes.
		 */
		private byte[] pixelBuf = new byte[frameWidth * frameHeight * 4];
		private ByteBuffer bmpBuf = ByteBuffer.wrap(pixelBuf);


		/**
		 * Runs on the thread that builds it, so videoFrameBitmap exists before run() starts
		 * copying.
		 */
		VideoThread() {
			videoFrameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
			drawFrameRect = new Rect(0, 0, frameWidth, frameHeight);
		}

		public void run() {
			AppLog.i("GLView", "start running video thread");
			boolean getframe = false;
			// Wraps pixelBuf, so each fetched frame lands in the same array that bmpBuf reads
			// from.
			ICatchFrameBuffer buffer = new ICatchFrameBuffer(frameWidth * frameHeight * 4);
			buffer.setBuffer(pixelBuf);
			boolean isSaveBitmapToDb = false;
			boolean isFirstFrame = true;
			boolean waitVideo = false;
			long lastVideoTime = System.currentTimeMillis();
			while (!done) {
				boolean temp = false;
				try {
					// Every listed provider exception is printed and leaves temp false, so a
					// failed fetch counts the same as no frame.
					temp = provider.getNextVideoFrame(buffer);
				} catch (IchTransportException e) {
					e.printStackTrace();
				} catch (IchTryAgainException e) {
					e.printStackTrace();
				} catch (IchVideoStreamClosedException e) {
					e.printStackTrace();
				} catch (IchStreamNotRunningException e) {
					e.printStackTrace();
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
				} catch (IchBufferTooSmallException e) {
					e.printStackTrace();
				} catch (IchDeprecatedException e) {
					e.printStackTrace();
				} catch (IchPbStreamPausedException e) {
					e.printStackTrace();
				}
				// A returned frame of size zero is also treated as no frame.
				if (buffer != null && buffer.getFrameSize() != 0) {
				} else {
					AppLog.e(TAG, "getNextVideoFrame buffer == null\n");
					temp = false;
				}
				getframe = temp;
				if (getframe == false) {
					if (waitVideo == false) {
						// lastVideoTime is set once at thread start, so this marks 15 s measured
						// from that moment.
						if (System.currentTimeMillis() - lastVideoTime >= 15 * 1000) {
							waitVideo = true;
						}
					}
				} else {
					// Rewinds the buffer to position 0; copyPixelsFromBuffer reads from the
					// current position and would otherwise copy from the wrong place.
					bmpBuf.rewind();
					if (videoFrameBitmap != null) {
						if (isFirstFrame) {
							isFirstFrame = false;
							AppLog.i(TAG, "get first Frame");
						}
						videoFrameBitmap.copyPixelsFromBuffer(bmpBuf);
						if (!isSaveBitmapToDb) {
							if (videoFrameBitmap != null) {
								new Thread(new Runnable() {
									@Override
									public void run() {
									}
								}).start();
								isSaveBitmapToDb = true;
							}
						}
						// A snapshot request from startTakePhotos is served with the next decoded
						// frame. The handler gets the boxed save result as msg.obj.
						if (isPhotos) {
							Message msg = new Message();
							msg.what = Config.MESSAGE_27K_TAKE_PHOTOS;
							msg.obj = saveTakePhotos(videoFrameBitmap);
							mHandler.sendMessage(msg);
							isPhotos = false;
						}
                        // While paused, frames are still fetched and copied but not passed to
                        // native code.
                        if(GLView.this != null && !stopDecode){
                            setBitmapDataSource(videoFrameBitmap);
                        }
					}
				}


			}
			AppLog.i("GLView", "stopMPreview video thread");
		}

		/**
		 * Sets the flag and joins, so the caller blocks until the current fetch returns and the
		 * loop ends.
		 */
		public void requestExitAndWait() {
			done = true;
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Plays real-time audio through an AudioTrack, holding frames in a queue and timing them
	 * against the video presentation time.
	 */
	private class AudioThread extends Thread {
		private boolean done = false;
		private LinkedList<ICatchFrameBuffer> audioQueue;
		private AudioTrack audioTrack;
		boolean isFirstShow=true;

		public void run() {
			AppLog.i("GLView", "start running AudioThread previewLaunchMode=" + previewLaunchMode);
			ICatchAudioFormat audioFormat = null;
			if (previewLaunchMode == PreviewLaunchMode.VIDEO_PB_MODE) {
			} else if (previewLaunchMode == PreviewLaunchMode.RT_PREVIEW_MODE) {
				audioFormat = previewStream.getAudioFormat();

			}
			// Playback mode never sets audioFormat, so in that mode the thread returns here
			// without creating an AudioTrack.
			if (audioFormat == null) {
				AppLog.e("GLView", "Run AudioThread audioFormat is null!");
				return;
			}
			AppLog.i("GLView", "start running AudioThread audioFormat=" + audioFormat);
			// Two channels select stereo and any other count mono; 16 sample bits select PCM
			// 16-bit and any other value PCM 8-bit. The same choices are repeated for the
			// AudioTrack.
			int minBufferSize = AudioTrack.getMinBufferSize(audioFormat.getFrequency(), audioFormat.getNChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, (audioFormat.getSampleBits() == 16) ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, audioFormat.getFrequency(), audioFormat.getNChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO, audioFormat.getSampleBits() == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT, minBufferSize, AudioTrack.MODE_STREAM);

			AppLog.i("GLView", "start running AudioThread audioFormat.getFrequency()=" + audioFormat.getFrequency());
			AppLog.i("GLView", "start running AudioThread audioFormat.getNChannels()=" + audioFormat.getNChannels());
			AppLog.i("GLView", "start running AudioThread audioFormat.getSampleBits()=" + audioFormat.getSampleBits());
			audioTrack.play();
			audioQueue = new LinkedList<ICatchFrameBuffer>();

			ICatchFrameBuffer tempBuffer = new ICatchFrameBuffer(51200);
			byte[] testaudioBuffer = new byte[51200];
			tempBuffer.setBuffer(testaudioBuffer);
			while (!done) {
				// A new 51200-byte buffer each pass, because queued buffers must stay unchanged
				// while they wait to play.
				ICatchFrameBuffer icatchBuffer = new ICatchFrameBuffer(51200);
				byte[] audioBuffer = new byte[51200];
				icatchBuffer.setBuffer(audioBuffer);
				boolean ret = false;

				try {
					if (previewLaunchMode == PreviewLaunchMode.VIDEO_PB_MODE) {

					} else if (previewLaunchMode == PreviewLaunchMode.RT_PREVIEW_MODE) {
						ret = provider.getNextAudioFrame(icatchBuffer);
					}
				} catch (IchBufferTooSmallException e) {
					e.printStackTrace();
				} catch (IchTransportException e) {
					e.printStackTrace();
				} catch (IchTryAgainException e) {
					e.printStackTrace();
				} catch (IchStreamNotRunningException e) {
					e.printStackTrace();
				} catch (IchInvalidSessionException e) {
					e.printStackTrace();
				} catch (IchAudioStreamClosedException e) {
					e.printStackTrace();
				} catch (IchDeprecatedException e) {
					e.printStackTrace();
				} catch (IchPbStreamPausedException e) {
					e.printStackTrace();
				}
				if (ret) {

					// Every fetched frame joins the tail first, then the head is taken, so
					// playback always follows arrival order.
					audioQueue.offer(icatchBuffer);
					if(!audioPlayFlag){
						continue;
					}
					ICatchFrameBuffer temp=audioQueue.poll();
					if(temp==null){
						continue;
					}
					// Takes one copy of the video time so both comparisons below use the same
					// value even if the video thread updates it.
					double tempPts=curVideoPts;
					double delayTime=0;
					if(isFirstShow){
						// Only the first played frame gets this offset; later passes use 0. For
						// example, curFps 30 and videoCacheNum 3 give 0.1.
						delayTime=(1.0/GlobalInfo.curFps)*GlobalInfo.videoCacheNum;  //delayTime=(1/fps)*videoCacheNum;
						isFirstShow=false;
					}
					// At -1 the video thread is between frames, so the frame plays without a
					// timing check.
					if(curVideoPts !=-1){
						// The gap is audio time minus (video time minus delay). Audio more than
						// 0.1 ahead goes back to the head and waits for a later pass; for example,
						// audio 5.3 against video 5.0 waits.
						if(temp.getPresentationTime()-(tempPts-delayTime)>0.1){
							audioQueue.addFirst(temp);
							continue;
						}else if(temp.getPresentationTime()-(tempPts-delayTime)<-0.1 && audioQueue.size()>0){
							// skip queued frames until audio catches up with the video
							while(temp.getPresentationTime()-(tempPts-delayTime)<0 && audioQueue.size()>0){
								// Audio more than 0.1 behind, such as 4.7 against 5.0, drops
								// queued frames until one reaches the video time or the queue runs
								// out; the last one polled is played.
								temp=audioQueue.poll();
							}
						}
					}
					if (temp != null){
						audioTrack.write(temp.getBuffer(), 0, temp.getFrameSize());
					}
				}
			}
			// Reached only after done is set; stop and release free the AudioTrack.
			audioTrack.stop();
			audioTrack.release();
			AppLog.i("GLView", "stopMPreview audio thread");
		}

		/**
		 * Only sets the flag; the caller does not wait, and the track is released when the loop
		 * next checks done.
		 */
		public void requestExitAndWait() {
			done = true;
		}
	}

	boolean retvalue;
	private VidRenderThread vidRenderThread;

	/**
	 * Pulls encoded H.264 frames from the provider and hands them to native code, which decodes
	 * and draws them.
	 */
	private class VidRenderThread extends Thread {
		private int width;
		private int height;
		private boolean done = false;

		VidRenderThread(int width, int height) {
			this.width = width;
			this.height = height;
			this.done = false;
			GLView.this.setH264DataSource();
		}

		public void run() {
			retvalue = true;
			// One buffer of BUFFER_LENGTH bytes is reused for every frame.
			byte[] mPixel = new byte[BUFFER_LENGTH];
			ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer();
			frameBuffer.setBuffer(mPixel);
			while (!done) {
				// Reset before each fetch so the audio thread skips timing while no current frame
				// is known.
				curVideoPts = -1;
				indexC++;
				try {
					retvalue = provider.getNextVideoFrame(frameBuffer);
					// A false return loops straight back to fetch again, without delay.
					if (retvalue == false) {
						AppLog.d("-----VidRenderThread------", "----retvalue: is false");
						continue;
					}
					if (isPhotos) {
						byte[] temp = frameBuffer.getBuffer();
						// Masks the low five bits of byte 4, which is the NAL unit type when a
						// frame starts with a 4-byte start code. Type 7 is an H.264 sequence
						// parameter set, so snapshots are taken only from such frames.
						if ((temp[4] & 0x1F) == 7) {
							Message msg = new Message();
							msg.what = Config.MESSAGE_27K_TAKE_PHOTOS;
							msg.obj = saveTakePhotos(EZMediaUtils.decodeFrameWithData(temp));
							mHandler.sendMessage(msg);
							isPhotos = false;
						}
					}
				} catch (IchTryAgainException ex) {
					// Try-again means no frame yet, so the loop keeps going.
					AppLog.d("##############", "------取buffer IchTryAgainException------=" + ex.getMessage());
					ex.printStackTrace();
					retvalue = false;
					continue;
				} catch (Exception ex) {
					AppLog.d("##############", "------取buffer Exception------=" + ex.getMessage());
					ex.printStackTrace();
					retvalue = false;
					// Any other exception ends the loop, so the thread exits and video stops until
					// a new decoder thread is started.
					break;
				}
				if (frameBuffer.getFrameSize() <= 0 || frameBuffer == null) {
					retvalue = false;
					continue;
				}

				if (retvalue) {
					AppLog.d("shao", "----------frameBuffer---:" + frameBuffer.getFrameSize());
					// Recorded before the pause check, so the audio thread still tracks the video
					// time while decoding is paused.
					curVideoPts = frameBuffer.getPresentationTime();
					if(GLView.this != null && !stopDecode){
						// The presentation time is scaled by 1,000,000; for example, 2.5 becomes
						// 2,500,000.
						setH264Frame(frameBuffer.getBuffer(), frameBuffer.getFrameSize(), frameBuffer.getPresentationTime() * 1000000);
						audioPlayFlag = true;
					}
				}
			}
		}

		/**
		 * Only sets the flag, so the loop ends after its current fetch completes.
		 */
		public void requestExitAndWait() {
			done = true;
		}
	}

	/**
	 * Read by both decoder threads on every frame. When set, frames are still fetched but not
	 * handed to native code.
	 */
	boolean stopDecode = false;

	public void pause() {
		stopDecode = true;
	}

	public void resumeDecode() {
		stopDecode = false;
	}

	/**
	 * Returns the index four before the first run of four zero bytes; for example, zeros starting
	 * at index 10 give 6. The -1 return is reached only when the loop finishes without a match.
	 */
	private int getSize(byte[] temp) {
		for (int tempLoop = 0; tempLoop < temp.length; tempLoop++) {
			if ((temp[tempLoop] == 0x00 && temp[tempLoop + 1] == 0x00 && temp[tempLoop + 2] == 0x00 && temp[tempLoop + 3] == 0x00)) {
				return tempLoop - 4;
			}
		}
		return -1;
	}

	/**
	 * Returns true only when the JPEG was fully written and closed. A null or recycled bitmap, or
	 * an exception while creating or writing the file, gives false.
	 */
	public boolean saveTakePhotos(Bitmap bitmap) {
		boolean status = false;
		if (bitmap != null && !bitmap.isRecycled()) {
			String defaultDir;
			File file = null;
			FileOutputStream fos = null;
			String filePath = null;
			// Creates the camera folder if it is missing before the file is placed in it.
			defaultDir = Config.VPAI_CAMERA_PATH + "/";
			if (defaultDir != null) {
				file = new File(defaultDir);
				if (!file.exists()) {
					file.mkdirs();
				}
			}

			// The name uses the current time in milliseconds.
			filePath = "snap_" + System.currentTimeMillis() + ".jpg";
			File snapJpg = new File(file, filePath);
			if (!snapJpg.exists()) {
				try {
					snapJpg.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return status;
				}
			}
			String snapPath = defaultDir + filePath;
			try {
				try {
					fos = new FileOutputStream(snapPath, false);
				} catch (IOException e) {
					AppLog.d("shao", "------------saveTakePhotos-----Exception-：" + e.getMessage());
					e.printStackTrace();
				}
				// Quality 100 is the highest JPEG quality; the stream opens in overwrite mode, so
				// a file of the same name is replaced.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				status = true;
			} catch (Exception e) {
				AppLog.d("shao", "------------saveTakePhotos-----Exception-：" + e.getMessage());
				e.printStackTrace();
			}
			return status;
		} else {
			return status;
		}
	}

	/**
	 * Writes the raw bytes to a file named dat plus i under the camera folder, replacing any
	 * earlier file with that index; errors are only printed.
	 */
	private void writeData(int i, byte[] temp) {
		FileOutputStream outputFile;
		try {
			outputFile = new FileOutputStream(Config.VPAI_CAMERA_PATH + "/dat" + i + ".dat");
			BufferedOutputStream bufferOut = new BufferedOutputStream(outputFile);
			DataOutputStream out = new DataOutputStream(bufferOut);
			out.write(temp);
			out.close();
			bufferOut.close();
			outputFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only sets a flag; whichever decoder thread is running saves its next suitable frame and
	 * clears the flag.
	 */
	public void startTakePhotos() {
		isPhotos = true;
	}
	// 把字节数据直接写入本地文件
	public void saveJpeg(byte[] data, String name) {
		String defaultDir;
		File file = null;
		FileOutputStream fos = null;
		defaultDir = Config.VPAI_CAMERA_PATH + "/";
		// The name is used as given, and an existing file of that name is overwritten. Failures
		// are printed but not returned to the caller.
		if (defaultDir != null) {
			file = new File(defaultDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}

		File snapJpg = new File(file, name);
		if (!snapJpg.exists()) {
			try {
				snapJpg.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String snapPath = defaultDir + name;
		try {
			try {
				fos = new FileOutputStream(snapPath, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		AppLog.d("shao", "------------saveJpeg------");
	}

	/**
	 * Decoding at 8x reduction turns, for example, a 4000x2000 image into 500x250. The result is
	 * null if the bytes do not decode.
	 */
	public static Bitmap byteToBitmap(byte[] imgByte) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8; // 缩小为原来的1/8
		Bitmap bitmap = null;
		InputStream input = null;
		input = new ByteArrayInputStream(imgByte);
		SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(
				input, null, options));
		bitmap = (Bitmap) softRef.get();
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	/**
	 * The random UUID name is added directly to the configured path string. The method returns the
	 * absolute path on success and null on an IOException.
	 */
	public static String saveBitmap(Context context, Bitmap mBitmap) {
		String savePath = Config.VPAI_CAMERA_PATH;
		File filePic;
		try {
			filePic = new File(savePath + generateFileName() + ".jpg");
			if (!filePic.exists()) {
				filePic.getParentFile().mkdirs();
				filePic.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filePic);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return filePic.getAbsolutePath();
	}

	private static String generateFileName() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Turns off only drag forwarding to native code; tap detection still reports clicks.
	 */
	public void setmTouchable(Boolean mTouchable) {
		this.mTouchable = mTouchable;
	}

	public void setmSensorable(Boolean mSensorable) {
		this.mSensorable = mSensorable;
	}

	public void setGLViewOnClick(GLViewOnClick mGLViewOnClick) {
		this.mGLViewOnClick = mGLViewOnClick;
	}

	/**
	 * Static, so it is shared by every GLView instance.
	 */
	private static boolean isLandscape = false;

	public void setLandscape(boolean landscape) {
		isLandscape = landscape;
	}
}
