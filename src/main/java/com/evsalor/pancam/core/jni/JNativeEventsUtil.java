package com.evsalor.pancam.core.jni;

/**
 * Takes the events the native layer queues, one at a time.
 */
public class JNativeEventsUtil {

    static {
        // Loading here lets the native receive run whatever other SDK class is loaded first.
        NativeLibraryLoader.loadLibrary();
    }

    /**
     * Waits a short while for the next event: "eventID=..;sessionID=..;longVal1=..;..." (the form
     * SDKEventHandleAPI parses), or null when none came.
     */
    public static String receiveOneNativeEvent_Jni() {
        return receiveOneNativeEvent();
    }

    private static native String receiveOneNativeEvent();
}
