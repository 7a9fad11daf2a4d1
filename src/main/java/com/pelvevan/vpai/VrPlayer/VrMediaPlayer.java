package com.pelvevan.vpai.VrPlayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.pelvevan.vpai.websocket.MyWebSockeController;
import com.pelvevan.vpai.websocket.MyWebSocketListener;

import java.io.IOException;

public class VrMediaPlayer implements MediaPlayer.OnPreparedListener {
    private static final String TAG = "Vpai_VrMediaPlayer";
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_PREPARED = 2;
    private static final int STATUS_STARTED = 3;
    private static final int STATUS_PAUSED = 4;
    private static final int STATUS_STOPPED = 5;
    protected MediaPlayer mPlayer = null;
    private Surface mSurface;
    /**
     * Changes only through these methods, and each assignment follows its player call inside the
     * try, so a call that throws IllegalStateException leaves the old state in place.
     */
    private int mStatus = STATUS_IDLE;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    /**
     * 1 when mPlayer is a WebSocketMediaPlayer and 0 otherwise; openRemoteFile sets it together
     * with mPlayer.
     */
    private int mWebSocketPlayer = 0;
    private String mURL = null;

    public void init() {
        mStatus = STATUS_IDLE;
    }

    public void openRemoteFile(String url, MyWebSocketListener listener) {
        // An earlier player is stopped and released before it is replaced, so reopening does not
        // leave two players alive.
        if (mPlayer != null) {
            stop();
            mPlayer.release();
            mPlayer = null;
            mStatus = STATUS_IDLE;
        }

        mURL = url;
        if ( mURL.startsWith("http://") && mURL.endsWith("/Vpaimedia") ) {
            // Use WebsocketPlayer to decode Vpai Internal live event
            mPlayer = new WebSocketMediaPlayer();
            ((WebSocketMediaPlayer)mPlayer).setWebSocketListener(listener);
            mWebSocketPlayer = 1;
        } else {
            mPlayer = new MediaPlayer();
            mWebSocketPlayer = 0;
            try {
                // A failing source is only logged, and the player is kept without a data source.
                mPlayer.setDataSource(mURL);
            } catch (IOException e) {
                Log.e(TAG, " :" + e.getMessage());
            }
        }
        // For the WebSocket player this only stores the listener, because WebSocketMediaPlayer
        // overrides setOnPreparedListener.
        mPlayer.setOnPreparedListener(this);
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener infoListener) {

    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            // The surface reaches the player before setDataSource, because WebSocketMediaPlayer
            // builds its VideoPlayer from the stored surface inside setDataSource.
            mPlayer.setSurface(mSurface);
            try {
                // Here prepare only moves status to PREPARING, because
                // WebSocketMediaPlayer.prepareAsync has an empty body, and start follows at once
                // instead of waiting for onPrepared. A second setSurface rebuilds the decoders but
                // skips prepare, since status is then STARTED, and start runs the new decoders.
                if ( mWebSocketPlayer == 1 ) {
                    mPlayer.setDataSource(mURL);
                    prepare();
                    start();
                }
            } catch (IOException e) {
                Log.e(TAG, "setSurface :" + e.getMessage());
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts before the outside listener is called, so that listener always sees a
        // started player.
        mStatus = STATUS_PREPARED;
        start();
        if (mPreparedListener != null) {
            mPreparedListener.onPrepared(mp);
        }
    }

    public MediaPlayer getPlayer() {
        return mPlayer;
    }

    public MyWebSockeController getController() {
        if ( mWebSocketPlayer == 1 ) {
            return ((WebSocketMediaPlayer)mPlayer).getWebSockeController();
        }
        return null;
    }

    public void releaseController() {
        if (mWebSocketPlayer == 1 && mPlayer != null) {
            ((WebSocketMediaPlayer)mPlayer).releaseDataSource();
        }
    }

    public void prepare() {
        // Acts only from IDLE or STOPPED, so a call while preparing, playing or paused is ignored.
        if (mPlayer != null && (mStatus == STATUS_IDLE || mStatus == STATUS_STOPPED)) {
            try {
                mPlayer.prepareAsync();
                mStatus = STATUS_PREPARING;
            } catch (IllegalStateException e) {
                Log.e(TAG, "prepare() :" + e.getMessage());
            }
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
                mStatus = STATUS_STOPPED;
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop() :" + e.getMessage());
            }
        }
    }

    private void pause() {
        if (mPlayer != null) {
            try {
                mPlayer.pause();
                mStatus = STATUS_PAUSED;
            } catch (IllegalStateException e) {
                Log.e(TAG, "pause() :" + e.getMessage());
            }
        }
    }

    private void start() {
        if (mPlayer != null) {
            try {
                mPlayer.start();
                mStatus = STATUS_STARTED;
            } catch (IllegalStateException e) {
                Log.e(TAG, "start() :" + e.getMessage());
            }
        }
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        mPreparedListener = preparedListener;
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        if (mPlayer != null) {
            try {
                if ( mWebSocketPlayer == 1 ) {
                    ((WebSocketMediaPlayer)mPlayer).resume();
                } else {
                    mPlayer.start();
                }
                // Both paths end in STARTED once the call returns without IllegalStateException.
                mStatus = STATUS_STARTED;
            } catch (IllegalStateException e) {
                Log.e(TAG, "onResume() :" + e.getMessage());
            }
        }
    }

    public void onDestroy() {
        stop();
        if (mPlayer != null) {
            // The surface is detached before release, and mPlayer becomes null in any case, so the
            // null checks in stop, prepare and setSurface skip the player afterwards.
            mPlayer.setSurface(null);
            mPlayer.release();
        }
        mPlayer = null;
    }
}
