package com.pelvevan.vpailib.vpaiinterface;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.pelvevan.vpailib.render.RenderThread;

/**
 * Main player class, provide functions to set up and control playback of
 * equirectangular videos and photos.
 */
public class SphericalMediaPlayer extends TextureView {
	private static final String TAG = "Vpai_" + SphericalMediaPlayer.class.getSimpleName();
	private static final String RENDER_THREAD_NAME = "360RenderThread";
	private Activity mActivity;
	private RenderThread renderThread;
	private static final boolean DEBUG_ORIENTATION = true;

	
	private int mProjectionMode = MODE_PANORAMA;

	/**
	 * Normal mode of display, no divide methods
	 */
	public static final int DISPLAY_MODE_NORMAL = 101;
	/**
	 * Normal mode of display, divide into left half and right half
	 */
	public static final int DISPLAY_MODE_VR = 102;
	
	private int mDisplayMode = DISPLAY_MODE_NORMAL;
	
	/**
	 * VR Compass, based on rotationVector.
	 */
	public static final int INTERACTIVE_MODE_MOTION = 1;
	/**
	 * Panorama, draggable.
	 */
	public static final int INTERACTIVE_MODE_TOUCH = 2;
	/**
	 * MIX of above two methods.
	 */
	public static final int INTERACTIVE_MODE_MOTION_WITH_TOUCH = 3;
	
	private int mInteractiveMode = INTERACTIVE_MODE_MOTION_WITH_TOUCH;

	/**
	 * Mode of equi-rectangular used
	 */
	public static final int MODE_PANORAMA = 0;
	/**
	 * Mode of world seen from an orbiting space station
	 */
	public static final int MODE_PLANET = 1;
	/**
	 * Mode of Fisheye used
	 */
	public static final int MODE_FISHEYE = 2;

	/**
	 * Indicate that this is a video
	 */
	public static final int MEDIA_TYPE_VIDEO = 0;
	/**
	 * Indicate that this is a photo
	 */
	public static final int MEDIA_TYPE_PHOTO = 1;
	/**
	 * Indicate that unknown type of media
	 */
	public static final int MEDIA_TYPE_UNKNOWN = -1;

	private int mMediaType = MEDIA_TYPE_UNKNOWN;

	public static final int LOGO_TYPE_TOPBOTTOM = 0;
	public static final int LOGO_TYPE_TOP = 1;
	public static final int LOGO_TYPE_BOTTOM = 2;

	private boolean mSensorRegistered = false;

	public SphericalMediaPlayer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		// The context is cast to Activity, so the view can only be created inside an Activity.
		int rotationMode = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getRotation();
		
		renderThread = new RenderThread(RENDER_THREAD_NAME, this);
		renderThread.setRotationMode(rotationMode);
		// The interaction mode is passed to setDisplayMode; this call does not touch mDisplayMode.
		renderThread.setDisplayMode(mInteractiveMode);
		renderThread.start();
		
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The scale detector always sees the event first; only the gesture detector's
				// result decides whether the touch is consumed.
				renderThread.getScaleDetector().onTouchEvent(event);
				return renderThread.getGestureDetector().onTouchEvent(event);
			}
		});
	
		
}
	
	public SphericalMediaPlayer(Context context) {
		this(context, null, 0);
	}


	public SphericalMediaPlayer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * The media type must be set before the surface message is sent, so the render thread knows
	 * what to draw when it sets up.
	 */
	public void surfaceAvailable(SurfaceTexture surface, int width, int height, int mediaType) {
		if (DEBUG_ORIENTATION) {
			Log.d(TAG, "surfaceAvailable()");
		}
		
		if(renderThread == null)
		{
			Log.d(TAG,"surfaceAvailable() renderThread == null return");
			return;
		}
		
		mMediaType = mediaType;
		renderThread.setMediaType(mMediaType);
		
		Message msg = Message.obtain();
		msg.what = 1; // surface available
		msg.obj = surface;
		msg.arg1 = width;
		msg.arg2 = height;
		renderThread.sendMessage(msg);
	}
	
	public void updatePending(int width, int height) {
		int rotationMode = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getRotation();
		
		if(renderThread != null) {
			renderThread.setRotationMode(rotationMode);
			Message msg = Message.obtain();
			msg.what = 17; // update render
			msg.arg1 = width;
			msg.arg2 = height;
			renderThread.sendMessage(msg);
		}
	}

	/**
	 * Holds a reference to the activity.
	 * 
	 * @param activity
	 *            the activity hosting this player
	 */
	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Set logo of the side
	 */
	public void setLogoEnabled(boolean enable, int position) {
		// arg1 is 1 to show the logo and 0 to hide it; arg2 is one of the LOGO_TYPE values.
		if(renderThread != null) {
			Message msg = Message.obtain();
			msg.what = 19; // logo position
			msg.arg1 = enable ? 1 : 0;
			msg.arg2 = position;
			renderThread.sendMessage(msg);
		}
	}

	public void asPhoto(Bitmap bitmap) {
		if (renderThread != null && bitmap != null) {
			Log.d(TAG, "asPhoto() ");
			
			Message msg = Message.obtain();
			msg.what = 18; // new render with the photo
			msg.obj = bitmap;
			renderThread.sendMessage(msg);
		}
	}

	/**
	 * Only records the type; nothing is sent to the render thread.
	 */
	public void asVideo() {
		mMediaType = MEDIA_TYPE_VIDEO;
		renderThread.setMediaType(mMediaType);
	}

	public int getMediaType() {
		return mMediaType;
	}
	
	/**
	 * Set interaction mode to six degree motion, touch screen or combination of
	 * those two. By default, it's combination of these two modes.
	 */
	public void setInteractiveMode(int mode) {
		if(renderThread != null) {
			mInteractiveMode = mode;
			renderThread.setDisplayMode(mInteractiveMode);
			
			if (mInteractiveMode == INTERACTIVE_MODE_MOTION_WITH_TOUCH 
					|| mInteractiveMode == INTERACTIVE_MODE_MOTION) {
				registerSensor();
			} else {
				unregisterSensor();
			}
		}
		
	}

	public int getInteractiveMode() {
		return mInteractiveMode;
	}

	public int getDisplayMode() {
		return mDisplayMode;
	}
	
	public int getProjectionMode() {
		return mProjectionMode;
	}
	
	public void setDisplayMode(int mode) {
		// Nothing is sent when the mode is unchanged.
		if (renderThread != null && mDisplayMode != mode) {
			mDisplayMode = mode;
			Message msg = Message.obtain();
			msg.what = 9; // display mode
			msg.arg1 = mDisplayMode;
			renderThread.sendMessage(msg);
		}
	}
	
	/**
	 * Switch projection mode.
	 */
	public void setProjectionMode(int mode) {
		if (renderThread != null) {
			mProjectionMode = mode;
			Message msg = Message.obtain();
			msg.what = 16; // set projection
			msg.arg1 = mProjectionMode;
			renderThread.sendMessage(msg);
		}
	}
	
	public Surface getVideoDecodeSurface() {
		return renderThread == null ? null : renderThread.createVideoSurface();
	}

	/**
	 * Set by playWhenReady and never read in this class.
	 */
	private boolean readyToPlay;

	/**
	 * Marks the player as ready to play.
	 */
	public void playWhenReady() {
		readyToPlay = true;
	}

	public void setOnPrepareMediaCallback(IOnPrepareMediaCallback cb) {
		renderThread.setPrepareMediaCallback(cb);
	}

	public void setOnGestureListener(IGestureListener listener) {
		renderThread.setGestureListener(listener);
	}

	/**
	 * Call to start rendering
	 */
	public void onResume() {
		Message msg = Message.obtain();
		msg.what = 3; // resume
		renderThread.sendMessage(msg);
	}

	/**
	 * Call to stop rendering
	 */
	public void onPause() {
		Message msg = Message.obtain();
		msg.what = 21; // pause
		renderThread.sendMessage(msg);
	}

	/**
	 * Release the resources
	 */
	public void releaseResources() {
		// Marks the texture destroyed and removes the frame callback before posting exit, so no
		// frame is drawn after the surface is gone.
		renderThread.setTextureDestroyed(true);
		Choreographer.getInstance().removeFrameCallback(
				renderThread.frameCallback);
		renderThread.postEmptyMessage(4); // exit
	}

	
	/**
	 * Registers at most once. Devices without a rotation vector sensor get only a log line and
	 * stay unregistered. arg1 1 switches the render thread to sensor coordinates.
	 */
	public void registerSensor() {
		if (!mSensorRegistered && renderThread != null) {
			// register sensors
			SensorManager sensorManager = (SensorManager) getContext()
					.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
			if (sensor == null) {
				Log.e(TAG, "TYPE_ROTATION_VECTOR sensor not support!");
			} else {
				sensorManager.registerListener(renderThread.getGyroListener(),
						sensor, SensorManager.SENSOR_DELAY_GAME);

				Message msg = Message.obtain();
				msg.what = 8; // set sensor coordinate
				msg.arg1 = 1;
				renderThread.sendMessage(msg);
				mSensorRegistered = true;
			}
		}
	}

	public void unregisterSensor() {
		if (mSensorRegistered && renderThread != null) {
			// unregister sensors
			SensorManager sensorManager = (SensorManager) getContext()
					.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(renderThread.getGyroListener());

			Message msg = Message.obtain();
			msg.what = 8; // set sensor coordinate
			// -1 tells the render thread to stop using sensor coordinates.
			msg.arg1 = -1;
			renderThread.sendMessage(msg);
			mSensorRegistered = false;
		}
	}

	/**
	 * Unregisters the listener but leaves mSensorRegistered set and sends no message.
	 */
	public void onDestroy() {
		if (mSensorRegistered) {
			SensorManager sensorManager = (SensorManager) getContext()
					.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(renderThread.getGyroListener());
		}
	}
	/**
	 * Looks up a resource id in the app package by type and name. Returns 0 when no such resource
	 * exists.
	 */
	public static int getIdByName(Context ctx, String className, String resName)
	{
		int id = 0;
		String pkgName = ctx.getPackageName();
		Resources res = ctx.getResources();
		
		id = res.getIdentifier(resName, className, pkgName);
		
		if(DEBUG_ORIENTATION)
		  Log.d(TAG,"packageName=" +pkgName+",className="+className+",resName="+resName+",id="+id);	
		
		return id;
	}
}
