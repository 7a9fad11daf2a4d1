/*
 * Wraps an Android Surface in a native surface context. The constructor registers the surface
 * through JNI and keeps the returned ID. setViewPort passes that ID back to native code, and
 * finalize uses it to delete the context.
 */
package com.evsalor.pancam.customer.gl.surface;

import android.view.Surface;

import com.evsalor.pancam.core.jni.JSurfaceContext;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;

public class ICatchSurfaceContext implements ICatchISurfaceContext {
	private Surface surfaceEGL;
	private int surfaceID;

	public ICatchSurfaceContext(Surface surfaceEGL) {
		this.surfaceEGL = surfaceEGL;
		// The returned ID is the only handle later native calls get; the Surface field is kept
		// just for getSurface.
		surfaceID = JSurfaceContext.createSurfaceContext_Jni(surfaceEGL);
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
		// Deletion runs only when the object is finalized, so the ID stays usable for setViewPort
		// until then.
		JSurfaceContext.deleteSurface_Jni(surfaceID);
	}

	@Override
	public int getSurfaceID() {
		return surfaceID;
	}

	@Override
	public Surface getSurface() {
		return surfaceEGL;
	}

	@Override
	public boolean setViewPort(int x, int y, int width, int height) throws IchGLSurfaceNotSetException {
		return JSurfaceContext.setViewPort_Jni(surfaceID, x, y, width, height);
	}
}
