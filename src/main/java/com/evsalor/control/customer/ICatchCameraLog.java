/*
 * Exposes one shared object that passes logging settings straight to JCommandLog and info messages
 * to CoreLogger, keeping no state of its own.
 */
package com.evsalor.control.customer;

import com.evsalor.control.core.CoreLogger;
import com.evsalor.control.core.jni.JCommandLog;

public class ICatchCameraLog {

    /**
     * Created when the class loads, so getInstance returns this same non-null object on every
     * call.
     */
    private static ICatchCameraLog instance = new ICatchCameraLog();

    private ICatchCameraLog() {
    }

    public synchronized static ICatchCameraLog getInstance() {
        return instance;
    }

    public void setSystemLogOutput(boolean bOutput) {
        JCommandLog.setSystemLogOutput(bOutput);
    }

    public void setFileLogPath(String path) {
        JCommandLog.setFileLogPath(path);
    }

    public void setFileLogOutput(boolean bOutput) {
        JCommandLog.setFileLogOutput(bOutput);
    }

    public void setLog(int type, boolean enable) {
        JCommandLog.setLog(type, enable);
    }

    public void setLogLevel(int type, int level) {
        JCommandLog.setLogLevel(type, level);
    }

    /**
     * Unlike the setters, this writes a message through CoreLogger instead of changing JCommandLog
     * settings.
     */
    public void logI(String subTag, String message) {
        CoreLogger.logI(subTag, message);
    }

    public void setDebugMode(boolean debugMode) {
        JCommandLog.setDebugMode(debugMode);
    }
}
