/*
 * Wraps a native media processor created in one of two modes, converting or thumbnailing, and set
 * up through the native setters before start. The native side reports back through nativeCallback,
 * which may run on any thread. It reads the listener under the object's monitor and turns
 * thumbnail pixel data into a Bitmap. It then posts the result to the main looper, so the listener
 * always runs on the UI thread.
 */
package com.pelvevan.vpailib.mediarecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MediaProcess{
	
    public static final int CONVERT = 1;
    public static final int THUMBNAIL = 2;

	public int mMediaProcess = 0;
	private MediaProcessListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());
	
	//message type
	public final static int MSG_CONVERT_PROGRESS = 1;
	public final static int MSG_THUMBNAIL = 2;
	
	public MediaProcess(int mode){
		this.create(mode);
	}
	static {
		try {
			System.loadLibrary("ffmpeg");
			System.loadLibrary("vpaimedia");
		} catch (Throwable e) {
			Log.e("Vpai_MediaProcess", "can't load JNI library:" + e.toString());
		}
	}
	
	public void setListener(MediaProcessListener listener){
		synchronized (this) {
			this.listener = listener;
		}
	}
	
	// called from native code
	public void nativeCallback(int what, int arg1, int arg2, Object obj_data) {
		// The listener is copied under the lock and then used outside it, so a concurrent
		// setListener cannot swap it halfway through one callback.
		MediaProcessListener tmpListener = null;
		synchronized(this) {
			tmpListener = this.listener;
		}
		if (tmpListener == null)
			return;
		Bitmap bitmap = null;
		if(what == MSG_THUMBNAIL){
			int[] tmpbuf = (int[]) obj_data;
			// arg2 packs the height in the upper 16 bits and the width in the lower 16 bits
			int height = ((arg2 & 0xffff0000)>> 16);
			int width = (arg2 & 0xffff);
			try {
				// Example: arg2 = 0x02D00500 gives height 0x2D0 = 720 and width 0x500 = 1280, so
				// obj_data must hold at least 1280*720 ARGB ints.
				bitmap = Bitmap.createBitmap(tmpbuf, width, height, Bitmap.Config.ARGB_8888);
				if(bitmap == null)
					return;
			}
			catch(Exception e) {
				Log.d("Vpai_MediaProcess", e.toString());
			}
		}
		// For messages other than MSG_THUMBNAIL, arg2 and obj_data are dropped; only what and arg1
		// reach the listener.
		CallbackRunnable r = new CallbackRunnable(tmpListener, what, arg1, bitmap);
		handler.post(r);
	}
	
	private static final class CallbackRunnable implements Runnable {
		  private MediaProcessListener listener;
		  private int what;
		  private int arg1;
		  private Bitmap bitmap;

		  public CallbackRunnable(MediaProcessListener listner, int what, int arg1, Bitmap bitmap) {
		    this.listener = listner;
		    this.what = what;
		    this.arg1 = arg1;
		    this.bitmap = bitmap;
		  }

		  @Override
		  public void run() {
		    listener.MediaProcessCallback(what, arg1, bitmap);
		  }
	}
	
	public interface MediaProcessListener {
		  void MediaProcessCallback(int what, int arg1, Bitmap bitmap);
	}
	
	public native void create(int mode);
	public native int setInputFile(String input_file);
	public native int setOutFile(String outfile);
	public native int setOutClip(int start, int end);
	public native int setOutResolution(int width, int height);
	public native int setThumbnailInfo(int starttime,int Interval);
	public native int setOutAudio(boolean IsAddAction, String audiofile, int start, int length);
	public native int start();
	public native int stop();
	public native void destroy();
	public native int writeInput(byte[] inputdata, int length, int flag);
}
