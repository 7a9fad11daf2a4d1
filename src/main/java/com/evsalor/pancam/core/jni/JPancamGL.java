/*
 * Static wrappers over a native panorama GL object, addressed by an integer pancamGLID. The static
 * block loads the native library when the class is first used, before any native method is bound.
 * Each wrapper calls its native and decodes the returned string with NativeValueExtractor into a
 * bool or an int. It rethrows only the exception types in its throws clause and prints and
 * swallows any other, returning false or -1. The trailing comments on the natives give the type
 * each result string decodes to.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.customer.exception.IchGLAlreadyInitedException;
import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLNotInitedException;
import com.evsalor.pancam.customer.exception.IchGLPanoramaTypeNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceAlreadySetException;
import com.evsalor.pancam.customer.exception.IchGLSurfaceNotSetException;

public class JPancamGL {

    static {
        NativeLibraryLoader.loadLibrary();
    } // static{}



    /**
     * removeGL_Jni declares no exceptions, so its wrapper reports every decoding failure as false.
     */
    public static boolean removeGL_Jni(int pancamGLID){
        String jni_result_string = removeGL(pancamGLID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the decoded transport value as an int, or -1 if decoding failed with an exception
     * other than the two rethrown types.
     */
    public static int getPancamGLTransport_Jni(int pancamGLID) throws IchGLAlreadyInitedException,IchGLPanoramaTypeNotSupportedException{
        String jni_result_string = getPancamGLTransport(pancamGLID);

        int result = -1;

        try {
            // The specific catches must come before catch (Exception), because Java rejects a
            // subtype handler placed after its supertype's handler.
            result = NativeValueExtractor.extractNativeIntValue(jni_result_string);
        } catch (IchGLAlreadyInitedException e) {
            throw e;
        } catch (IchGLPanoramaTypeNotSupportedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * init_Jni can rethrow IchGLAlreadyInitedException. release_Jni, setSurface_Jni,
     * removeSurface_Jni, setFormat_Jni and clearFormat_Jni can each rethrow
     * IchGLNotInitedException.
     */
    public static boolean init_Jni(int pancamGLID, int panoramaType) throws IchGLAlreadyInitedException,IchGLPanoramaTypeNotSupportedException{
        String jni_result_string = init(pancamGLID, panoramaType);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchGLAlreadyInitedException e) {
            throw e;
        } catch (IchGLPanoramaTypeNotSupportedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean release_Jni(int pancamGLID) throws IchGLNotInitedException{
        String jni_result_string = release(pancamGLID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchGLNotInitedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * setSurface_Jni can also rethrow IchGLSurfaceAlreadySetException, and removeSurface_Jni can
     * also rethrow IchGLSurfaceNotSetException. Both pass surfaceType and surfaceID through
     * unchanged.
     */
    public static boolean setSurface_Jni(int pancamGLID, int surfaceType, int surfaceID) throws IchGLNotInitedException,IchGLSurfaceAlreadySetException{
        String jni_result_string = setSurface(pancamGLID, surfaceType, surfaceID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchGLNotInitedException e) {
            throw e;
        } catch (IchGLSurfaceAlreadySetException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean removeSurface_Jni(int pancamGLID, int surfaceType, int surfaceID) throws IchGLNotInitedException,IchGLSurfaceNotSetException{
        String jni_result_string = removeSurface(pancamGLID, surfaceType, surfaceID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchGLNotInitedException e) {
            throw e;
        } catch (IchGLSurfaceNotSetException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * panoramaFormat is forwarded without a check in Java; an unsupported value comes back from
     * decoding as IchGLFormatNotSupportedException.
     */
    public static boolean setFormat_Jni(int pancamGLID, int panoramaFormat) throws IchGLNotInitedException,IchGLFormatNotSupportedException{
        String jni_result_string = setFormat(pancamGLID, panoramaFormat);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchGLNotInitedException e) {
            throw e;
        } catch (IchGLFormatNotSupportedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean clearFormat_Jni(int pancamGLID) throws IchGLNotInitedException{
        String jni_result_string = clearFormat(pancamGLID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (IchGLNotInitedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    private native static String removeGL(int pancamGLID); // bool

    private native static String getPancamGLTransport(int pancamGLID); // int

    private native static String init(int pancamGLID, int panoramaType); // bool

    private native static String release(int pancamGLID); // bool

    private native static String setSurface(int pancamGLID, int surfaceType, int surface); // bool

    private native static String removeSurface(int pancamGLID, int surfaceType, int surface); // bool

    private native static String setFormat(int pancamGLID, int panoramaFormat); // bool

    private native static String clearFormat(int pancamGLID); // bool




}
