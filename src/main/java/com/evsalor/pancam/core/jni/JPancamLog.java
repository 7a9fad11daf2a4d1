/*
 * Static native setters for console and file log output, debug mode and per-type levels, plus
 * writeLog. The static block loads the library so that the natives are bound before first use.
 */
package com.evsalor.pancam.core.jni;

/**
 * Static-only bridge to the SDK's native log. Levels are those of ICatchGLLogLevel.
 */
public class JPancamLog {

    static {
        NativeLibraryLoader.loadLibrary();
    }

    public static native void setSystemLogOutput(boolean enable);

    public static native void setFileLogPath(String path);

    public static native void setFileLogOutput(boolean enable);

    public static native void setDebugMode(boolean debug);

    public static native void setLogLevel(int type, int level);

    public static native void setLog(int type, boolean enable);

    public static native void writeLog(int level, String tag, String content);
}
