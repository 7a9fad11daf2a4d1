/*
 * Wraps the native video playback calls for a session: render setup, play, stop, pause, resume,
 * seek, length, and stream control and publish queries. Each public _Jni method forwards its
 * arguments to a private native method, then parses the returned string with NativeValueExtractor
 * into a boolean, int or double. Exceptions in a method's rethrow list reach the caller unchanged.
 * Any other exception is printed, and the method returns false, or -1 for int and double results.
 * The class holds no state, the session ID links the calls, and the static initializer loads the
 * native library before any native method runs.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.core.util.VrLogger;
import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchFileNotFoundException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPauseFailedException;
import com.evsalor.reliant.customer.exception.IchResumeFailedException;
import com.evsalor.reliant.customer.exception.IchSeekFailedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;

public class JPancamVideoPlayback {
    /**
     * Every native method takes the session ID first and returns a result string that must be
     * parsed before use.
     */
    private static native String enableRender(int sessionID, int window);
    private static native String enableGLRender(int sessionID);
    private static native String disableRender(int sessionID);
    /**
     * play takes cachingTime as a double along with the disableAudio and remote flags, and the
     * file string goes to native code without any check here.
     */
    private static native String play(int sessionID, String file, double cachingTime, boolean disableAudio, boolean remote);
    private static native String stop(int sessionID);
    private static native String getLength(int sessionID);
    private static native String pause(int sessionID);
    private static native String resume(int sessionID);
    private static native String seek(int sessionID, double seconds);
    private static native String getStreamControl(int sessionID);
    private static native String getStreamPublish(int sessionID);

    static {
        // Initialising the class runs this before any static method body, so every native method
        // below is linked before its first call.
        NativeLibraryLoader.loadLibrary();
    }

    // enableRender
    public static boolean enableRender_Jni(int sessionID, int window)
            throws IchInvalidSessionException, IchTransportException, IchInvalidArgumentException,
                   IchStreamNotSupportException {
        // The native call runs outside the try, so exceptions raised by the native method itself
        // bypass the catch blocks and propagate directly.
        String resultString = enableRender(sessionID, window);

        boolean result = false;
        try {
            // Extraction is where the listed Ich exceptions surface; they are rethrown unchanged,
            // and only unlisted ones fall to the generic catch.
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
            // Printed only, which leaves result at false.
            e.printStackTrace();
        }
        return result;
    }

    // enableGLRender
    public static int enableGLRender_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchInvalidArgumentException,
            IchStreamNotSupportException {
        String resultString = enableGLRender(sessionID);

        // -1 signals that extraction failed with an unlisted exception, and it is also what a
        // native result of -1 would produce.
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

        // disableRender reports through an int rather than a boolean, so its failure value is -1
        // rather than false.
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

    // play
    public static boolean play_Jni(int sessionID, String file, double cachingTime,
                                   boolean disableAudio, boolean remote)
            throws IchInvalidSessionException, IchTransportException, IchFileNotFoundException {
        // play rethrows transport, file-not-found and invalid-session exceptions; any other
        // failure during extraction becomes false.
        String resultString = play(sessionID, file, cachingTime, disableAudio, remote);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchFileNotFoundException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (Exception e) {
            // Printed only; the caller just sees false.
            e.printStackTrace();
        }
        return result;
    }

    // stop
    public static boolean stop_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException {
        String resultString = stop(sessionID);
        // The raw native string is logged before parsing, so the log shows what came back even
        // when extraction then throws.
        VrLogger.logI("video_pb", "after jni stop, return str: " + resultString);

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

    // getLength
    public static double getLength_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException {
        String resultString = getLength(sessionID);

        // The length comes back as a double, and -1 is returned when extraction fails with an
        // exception other than transport or stream-not-running.
        double length = -1;
        try {
            length = NativeValueExtractor.extractNativeDoubleValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchStreamNotRunningException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    // pause
    public static boolean pause_Jni(int sessionID)
            throws IchInvalidSessionException, IchTransportException, IchPauseFailedException,
                   IchStreamNotRunningException {
        // Pause, resume and seek share one pattern: transport, their own operation-failed
        // exception, invalid session and stream-not-running are rethrown, and any other failure
        // gives false.
        String resultString = pause(sessionID);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchPauseFailedException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchStreamNotRunningException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // resume
    public static boolean resume_Jni(int sessionID)
            throws IchInvalidSessionException, IchResumeFailedException, IchTransportException,
                   IchStreamNotRunningException {
        String resultString = resume(sessionID);

        // false here means either a native false or an exception outside the four rethrown types.
        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchResumeFailedException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchStreamNotRunningException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // seek
    public static boolean seek_Jni(int sessionID, double timeInSecs)
            throws IchInvalidSessionException, IchTransportException, IchSeekFailedException,
                   IchStreamNotRunningException {
        // The position is forwarded as given, with no range check against getLength_Jni on the
        // Java side.
        String resultString = seek(sessionID, timeInSecs);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchTransportException e) {
            throw e;
        } catch (IchSeekFailedException e) {
            throw e;
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (IchStreamNotRunningException e) {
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
        // Rethrows six exception types; every other exception is printed and yields -1.
        String resultString = getStreamControl(sessionID);

        // Initial -1 is what a caller receives if parsing throws something unlisted.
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
            // An unlisted failure is printed to standard error, and the method falls through to
            // return -1.
            e.printStackTrace();
        }
        return result;
    }
}
