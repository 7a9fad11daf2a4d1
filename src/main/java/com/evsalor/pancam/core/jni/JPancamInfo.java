/*
 * Loads the native library on first use and returns the native SDK version string, decoded by
 * NativeValueExtractor; if decoding throws, the exception is printed and the method returns null.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;

public class JPancamInfo {

    static {
        NativeLibraryLoader.loadLibrary();
    } // static{}

    public static String getSDKVersion_Jni() {
        String jni_result_string = getSDKVersion();

        String result = null;

        try {
            result = NativeValueExtractor.extractNativeStringValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    // string getSDKVersion()
    private native static String getSDKVersion();


}
