/*
 * Callbacks passed to EZMediaPlayer.setListener for preparation, stream size and duration,
 * playback position and completion.
 */
package cn.sytalia.mediacodec;

import java.util.EventListener;

public interface EZMediaPlayerListener extends EventListener {

    abstract void onPerpare();
    abstract void onCheckoutInfo(int w, int h, float duration);
    abstract void onPlayPositionChanged(float position);
    abstract void onPlayComplete();
}
