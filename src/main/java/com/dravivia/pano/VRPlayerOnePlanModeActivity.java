/*
 * Plays the video file whose path arrives in the intent extra "download_video_play_path". A native
 * Player decodes the file and a GLView draws it through the player's object pointer in its sphere
 * display mode. onCreate must find the views before initEzVRPlayer, which uses glView, and must
 * create the player before doEzPlay starts it. Player listener callbacks only post messages to a
 * Handler created on the main thread, and that Handler updates the seek bar and time labels and
 * finishes the activity. onDestroy releases both native objects and drops the references.
 */
package com.dravivia.pano;

import android.app.Activity;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sytalia.GL.GLView;
import cn.sytalia.Media.Player;

import com.dravivia.ezpano.uvc.tools.AppLog;
import com.dravivia.ezpano.uvc.tools.DateUitls;
import com.pelvevan.vpai.R;

import java.util.ArrayList;

/**
 *
 * vr全景播放界面
 */
public class VRPlayerOnePlanModeActivity extends Activity  implements View.OnClickListener{
    private String vr_play_path="";
    private ImageButton vr_play_or_pause;
    private TextView back;
    private SeekBar vr_seekbar;
    private TextView vr_play_current_time,vr_play_total_time;
    private int height=0,width=0;
    /**
     * Microseconds, copied from durationUs in onCheckoutInfo. It stays 0 until the format is
     * reported, so any time computed before then shows zero.
     */
    private float vDuration = 0;//us
    private int sampleRate = 0; //hz
    private float aDuration = 0;
    private String vMime = "";
    private String aMime = "";
    /**
     * Starts true because playback begins in onCreate and the button starts with the pause image;
     * each press of the button flips it.
     */
    private boolean isPlay=true;

    private static final int HANDLER_PARSER_DATA=10;
    private static final int HANDLER_SET_SEEKBAR_PROGRESS=11;
    private static final int HANDLER_COLOSE=12;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                // position is treated as a fraction of the clip. It is scaled by 100 for the seek
                // bar progress and multiplied by the duration in seconds for the label. For
                // example, 0.25 of a 120,000,000 µs clip gives progress 25 and a current time of
                // 30 seconds.
                case HANDLER_SET_SEEKBAR_PROGRESS:
                    float position = (float) msg.obj;
                    int p =(int) (100*position);
                    AppLog.e("yllee",""+p);
                    vr_seekbar.setProgress(p);

                    long ct = (long) (vDuration/1e6f*position);
                    vr_play_current_time.setText(DateUitls.timeToFormatStrMinAndSec(ct));
                    break;
                case  HANDLER_PARSER_DATA:
                    // Shows the total duration once onCheckoutInfo has filled vDuration.
                    vr_play_total_time.setText(DateUitls.timeToFormatStrMinAndSec((long) (vDuration/1e6f)));
                    AppLog.e("yllee","------" + (vDuration/1e6f));
                    break;
                case HANDLER_COLOSE:
                    close();
                    AppLog.d("shao","--------HANDLER_COLOSE-----");
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when the extra is missing, and the value is passed to
        // setMovie unchanged.
        vr_play_path = getIntent().getStringExtra("download_video_play_path");
        setContentView(R.layout.vr_player_layout);
        initWidget();
        initEzVRPlayer();
        doEzPlay();
    }
    public void initWidget(){
        back= (TextView) findViewById(R.id.back);
        back.setOnClickListener(this);
        vr_seekbar = (SeekBar) findViewById(R.id.vr_seekbar);
        vr_play_or_pause = (ImageButton) findViewById(R.id.vr_play_or_pause);
        vr_play_or_pause.setOnClickListener(this);
        vr_play_or_pause.setBackgroundResource(R.drawable.amba_video_pause);
        vr_play_current_time = (TextView) findViewById(R.id.vr_play_current_time);
        vr_play_total_time = (TextView) findViewById(R.id.vr_play_total_time);
        // glView is assigned here, so initWidget has to run before initEzVRPlayer.
        glView = (GLView) findViewById(R.id.vr_surface);
    }

    private GLView glView;
    private Player ezPlayer;
    public void initEzVRPlayer(){
        // The listener is built before the player exists so it can be attached right after
        // setMovie. Callbacks that affect views only send Handler messages and never touch the
        // widgets directly.
        listener=new Player.Listener() {
            @Override
            public void onError(int error, String what) {

            }

            @Override
            public void onPerpare() {

            }

            @Override
            public void onPlaying(float position) {
                Message message=new Message();
                message.what=HANDLER_SET_SEEKBAR_PROGRESS;
                message.obj=position;
                handler.sendMessage(message);
            }

            @Override
            public void onPlay() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onComplete() {
                AppLog.e("ylll","oncomplete");
                handler.sendEmptyMessage(HANDLER_COLOSE);
            }

            @Override
            public void onCheckoutInfo(ArrayList infos) {
                // Treats the first entry as the video track's MediaFormat and reads its duration,
                // size and mime type from it, then asks the Handler to show the total time.
                if(infos!=null){
                    MediaFormat mediaFormat= (MediaFormat) infos.get(0);
                    vDuration = mediaFormat.getLong("durationUs");
                    height = mediaFormat.getInteger("height");
                    width = mediaFormat.getInteger("width");
                    vMime = mediaFormat.getString("mime");
                    handler.sendEmptyMessage(HANDLER_PARSER_DATA);
                }

            }
        };
        ezPlayer=new Player();
        ezPlayer.setMovie(vr_play_path);
        // Links the GL view to the native player before the listener and display mode are set;
        // playback itself starts later in doEzPlay.
        glView.setDataSource(ezPlayer.getObjectPointer(), 0);
        ezPlayer.setListener(listener);
        glView.showSphere720();
    }
    public Player.Listener listener;
    public void doEzPlay(){
        ezPlayer.play();

    }
    public void doEzStop(){
        ezPlayer.stop();
        AppLog.d("shao","--------doEzStop-----");
    }
    public void close(){
        finish();
        AppLog.d("shao","--------close-----");
    }
    /**
     * Calls finalize on the player and the view explicitly to release them, catching any Throwable
     * that finalize declares, then clears both references.
     */
    public void reSetEzPlayer(){

        AppLog.d("shao","--------reSetEzPlayer--11111---");
            try {
                ezPlayer.finalize();
                glView.finalize();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            glView=null;
            ezPlayer=null;
            AppLog.d("shao","--------reSetEzPlayer-----");

    }

    @Override
    protected void onDestroy() {
        reSetEzPlayer();
        AppLog.d("shao","--------onDestroy-----");
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Stops the player first, then finishes through a Handler message instead of calling
            // close directly.
            case R.id.back:
                doEzStop();
                AppLog.d("shao","-------onClick-back-----");
                handler.sendEmptyMessage(HANDLER_COLOSE);
                break;
            case R.id.vr_play_or_pause:
                // Toggles between pause and resume, swapping the button image to show the action
                // the next press will take.
                if(isPlay){
                    isPlay=false;
                    vr_play_or_pause.setBackgroundResource(R.drawable.amba_video_play);
                    ezPlayer.pause();
                }else{
                    vr_play_or_pause.setBackgroundResource(R.drawable.amba_video_pause);
                    isPlay=true;
                    ezPlayer.resume();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the on-screen back button; every other key goes to the
        // default handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            doEzStop();
            AppLog.d("shao","--------onKeyDown-----");
            handler.sendEmptyMessage(HANDLER_COLOSE);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
