package com.evsalor.pancam.core.jni;

/**
 * Loads the SDK's native library ("camera_sdk") once per process.
 */
public class NativeLibraryLoader {
    private static boolean bLoaded = false;

    /**
     * The flag, read under the class lock, keeps the library from being loaded a second time.
     */
    public static synchronized void loadLibrary() {
        if (bLoaded) {
            return;
        }
        System.loadLibrary("camera_sdk");
        bLoaded = true;
    }
}
