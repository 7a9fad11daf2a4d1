package com.pelvevan.vpai.util;

import android.util.Log;

import com.pelvevan.vpai.gallery.FileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after another on a worker thread. Listeners are called on that thread.
 * A file is written under a temporary name and renamed when complete, so a file present under
 * its own name is always whole. A cancelled task ends with onDownloadEnd(task, false).
 */
public class HttpDownloadManager {
	private static final String TAG = "HttpDownloadManager";
	private static final int TIMEOUT_MS = 15000;
	private static HttpDownloadManager sIns;

	/**
	 * A single thread, so downloads run strictly one at a time, in queue order.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * The list is synchronized per call, but iterating it still needs its lock, as getDownloadTask
	 * takes it.
	 */
	private final List<DownloadTask> mTasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
	private final Map<DownloadTask, FileInfo> mDownloadInfos = Collections
			.synchronizedMap(new HashMap<DownloadTask, FileInfo>());

	public interface OnDownloadListener {
		void onDownloadStart(DownloadTask task);

		void onDownloadProgress(DownloadTask task, int percent);

		void onDownloadEnd(DownloadTask task, boolean succeed);
	}

	public static synchronized HttpDownloadManager instance() {
		if (sIns == null) {
			sIns = new HttpDownloadManager();
		}
		return sIns;
	}

	/** Queues the task and keeps it in the list getAllDownloadTask returns until it ends. */
	public void requestDownload(DownloadTask task) {
		mTasks.add(task);
		requestDownloadWithNoAddToList(task);
	}

	/** Queues the task without listing it. */
	public void requestDownloadWithNoAddToList(final DownloadTask task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A task cancelled while queued is skipped here, since cancelDownload has already
				// ended it.
				if (!task.mCancelled) {
					download(task);
				}
			}
		});
	}

	public void cancelDownload(DownloadTask task) {
		task.mCancelled = true;
		mTasks.remove(task);
		// A started task is ended by the worker once its read loop sees mCancelled. Should both
		// paths reach end, only the first reports.
		if (!task.mStarted) {
			task.end(false);
		}
	}

	public DownloadTask getDownloadTask(String url) {
		synchronized (mTasks) {
			for (DownloadTask t : mTasks) {
				// The first task with this exact url wins.
				if (t.getUrl() != null && t.getUrl().equals(url)) {
					return t;
				}
			}
		}
		return null;
	}

	public List<DownloadTask> getAllDownloadTask() {
		synchronized (mTasks) {
			// A copy, so callers can iterate without holding the lock.
			return new ArrayList<DownloadTask>(mTasks);
		}
	}

	/** Shared map from a task to the gallery entry it fetches; callers fill it. */
	public Map<DownloadTask, FileInfo> getDownloadInfos() {
		return mDownloadInfos;
	}

	private void download(DownloadTask task) {
		task.start();
		File dest = task.getSaveFile();
		// Partial data lives only under the ".download" name.
		File tmp = new File(dest.getPath() + ".download");
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			// The result of mkdirs is not checked; a failure shows up when the temporary file is
			// opened.
			dest.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Any non-2xx code throws and ends the task as failed.
			if (conn.getResponseCode() / 100 != 2) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// -1 when the length is unknown. In that case there are no progress reports and no
			// length check.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[16384];
				long done = 0;
				int last = 0;
				int n;
				while (!task.mCancelled && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					if (total > 0) {
						int percent = (int) (done * 100 / total);
						// Reported only on change, and never 100 from here, so 100 comes only
						// after the rename has put the file in place.
						if (percent != last && percent < 100) {
							last = percent;
							task.progress(percent);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The length check catches a connection that closed early without an error. A false
			// from renameTo also counts as a failure.
			if (!task.mCancelled && (total < 0 || tmp.length() == total) && tmp.renameTo(dest)) {
				ok = true;
				task.progress(100);
			}
		} catch (Exception e) {
			Log.e(TAG, "download " + task.getUrl() + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (!ok) {
				// Deleted on any failure or cancel, so no partial file is left behind.
				tmp.delete();
			}
		}
		// Removed before end, so a listener calling getAllDownloadTask no longer sees the task.
		mTasks.remove(task);
		task.end(ok);
	}
}
