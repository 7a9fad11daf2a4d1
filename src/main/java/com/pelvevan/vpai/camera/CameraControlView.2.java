package com.pelvevan.vpai.camera;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class CameraControlView extends IPagerView implements View.OnClickListener,
		MyWebSocketListener, IGestureListener {
	private final String TAG = "Vpai_" + CameraControlView.class.getSimpleName();
	MyWebSockeController mWebSocketController = null;
	private boolean mActivate = false;
	private final Context mCxt;
	private ImageView mBatteryView;
	private VideoView mCameraView;
	private View mConnectView;
	private LinearLayout mControlview;
	private ImageButton mButtonRecord;
	private ImageView mButtonTakePicture;

	private MainActivity mMainActivity;
	private VPaiMainView mMainView;
	private OnLiveStreamStatusCallback mOnLiveStreamStatusCallback;
	private ProgressDialog mProgressDialog = null;
	private AlertDialog mShowliveDlg = null;
	private int mConnectStatus = 0;
	private int mPreviewStatus = 0;

	private int mRecordStatus = 0;

	private boolean mCancelWifiConnection = false;
	private DisplayModeSwitcher mDisplayModeSwitcher;
	private View mPlayerModeView;
	private boolean mIsFullScreen = false;
	private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
	private TextView mRecordStatusText;
	private DownloadProgressView mDownloadProgressView;

	private final int VIDEO_FPS_CONSTANT = 25;
	/**
	 * 1024 * 4096 = 4,194,304.
	 */
	private final int VIDEO_BITRATE_CONSTANT = 1024 * 4096;
	private final String VIDEO_MIME = "video/avc";

	private final int AUDIO_CHANNELS = 2;
	private final int AUDIO_SAMPLERATE = 48000;
	private final int AUDIO_BITRATE = 60000;
	private final String AUDIO_MIME = "audio/mp4a-latm";

	private File mRecordingFile = null;
	private FlexibleRecorder mRecorder = null;
	private LiveStreamer mStreamer = null;
	private String mOldResolution = "";

	private boolean mDeviceDiscoveryInit = false;

	private int mLiveStreamType = 0;
	private String mLiveStreamBroadcastId = null;
	private String mLiveStreamBroadcastTitle = null;
	private long mLiveStreamBroadcastPublishTime = 0L;
	private String mLiveStreamBroadcastWatchUrl = null;
	private boolean mLiveStreamBroadcastLiving = false;

	private int mBatteryLow = -1;
	private boolean mIsVolumeKeyDown = false;
	private long mKeyDownTime = 0;
	private int mCheckStorageTime = 0;

	private final LocationManager mLocationManager;
	/**
	 * When a provider is enabled, its last known location is pushed at once instead of waiting for
	 * the first update.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			updateLocationInfo(location);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
		}
		
		@Override
		public void onLocationChanged(Location location) {
			updateLocationInfo(location);
		}
	};

	/**
	 * All UI changes for connection, preview, recording, battery and picture timeouts come through
	 * this Handler, keyed by codes 1000 to 1013.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000: // media error
					String errstr = (String) msg.obj;
					Log.d(TAG, "MSG_CODE_ERROR: " + errstr);

					// Only state 2 has the stop icon and timer showing, so only that state needs
					// them reset. The status always returns to 0.
					if (mRecordStatus == 2) {
						mRecordStatusText.setVisibility(View.GONE);
						mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
					}
					mRecordStatus = 0;

					Toast.makeText(mMainActivity, errstr, Toast.LENGTH_SHORT).show();

					break;
				case 1001: // device discovery timed out
					Log.i(TAG, "MSG_CODE_TIMEOUT");
					// A timeout cancels any pending found message, and a found message (below)
					// cancels the timeout, so only one of the two takes effect.
					mHandler.removeMessages(1002);

					break;
				case 1002: // device found
					Log.i(TAG, "MSG_CODE_FOUND_DEVICE");
					mHandler.removeMessages(1001);


					// While a broadcast is live, the live content replaces the preview and no
					// connection is attempted.
					if (mLiveStreamBroadcastLiving) {
						showLiveStreamContent();
						break;
					}

					if(mConnectStatus != 2) {
						mCameraView.mProgressBar.setVisibility(View.VISIBLE);
					}
					showPreviewContent();
					Log.d(TAG, "mConnectStatus:"+mConnectStatus+", mActivate:"+mActivate);
					// A connection is started only from status 0 and only while this page is
					// active. A repeated 1002 in any other state just refreshes the preview
					// content.
					if (mConnectStatus == 0 && mActivate) {
						if(mMainView != null && mMainView.mConnectedServerInfo != null){
							connectToVpai();
							NetworkListener.ServerInfo serverinfo = mMainView.mConnectedServerInfo;
							if(serverinfo != null){
								// A "usbdevice" entry is reached through the TCPProxy forward
								// address rather than its own IP and port. The screen is also
								// locked to reverse portrait, both on the activity and in Config.
								if(serverinfo.ipAddr.equals("usbdevice")){
									String tmp = TCPProxy.instance().getForwardAddress(serverinfo.ipAddr, "" + serverinfo.ctrlPort);
									RemoteCameraConnectManager.instance().connectServer(tmp);
									Activity act = (Activity) getContext();
									act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
									Config.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
								}else{
									RemoteCameraConnectManager.instance().connectServer(mMainView.mConnectedServerInfo.ipAddr, mMainView.mConnectedServerInfo.ctrlPort);
								}
							}
						}
					}
					break;
				case 1003: // preview started
					mCameraView.setVisibility(View.VISIBLE);
					mCameraView.mProgressBar.setVisibility(View.GONE);
					showPlayerModeView(View.VISIBLE);
					// Once the preview is up, the pending discovery timeout is cancelled.
					mHandler.removeMessages(1001);

					break;
				case 1004: // recording finished
					mRecordStatusText.setVisibility(View.GONE);
					Toast.makeText(getContext(), getContext().getString(R.string.record_ok),
							Toast.LENGTH_SHORT).show();

					mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));

					break;
				case 1005: // update record time
					Log.d(TAG, "recordtime: " + msg.arg1);
					mRecordStatusText.setVisibility(View.VISIBLE);
					String timeval = Util.secToTime(msg.arg1);
					Log.d(TAG, "timeval=" + timeval);
					mRecordStatusText.setText(timeval);

					mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_stop_record));

					// once a minute, stop local recording on low storage or an oversized file
					synchronized (this) {
						if (mRecorder != null && mRecordingFile != null) {
							// Recording seconds are turned into whole minutes, so 125 s gives m =
							// 2. The storage check runs only when m passes the last checked
							// minute, which means at most once per minute.
							int m = msg.arg1 / 60;
							if (m > mCheckStorageTime) {
								long l = Util.getAvailableSpace(Config.VPAI_CAMERA_PATH);
								Log.d(TAG, "file size:" + mRecordingFile.length() + "," + "max size:1937768448");
								// Recording stops when free space under the camera path falls
								// below 300,000,000 bytes, or when the file reaches 1,937,768,448
								// bytes, the same limit the log line above prints. The toast below
								// checks the space condition again to pick its message, so low
								// storage wins when both hold.
								if ((l < 300000000L) || (mRecordingFile.length() >= 1937768448L)) {
									mRecorder.stopRecording();
									mRecorder = null;
									mRecordingFile = null;

									if (l < 300000000L)
										Toast.makeText(mCxt, R.string.recorder_low_storage, Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(mCxt, "recording stopped because file is too large", Toast.LENGTH_SHORT).show();
								}
								// The minute is stored whether or not recording stopped, so the
								// same minute is never checked twice.
								mCheckStorageTime = m;
							}
						}
					}
					break;
				case 1006: // media connected
					Log.d(TAG, "MSG_CODE_MEDIA_CONNECTED");
					mCameraView.mProgressBar.setVisibility(View.VISIBLE);
					break;
				case 1007: // disconnected
					mBatteryView.setVisibility(View.INVISIBLE);
					mPlayerModeView.setVisibility(View.GONE);
					if (!RemoteCameraConnectManager.instance().isUsbCamera()) {
						Toast.makeText(getContext(), getContext().getString(R.string.error_disconnect), Toast.LENGTH_SHORT).show();
					}

					showUnConnectedWifiContent();
					stopCountdown();
					break;
				case 1008: // refresh battery state
					// Any queued refresh is dropped first, so each 1008 leaves at most one pending
					// refresh.
					mHandler.removeMessages(1008);
					if (RemoteCameraConnectManager.instance() == null) {
						Log.d(TAG, "RemoteCameraConnectManager has destory");
						break;
					}
					// The battery icon is updated only while mConnectStatus is 2 and the view is
					// active. In any other status except 2 the icon is hidden.
					if (mConnectStatus == 2 && mActivate) {
						DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
						if (devinfo != null) {
							int b = devinfo.remainbattery;
							switch (devinfo.externalpower) {
								case 0:
									// For externalpower 0 the remaining battery picks one of four
									// icons: up to 21, 22 to 50, 51 to 90, and above 90. Values 1
									// and 2 show the adapter icon. Other values leave the icon
									// unchanged.
									if (b <= 21)
										mBatteryView.setImageResource(R.drawable.battery0);
									else if (b > 21 && b <= 50)
										mBatteryView.setImageResource(R.drawable.battery1);
									else if (b > 50 && b <= 90)
										mBatteryView.setImageResource(R.drawable.battery2);
									else if (b > 90)
										mBatteryView.setImageResource(R.drawable.battery3);
									break;
								case 1:		//external
								case 2:
									mBatteryView.setImageResource(R.drawable.battery_adp);
									break;
								default:
									break;
							}
							Log.d(TAG, "refresh externalpower=" + devinfo.externalpower + ",battery=" + b);
						}

						if (mIsFullScreen == false && !RemoteCameraConnectManager.instance().isUsbCamera())
							mBatteryView.setVisibility(View.VISIBLE);
					}else if(mConnectStatus != 2) {
						mBatteryView.setVisibility(View.INVISIBLE);
					}

					// The battery refresh reschedules itself every 10 s only for non-USB cameras.
					// For a USB camera the loop ends after one pass.
					if (!RemoteCameraConnectManager.instance().isUsbCamera())
						mHandler.sendEmptyMessageDelayed(1008, 10 * 1000);
					break;
				case 1009: // countdown expired
					if (mLiveStreamBroadcastLiving) {
						showLiveStreamContent();
					} else {
						mConnectView.setVisibility(View.VISIBLE);
						mCameraView.setVisibility(View.GONE);
						mCameraView.mProgressBar.setVisibility(View.GONE);
						mPlayerModeView.setVisibility(View.GONE);
					}
					stopCountdown();
					break;
				case 1010: // camera resolution changed
					String text = getContext().getString(R.string.change_camera_resolution) + "1920x960";
					Toast.makeText(mMainActivity, text, Toast.LENGTH_LONG).show();
					break;
				case 1011: // auto hide player mode view
					if (mActivate && mPlayerModeView != null) {
						if (mPlayerModeView.getVisibility() == View.VISIBLE) {
							mPlayerModeView.setVisibility(View.GONE);
							mDisplayModeSwitcher.closePopup();
						}
					}
					// This drops any further queued auto-hide messages, so one hide covers them
					// all.
					mHandler.removeMessages(1011);
					break;
				case 1012: // take picture timed out
					mHandler.removeMessages(1012);
					// While inactive, the timeout is retried every second, so the button is
					// re-enabled only when the page is active again.
					if (!mActivate) {
						mHandler.sendEmptyMessageDelayed(1012, 1000);
						break;
					}

					if (OTGSupportPhoneManager.instance().isStopPrevView()) {
						if (mWebSocketController != null)
							mWebSocketController.startPreview();
					}

					if(mDownloadProgressView.getVisibility() == View.VISIBLE){
						mDownloadProgressView.setUnVisibility();
					}
					mButtonTakePicture.setEnabled(true);

					Log.d(TAG, "TakePicture() Timeout to setEnable button");

					break;
				case 1013: // advance the progress bar
					if(mDownloadProgressView.getVisibility() == View.VISIBLE){
						int progressValue = mDownloadProgressView.getProgress();
						// The bar creeps by 1 every 500 ms and stops at 50. It also stops once the
						// view is hidden, because no further message is queued.
						if(progressValue < 50){
							mDownloadProgressView.setProgress(progressValue+1);
							sendEmptyMessageDelayed(1013, 500);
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
		public void serverNotify(ArrayList<NetworkListener.ServerInfo> list, boolean change) {
			if (mConnectStatus == 0) {
				// a device connected over USB is taken first
				for (NetworkListener.ServerInfo info : list) {
					// Discovery picks a server only while mConnectStatus is 0. A "usbdevice" entry
					// wins over every network entry and is chosen without looking at
					// mCancelWifiConnection.
					if (info.ipAddr.equals("usbdevice")) {
						Log.d(TAG, "set new  mConnectedServerInfo");
						mMainView.mConnectedServerInfo = info;
						mHandler.removeMessages(1001);
						mHandler.removeMessages(1002);
						mHandler.sendEmptyMessage(1002);
						return;
					}
				}

				// otherwise prefer the device whose serial matches the current network
				String extraInfo = null;
				ConnectivityManager connectivity = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
					// With no active network, no network server is chosen.
					if (networkInfo == null) {
						return;
					}
					extraInfo = networkInfo.getExtraInfo();
					if (extraInfo != null) {
						// The network extra info has "720vpai-" removed and its quotes turned into
						// spaces, then is trimmed. What is left is matched as a substring of each
						// server's serialNo.
						extraInfo = extraInfo.replace("720vpai-", "").replaceAll("\"", " ").trim();
					}
				}

				NetworkListener.ServerInfo serverInfo = null;
				if (extraInfo != null && !extraInfo.isEmpty()) {
					for (NetworkListener.ServerInfo info : list) {
						if (info.serialNo != "" && info.name != "") {
							Log.d(TAG, "info.serialNo = " + info.serialNo + " info.name = " + info.name);
							if (info.serialNo.contains(extraInfo)) {
								serverInfo = info;
								break;
							}
						}
					}
				}

				// When nothing matches the network, or the extra info is empty, the first entry
				// with serial and name set is used.
				if (serverInfo == null) {
					for (NetworkListener.ServerInfo info : list) {
						if (info.serialNo != "" && info.name != "") {
							serverInfo = info;
							break;
						}
					}
				}

				// Pending timeout and found messages are cleared before one new found message is
				// sent, so the connect path runs once per choice.
				if (serverInfo != null && !mCancelWifiConnection) {
					Log.d(TAG, "set new  mConnectedServerInfo");
					mMainView.mConnectedServerInfo = serverInfo;
					mHandler.removeMessages(1001);
					mHandler.removeMessages(1002);
					mHandler.sendEmptyMessage(1002);
				}
			}
		}
	};

	private Runnable mCountdownWork = new Runnable() {

		@Override
		public void run() {
			countdown();
		}

	};

	/**
	 * This callback decides between live and preview mode from a JSON reply carrying "ret",
	 * "status", "streamid", "title" and "publishtime".
	 */
	private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb =
			new MediaWebSocketClient.OnWebsocketMessageCallback() {
		@Override
		public void onMessageResult(String message) {
			// no stream means preview
			try {
				JSONObject jso = new JSONObject(message);
				int ret = jso.optInt("ret", -1);
				// A missing "status" defaults to 2 and a missing "ret" to -1. Both fall through to
				// preview mode.
				int status = jso.optInt("status", 2);

				if (ret == 0 && status != 2) {
					Log.d(TAG, " live mode");
					mLiveStreamBroadcastLiving = true;
					// getString throws when "streamid" is absent. The living flag is already set
					// by then, so the catch below treats the message as live.
					mLiveStreamBroadcastId = jso.getString("streamid");
					mLiveStreamBroadcastTitle = jso.optString("title", null);
					try {
						// A publish time that is not a number leaves the previous value in place.
						String s = jso.optString("publishtime", "0");
						mLiveStreamBroadcastPublishTime = Long.parseLong(s);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}

					showLiveStreamContent();
				} else {
					Log.d(TAG, " preview mode");
					mLiveStreamBroadcastLiving = false;
					showPreviewContent();
					startPreview();
				}

				// The capture, record and recent buttons are shown only in preview mode. In live
				// mode their visibility is left unchanged.
				if (!mLiveStreamBroadcastLiving) {
					mControlview.setVisibility(View.VISIBLE);
					setTakePictureBtnVisible(true);
					setRecordBtnVisible(true);
					setRecentBtnVisible(true);
				}
			} catch (JSONException ex) {
				Log.w(TAG, "onMessage bad json: message = " + message);
				if (mLiveStreamBroadcastLiving) {
					setTakePictureBtnVisible(false);
					setRecentBtnVisible(false);
				} else {
					mControlview.setVisibility(View.VISIBLE);
					setTakePictureBtnVisible(true);
					setRecordBtnVisible(true);
					// Over a USB camera the recent button stays hidden.
					if(RemoteCameraConnectManager.instance().isUsbCamera()) {
						setRecentBtnVisible(false);
					}
					else {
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
		public void onLiveStreamStatusChanged(int status) {
			Log.d(TAG, "StreamerStatusCb:" + status);
			if (mOnLiveStreamStatusCallback != null) {
				mOnLiveStreamStatusCallback.onLiveStreamStatusChanged(status);
			}
		}
	};

	/**
	 * The location manager must be set before initView so that the location listener can use it.
	 */
	public CameraControlView(Context context) {
		super(context);
		mCxt = context;
		mLocationManager = (LocationManager)mCxt.getSystemService(Context.LOCATION_SERVICE);
		initView();
	}
}
