/*
 * Wraps a native player object from the EZ360Cam library. The constructor creates the object,
 * finalize frees it, and playback, caching, transport, decoder choice and sample capture are
 * native calls on it. The play and stop overloads that take a callback first register it through a
 * private native setter, then issue the plain native call, so the callback is set before the
 * action is requested. getObjectPointer exposes the raw handle to other code.
 */
package cn.sytalia.Media;

import android.media.MediaFormat;

import java.util.ArrayList;
import java.util.EventListener;

public class Player {

    /**
     * -1 marks that no native object is held. getObjectPointer returns this value unchanged, so a
     * caller can receive -1 once finalize has run.
     */
    private long objectPointer = -1;

    static {
        System.loadLibrary("EZ360Cam");
    }

    public Player()
    {
       objectPointer = create();
    }

    public long getObjectPointer()
    {
        return objectPointer;
    }

    @Override
    public void finalize() throws Throwable {
        // Guarded so destory runs at most once; super.finalize is also skipped when the handle is
        // already -1.
        if (-1 != objectPointer) {
            destory();
            objectPointer = -1;
            super.finalize();
        }
    }

    public enum PlayerState {
        Inited,
        StatePerpared,
        Playing,
        Paused,
        WillStop,
        Stopped
    }

    public interface Listener extends EventListener {
        public void onPerpare();

        public void onPlay();

        public void onPlaying(float f);

        public void onStop();

        public void onComplete();

        public void onError(int errorCode, String errorString);

        public void onCheckoutInfo(ArrayList info);
    }


    public interface onStopListener
    {
        void onStop();
    }

    public interface onPlayListener
    {
        void onPlay();
    }

    public interface onSampleDataLisener
    {
        void onSampleData(MediaFormat format,byte[] data,float position);
    }


    public interface onCompleteListener
    {
        void onComplete();
    }

    private native long create();

    private native void destory();

    private native void setOnPlayListener(onPlayListener listener);

    private native void setOnStopListener(onStopListener listener);


    public native void setMovie(String scrMovie);

    public void play(onPlayListener l)
    {
        // The listener is registered before play, so it is in place when the native play call
        // starts.
        setOnPlayListener(l);
        play();
    }

    public native void play();

    public native void pause();

    public native void resume();

    public void stop(onStopListener l)
    {
        // Registers the stop callback before requesting the stop, in the same order as
        // play(onPlayListener).
        setOnStopListener(l);
        stop();
    }

    public native void stop();

    /**
     * Returns a raw int rather than a PlayerState; nothing here maps between them.
     */
    public native int state();

    public native void setAudioSampleRate(int rate);

    /**
     * Sets the cache size.
     * @param iCacheSize
     */
    public native void setCacheSize(int iCacheSize);

    /**
     * Sets the transport used by the player.
     */
    public native void setTransport(String transport);



    public native void enableSoftDecoder(boolean enable);

    public native void setListener(Listener listener);

    /**
     * The listener receives each sample as a MediaFormat, a byte array and a float position.
     */
    public native void startCapture(onSampleDataLisener listener);

    public native void stopCapture();

}
