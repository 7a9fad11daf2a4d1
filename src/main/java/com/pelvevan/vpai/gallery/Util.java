package com.pelvevan.vpai.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Gallery helpers: sizes, the dates in the app's file names, and bitmaps of photos and videos.
 * The app names its files by type letter and start time: P<yyyy_MM_dd_HH_mm_ss>-N.jpg,
 * V<yyyy_MM_dd_HH_mm_ss>.mp4, E<yyyy_MM_dd_HH_mm_ss>-<octal>.mp4.
 */
public class Util {
	private static final Pattern NAME_TIME = Pattern
			.compile("^[A-Za-z](\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}_\\d{2})([-.].*)?$");

	/** Shown where a picture cannot be decoded: a plain grey square. */
	public static Bitmap sNullBitmap = makeNullBitmap();

	private static Bitmap makeNullBitmap() {
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		return b;
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 rounds positive values to the nearest pixel: 3 dp at density 2.625 is 7.875,
		// which gives 8.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Size text with one decimal cut (not rounded): 1572864 gives "1.5MB"; below 1 KB, "<n>B".
	 */
	public static String fileSizeMsg(long bytes) {
		// The thresholds are 2^30, 2^20 and 2^10 bytes.
		if (bytes >= 1073741824L) {
			return cut1(bytes / 1073741824.0) + "GB";
		} else if (bytes >= 1048576L) {
			return cut1(bytes / 1048576.0) + "MB";
		} else if (bytes >= 1024L) {
			return cut1(bytes / 1024.0) + "KB";
		}
		return bytes + "B";
	}

	private static String cut1(double v) {
		// Truncates, so 1.99 gives 19 tenths and "1.9", not "2.0".
		long tenths = (long) (v * 10);
		return (tenths / 10) + "." + (tenths % 10);
	}

	/** The start time in an app file name, or null when the name holds none. */
	private static Date name2Date(String name) {
		if (name == null) {
			return null;
		}
		Matcher m = NAME_TIME.matcher(name);
		if (!m.matches()) {
			return null;
		}
		// SimpleDateFormat is not thread-safe, so each call makes its own. Non-lenient parsing
		// turns month 13 or day 32 into a ParseException and null rather than a rolled-over date.
		// The time is read in the default time zone.
		SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
		f.setLenient(false);
		try {
			return f.parse(m.group(1));
		} catch (ParseException e) {
			return null;
		}
	}

	/** "HH:mm:ss" of the time in the name, or null when the name holds no time. */
	public static String name2TimeString(String name) {
		Date d = name2Date(name);
		// Formatting uses the same default zone as the parse, so the hour shown is the hour in the
		// name.
		return d == null ? null : new SimpleDateFormat("HH:mm:ss", Locale.US).format(d);
	}

	/** "yyyy-MM-dd HH:mm" of the time in the name, or null when it cannot be parsed. */
	public static String name2DateString(String name) {
		Date d = name2Date(name);
		return d == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(d);
	}

	/**
	 * Decodes a photo from a path or an http(s) URL, scaled down by a power of two until it has
	 * at most maxNumOfPixels pixels and, with minSideLength > 0, while its short side stays at
	 * least minSideLength. Null when it cannot be read.
	 */
	public static Bitmap makeBitmap(int minSideLength, int maxNumOfPixels, String pathOrUrl) {
		try {
			byte[] data = null;
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
				// A URL is fetched once and its bytes decoded twice, first for bounds and then for
				// pixels.
				data = readUrl(pathOrUrl);
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			} else {
				BitmapFactory.decodeFile(pathOrUrl, opts);
			}
			int w = opts.outWidth;
			int h = opts.outHeight;
			// Unknown bounds mean the data is not a decodable image.
			if (w <= 0 || h <= 0) {
				return null;
			}
			int sample = 1;
			// For 4000x3000 with a limit of 1000000: sample 1 gives 12M pixels, 2 gives 3M, and 4
			// gives 750k, so it stops at 4. The long cast keeps the product from overflowing an
			// int.
			while ((long) (w / sample) * (h / sample) > maxNumOfPixels) {
				sample *= 2;
			}
			if (minSideLength > 0) {
				// This can only raise the sample further. Continuing the example with a short side
				// of 3000 and minSideLength 300: 3000/8 = 375 gives 8, and 3000/16 = 187 stops
				// there.
				while (Math.min(w, h) / (sample * 2) >= minSideLength) {
					sample *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, opts)
					: BitmapFactory.decodeFile(pathOrUrl, opts);
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static byte[] readUrl(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	/** A frame of the video at a "file://" URI, a path or an http(s) URL; null when none can be read. */
	public static Bitmap createVideoThumbnail(String uriString) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			if (uriString.startsWith("http://") || uriString.startsWith("https://")) {
				// A remote source needs the overload that takes headers; the empty map adds none.
				r.setDataSource(uriString, new HashMap<String, String>());
			} else {
				r.setDataSource(uriString.startsWith("file://") ? uriString.substring(7) : uriString);
			}
			return r.getFrameAtTime();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				// Release frees the retriever's native resources on every path. Its own failure is
				// ignored so it cannot replace the result.
				r.release();
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
