package com.evsalor.pancam.core.jni;

import android.view.Surface;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;

public class JSurfaceContext {
	static {
		NativeLibraryLoader.loadLibrary();
	}

	/**
	 * Create a surface context.
	 * @param surface Image surface.
	 * @return The index of surface.
	 */
	public static int createSurfaceContext_Jni(Surface surface){
		// -1 is returned when the decoded index cannot be obtained, so a negative value marks
		// failure.
		int ret = -1;

		String retStr = createSurfaceContext(surface);
		
		try{
			ret = NativeValueExtractor.extractNativeIntValue(retStr);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Delete a surface.
	 * @param surfaceID Surface ID.
	 * @return True if delete surface successful, otherwise false.
	 */
	public static boolean deleteSurface_Jni(int surfaceID){
		boolean ret = false;

		String retStr = deleteSurfaceContext(surfaceID);
		
		try{
			// Any decoding failure is printed and leaves the result false.
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return ret;
	}

	/**
	 * Configure the view port of a surface.
	 * @param surfaceID Surface ID.
	 * @param startX The left start position of the view port.
	 * @param startY The top start position of the view port.
	 * @param width The width of the view port.
	 * @param height The height of the view port.
	 * @return True if     Confgure the view port successful, otherwise false.
	 * @throws IchGLSurfaceNotSetException Thrown when the Surface has not been set.
	 */
	public static boolean setViewPort_Jni(int surfaceID, int startX, int startY, int width, int height)
									throws IchGLSurfaceNotSetException {
		boolean ret = false;

		String retStr = setViewPort(surfaceID, startX, startY, width, height);

		try{
			ret = NativeValueExtractor.extractNativeBoolValue(retStr);
		} catch(IchGLSurfaceNotSetException ex) {
			throw ex;
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return ret;
	}

	private native static String createSurfaceContext(Surface surface);

	private native static String deleteSurfaceContext(int surfaceID);

	private native static String setViewPort(int surfaceID, int startX, int startY, int width, int height);
}
