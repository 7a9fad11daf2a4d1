/*
 * A RelativeLayout that inflates a progress bar and a SphericalMediaPlayer, and connects that
 * renderer to a VrMediaPlayer. Surface-texture callbacks forward size changes, availability and
 * destruction to the renderer. When the renderer calls onPrepareMedia, its decode surface is
 * stored and handed to the VrMediaPlayer. startVideo also hands over any stored surface, so the
 * surface reaches the player whichever of the two happens first. Lifecycle and mode calls delegate
 * to the two objects.
 */
package com.pelvevan.vpai.VrPlayer;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;
import com.pelvevan.vpailib.vpaiinterface.IOnPrepareMediaCallback;
import com.pelvevan.vpailib.vpaiinterface.SphericalMediaPlayer;

public class VideoView extends RelativeLayout {
    public ProgressBar mProgressBar = null;
    private static final String TAG = "Vpai_VideoView";
    private SphericalMediaPlayer mSphericalMediaPlayer;
    /**
     * Created with the view, so getPlayer() never returns null.
     */
    private VrMediaPlayer mVrMediaPlayer = new VrMediaPlayer();
    private Surface mSurface = null;
    private Context mContext;
    private MediaPlayer.OnPreparedListener mPreparedListener;
    private MyWebSocketListener mWebSocketListener = null;

    public VideoView(Context context) {
        super(context);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Every constructor routes here; the progress bar starts hidden.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.videoview, this);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgressBar.setVisibility(View.INVISIBLE);
        initSphericalMediaPlayer();
    }

    private void initSphericalMediaPlayer() {
        TextureView.SurfaceTextureListener surfacelistener = new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                mSphericalMediaPlayer.updatePending(width, height);
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                Log.d(TAG, "onSurfaceTextureDestroyed()");
                mSphericalMediaPlayer.releaseResources();
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "onSurfaceTextureAvailable()");
                mSphericalMediaPlayer.surfaceAvailable(surface, width, height, 0);
                // The interactive mode is re-read from Config every time a surface becomes
                // available.
                mSphericalMediaPlayer.setInteractiveMode(Config.instance().getPlayerInteractiveMode());
            }
        };

        IOnPrepareMediaCallback prepareCallback = new IOnPrepareMediaCallback(){

            @Override
            public void onPrepareMedia() {
                Log.d(TAG, "onPrepareMedia()");
                // May run before or after startVideo, which is why the surface is kept in a field.
                mSurface = mSphericalMediaPlayer.getVideoDecodeSurface();
                mVrMediaPlayer.setSurface(mSurface);
            }

        };

        mSphericalMediaPlayer = (SphericalMediaPlayer) findViewById(R.id.spherical_media_player);
        mSphericalMediaPlayer.setSurfaceTextureListener(surfacelistener);
        mSphericalMediaPlayer.setOnPrepareMediaCallback(prepareCallback);
    }

    public void setOnGestureListener(IGestureListener listener) {
        if (mSphericalMediaPlayer != null) {
            mSphericalMediaPlayer.setOnGestureListener(listener);
        }
    }

    /**
     * Stored and passed to the player only in startVideo, so it must be set before that call;
     * always returns 0.
     */
    public int setWebSocketListener(MyWebSocketListener listener) {
    	mWebSocketListener = listener;
        return 0;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener preparedListener) {
        mPreparedListener = preparedListener;
    }

    public void startVideo(Uri url) {
        // A null url does nothing.
        if (url != null) {
            Log.d(TAG, "VideoView startVideo url = " + url.toString());

            mVrMediaPlayer.openRemoteFile(url.toString(), mWebSocketListener);
            mVrMediaPlayer.prepare();

            // Empty callback, so video size changes are ignored.
            MediaPlayer.OnVideoSizeChangedListener sizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                }
            };

            mVrMediaPlayer.getPlayer().setOnVideoSizeChangedListener(sizeListener);
            // Covers the case where onPrepareMedia delivered the surface before this call.
            if(mSurface != null)
                mVrMediaPlayer.setSurface(mSurface);
        }
    }

    public VrMediaPlayer getPlayer() {
        return mVrMediaPlayer;
    }

    public void onResume(Activity act) {
        mVrMediaPlayer.onResume();
    }

    public void onPause(Activity act) {
        mVrMediaPlayer.onPause();
    }

    public void onDestroy() {
        // The player is torn down before the renderer that owns its surface.
        mVrMediaPlayer.onDestroy();
        mSphericalMediaPlayer.onDestroy();
    }

    public int getDisplayMode() {
        return mSphericalMediaPlayer.getDisplayMode();
    }

    public void setDisplayMode(int mode) {
        if (mSphericalMediaPlayer != null) {
            mSphericalMediaPlayer.setDisplayMode(mode);
        }
    }

    public void setInteractiveMode(int mode) {
        if (mSphericalMediaPlayer != null) {
            mSphericalMediaPlayer.setInteractiveMode(mode);
        }
    }

    public void setProjectionMode(int mode) {
        Log.d(TAG, "setProjectionMode() projectionMode=" + mode);

        if (mSphericalMediaPlayer != null) {
            mSphericalMediaPlayer.setProjectionMode(mode);
        }
    }
}
