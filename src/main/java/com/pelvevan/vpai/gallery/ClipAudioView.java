/*
 * Compound view that plays an audio file in a loop inside a span chosen on its ClipAudioBar, and
 * shows the span start and the total length. setClipAudioFile prepares a MediaPlayer
 * asynchronously. Once it is prepared, playback starts, the bar receives the duration, and a
 * handler tick runs once per second to keep the position inside the span and move the bar's
 * marker. The bar reports span changes through onTimeChange, and releasing a handle seeks the
 * player to that end. stopMusic releases the player and stops the tick; a later setClipAudioFile
 * creates a new player.
 */
package com.pelvevan.vpai.gallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvevan.vpai.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class ClipAudioView extends RelativeLayout implements
        ClipAudioBar.OnTimeChangeListener {
    private TextView mClipAudioTime;
    private TextView mTotalTime;
    private ClipAudioBar mClipAudioBar;
    private MediaPlayer mMusicPlayer;
    private File mAudioFile;
    private long mTime;
    private long mStartTime = 0;
    private long mEndTime = 0;

    private final static int MSG_PROGRESS = 0x110;

    /**
     * Bound to the looper of the thread that constructs the view, so ticks and player calls run on
     * that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
                        // mEndTime of zero means no span has been reported yet, so the position is
                        // neither clamped nor shown.
                        if (mEndTime != 0) {
                            long progress = mMusicPlayer.getCurrentPosition();
                            // A position before the start or past the end jumps back to the start,
                            // so playback loops within the span; with a span of 15000–25000 ms,
                            // position 25400 seeks to 15000. The check runs once per second, so
                            // playback can pass the end by up to about a second.
                            if (progress < mStartTime) {
                                mMusicPlayer.seekTo((int) mStartTime);
                                progress = mStartTime;
                            }

                            if (progress > mEndTime) {
                                mMusicPlayer.seekTo((int) mStartTime);
                                progress = mStartTime;
                            }
                            mClipAudioBar.setProgressTime(progress);
                        }
                    }
                    // Removing before re-sending keeps a single pending tick; the tick keeps
                    // reposting itself, even while nothing plays, until stopMusic removes it.
                    removeMessages(MSG_PROGRESS);
                    sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
                    break;
            }
        }
    };

    public ClipAudioView(Context context) {
        super(context);
        initView();
    }

    public ClipAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClipAudioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setClipAudioFile(File file) {
        mAudioFile = file;

        // The listeners are attached only when the player is created; an existing player is reset
        // to the idle state so setDataSource can be called again.
        if (mMusicPlayer == null) {
            mMusicPlayer = new MediaPlayer();
            mMusicPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // setTimeLength resets the bar's span to start at zero, which reports
                            // new times through onTimeChange.
                            mMusicPlayer.start();
                            mHandler.removeMessages(MSG_PROGRESS);
                            mHandler.sendEmptyMessage(MSG_PROGRESS);
                            mTime = mMusicPlayer.getDuration();
                            mClipAudioBar.setTimeLength(mTime);

                            DecimalFormat df = new DecimalFormat();
                            df.applyPattern("0.0");
                            // Shows seconds with one decimal; for example, 61234 ms shows 61.2.
                            mTotalTime.setText("总长度: " + df.format(mTime / 1000f) + "秒");
                        }
                    });
            mMusicPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (mMusicPlayer != null) {
                                // When the file ends, playback restarts from the span start.
                                mMusicPlayer.seekTo((int) mStartTime);
                                mMusicPlayer.start();
                            }

                        }
                    });
        } else {
            mMusicPlayer.reset();
        }

        // Exceptions are only printed; after a failure no prepare takes place, so onPrepared never
        // fires and the bar keeps its previous duration.
        try {
            mMusicPlayer.setDataSource(mAudioFile.getAbsolutePath());
            mMusicPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopMusic() {
        if (mMusicPlayer != null) {
            // Setting the field to null makes the tick and the listeners skip the player from now
            // on.
            mMusicPlayer.reset();
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        mHandler.removeMessages(MSG_PROGRESS);
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    @Override
    public void onTimeChange(long start, long end) {
        mStartTime = start;
        mEndTime = end;
        DecimalFormat df = new DecimalFormat();
        df.applyPattern("0.0");
        mClipAudioTime
                .setText("起始点: " + df.format(start / 1000f) + "秒");
    }

    @Override
    public void onBarLeftUp() {
        // Seeks to the span start and moves the marker there at once instead of waiting for the
        // next tick; onBarRightUp does the same for the end.
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo((int) mStartTime);
            mClipAudioBar.setProgressTime(mStartTime);
        }
    }

    @Override
    public void onBarRightUp() {
        if (mMusicPlayer != null) {
            mMusicPlayer.seekTo((int) mEndTime);
            mClipAudioBar.setProgressTime(mEndTime);
        }

    }

    /**
     * Inflates clip_audio_view into this layout, which must contain the three ids looked up below,
     * and registers this view as the bar's listener.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clip_audio_view, this);
        mClipAudioTime = (TextView) findViewById(R.id.clip_audio_time);
        mTotalTime = (TextView) findViewById(R.id.total_audio_time);
        mClipAudioBar = (ClipAudioBar) findViewById(R.id.clip_audio_bar);
        mClipAudioBar.setOnTimeChangeListener(this);
    }
}
