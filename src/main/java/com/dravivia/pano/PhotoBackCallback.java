/*
 * Single-method callback; PanoMainView implements it by moving the pager to the camera page.
 */
package com.dravivia.pano;

public interface PhotoBackCallback {
	void execute();

}
