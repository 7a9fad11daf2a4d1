/*
 * Sends warning, info and error messages to the native command log through JCommandLog, one method
 * per level. When the sub-tag or the text is null, the message goes to Android's error log under
 * the tag "control app" instead, with "null" printed for each missing value.
 */
package com.evsalor.control.core;

import android.util.Log;

import com.evsalor.control.core.jni.JCommandLog;

// Native log levels: 1 = info, 2 = warning, 3 = error
public class CoreLogger {
	public static void logW(String subTag , String text) {
		if(subTag != null && text != null)
			JCommandLog.writeLog(JCommandLog.LOG_LEVEL_WARN, subTag, text);
		else
		{
			// This fallback always logs at error level, whatever level the caller asked for.
			Log.e("control app","tag = " + (subTag == null?"null":subTag));
			Log.e("control app","tag = " + (text == null?"null":text));
		}
	}

	public static void logI(String subTag , String text) {
		if(subTag != null && text != null)
			JCommandLog.writeLog(JCommandLog.LOG_LEVEL_INFO, subTag, text);
		else
		{
			Log.e("control app","tag = " + (subTag == null?"null":subTag));
			Log.e("control app","tag = " + (text == null?"null":text));
		}
	}

	public static void logE(String subTag , String text) {
		if(subTag != null && text != null)
			JCommandLog.writeLog(JCommandLog.LOG_LEVEL_ERROR, subTag, text);		
		else
		{
			Log.e("control app","tag = " + (subTag == null?"null":subTag));
			Log.e("control app","tag = " + (text == null?"null":text));
		}
	}
}
