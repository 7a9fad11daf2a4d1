package com.evsalor.pancam.core.util;

import com.evsalor.pancam.core.jni.JPancamLog;
import com.evsalor.pancam.customer.type.ICatchGLLogLevel;

/**
 * The SDK's own log lines, written through the native log (see ICatchPancamLog).
 */
public class VrLogger {
    public static void logI(String tag, String msg) {
        // The tag and message go unchanged to the native writer at info level.
        JPancamLog.writeLog(ICatchGLLogLevel.ICH_GL_LOG_LEVEL_INFO, tag, msg);
    }

    public static void logE(String tag, String msg) {
        // The same as logI, at error level.
        JPancamLog.writeLog(ICatchGLLogLevel.ICH_GL_LOG_LEVEL_ERROR, tag, msg);
    }
}
