package com.pelvevan.common.util;

import java.util.Locale;

/**
 * Media type of a file, judged from the extension of its name or path: 1 photo, 2 video, 0 other.
 */
public class FileMediaType {
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_PHOTO = 1;
	private static final int TYPE_VIDEO = 2;

	private static final String[] PHOTO_EXT = { "jpg", "jpeg", "png", "bmp", "gif", "webp" };
	private static final String[] VIDEO_EXT = { "mp4", "mov", "3gp", "avi", "mkv", "ts" };

	public static int getMediaType(String nameOrPath) {
		if (nameOrPath == null) {
			return TYPE_OTHER;
		}
		int dot = nameOrPath.lastIndexOf('.');
		// A dot followed by a slash lies in a directory name, so "a.b/c" has no extension.
		if (dot < 0 || nameOrPath.indexOf('/', dot) >= 0) {
			return TYPE_OTHER;
		}
		// Locale.US keeps lowercasing the same on every device, so "IMG.JPG" matches "jpg".
		String ext = nameOrPath.substring(dot + 1).toLowerCase(Locale.US);
		for (String e : PHOTO_EXT) {
			if (e.equals(ext)) {
				return TYPE_PHOTO;
			}
		}
		for (String e : VIDEO_EXT) {
			if (e.equals(ext)) {
				return TYPE_VIDEO;
			}
		}
		return TYPE_OTHER;
	}

	/** The MIME type an Intent uses for a media type. */
	public static String getOpenMIMEType(int type) {
		switch (type) {
		case TYPE_PHOTO:
			return "image/*";
		case TYPE_VIDEO:
			return "video/*";
		default:
			return "*/*";
		}
	}
}
