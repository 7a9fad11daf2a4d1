/*
 * Acts as a MediaPlayer by splitting a WebSocket stream between an AudioPlayer and a VideoPlayer.
 * The listener and the surface must be set before setDataSource, because setDataSource calls
 * resetPlayer. resetPlayer builds the VideoPlayer from the current surface and hands it the
 * listener, and setDataSource then creates the MediaWebSocketClient with that same listener.
 * Packets reach the decoders through writeRawData. start, pause, resume, stop and flush fan out to
 * both players, and stop drops them, so nothing plays again until another setDataSource.
 */
package com.pelvevan.vpai.VrPlayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.websocket.MyWebSockeController;
import com.pelvevan.vpai.websocket.MyWebSocketListener;

import java.net.URI;
import java.net.URISyntaxException;

/* MediaPlayer wrapper that plays a stream received over a WebSocket,
*  feeding the packets to separate audio and video players.
* */

public class WebSocketMediaPlayer extends MediaPlayer {

    private String TAG = "Vpai_WebSocketMediaPlayer";
    private Surface mSurface = null;
    private AudioPlayer mAudioPlayer = null;
    private VideoPlayer mVideoPlayer = null;
    private MediaWebSocketClient mDataSource = null;
    private MyWebSocketListener mWebSocketListener = null;
    private OnPreparedListener mOnPreparedListener = null;
    /**
     * Guards both the creation of mDataSource in setDataSource and the read in
     * getWebSockeController.
     */
    private Object mPlayerSyncLock = new Object();

    public WebSocketMediaPlayer() {
        Log.d(TAG, "WebSocketMediaPlayer Created");
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setDataSource(String path) {
        Log.d(TAG, "setDataSource: "+path);

        resetPlayer();
        Log.d(TAG, "WebSocketMediaPlayer connect to : " + path);

        try {
            // Use syncized Lock to keep the mDatasource Thread safe.
            synchronized (mPlayerSyncLock) {
                // An existing client is kept, so a second setDataSource with another path only
                // rebuilds the players. The new path takes effect only after releaseDataSource has
                // cleared the client.
                if ( mDataSource == null ) {
                    mDataSource = new MediaWebSocketClient(new URI(path), mWebSocketListener);
                }
            }
        } catch (URISyntaxException e) {
            // A malformed path is only printed and mDataSource stays as it was, which is null on a
            // first call, so getWebSockeController then returns null.
            e.printStackTrace();
        }
    }

    public void resetPlayer() {
        // Old players are stopped before they are replaced, so a rebuild does not leave an earlier
        // decoder running.
        if ( mAudioPlayer != null ) {
            mAudioPlayer.stop();
            mAudioPlayer = null;
        }
        if ( mVideoPlayer != null ) {
            mVideoPlayer.stop();
            mVideoPlayer = null;
        }

        mAudioPlayer = new AudioPlayer();
        mVideoPlayer = new VideoPlayer(mSurface, mAudioPlayer);
        mVideoPlayer.setWebSocketListener(mWebSocketListener);
    }

    public void releaseDataSource() {
        // Drop the reference to the WebSocket client.
        mDataSource = null;
    }

    public void setWebSocketListener(MyWebSocketListener listener) {
        mWebSocketListener = listener;
    }

    public MyWebSockeController getWebSockeController() {
        synchronized (mPlayerSyncLock) {
            return mDataSource;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    @Override
    public void prepareAsync() {

    }

    @Override
    public boolean isPlaying() {
        // The audio player answers whenever it exists, and the video player is asked only when
        // there is no audio player.
        if( mAudioPlayer != null ) {
            return mAudioPlayer.isPlaying();
        } else if ( mVideoPlayer != null ) {
            return mVideoPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void start() {
        // The video player is not started when the audio player fails to start.
        if ( mAudioPlayer != null && mAudioPlayer.start() != 0 ) {
            Log.e(TAG, "AudioPlayer Start Failed");
        } else if ( mVideoPlayer != null && mVideoPlayer.start() != 0 ) {
            Log.e(TAG, "VideoPlayer Start Failed");
        }
    }

    @Override
    public void pause() {
        if ( mAudioPlayer != null ) {
            mAudioPlayer.pause();
        }
        if ( mVideoPlayer != null ) {
            mVideoPlayer.pause();
        }
    }

    public void resume() {
        if ( mAudioPlayer != null ) {
            mAudioPlayer.resume();
        }
        if ( mVideoPlayer != null ) {
            mVideoPlayer.resume();
        }
    }

    @Override
    public void stop() {
        if ( mAudioPlayer != null ) {
            if ( mAudioPlayer.stop() != 0 ) {
                Log.e(TAG, "AudioPlayer stop Failed");
            }
            // References are dropped even when stop reports a failure, so a second stop does
            // nothing and start does nothing until resetPlayer creates new players.
            mAudioPlayer = null;
        }
        if ( mVideoPlayer != null ) {
            if ( mVideoPlayer.stop() != 0 ) {
                Log.e(TAG, "VideoPlayer stop Failed");
            }
            mVideoPlayer = null;
        }
    }

    @Override
    public void release() {
        // Releasing only stops the decoders, and the WebSocket client is left for
        // releaseDataSource to drop.
        stop();
    }

    public void flush() {
        if ( mVideoPlayer != null ) {
            mVideoPlayer.flush();
        }
        if ( mAudioPlayer != null ) {
            mAudioPlayer.flush();
        }
    }

    /**
     * Type 0 goes to the video player and type 1 to the audio player, while any other type is
     * dropped but still returns 0. For example, type 1 with pts 40 calls addAudioPacket(data, 40).
     * The result is -1 only for null data.
     */
    public int writeRawData(byte[] data, int length, int type, int pts) {
        if ( data == null ) {
            return -1;
        }

        // VideoPlayer
        if ( mVideoPlayer != null ) {
            if ( type == 0 ) { // Video
                mVideoPlayer.addVideoPacket(data, pts);
            }
        }
        // AudioPlayer
        if ( mAudioPlayer != null ) {
            if ( type == 1 ) {
                mAudioPlayer.addAudioPacket(data, pts);
            }
        }
        return 0;
    }
}
