/*
 * Wraps a native thumbnail generator from EZMediaUtils. A static call makes one Bitmap for a file
 * at a given time and size limit, and the instance API produces images for an array of times,
 * reporting each through a Listener with its index, then a completion code. The native object
 * comes from a field initializer, and both finalize and a manual finialize call free it through
 * one shared check.
 */
package cn.sytalia.ezmediautils;

import android.graphics.Bitmap;

public class EZVideoThumbnailGenrator {

    public EZVideoThumbnailGenrator() {
    }

    static {
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avfilter");
        System.loadLibrary("avdevice");
        System.loadLibrary("EZMediaUtils");
    }

    @Override
    protected void finalize() throws Throwable {
        // Delegates so that garbage-collector cleanup and a manual call go through the same
        // once-only check.
        finialize();
    }

    /**
     * Named finialize, so the JVM never calls it as a finalizer; it runs when invoked by
     * hand or from finalize().
     */
    public void finialize() {
        // After the first call sets the handle to -1, later calls do nothing, so calling it by
        // hand and then again from finalize is harmless.
        if (-1 != objectPointer) {
            try {
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            destory();
            objectPointer = -1;
        }
    }

    public interface Listener {
        void onComplete(int code, String message);

        void onGenratedImage(Bitmap image, int index);
    }

    /**
     * Static, so it uses no instance handle and can be called without constructing a generator.
     */
    public static native Bitmap genrateThumbnailImage(String file, float time, float maxWidth, float maxHeight);

    protected native long create();

    protected native void destory();

    public native void setMovieFile(String file);

    public native void resize(float maxWidth, float maxHeight);

    public native void genrateThumbnailImages(float[] times, Listener listener);

    public native void cancel();

    /**
     * Declared last, but field initializers run during construction before the constructor body.
     * The static block has already loaded the library by then, so create can run.
     */
    protected long objectPointer = create();
}
