/*
 * Wraps a native player that renders a movie onto an Android Surface. The native library is chosen
 * by API level: EZMediaPlayer on Lollipop and later, EZMediaPlayerJni_B5 before that. Every public
 * method first checks that the handle is not -1, so after finalize the calls do nothing and
 * perpare returns false. A Java-side state code is kept so play is skipped while already playing.
 * Only play, pause, resume and stop change that code, not native events.
 */
package cn.sytalia.mediacodec;

import android.os.Build;
import android.view.Surface;

public class EZMediaPlayer  {

    static {
        System.loadLibrary("swscale");
        System.loadLibrary("avutil");
        System.loadLibrary("swresample");
        System.loadLibrary("avcodec");
        System.loadLibrary("avformat");
        System.loadLibrary("avdevice");
        System.loadLibrary("avfilter");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            System.loadLibrary("EZMediaPlayer");
        else
            System.loadLibrary("EZMediaPlayerJni_B5");
    }

    private static String TAG = EZMediaPlayer.class.getSimpleName();
    protected long objectPointer = -1;
    protected EZMediaPlayerListener listener;
    // 2 = playing, 3 = paused, 4 = stopped
    protected int state = 0;

    public EZMediaPlayer() {
        objectPointer = docreate();
    }

    @Override
    public void finalize()
    {
        if (-1 != objectPointer) {
            dodestory();
            objectPointer = -1;
        }
    }


    public void setMovie(String scrMovie) {
        if (-1 != objectPointer) {
            dosetMovie(scrMovie);
        }

    }

    public void setSurface(Surface surface) {
        if (-1 != objectPointer) {
            dosetSurface(surface);
        }

    }

    public void setListener(EZMediaPlayerListener listener) {
        if (-1 != objectPointer) {
            // The listener is stored and registered only while the handle is live; otherwise the
            // argument is dropped.
            this.listener = listener;
            dosetListener(this.listener);
        }

    }

    public boolean perpare() {
        if (-1 != objectPointer) {
            return doperpare();
        }

        // Reached only when the native object is gone, so the native prepare result is never
        // consulted.
        return false;
    }

    public void play() {
        // Skipped when state is 2, so repeated play calls reach doplay once. After pause (3) or
        // stop (4), play calls doplay again.
        if (-1 != objectPointer && 2 != state) {
            state = 2;
            doplay();
        }

    }

    public void pause() {
        if (-1 != objectPointer) {
            // The state is set before the native call here, while resume sets it after doresume;
            // if dopause throws, state already reads 3.
            state = 3;
            dopause();
        }

    }

    public void resume() {
        if (-1 != objectPointer) {
            doresume();
            state = 2;
        }

    }

    public void stop() {
        if (-1 != objectPointer) {
            // Setting 4 lets a later play call go through, since play only rejects state 2.
            state = 4;
            dostop();
        }

    }

    public void checkoutInfos() {
        if (-1 != objectPointer) {
            docheckoutInfos();
        }

    }

    protected native long docreate();
    protected native void dosetMovie(String scrMovie);

    protected native void dosetSurface(Surface surface);

    protected native void dosetListener(EZMediaPlayerListener listener);

    protected native void dodestory();
    protected native boolean doperpare();
    protected native void doplay();
    protected native void dopause();
    protected native void doresume();
    protected native void dostop();
    protected native void docheckoutInfos();
}
