/*
 * Drives a native media converter from the EZMediaUtils library, loaded last after the avutil
 * through avdevice libraries. The native object is created in a field initializer, so it exists
 * before the empty constructor body runs. Input file, output file and time range are set through
 * native setters. start takes a Listener that receives progress values and a final code and
 * message. finalize frees the native object.
 */
package cn.sytalia.ezmediautils;

import java.util.EventListener;

public class EZMovieConvertor {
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

    private static String TAG = EZMovieConvertor.class.getSimpleName();
    /**
     * Runs during construction, before the constructor body. -1 marks a destroyed object.
     */
    protected long objectPointer = doCreate();

    public EZMovieConvertor()
    {

    }

    public interface Listener extends EventListener{

        void onComplete(int code,String message);
        void onProcess(float progress);
    };


    protected native long doCreate();
    protected native void doDestory();

    public native void setInputFile(String file);
    public native void setOutputFile(String file);
    public native void setTimeRange(float start,float end);
    public native void start(Listener listener);
    public native void cancel();


    @Override
    protected void finalize() throws Throwable {
        System.out.println("######=finialize");
        if(-1 != objectPointer)
        {
            // An exception from the parent finalizer is printed and swallowed, so doDestory still
            // runs.
            try {
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            doDestory();
            objectPointer = -1;
        }
    }
}
