package com.pelvevan.vpai.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the maxEntries values used last. A value that leaves the cache (the least recently used
 * one when the cache is full, or one replaced under its key) is handed to the remove listener,
 * which may free it.
 */
public class LruCache<K, V> {
	public interface OnWeakRemoveListener {
		void onWeakRemove(Object value);
	}

	private final int mMaxEntries;
	private OnWeakRemoveListener mListener;
	private final LinkedHashMap<K, V> mMap;

	public LruCache(int maxEntries) {
		mMaxEntries = maxEntries;
		// The true makes the map access-ordered: each get or put moves an entry to the end, so the
		// eldest entry is the least recently used.
		mMap = new LinkedHashMap<K, V>(maxEntries + 1, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				// This runs after each insertion, so the map is at most one over the limit and
				// loses one entry. The listener gets the value as it is removed.
				if (size() > mMaxEntries) {
					removed(eldest.getValue());
					return true;
				}
				return false;
			}
		};
	}

	public synchronized V put(K key, V value) {
		V old = mMap.put(key, value);
		// Putting back the same value is not a removal, so the listener never frees a value still
		// cached.
		if (old != null && old != value) {
			removed(old);
		}
		return old;
	}

	public synchronized void setWeakRemoveListener(OnWeakRemoveListener l) {
		mListener = l;
	}

	private void removed(V value) {
		if (mListener != null) {
			mListener.onWeakRemove(value);
		}
	}
}
