package com.pelvevan.vpai.gallery;

import com.pelvevan.common.util.FileMediaType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds gallery lists: a local folder scanned on a worker thread (onResult), or the camera's
 * "filelist" reply (readJSONArray). generateHeaderId orders a list by day for the sticky date
 * headers and hands it to onResultList.
 *
 * Camera "filelist" entries: {"filename": name, "url": file URL, "thumbnail": thumbnail URL,
 * "size": bytes, "modifytime": ms since the epoch}.
 */
public abstract class FileScanner {
	/** onResult's type for a scan of a local folder. */
	public static final int TYPE_LOCAL = 1;

	public abstract void onResult(int type, String scanPath, ArrayList<FileInfo> list);

	public abstract void onResultList(List<FileInfo> list);

	/**
	 * Lists the folder's photos, videos and sub-folders (hidden entries are left out) on a worker
	 * thread, then calls onResult. With withParent, a ".." entry for the parent folder comes
	 * first.
	 */
	public void startScanner(final String path, final boolean withParent) {
		new Thread("FileScanner") {
			@Override
			public void run() {
				ArrayList<FileInfo> list = new ArrayList<FileInfo>();
				File dir = new File(path);
				// The trailing "/" makes getFullPath's path + name a valid path.
				String folder = dir.getAbsolutePath() + "/";
				if (withParent && dir.getParentFile() != null) {
					FileInfo up = new FileInfo("..", true);
					// The ".." entry takes the scanned folder as its path, so its full path is
					// "<folder>/..".
					up.path = folder;
					list.add(up);
				}
				// listFiles gives null when the path is not a readable folder. The list then holds
				// only the ".." entry, if any.
				File[] files = dir.listFiles();
				if (files != null) {
					for (File f : files) {
						if (f.getName().startsWith(".")) {
							continue;
						}
						int type = FileMediaType.getMediaType(f.getName());
						// Directories are always kept. Files are kept only as photo (1) or video
						// (2).
						if (!f.isDirectory() && type != 1 && type != 2) {
							continue;
						}
						FileInfo fi = new FileInfo(f.getName(), f.isDirectory());
						fi.path = folder;
						fi.lsize = f.length();
						fi.modifytime = f.lastModified();
						fi.fileType = type;
						list.add(fi);
					}
				}
				// onResult runs on this worker thread, not the caller's.
				onResult(TYPE_LOCAL, path, list);
			}
		}.start();
	}

	/** Orders the list newest first, so each day's files sit together under one header. */
	public void generateHeaderId(List<FileInfo> list) {
		Collections.sort(list, new Comparator<FileInfo>() {
			@Override
			public int compare(FileInfo a, FileInfo b) {
				// Newest first. Comparisons are used instead of subtracting two longs, whose
				// difference cast to int could overflow. The sort is stable, so files with equal
				// times keep their order.
				return a.modifytime < b.modifytime ? 1 : (a.modifytime == b.modifytime ? 0 : -1);
			}
		});
		// The list is sorted in place, and onResultList runs on the caller's thread.
		onResultList(list);
	}

	/** Parses the camera's file list; withParent adds a ".." entry first, as startScanner does. */
	public static List<FileInfo> readJSONArray(JSONArray array, boolean withParent) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		if (withParent) {
			// This ".." has no path, so getFullPath treats it like a camera file.
			list.add(new FileInfo("..", true));
		}
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null) {
				continue;
			}
			FileInfo fi = new FileInfo(o.optString("filename"), false);
			// A missing url or thumbnail stays null; a missing filename becomes "".
			fi.url = o.optString("url", null);
			fi.thunbnailUrl = o.optString("thumbnail", null);
			fi.lsize = o.optLong("size");
			// A missing size or modifytime reads as 0, which puts the entry under the epoch's day.
			fi.modifytime = o.optLong("modifytime");
			fi.fileType = FileMediaType.getMediaType(fi.name);
			list.add(fi);
		}
		return list;
	}
}
