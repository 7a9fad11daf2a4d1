/*
 * Translates negative integer error codes into readable English messages. The code-to-text table
 * is built lazily on the first getErrorMessage call and kept in a static map that later calls
 * reuse. Codes absent from the table get a generic text that includes the number, so a message is
 * returned for any int.
 */
package com.evsalor.control.core.jni.util;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class ExceptionUtil {
    /**
     * Stays null until the first lookup; initMsgMapping fills it, and no other code in this class
     * writes to it.
     */
    private static Map<Integer, String> innerMsgMapping;

    /**
     * Returns the mapped text for errorId. For example, -26 gives "operation timeout", while -15
     * has no entry and gives "unknown exception information, id: -15". The -11111 fallback from
     * NativeValueUtil.getErrValue is not in the table either, so it also lands in this generic
     * case.
     */
    public static String getErrorMessage(int errorId) {
        if (innerMsgMapping == null) {
            initMsgMapping();
        }
        if (innerMsgMapping == null) {
            return "unknown exception description, innerMsgMapping is null";
        }

        // errorId is autoboxed to an Integer key, and get returns null for a missing key, which
        // the next line turns into the generic message.
        String msg = innerMsgMapping.get(errorId);

        return msg == null ? "unknown exception information, id: " + errorId : msg;
    }

    /**
     * Lint suggests SparseArray for Integer keys; suppressing the warning keeps a plain HashMap.
     */
    @SuppressLint("UseSparseArrays")
    private static void initMsgMapping() {
        // Starts from a fresh map before filling it. Every key is negative, and the keys fall in
        // bands with gaps between them, for example -9 to -12 for file, path, session and argument
        // problems.
        innerMsgMapping = new HashMap<>();
        innerMsgMapping.put(-1, "device busy");
        innerMsgMapping.put(-2, "device error");
        innerMsgMapping.put(-3, "not supported");
        innerMsgMapping.put(-4, "not implemented");
        innerMsgMapping.put(-5, "permission denied");
        innerMsgMapping.put(-6, "try again");
        innerMsgMapping.put(-7, "buffer too small");
        innerMsgMapping.put(-8, "out of memory");

        innerMsgMapping.put(-9, "file not found");
        innerMsgMapping.put(-10, "path not found");
        innerMsgMapping.put(-11, "invalid session");
        innerMsgMapping.put(-12, "invalid argument");

        // -13 and -14 cover socket errors and lost connections, apart from the -21 to -31 device
        // and IO band that follows.
        innerMsgMapping.put(-13, "socket error");
        innerMsgMapping.put(-14, "connection disconnected(wifi)");

        innerMsgMapping.put(-21, "io failed");
        innerMsgMapping.put(-22, "access denied");
        innerMsgMapping.put(-23, "no such device");
        innerMsgMapping.put(-24, "device not found");
        innerMsgMapping.put(-25, "device or resource busy");
        innerMsgMapping.put(-26, "operation timeout");

        innerMsgMapping.put(-27, "memory or resource overflow");
        innerMsgMapping.put(-28, "pipe error");
        innerMsgMapping.put(-29, "operation interrupted");
        innerMsgMapping.put(-30, "invalid device");
        innerMsgMapping.put(-31, "invalid mode");
        innerMsgMapping.put(-40, "call back exception");

        innerMsgMapping.put(-41, "native (java) operation failed");

        // -42 to -45 are the USB interface, endpoint, frame and stream failures.
        innerMsgMapping.put(-42, "no such usb interface");
        innerMsgMapping.put(-43, "no such usb endpoint");
        innerMsgMapping.put(-44, "usb frame info error");
        innerMsgMapping.put(-45, "usb stream error");

        innerMsgMapping.put(-60, "listener exists");
        innerMsgMapping.put(-61, "listener not exists");

        innerMsgMapping.put(-71, "seek failed");
        innerMsgMapping.put(-72, "pause failed");
        innerMsgMapping.put(-73, "resume failed");

        innerMsgMapping.put(-81, "playback memory full");
        innerMsgMapping.put(-82, "playback caching");
        innerMsgMapping.put(-83, "playback ended");
        innerMsgMapping.put(-84, "playback stream paused");

        innerMsgMapping.put(-90, "video stream closed");
        innerMsgMapping.put(-91, "audio stream closed");
        innerMsgMapping.put(-92, "stream not running");
        innerMsgMapping.put(-93, "stream not supported");

        // -100 to -104 cover session passwords, PTP setup, waiting and publish state, and the -110
        // band below covers muxer state.
        innerMsgMapping.put(-100, "session's password not correct");
        innerMsgMapping.put(-101, "setup ptp connection failed");
        innerMsgMapping.put(-102, "wait timeout");
        innerMsgMapping.put(-103, "publish already started");
        innerMsgMapping.put(-104, "publish already stopped");

        innerMsgMapping.put(-110, "muxer already started");
        innerMsgMapping.put(-111, "muxer start failed");
        innerMsgMapping.put(-112, "muxer not started");
        innerMsgMapping.put(-113, "muxer waiting key frame");

        innerMsgMapping.put(-120, "open failed");

        innerMsgMapping.put(-202, "resource not ready");
        innerMsgMapping.put(-203, "session exists");
        innerMsgMapping.put(-204, "session not exists");
        innerMsgMapping.put(-205, "stream playing ended");
        innerMsgMapping.put(-206, "stream already started");
        innerMsgMapping.put(-207, "transport error");

        // -210 to -221 report render, surface and format setup state, mostly as not-yet and
        // already pairs, such as -210 and -211.
        innerMsgMapping.put(-210, "render not init");
        innerMsgMapping.put(-211, "render already init");
        innerMsgMapping.put(-212, "render not started");
        innerMsgMapping.put(-213, "render already started");
        innerMsgMapping.put(-214, "surface not set");
        innerMsgMapping.put(-215, "surface already set");
        innerMsgMapping.put(-216, "format not supported");
        innerMsgMapping.put(-217, "format not specified");
        innerMsgMapping.put(-218, "picture not specified");
        innerMsgMapping.put(-219, "sphere type not supported");
        innerMsgMapping.put(-220, "not init");
        innerMsgMapping.put(-221, "already init");

        // -255 is an explicit "unknown error" entry, distinct from the generic text produced for
        // ids that have no entry at all.
        innerMsgMapping.put(-255, "unknown error");

    }
}
