package com.pelvevan.vpailib.vpaiinterface;

import android.view.MotionEvent;

/**
 * Notifies clicks and projection mode changes detected by gestures.
 */
public interface IGestureListener {
	/**
	 * Called with the touch event that was recognised as a click.
	 */
	void onClick(MotionEvent arg0);
	void onProjectModeChange(int pMode);
}
