package com.pelvevan.vpai.camera;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velbevia.TCPProxy;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.util.NetworkListener;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;
import com.pelvevan.vpai.util.Util;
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
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraControlView extends IPagerView implements View.OnClickListener, MyWebSocketListener, IGestureListener {
    private final String TAG = "Vpai_CameraControlView";

    private LinearLayout mControlview = null;
    private VideoView mCameraView = null;
    private View mConnectView = null;
    private ImageView mButtonTakePicture = null;
    private TextView mRecordStatusText = null;
    private ImageButton mButtonRecord = null;
    private MainActivity mMainActivity = null;
    private ImageView mBatteryView = null;
    private DisplayModeSwitcher mDisplayModeSwitcher = null;
    private View mPlayerModeView = null;
    private VPaiMainView mMainView = null;
    private OnLiveStreamStatusCallback mOnLiveStreamStatusCallback;
    private DownloadProgressView mDownloadProgressView = null;


    MyWebSockeController mWebSocketController = null;
    private boolean mActivate = false;
    // 0: not connected, 2: connected
    private int mConnectStatus = 0;
    private int mPreviewStatus = 0;
    // 0: not recording, 2: recording
    private int mRecordStatus = 0;
    private boolean mCancelWifiConnection = false;
    private boolean mIsFullScreen = false;

    /**
     * One entry for each of the two display modes.
     */
    private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];

    /*
     * vpai-recording relative
     */
    private final int VIDEO_FPS_CONSTANT = 25;
    /**
     * 4 * 1024 * 1024 = 4194304 bits per second.
     */
    private final int VIDEO_BITRATE_CONSTANT = (4 * 1024 * 1024);   // 4Mbps
    private final String VIDEO_MIME = "video/avc";
    private final int AUDIO_CHANNELS = 2;
    private final int AUDIO_SAMPLERATE = 48000;
    /**
     * 60 * 1000 = 60000 bits per second.
     */
    private final int AUDIO_BITRATE = 60 * 1000;
    private final String AUDIO_MIME = "audio/mp4a-latm";

    private File mRecordingFile = null;
    private FlexibleRecorder mRecorder = null;

    private LiveStreamer mStreamer = null;

    private String mOldResolution = "";

    private boolean mDeviceDiscoveryInit = false;

    private int mLiveStreamType = 0;

    private String mLiveStreamBroadcastId = null;
    private String mLiveStreamBroadcastTitle = null;
    private long mLiveStreamBroadcastPublishTime = 0;
    private String mLiveStreamBroadcastWatchUrl = null;
    private boolean mLiveStreamBroadcastLiving = false;
    private ProgressDialog mProgressDialog = null;
    private AlertDialog mShowliveDlg = null;
    private final Context mCxt;
    private int mBatteryLow = -1;
    private final LocationManager mLocationManager;

    private boolean mIsVolumeKeyDown = false;
    private long mKeyDownTime = 0;
    private int mCheckStorageTime = 0;

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            updateLocationInfo(location);
        }

        @Override
        public void onProviderDisabled(final String provider) {

        }

        @Override
        public void onProviderEnabled(final String provider) {
            // getLastKnownLocation may return null when the provider has no fix yet, and that null
            // is passed on as it is.
            Location location = mLocationManager.getLastKnownLocation(provider);
            updateLocationInfo(location);
        }

        @Override
        public void onStatusChanged(final String provider, final int status, final Bundle extras) {

        }

    };

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 1000: { // MSG_CODE_ERROR
                String errstr = (String) msg.obj;
                Log.d(TAG, "MSG_CODE_ERROR: " + errstr);
                // The record button and timer are reset only if a recording was running.
                // mRecordStatus is cleared in every case.
                if (mRecordStatus == 2) {
                    mRecordStatusText.setVisibility(View.GONE);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.btn_start_record));
                }
                mRecordStatus = 0;
                Toast.makeText(mMainActivity, errstr, Toast.LENGTH_SHORT).show();
            }
                break;
            case 1001: { // MSG_CODE_TIMEOUT
                Log.i(TAG, "MSG_CODE_TIMEOUT");
                // A timeout cancels any device-found message still pending. In turn, 1002 and 1003
                // cancel the timeout.
                mHandler.removeMessages(1002);
            }
                break;

            case 1002: { // MSG_CODE_FOUND_DEVICE
                Log.i(TAG, "MSG_CODE_FOUND_DEVICE");
                mHandler.removeMessages(1001);
                if (mLiveStreamBroadcastLiving) {
                    showLiveStreamContent();
                } else {
                    if (mConnectStatus != 2) {
                        mCameraView.mProgressBar.setVisibility(View.VISIBLE);
                    }
                    showPreviewContent();
                    Log.d(TAG, "mConnectStatus:" + mConnectStatus + ", mActivate:" + mActivate);
                    // The connection is opened only while this page is active, not yet connected,
                    // and a server has been chosen by the discovery callback.
                    if (mConnectStatus == 0 && mActivate
                            && mMainView != null && mMainView.mConnectedServerInfo != null) {
                        connectToVpai();// connect server
                        NetworkListener.ServerInfo serverinfo = mMainView.mConnectedServerInfo;
                        if (serverinfo != null) {
                            // A USB camera is reached through a forwarded address from TCPProxy
                            // instead of its own ip and port. The screen orientation is also fixed
                            // to 9, both on the activity and in Config.
                            if (serverinfo.ipAddr.equals("usbdevice")) {
                                String ctrlAddr = TCPProxy.instance().getForwardAddress(
                                        serverinfo.ipAddr, "" + serverinfo.ctrlPort);
                                RemoteCameraConnectManager.instance().connectServer(ctrlAddr);
                                Activity activity = (Activity) getContext();
                                activity.setRequestedOrientation(9);
                                Config.instance().setRequestedOrientation(9);
                            } else {
                                // connect camera ctrl and media
                                RemoteCameraConnectManager.instance().connectServer(
                                        mMainView.mConnectedServerInfo.ipAddr,
                                        mMainView.mConnectedServerInfo.ctrlPort);
                            }
                        }
                    }
                }
            }
                break;
            case 1006: { // MSG_CODE_MEDIA_CONNECTED
                Log.d(TAG, "MSG_CODE_MEDIA_CONNECTED");
                mCameraView.mProgressBar.setVisibility(View.VISIBLE);
            }
                break;
            case 1007: { // media disconnected
                mBatteryView.setVisibility(View.INVISIBLE);
                mPlayerModeView.setVisibility(View.GONE);
                if(!RemoteCameraConnectManager.instance().isUsbCamera()){
                    Toast.makeText(getContext(), getContext().getString(R.string.error_disconnect), Toast.LENGTH_SHORT).show();
                }
                showUnConnectedWifiContent();
                stopCountdown();
            }
                break;

            case 1003: { // media started
                mCameraView.setVisibility(View.VISIBLE);
                mCameraView.mProgressBar.setVisibility(View.GONE);
                showPlayerModeView(View.VISIBLE);
                mHandler.removeMessages(1001);
            }
                break;
            case 1004: { // recording finished
                mRecordStatusText.setVisibility(View.GONE);
                Toast.makeText(getContext(), getContext().getString(R.string.record_ok), Toast.LENGTH_SHORT).show();
                mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(
                        R.drawable.btn_start_record));
            }
                break;
            case 1005: { // refresh record time, msg.arg1 in seconds
                Log.d(TAG, "recordtime: " + msg.arg1);
                mRecordStatusText.setVisibility(View.VISIBLE);
                String timeval = Util.secToTime(msg.arg1);
                Log.d(TAG, "timeval=" + timeval);
                mRecordStatusText.setText(timeval);
                mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(
                        R.drawable.btn_stop_record));

                // This locks on the Handler itself, so any other code that uses the recorder
                // fields must lock on the same object for this to guard them.
                synchronized (this) {
                    if ((mRecorder != null) && (mRecordingFile != null)) {
                        // A minute is the whole number of elapsed seconds divided by 60, so 59 s
                        // gives 0 and 125 s gives 2. Storage is checked only when the minute
                        // passes mCheckStorageTime, which means at most once per minute of
                        // recording time.
                        int minute = msg.arg1 / 60;
                        // check storage and file size once per minute
                        if (minute > mCheckStorageTime) {
                            long space = Util.getAvailableSpace(Config.VPAI_CAMERA_PATH);
                            Log.d(TAG, "file size:" + mRecordingFile.length() + ",max size:1937768448");
                            // Stops the recording at either limit: free space under 300000000
                            // bytes, or a file reaching 1937768448 bytes. After stopping, both
                            // mRecorder and mRecordingFile are set to null, so later ticks skip
                            // this block until a new recording is set up.
                            if ((space < 300000000L) || (mRecordingFile.length() >= 1937768448L)) {
                                mRecorder.stopRecording();
                                mRecorder = null;
                                mRecordingFile = null;

                                if (space < 300000000L) {
                                    Toast.makeText(mCxt, R.string.recorder_low_storage,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(mCxt, "recording stopped because file is too large", 0).show();
                                }
                            }
                            // Updated even when neither limit is hit, so the next check waits for
                            // the following minute.
                            mCheckStorageTime = minute;
                        }
                    }
                }
            }
                break;
            case 1010: { // show resolution change tips
                String text = getContext().getString(R.string.change_camera_resolution) + "1920x960";
                Toast.makeText(mMainActivity, text, Toast.LENGTH_LONG).show();
            }
                break;
            case 1011: { // hide control bar
                if (mActivate && mPlayerModeView != null
                        && mPlayerModeView.getVisibility() == View.VISIBLE) {
                    mPlayerModeView.setVisibility(View.GONE);
                    mDisplayModeSwitcher.closePopup();
                }
                // This drops any other pending hide requests, so a hide queued later does not fire
                // a second time.
                mHandler.removeMessages(1011);
            }
                break;
            case 1008: { // fetch camera status, repeated every 10s for non-USB cameras
                // Any queued copy is removed first, so only one polling chain runs even if 1008 is
                // sent from more than one place.
                mHandler.removeMessages(1008);
                if (null == RemoteCameraConnectManager.instance()) {
                    Log.d(TAG, "RemoteCameraConnectManager has destory");
                    break;
                } else if(mConnectStatus == 2 && mActivate) {
                    DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
                    if (devinfo != null) {
                        int battery = devinfo.remainbattery;
                        switch (devinfo.externalpower) {
                        case 0:
                            // Battery levels map to four icons: 0-21, 22-50, 51-90 and above 90.
                            // externalpower 1 or 2 shows the adapter icon instead, and any other
                            // value leaves the icon unchanged.
                            if (battery <= 21) {
                                mBatteryView.setImageResource(R.drawable.battery0);
                            } else if (battery > 21 && battery <= 50) {
                                mBatteryView.setImageResource(R.drawable.battery1);
                            } else if (battery > 50 && battery <= 90) {
                                mBatteryView.setImageResource(R.drawable.battery2);
                            } else if (battery > 90) {
                                mBatteryView.setImageResource(R.drawable.battery3);
                            }
                            break;
                        case 1:
                        case 2:
                            mBatteryView.setImageResource(R.drawable.battery_adp);
                            break;
                        }
                        Log.d(TAG, "refresh externalpower=" + devinfo.externalpower + ",battery=" + battery);
                    }
                    if(!mIsFullScreen && !RemoteCameraConnectManager.instance().isUsbCamera()){
                        mBatteryView.setVisibility(View.VISIBLE);
                    }
                } else if(mConnectStatus != 2){
                    mBatteryView.setVisibility(View.INVISIBLE);
                }
                // Polling repeats every 10 s only for non-USB cameras, and it keeps going while
                // disconnected. The instance() null check above only guards this call on the path
                // where it exits early.
                if(!RemoteCameraConnectManager.instance().isUsbCamera()){
                    mHandler.sendEmptyMessageDelayed(1008, 10000);
                }
            }
                break;
            case 1009: { // refresh view layout
                if (mLiveStreamBroadcastLiving) {
                    showLiveStreamContent();
                } else {
                    mConnectView.setVisibility(View.VISIBLE);
                    mCameraView.setVisibility(View.GONE);
                    mCameraView.mProgressBar.setVisibility(View.GONE);
                    mPlayerModeView.setVisibility(View.GONE);
                }
                stopCountdown();
            }
                break;
            case 1012: { // re-enable take picture button after timeout
                mHandler.removeMessages(1012);
                // While the page is inactive, the re-enable is retried every second instead of
                // being dropped.
                if (mActivate != true) {
                    mHandler.sendEmptyMessageDelayed(1012, 1000);
                } else {
                    if (OTGSupportPhoneManager.instance().isStopPrevView() && mWebSocketController != null) {
                        mWebSocketController.startPreview();
                    }
                    if (mDownloadProgressView.getVisibility() == View.VISIBLE) {
                        mDownloadProgressView.setUnVisibility();
                    }
                    mButtonTakePicture.setEnabled(true);
                    Log.d(TAG, "TakePicture() Timeout to setEnable button");
                }
            }
                break;
            case 1013: { // advance download progress up to 50
                if (mDownloadProgressView.getVisibility() == View.VISIBLE) {
                    final int progress = mDownloadProgressView.getProgress();
                    // Progress is faked up to 50, one step every 500 ms, so it takes about 25 s
                    // from 0. It stops early once the view is hidden.
                    if (progress < 50) {
                        mDownloadProgressView.setProgress(progress + 1);
                        this.sendEmptyMessageDelayed(1013, 500);
                    }
                }
            }
                break;
            default:
                break;
            }
        }
    };

    private NetworkListener.ServerFoundCallBack mVpaiDiscoveryFoundCallBack = new NetworkListener.ServerFoundCallBack() {
        @Override
        public void serverNotify(ArrayList<NetworkListener.ServerInfo> serverInfos, boolean conplete) {
            // only when no server is connected yet
            if (mConnectStatus == 0) {
                for (NetworkListener.ServerInfo info : serverInfos) {
                    if (info.ipAddr.equals("usbdevice")) {
                        Log.d(TAG, "set new  mConnectedServerInfo");
                        // Any pending 1001 and 1002 messages are cleared before sending 1002, so
                        // exactly one "found device" message is left in the queue.
                        mMainView.mConnectedServerInfo = info;
                        mHandler.removeMessages(1001);
                        mHandler.removeMessages(1002);
                        mHandler.sendEmptyMessage(1002);
                        return ;
                    }
                }
                NetworkListener.ServerInfo selected = null;
                String vpaiMacAddr = null;
                ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    NetworkInfo wifiInfo = manager.getActiveNetworkInfo();
                    if (null == wifiInfo) {
                        // With no active network, discovery results are ignored for this callback.
                        return;
                    }
                    vpaiMacAddr = wifiInfo.getExtraInfo();
                    if (vpaiMacAddr != null) {
                        // The extra info of the active network is reduced to a bare id: the
                        // "720vpai-" prefix is removed and quotes become spaces that trim() then
                        // strips. A later pass matches that id against each server's serialNo.
                        vpaiMacAddr = vpaiMacAddr.replace("720vpai-", "").replaceAll("\"", " ").trim();
                    }
                }
                if (vpaiMacAddr != null && !vpaiMacAddr.isEmpty()) {
                    for (NetworkListener.ServerInfo info : serverInfos) {
                        // These are reference comparisons with "", not content checks, so an empty
                        // string built at run time still passes.
                        if (info.serialNo != "" && info.name != "") {
                            Log.d(TAG, "info.serialNo = " + info.serialNo + " info.name = " + info.name);
                            if (info.serialNo.contains(vpaiMacAddr)) {
                                selected = info;
                                break;
                            }
                        }
                    }
                }

                // If no serialNo matches the network id, the first server found is used instead.
                if (selected == null) {
                    for (NetworkListener.ServerInfo info : serverInfos) {
                        if (info.serialNo != "" && info.name != "") {
                            selected = info;
                            break;
                        }
                    }
                }

                if (null != selected && !mCancelWifiConnection) {
                    Log.d(TAG, "set new  mConnectedServerInfo");
                    mMainView.mConnectedServerInfo = selected;
                    mHandler.removeMessages(1001);
                    mHandler.removeMessages(1002);
                    mHandler.sendEmptyMessage(1002);
                }
            }
        }
    };

    public CameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCxt = context;
        mLocationManager = (LocationManager) mCxt.getSystemService(Context.LOCATION_SERVICE);
        initView();
    }

    private Runnable mCountdownWork = new Runnable() {
        @Override
        public void run() {
            countdown();
        }
    };

    private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb = new MediaWebSocketClient.OnWebsocketMessageCallback() {
        @Override
        public void onMessageResult(final String msg) {
            try {
                JSONObject jso = new JSONObject(msg);
                final int ret = jso.optInt("ret", -1);
                final int status = jso.optInt("status", 2);
                // ret 0 with any status other than 2 means a live stream is running. A missing
                // status defaults to 2 and is treated as preview.
                if ((ret == 0) && (status != 2)) {
                    // live stream is on, get live stream information.
                    Log.d(TAG, " live mode");
                    mLiveStreamBroadcastLiving = true;
                    // getString throws when "streamid" is missing. That lands in the JSON catch
                    // after mLiveStreamBroadcastLiving has already been set to true.
                    mLiveStreamBroadcastId = jso.getString("streamid");
                    mLiveStreamBroadcastTitle = jso.optString("title", null);
                    try {
                        // A publish time that is not a number is logged and skipped, so the
                        // previous value is kept.
                        final String publishTime = jso.optString("publishtime", "0");
                        mLiveStreamBroadcastPublishTime = Long.parseLong(publishTime);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    showLiveStreamContent();

                } else {
                    Log.d(TAG, " preview mode");
                    mLiveStreamBroadcastLiving = false;
                    showPreviewContent();
                    startPreview();
                }

                if (!mLiveStreamBroadcastLiving) {
                    mControlview.setVisibility(VISIBLE);
                    setTakePictureBtnVisible(true);
                    setRecordBtnVisible(true);
                    setRecentBtnVisible(true);
                }

            } catch (final JSONException e) {
                Log.w(TAG, "onMessage bad json: message = " + msg);
                if (mLiveStreamBroadcastLiving) {
                    setTakePictureBtnVisible(false);
                    setRecentBtnVisible(false);
                } else {
                    mControlview.setVisibility(VISIBLE);
                    setTakePictureBtnVisible(true);
                    setRecordBtnVisible(true);
                    if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                        setRecentBtnVisible(false);
                    } else {
                        setRecentBtnVisible(true);
                    }
                }
            }
        }
    };

    private boolean mIsTakepictureSoundPlayed = false;

    private boolean isVideoing = false;

    private LiveStreamer.StreamerStatusCb mMyLiveCb = new LiveStreamer.StreamerStatusCb() {
        @Override
        public void onLiveStreamStatusChanged(final int status) {
            Log.d(TAG, "StreamerStatusCb:" + status);
            if (mOnLiveStreamStatusCallback != null) {
                mOnLiveStreamStatusCallback.onLiveStreamStatusChanged(status);
            }
        }
    };
}
