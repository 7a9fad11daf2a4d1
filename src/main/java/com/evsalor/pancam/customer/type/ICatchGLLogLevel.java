/*
 * Defines log level constants from info (0) to fatal error (6); no level uses 2 or 4.
 */
package com.evsalor.pancam.customer.type;

public class ICatchGLLogLevel {
	
	static public final int ICH_GL_LOG_LEVEL_INFO = 0;
	static public final int ICH_GL_LOG_LEVEL_DEBUG = 1;
	static public final int ICH_GL_LOG_LEVEL_WARN = 3;
	static public final int ICH_GL_LOG_LEVEL_ERROR = 5;
	static public final int ICH_GL_LOG_LEVEL_FATAL_ERROR = 6;
	
}
