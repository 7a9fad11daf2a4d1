/*
 * Serves thumbnails from a memory cache keyed by fullPath for type 3 and by url otherwise. On a
 * miss, getThumbnail queues at most one job per key on a single worker thread and returns null at
 * once. The worker makes the bitmap, shrinks it to at most 320 pixels on its longer side, caches
 * it and clears the pending key. It then posts to the main thread so each listener hears of it.
 * mPending is shared between callers and the worker and is guarded by its own lock.
 */
package com.pelvevan.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.pelvevan.common.util.WorkReq;
import com.pelvevan.common.util.WorkThread;
import com.pelvevan.vpai.gallery.Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thumbnails of gallery items, made on a worker thread and kept in a memory cache. Types: 1 a
 * photo at url, 2 a video at url, 3 a local video at fullPath. Listeners hear of each new
 * thumbnail on the main thread.
 */
public class ThumbnailCacheManager {
	private static final int THUMB_SIZE = 320;
	private static ThumbnailCacheManager sIns;

	public interface ThumbnailCacheListener {
		void onThumbnailCacheDone(String fullPath, String url, int type, Bitmap bmp);
	}

	/**
	 * Capacity is counted in bytes through sizeOf: the lesser of an eighth of the heap limit and
	 * 32 MiB, so a 192 MiB heap gives 24 MiB.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32 * 1024 * 1024)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/**
	 * Holds keys that are queued or being made, so a repeated request for the same key queues
	 * nothing more.
	 */
	private final Set<String> mPending = new HashSet<String>();
	private final List<ThumbnailCacheListener> mListeners = new CopyOnWriteArrayList<ThumbnailCacheListener>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final WorkThread mWorker;

	public static synchronized ThumbnailCacheManager instance() {
		if (sIns == null) {
			sIns = new ThumbnailCacheManager();
		}
		return sIns;
	}

	private ThumbnailCacheManager() {
		mWorker = new WorkThread("ThumbnailCache");
		mWorker.start();
	}

	public void addThumbnailCacheListener(ThumbnailCacheListener l) {
		if (!mListeners.contains(l)) {
			mListeners.add(l);
		}
	}

	public void removeThumbnailCacheListener(ThumbnailCacheListener l) {
		mListeners.remove(l);
	}

	/** The cached thumbnail, or null: then it is made and the listeners are told. */
	public Bitmap getThumbnail(final String fullPath, final String url, final int type) {
		final String key = type == 3 ? fullPath : url;
		if (key == null) {
			return null;
		}
		Bitmap b = mCache.get(key);
		if (b != null) {
			return b;
		}
		synchronized (mPending) {
			if (!mPending.add(key)) {
				return null;
			}
		}
		mWorker.addReq(new WorkReq() {
			@Override
			public void execute() {
				final Bitmap bmp = scale(type == 1 ? Util.makeBitmap(THUMB_SIZE, THUMB_SIZE * THUMB_SIZE * 4, key)
						: Util.createVideoThumbnail(key));
				if (bmp != null) {
					mCache.put(key, bmp);
				}
				// The key is put in the cache before it leaves mPending, so a caller sees it in
				// one or the other. When no bitmap was made, the key is freed and a later call
				// tries again.
				synchronized (mPending) {
					mPending.remove(key);
				}
				if (bmp != null) {
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							for (ThumbnailCacheListener l : mListeners) {
								l.onThumbnailCacheDone(fullPath, url, type, bmp);
							}
						}
					});
				}
			}

			@Override
			public void cancel() {
			}
		});
		return null;
	}

	private static Bitmap scale(Bitmap b) {
		if (b == null) {
			return null;
		}
		int max = Math.max(b.getWidth(), b.getHeight());
		if (max <= THUMB_SIZE) {
			return b;
		}
		// Keeps the aspect ratio: 640x480 gives max 640 and a 320x240 result.
		Bitmap s = Bitmap.createScaledBitmap(b, b.getWidth() * THUMB_SIZE / max, b.getHeight() * THUMB_SIZE / max, true);
		// The source is recycled only when a new bitmap came back.
		if (s != b) {
			b.recycle();
		}
		return s;
	}
}
