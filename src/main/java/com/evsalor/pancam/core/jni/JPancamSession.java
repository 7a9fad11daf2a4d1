/*
 * Creates, prepares, destroys and deletes native sessions identified by an int ID; each wrapper
 * calls a private native method and parses its string result with NativeValueExtractor. Two
 * prepareSession_Jni overloads cover a network target given by address and a UVC device given by
 * bulk flag, vid, pid and file descriptor, and both unpack a clear color and display PPI into
 * primitive arguments. Only destroySession_Jni rethrows an exception; the others print any failure
 * and return -1 or false.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.jni.extractor.NativeValueExtractor;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;

public class JPancamSession {
    private static native String createSession();
    private static native String deleteSession(int sessionID);
    private static native String prepareSessionNET(int sessionID, String ipAddr, int a, int r, int g, int b, float xdpi, float ydpi);
    private static native String prepareSessionUVC(int sessionID, boolean bulk, int vid, int pid, int fd, int a, int r, int g, int b, float xdpi, float ydpi);
    private static native String destroySession(int sessionID);

    static {
        NativeLibraryLoader.loadLibrary();
    }

    // create session
    public static int createSession_Jni() {
        String resultString = createSession();

        // Stays -1 if extraction throws, so -1 is the value a caller sees for a failed create.
        int sessionID = -1;
        try {
            sessionID = NativeValueExtractor.extractNativeIntValue(resultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sessionID;
    }

    // delete session
    public static boolean deleteSession_Jni(int sessionID) {
        String resultString = deleteSession(sessionID);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // prepareSession NET
    public static boolean prepareSession_Jni(int sessionID, String ipAddr, ICatchGLColor clearColor, ICatchGLDisplayPPI displayPPI) {
        // The color channels are read in a, r, g, b order to match the native parameter order. A
        // null clearColor or displayPPI throws NullPointerException here, outside the try, so it
        // reaches the caller.
        String resultString = prepareSessionNET(sessionID, ipAddr,
                clearColor.getA(), clearColor.getR(), clearColor.getG(), clearColor.getB(), displayPPI.getXdpi(), displayPPI.getYdpi());

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // prepareSession UVC
    public static boolean prepareSession_Jni(int sessionID, boolean bulk, int vid, int pid, int fd, ICatchGLColor clearColor, ICatchGLDisplayPPI displayPPI) {
        String resultString = prepareSessionUVC(sessionID, bulk, vid, pid, fd,
                clearColor.getA(), clearColor.getR(), clearColor.getG(), clearColor.getB(), displayPPI.getXdpi(), displayPPI.getYdpi());

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // destroy session
    public static boolean destroySession_Jni(int sessionID) throws IchInvalidSessionException {
        String resultString = destroySession(sessionID);

        boolean result = false;
        try {
            result = NativeValueExtractor.extractNativeBoolValue(resultString);
        } catch (IchInvalidSessionException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
