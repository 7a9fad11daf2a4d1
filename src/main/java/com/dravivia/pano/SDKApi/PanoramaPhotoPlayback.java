package com.dravivia.pano.SDKApi;

import com.evsalor.pancam.customer.ICatchIPancamImage;
import com.evsalor.pancam.customer.ICatchPancamSession;

/**
 * Display of the camera's photos over a prepared pancam session.
 */
public class PanoramaPhotoPlayback {
	private ICatchIPancamImage image;

	public PanoramaPhotoPlayback(ICatchPancamSession session) {
		// Taken once here; a different session needs a new instance.
		this.image = session.getImage();
	}
}
