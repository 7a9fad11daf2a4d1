/*
 * Wraps the preview native calls for a session. Each public _Jni method passes its arguments
 * straight to a private native method, receives a result string, and turns it into a boolean or
 * int through NativeValueExtractor. Exceptions the extractor raises that appear in a method's
 * rethrow list reach the caller unchanged. Any other exception is printed, and the method returns
 * its default: false for boolean results, -1 for int results. The class keeps no state of its own,
 * so the session ID is the only thing tying calls together, and the static initializer loads the
 * native library before any native method runs.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;

public class JPancamPreview {
    /**
     * Each native method returns its outcome as a String rather than a typed value, so every call
     * must go through NativeValueExtractor before its result can be used.
     */
    private static native String enableRender(int sessionID, int window);
    private static native String enableGLRender(int sessionID);
    private static native String disableRender(int sessionID);
    private static native String setPreviewParam(int sessionID, int cachingTime, boolean swDecode);

    /**
     * start takes the stream parameter string plus audio, output frame rate and conversion flags,
     * and none of them are checked on the Java side before the native call.
     */
    private static native String start(int sessionID, String parameter, boolean enableAudio, int outputFPS, boolean convertVideo, boolean convertAudio);
    private static native String stop(int sessionID);
    private static native String getStreamControl(int sessionID);
    private static native String getStreamPublish(int sessionID);

    static {
        // The static initializer runs when the class is first initialised, which happens before
        // any of its static method bodies execute, so the native symbols are available to every
        // wrapper below.
        NativeLibraryLoader.loadLibrary();
    }

    // enableRender
    public static boolean enableRender_Jni(int sessionID, int window)
            throws IchInvalidSessionException, IchTransportException, IchInvalidArgumentException,
                   IchStreamNotSupportException {
        // The native call sits outside the try block, so anything the native method throws itself
        // propagates directly instead of reaching the catch blocks.
        String resultString = enableRender(sessionID, window);

        // Default returned when extraction fails with an exception that is not rethrown below.
        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchTransportException e) {
            // Each listed exception is rethrown as is; only exceptions outside this list fall
            // through to the generic catch below.
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchInvalidArgumentException e) {
            throw e;
        } catch (IchStreamNotSupportException e) {
            throw e;
        } catch (Exception e) {
            // Printed only: the caller then gets false, which it cannot tell apart from a native
            // false result.
            e.printStackTrace();
        }
        return result;
    }

    // enableGLRender
    public static int enableGLRender_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchInvalidArgumentException,
            IchStreamNotSupportException {
        String resultString = enableGLRender(sessionID);

        // -1 is the fallback when extraction fails with an unlisted exception, and a caller cannot
        // tell it apart from a native result of -1.
        int result = -1;
        try {
            result = NativeValueExtractor.extractNativeIntValue(resultString);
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

    // disableRender
    public static int disableRender_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchInvalidArgumentException,
            IchStreamNotSupportException {
        String resultString = disableRender(sessionID);

        int result = -1;
        try {
            result = NativeValueExtractor.extractNativeIntValue(resultString);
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

    // setPreviewParam
    public static boolean setPreviewParam_Jni(int sessionID, int cachingTime, boolean swDecode) {
        // Unlike the other wrappers here, no exception is rethrown: every failure during
        // extraction is printed and reported as false.
        String resultString = setPreviewParam(sessionID, cachingTime, swDecode);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // start
    public static boolean start_Jni(int sessionID, String parameter, boolean enableAudio, int outputFPS, boolean convertVideo,
                                    boolean convertAudio)
            throws IchInvalidSessionException, IchTransportException, IchInvalidArgumentException,
                   IchStreamNotSupportException {
        String resultString = start(sessionID, parameter, enableAudio, outputFPS, convertVideo, convertAudio);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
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

    // stop
    public static boolean stop_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException {
        // Only transport and invalid-session exceptions are rethrown here; any other exception
        // from extraction is printed and turns into false.
        String resultString = stop(sessionID);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // getStreamControl
    public static int getStreamControl_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchBufferTooSmallException,
                   IchTryAgainException, IchStreamNotRunningException, IchAudioStreamClosedException {
        // Rethrows the broadest set in this class (transport, try-again, invalid-session,
        // buffer-too-small, stream-not-running and audio-stream-closed), and anything else yields
        // -1.
        String resultString = getStreamControl(sessionID);

        int result = -1;
        try {
            result = NativeValueExtractor.extractNativeIntValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchTryAgainException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchBufferTooSmallException e) {
            throw e;
        } catch (IchStreamNotRunningException e) {
            throw e;
        } catch (IchAudioStreamClosedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // getStreamPublish
    public static int getStreamPublish_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchBufferTooSmallException,
                   IchTryAgainException, IchStreamNotRunningException, IchAudioStreamClosedException {
        // Same extraction and rethrow list as getStreamControl_Jni, applied to the publish native
        // call.
        String resultString = getStreamPublish(sessionID);

        int result = -1;
        try {
            result = NativeValueExtractor.extractNativeIntValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchTryAgainException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchBufferTooSmallException e) {
            throw e;
        } catch (IchStreamNotRunningException e) {
            throw e;
        } catch (IchAudioStreamClosedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
