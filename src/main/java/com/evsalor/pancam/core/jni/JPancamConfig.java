/*
 * Static wrappers over native configuration calls for preview caching, transport stream dumping,
 * software decoding and output codec. Each native call returns a string that NativeValueExtractor
 * decodes into a bool or an int. Any exception raised while decoding is printed and replaced by a
 * default, false or -1. No static block here loads the native library, so it must already be
 * loaded before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchNoSuchPathException;
import com.evsalor.reliant.customer.exception.IchPermissionDeniedException;

public class JPancamConfig {

    public static boolean setPreviewCacheParam_Jni(int cacheTimeInMsec, int dropFrameTimeInMsec) {
        String jni_result_string = setPreviewCacheParam(cacheTimeInMsec, dropFrameTimeInMsec);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getPreviewCacheTime_Jni(){
        String jni_result_string = getPreviewCacheTime();

        // -1 stands for a failure to decode; otherwise the decoded value is returned unchanged.
        int result = -1;

        try {
            result = NativeValueExtractor.extractNativeIntValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean enableDumpTransportStream_Jni(boolean videoStream, String filepath) throws IchNoSuchPathException, IchPermissionDeniedException{
        String jni_result_string = enableDumpTransportStream(videoStream, filepath);

        boolean result = false;

        // Every exception from decoding, including the declared path and permission types, is
        // caught below, so failures show up only as false.
        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean disableDumpTransportStream_Jni(boolean videoStream){
        String jni_result_string = disableDumpTransportStream(videoStream);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean setSoftwareDecoder_Jni(boolean enable){
        String jni_result_string = setSoftwareDecoder(enable);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * codec and outputCodec are passed straight to the native side; nothing in Java checks their
     * range.
     */
    public static boolean setOutputCodec_Jni(int codec, int outputCodec){
        String jni_result_string = setOutputCodec(codec, outputCodec);

        boolean result = false;

        try {
            result = NativeValueExtractor.extractNativeBoolValue(jni_result_string);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Each native returns an encoded result string rather than a primitive, and the public _Jni
     * wrappers above decode it.
     */
    private native static String setPreviewCacheParam(int cacheTimeInMsec, int dropFrameTimeInMsec);

    private native static String getPreviewCacheTime();

    private native static String enableDumpTransportStream(boolean video, String filepath);

    private native static String disableDumpTransportStream(boolean video);

    private native static String setSoftwareDecoder(boolean enable);

    private native static String setOutputCodec(int codec, int outputCodec);


}
