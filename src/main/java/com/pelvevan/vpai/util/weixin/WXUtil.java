package com.pelvevan.vpai.util.weixin;

import android.graphics.Bitmap;

import com.pelvevan.vpai.gallery.Util;

/**
 * Thumbnails for WeChat messages.
 */
public class WXUtil {

	/**
	 * The picture at a path or http(s) URL scaled to width x height: with crop it fills the size
	 * and the overflow is cut evenly from both sides, otherwise it fits inside. Null on failure.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		Bitmap src = Util.makeBitmap(Math.min(width, height), Integer.MAX_VALUE, path);
		if (src == null) {
			return null;
		}
		float sx = (float) width / src.getWidth();
		float sy = (float) height / src.getHeight();
		float scale = crop ? Math.max(sx, sy) : Math.min(sx, sy);
		int w = Math.max(1, Math.round(src.getWidth() * scale));
		int h = Math.max(1, Math.round(src.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
		if (scaled != src) {
			src.recycle();
		}
		if (!crop || (w == width && h == height)) {
			return scaled;
		}
		Bitmap out = Bitmap.createBitmap(scaled, Math.max(0, (w - width) / 2), Math.max(0, (h - height) / 2),
				Math.min(width, w), Math.min(height, h));
		if (out != scaled) {
			scaled.recycle();
		}
		return out;
	}
}
