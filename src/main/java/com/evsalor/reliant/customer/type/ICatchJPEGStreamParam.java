/*
 * Describes a JPEG stream for the native start: the codec and bit rate are fixed, and the caller
 * chooses size and frame rate. It is rendered either as a query-style command line or as JSON.
 */
package com.evsalor.reliant.customer.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JPEG (MJPG) stream; same forms as ICatchH264StreamParam with codec JPEG.
 */
public class ICatchJPEGStreamParam implements ICatchStreamParam {
    private int codec = ICatchCodec.ICH_CODEC_JPEG;
    private int width = 1920;
    private int height = 960;
    /**
     * No constructor or setter changes this, so every instance reports 5000000.
     */
    private int bitRate = 5000000;
    private int frameRate = 30;

    /**
     * The only constructor replaces the 1920 by 960 and 30 defaults, so those field initialisers
     * are always overwritten.
     */
    public ICatchJPEGStreamParam(int videoW, int videoH, int frameRate) {
        this.width = videoW;
        this.height = videoH;
        this.frameRate = frameRate;
    }

    public int getTransportType() {
        return -1;
    }

    public int getCodec() {
        return codec;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * E.g. "JPEG?W=2880&H=1440&FPS=20&BR=5000000".
     */
    public String getCmdLineParam() {
        StringBuilder builder = new StringBuilder();
        builder.append("JPEG").append("?");

        builder.append("W=").append(width).append("&");
        builder.append("H=").append(height).append("&");
        builder.append("FPS=").append(frameRate).append("&");
        // The bit rate comes last, so there is no trailing ampersand. For example, new
        // ICatchJPEGStreamParam(1920, 960, 30) yields W=1920, H=960, FPS=30 and BR=5000000 after
        // "JPEG?".
        builder.append("BR=").append(bitRate);

        return builder.toString();
    }

    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("codecName", "JPEG");
            object.put("codec", codec);
            object.put("videoW", width);
            object.put("videoH", height);
            object.put("bitRate", bitRate);
            object.put("frameRate", frameRate);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null rather than a partial object when a put fails.
            return null;
        }

        return object.toString();
    }
}
