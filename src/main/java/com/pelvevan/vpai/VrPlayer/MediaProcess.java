/*
 * Java side of a native media processor: a static block loads the ffmpeg and vpaimedia libraries,
 * the constructor forwards its mode to native create, and nativeCallback turns events into
 * Listener calls posted to the main thread. For thumbnail events it first builds an ARGB bitmap
 * from a pixel array. If library loading fails the error is only logged, and later native calls
 * then throw UnsatisfiedLinkError.
 */
package com.pelvevan.vpai.VrPlayer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MediaProcess {
	public static final int MSG_CONVERT_PROGRESS = 1;
	public static final int MSG_THUMBNAIL = 2;
	public static final int CONVERT = 1;
	public static final int THUMBNAIL = 2;
	private int mMediaProcess = 0;
	private Handler mUIHandler;
	private Listener mListener;
	private static final String TAG = "CarSvc_MediaProcess";
	static {
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("vpaimedia");
		} catch (Throwable t) {
			Log.e(TAG, "can't load JNI library:" + t.toString());
		}
	}

	public interface Listener {
		void MediaProcessCallback(int msgType, int inCur, Bitmap bmp);
	}

	public void setListener(Listener listener) {
		synchronized (this) {
			mListener = listener;
		}
	}

	public MediaProcess(int mediaProcess) {
		mUIHandler = new Handler(Looper.getMainLooper());
		create(mediaProcess);
	}

	/**
	 * The listener is read once under the lock, so a concurrent setListener cannot swap it
	 * mid-event; with none set the event is dropped. param becomes the listener's inCur, while
	 * param1 and param2 matter only for thumbnails.
	 */
	private void nativeCallback(int msgType, int param, int param1, Object param2) {
		Listener listener;
		synchronized (this) {
			listener = mListener;
		}
		if (listener == null) {
			return;
		}
		Bitmap bmp = null;
		if (msgType == MSG_THUMBNAIL) {
			int[] pixel = (int[]) param2;
			int w, h;
			// height in the high 16 bits, width in the low 16 bits
			h = param1 >> 16;
			// E.g. param1 0x00F00140 gives h 240 and w 320; param2 must hold w*h pixels.
			w = param1 & 0xffff;
			try {
				bmp = Bitmap.createBitmap(pixel, w, h, Bitmap.Config.ARGB_8888);
				if (bmp == null)
					return;
			} catch (Exception e) {
				// A failed createBitmap is only logged, and the event still posts with a null
				// bitmap.
				Log.d(TAG, e.toString());
			}
		}
		CallbackRunnable callbackRunnable = new CallbackRunnable(
				listener,
				msgType,
				param,
				bmp
				);
		mUIHandler.post(callbackRunnable);
	}
	
	
	native public void create(int input);
	native public int setInputFile(String filePath);
	native public int setOutFile(String filePath);
	native public int setOutClip(int start_ms, int end_ms);
	native public int setOutResolution(int width, int height);
	native public int writeInput(byte[] data, int len, int pts);
	native public int setThumbnailInfo(int width, int height);
	
	//Audio Output
	native public int setOutAudio(boolean flag, String codecName, int SampleRate, int bitRate);

	native public int start();
	native public int stop();
	native public void destroy();

	private static final class CallbackRunnable implements Runnable {
		private Listener listener;
		private int msgType;
		private int value;
		private Bitmap bmp;

		public CallbackRunnable(Listener listener, int msgType, int value, Bitmap bmp) {
			this.listener = listener;
			this.msgType = msgType;
			this.value = value;
			this.bmp = bmp;
		}

		@Override
		public void run() {
			listener.MediaProcessCallback(msgType, value, bmp);
		}
	}
}
