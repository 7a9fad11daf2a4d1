/*
 * Static wrappers that enable GL rendering for a session and then feed or clear its image data
 * through native calls, addressed by sessionID. The static block loads the native library on first
 * use. Each native result string is decoded by NativeValueExtractor; the listed exception types
 * are rethrown, and any other is printed and replaced by -1 or false.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;

public class JPancamImage {

    static {
        NativeLibraryLoader.loadLibrary();
    } // static{}


    /**
     * Returns the decoded int, or -1 if decoding failed with an exception other than the four
     * rethrown types.
     */
    public static int enableGLRender_Jni(int sessionID) throws IchInvalidSessionException,IchTransportException,IchInvalidArgumentException,IchStreamNotSupportException{
        String jni_result_string = enableGLRender(sessionID);

        int result = -1;

        try {
            result = NativeValueExtractor.extractNativeIntValue(jni_result_string);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchInvalidArgumentException e) {
            throw e;
        } catch (IchStreamNotSupportException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * data and len are passed to the native separately; this wrapper does not compare len with
     * data.length, nor width and height with either.
     */
    public static boolean update_Jni(int sessionID, int width, int height, byte[] data, int len) throws IchInvalidArgumentException{
        String jni_result_string = update(sessionID, width, height, data, len);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchInvalidArgumentException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * clear_Jni declares no exceptions, so every decoding failure becomes false.
     */
    public static boolean clear_Jni(int sessionID){
        String jni_result_string = clear(sessionID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    // int enableGLRender(int sessionID)
    private native static String enableGLRender(int sessionID);

    // bool update(int sessionID, int width, int height, array data, int len)
    private native static String update(int sessionID, int width, int height, byte[] data, int len);

    // bool clear(int sessionID)
    private native static String clear(int sessionID);


}
