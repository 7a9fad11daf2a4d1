/*
 * Static wrappers over native view transforms, addressed by an integer glTransformID: remove,
 * reset, locate by distance, scale and two forms of rotate. The static block loads the native
 * library on first use. Each wrapper decodes the native result string to a bool with
 * NativeValueExtractor. locate, scale and both rotates rethrow IchInvalidArgumentException; any
 * other exception is printed and turned into false.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;

public class JPancamGLTransform {

    static {
        NativeLibraryLoader.loadLibrary();
    } // static{}


    /**
     * removeGLTransform_Jni and reset_Jni declare no exceptions, so any decoding failure shows up
     * only as false.
     */
    public static boolean removeGLTransform_Jni(int glTransformID){
        String jni_result_string = removeGLTransform(glTransformID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean reset_Jni(int glTransformID){
        String jni_result_string = reset(glTransformID);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * distance is not checked in Java; argument errors arrive through the native result and are
     * rethrown as IchInvalidArgumentException.
     */
    public static boolean locate_Jni(int glTransformID, float distance) throws IchInvalidArgumentException{
        String jni_result_string = locate(glTransformID, distance);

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

    public static boolean scale_Jni(int glTransformID, float scale, float target) throws IchInvalidArgumentException{
        String jni_result_string = scale(glTransformID, scale, target);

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
     * This overload forwards axis, radian, cosTh, sinTh and timestamp as given to rotateA. The
     * Java side does not derive cosTh or sinTh from radian, so the caller supplies all three.
     */
    public static boolean rotate_Jni(int glTransformID, int axis, float radian, float cosTh, float sinTh, long timestamp) throws IchInvalidArgumentException{
        String jni_result_string = rotateA(glTransformID, axis, radian, cosTh, sinTh, timestamp);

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
     * This overload passes dx0, dy0, dx1 and dy1 by position to rotateB's start_x, start_y, end_x
     * and end_y. Both overloads share the Java name rotate_Jni but bind different natives.
     */
    public static boolean rotate_Jni(int glTransformID, float dx0, float dy0, float dx1, float dy1) throws IchInvalidArgumentException{
        String jni_result_string = rotateB(glTransformID, dx0, dy0, dx1, dy1);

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


    // bool removeGLTransform(int glTransformID)
    private native static String removeGLTransform(int glTransformID);

    // bool reset(int glTransformID)
    private native static String reset(int glTransformID);

    // bool locate(int glTransformID, float distance)
    private native static String locate(int glTransformID, float distance);

    // bool scale(int glTransformID, float scale, float target)
    private native static String scale(int glTransformID, float scale, float target);

    // bool rotate(int glTransformID, int axis, float radian, float cosTh, float sinTh, long timestamp)
    private native static String rotateA(int glTransformID, int axis, float radian, float cosTh, float sinTh, long timestamp);

    // bool rotate(int glTransformID, float start_x, float start_y, float end_x, float end_y)
    private native static String rotateB(int glTransformID, float start_x, float start_y, float end_x, float end_y);


}
