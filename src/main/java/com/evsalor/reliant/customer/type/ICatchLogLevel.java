/*
 * Defines integer log levels. The values rise with severity, and 2 and 4 are not used.
 */
package com.evsalor.reliant.customer.type;

public class ICatchLogLevel {
    public static final int ICH_LOG_LEVEL_INFO      = 0;
    public static final int ICH_LOG_LEVEL_DEBUG     = 1;
    public static final int ICH_LOG_LEVEL_WARN      = 3;
    public static final int ICH_LOG_LEVEL_ERROR     = 5;
    public static final int ICH_LOG_LEVEL_FATAL_ERROR = 6;

}
