package com.dravivia.pano.SDKApi;

import com.evsalor.pancam.customer.ICatchIPancamVideoPlayback;
import com.evsalor.pancam.customer.ICatchPancamSession;

/**
 * Playback of the camera's clips over a prepared pancam session.
 */
public class PanoramaVideoPlayback {
	private ICatchIPancamVideoPlayback videoPlayback;

	/**
	 * The playback object is taken from the session once, here; the session should already be
	 * prepared.
	 */
	public PanoramaVideoPlayback(ICatchPancamSession session) {
		this.videoPlayback = session.getVideoPlayback();
	}
}
