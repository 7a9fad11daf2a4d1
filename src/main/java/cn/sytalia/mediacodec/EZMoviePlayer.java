/*
 * Wraps a native movie player that draws onto a Surface. The native object is created in a field
 * initializer and destroyed by finalize. On Lollipop and later, the static block loads the
 * avutil-family libraries and EZMediaPlayer. On older releases it loads nothing, and loadLibraries
 * must run before the first instance is made, or docreate has no native implementation. Unlike
 * EZMediaPlayer, the public methods pass straight to native code with no handle check. getState
 * turns the native int code into an EZMoviePlayerState.
 */
package cn.sytalia.mediacodec;

import android.content.Context;
import android.os.Build;
import android.view.Surface;

import com.dravivia.ezpano.uvc.tools.CommonUtils;

import java.util.ArrayList;
import java.util.EventListener;

public class EZMoviePlayer {

    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            System.loadLibrary("swscale");
            System.loadLibrary("avutil");
            System.loadLibrary("swresample");
            System.loadLibrary("avcodec");
            System.loadLibrary("avformat");
            System.loadLibrary("avdevice");
            System.loadLibrary("avfilter");
            System.loadLibrary("EZMediaPlayer");
        }
    }

    private static String TAG = EZMoviePlayer.class.getSimpleName();
    /**
     * Runs during construction, so the native library must already be loaded when new
     * EZMoviePlayer() is called. -1 marks a destroyed object.
     */
    protected long objectPointer = docreate();
    protected Listener listener;

    public EZMoviePlayer() {
    }

    @Override
    public void finalize()
    {
        if (-1 != objectPointer) {
            try {
                // An exception from the parent finalizer is printed and swallowed, so dodestory
                // still runs.
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            dodestory();
            objectPointer = -1;
        }
    }

    /**
     * 设置编解码类型
     * @param softCoder
     */
    public void setSoftCoder(boolean softCoder)
    {
        dosetCoder(softCoder);
    }

    public void setMovie(String scrMovie) {
        dosetMovie(scrMovie);
    }

    public void setSurface(Surface surface) {
        dosetSurface(surface);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        dosetListener(this.listener);
    }

    public boolean perpare() {
        // Returns the native result unchanged, with no check on the handle.
        return doperpare();
    }

    public void shutdown()
    {
        doshutdown();
    }

    public void play() {
        doplay();
    }
    public void play(onStartListener l)
    {
        // Registers the start callback before playback is requested, so it is set when doplay
        // runs.
        dosetOnStartListener(l);
        doplay();
    }

    /**
     * 从beginTime ~ endTime播放
     * @param beginTime
     * @param endTime
     */
    public void playBetween(float beginTime,float endTime)
    {
        // Both times go to native code unchecked; nothing here enforces that beginTime is below
        // endTime.
        doplayBetween(beginTime,endTime);
    }

    public void pause() {
        dopause();
    }

    public void resume() {
        doresume();
    }

    public void stop() {
        dostop();
    }

    public boolean seekTo(float time)
    {
        // Returns the native result as the outcome of the seek.
        return doseekTo(time);
    }

    public void rewind()
    {
        dorewind();
    }

    public EZMoviePlayerState getState()
    {
        // Starts as Inited so an unknown code also reads as Inited instead of throwing. For
        // example, 3 maps to Paused, while 7 or -1 hit the default case and stay Inited.
        EZMoviePlayerState state = EZMoviePlayerState.Inited;
        int st = dogetState();
        switch (st)
        {
            case 0:
                state = EZMoviePlayerState.Inited;
                break;
            case 1:
                state = EZMoviePlayerState.StatePerpared;
                break;
            case 2:
                state = EZMoviePlayerState.Playing;
                break;
            case 3:
                state = EZMoviePlayerState.Paused;
                break;
            case 4:
                state = EZMoviePlayerState.WillStop;
                break;
            case 5:
                state = EZMoviePlayerState.Stopped;
                break;
            default:
                break;
        }

        return state;
    }

    public void stop(onCompleteListener l)
    {
        // Registers the completion callback before stopping, matching the order used by
        // play(onStartListener).
        dosetOnCompleteListener(l);
        dostop();
    }


    public interface Listener extends EventListener {

        abstract void onPerpare();
        abstract void onStart();
        abstract void onCheckoutInfo(int w, int h, float duration);
        abstract void onPlaying(float position);
        abstract void onStop();
        abstract void onError(int errCode,String errMsg);
        abstract void onComplete();
    }

    /**
     * 运行状态
     */
    public enum EZMoviePlayerState
    {
        Inited,
        StatePerpared,
        Playing,
        Paused,
        WillStop,
        Stopped
    }


    public interface onCompleteListener
    {
        void onComplete();
    }

    public interface onStartListener
    {
        void onStart();
    }


    public static void loadLibraries(Context context)
    {
        // Acts only below Lollipop; on newer releases the static block has already loaded the
        // libraries, so this does nothing.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            ArrayList<String> libs = new ArrayList<String>();
            libs.add("libswscale.so");
            libs.add("libavutil.so");
            libs.add("libswresample.so");
            libs.add("libavcodec.so");
            libs.add("libavformat.so");
            libs.add("libavdevice.so");
            libs.add("libavfilter.so");
            libs.add("libEZMediaPlayerJni_B5.so");
            // The app's private data directory; each library is copied there because System.load
            // needs an absolute path.
            String dataDir = context.getApplicationInfo().dataDir;

            for (int i = 0; i < libs.size(); i++) {
                System.out.println("data_dir="+dataDir);
                // Each library is copied and then loaded in list order, so swscale loads first and
                // the JNI library loads last, after every library listed before it.
                CommonUtils.copyFileFromAssets(context, libs.get(i), dataDir + "/" + libs.get(i));
                System.load(dataDir + "/" + libs.get(i));
            }
        }
    }


    //------------------native interface--------------------------------

    protected native long docreate();
    protected native void dosetCoder(boolean softCoder);
    protected native void dosetMovie(String scrMovie);
    protected native void dosetSurface(Surface surface);
    protected native void dosetListener(Listener listener);
    protected native void doshutdown();
    protected native boolean doperpare();
    protected native void doplay();
    protected native void doplayBetween(float timeBegin,float timeEnd);
    protected native void dopause();
    protected native void doresume();
    protected native void dostop();
    protected native boolean doseekTo(float pos);
    protected native void dorewind();
    protected native void dosetOnCompleteListener(onCompleteListener listener);
    protected native void dosetOnStartListener(onStartListener listener);
    protected native void dodestory();
    protected native int dogetState();
}
