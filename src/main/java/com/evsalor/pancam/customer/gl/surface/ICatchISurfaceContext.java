/*
 * Describes a surface context as an integer ID, the Android Surface it wraps, and a viewport
 * setter.
 */
package com.evsalor.pancam.customer.gl.surface;

import android.view.Surface;

import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;

public interface ICatchISurfaceContext {
	int getSurfaceID();

	Surface getSurface();

	boolean setViewPort(int x, int y, int width, int height) throws IchGLSurfaceNotSetException;
}
