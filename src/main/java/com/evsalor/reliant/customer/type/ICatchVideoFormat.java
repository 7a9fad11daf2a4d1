package com.evsalor.reliant.customer.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Codec, size and frame rate of a video stream, plus the codec-specific data (csd) an H264 decoder
 * needs. toString and fromString round-trip the first four as JSON, like ICatchAudioFormat.
 */
public class ICatchVideoFormat {
    /**
     * The one constructor overwrites all four defaults.
     */
    private int codec = ICatchCodec.ICH_CODEC_H264;
    private int videoW = 1920;
    private int videoH = 960;
    private int frameRate = 30;
    /**
     * Null until set, and left out of toString and fromString.
     */
    private byte[] csd_0;
    private byte[] csd_1;

    public ICatchVideoFormat(int codec, int videoW, int videoH, int frameRate) {
        this.codec = codec;
        this.videoW = videoW;
        this.videoH = videoH;
        this.frameRate = frameRate;
    }

    public int getCodec() {
        return codec;
    }

    public int getVideoW() {
        return videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    /**
     * Keeps a copy of the first len bytes.
     */
    public void setCsd_0(byte[] csd, int len) {
        // This is a copy, so later changes to the caller's buffer do not reach it. A len larger
        // than csd.length throws.
        csd_0 = new byte[len];
        System.arraycopy(csd, 0, csd_0, 0, len);
    }

    public void setCsd_1(byte[] csd, int len) {
        csd_1 = new byte[len];
        System.arraycopy(csd, 0, csd_1, 0, len);
    }

    @Override
    public String toString() {
        // Only the four integers are written. csd is left out, so a round trip through fromString
        // gives a format without it.
        JSONObject object = new JSONObject();
        try {
            object.put("codec", codec);
            object.put("videoW", videoW);
            object.put("videoH", videoH);
            object.put("frameRate", frameRate);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return object.toString();
    }

    /**
     * All four keys must be present as integers, else null.
     */
    public static ICatchVideoFormat fromString(String attributes) {
        try {
            // Keys other than the four are ignored.
            JSONObject object = new JSONObject(attributes);
            return new ICatchVideoFormat(object.getInt("codec"), object.getInt("videoW"),
                    object.getInt("videoH"), object.getInt("frameRate"));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
