/*
 * Four converters from native answer strings. Frame info and image sizes are parsed here with
 * org.json, while the audio and video formats are handed to those types' own fromString. The two
 * parsers here catch JSONException, print its stack trace and return null, so their callers cannot
 * tell bad JSON from a null input.
 */
package com.evsalor.pancam.core.jni.extractor;

import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchImageSize;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.List;

/**
 * Turns the JSON strings of the native layer into SDK types. Null or malformed input gives null.
 */
public class DataTypeUtil {

    /**
     * {"codec":41,"frameSize":1024,"presentationTime":0.5}, time in seconds.
     */
    public static PartialFrameInfo toPartialFrameInfo(String str) {
        if (str == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(str);
            PartialFrameInfo info = new PartialFrameInfo();
            // getInt and getDouble throw JSONException on a missing or non-numeric key, so one bad
            // field yields null rather than a partly filled object.
            info.setCodec(object.getInt("codec"));
            info.setFrameSize(object.getInt("frameSize"));
            info.setPresentationTime(object.getDouble("presentationTime"));
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * [{"imageW":1920,"imageH":960},...]
     */
    public static List<ICatchImageSize> toImageSizes(String str) {
        if (str == null) {
            return null;
        }
        try {
            // An empty array gives an empty list, not null, and a single bad element discards the
            // whole list. Example: [{"imageW":1920,"imageH":960}] gives one size, 1920 by 960.
            JSONArray array = new JSONArray(str);
            List<ICatchImageSize> sizes = new LinkedList<ICatchImageSize>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                sizes.add(new ICatchImageSize(object.getInt("imageW"), object.getInt("imageH")));
            }
            return sizes;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The form of ICatchAudioFormat.toString.
     */
    public static ICatchAudioFormat toPartialAudioFormat(String str) {
        return str == null ? null : ICatchAudioFormat.fromString(str);
    }

    /**
     * The form of ICatchVideoFormat.toString.
     */
    public static ICatchVideoFormat toPartialVideoFormat(String str) {
        return str == null ? null : ICatchVideoFormat.fromString(str);
    }
}
