package com.pelvevan.vpailib.vpaiinterface;

/**
 * This interface provide Activity to prepare media before SphericalMediaPlayer
 * start playing
 */
public interface IOnPrepareMediaCallback {
	/**
	 * Called before the player starts playing, so the host can prepare its media.
	 */
	void onPrepareMedia();
}
