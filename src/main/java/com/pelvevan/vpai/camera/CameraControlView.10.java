package com.pelvevan.vpai.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.cloud.JSKit;
import com.dravivia.pano.PreviewBackCall;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiApplication;
import com.pelvevan.vpai.VpaiWebSocketClient;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.VrPlayer.WebSocketMediaPlayer;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.util.SoundPoolUtil;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpai.widget.ToastUtil;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;
import com.pelvevan.vpailib.vpaiinterface.RecorderStatusListener;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

public class CameraControlView extends IPagerView implements View.OnClickListener,
        MyWebSocketListener, IGestureListener {

    private MainActivity mMainActivity;
    private VideoView mCameraView;
    private ImageButton img_resolution;
    private ImageButton img_model;
    private ImageButton img_delay;
    private ImageView mButtonRecent;
    private LinearLayout mControlview;
    private RelativeLayout slideRelativeLayout;
    private FrameLayout mSlideBG;
    PreviewBackCall previewBackCall;

    private FlexibleRecorder mRecorder;
    private LiveStreamer mStreamer;
    private boolean isVideoing = false;
    // 0: not recording, 2: recording
    private int mRecordStatus;
    private ImageButton mButtonRecord;
    private TextView mRecordStatusText;
    private int mCheckStorageTime;
    private String mOldResolution;
    private boolean mLiveStreamBroadcastLiving;
    private ProgressDialog mProgressDialog;

    private int mCountdownNum;
    private PopupWindow mPopWindow;
    private static int checkedResolutionItem = 0;//0为1920，1为2048
    private static int checkedModelItem = 0;//0为平面，1为小行星，2为球面

    Handler mHandler;

    /**
     * Posts to mHandler so it can be called from non-UI threads; mHandler must be set before use.
     */
    private void setRecordBtnVisible(boolean visible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    mButtonRecord.setVisibility(View.VISIBLE);
                } else {
                    mButtonRecord.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setRecentBtnVisible(boolean visible) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    mButtonRecent.setVisibility(View.VISIBLE);
                } else {
                    mButtonRecent.setVisibility(View.GONE);
                }
            }
        });
    }

    private void feedBackDevicesInfo() {
        // Runs at most until VPaiApplication.hasFeedBack is set. Cached device info is used when
        // present; otherwise it is requested and the result is handled on mHandler's thread.
        if (RemoteCameraConnectManager.instance() != null
                && !VPaiApplication.hasFeedBack) {
            DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
            if (devinfo != null) {
                VPaiApplication.mDeviceID = devinfo.deviceid;
                VPaiApplication.mDeviceMAC = devinfo.mac;
                // Checked again because the flag can change between the outer test and this point.
                if (!VPaiApplication.hasFeedBack) {
                    JSKit jsKit = new JSKit(mMainActivity);
                    jsKit.getLinkInfo();
                }
            } else {
                // The reply arrives on the socket callback thread. The parse happens there, and
                // the static fields and JSKit are set and used only inside the posted Runnable.
                RemoteCameraConnectManager.instance().getDeviceInfo(new VpaiWebSocketClient.VPaiWebSocketResult() {
                    @Override
                    public void onMessageResult(final String json) {
                        RemoteCameraConnectManager.instance().onDevicesInfo(json);
                        final DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (devinfo != null) {
                                    VPaiApplication.mDeviceID = devinfo.deviceid;
                                    VPaiApplication.mDeviceMAC = devinfo.mac;
                                    if (!VPaiApplication.hasFeedBack) {
                                        JSKit jsKit = new JSKit(mMainActivity);
                                        jsKit.getLinkInfo();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Switches to 2048x1024. The order matters: pause the view, stop preview, flush, store the
     * preference, resume, reset the player if the size changed, then restart preview.
     * checkedResolutionItem is not updated here.
     */
    private void choise2048resolution() {
        mCameraView.onPause(mMainActivity);
        boolean isUSBCamera = RemoteCameraConnectManager.instance().isUsbCamera();
        // Preview is stopped for non-USB cameras always, but for a USB camera only when neither a
        // recorder nor a streamer holds it, so an active recording or stream is not cut off by a
        // resolution change.
        if (!isUSBCamera || (mRecorder == null && mStreamer == null))
            stopPreview();
        // Buffered frames are flushed before the resolution preference changes so the player does
        // not keep decoding frames of the old size.
        if (mCameraView.getPlayer() != null
                && mCameraView.getPlayer().getPlayer() != null) {
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).flush();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("CAMERA_RESOLUTION", "2048x1024");
        // commit() writes synchronously, so the new value is stored before onResume below reads
        // the preferences.
        ed.commit();
        mCameraView.onResume(mMainActivity);
        // The player is only reset and restarted when the chosen resolution differs from
        // mOldResolution; picking the current one again just resumes the view. mOldResolution must
        // be non-null here or this throws.
        if (!mOldResolution.equals("2048x1024")
                && mCameraView.getPlayer() != null
                && mCameraView.getPlayer().getPlayer() != null) {
            Log.d("Vpai_CameraControlView", "resetplayer");
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).resetPlayer();
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).start();
        }
        startPreview();
        img_resolution.setImageDrawable(getResources().getDrawable(R.drawable.resolution_2048));
    }

    /**
     * Switches to 1920x960 with the same step order as the 2048 path. checkedResolutionItem is not
     * updated here.
     */
    private void choise1920resolution() {
        mCameraView.onPause(mMainActivity);
        boolean isUSBCamera = RemoteCameraConnectManager.instance().isUsbCamera();
        // Same rule as the 2048 path: a USB camera in use by a recorder or streamer keeps its
        // preview running.
        if (!isUSBCamera || (mRecorder == null && mStreamer == null))
            stopPreview();
        if (mCameraView.getPlayer() != null
                && mCameraView.getPlayer().getPlayer() != null) {
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).flush();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("CAMERA_RESOLUTION", "1920x960");
        ed.commit();
        mCameraView.onResume(mMainActivity);
        // Reset happens only on an actual change from mOldResolution; mOldResolution must not be
        // null.
        if (!mOldResolution.equals("1920x960")
                && mCameraView.getPlayer() != null
                && mCameraView.getPlayer().getPlayer() != null) {
            Log.d("Vpai_CameraControlView", "resetplayer");
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).resetPlayer();
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).start();
        }
        startPreview();
        img_resolution.setImageDrawable(getResources().getDrawable(R.drawable.resolution_1920));
    }


    public void setPreviewBackCall(PreviewBackCall previewBackCall) {
        this.previewBackCall = previewBackCall;
    }

    /**
     * Rounds to the nearest pixel. For example, 170 dp at density 2.0 gives (int)(340 + 0.5) =
     * 340, and 10 dp at density 1.5 gives 15.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void showResolutionPopupWindow() {

        final View viewResolution = LayoutInflater.from(mMainActivity).inflate(R.layout.vpai_resolution_pw_layout, null);
        // Each popup replaces mPopWindow, and the item handlers dismiss whatever mPopWindow points
        // to at the time of the click.
        mPopWindow = new PopupWindow(viewResolution);
        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int popWidth = dip2px(mMainActivity, 170);
        mPopWindow.setWidth(popWidth);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rL1 = (RelativeLayout) viewResolution.findViewById(R.id.pw_layout_one);
        RelativeLayout rL2 = (RelativeLayout) viewResolution.findViewById(R.id.pw_layout_two);
        TextView tv1 = (TextView) viewResolution.findViewById(R.id.pw_txt_one);
        TextView tv2 = (TextView) viewResolution.findViewById(R.id.pw_txt_two);
        ImageView img1 = (ImageView) viewResolution.findViewById(R.id.pw_img_one);
        ImageView img2 = (ImageView) viewResolution.findViewById(R.id.pw_img_two);
        // Any value other than 0 highlights the 2048 row.
        if (checkedResolutionItem == 0) {
            tv1.setTextColor(getResources().getColor(R.color.connect_yellow));
            img1.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
        } else {
            tv2.setTextColor(getResources().getColor(R.color.connect_yellow));
            img2.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
        }

        rL1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                choise1920resolution();
            }
        });
        rL2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
                choise2048resolution();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a tap outside or the back key dismiss the
        // popup.
        mPopWindow.setFocusable(true);
        // Offset 10 dp left and 4 dp below the anchor button.
        mPopWindow.showAsDropDown(img_resolution, -dip2px(mMainActivity, 10), dip2px(mMainActivity, 4));
    }

    private void showModelPopupWindow() {
        // 引入窗口配置文件
        View contentView = LayoutInflater.from(mMainActivity).inflate(R.layout.vpai_model_pw_layout, null);
        mPopWindow = new PopupWindow(contentView);
        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int popWidth = dip2px(mMainActivity, 170);
        mPopWindow.setWidth(popWidth);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rL1 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_plan);
        RelativeLayout rL2 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_planet);
        RelativeLayout rL3 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_ball);
        TextView tv1 = (TextView) contentView.findViewById(R.id.pw_txt_plan);
        TextView tv2 = (TextView) contentView.findViewById(R.id.pw_txt_planet);
        TextView tv3 = (TextView) contentView.findViewById(R.id.pw_txt_ball);
        ImageView img1 = (ImageView) contentView.findViewById(R.id.pw_img_plan);
        ImageView img2 = (ImageView) contentView.findViewById(R.id.pw_img_planet);
        ImageView img3 = (ImageView) contentView.findViewById(R.id.pw_img_ball);

        // Values outside 0 to 2 leave every row unhighlighted.
        switch (checkedModelItem) {
            case 0:
                tv1.setTextColor(getResources().getColor(R.color.connect_yellow));
                img1.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
                break;
            case 1:
                tv2.setTextColor(getResources().getColor(R.color.connect_yellow));
                img2.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
                break;
            case 2:
                tv3.setTextColor(getResources().getColor(R.color.connect_yellow));
                img3.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
                break;
            default:
                break;
        }
        rL1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // checkedModelItem is static, so the selected mode is kept across instances of
                // this view.
                checkedModelItem = 0;
                mPopWindow.dismiss();
                mCameraView.setProjectionMode(0);
                changeProjectionModeViews(0);

            }
        });
        rL2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedModelItem = 1;
                mPopWindow.dismiss();
                mCameraView.setProjectionMode(1);
                changeProjectionModeViews(1);
            }
        });
        rL3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedModelItem = 2;
                mPopWindow.dismiss();
                mCameraView.setProjectionMode(2);
                changeProjectionModeViews(2);
            }
        });

        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.showAsDropDown(img_model, -dip2px(mMainActivity, 10), dip2px(mMainActivity, 4));

    }

    private void showDelayPopupWindow() {
        // 引入窗口配置文件
        final View viewResolution = LayoutInflater.from(mMainActivity).inflate(R.layout.vpai_delay_pw_layout, null);
        mPopWindow = new PopupWindow(viewResolution);
        DisplayMetrics dm = new DisplayMetrics();
        mMainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int popWidth = dip2px(mMainActivity, 170);
        mPopWindow.setWidth(popWidth);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rL1 = (RelativeLayout) viewResolution.findViewById(R.id.pw_layout_one);
        RelativeLayout rL2 = (RelativeLayout) viewResolution.findViewById(R.id.pw_layout_two);
        rL1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is set before onClickTakePicture so that the countdown reads the
                // chosen 5 or 10 seconds.
                mCountdownNum = 5;
                onClickTakePicture();
                mPopWindow.dismiss();
            }
        });
        rL2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCountdownNum = 10;
                onClickTakePicture();
                mPopWindow.dismiss();
            }
        });
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.showAsDropDown(img_delay, -dip2px(mMainActivity, 10), dip2px(mMainActivity, 4));

    }

    private void pushOutSlideLayout() {
        // The panel is moved +220 dp on X and hidden only when the animation ends.
        // pushInSlideLayout moves it by -220 dp, so the two must stay paired.
        float bb = dip2px(getContext(), 220);

        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(slideRelativeLayout, "translationX", bb);
        objectAnimator1.setDuration(300).start();

        // The listener is attached after start(). It still receives onAnimationEnd because the
        // animation runs on later frames.
        objectAnimator1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                slideRelativeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        ObjectAnimator oaForBgOut = ObjectAnimator.ofFloat(mSlideBG, "alpha", 1f, 0f);
        oaForBgOut.setDuration(300).start();
        oaForBgOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mSlideBG.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void pushInSlideLayout() {
        // The view is made visible before it is animated, so the slide-in can be seen.
        slideRelativeLayout.setVisibility(View.VISIBLE);
        float aa = dip2px(getContext(), 220);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideRelativeLayout, "translationX", -aa);
        objectAnimator.setDuration(300).start();

        // The background is made visible before its fade from 0 to 1; pushOutSlideLayout hides it
        // again at alpha 0.
        mSlideBG.setVisibility(View.VISIBLE);
        ObjectAnimator oaForBgIn = ObjectAnimator.ofFloat(mSlideBG, "alpha", 0f, 1f);
        oaForBgIn.setDuration(300).start();
        oaForBgIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {


            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    /**
     * Ends a YouTube broadcast off the UI thread. params[0] must be the broadcast id.
     * mProgressDialog must already exist because onPreExecute uses it without a null check.
     */
    private class StopLiveStreamEventAsyncTask extends AsyncTask<String, Void, Void> {

        String broadcastId = null;
        boolean isOk = false;
        int errCode = -1;

        @Override
        protected void onPreExecute() {
            mProgressDialog.setMessage(getResources().getString(R.string.livestream_stopping_youtube));
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            broadcastId = params[0];
            try {
                YouTubeApi.endEvent(broadcastId);
                isOk = true;
            } catch (GoogleJsonResponseException ge) {
                if (ge != null) {
                    String msg = ge.getMessage();
                    Log.d("Vpai_CameraControlView", "GoogleJsonResponseException:" + msg);
                    // A "redundantTransition" error is treated like success; errCode is left at -1
                    // so onPostExecute takes the stopped branch.
                    if (msg != null && msg.contains("redundantTransition")) {
                        errCode = -1;
                    }
                }
            } catch (Exception e) {
                // -2 marks any failure other than a Google JSON error and is shown in the error
                // toast.
                errCode = -2;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // errCode stays -1 both on success and on a "redundantTransition" response, which
            // counts as stopped. Only other failures, with errCode -2 or a Google error without
            // that text (still -1 but isOk false, so it is also treated as stopped), reach the
            // error toast. In practice only the generic Exception path shows it.
            if (!isOk && errCode != -1) {
                ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped_err,
                        "" + errCode), 0);
            } else {
                ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped), 0);

                mLiveStreamBroadcastLiving = false;
                mControlview.setVisibility(View.VISIBLE);
                setTakePictureBtnVisible(true);
                setRecordBtnVisible(true);
                // After a stream ends, a USB camera never shows the recent button, while other
                // cameras always do.
                if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                    setRecentBtnVisible(false);
                } else {
                    setRecentBtnVisible(true);
                }
                showPreviewContent();
                // Clearing mOldResolution makes it differ from both "1920x960" and "2048x1024", so
                // the next resolution choice always resets the player.
                mOldResolution = "";
                doPlay();
            }

        }
    }

    public interface OnLiveStreamStatusCallback {
        void onLiveStreamStatusChanged(int liveStreamStatus);
    }

    private class MyListener implements RecorderStatusListener {

        @Override
        public void onStart(int status) {
            Log.d("Vpai_CameraControlView", "Recorder onStart status = " + status);
            // Status 0 means the recorder started; any other value is reported through printError
            // and photos are allowed again.
            if (status == 0) {
                isVideoing = true;
                setTakePictureBtnVisible(false);
                // The start sound plays only on a change into recording (status 2), so a repeated
                // onStart does not play it twice.
                if (mRecordStatus != 2) {
                    SoundPoolUtil.playSound4Record();
                    mRecordStatus = 2;
                }
                // -1 resets the storage check counter for the new recording.
                mCheckStorageTime = -1;
                Message m = Message.obtain();
                m.what = 1005;
                // Message 1005 carries elapsed seconds in arg1, so 0 starts the displayed timer.
                m.arg1 = 0;
                mHandler.sendMessage(m);
            } else {
                isVideoing = false;
                setTakePictureBtnVisible(true);
                printError(status);
            }
        }

        @Override
        public void onStop(int status) {
            Log.d("Vpai_CameraControlView", "Recorder onStop status = " + status);
            // isVideoing is cleared whatever the status. Only status 0 resets the record UI; on
            // error mRecordStatus keeps its old value.
            isVideoing = false;
            if (status == 0) {
                mRecordStatus = 0;
                SoundPoolUtil.playSound4StopRecord();
                // View changes are posted because recorder callbacks may not arrive on the UI
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecordStatusText.setVisibility(View.GONE);
                        Toast.makeText(getContext(), getContext().getString(R.string.record_ok), Toast.LENGTH_SHORT).show();
                        mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
                    }
                });
            } else {
                printError(status);
            }
            mCheckStorageTime = -1;
            setTakePictureBtnVisible(true);
        }

        @Override
        public void onRecordingTime(long timems) {
            Log.d("Vpai_CameraControlView", "onRecordingTime times = " + (timems / 1000));
            // Time updates are forwarded only while mRecordStatus is 2. For example, 65400 ms
            // becomes arg1 = 65 through integer division.
            if (mRecordStatus == 2) {
                Message m = Message.obtain();
                m.what = 1005;
                m.arg1 = (int) (timems / 1000);
                mHandler.sendMessage(m);
                // This is re-applied on every tick so the photo button stays hidden during
                // recording.
                setTakePictureBtnVisible(false);
            }
        }

    }


}
