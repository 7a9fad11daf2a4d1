package com.pelvevan.vpai.util;

import com.pelvevan.vpai.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One file to fetch by HTTP GET into saveDir/fileName (by default Config.VPAI_CAMERA_PATH). Run
 * by HttpDownloadManager, which reports its start, progress and end to the listener.
 */
public class DownloadTask {
	private final String mFileName;
	private final String mUrl;
	private final String mSaveDir;
	/**
	 * setListener may run on another thread. Each report reads the listener once into a local, so
	 * a null set in between is never called.
	 */
	private volatile HttpDownloadManager.OnDownloadListener mListener;
	private volatile int mProgress;
	/**
	 * Written across threads by HttpDownloadManager, hence volatile.
	 */
	volatile boolean mStarted;
	volatile boolean mCancelled;
	/**
	 * end can be reached both from cancelDownload on the caller's thread and from the worker. The
	 * atomic flag lets only the first call report.
	 */
	private final AtomicBoolean mEnded = new AtomicBoolean(false);

	public DownloadTask(String fileName, String url, HttpDownloadManager.OnDownloadListener l) {
		this(fileName, url, l, Config.VPAI_CAMERA_PATH);
	}

	public DownloadTask(String fileName, String url, HttpDownloadManager.OnDownloadListener l, String saveDir) {
		mFileName = fileName;
		mUrl = url;
		mListener = l;
		mSaveDir = saveDir;
	}

	/** 0 to 100. */
	public int getProgress() {
		return mProgress;
	}

	public void setListener(HttpDownloadManager.OnDownloadListener l) {
		mListener = l;
	}

	String getUrl() {
		return mUrl;
	}

	File getSaveFile() {
		return new File(mSaveDir, mFileName);
	}

	void start() {
		mStarted = true;
		HttpDownloadManager.OnDownloadListener l = mListener;
		if (l != null) {
			l.onDownloadStart(this);
		}
	}

	void progress(int percent) {
		// Stored before the listener runs, so getProgress already matches the reported value.
		mProgress = percent;
		HttpDownloadManager.OnDownloadListener l = mListener;
		if (l != null) {
			l.onDownloadProgress(this, percent);
		}
	}

	/** Reports the end once; later calls do nothing. */
	void end(boolean succeed) {
		if (!mEnded.compareAndSet(false, true)) {
			return;
		}
		HttpDownloadManager.OnDownloadListener l = mListener;
		if (l != null) {
			l.onDownloadEnd(this, succeed);
		}
	}
}
