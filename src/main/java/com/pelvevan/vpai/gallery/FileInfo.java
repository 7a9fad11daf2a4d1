package com.pelvevan.vpai.gallery;

import com.pelvevan.vpai.Config;

import java.util.Calendar;

/**
 * One file of a gallery: a local file (path + name) or a camera file (url, thumbnail url).
 */
public class FileInfo {
	public String name;
	/** The folder, ending in "/"; null for camera files, which are saved under Config.VPAI_CAMERA_PATH. */
	public String path;
	public String url;
	public String thunbnailUrl;
	/** The size as shown (formatted once by the grid). */
	public String size;
	public long lsize;
	/** Milliseconds since the epoch. */
	public long modifytime;
	/** 1 photo, 2 video, other values for anything else. */
	public int fileType;
	public boolean isDirectory;
	public boolean selected;
	public boolean downloading;
	public boolean downloaded;
	/** 0 to 100. */
	public int downloadProgress;

	public FileInfo() {
	}

	public FileInfo(String name, boolean isDirectory) {
		this.name = name;
		this.isDirectory = isDirectory;
	}

	public String getFullPath() {
		if (path == null) {
			// Camera files have no folder, so this path is where a downloaded copy of one is
			// saved.
			return Config.VPAI_CAMERA_PATH + "/" + name;
		}
		return path + name;
	}

	public String getUrl() {
		return url;
	}

	/** One id per local calendar day of modifytime (yyyyMMdd), so a day's files share a header. */
	public long getHeaderId() {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(modifytime);
		// Calendar.MONTH counts from 0, hence the +1. The result is year*10000 + month*100 + day,
		// so day 5 of month 3 ends in "0305". The 10000L keeps the sum a long.
		return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public String toString() {
		return "FileInfo[name=" + name + ", path=" + path + ", url=" + url + ", lsize=" + lsize
				+ ", modifytime=" + modifytime + ", fileType=" + fileType + ", isDirectory=" + isDirectory + "]";
	}
}
