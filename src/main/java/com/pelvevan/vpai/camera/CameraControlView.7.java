package com.pelvevan.vpai.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pelvevan.vpai.AboutActivity;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.util.NetworkListener;
import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.websocket.MyWebSockeController;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.DisplayModeSwitcher;
import com.pelvevan.vpai.widget.DownloadProgressView;
import com.pelvevan.vpai.widget.HorizontalImageText;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CameraControlView extends IPagerView implements View.OnClickListener,
        MyWebSocketListener, IGestureListener {

    private VideoView mCameraView;
    private Button mBtnConnectWifi, mBtnCancelWifi;
    private View mConnectView, mConnectViewUsb;
    private ImageView mImgConnectWifi;
    private TextView mTxtConnectWifiTips1;
    private TextView mTxtConnectWifiTips2;

    private VPaiMainView mMainView;

    // 0: unconnected, 2: connected
    private int mConnectStatus;

    // 0: idle, 2: recording
    private int mRecordStatus;
    private TextView mRecordStatusText;
    private ImageButton mButtonRecord;
    private TextView mTxtTakePictureCountdown;
    private ImageButton mButtonSlide;
    private ImageView mButtonTakePicture, mButtonRecent, mBatteryView;
    private LinearLayout mControlview;
    private View mPlayerModeView;
    private ImageView mFullScreenView;
    private ImageButton img_delay, img_resolution, img_model;
    private ImageButton goto_photo;
    private FrameLayout mSlideBG;
    private TextView txPhoto, txVideo, txLive;
    Drawable drawableForInditor;
    private TextView txNumber, txType, txVersion;
    private boolean mCancelWifiConnection;
    private boolean mIsFullScreen;
    private HorizontalImageText[] mDisplayModeViews;

    private NetworkListener mNetworkListener;
    private File mRecordingFile;
    private FlexibleRecorder mRecorder;
    private final Context mCxt;

    private View mPreviewView;
    private View mLiveView;
    private TextView mLiveTitleTxtView, mLiveTimeTxtView;
    private Button mLiveHistoryBtn, mLiveShareBtn;
    private MainActivity mMainActivity;

    private boolean mDeviceDiscoveryInit;

    private int mLiveStreamType;
    private String mLiveStreamBroadcastTitle;
    private long mLiveStreamBroadcastPublishTime;
    private boolean mLiveStreamBroadcastLiving;
    private ProgressDialog mProgressDialog;
    Handler mHandler;
    private NetworkListener.ServerFoundCallBack mVpaiDiscoveryFoundCallBack;
    private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb;

    private RelativeLayout slideRelativeLayout,vpaiTopLayout,mModeRl;

    private DisplayModeSwitcher mDisplayModeSwitcher;
    private HorizontalImageText mInteractiveModeTouchView;
    private HorizontalImageText mInteractiveModeMotionView;
    private DownloadProgressView mDownloadProgressView;
    MyWebSockeController mWebSocketController;
    private RelativeLayout mProblemsLayout;
    private int curMode;

    private void initView() {
        // 0x1221: normal livestream mode
        curMode = 4641;
        Log.d("Vpai_CameraControlView", "initView() ");
        // Inflates into this view itself, so every findViewById below depends on
        // camera_control_view having been inflated first; moving any lookup above this line yields
        // null views.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_control_view, this);

        // Indeterminate and non-cancelable, so the user cannot dismiss it by back press; whoever
        // shows it must also dismiss it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        mConnectView = findViewById(R.id.view_connect);
        mConnectViewUsb = findViewById(R.id.view_connect_usb);
        mImgConnectWifi = (ImageView) findViewById(R.id.img_connecting_wifi);
        mTxtConnectWifiTips1 = (TextView) findViewById(R.id.connect_status_1);
        mTxtConnectWifiTips2 = (TextView) findViewById(R.id.connect_status_2);
        mBtnConnectWifi = (Button) findViewById(R.id.btn_connect_wifi);
        mBtnConnectWifi.setOnClickListener(this);
        mBtnCancelWifi = (Button) findViewById(R.id.btn_cancel_wifi);
        mBtnCancelWifi.setOnClickListener(this);

        mLiveView = findViewById(R.id.view_livestream);
        mLiveTitleTxtView = (TextView) findViewById(R.id.txtview_live_title);
        mLiveTimeTxtView = (TextView) findViewById(R.id.txtview_live_time);
        mLiveHistoryBtn = (Button) findViewById(R.id.btn_live_history);
        mLiveHistoryBtn.setOnClickListener(this);
        mLiveShareBtn = (Button) findViewById(R.id.btn_live_share);
        mLiveShareBtn.setOnClickListener(this);
        
        mPreviewView = findViewById(R.id.view_preview);
        mRecordStatusText = (TextView) findViewById(R.id.record_status);
        mBatteryView = (ImageView) findViewById(R.id.battery);
        mPlayerModeView = findViewById(R.id.player_mode_view);
        mFullScreenView = (ImageView) findViewById(R.id.fullscreen);
        mFullScreenView.setOnClickListener(this);
        mCameraView = (VideoView) findViewById(R.id.camera_view);
        mCameraView.setWebSocketListener(this);
        mCameraView.setOnGestureListener(this);

        mButtonSlide = (ImageButton) findViewById(R.id.set_slide_img);
        mButtonSlide.setOnClickListener(this);
        mProblemsLayout = (RelativeLayout) findViewById(R.id.problem_layout);
        mProblemsLayout.setOnClickListener(this);

        slideRelativeLayout = (RelativeLayout) findViewById(R.id.slide_lineralayout);

        img_delay = (ImageButton) findViewById(R.id.img_delay);
        img_delay.setOnClickListener(this);
        img_resolution = (ImageButton) findViewById(R.id.img_resolution);
        img_resolution.setOnClickListener(this);
        // Any stored resolution other than exactly "1920x960" shows the 2048 icon, including
        // unknown or misspelled values; a missing preference falls back to 1920x960.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("CAMERA_RESOLUTION", "1920x960")
                .equals("1920x960")) {
            img_resolution.setImageDrawable(getResources().getDrawable(R.drawable.resolution_1920));
        } else {
            img_resolution.setImageDrawable(getResources().getDrawable(R.drawable.resolution_2048));
        }

        drawableForInditor = mCxt.getResources().getDrawable(R.drawable.pano_tip_src);
        // A 6dp square, e.g. 18px on a 3.0 density screen; without explicit bounds a drawable set
        // as a compound drawable would not draw.
        drawableForInditor.setBounds(0, 0, dip2px(mCxt, 6), dip2px(mCxt, 6));

        img_model = (ImageButton) findViewById(R.id.img_mode);
        img_model.setOnClickListener(this);

        goto_photo = (ImageButton) findViewById(R.id.goto_photo);
        goto_photo.setOnClickListener(this);

        mSlideBG = (FrameLayout) findViewById(R.id.slide_bg);
        mSlideBG.setOnClickListener(this);

        txPhoto = (TextView) findViewById(R.id.pano_select_photo);
        txPhoto.setOnClickListener(this);
        txVideo = (TextView) findViewById(R.id.pano_select_video);
        txVideo.setOnClickListener(this);
        txLive = (TextView) findViewById(R.id.pano_select_live);

        txLive.setOnClickListener(this);


        txNumber = (TextView) findViewById(R.id.txt_number);
        txType = (TextView) findViewById(R.id.txt_type);
        txVersion = (TextView) findViewById(R.id.txt_version);

        // mDisplayModeViews must already be allocated with at least two slots before initView
        // runs, otherwise these writes throw.
        mDisplayModeViews[0] = (HorizontalImageText) findViewById(R.id.displaymode_panorama);
        mDisplayModeViews[0].setOnClickListener(this);
        mDisplayModeViews[1] = (HorizontalImageText) findViewById(R.id.displaymode_vr);
        mDisplayModeViews[1].setOnClickListener(this);

        // Panorama starts selected; the projection-mode refresh at the end of initView only
        // changes this slot's icon and text, not the selection.
        mDisplayModeViews[0].setSelect(true);

        mInteractiveModeTouchView = (HorizontalImageText) findViewById(R.id.interactivemode_touch);
        mInteractiveModeTouchView.setOnClickListener(this);
        mInteractiveModeMotionView = (HorizontalImageText) findViewById(R.id.interactivemode_motion);
        mInteractiveModeMotionView.setOnClickListener(this);

        // 2: touch only, 1: motion only, otherwise both
        int mode = Config.instance().getPlayerInteractiveMode();
        // Both modes stay on for any config value other than 1 or 2, so an unset or unexpected
        // value still leaves touch and motion enabled.
        boolean touch = true, motion = true;
        if (mode == 2)
            motion = false;
        else if (mode == 1)
            touch = false;
        mInteractiveModeTouchView.setSelect(touch);
        mInteractiveModeMotionView.setSelect(motion);
        updateInteractiveMode(touch, motion);

        mControlview = (LinearLayout) findViewById(R.id.control_view);

        mButtonRecord = (ImageButton) findViewById(R.id.btn_record);
        mButtonRecord.setOnClickListener(this);

        mTxtTakePictureCountdown = (TextView) findViewById(R.id.txt_takepicture_countdown);

        mButtonTakePicture = (ImageView) findViewById(R.id.btn_takepicture);
        mButtonTakePicture.setOnClickListener(this);

        mButtonRecent = (ImageView) findViewById(R.id.btn_recent);
        mButtonRecent.setOnClickListener(this);
        // Only dims the background on press and restores it on release; returning false lets the
        // click listener still receive the click. ACTION_CANCEL is not handled, so a cancelled
        // press leaves the background dimmed.
        mButtonRecent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Alpha 100 of 255 is about 39% opacity.
                        v.getBackground().setAlpha(100);
                        break;

                    case MotionEvent.ACTION_UP:
                        v.getBackground().setAlpha(255);
                        break;
                }
                return false;
            }
        });

        vpaiTopLayout = (RelativeLayout) findViewById(R.id.vpai_cameracontrolview);
        mModeRl = (RelativeLayout) findViewById(R.id.control_view_top);

        // Opens the about page and then retracts the slide menu, so the menu is closed when the
        // user comes back.
        findViewById(R.id.version_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMainActivity.startActivity(new Intent(mMainActivity, AboutActivity.class));// 打开关于页面
                pushOutSlideLayout();// 点击时候，slide菜单缩回去
            }
        });




        // A new listener is created on every call, but the guard below starts discovery only once
        // per instance.
        mNetworkListener = new NetworkListener();

        // The flag keeps a repeated initView from registering the discovery callback a second
        // time.
        if (!mDeviceDiscoveryInit) {
            mDeviceDiscoveryInit = true;
            // mVpaiDiscoveryFoundCallBack and mHandler must be set before initView, or discovery
            // gets a null callback and the timeout post below throws.
            mNetworkListener.init(getContext(), mVpaiDiscoveryFoundCallBack);
            if (!isWifiNetworkConnected()) {
                showConnectContent(false);
            } else {
                showConnectContent(true);
                // 1001: server-not-found timeout
                mHandler.removeMessages(1001);
                // 20000 ms, i.e. the search gives up 20 seconds after start if no server has been
                // found.
                mHandler.sendEmptyMessageDelayed(1001, 20000);
            }
        }

        mDisplayModeSwitcher = (DisplayModeSwitcher) findViewById(R.id.displsy_mode_switcher);
        // Switcher positions and projection modes use different numbering; this switch and
        // changeProjectionModeViews must stay inverse to each other.
        mDisplayModeSwitcher.setOnDisplayModeSwitchListener(new DisplayModeSwitcher.DisplayModeSwitchListener() {

            @Override
            public void onDisplayModeSelected(int mode) {
                Log.d("Vpai_CameraControlView", "setOnDisplayModeSwitchListener() i=" + mode);
                // switcher modes 1/2/3 map to projection modes 0/2/1
                switch (mode) {
                    case 1:
                        mCameraView.setProjectionMode(0);
                        changeProjectionModeViews(0);
                        break;
                    case 2:
                        mCameraView.setProjectionMode(2);
                        changeProjectionModeViews(2);
                        break;
                    case 3:
                        mCameraView.setProjectionMode(1);
                        changeProjectionModeViews(1);
                        break;
                }
            }
        });
        mDisplayModeSwitcher.setOtherParentView(mDisplayModeViews[0]);
        // The stored projection mode is applied to the player and the views together so that both
        // agree on start-up.
        mCameraView.setProjectionMode(Config.instance().getProjectionMode());
        changeProjectionModeViews(Config.instance().getProjectionMode());

        mDownloadProgressView = (DownloadProgressView) findViewById(R.id.download_progress);

    }

    /**
     * True only when the active network is Wi-Fi and fully CONNECTED; a connecting Wi-Fi, mobile
     * data or no network all give false.
     */
    public boolean isWifiNetworkConnected() {
        boolean wifiNetwork = false;
        ConnectivityManager connMgr = (ConnectivityManager) getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo wifiNetworkInfo = connMgr.getActiveNetworkInfo();
            if (wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if (wifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    wifiNetwork = true;
                }
            }
        }
        return wifiNetwork;
    }

    /**
     * Only projection modes 0, 2 and 1 update the views; any other value skips them but is still
     * written to Config below.
     */
    private void changeProjectionModeViews(int projection_mode) {
        if (projection_mode == 0) {
            mDisplayModeViews[0].changeView(R.drawable.panorama_normal, R.drawable.panorama_selected,
                    R.string.str_panorama);
            // Switcher index 0 here corresponds to switcher mode 1 in the listener above, so
            // indexes are one less than the listener's mode numbers.
            mDisplayModeSwitcher.setCurrentMode(0);
        } else if (projection_mode == 2) {
            mDisplayModeViews[0].changeView(R.drawable.fisheye_normal, R.drawable.fisheye_selected,
                    R.string.str_fisheye);
            mDisplayModeSwitcher.setCurrentMode(1);
        } else if (projection_mode == 1) {
            mDisplayModeViews[0].changeView(R.drawable.asteroid_normal, R.drawable.asteroid_selected,
                    R.string.str_asteroid);
            mDisplayModeSwitcher.setCurrentMode(2);
        }

        // Saved on every call, including the call made with the value just read from Config at
        // start-up.
        Config.instance().setProjectionMode(projection_mode);
    }

    /**
     * Besides the connect prompt, this also hides the delay, mode and resolution buttons and the
     * mode bar; showPreviewContent is the only method here that shows them again.
     */
    public void showUnConnectedWifiContent() {
        mTxtConnectWifiTips1.setText(R.string.connect_wifi_tips_1);
        mTxtConnectWifiTips2.setText(R.string.connect_wifi_tips_2);
        mImgConnectWifi.setVisibility(View.GONE);
        mBtnConnectWifi.setVisibility(View.VISIBLE);
        mBtnCancelWifi.setVisibility(View.GONE);
        mConnectView.setVisibility(View.VISIBLE);
        mConnectViewUsb.setVisibility(View.VISIBLE);
        mCameraView.setVisibility(View.INVISIBLE);
        mLiveView.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);

        setActionBarMidtitleAndUpIndicator(getResources().getString(R.string.livestream), false);
        img_delay.setVisibility(View.GONE);
        img_model.setVisibility(View.GONE);
        img_resolution.setVisibility(View.GONE);
        mModeRl.setVisibility(View.INVISIBLE);
    }

    private String getConnectedWifiSsid() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The SSID returned by Android is usually wrapped in double quotes, and the quotes appear
        // as-is in the tips text.
        return wifiInfo.getSSID();
    }

    public void showConnecttingWifiContent() {
        mTxtConnectWifiTips1.setText(R.string.searching_device_tips_1);
        mTxtConnectWifiTips2.setText(getContext().getString(R.string.searching_device_tips_2,
                getConnectedWifiSsid()));
        mImgConnectWifi.setVisibility(View.VISIBLE);

        mBtnConnectWifi.setVisibility(View.GONE);
        mBtnCancelWifi.setVisibility(View.VISIBLE);
        mConnectView.setVisibility(View.VISIBLE);
        mConnectViewUsb.setVisibility(View.VISIBLE);
        mCameraView.setVisibility(View.INVISIBLE);
        mLiveView.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);

    }

    /**
     * isConnectting true shows the searching state with a cancel button; false shows the
     * connect-Wi-Fi prompt. Unlike showUnConnectedWifiContent, it leaves the toolbar buttons
     * untouched.
     */
    public void showConnectContent(boolean isConnectting) {

        setActionBarMidtitleAndUpIndicator(getResources().getString(R.string.livestream), false);

        mLiveView.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.INVISIBLE);

        mConnectView.setVisibility(View.VISIBLE);
        if (isConnectting) {
            mTxtConnectWifiTips1.setText(R.string.searching_device_tips_1);
            mTxtConnectWifiTips2.setText(getContext().getString(R.string.searching_device_tips_2,
                    getConnectedWifiSsid()));
            mImgConnectWifi.setVisibility(View.VISIBLE);
            mBtnConnectWifi.setVisibility(View.GONE);
            mBtnCancelWifi.setVisibility(View.VISIBLE);
            mConnectView.setVisibility(View.VISIBLE);
            mConnectViewUsb.setVisibility(View.VISIBLE);
            mCameraView.setVisibility(View.INVISIBLE);
        } else {
            mTxtConnectWifiTips1.setText(R.string.connect_wifi_tips_1);
            mTxtConnectWifiTips2.setText(R.string.connect_wifi_tips_2);
            mImgConnectWifi.setVisibility(View.GONE);
            mBtnConnectWifi.setVisibility(View.VISIBLE);
            mBtnCancelWifi.setVisibility(View.GONE);
            mConnectView.setVisibility(View.VISIBLE);
            mConnectViewUsb.setVisibility(View.VISIBLE);
            mCameraView.setVisibility(View.INVISIBLE);
        }

    }

    public void showPreviewContent() {
        setActionBarMidtitleAndUpIndicator(getResources().getString(R.string.livestream), false);
        mConnectView.setVisibility(View.INVISIBLE);
        mLiveView.setVisibility(View.INVISIBLE);
        mPreviewView.setVisibility(View.VISIBLE);
        mCameraView.setVisibility(View.VISIBLE);
        img_delay.setVisibility(View.VISIBLE);
        img_model.setVisibility(View.VISIBLE);
        img_resolution.setVisibility(View.VISIBLE);
        mModeRl.setVisibility(View.VISIBLE);
    }

    public void showLiveStreamContent() {

        mLiveTitleTxtView.setText(mLiveStreamBroadcastTitle);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLiveStreamBroadcastPublishTime);
        // The lowercase "hh" is a 12-hour clock with no AM/PM marker, so 14:05 is shown as 02:05.
        // With "yyy" the year still prints in full, for example 2024.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd hh:mm");
        String sTime = sdf.format(calendar.getTime());
        mLiveTimeTxtView.setText(getResources().getString(R.string.livestream_publish_time, sTime));

        mPreviewView.setVisibility(View.INVISIBLE);
        mConnectView.setVisibility(View.INVISIBLE);
        mLiveView.setVisibility(View.VISIBLE);

        // Type 1 hides share and history, type 0 shows them, and any other type leaves their
        // visibility unchanged.
        if (mLiveStreamType == 1) {
            findViewById(R.id.layout_live_share_history).setVisibility(View.INVISIBLE);
        } else if (mLiveStreamType == 0) {
            findViewById(R.id.layout_live_share_history).setVisibility(View.VISIBLE);
        }
        setActionBarMidtitleAndUpIndicator(getResources().getString(R.string.stop_live), true);
    }

    @Override
    public int onWebSocketConnectted() {
        Log.d("Vpai_CameraControlView", "onWebSocketConnectted()");
        mWebSocketController = mCameraView.getPlayer().getController();
        mConnectStatus = 2;
        getLivestreamStatus(mLiveStatusCb);
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mButtonTakePicture.setEnabled(true);
                // USB cameras get no recent-media button, and the same rule is applied again on
                // disconnect.
                if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                    mButtonRecent.setVisibility(View.INVISIBLE);
                } else {
                    mButtonRecent.setVisibility(View.VISIBLE);
                }
            }
        });
        return 0;
    }

    @Override
    public int onWebSocketDisconnected() {
        Log.e("Vpai_CameraControlView", "onWebSocketDisconnected()");
        // The player may already be gone at this point, so the controller is released only when
        // the player exists.
        if (mCameraView.getPlayer() != null)
            mCameraView.getPlayer().releaseController();
        mConnectStatus = 0;
        // Resetting the cancel flag means the next connection attempt is not treated as cancelled.
        mCancelWifiConnection = false;
        mMainView.mConnectedServerInfo = null;
        // All UI teardown is posted to the handler so that it runs on the handler's thread and not
        // on the socket callback thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // "this" here is the Runnable instance, so this lock does not guard mRecorder
                // against other objects.
                synchronized (this) {
                    // Stops and clears any in-progress local recording so that no recording
                    // outlives the connection.
                    if (mRecorder != null) {
                        mRecorder.stopRecording();
                        mRecorder = null;
                        mRecordingFile = null;
                        Log.d("Vpai_CameraControlView", "onWebSocketDisconnected() to stopRecording()");
                    }
                }
                mDownloadProgressView.hideWindow();
                mCameraView.setVisibility(View.GONE);
                mBatteryView.setVisibility(View.INVISIBLE);
                mPlayerModeView.setVisibility(View.GONE);
                // Leave full screen before the connect prompt is shown, since that prompt assumes
                // the normal layout.
                if (mIsFullScreen) {
                    exitFullScreen();
                }
                Toast.makeText(getContext(), getContext().getString(R.string.error_disconnect),
                        Toast.LENGTH_SHORT).show();
                showUnConnectedWifiContent();
                // Resets the record button only when the status was recording (2), which puts it
                // back to idle (0).
                if (mRecordStatus == 2) {
                    mRecordStatus = 0;
                    mRecordStatusText.setVisibility(View.GONE);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.btn_start_record));
                }
                // After a live broadcast ends, the control bar and the capture buttons it hid are
                // restored, with the recent button following the USB rule.
                if (mLiveStreamBroadcastLiving) {
                    mLiveStreamBroadcastLiving = false;
                    mControlview.setVisibility(View.VISIBLE);
                    setTakePictureBtnVisible(true);
                    setRecordBtnVisible(true);
                    if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                        setRecentBtnVisible(false);
                    } else {
                        setRecentBtnVisible(true);
                    }
                }
            }
        });

        return 0;
    }

    @Override
    public int onWebSocketError() {
        Log.d("Vpai_CameraControlView", "onWebSocketError() ");
        return 0;
    }

}
