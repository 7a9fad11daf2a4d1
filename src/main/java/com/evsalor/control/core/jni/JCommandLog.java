package com.evsalor.control.core.jni;

import com.evsalor.control.core.jni.util.NativeLibraryLoader;

/**
 * Static-only bridge to native logging.
 */
public class JCommandLog {

	/**
	 * Level codes passed to setLog and setLogLevel, running from 0 to 3.
	 */
	public final static int LOG_LEVEL_CONNECT = 0;
	public final static int LOG_LEVEL_INFO = 1;
	public final static int LOG_LEVEL_WARN = 2;
	public final static int LOG_LEVEL_ERROR = 3;

	/**Load native library
	 */
	static {
		// Runs once when the class is first used, so the native library is loaded before any
		// native method below can be called.
		NativeLibraryLoader.loadLibrary();
	}

	/** Enable log file output */
	public static native void setFileLogOutput(boolean enable) ;

	/** Enable system log output */
	public static native void setSystemLogOutput(boolean enable) ;

	/** Set the log file path. */
	public static native void setFileLogPath(String path) ;

	/** Enable log output */
	public static native void setLog(int logLevel, boolean enable) ;

	/** Enable debug mode */
	public static native void setDebugMode(boolean debug) ;

	/** Set log level */
	public static native void setLogLevel(int module, int level) ;
	
	/** Write log */
	public static native void writeLog(int module, String tag, String content) ;
	
}
