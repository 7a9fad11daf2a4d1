package cn.sytalia.ezmediautils;

import android.graphics.Bitmap;

/**
 * Media helpers in the native library EZMediaUtils (on FFmpeg).
 */
public class EZMediaUtils {

    static {
        // Loaded in dependency order, shared FFmpeg libraries first, so EZMediaUtils finds all of
        // them already in the process.
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("avdevice");
        System.loadLibrary("EZMediaUtils");
    }

    /**
     * Decodes one H.264 frame that starts with its SPS (an Annex-B key frame) into a bitmap;
     * null when it cannot be decoded.
     */
    public static native Bitmap decodeFrameWithData(byte[] h264Frame);
}
