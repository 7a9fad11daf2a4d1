package com.evsalor.control.core.jni.util;

/**
 * Loads the SDK's native library ("camera_sdk", shared with pancam) once per process.
 */
public class NativeLibraryLoader {
	private static boolean bLoaded = false;

	/**
	 * The flag is read under the class lock, so concurrent first callers load the library only
	 * once.
	 */
	public static synchronized void loadLibrary() {
		if (bLoaded) {
			return;
		}
		System.loadLibrary("camera_sdk");
		bLoaded = true;
	}
}
