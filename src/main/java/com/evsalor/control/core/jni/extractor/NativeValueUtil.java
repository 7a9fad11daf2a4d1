/*
 * Decodes strings of the form "TAG::payload" into typed values, one method per tag. Each method
 * splits on "::", requires exactly two parts and its own tag, then converts the payload; on any
 * mismatch it returns a fixed fallback instead of the payload.
 */
package com.evsalor.control.core.jni.extractor;

public class NativeValueUtil {

    public static int getIntValue(String value) {

        // String.split drops trailing empty parts, so "RET_INT::" yields one part and returns -1,
        // and a payload that itself contains "::" yields three or more parts and is rejected. A
        // matching tag with a non-numeric payload makes parseInt throw NumberFormatException.
        String typeNameValue[] = value.split("::");
        if (typeNameValue.length == 2 && typeNameValue[0].equals("RET_INT")) {
            return Integer.parseInt(typeNameValue[1]);
        } else {
            return -1;
        }
    }

    public static long getLongValue(String value) {

        String typeNameValue[] = value.split("::");
        if (typeNameValue.length == 2 && typeNameValue[0].equals("RET_LONG")) {
            return Long.parseLong(typeNameValue[1]);
        } else {
            return -1;
        }
    }


    public static int getErrValue(String msg) {
        String valueStr[] = msg.split("::");
        if (valueStr.length == 2 && valueStr[0].equals("RET_ERR")) {
            return Integer.parseInt(valueStr[1]);
        } else {
            // The fallback is -11111 rather than -1, so a message without the RET_ERR tag is told
            // apart from an error code such as -1.
            return -11111;
        }
    }

    public static boolean getBoolValue(String value) {
        boolean valueBool = false;
        String typeNameValue[] = value.split("::");
        if (typeNameValue.length == 2 && typeNameValue[0].equals("RET_BOOL")) {
            // The match is exact and case-sensitive, so "RET_BOOL::TRUE" gives false, the same
            // result as a wrong tag.
            if (typeNameValue[1].equals("true")) {
                valueBool = true;
            }
        }

        return valueBool;
    }

    public static double getDoubleValue(String value) {

        String typeNameValue[] = value.split("::");
        if (typeNameValue.length == 2 && typeNameValue[0].equals("RET_DOUBLE")) {
            return Double.parseDouble(typeNameValue[1]);
        } else {
            return -1;
        }
    }

    public static String getStringValue(String value) {

        String typeNameValue[] = value.split("::");
        // "RET_STRING::" splits to a single part, so an empty payload returns null, not "".
        if (typeNameValue.length == 2 && typeNameValue[0].equals("RET_STRING")) {
            return typeNameValue[1];
        } else {
            return null;
        }
    }
}
