/*
 * Unpacks typed values that arrive as strings of the form TAG::value, such as RET_INT::42. Each
 * getter splits on "::" and reads the value only when there are exactly two parts and the tag
 * matches its type; otherwise it returns a fixed fallback of -1, -11111, false or null.
 */
package com.evsalor.pancam.core.jni.extractor;

public class NativeValueUtil {

    public static int getIntValue(String v){
        String[] attributes = v.split("::");
        if(attributes.length == 2 && attributes[0].equals("RET_INT")){
            // A matching tag with a non-numeric body, e.g. RET_INT::abc, throws
            // NumberFormatException instead of returning -1.
            return Integer.parseInt(attributes[1]);
        }
        return -1;
    }

    public static long getLongValue(String v){
        String[] attributes = v.split("::");
        if(attributes.length == 2 && attributes[0].equals("RET_LONG")){
            return Long.parseLong(attributes[1]);
        }
        return -1;
    }

    public static int getErrValue(String v){
        String[] attributes = v.split("::");
        if(attributes.length == 2 && attributes[0].equals("RET_ERR")){
            return Integer.parseInt(attributes[1]);
        }
        return -11111;
    }

    public static boolean getBoolValue(String v){
        String[] attributes = v.split("::");
        if(attributes.length == 2 && attributes[0].equals("RET_BOOL")){
            // The match is exact and case-sensitive, so RET_BOOL::TRUE gives false.
            return attributes[1].equals("true");
        }
        return false;
    }

    public static double getDoubleValue(String v){
        String[] attributes = v.split("::");
        if(attributes.length == 2 && attributes[0].equals("RET_DOUBLE")){
            return Double.parseDouble(attributes[1]);
        }
        return -1;
    }

    public static String getStringValue(String v){
        // split drops trailing empty strings, so RET_STRING:: yields one part and returns null,
        // and a value that itself contains :: yields three parts and also returns null.
        String[] attributes = v.split("::");
        if(attributes.length == 2 && attributes[0].equals("RET_STRING")){
            return attributes[1];
        }
        return null;
    }
}
