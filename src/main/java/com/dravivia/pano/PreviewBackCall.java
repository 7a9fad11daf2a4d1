/*
 * Single-method callback; PanoMainView implements it by moving to the gallery when the camera mode
 * allows.
 */
package com.dravivia.pano;

public interface PreviewBackCall {
    void executePreview();
}
