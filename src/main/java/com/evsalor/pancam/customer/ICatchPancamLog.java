package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.jni.JPancamLog;
import com.evsalor.pancam.customer.type.ICatchGLLogLevel;

/**
 * This class is used to export the SDK's logs.
 */
public final class ICatchPancamLog {

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static ICatchPancamLog instance = new ICatchPancamLog();

    /**
     * The private constructor means getInstance is the only way to get an instance.
     */
    private ICatchPancamLog() {

    }

    /**
     * See {@link ICatchPancamLog}
     *
     * @return the single ICatchPancamLog instance
     *
     */
    public static synchronized ICatchPancamLog getInstance() {
        return instance;
    }

    /**
     * This API is used to print the SDK's log info in logcat.
     *
     * @param bOutput : When it is set to true，the log will be printed in logcat，
     *                when it is set to false, it means that the log is not output.
     */
    public void setSystemLogOutput(boolean bOutput) {
        // Each setter forwards straight to static JPancamLog calls, so settings apply
        // process-wide, not per instance.
        JPancamLog.setSystemLogOutput(bOutput);
    }

    /**
     * This API is used to set the SDK's log file path.
     *
     * @param path : file path
     */
    public void setFileLogPath(String path) {
        // The path is passed through unchecked. This setter returns nothing, so a bad path is not
        // reported to the caller here.
        JPancamLog.setFileLogPath(path);
    }

    /**
     * This API is used for output printing log info in the log file.
     *
     * @param bOutput : When it is set to true，log info will be printed in log file，
     *                when it is set to false, it means that the log is not output.
     */
    public void setFileLogOutput(boolean bOutput) {
        JPancamLog.setFileLogOutput(bOutput);
    }

    /**
     * This API is used for setting developer mode.
     *
     * @param debugMode : Boolean, if the value is set to true, it means
     *                  enter into the developer mode,otherwise it will exit
     */
    public void setDebugMode(boolean debugMode) {
        JPancamLog.setDebugMode(debugMode);
    }

    /**
     * This API is used to set the log level, which enable to set different
     * log output level for different log to print the SDK log.
     *
     * @param type : the Type needs to set log level, see {@link ICatchPancamLogType}
     * @param logLevel : log level,see {@link ICatchPancamLogLevel}
     */
    public void setLogLevel(int type, int logLevel) {
        // type and logLevel are raw ints forwarded unchanged. Use the values from
        // ICatchPancamLogType and ICatchPancamLogLevel.
        JPancamLog.setLogLevel(type, logLevel);
    }

    /**
     * Setting the output of the specified log type.
     *
     * @param type : The Type needs to set log level, see {@link ICatchPancamLogType}
     * @param enable : True means the specified log will be output, false means
     *                 it will not output.
     */
    public void setLog(int type, boolean enable){
        JPancamLog.setLog(type,enable);
    }

    /**
     * writes the log info to log file
     *
     * @param subTag : sub class name
     * @param msg : information
     */
    public void logI(String subTag, String msg) {
        // logI, logW and logE differ only in the level code given to writeLog: 0, 3 and 5. Keep
        // these codes in step with the native writer.
        JPancamLog.writeLog(ICatchGLLogLevel.ICH_GL_LOG_LEVEL_INFO, subTag, msg);
    }

    /**
     * writes the WARNING log info to log file
     *
     * @param subTag : sub class name
     * @param msg : information
     */
    public void logW(String subTag, String msg) {
        JPancamLog.writeLog(ICatchGLLogLevel.ICH_GL_LOG_LEVEL_WARN, subTag, msg);
    }

    /**
     * writes the ERROR log info to log file
     *
     * @param subTag : sub class name
     * @param msg : information
     */
    public void logE(String subTag, String msg) {
        JPancamLog.writeLog(ICatchGLLogLevel.ICH_GL_LOG_LEVEL_ERROR, subTag, msg);
    }
}
