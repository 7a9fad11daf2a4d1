/*
 * Wraps a native publisher object from the EZ360Cam library that streams to the URL given at
 * construction. The Java side holds only the native handle. Configuration, frame input, listener,
 * start and stop all run as native calls on that handle. finalize releases the native object once
 * through destory.
 */
package cn.sytalia.Media;

import java.util.EventListener;

public class LiveStreamPublisher {
    /**
     * -1 means no native object is held. The constructor replaces it with create's result, and
     * finalize sets it back to -1 after destroying the object.
     */
    private long objectPointer = -1;
    static {
        System.loadLibrary("EZ360Cam");
    }

    public LiveStreamPublisher(String url) {
        objectPointer = create(url);
    }

    @Override
    public void finalize() throws Throwable {
        // The guard makes destory run at most once. super.finalize sits inside it, so it is
        // skipped when the handle is already -1.
        if(-1 != objectPointer)
        {
            destory();
            objectPointer = -1;
            super.finalize();
        }
    }

    public interface Listener extends EventListener
    {
        public void onConnecting();
        public void onStart();
        public void onStop(int code,String reason);
    }

    public enum state
    {
        Idle,
        Connecting,
        Connected,
        RequestData,
        Running,
        WillStop,
        Stopped,
        Flush
    }

    private native long create(String url);
    private native void destory();
    public native void setPlayerDataSource(long pointer,boolean loop);
    /**
     * Returns a raw int code; nothing here converts it to the state enum.
     */
    public native int state();
    public native void setCacheSize(int size);
    public native void enqueueH264Data(byte[] data,long pts,long dts);
    public native void enqueueBitmapData(byte[] data,int width,int height,long timeMillis,int timeMbase,int timeNbase);
    public native void setVideoProperties(int width,int height,int fps);
    public native void setVideoEnable(boolean enable);
    public native void setAudioProperties(int channels,int sampleRate,int bitsPerSample);
    public native void setAudioEnable(boolean enable);
    public native void openMicrophone(boolean enable);
    public native void setListener(Listener listener);
    public native void start();
    public native void stop();
    /**
     * Static, so it needs no publisher instance or handle; cancel is static as well.
     */
    public static native void test(String scrMoviePath, String destUrl, int loop, int delay);
    public static native void cancel();
}
