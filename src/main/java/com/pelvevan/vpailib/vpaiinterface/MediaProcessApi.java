/*
 * Wraps a MediaProcess built with the constructor's type, forwarding each configuration and
 * control call and returning its result codes unchanged. Callbacks from MediaProcess pass through
 * an internal listener to whichever MediaProcessApiListener is set at the time. Only setOutAudio
 * changes its arguments on the way through.
 */
package com.pelvevan.vpailib.vpaiinterface;

import android.graphics.Bitmap;

import com.pelvevan.vpailib.mediarecorder.MediaProcess;

/**
 * This class provides APIs of pre. and post. recording.
 */
public class MediaProcessApi {
	private MediaProcess mMediaProcess = null;
	public static final int MSG_CONVERT_PROGRESS = 1;
	public static final int MSG_THUMBNAIL = 2;
	public static final int CONVERT = 1;
	public static final int THUMBNAIL = 2;
	
	public MediaProcessApi(int type)
	{
		mMediaProcess = new MediaProcess(type);
		// mListener is already non-null here because field initializers run before the constructor
		// body, even though it is declared below.
		mMediaProcess.setListener(mListener);
	}
	
	private MediaProcessApiListener mMediaProcessApiListener = null;
	private MediaProcess.MediaProcessListener mListener = new MediaProcess.MediaProcessListener() 
	{
		@Override
		public void MediaProcessCallback(int msgType, int ext, Bitmap bitmap)
		{
			// Callbacks that arrive while no listener is set are dropped.
			if (mMediaProcessApiListener != null)
			{
				mMediaProcessApiListener.onMediaProcessCallback(msgType, ext, bitmap);
			}
		}
	};
	
	public void setMediaProcessApiListener(MediaProcessApiListener l)
	{
		synchronized (this)
		{
			mMediaProcessApiListener = l;
		}
	}
	
	public void create(int type)
	{
		mMediaProcess.create(type);
	}
	
	public void destroy()
	{
		mMediaProcess.destroy();
	}
	
	public int setInputFile(String url)
	{
		return mMediaProcess.setInputFile(url);
	}
	
	public int writeInput(byte[] input, int length, int flag) 
	{
		return mMediaProcess.writeInput(input, length, flag);
	}
	
	public int setOutFile(String outFile)
	{
		return mMediaProcess.setOutFile(outFile);
	}
	
	public int setOutResolution(int width, int height)
	{
		return mMediaProcess.setOutResolution(width, height);
	}
	
	/**
	 * For example, startTime 2000 and endTime 5000 reach MediaProcess as 2000 and 3000.
	 */
	public int setOutAudio(boolean keepAudio, String audioFile, int startTime, int endTime)
	{
		// The caller passes the clip's start and end; the native side takes start and length.
		return mMediaProcess.setOutAudio(keepAudio, audioFile, startTime, endTime - startTime);
	}
	
	/**
	 * Unlike setOutAudio, the end time is passed unchanged.
	 */
	public int setOutClip(int startTime, int endTime)
	{		
		return mMediaProcess.setOutClip(startTime, endTime);
	}
	
	public int setThumbnailInfo(int clipTime, int type)
	{
		return mMediaProcess.setThumbnailInfo(clipTime, type);
	}
	
	public int start()
	{		
		return mMediaProcess.start();
	}
	
	public int stop()
	{
		return mMediaProcess.stop();
	}
	
	public interface MediaProcessApiListener {	
		void onMediaProcessCallback(int msgType, int ext, Bitmap bitmap);
	}
	
}
