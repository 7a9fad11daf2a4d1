package com.pelvevan.vpai.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Two Picasso instances, each with its own memory cache: one for the camera's thumbnails over
 * HTTP, one for local files, so that one gallery's images do not push out the other's.
 */
public class VPaiPicasso {
	private static Picasso sNetwork;
	private static Picasso sLocal;

	public static synchronized Picasso networkPicasso(Context context) {
		if (sNetwork == null) {
			sNetwork = new Picasso.Builder(context.getApplicationContext()).build();
		}
		return sNetwork;
	}

	public static synchronized Picasso localPicasso(Context context) {
		if (sLocal == null) {
			sLocal = new Picasso.Builder(context.getApplicationContext()).build();
		}
		return sLocal;
	}
}
