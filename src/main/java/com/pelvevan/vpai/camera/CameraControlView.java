/*
 * Drives the camera page: it finds a camera on the network or over USB, plays its preview stream
 * in a VideoView, and turns taps and volume keys into photo, recording, live-stream and
 * display-mode commands. Discovery results reach the NetworkListener callback, which queues
 * MSG_CODE_FOUND_DEVICE on the main-thread Handler; the handler starts the media connection, and
 * onWebSocketConnectted then sets mConnectStatus to 2 and asks for the live-stream status, whose
 * reply picks the preview or the live layout. Camera replies arrive through the
 * MyWebSocketListener callbacks, which hand view work to mHandler or runOnUiThread. For a USB
 * camera, recording and streaming happen on the phone, with every packet from onVideoDataCallback
 * fed into a FlexibleRecorder or LiveStreamer; a network camera does both itself on command. init
 * must supply the main view and activity before onActivate, and onActivate/onDeactivate bracket
 * the time the page is in use.
 */
package com.pelvevan.vpai.camera;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.dravivia.pano.PreviewBackCall;
import com.pelvevan.vpai.MainActivity;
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
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.velbevia.TCPProxy;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;
import com.pelvevan.vpai.util.Util;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;
import android.util.AttributeSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.provider.Settings;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import com.pelvevan.vpai.VrPlayer.WebSocketMediaPlayer;
import java.util.List;
import android.net.Uri;
import com.dravivia.pano.FaqActivity;
import com.pelvevan.vpai.gallery.RemoteFileActivity;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import com.pelvevan.vpai.AboutActivity;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import com.pelvevan.vpai.util.DownloadTask;
import com.pelvevan.vpai.util.HttpDownloadManager;
import com.pelvevan.vpai.util.SoundPoolUtil;
import java.nio.ByteBuffer;
import java.util.Date;
import android.app.ActionBar;
import android.content.DialogInterface;
import android.media.MediaFormat;
import android.os.Build;
import android.text.Html;
import android.view.KeyEvent;
import android.view.WindowManager;
import com.pelvevan.vpai.facebook.FacebookSDKWrapper;
import com.pelvevan.vpai.util.SocialShareUtil;
import com.pelvevan.vpai.widget.ToastUtil;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;
import android.animation.Animator;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import com.dravivia.cloud.JSKit;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.pelvevan.vpai.VPaiApplication;
import com.pelvevan.vpai.VpaiWebSocketClient;
import com.pelvevan.vpailib.vpaiinterface.RecorderStatusListener;

/**
 * One object handles three roles: clicks on its own buttons, the camera socket callbacks, and tap
 * and projection gestures coming from the player view.
 */
public class CameraControlView extends IPagerView implements View.OnClickListener,MyWebSocketListener, IGestureListener {
	
	/**
	 * Outside hook for live-stream status codes; both mMyLiveCb and onLiveStreamStatusChanged pass
	 * the code through unchanged, and nothing is delivered while no callback is set.
	 */
	public interface OnLiveStreamStatusCallback {
		void onLiveStreamStatusChanged(int status);
	}
	private final String TAG = "Vpai_" + CameraControlView.class.getSimpleName();
	/**
	 * Equals 1, the request code that onActivityResult checks for the return from the Wi-Fi
	 * settings screen.
	 */
	public static final int REQUEST_CODE_OPEN_WIFI = 0x001;
	/**
	 * 0x7d1 is 2001, the request code used to open CreateLiveStreamActivity and matched again in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_REQUEST_LIVESTREAM = 0x7d1;
	/**
	 * Control channel taken from the player when the socket connects; null before that, and most
	 * command methods below do nothing while it is null.
	 */
	MyWebSockeController mWebSocketController = null;
	private VPaiMainView mMainView;
	private View mConnectView;
	/**
	 * True between onActivate and onDeactivate; it gates connecting on a found device, battery
	 * polling, volume-key shutter, action bar titles and the download progress popup.
	 */
	private boolean mActivate = false;

	/**
	 * Set when the user cancels the Wi-Fi search; discovery then stops choosing network cameras (a
	 * USB device is still taken because that branch returns first) until a socket disconnect
	 * clears it.
	 */
	private boolean mCancelWifiConnection = false;
	private TextView mTxtConnectWifiTips1;
	private TextView mTxtConnectWifiTips2;
	private Button mBtnConnectWifi;
	private Button mBtnCancelWifi;
	private ImageView mImgConnectWifi;
	
	private View mConnectViewUsb;//usb connect

	private View mPreviewView;
	private ImageButton mButtonRecord;
	private ImageView mButtonTakePicture;
	private View mLiveView;
	private View mPlayerModeView;
	private MainActivity mMainActivity;
	private Menu mMenu;
	private final Context mCxt;
    private ImageView mBatteryView;
    private TextView mRecordStatusText;
    private TextView mTxtTakePictureCountdown;
	private boolean mIsFullScreen = false;
 	private ImageView mFullScreenView;
 	private DisplayModeSwitcher mDisplayModeSwitcher;
 	private HorizontalImageText mInteractiveModeTouchView;
 	private HorizontalImageText mInteractiveModeMotionView;
	/**
	 * Index 0 is the projection button that opens the switcher, index 1 is the VR display toggle.
	 */
	private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
 	private DownloadProgressView mDownloadProgressView;
 	private PopupWindow mCountdownPopupWindow;
 	/**
 	 * Seconds left on the self-timer; 0 means no timer, only 5 and 10 start one in
 	 * onClickTakePicture, and countdown() lowers it by one each tick.
 	 */
 	private int mCountdownNum;

	/**
	 * Posted on mHandler once per second while a self-timer runs; each run either shows the next
	 * number or takes the picture.
	 */
	private Runnable mCountdownWork = new Runnable() {

		@Override
		public void run() {
			countdown();
		}

	};
 	/**
 	 * Static, so it is shared by every instance; it only records which row the projection popup
 	 * highlights and is changed only by that popup.
 	 */
 	private static int checkedModelItem = 0;

	private final int VIDEO_FPS_CONSTANT = 25;
	/**
	 * 1024 * 4096 is 4,194,304 bits per second, the same figure passed to configureVideo for phone
	 * recording and streaming.
	 */
	private final int VIDEO_BITRATE_CONSTANT = 1024 * 4096;
	private final String VIDEO_MIME = "video/avc";

	private final int AUDIO_CHANNELS = 2;
	private final int AUDIO_SAMPLERATE = 48000;
	/**
	 * 60000 bits per second; startLiveStream writes it as 16 * 3750, which is the same value.
	 */
	private final int AUDIO_BITRATE = 60000;
	private final String AUDIO_MIME = "audio/mp4a-latm";

	/**
	 * Path of the temporary file that the once-a-minute check measures; it is null whenever
	 * mRecorder is null.
	 */
	private File mRecordingFile = null;
	/**
	 * Phone-side recorder for USB cameras and for the camera's no-sdcard fallback; a non-null
	 * value means the phone is recording, and onVideoDataCallback feeds every received packet into
	 * it.
	 */
	private FlexibleRecorder mRecorder = null;
	/**
	 * Phone-side live streamer for USB cameras, created in startLiveStream and dropped in
	 * stopLiveStream.
	 */
	private LiveStreamer mStreamer = null;

	/**
	 * Relays LiveStreamer status changes to the outside callback, if one is set.
	 */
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
 	 * 0 when the stored resolution is 1920x960, otherwise 1; onClick recomputes it from
 	 * preferences each time before the resolution popup opens.
 	 */
 	private static int checkedResolutionItem = 0;
	/**
	 * Last resolution startPreview sent to the camera. Setting it to "" forces the next
	 * startPreview to resend and doPlay to reset the player; for example with "2048x1024" stored
	 * and this field empty, startPreview sends 2048 by 1024 and stores "2048x1024" here.
	 */
	private String mOldResolution = "";
 	private PopupWindow mPopWindow;
 	private LinearLayout mControlview;
 	private VideoView mCameraView;
 	private ImageButton mButtonSlide;
 	private RelativeLayout mModeRl;
 	private RelativeLayout slideRelativeLayout;
 	private FrameLayout mSlideBG;
 	private RelativeLayout vpaiTopLayout;
 	private RelativeLayout mProblemsLayout;
 	private ImageView mButtonRecent;
 	private ImageButton goto_photo;
 	private ImageButton img_delay;
 	private ImageButton img_model;
 	private ImageButton img_resolution;
 	private TextView txLive;
 	private TextView txPhoto;
 	private TextView txVideo;
 	/**
 	 * One of the VPAI_STATE_* values; it starts in video mode and decides what the big record
 	 * button does.
 	 */
 	private int curMode;
 	/**
 	 * Dot shown to the left of the selected mode label; initView sizes it to 6 dp square.
 	 */
 	Drawable drawableForInditor;
 	PreviewBackCall previewBackCall;
 	private RelativeLayout mAbount;
 	private TextView txVersion;
 	private TextView txNumber;
 	private TextView txType;
 	private String mType;
 	private String mVersion;
 	private String mNumber;

	/**
	 * Makes sure the NetworkListener is initialised only once per view instance.
	 */
	private boolean mDeviceDiscoveryInit = false;

	/**
	 * Chooses which discovered camera to connect to and queues a single found-device message for
	 * it.
	 */
	private NetworkListener.ServerFoundCallBack mVpaiDiscoveryFoundCallBack = new NetworkListener.ServerFoundCallBack() {
		@Override
		public void serverNotify(ArrayList<NetworkListener.ServerInfo> list, boolean change) {
			// Only acts while fully disconnected, so broadcasts arriving during connecting or
			// after connecting never switch devices.
			if (mConnectStatus == 0) {
				// a device connected over USB is taken first
				for (NetworkListener.ServerInfo info : list) {
					// The marker address "usbdevice" identifies a camera attached over USB; it
					// wins over every network camera and is taken even after the user cancelled
					// the Wi-Fi search.
					if (info.ipAddr.equals("usbdevice")) {
						Log.d(TAG, "set new  mConnectedServerInfo");
						mMainView.mConnectedServerInfo = info;
						// Drops any pending timeout and queued found message before queueing one,
						// so the handler starts at most one connection.
						mHandler.removeMessages(1001);
						mHandler.removeMessages(1002);
						mHandler.sendEmptyMessage(1002);
						return;
					}
				}

				// otherwise prefer the device whose serial matches the current network
				String extraInfo = null;
				// The active network's extra info is compared with the device serials after the
				// fixed prefix is removed, quotes turned into spaces and the result trimmed; a
				// quoted name like "<prefix>X12" ends up as X12.
				ConnectivityManager connectivity = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
					// With no active network at all the list is ignored and no device is chosen.
					if (networkInfo == null) {
						return;
					}
					extraInfo = networkInfo.getExtraInfo();
					if (extraInfo != null) {
						extraInfo = extraInfo.replace("720vpai-", "").replaceAll("\"", " ").trim();
					}
				}

				NetworkListener.ServerInfo serverInfo = null;
				// First pass: the first device whose serial contains the cleaned network name.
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

				// Fallback pass: the first device that has both a serial and a name, whatever
				// network it belongs to.
				if (serverInfo == null) {
					for (NetworkListener.ServerInfo info : list) {
						if (info.serialNo != "" && info.name != "") {
							serverInfo = info;
							break;
						}
					}
				}

				// A cancelled search leaves the chosen device unused; the flag is reset only on
				// socket disconnect.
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

	/**
	 * Kind of broadcast from the creation screen: 0 keeps share and history buttons and ends
	 * through StopLiveStreamEventAsyncTask, 1 hides them and ends through the Facebook wrapper.
	 */
	private int mLiveStreamType = 0;
 	
 	public static final int VPAI_STATE_VIDEO_STATE = 0x1221;
 	public static final int VPAI_STATE_PHOTO_STATE = 0x1222;
 	public static final int VPAI_STATE_LIVE_STATE = 0x1223;
 	
 	private static final int RECORD_STATUS_NOT_START=0;
 	private static final int RECORD_STATUS_STARTING=1;
 	private static final int RECORD_STATUS_STARTED=2;

	/**
	 * 0 means not recording and 2 means recording, matching the literals used in the comparisons;
	 * it becomes 2 on the first successful start report and returns to 0 on stop, error or
	 * disconnect.
	 */
	private int mRecordStatus = 0;
	/**
	 * True only between a successful phone recorder start and its stop; photo and live mode
	 * switches are refused while it is set.
	 */
	private boolean isVideoing = false;
 	private static final int PLAYER_STATUS_DISCONNECT=0;
 	private static final int PLAYER_STATUS_CONNECTING=1;
 	private static final int PLAYER_STATUS_CONNECTED=2;
 	private static final int PLAYER_STATUS_LIVING=3;
	private int mPreviewStatus = 0;
	/**
	 * 0 disconnected, 1 connecting (set by connectToVpai), 2 connected (set by
	 * onWebSocketConnectted), the same values as PLAYER_STATUS_*.
	 */
	private int mConnectStatus = 0;
 	
 	/**
 	 * handleMessage switches on the literal numbers 1000 to 1013, which are these codes in the
 	 * same order.
 	 */
 	public static final int MSG_CODE_ERROR = 1000;
 	public static final int MSG_CODE_TIMEOUT = 1001;
 	public static final int MSG_CODE_FOUND_DEVICE = 1002;
 	public static final int MSG_CODE_START_PREVIEW = 1003;
 	public static final int MSG_CODE_STOP_RECORD = 1004;
 	public static final int MSG_CODE_START_RECORD = 1005;
 	public static final int MSG_CODE_MEDIA_CONNECTED = 1006;
 	public static final int MSG_CODE_MEDIA_DISCONNECTED = 1007;
 	public static final int MSG_REFRESH_BATTERY = 1008;
 	public static final int MSG_CODE_STOP_PREVIEW = 1009;
 	public static final int MSG_CHANGE_CAMERA_RESOLUTION = 1010;
 	public static final int MSG_HIDE_PLAYERMODE_VIEW = 1011;
 	public static final int MSG_CODE_TAKEPIC_DELAY = 1012;
 	public static final int MSG_CODE_TAKING_PICTURE_WORKAROUND = 1013;
 	/**
 	 * 20 * 1000 = 20000 ms, the discovery timeout that the code schedules with the literal 20000.
 	 */
 	private static final int MESSAGE_TIMEOUT = 20*1000;
 	private static final int MSG_REFRESH_BATTERY_TIME = 10*1000;

	/**
	 * A Handler built without a looper argument binds to the thread that creates the view;
	 * callbacks from other threads post here so the view changes below run on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// obj carries the text made by printError; the record button is reset only if
				// recording was on, but the status is always cleared.
				case 1000: // media error
					String errstr = (String) msg.obj;
					Log.d(TAG, "MSG_CODE_ERROR: " + errstr);

					if (mRecordStatus == 2) {
						mRecordStatusText.setVisibility(View.GONE);
						mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
					}
					mRecordStatus = 0;

					Toast.makeText(mMainActivity, errstr, Toast.LENGTH_SHORT).show();

					break;
				// The timeout only drops a queued found-device message; the search layout stays as
				// it is.
				case 1001: // device discovery timed out
					Log.i(TAG, "MSG_CODE_TIMEOUT");
					mHandler.removeMessages(1002);

					break;
				// Sent by the discovery callback once mConnectedServerInfo has been set.
				case 1002: // device found
					Log.i(TAG, "MSG_CODE_FOUND_DEVICE");
					mHandler.removeMessages(1001);


					// While a broadcast is running, the live layout is shown and no connection is
					// started.
					if (mLiveStreamBroadcastLiving) {
						showLiveStreamContent();
						break;
					}

					// The spinner is shown only while not yet connected; a connected view keeps
					// its picture.
					if(mConnectStatus != 2) {
						mCameraView.mProgressBar.setVisibility(View.VISIBLE);
					}
					showPreviewContent();
					Log.d(TAG, "mConnectStatus:"+mConnectStatus+", mActivate:"+mActivate);
					// Connects only from the disconnected state and only while the page is active;
					// connectToVpai switches the status to 1 first, so later found messages do not
					// start the media stream again.
					if (mConnectStatus == 0 && mActivate) {
						if(mMainView != null && mMainView.mConnectedServerInfo != null){
							connectToVpai();
							NetworkListener.ServerInfo serverinfo = mMainView.mConnectedServerInfo;
							if(serverinfo != null){
								// For USB the control address comes from the TCPProxy forward for
								// the marker address and control port, and the screen is locked to
								// reverse portrait and saved in Config so fullscreen exit returns
								// to it.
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
				// Sent by onStartPreviewCallback whatever its result: shows the video, hides the
				// spinner and shows the mode bar, which hides itself after 6 seconds.
				case 1003: // preview started
					mCameraView.setVisibility(View.VISIBLE);
					mCameraView.mProgressBar.setVisibility(View.GONE);
					showPlayerModeView(View.VISIBLE);
					mHandler.removeMessages(1001);

					break;
				case 1004: // recording finished
					mRecordStatusText.setVisibility(View.GONE);
					Toast.makeText(getContext(), getContext().getString(R.string.record_ok),
							Toast.LENGTH_SHORT).show();

					mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));

					break;
				// arg1 is elapsed recording time in seconds, shown through Util.secToTime.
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
							// The check runs at most once per new whole minute. mCheckStorageTime
							// is -1 right after a start, so the first message (arg1 0, minute 0)
							// checks at once; with arg1 125 the minute is 2, and if 1 was stored
							// the check runs and stores 2, so a message at 130 s skips it.
							int m = msg.arg1 / 60;
							if (m > mCheckStorageTime) {
								long l = Util.getAvailableSpace(Config.VPAI_CAMERA_PATH);
								Log.d(TAG, "file size:" + mRecordingFile.length() + "," + "max size:1937768448");
								// Recording on the phone stops when free space falls below
								// 300,000,000 bytes or the temporary file reaches the byte limit
								// in this condition; the toast names which of the two applied.
								if ((l < 300000000L) || (mRecordingFile.length() >= 1937768448L)) {
									mRecorder.stopRecording();
									mRecorder = null;
									mRecordingFile = null;

									if (l < 300000000L)
										Toast.makeText(mCxt, R.string.recorder_low_storage, Toast.LENGTH_SHORT).show();
									else
										Toast.makeText(mCxt, "recording stopped because file is too large", Toast.LENGTH_SHORT).show();
								}
								mCheckStorageTime = m;
							}
						}
					}
					break;
				case 1006: // media connected
					Log.d(TAG, "MSG_CODE_MEDIA_CONNECTED");
					mCameraView.mProgressBar.setVisibility(View.VISIBLE);
					break;
				// Disconnect layout; the toast is skipped for a USB camera.
				case 1007: // disconnected
					mBatteryView.setVisibility(View.INVISIBLE);
					mPlayerModeView.setVisibility(View.GONE);
					if (!RemoteCameraConnectManager.instance().isUsbCamera()) {
						Toast.makeText(getContext(), getContext().getString(R.string.error_disconnect), Toast.LENGTH_SHORT).show();
					}

					showUnConnectedWifiContent();
					stopCountdown();
					break;
				// Battery refresh: queued copies are removed first so only one chain runs, and for
				// network cameras the message re-queues itself every 10 seconds; a USB camera
				// refreshes only when refreshBattery is called.
				case 1008: // refresh battery state
					mHandler.removeMessages(1008);
					if (RemoteCameraConnectManager.instance() == null) {
						Log.d(TAG, "RemoteCameraConnectManager has destory");
						break;
					}
					if (mConnectStatus == 2 && mActivate) {
						DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
						if (devinfo != null) {
							int b = devinfo.remainbattery;
							switch (devinfo.externalpower) {
								case 0:
									// On internal power: 21 or less shows battery0, 22 to 50
									// battery1, 51 to 90 battery2, above 90 battery3; for example
									// 50 gives battery1 and 51 gives battery2.
									if (b <= 21)
										mBatteryView.setImageResource(R.drawable.battery0);
									else if (b > 21 && b <= 50)
										mBatteryView.setImageResource(R.drawable.battery1);
									else if (b > 50 && b <= 90)
										mBatteryView.setImageResource(R.drawable.battery2);
									else if (b > 90)
										mBatteryView.setImageResource(R.drawable.battery3);
									break;
								// Values 1 and 2 both show the adapter icon; any other value
								// leaves the icon unchanged.
								case 1:		//external
								case 2:
									mBatteryView.setImageResource(R.drawable.battery_adp);
									break;
								default:
									break;
							}
							Log.d(TAG, "refresh externalpower=" + devinfo.externalpower + ",battery=" + b);
						}

						// The battery icon stays hidden in fullscreen and for USB cameras.
						if (mIsFullScreen == false && !RemoteCameraConnectManager.instance().isUsbCamera())
							mBatteryView.setVisibility(View.VISIBLE);
					}else if(mConnectStatus != 2) {
						mBatteryView.setVisibility(View.INVISIBLE);
					}

					if (!RemoteCameraConnectManager.instance().isUsbCamera())
						mHandler.sendEmptyMessageDelayed(1008, 10 * 1000);
					break;
				// Sent by onStopPreviewCallback: leaves the live layout up during a broadcast,
				// otherwise returns to the connect layout, and in both cases cancels a running
				// self-timer.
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
				// Sent by onVideoError after it falls back from 2048x1024; the text always names
				// the fixed lower resolution.
				case 1010: // camera resolution changed
					String text = getContext().getString(R.string.change_camera_resolution) + "1920x960";
					Toast.makeText(mMainActivity, text, Toast.LENGTH_LONG).show();
					break;
				// Sent 6 seconds after showPlayerModeView(VISIBLE) to hide the mode bar and close
				// the switcher popup.
				case 1011: // auto hide player mode view
					if (mActivate && mPlayerModeView != null) {
						if (mPlayerModeView.getVisibility() == View.VISIBLE) {
							mPlayerModeView.setVisibility(View.GONE);
							mDisplayModeSwitcher.closePopup();
						}
					}
					mHandler.removeMessages(1011);
					break;
				// Guard that ends a picture in progress: it re-enables the shutter and restarts a
				// preview the phone stopped for the picture. While the page is inactive it
				// re-queues itself each second until the page is active again.
				case 1012: // take picture timed out
					mHandler.removeMessages(1012);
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
				// Simulated progress: while the progress view is visible it adds 1 every 500 ms up
				// to 50; starting from 0 it reaches 50 after 50 steps, about 25 seconds, unless
				// onTakePictureCallback removes it first.
				case 1013: // advance the progress bar
					if(mDownloadProgressView.getVisibility() == View.VISIBLE){
						int progressValue = mDownloadProgressView.getProgress();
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

	/**
	 * -1 until the camera reports, then 0 for normal and 1 for low; isBatteryLow and
	 * isGetBatteryLevel read it.
	 */
	private int mBatteryLow = -1;
	/**
	 * Last whole minute at which the storage check ran during phone recording.
	 */
	private int mCheckStorageTime = 0;
	/**
	 * Together with mKeyDownTime, makes one volume key press take at most one picture.
	 */
	private boolean mIsVolumeKeyDown = false;
	private long mKeyDownTime = 0;
	/**
	 * Each fix is handed to updateLocationInfo, which sends latitude and longitude to the camera
	 * once a controller exists.
	 */
	private LocationListener mLocationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			// When a provider is switched on, its last known fix is sent right away instead of
			// waiting for the next update.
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
 	private final LocationManager mLocationManager;
 	private AlertDialog alertDialog2;

	/**
	 * Set when onTakingPicture already played the shutter sound, so onTakePictureCallback does not
	 * play it twice; it is cleared after each successful result.
	 */
	private boolean mIsTakepictureSoundPlayed = false;
 	private NetworkListener mNetworkListener;
	/**
	 * The broadcast fields are filled from the creation screen result or from the camera's status
	 * reply; mLiveStreamBroadcastLiving decides everywhere whether the live or the preview layout
	 * is shown.
	 */
	private String mLiveStreamBroadcastId = null;
	private String mLiveStreamBroadcastTitle = null;
	private long mLiveStreamBroadcastPublishTime = 0L;
	private String mLiveStreamBroadcastWatchUrl = null;
	private boolean mLiveStreamBroadcastLiving = false;

	/**
	 * Reply to getLivestreamStatus: it switches the page into the live layout or into preview and
	 * starts the preview stream.
	 */
	private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb =
			new MediaWebSocketClient.OnWebsocketMessageCallback() {
		@Override
		public void onMessageResult(String message) {
			// no stream means preview
			try {
				JSONObject jso = new JSONObject(message);
				// A missing "ret" counts as -1 and a missing "status" as 2, so only ret 0 with a
				// status other than 2 means live; {"ret":0,"status":1,"streamid":"a"} is live,
				// {"ret":0} is preview.
				int ret = jso.optInt("ret", -1);
				int status = jso.optInt("status", 2);

				if (ret == 0 && status != 2) {
					Log.d(TAG, " live mode");
					mLiveStreamBroadcastLiving = true;
					// getString throws when "streamid" is absent; the catch below then finds the
					// living flag already set and hides the picture and recent buttons.
					mLiveStreamBroadcastId = jso.getString("streamid");
					mLiveStreamBroadcastTitle = jso.optString("title", null);
					try {
						// The publish time arrives as a string of milliseconds; an unparsable
						// value keeps the previous time.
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
	/**
	 * One dialog shared by every stop-live step; each step replaces its message before showing it.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Kept so that a second tap while the stop confirmation is open does not stack another dialog.
	 */
	private AlertDialog mShowliveDlg = null;
 	private Button mLiveHistoryBtn;
 	private Button mLiveShareBtn;
 	private TextView mLiveTimeTxtView;
 	private TextView mLiveTitleTxtView;
 	private OnLiveStreamStatusCallback mOnLiveStreamStatusCallback;


	/**
	 * Each constructor stores the context and the location service before initView, which needs
	 * mCxt to load the indicator drawable.
	 */
	public CameraControlView(Context context) {
		super(context);
		mCxt = context;
		mLocationManager = (LocationManager)mCxt.getSystemService(Context.LOCATION_SERVICE);
		initView();
	}


    public CameraControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCxt = context;
        mLocationManager = (LocationManager) mCxt.getSystemService(Context.LOCATION_SERVICE);
        initView();
    }



    public CameraControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCxt = context;
        mLocationManager = (LocationManager) mCxt.getSystemService(Context.LOCATION_SERVICE);
        initView(); 
    }

	/**
	 * The menu is kept so setTakePictureBtnVisible can show or hide the countdown item later.
	 */
	@Override
	public boolean onCreateOptionsMenu(MenuInflater inflator, Menu menu) {
		inflator.inflate(R.menu.camera_control_view, menu);
		mMenu = menu;
		return true;
	}

	/**
	 * Only the settings item is handled here; false lets the caller try other handlers.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.camera_setting) {
			mMainActivity.startActivity(new Intent(mMainActivity, SettingActivity.class));
			return true;
		}
		return false;
	}

	/**
	 * Any running self-timer is cancelled first; each choice sets 5 or 10 seconds and starts it
	 * through onClickTakePicture.
	 */
	private void showCountdownMenu(View anchorView) {
		stopCountdown();
		View contentView = inflate(getContext(), R.layout.menu_countdown, null);
		contentView.findViewById(R.id.btn_menu_contdown_5).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCountdownNum = 5;
						mButtonTakePicture
								.setImageResource(R.drawable.btn_takepicture_countdown);
						mCountdownPopupWindow.dismiss();
						onClickTakePicture();
					}
				});
		contentView.findViewById(R.id.btn_menu_contdown_10)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCountdownNum = 10;
						mButtonTakePicture
								.setImageResource(R.drawable.btn_takepicture_countdown);
						mCountdownPopupWindow.dismiss();
						onClickTakePicture();
					}
				});

		mCountdownPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mCountdownPopupWindow.setFocusable(true);
		mCountdownPopupWindow.setTouchable(true);
		mCountdownPopupWindow.setOutsideTouchable(true);
		// 设置非pop区域背景色
		mCountdownPopupWindow.setBackgroundDrawable(new ColorDrawable(
				0x00000000));
		// update applies the focus, touch and background settings before the popup is shown.
		mCountdownPopupWindow.update();

		Rect frame = new Rect();
		mMainActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The popup's top offset is the status bar height, taken from the top of the visible
		// window frame, plus a fixed 200 px.
		int statusBarHeight = frame.top;
		int actionBarHeight = 200;
		mCountdownPopupWindow.showAtLocation(anchorView, Gravity.TOP
				| Gravity.RIGHT, 0, actionBarHeight + statusBarHeight);
	}

	/**
	 * 0 takes the picture at once, 5 or 10 start the timer, and any other value just resets the
	 * timer UI.
	 */
	private void onClickTakePicture() {
		if (mCountdownNum == 0) // no countdown
		{
			stopCountdown();
			takePicture();
		} else if (mCountdownNum == 5 || mCountdownNum == 10) {
			countdown();
		} else {
			stopCountdown();
		}
	}

	/**
	 * Each tick first requires a connected camera, which also shows the not-connected toast. With
	 * 5 the label shows 5, 4, 3, 2, 1 one second apart, and on the sixth run the count is 0 so the
	 * picture is taken and the timer UI reset.
	 */
	private void countdown() {
		if (!isCameraConnected()) {
			stopCountdown();
		} else if (mCountdownNum > 0) {
			mButtonTakePicture.setImageResource(R.color.bg_transparent);

			// The post-decrement shows the current number and then lowers it for the next tick.
			mTxtTakePictureCountdown.setText("" + (mCountdownNum--));
			propertyValuesHolder(mTxtTakePictureCountdown);

			// Removing before posting keeps only one tick pending even if countdown is entered
			// twice.
			mHandler.removeCallbacks(mCountdownWork);
			mHandler.postDelayed(mCountdownWork, 1000);
		} else {
			takePicture();

			stopCountdown();
		}
	}

	/**
	 * Fades the view from opaque to clear while scaling it from half to full size over 1 second,
	 * the same length as a timer tick.
	 */
	public void propertyValuesHolder(View targetView) {
		PropertyValuesHolder valuesHolder1 = PropertyValuesHolder.ofFloat(
				"alpha", 1.0f, 0.0F);
		PropertyValuesHolder valuesHolder2 = PropertyValuesHolder.ofFloat(
				"scaleX", 0.5f, 1f);
		PropertyValuesHolder valuesHolder3 = PropertyValuesHolder.ofFloat(
				"scaleY", 0.5f, 1f);

		ObjectAnimator.ofPropertyValuesHolder(targetView, valuesHolder1,
				valuesHolder2, valuesHolder3).setDuration(1000).start();
	}

	/**
	 * Cancels the pending tick, zeroes the count and restores the shutter icon; it runs on
	 * disconnect, on deactivation and before a new timer.
	 */
	private void stopCountdown() {
		mHandler.removeCallbacks(mCountdownWork);
		mCountdownNum = 0;
		mTxtTakePictureCountdown.setText("");
		mButtonTakePicture.setImageResource(R.drawable.btn_takepicture);
	}

	/**
	 * Order matters: resume the player, start location updates, mark the page active, drop the
	 * status to 0 for a network camera when Wi-Fi is gone, ask for a discovery broadcast,
	 * reconnect the control server if a device is known, then resume the media state.
	 */
	public void onActivate() {
		Log.d("Vpai_CameraControlView", "onActivate() mConnectStatus = " + mConnectStatus
				+ " mMainView.mConnectedServerInfo = "
				+ mMainView.mConnectedServerInfo);
		mCameraView.onResume(mMainActivity);

		try {
			// GPS is preferred over the network provider; updates arrive at most every 10 seconds
			// or 2 metres, and a SecurityException, thrown when location permission is missing, is
			// only logged.
			List<String> providers = mLocationManager.getProviders(true);
			String mLocationProvider = null;
			Location mLocation = null;
			if (providers.contains(LocationManager.GPS_PROVIDER)) {
				mLocationProvider = LocationManager.GPS_PROVIDER;
				mLocation = mLocationManager
						.getLastKnownLocation(mLocationProvider);
			} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
				mLocationProvider = LocationManager.NETWORK_PROVIDER;
				mLocation = mLocationManager
						.getLastKnownLocation(mLocationProvider);
			} else {
				Log.d("Vpai_CameraControlView", "can not get the location information");
			}

			if (null != mLocationProvider) {
				mLocationManager.requestLocationUpdates(mLocationProvider,
						10000, 2, mLocationListener);
			}

			updateLocationInfo(mLocation);
		} catch (SecurityException e) {
			Log.e("Vpai_CameraControlView", "getLastKnownLocation SecurityException: ", e);
		}

		mActivate = true;

		// A network camera without Wi-Fi is treated as disconnected, so the next found message
		// starts a fresh connection.
		if (RemoteCameraConnectManager.instance() != null) {
			if (!RemoteCameraConnectManager.instance().isUsbCamera()
					&& !isWifiNetworkConnected()) {
				mConnectStatus = 0;
			}
		}

		mNetworkListener.requestServerBroadcast();

		// When a device is known but the control web server link is down, it is reconnected here;
		// USB goes through the TCPProxy forward address and locks reverse portrait.
		if (mMainView.mConnectedServerInfo != null
				&& !RemoteCameraConnectManager.instance().isConnectWebServer()) {
			if (RemoteCameraConnectManager.instance().isUsbCamera()) {
				String addr = TCPProxy.instance().getForwardAddress(
						mMainView.mConnectedServerInfo.ipAddr,
						"" + mMainView.mConnectedServerInfo.ctrlPort);
				RemoteCameraConnectManager.instance().connectServer(addr);
				
				Activity activity = (Activity) getContext();
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				Config.instance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else {
				RemoteCameraConnectManager.instance().connectServer(
						mMainView.mConnectedServerInfo.ipAddr,
						mMainView.mConnectedServerInfo.ctrlPort);
			}
		}

		if (mLiveStreamBroadcastLiving) {
			showLiveStreamContent();
		} else {
			// Status 0 with a known device starts the media stream, 1 re-arms the 20 second
			// discovery timeout, and 2 resumes playback through doPlay.
			if (mConnectStatus == 0
					&& mMainView.mConnectedServerInfo != null) {
				connectToVpai();
			} else if (mConnectStatus == 1) {
				mHandler.removeMessages(1001);
				mHandler.sendEmptyMessageDelayed(1001, 20000);// timeout
			} else if (mConnectStatus == 2) {
				doPlay();
			}
		}
	}
	
	/**
	 * Resumes an existing connection: device info is reported, the player is reset when the stored
	 * resolution differs from mOldResolution, and the live-status reply then shows the live layout
	 * or calls startPreview, which sends the new resolution.
	 */
	private void doPlay() {
		feedBackDevicesInfo();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());

		String sharpness = sharedPreferences.getString("CAMERA_RESOLUTION",
				"1920x960");

		Log.d("Vpai_CameraControlView", "doPlay mOldResolution:" + mOldResolution
				+ ", curResolution:" + sharpness);
		// For example after choosing 2048x1024 while mOldResolution is "1920x960", the player is
		// reset and started again so it accepts the new frame size.
		if (!mOldResolution.equals(sharpness)
				&& mCameraView.getPlayer() != null
				&& mCameraView.getPlayer().getPlayer() != null) {
			Log.d("Vpai_CameraControlView", "resetplayer");
			((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer())
					.resetPlayer();
			((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).start();
		}

		getLivestreamStatus(mLiveStatusCb);
	}

	/**
	 * The player is paused only if the page was active, so a second call does not pause again.
	 */
	public void onDeactivate() {
		Log.d("Vpai_CameraControlView", "onDeactivate()");
		if (mActivate) {
			mCameraView.onPause(mMainActivity);
		}
		mActivate = false;

		if (null != mLocationManager) {
			mLocationManager.removeUpdates(mLocationListener);
		}

		// Preview keeps running only when a USB camera is recording or streaming on the phone,
		// because the recorder and streamer are fed solely from onVideoDataCallback.
		if (!RemoteCameraConnectManager.instance().isUsbCamera()
				|| (mRecorder == null && mStreamer == null)) {
			stopPreview();
		}

		// Buffered frames are flushed so an old picture is not shown when the page comes back.
		if (mCameraView.getPlayer() != null
				&& mCameraView.getPlayer().getPlayer() != null) {
			((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer())
					.flush();
		}
		mDownloadProgressView.setUnVisibility();
		if (mCountdownNum > 0)
			stopCountdown();
	}

	/**
	 * Maps an activity pause onto onDeactivate, only when the page is active.
	 */
	public void onActivityPause() {
		Log.d("Vpai_CameraControlView", "onActivityPause()");
		if (mActivate)
			onDeactivate();
	}

	/**
	 * A discovery broadcast is requested on every resume, while onActivate runs only if the page
	 * is not already active.
	 */
	public void onAcitvityResume() {
		Log.d("Vpai_CameraControlView", "onAcitvityResume()");
		mNetworkListener.requestServerBroadcast();
		if (!mActivate)
			onActivate();
	}

	/**
	 * Shutdown order: end any recording first (the phone recorder for USB, a camera command
	 * otherwise), then stop preview, release discovery and the player.
	 */
	public void onActivityDestroy() {
		Log.d("Vpai_CameraControlView", "onActivityDestroy()");
		Toast.makeText(mMainActivity, "onActivityDestroy", Toast.LENGTH_SHORT)
				.show();

		if (isRecording()) {
			if (RemoteCameraConnectManager.instance().isUsbCamera()) {
				synchronized (this) {
					if (mRecorder != null) {
						mRecorder.stopRecording();
						mRecorder = null;
						mRecordingFile = null;
						Log.d("Vpai_CameraControlView", "stopRecording()");
					}
				}
			} else {
				stopRecord();
			}
		}

		stopPreview();

		if (null != mNetworkListener) {
			mNetworkListener.deinit();
			mNetworkListener = null;
		}

		mCameraView.onDestroy();
	}

	public void onActivityStart() {
		Log.d("Vpai_CameraControlView", "onActivityStart()");
	}

	public void onActivityStop() {
		Log.d("Vpai_CameraControlView", "onActivityStop()");
	}

	/**
	 * Back first closes the slide menu (visibility 0 is VISIBLE), then leaves landscape
	 * fullscreen; false lets the activity handle it.
	 */
	public boolean onBackPressed() {
		if (null != slideRelativeLayout
				&& slideRelativeLayout.getVisibility() == 0) {
			pushOutSlideLayout();
			return true;
		}

		if (mMainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			exitFullScreen();
			return true;
		}
		return false;
	}

	public void refresh() {
	}

	/**
	 * Request 1 comes back from Wi-Fi settings with 0, RESULT_CANCELED; if Wi-Fi is now up the
	 * search restarts with a 20 second timeout.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == 0) {// result connecte wifi
			if (!isWifiNetworkConnected()) {
				Toast.makeText(getContext(),
						getContext().getString(R.string.wifi_not_enabled), 1)
						.show();
			} else {
				mNetworkListener.requestServerBroadcast();
				showConnecttingWifiContent();

				mHandler.removeMessages(1001);
				mHandler.sendEmptyMessageDelayed(1001, 20000);// timeout
			}
		} else if (requestCode == 2001 && resultCode == -1) {
			// Request 2001 with -1, RESULT_OK, copies the new broadcast's details; if it is not
			// live, mOldResolution is cleared so the next preview resends the resolution.
			mLiveStreamType = data.getIntExtra("broadcast_publish_type", 0);
			mLiveStreamBroadcastId = data.getStringExtra("broadcast_id");
			mLiveStreamBroadcastTitle = data.getStringExtra("broadcast_title");
			mLiveStreamBroadcastPublishTime = data.getLongExtra(
					"broadcast_publish_time", 0L);
			mLiveStreamBroadcastWatchUrl = data
					.getStringExtra("broadcast_watch_url");
			mLiveStreamBroadcastLiving = data
					.getBooleanExtra("broadcast_living", false);
			if (!mLiveStreamBroadcastLiving)
				mOldResolution = "";
		}
	}

	public boolean getActivate() {
		return mActivate;
	}

	/**
	 * Also shows the not-connected toast on failure, so callers do not add their own.
	 */
	private boolean isCameraConnected() {
		if (mConnectStatus != 2) {
			Toast.makeText(getContext(),
					getContext().getString(R.string.error_not_connect_camera),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

    /**
     * Central click dispatch for all buttons wired in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The mode, resolution and delay buttons share mPopWindow, so tapping any of them
            // while a popup is open only closes it.
            case R.id.img_mode:
                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    showModelPopupWindow();
                }
                break;
            case R.id.img_resolution:
                String resolution = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("CAMERA_RESOLUTION", "1920x960");
                if (resolution.equals("1920x960")) {
                    CameraControlView.checkedResolutionItem = 0;
                } else {
                    CameraControlView.checkedResolutionItem = 1;
                }

                if (mPopWindow != null && mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                } else {
                    showResolutionPopupWindow();
                }
                break;
            // The self-timer popup opens only in photo mode with a connected camera.
            case R.id.img_delay:
                if (isCameraConnected()) {
                    if (mPopWindow != null && mPopWindow.isShowing()) {
                        mPopWindow.dismiss();
                    } else {
                        if (curMode == VPAI_STATE_PHOTO_STATE) {
                            showDelayPopupWindow();
                        } else {
                            Toast.makeText(mMainActivity, getContext().getString(R.string.change_photo), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            case R.id.btn_live_history:
                showLiveHistory();
                break;

            case R.id.btn_live_share:
                shareLiveUrl();
                break;
            case R.id.fullscreen:
                if (mIsFullScreen) {
                    exitFullScreen();
                } else {
                    fullScreen();
                }
                break;
            // Photo mode is refused while either kind of recording is running; the selected label
            // gets the dot, yellow colour and 16 sp text, the others 14 sp, and the big button
            // becomes a shutter.
            case R.id.pano_select_photo:
                if (isCameraConnected()) {
                    if (isVideoing || mRecordStatus == 2) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    curMode = VPAI_STATE_PHOTO_STATE;

                    txPhoto.setCompoundDrawables(drawableForInditor, null, null, null);
                    txVideo.setCompoundDrawables(null, null, null, null);
                    txLive.setCompoundDrawables(null, null, null, null);

                    txPhoto.setTextColor(getResources().getColor(R.color.connect_yellow));
                    txVideo.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txLive.setTextColor(getResources().getColor(R.color.camera_text_color));

                    txPhoto.setTextSize(16);
                    txVideo.setTextSize(14);
                    txLive.setTextSize(14);


                    img_delay.setImageResource(R.drawable.delay);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_photo_select));
                } else {
                    Toast.makeText(mMainActivity, getContext().getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            // Video mode is refused only while a self-timer runs; the delay icon is shown
            // disabled.
            case R.id.pano_select_video:
                if (isCameraConnected()) {
                    if (mCountdownNum > 0) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    img_delay.setImageResource(R.drawable.delay_dis);
                    curMode = VPAI_STATE_VIDEO_STATE;
                    txPhoto.setCompoundDrawables(null, null, null, null);
                    txVideo.setCompoundDrawables(drawableForInditor, null, null, null);
                    txLive.setCompoundDrawables(null, null, null, null);
                    txPhoto.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txVideo.setTextColor(getResources().getColor(R.color.connect_yellow));
                    txLive.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txPhoto.setTextSize(14);
                    txVideo.setTextSize(16);
                    txLive.setTextSize(14);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
                } else {
                    Toast.makeText(mMainActivity, getContext().getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            // Live mode is refused while recording or counting down.
            case R.id.pano_select_live:
                if (isCameraConnected()) {
                    if (isVideoing || mRecordStatus == 2 || mCountdownNum > 0) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    img_delay.setImageResource(R.drawable.delay_dis);
                    curMode = VPAI_STATE_LIVE_STATE;

                    txPhoto.setCompoundDrawables(null, null, null, null);
                    txVideo.setCompoundDrawables(null, null, null, null);
                    txLive.setCompoundDrawables(drawableForInditor, null, null, null);
                    txPhoto.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txVideo.setTextColor(getResources().getColor(R.color.camera_text_color));
                    txLive.setTextColor(getResources().getColor(R.color.connect_yellow));
                    txPhoto.setTextSize(14);
                    txVideo.setTextSize(14);
                    txLive.setTextSize(16);

                    // While a broadcast runs the tap offers to stop it; otherwise the creation
                    // screen opens and its result returns to onActivityResult under request code
                    // 2001.
                    if (mLiveStreamBroadcastLiving) {
                        showStopLiveDialog();
                    } else {
                        Intent intent = new Intent(getContext(), CreateLiveStreamActivity.class);
                        ((Activity) getContext()).startActivityForResult(intent, 2001);
                    }
                } else {
                    Toast.makeText(mMainActivity, getContext().getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
                }
                break;
            // Requires setPreviewBackCall to have been called.
            case R.id.goto_photo:
                previewBackCall.executePreview();
                break;

            // Device fields are filled only while the version label still shows the no-device
            // text, so the first open after connecting loads them from the cached device info.
            case R.id.set_slide_img:
                pushInSlideLayout();
                if (txVersion.getText().equals(getContext().getString(R.string.no_devices)) && RemoteCameraConnectManager.instance() != null) {
                    DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
                    if (devinfo != null) {
                        String module = "";
                        if (devinfo.module != null && !devinfo.module.isEmpty()) {
                            // The model name is cut at the first underscore: "ABC_x" becomes
                            // "ABC", while a name with no underscore, or one starting with it, is
                            // kept whole.
                            int pre = devinfo.module.indexOf("_", 0);
                            if (pre > 0) {
                                module = devinfo.module.substring(0, pre);
                            } else {
                                module = devinfo.module;
                            }
                        }
                        txNumber.setText(String.valueOf(devinfo.deviceid));
                        txType.setText(module);
                        txVersion.setText(String.valueOf(devinfo.version));
                    }
                }
                break;
            // Opens system Wi-Fi settings; the return is handled in onActivityResult with request
            // code 1.
            case R.id.btn_connect_wifi:
                mMainActivity.startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                break;
            // Stops discovery from connecting a network camera until a disconnect clears the flag.
            case R.id.btn_cancel_wifi:
                mCancelWifiConnection = true;
                showUnConnectedWifiContent();
                break;
            // Recent files: unsupported on USB, opens the remote file list only with the control
            // web server connected, and otherwise warns about the control port only when the
            // camera itself is connected.
            case R.id.btn_recent:
                if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.not_support_function), Toast.LENGTH_SHORT).show();
                } else if (RemoteCameraConnectManager.instance().isConnectWebServer()) {
                    Log.d("Vpai_CameraControlView", "R.id.btn_recent");
                    Intent intent = new Intent(mMainActivity, RemoteFileActivity.class);
                    this.mMainActivity.startActivity(intent);
                } else if (isCameraConnected()) {
                    Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_ctrlport), Toast.LENGTH_SHORT).show();
                }


                break;
            // The big button stops a broadcast if one runs; otherwise video mode toggles
            // recording, photo mode takes a picture and live mode shows a hint.
            case R.id.btn_record:
                if (mLiveStreamBroadcastLiving) {
                    showStopLiveDialog();
                } else {
                    if (curMode == VPAI_STATE_VIDEO_STATE) {
                        if (isCameraConnected()) {
                            toggleRecord();
                        }
                    } else if (curMode == VPAI_STATE_PHOTO_STATE) {
                        if (isCameraConnected()) {
                            // Refused when the phone stops preview for pictures while a USB camera
                            // records on the phone, because takePicture would stop the packets
                            // that feed the recorder.
                            if (OTGSupportPhoneManager.instance().isStopPrevView() && RemoteCameraConnectManager.instance().isUsbCamera() && mRecorder != null) {
                                Toast.makeText(getContext(), getContext().getString(R.string.can_not_takepicture), Toast.LENGTH_SHORT).show();
                            } else {
                                onClickTakePicture();
                            }
                        }
                    } else if (curMode == VPAI_STATE_LIVE_STATE) {
                        Toast.makeText(mMainActivity, getContext().getString(R.string.change_photo_mode_or_video), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_takepicture:
                if (isCameraConnected()) {
                    if (OTGSupportPhoneManager.instance().isStopPrevView() && RemoteCameraConnectManager.instance().isUsbCamera() && mRecorder != null) {
                        Toast.makeText(getContext(), getContext().getString(R.string.can_not_takepicture), Toast.LENGTH_SHORT).show();
                    } else {
                        onClickTakePicture();
                    }
                }
                break;
            case R.id.slide_bg:
                pushOutSlideLayout();
                break;

            case R.id.problem_layout:
                getContext().startActivity(new Intent(getContext(), FaqActivity.class));
                pushOutSlideLayout();
                break;
            // The panorama button hides itself and opens the projection switcher in its place.
            case R.id.displaymode_panorama:
                if (isCameraConnected()) {
                    mDisplayModeViews[0].setVisibility(View.INVISIBLE);
                    mDisplayModeSwitcher.showSwitcher();
                }

                break;
            // Turning VR on forces motion control on and goes fullscreen, or, if already
            // fullscreen, hides the battery and fullscreen buttons; turning it off brings the
            // fullscreen button back and the battery icon for network cameras.
            case R.id.displaymode_vr:
                if (isCameraConnected()) {
                    // 102 = VR display mode, 101 = normal display mode
                    int newMode = 102;
                    if (mDisplayModeViews[1].isSelected()) {
                        newMode = 101;
                        mDisplayModeViews[1].setSelect(false);
                        mCameraView.setDisplayMode(newMode);
                        mFullScreenView.setVisibility(View.VISIBLE);
                        if ((mConnectStatus == 2)
                                && !RemoteCameraConnectManager.instance().isUsbCamera()) {
                            mBatteryView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mDisplayModeViews[1].setSelect(true);
                        mCameraView.setDisplayMode(newMode);
                        mInteractiveModeMotionView.setSelect(true);
                        updateInteractiveMode(mInteractiveModeTouchView.isSelected(),
                                true);
                        if (!mIsFullScreen) {
                            fullScreen();
                        } else {
                            mBatteryView.setVisibility(View.INVISIBLE);
                            mFullScreenView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            // At least one interaction mode always stays on: touch off turns on, touch and motion
            // both on turns touch off, and touch on with motion off is ignored.
            case R.id.interactivemode_touch:
                if (isCameraConnected()) {
                    if (!mInteractiveModeTouchView.isSelected()
                            || mInteractiveModeMotionView.isSelected()) {
                        mInteractiveModeTouchView
                                .setSelect(!mInteractiveModeTouchView.isSelected());
                        updateInteractiveMode(
                                mInteractiveModeTouchView.isSelected(),
                                mInteractiveModeMotionView.isSelected());
                    }
                }
                break;
            // Turning motion on is always allowed; turning it off needs touch on and the display
            // not in VR mode 102.
            case R.id.interactivemode_motion:
                if (isCameraConnected()) {
                    if ((!mInteractiveModeMotionView.isSelected() || mInteractiveModeTouchView
                            .isSelected())
                            && (!mInteractiveModeMotionView.isSelected() || mCameraView
                            .getDisplayMode() != 102)) {
                        mInteractiveModeMotionView
                                .setSelect(!mInteractiveModeMotionView.isSelected());
                        updateInteractiveMode(
                                mInteractiveModeTouchView.isSelected(),
                                mInteractiveModeMotionView.isSelected());
                    }
                }
                break;

        }
    }

    /**
     * Must run before onActivate, which reads mMainView and resumes the player with mMainActivity.
     */
    public void init(View v, Activity activity) {
        mMainView = (VPaiMainView) v;
        mMainActivity = (MainActivity) activity;
    }

    /**
     * Starts the media stream once: any status other than 0 returns immediately, and the status
     * becomes 1 before anything else so repeated triggers stop here.
     */
    private int connectToVpai() {
        Log.d("Vpai_CameraControlView", "connectToVpai(), mConnectStatus=" + mConnectStatus);
        if (mConnectStatus != 0) {
            Log.d("Vpai_CameraControlView", "connectToVpai(), mConnectStatus != PLAYER_STATUS_DISCONNECT  return");
            return 0;
        } else {
            mConnectStatus = 1;
            String streamUrl = RemoteCameraConnectManager.instance().getMediaServerUrl();
            Log.d("Vpai_CameraControlView", "VideoView Connect to url: " + streamUrl);
            // With no media URL the status still becomes 1 and only the delayed device-info report
            // runs.
            if (streamUrl != null) {
                mCameraView.startVideo(Uri.parse(streamUrl));
                mCameraView.mProgressBar.setVisibility(View.VISIBLE);
                showPreviewContent();
            }
            // Device info is reported 8 seconds later, after the connection has had time to
            // deliver it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedBackDevicesInfo();
                }
            }, 8000);
            return 0;
        }

    }

    /**
     * Null fixes and calls before the controller exists are dropped.
     */
    private void updateLocationInfo(Location mlastLocation) {
        if (mlastLocation != null) {
            if (mWebSocketController != null) {
                mWebSocketController.updateLocation(mlastLocation.getLatitude(), mlastLocation.getLongitude());

            }
        }
    }

    /**
     * Builds the layout, wires every click to onClick and restores saved resolution, interaction
     * and projection settings.
     */
    private void initView() {
        curMode = VPAI_STATE_VIDEO_STATE;
        Log.d("Vpai_CameraControlView", "initView() ");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_control_view, this);

        // Shared progress dialog for the stop-live steps; it cannot be cancelled by the user.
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
        // The resolution icon follows the stored preference, with 1920x960 as the default.
        if (PreferenceManager.getDefaultSharedPreferences(getContext()).getString("CAMERA_RESOLUTION", "1920x960")
                .equals("1920x960")) {
            img_resolution.setImageDrawable(getResources().getDrawable(R.drawable.resolution_1920));
        } else {
            img_resolution.setImageDrawable(getResources().getDrawable(R.drawable.resolution_2048));
        }

        drawableForInditor = mCxt.getResources().getDrawable(R.drawable.pano_tip_src);
        // 6 dp converted by dip2px; at density 3.0 that is 18 px square.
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

        mDisplayModeViews[0] = (HorizontalImageText) findViewById(R.id.displaymode_panorama);
        mDisplayModeViews[0].setOnClickListener(this);
        mDisplayModeViews[1] = (HorizontalImageText) findViewById(R.id.displaymode_vr);
        mDisplayModeViews[1].setOnClickListener(this);

        // The panorama button starts selected.
        mDisplayModeViews[0].setSelect(true);

        mInteractiveModeTouchView = (HorizontalImageText) findViewById(R.id.interactivemode_touch);
        mInteractiveModeTouchView.setOnClickListener(this);
        mInteractiveModeMotionView = (HorizontalImageText) findViewById(R.id.interactivemode_motion);
        mInteractiveModeMotionView.setOnClickListener(this);

        // 2: touch only, 1: motion only, otherwise both
        int mode = Config.instance().getPlayerInteractiveMode();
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
        // Dims the recent button's background to alpha 100 while pressed and back to 255 on
        // release; returning false lets the click still fire.
        mButtonRecent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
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

        findViewById(R.id.version_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mMainActivity.startActivity(new Intent(mMainActivity, AboutActivity.class));// 打开关于页面
                pushOutSlideLayout();// 点击时候，slide菜单缩回去
            }
        });




        mNetworkListener = new NetworkListener();

        // Discovery always starts here, so a USB camera can be found even without Wi-Fi; with
        // Wi-Fi the search layout appears with a 20 second timeout, otherwise the connect prompt.
        if (!mDeviceDiscoveryInit) {
            mDeviceDiscoveryInit = true;
            mNetworkListener.init(getContext(), mVpaiDiscoveryFoundCallBack);
            if (!isWifiNetworkConnected()) {
                showConnectContent(false);
            } else {
                showConnectContent(true);
                // 1001: server-not-found timeout
                mHandler.removeMessages(1001);
                mHandler.sendEmptyMessageDelayed(1001, 20000);
            }
        }

        // The switcher's own modes 1, 2, 3 are translated to projection modes as the comment below
        // says.
        mDisplayModeSwitcher = (DisplayModeSwitcher) findViewById(R.id.displsy_mode_switcher);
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
        // Restores the projection saved in Config and its button look.
        mCameraView.setProjectionMode(Config.instance().getProjectionMode());
        changeProjectionModeViews(Config.instance().getProjectionMode());

        mDownloadProgressView = (DownloadProgressView) findViewById(R.id.download_progress);

    }

    /**
     * True only when the active network is Wi-Fi in the CONNECTED state; mobile data alone returns
     * false.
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
     * Projection 0 shows panorama with switcher slot 0, 2 fisheye with slot 1, 1 asteroid with
     * slot 2; any other value changes no view.
     */
    private void changeProjectionModeViews(int projection_mode) {
        if (projection_mode == 0) {
            mDisplayModeViews[0].changeView(R.drawable.panorama_normal, R.drawable.panorama_selected,
                    R.string.str_panorama);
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

        // The value is saved to Config in every case.
        Config.instance().setProjectionMode(projection_mode);
    }

    /**
     * Shows the connect-to-Wi-Fi prompt and hides the camera, live and preview layers, the top
     * buttons and the mode bar.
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

    /**
     * Returns the SSID string as the platform reports it, often wrapped in quotes.
     */
    private String getConnectedWifiSsid() {
        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getSSID();
    }

    /**
     * Search layout naming the current SSID; unlike the prompt it leaves the action bar and top
     * buttons as they are.
     */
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
     * true gives the search layout with a cancel button, false the connect-Wi-Fi prompt; both hide
     * the live and preview layers.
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

    /**
     * Shows the preview layer with its delay, projection and resolution buttons and the mode bar.
     */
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

    /**
     * The publish time is read as epoch milliseconds in local time, so 0 shows the start of the
     * epoch.
     */
    public void showLiveStreamContent() {

        mLiveTitleTxtView.setText(mLiveStreamBroadcastTitle);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mLiveStreamBroadcastPublishTime);
        // With "yyy" the year still prints in full, for example 2024.
        SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm");
        String sTime = sdf.format(calendar.getTime());
        mLiveTimeTxtView.setText(getResources().getString(R.string.livestream_publish_time, sTime));

        mPreviewView.setVisibility(View.INVISIBLE);
        mConnectView.setVisibility(View.INVISIBLE);
        mLiveView.setVisibility(View.VISIBLE);

        // Share and history buttons show for type 0 and hide for type 1; other values leave them
        // unchanged.
        if (mLiveStreamType == 1) {
            findViewById(R.id.layout_live_share_history).setVisibility(View.INVISIBLE);
        } else if (mLiveStreamType == 0) {
            findViewById(R.id.layout_live_share_history).setVisibility(View.VISIBLE);
        }
        setActionBarMidtitleAndUpIndicator(getResources().getString(R.string.stop_live), true);
    }

    /**
     * The controller is taken before the status becomes 2 and live status is requested, because
     * getLivestreamStatus sends through it for network cameras; view changes go through
     * runOnUiThread.
     */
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
                if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                    mButtonRecent.setVisibility(View.INVISIBLE);
                } else {
                    mButtonRecent.setVisibility(View.VISIBLE);
                }
            }
        });
        return 0;
    }

    /**
     * Releases the controller and resets the status, the cancel flag and the chosen device so
     * discovery can choose again; view cleanup is posted to mHandler.
     */
    @Override
    public int onWebSocketDisconnected() {
        Log.e("Vpai_CameraControlView", "onWebSocketDisconnected()");
        if (mCameraView.getPlayer() != null)
            mCameraView.getPlayer().releaseController();
        mConnectStatus = 0;
        mCancelWifiConnection = false;
        // With no device kept, onActivate will not reconnect until discovery reports one again.
        mMainView.mConnectedServerInfo = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    // Phone recording ends here because no more packets will arrive.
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
                if (mIsFullScreen) {
                    exitFullScreen();
                }
                Toast.makeText(getContext(), getContext().getString(R.string.error_disconnect),
                        Toast.LENGTH_SHORT).show();
                showUnConnectedWifiContent();
                // The record button is reset only if the camera was recording.
                if (mRecordStatus == 2) {
                    mRecordStatus = 0;
                    mRecordStatusText.setVisibility(View.GONE);
                    mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(
                            R.drawable.btn_start_record));
                }
                // A running broadcast is marked ended and the normal controls return.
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

	/**
	 * MSG_CODE_START_PREVIEW is sent even on failure so the spinner goes away.
	 */
	@Override
	public void onStartPreviewCallback(int ret,String deviceResolution) {
		Log.d("Vpai_CameraControlView", "StartPreview Callback ret = " + ret);
		mHandler.sendEmptyMessage(1003);
		if (ret == 0) {
			if(deviceResolution != null) {
				String phoneResolution = getCurResolution();
				// When the camera reports a resolution the settings screen supports and it differs
				// from the stored one, it is stored and written to mOldResolution so startPreview
				// does not resend it; stored 1920x960 with the camera at 2048x1024 becomes
				// 2048x1024.
				if(!(deviceResolution.equals(phoneResolution)) && SettingActivity.isPhoneResolutionSupported(deviceResolution)){
					// keep the phone setting while live streaming
					if(!mLiveStreamBroadcastLiving) {
						putCurResolution(deviceResolution);
						mOldResolution = deviceResolution;
					}
                    Log.d("Vpai_CameraControlView", "deviceResolution = "+deviceResolution+" phoneResolution = "+phoneResolution);

				}
			}
		}
		else {
			printError(ret);
		}
	}

	/**
	 * commit writes synchronously, so the new value is read back by the next getCurResolution.
	 */
	private void putCurResolution(String resolution) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("CAMERA_RESOLUTION", resolution);
		ed.commit();
	}

	private String getCurResolution() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		String curResolution = sp.getString("CAMERA_RESOLUTION", "1920x960");
		return curResolution;
	}

	/**
	 * The layout change is done by MSG_CODE_STOP_PREVIEW on the handler.
	 */
	@Override
	public void onStopPreviewCallback(int ret) {
		Log.d("Vpai_CameraControlView", "StopPreview Callback ret = " + ret);
		mHandler.sendEmptyMessage(1009);
	}

	/**
	 * ret 0 means the camera records; -3 whose detail mentions "no sdcard" switches to phone
	 * recording; other -3 details do nothing; other failures bring the shutter back and report the
	 * error.
	 */
	@Override
	public void onStartRecordCallback(int ret, int recordtime, final String detail) {
		Log.d("Vpai_CameraControlView", "StartRecord Callback ret = " + ret + " recordtime = " + recordtime);
		if (ret == 0) {
			setTakePictureBtnVisible(false);
			// The start sound plays only on the change into recording, not on repeated start
			// reports.
			if (mRecordStatus != 2) {
				SoundPoolUtil.playSound4Record();
				mRecordStatus = 2;
			}
			Message m = Message.obtain();
			m.what = 1005;
			m.arg1 = recordtime;
			mHandler.sendMessage(m);
		}
		else if (ret == -3) {
			// the camera has no sdcard: record on the phone instead
			if(detail!=null && detail.toLowerCase().contains("no sdcard")) {
				// Runs as a toggle on mHandler: if no phone recorder exists one starts, otherwise
				// the running one stops.
				mHandler.post(new Runnable() {
					public void run() {
						synchronized (this) {
							if (mRecorder == null) {

								// 檢查電池狀態
								if (isBatteryLow()) {
									mRecordStatus = 0;
									Toast.makeText(mCxt, getResources().getString(R.string.battery_low_cannot_recorder), Toast.LENGTH_SHORT).show();
									return;
								}

								// The phone records only with at least 300,000,000 bytes free in
								// the camera folder.
								if (Util.getAvailableSpace(Config.VPAI_CAMERA_PATH) < 300000000L) {
									mRecordStatus = 0;
									Toast.makeText(mCxt, R.string.recorder_low_storage, Toast.LENGTH_SHORT).show();
								}
								else {
									mRecorder = new FlexibleRecorder();

									Date date = new Date();
									SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
									// Named "V" plus the yyyy_MM_dd_HH_mm_ss time and ".mp4"; the
									// size check reads the same path with ".tmp" appended.
									String filename = Config.VPAI_CAMERA_PATH + "/V" + df.format(date) + ".mp4";

									mRecorder.setOutput(filename, 1);
									mRecordingFile = new File(filename+".tmp");

									SharedPreferences	sp = PreferenceManager.getDefaultSharedPreferences(getContext());
									// The stored "WxH" value is split on "x", so "1920x960" gives
									// width 1920 and height 960.
									String []tmpRes = sp.getString("CAMERA_RESOLUTION", "1920x960").split("x");
									int width = Integer.parseInt(tmpRes[0]);
									int height = Integer.parseInt(tmpRes[1]);

									// 25 fps at 4,194,304 bits per second in AVC.
									mRecorder.configureVideo(width, height, 25, 4194304, "video/avc", true);
									Log.d("Vpai_CameraControlView","recording width:"+width+",height:"+height);

									// Stereo 48 kHz AAC at 60000 bits per second is added only if
									// the microphone probe succeeds; otherwise the video is
									// recorded without sound.
									if(hasAudioRecordPermission()) {
										mRecorder.configureAudio(2, 48000, 60000, 1, "audio/mp4a-latm", false);
									} else {
										Toast.makeText(mCxt, getResources().getString(R.string.audio_record_disable), Toast.LENGTH_SHORT).show();
									}
									mRecorder.startRecording(new MyListener());
								}
							}
							else {
								// A second no-sdcard report while the phone records stops that
								// recording.
								mRecorder.stopRecording();
								mRecordStatus = 0;
								mRecorder = null;
								mRecordingFile = null;
							}
						}
					}
				});
			}
		}
		else {
			setTakePictureBtnVisible(true);
			printError(ret);
		}
	}

	/**
	 * ret 0 is a normal stop, -5 a recording too short, which gets its own toast instead of the
	 * error path; every other value goes to printError.
	 */
	@Override
	public void onStopRecordCallback(int ret, String filename) {
		Log.d("Vpai_CameraControlView", "StopRecord Callback ret = " + ret);
		if (ret == 0) {
			setTakePictureBtnVisible(true);
			mRecordStatus = 0;
			SoundPoolUtil.playSound4StopRecord();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mRecordStatusText.setVisibility(View.GONE);
					Toast.makeText(getContext(), getContext().getString(R.string.record_ok), Toast.LENGTH_SHORT).show();
					mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
				}
			});
		}
		else if (ret == -5) {
			// Same reset as a normal stop, only the toast text differs.
			setTakePictureBtnVisible(true);
			mRecordStatus = 0;
			SoundPoolUtil.playSound4StopRecord();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mRecordStatusText.setVisibility(View.GONE);
					Toast.makeText(getContext(), getContext().getString(R.string.record_too_short), Toast.LENGTH_SHORT).show();
					mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
				}
			});
		}
		else {
			setTakePictureBtnVisible(true);
			printError(ret);
		}
	}

	/**
	 * Turns the camera's file path into a download URL, saves it under the URL's last segment, and
	 * deletes it from the camera once the download succeeds; ".../P001.jpg" is saved as
	 * "P001.jpg".
	 */
	private void downloadAndDeleteFile(String fileurl){
		final String downloadUrl = RemoteCameraConnectManager.instance().getServerDownloadUrl(fileurl);
		Log.d("Vpai_CameraControlView",  "onTakePictureCallback remoteurl: " + fileurl + ", forward url: " + downloadUrl);
		final String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		DownloadTask task = new DownloadTask(filename, downloadUrl, new HttpDownloadManager.OnDownloadListener() {

            @Override
            public void onDownloadStart(DownloadTask task) {
                Log.d("Vpai_CameraControlView", "onDownloadStart");
                mMainActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						// The progress popup flies toward the gallery button's screen position; it
						// opens only if the page is active and it is not already showing.
						if(mActivate && mDownloadProgressView.getVisibility() != View.VISIBLE){
		                	int[] location = new int[2];
		                	mMainView.getGalleryLocationOnScreen(location);
		                	mDownloadProgressView.initStranslateAnimation(location[0], location[1]);
		                	mDownloadProgressView.showPopupWindow(null);
		                }
						// The 10 second guard is re-armed from the download start.
						mHandler.removeMessages(1012);
						mHandler.sendEmptyMessageDelayed(1012, 10000);
					}

                });
            }

            @Override
            public void onDownloadEnd(DownloadTask task, boolean succeed) {
                Log.d("Vpai_CameraControlView", "onDownloadEnd success: " + succeed);
                // The camera copy is deleted only after a successful download; a failure keeps it
                // and shows a toast.
                if(succeed){
                    RemoteCameraConnectManager.instance().requestDeleteRemoteFile(filename);
                }else{
                	mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mMainActivity, mMainActivity.getString(R.string.err_download_photo_from_camera), Toast.LENGTH_SHORT).show();
						}
                	});
                }

                mMainActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if (mActivate) {
							// Restarts a preview the phone stopped for the picture.
							if (OTGSupportPhoneManager.instance().isStopPrevView()
									&& mWebSocketController != null) {
								mWebSocketController.startPreview();
							}

							// The shutter is re-enabled when the hide animation ends, or at once
							// if no animation ran; either way the guard message is removed.
							boolean isHide = mDownloadProgressView.hidePopupWindow(new DownloadProgressView.MyAnimationListener() {
								public void onAnimationEnd() {
									Log.d("Vpai_CameraControlView", "onAnimationEnd() setEanble");
									mButtonTakePicture.setEnabled(true);
									mHandler.removeMessages(1012);
								}
							});

							if (!isHide) {
								Log.d("Vpai_CameraControlView", "isHide==false to setEanble");
								mButtonTakePicture.setEnabled(true);
								mDownloadProgressView.setUnVisibility();
								mHandler.removeMessages(1012);
							}

							Toast.makeText(mMainActivity, mMainActivity.getString(R.string.takepic_ok), Toast.LENGTH_SHORT).show();
						}
						else { // view not active: enable the button again anyway
							Log.d("Vpai_CameraControlView","mActivate==false to setEanble");
							mButtonTakePicture.setEnabled(true);
							mDownloadProgressView.setUnVisibility();
							// While the page is inactive the guard is queued after 100 ms; it then
							// re-queues each second until the page is active, and restarts the
							// preview at that point.
							mHandler.sendEmptyMessageDelayed(1012, 100);
						}
					}

                });
            }

            @Override
            public void onDownloadProgress(DownloadTask task, int oprogress) {
                // The view is updated only at multiples of 10 percent, and only upward, so the
                // simulated progress from message 1013 is never pushed back; at 30 a real 20 is
                // ignored and a real 40 is shown.
                if(oprogress % 10 == 0){
                    Log.w("Vpai_CameraControlView", "onDownloadProgress oprogress: " + oprogress);
                    final int iprogress = oprogress;
                    mMainActivity.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							if(mActivate && mDownloadProgressView.getProgress() <= iprogress){
								mDownloadProgressView.setProgress(iprogress);
							}
						}
                    });
                }
            }
        });
        HttpDownloadManager.instance().requestDownload(task);
	}

	/**
	 * The simulated progress stops as soon as the camera answers.
	 */
	@Override
	public void onTakePictureCallback(int ret, final String filename, final int flag) {
		Log.d("Vpai_CameraControlView", "takepicture Callback ret = " + ret + " filename = " + filename);
		mHandler.removeMessages(1013);
		if (ret == 0) {
			if(!mIsTakepictureSoundPlayed){
				SoundPoolUtil.playSound4Takepicture();
			}
			mIsTakepictureSoundPlayed = false;
			mMainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					boolean isUsbCamera = RemoteCameraConnectManager.instance().isUsbCamera();
					// The file is fetched when flag is 1, or when flag is -1 from a USB camera;
					// otherwise it stays on the camera.
					if((flag == -1 && isUsbCamera) || (flag == 1)){
						downloadAndDeleteFile(filename);
					}
				}
	        });
		}
		else {
			// On failure the guard fires at once to restore the shutter and the preview, then the
			// error is reported.
			mHandler.removeMessages(1012);
			mHandler.sendEmptyMessage(1012);
			printError(ret);
		}
	}
	
	/**
	 * Called when capture begins: plays the shutter sound, opens the progress popup for USB
	 * cameras, arms the 10 second guard and starts simulated progress.
	 */
	@Override
	public void onTakingPicture(int result) {
		final boolean isUsbCamera = RemoteCameraConnectManager.instance().isUsbCamera();
		if(result == 0){
			SoundPoolUtil.playSound4Takepicture();
			mIsTakepictureSoundPlayed = true;
			mMainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mActivate && isUsbCamera && mDownloadProgressView.getVisibility() != View.VISIBLE){
			        	int[] location = new int[2];
			        	mMainView.getGalleryLocationOnScreen(location);
			        	mDownloadProgressView.initStranslateAnimation(location[0], location[1]);
			        	mDownloadProgressView.showPopupWindow(null);
					}
					mHandler.removeMessages(1012);
					mHandler.sendEmptyMessageDelayed(1012, 10000);
				}
	        });
			mHandler.sendEmptyMessage(1013);
		}
	}

	/**
	 * Only command -1 shows a message; other values are ignored.
	 */
	@Override
	public void onToastCommand(final int command) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch(command) {

				case -1: // device error
					int resId = R.string.device_toast;
					Toast.makeText(getContext(), getContext().getString(resId), Toast.LENGTH_LONG).show();
					break;
				default: break;
				}
			}
		});
	}

	@Override
	public void onSeekCallback(int ret) {
		Log.d("Vpai_CameraControlView", "onSeekCallback()  ret = " + ret);
		if (ret != 0) {
			printError(ret);
		}

	}

	@Override
	public void onVideoInfoCallback(int ret) {
		Log.d("Vpai_CameraControlView", "onVideoInfoCallback()  ret = " + ret);
		if (ret != 0) {
			printError(ret);
		}

	}

	/**
	 * Routes each received packet: to the phone streamer during a USB broadcast, otherwise to the
	 * player only while the page is active, and always to the phone recorder when one exists.
	 */
	@Override
	public void onVideoDataCallback(ByteBuffer data, int errorcode, int audio, int time) {
		// One byte copy serves both the first destination and the recorder.
		byte[] d = new byte[data.remaining()];
		data.get(d);
		// The third argument is true whenever audio is not 1.
		if (mLiveStreamBroadcastLiving && mStreamer!=null) {
            mStreamer.feedPesData(d, d.length, audio != 1, time);
		} else if (mActivate) {
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).writeRawData(d, errorcode, audio, time);
        }
		if (mRecorder != null) {
			mRecorder.feedPesData(d, d.length, audio != 1, time);
		}
	}

	/**
	 * Error code 1 with 2048x1024 stored falls back to 1920x960: the preference is rewritten, a
	 * notice is queued, mOldResolution is cleared and preview restarts through doPlay.
	 */
	@Override
	public void onVideoError(int errorcode) {
		Log.d("Vpai_CameraControlView", "onVideoError: " + errorcode);
		Toast.makeText(mMainActivity, "onVideoError", Toast.LENGTH_SHORT).show();
		if(1 == errorcode) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			String curResolution = sp.getString("CAMERA_RESOLUTION", "1920x960");
			if("2048x1024".equals(curResolution)) {
				Log.d("Vpai_CameraControlView", "change to 1920X960");
				mHandler.sendEmptyMessage(1010);
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("CAMERA_RESOLUTION", "1920x960");
				ed.commit();
				mMainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mOldResolution = "";
						stopPreview();
						doPlay();
					}
				});
			}
		}
	}

	@Override
	public void onLiveStreamStatusChanged(int status) {
		Log.d("Vpai_CameraControlView", "onLiveStreamStatusChanged status" +status);
		if(null != mOnLiveStreamStatusCallback) {
			mOnLiveStreamStatusCallback.onLiveStreamStatusChanged(status);
		}
	}

	public void setOnLiveStreamStatusCallback(OnLiveStreamStatusCallback cb) {
		mOnLiveStreamStatusCallback = cb;
	}

	
	/**
	 * Ends the control connection, when one exists.
	 */
	public void release() {

		if (mWebSocketController != null) {
			mWebSocketController.disconnect();
		}
	}
	
    /**
     * Probes the microphone by starting and stopping a 48 kHz stereo 16-bit AudioRecord; an
     * IllegalStateException from startRecording counts as no permission.
     */
    private boolean hasAudioRecordPermission() {
	    boolean haspermission = true;
	    
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
		try {
		    audioRecord.startRecording();
		    audioRecord.stop();
		} catch (IllegalStateException e) {
		    haspermission = false;
		}
		// The probe recorder is released in both outcomes.
		audioRecord.release();
		Log.d("Vpai_CameraControlView", "hasAudioRecordPermission:"+haspermission);
		return haspermission;
	}

	/**
	 * Locks on the view: a running phone recorder is stopped; otherwise a USB camera starts phone
	 * recording after the battery and free-space checks, and a network camera is told to toggle
	 * its own recording.
	 */
	public int toggleRecord() {
		synchronized (this) {
			if (mRecorder != null) {
				mRecorder.stopRecording();
				mRecorder = null;
				mRecordingFile = null;
			} else {
				if(RemoteCameraConnectManager.instance().isUsbCamera()){
					if (mRecorder == null) {
						// 檢查電池狀態
						if (isBatteryLow()) {
							Toast.makeText(mCxt, getResources().getString(R.string.battery_low_cannot_recorder), Toast.LENGTH_SHORT).show();
							return -1;
						}
						
						// Returns -1 when refused for low battery or less than 300,000,000 bytes
						// free; every other path returns 0.
						if (Util.getAvailableSpace(Config.VPAI_CAMERA_PATH) < 300000000L) {
							Toast.makeText(mCxt, R.string.recorder_low_storage, Toast.LENGTH_SHORT).show();
							return -1;
						}

						mRecorder = new FlexibleRecorder();

						Date date = new Date();
						SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
						String filename = Config.VPAI_CAMERA_PATH + "/V" + df.format(date) + ".mp4";

						mRecorder.setOutput(filename, 1);
						mRecordingFile = new File(filename+".tmp");

						SharedPreferences	sp = PreferenceManager.getDefaultSharedPreferences(getContext());
						String []tmpRes = sp.getString("CAMERA_RESOLUTION", "1920x960").split("x");
						int width = Integer.parseInt(tmpRes[0]);
						int height = Integer.parseInt(tmpRes[1]);
						mRecorder.configureVideo(width, height, 25, 4194304, "video/avc", true);
						Log.d("Vpai_CameraControlView","recording width:"+width+",height:"+height);
						if(hasAudioRecordPermission()) {
							mRecorder.configureAudio(2, 48000, 60000, 1, "audio/mp4a-latm", false);
						} else {
							Toast.makeText(mCxt, getResources().getString(R.string.audio_record_disable), Toast.LENGTH_SHORT).show();
						}
						mRecorder.startRecording(new MyListener());
					}
				}else if (mWebSocketController != null) {
					// A network camera answers through onStartRecordCallback or
					// onStopRecordCallback.
					mWebSocketController.toggleRecord();
				}
			}
		}
		return 0;
	}

	public int startRecord() {

		if (mWebSocketController != null) {
			mWebSocketController.startRecord();
		}
		return 0;
	}

	public int stopRecord() {

		if (mWebSocketController != null) {
			mWebSocketController.stopRecord();
		}

		return 0;
	}


	/**
	 * Sends the resolution only when it changed since the last call, then audio, then the preview
	 * command.
	 */
	public int startPreview() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		String curResolution = sp.getString("CAMERA_RESOLUTION", "1920x960");
		
		// For example a stored "2048x1024" with mOldResolution "1920x960" sends 2048 by 1024 and
		// remembers it.
		if(!mOldResolution.equals(curResolution)) {
			mOldResolution = curResolution;
			String []tmpRes = curResolution.split("x");
			int width = Integer.parseInt(tmpRes[0]);
			int height = Integer.parseInt(tmpRes[1]);
			if(mWebSocketController !=null ) {
				mWebSocketController.setResolution(width, height);
			}
		}
		
		// USB cameras always preview without audio
		if(RemoteCameraConnectManager.instance().isUsbCamera()) {
 			setAudioOn(0);
		} else {
			// Network cameras use the CAMERA_AUDIO_FLAG preference, off by default.
			boolean isAudioOn = sp.getBoolean("CAMERA_AUDIO_FLAG", false);
			setAudioOn(isAudioOn ? 1 : 0);
		}
		 
		Log.d("Vpai_CameraControlView", "will start preview mWebSocketController:"+mWebSocketController);
		if (mWebSocketController != null) {
            
            // The spinner is posted to mHandler because this can run from a socket callback.
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    mCameraView.mProgressBar.setVisibility(View.VISIBLE);
                }
            });
			mWebSocketController.startPreview();
            
		}
		return 0;
	}

	public int stopPreview() {

		if (mWebSocketController != null) {
			mWebSocketController.stopPreview();
		}

		return 0;
	}

	/**
	 * For a USB camera the shutter is disabled and a 6 second guard armed, which onTakingPicture
	 * or the download start later replaces with 10 seconds; preview stops too on phones that need
	 * that for pictures.
	 */
	public int takePicture() {
		if (mWebSocketController != null) {
			Log.d("Vpai_CameraControlView", "takePicture()");
			mWebSocketController.takePicture();
			if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
				if (OTGSupportPhoneManager.instance().isStopPrevView()
						&& mWebSocketController != null) {
					Log.d("Vpai_CameraControlView", "takePicture() >>>> stopPreview");
					mWebSocketController.stopPreview();
				}
				mButtonTakePicture.setEnabled(false);
				Log.d("Vpai_CameraControlView", "takePicture() setEnabled(false)");
				mHandler.sendEmptyMessageDelayed(1012, 6000);
			}
		}
		return 0;
	}

	public int setAudioOn(int on) {
		if (mWebSocketController != null) {
			mWebSocketController.setAudioOn(on);
		}
		return 0;
	}

	public int seek(int start, int mod) {
		if (mWebSocketController != null) {
			mWebSocketController.seek(start, mod);
		}

		return 0;
	}

	public int getVideoInfo() {
		if (mWebSocketController != null) {
			mWebSocketController.getVideoInfo();
		}
		return 0;
	}

	public int disconnect() {
		if (mWebSocketController != null) {
			mWebSocketController.disconnect();
		}
		return 0;
	}

	/**
	 * USB cameras stream from the phone; network cameras receive the stream command and stream
	 * themselves.
	 */
	public int startLiveStream(String streamUrl, String streamid, int width,
			int height, String title, long time,
			MediaWebSocketClient.OnWebsocketMessageCallback cb) {
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			// A second call while a streamer exists does nothing.
			if (mStreamer == null) {
				mStreamer = new LiveStreamer();
				mStreamer.setStreamerStatusCb(mMyLiveCb);
				mStreamer.setLiveStreamingInfo(streamid, title,
						Long.toString(time));
				mStreamer.setOutput(streamUrl, 2);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				String tmpRes = prefs.getString("CAMERA_RESOLUTION", "1920x960");
				String[] tmpResAry = tmpRes.split("x");
				int w = Integer.parseInt(tmpResAry[0]);
				int h = Integer.parseInt(tmpResAry[1]);
				// The camera is told the new size only when the requested size differs from the
				// stored preference.
				if (w != width || h != height)
					setResolution(width, height);
				mStreamer.configureVideo(
						width,
						height,
						25,
						4194304,
						MediaFormat.MIMETYPE_VIDEO_AVC,
						true);
				Log.d("Vpai_CameraControlView", "live streaming width:" + width + ",height:" + height);
				if (hasAudioRecordPermission()) {
					// Stereo 48 kHz AAC at 16 * 3750 = 60000 bits per second, added only if the
					// microphone probe passes.
					mStreamer.configureAudio(
							2,
							48000,
							16 * 3750,
							1, MediaFormat.MIMETYPE_AUDIO_AAC,
							false);
				} else {
					Toast.makeText(mCxt,
							getResources().getString(R.string.audio_record_disable),
							Toast.LENGTH_SHORT).show();
				}
				mStreamer.startStreaming(cb);
				Log.d("Vpai_CameraControlView", "will start preview for live stream:" + mWebSocketController);
				// Preview is restarted because the streamer gets its packets only from the preview
				// stream.
				mLiveStreamBroadcastLiving = true;
				if (mWebSocketController != null)
					mWebSocketController.startPreview();
				setTakePictureBtnVisible(false);
				setRecentBtnVisible(false);
			}
		} else {
			if (mWebSocketController != null) {
				mWebSocketController.startLiveStream(streamUrl, streamid, width,
						height, title, time, cb);
			}
		}
		return 0;
	}

	/**
	 * For USB the phone streamer is stopped and dropped and preview stops; a network camera is
	 * told to stop its broadcast.
	 */
	public int stopLiveStream(String streamid, MediaWebSocketClient.OnWebsocketMessageCallback cb) {
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			if (mStreamer != null) {
				mStreamer.stopStreaming(cb);
				mStreamer = null;
				stopPreview();
			}
		} else {
			if (mWebSocketController != null) {
				mWebSocketController.stopLiveStream(streamid, cb);
			}
		}
		return 0;
	}

	public int setResolution(int w, int h) {
		if (mWebSocketController != null) {
			mWebSocketController.setResolution(w, h);
		}
		return 0;
	}

	/**
	 * A USB camera without a phone streamer is answered locally as preview without calling cb; a
	 * network camera replies to cb, and with no controller nothing happens.
	 */
	public int getLivestreamStatus(MediaWebSocketClient.OnWebsocketMessageCallback cb) {
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			// Only the phone streamer knows its broadcast status for USB cameras.
			if (mStreamer != null) { // live stream
				mStreamer.getLivestreamStatus(cb);
			} else {
				Log.d("Vpai_CameraControlView", "preview mode");
				mLiveStreamBroadcastLiving = false;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mControlview.setVisibility(View.VISIBLE);
					}
				});
				setTakePictureBtnVisible(true);
				setRecordBtnVisible(true);
				if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
					setRecentBtnVisible(false);
				} else {
					setRecentBtnVisible(true);
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showPreviewContent();
						startPreview();
					}
				});
			}
		} else {
			if (mWebSocketController != null) {
				mWebSocketController.getLiveStreamStatus(cb);
			}
		}
		return 0;
	}

	public VPaiMainView getMainView() {
		return mMainView;
	}


	/**
	 * Called by the player when a gesture changes the projection.
	 */
	@Override
	public void onProjectModeChange(int mode) {
		changeProjectionModeViews(mode);
		if (mDisplayModeSwitcher != null) {
			mDisplayModeSwitcher.closePopup();
		}
	}

	/**
	 * A tap on the video toggles the mode bar, only while connected.
	 */
	@Override
	public void onClick(MotionEvent e) {
		if (mConnectStatus == 2) {
			if (mDisplayModeSwitcher != null) {
				mDisplayModeSwitcher.closePopup();
			}
			if (mPlayerModeView.getVisibility() == View.VISIBLE) {
				mPlayerModeView.setVisibility(View.GONE);
			} else {
				showPlayerModeView(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Leaves landscape fullscreen and brings back the bars and controls.
	 */
	public void exitFullScreen() {
		mIsFullScreen = false;
		// USB cameras return to reverse portrait, the orientation set on connect; network cameras
		// return to normal portrait.
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			mMainActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			Config.instance().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		} else {
			mMainActivity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Config.instance().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Clears the flags fullScreen() set with OR; flags already clear stay clear.
		int newUiOptions = mMainActivity.getWindow().getDecorView()
				.getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		mMainActivity.getWindow().getDecorView()
				.setSystemUiVisibility(newUiOptions);
		mMainActivity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar abar = mMainActivity.getActionBar();
		if (abar != null) {
			abar.show();
		}
		mMainView.setNaviBarVisibility(View.VISIBLE);
		mControlview.setVisibility(View.VISIBLE);
		if (mConnectStatus == 2) {
			showPlayerModeView(View.VISIBLE);
		}
		// VR display is only used in fullscreen, so leaving fullscreen always switches back to
		// normal mode 101.
		if (mDisplayModeViews[1].isSelected()
				|| mCameraView.getDisplayMode() == 102) {
			mCameraView.setDisplayMode(101);
			mDisplayModeViews[1].setSelect(false);
		}
		mFullScreenView.setImageResource(R.drawable.fullscreen);
		mFullScreenView.setVisibility(View.VISIBLE);
		if (mConnectStatus == 2) {
			if (!(RemoteCameraConnectManager.instance()).isUsbCamera()) {
				mBatteryView.setVisibility(View.VISIBLE);
			}
		}
		vpaiTopLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * Landscape with status and navigation bars hidden; the immersive sticky flag lets a swipe
	 * show the bars briefly without leaving fullscreen.
	 */
	private void fullScreen() {
		mIsFullScreen = true;
		mMainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ActionBar abar = mMainActivity.getActionBar();
		if (abar != null) {
			abar.hide();
		}
		int newUiOptions = mMainActivity.getWindow().getDecorView()
				.getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		mMainActivity.getWindow().getDecorView()
				.setSystemUiVisibility(newUiOptions);
		mMainActivity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mMainView.setNaviBarVisibility(View.GONE);
		mControlview.setVisibility(View.GONE);
		mPlayerModeView.setVisibility(View.GONE);
		mDisplayModeSwitcher.closePopup();
		// In VR mode the battery and fullscreen buttons are hidden too.
		if (mCameraView.getDisplayMode() == 102) {
			mBatteryView.setVisibility(View.INVISIBLE);
			mFullScreenView.setVisibility(View.INVISIBLE);
		}
		mFullScreenView.setImageResource(R.drawable.small_screen_black);
		vpaiTopLayout.setVisibility(View.GONE);
	}

	/**
	 * Both on stores 3, touch only 2, motion only 1; both off changes nothing, a state the toggles
	 * in onClick never reach.
	 */
	private void updateInteractiveMode(boolean keepTouch, boolean motionSensor) {
		if (keepTouch && motionSensor) {
			Config.instance().setPlayerInteractiveMode(3);
			mCameraView.setInteractiveMode(3);
		} else if (keepTouch) {
			Config.instance().setPlayerInteractiveMode(2);
			mCameraView.setInteractiveMode(2);
		} else if (motionSensor) {
			Config.instance().setPlayerInteractiveMode(1);
			mCameraView.setInteractiveMode(1);
		}
	}


	/**
	 * Only -3, -4 and -5 produce a message, sent through MSG_CODE_ERROR so the record state is
	 * reset on the handler thread; other codes are ignored and 0 is returned in all cases.
	 */
	private int printError(int errorno) {
		String errorString = null;
		switch (errorno) {
		case -3:
			errorString = getResources().getString(
					R.string.err_mediarecorder_storage);
			break;
		case -4:
			errorString = getResources().getString(
					R.string.err_mediarecorder_storage_not_enough);
			break;
		case -5:
			errorString = getResources().getString(R.string.record_too_short);
			break;
		default:
			return 0;
		}

		Log.e("Vpai_CameraControlView", "errorString : " + errorString);
		Message m = Message.obtain();
		m.what = 1000;
		m.obj = errorString;
		mHandler.sendMessage(m);
		return 0;
	}

	private void resetRecordViewStatus() {
		mRecordStatusText.setText("");
		mRecordStatusText.setVisibility(View.GONE);
		mButtonRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
	}

	/**
	 * Does nothing while the page is inactive, so another page's title is not overwritten.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title, boolean highlight) {
		if (mActivate) {
			ActionBar bar = ((Activity) getContext()).getActionBar();
			if (bar != null) {
				Log.d("Vpai_CameraControlView", "bar != null");
				// The highlighted title is coloured by an HTML font tag.
				if (highlight) {
					bar.setTitle(Html.fromHtml("<font color='#D1AF65'>"
							+ title + "</font>"));
				} else {
					bar.setTitle(title);
				}
				bar.setDisplayShowTitleEnabled(true);
				bar.setDisplayShowHomeEnabled(false);
				bar.setHomeButtonEnabled(true);
				bar.setDisplayHomeAsUpEnabled(false);
			}
		}
	}


	/**
	 * Confirming stops the camera or phone stream first; only after the camera replies with ret 0
	 * is the broadcast ended on the service, type 0 through StopLiveStreamEventAsyncTask and type
	 * 1 through the Facebook wrapper.
	 */
	private void showStopLiveDialog() {
		if (mShowliveDlg != null && mShowliveDlg.isShowing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(getResources().getString(R.string.tips));
		builder.setMessage(getResources().getString(R.string.livestream_stop_confirm));
		builder.setPositiveButton(R.string.stop_live, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.setMessage(getResources().getString(R.string.livestream_stopping_camera));
				if (! mProgressDialog.isShowing())
					mProgressDialog.show();
				stopLiveStream(mLiveStreamBroadcastId, new MediaWebSocketClient.OnWebsocketMessageCallback() {
					
					@Override
					public void onMessageResult(String msg) {
						// Starts at -1 so unreadable JSON is reported as error -1.
						int ret = -1;
						try {
							JSONObject json = new JSONObject(msg);
							ret = json.optInt("ret", -1);
							if (ret != 0) {
								if (mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped_err, "" + ret), Toast.LENGTH_SHORT);
							} else if (mMainActivity != null) {
								mMainActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Both paths finish by returning to preview with
										// mOldResolution cleared, so doPlay resets the player.
										if (mLiveStreamType == 0) {
											new StopLiveStreamEventAsyncTask().execute(mLiveStreamBroadcastId);
										} else if (mLiveStreamType == 1) {
											// facebook
											mProgressDialog.setMessage(getResources().getString(R.string.livestream_stopping_youtube));
											if (! mProgressDialog.isShowing())
												mProgressDialog.show();
											FacebookSDKWrapper.stopLivestreamAsync(mLiveStreamBroadcastId, new FacebookSDKWrapper.FacebookSDKWrapperCallback() {
												
												@Override
												public void onStopLiveResult(boolean stopResult) {
													mHandler.post(new Runnable() {
														
														@Override
														public void run() {
															if (mProgressDialog.isShowing())
																mProgressDialog.dismiss();
															ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped), Toast.LENGTH_SHORT);
															mLiveStreamBroadcastLiving = false;
															mControlview.setVisibility(View.VISIBLE);
															setTakePictureBtnVisible(true);
															setRecordBtnVisible(true);
															if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
																setRecentBtnVisible(false);
															} else {
																setRecentBtnVisible(true);
															}
															showPreviewContent();
															mOldResolution = "";
															doPlay();
														}
													});
												}
												
												@Override
												public void onNoLivePermission() {
													
												}
												
												@Override
												public void onNotLogin() {
													
												}
											});
										}
									}
								});
							}
						} catch (JSONException e) {
							Log.d("Vpai_CameraControlView", "stopLiveStream: " + e.getMessage());
							if (mProgressDialog.isShowing())
								mProgressDialog.dismiss();
							ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped_err, "" + ret), Toast.LENGTH_SHORT);
						}
					}
				});
				// The confirmation closes at once; progress continues in mProgressDialog.
				mShowliveDlg.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mShowliveDlg.dismiss();
			}
		});
		mShowliveDlg = builder.create();
		mShowliveDlg.show();
	}


	/**
	 * Opens the live events page in a browser or app when Google services are present, otherwise
	 * explains why not.
	 */
	private void showLiveHistory() {
		if (YouTubeApi.hasGoogleService(getContext())) {
			Uri uri = Uri.parse("https://www.youtube.com/my_live_events");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			((Activity) getContext()).startActivity(it);
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.err_not_install_google_service), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * The shared link is the video watch address built from the broadcast id.
	 */
	private void shareLiveUrl() {
		String shareurl = "http://www.youtube.com/watch?v=" + mLiveStreamBroadcastId;
		SocialShareUtil.instance().shareLink2Others((Activity) getContext(),
				getResources().getString(R.string.share_live_watch_msg, shareurl));
	}
	
	/**
	 * Showing restarts a 6 second auto-hide timer; other values only set the visibility.
	 */
	public void showPlayerModeView(int show) {
		mPlayerModeView.setVisibility(show);
		if (show == View.VISIBLE) {
			mHandler.removeMessages(1011);
			Message msg = Message.obtain();
			msg.what = 1011;
			msg.arg1 = show;
			mHandler.sendMessageDelayed(msg, 6000L);
		}
	}

	public void refreshBattery(){
		mHandler.sendEmptyMessage(1008);
	}
	
	/**
	 * A USB camera records when the phone recorder exists; a network camera when its status is 2.
	 */
	public boolean isRecording() {
		return (RemoteCameraConnectManager.instance()).isUsbCamera()? mRecorder != null: 
			mRecordStatus == 2;
	}
	
	/**
	 * Screen off ends phone recording for USB cameras and stops preview; screen on starts preview
	 * again.
	 */
	public void onScreenEvent(boolean screenOn) {
		Log.e("Vpai_CameraControlView", "onScreenEvent screenOn : " + screenOn);
		if (RemoteCameraConnectManager.instance().isUsbCamera() && !screenOn && mRecorder != null) {
			mRecorder.stopRecording();
			mRecorder = null;
			mRecordingFile = null;
			Log.d("Vpai_CameraControlView", "screen off to stopRecording()");
		}
		if (screenOn)
			startPreview();
		else
			stopPreview();
	}
	
	/**
	 * Called with the camera's low-battery report; after this isGetBatteryLevel returns false.
	 */
	public void onBatteryLow(boolean isBatteryLow) {
		mBatteryLow = (isBatteryLow ? 1 : 0);
	}
	
	/** Whether the camera reported a low battery. */
	public boolean isBatteryLow() {
		return mBatteryLow == 1;
	}
	
	/** Whether the battery state is still unknown (-1). */
	public boolean isGetBatteryLevel() {
		return mBatteryLow == -1;
	}

	/**
	 * Volume keys act as the shutter while the page is active and nothing records; a press needs
	 * 200 ms since the last accepted one and a release in between, so holding the key takes one
	 * picture.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Vpai_CameraControlView", "onKeyDown()" + " keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mActivate) {
				if (isRecording())
					return false;
				long curentTime = System.currentTimeMillis();
				// For example a press at 0 ms is accepted, a repeat at 150 ms is ignored, and a
				// new press at 300 ms after a release is accepted.
				if (curentTime - mKeyDownTime > 200) {
					if (mConnectStatus == 2
							&& !mIsVolumeKeyDown) {
						if (mButtonTakePicture.isEnabled()) {
							mKeyDownTime = System.currentTimeMillis();
							mIsVolumeKeyDown = true;
							onClickTakePicture();
						}
					}
				}

			} else {
				return false;
			}
			// The key is consumed even when ignored, so the volume does not change while the page
			// is active and not recording.
			return true;
		default:
			return false;
		}
	}

	/**
	 * Releasing a volume key allows the next press to take a picture.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.d("Vpai_CameraControlView", "onKeyUp()" + " keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			mIsVolumeKeyDown = false;
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Posted to mHandler so it can be called from callback threads; it also shows or hides the
	 * countdown menu item when the menu exists.
	 */
	private void setTakePictureBtnVisible(final boolean visible) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (visible) {
					mButtonTakePicture.setVisibility(View.VISIBLE);
					if (mMenu != null) {
						if (mMenu.findItem(R.id.camera_countdown) != null) {
							mMenu.findItem(R.id.camera_countdown).setVisible(true);
						}
					}
				} else {
					mButtonTakePicture.setVisibility(View.GONE);	
					if (mMenu != null) {
						if (mMenu.findItem(R.id.camera_countdown) != null) {
							mMenu.findItem(R.id.camera_countdown).setVisible(false);
						}
					}
				}
				
			}
		});
	}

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

    /**
     * Reports device id and MAC once per app run, guarded by VPaiApplication.hasFeedBack; without
     * cached device info it requests it and repeats the work on mHandler.
     */
    private void feedBackDevicesInfo() {
        if (RemoteCameraConnectManager.instance() != null
                && !VPaiApplication.hasFeedBack) {
            DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
            if (devinfo != null) {
                VPaiApplication.mDeviceID = devinfo.deviceid;
                VPaiApplication.mDeviceMAC = devinfo.mac;
                if (!VPaiApplication.hasFeedBack) {
                    JSKit jsKit = new JSKit(mMainActivity);
                    jsKit.getLinkInfo();
                }
            } else {
                // The reply is parsed into the manager first so getRecDeviceInfo returns it.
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
     * Switches to 2048x1024: pause the player, stop preview unless a USB camera records or streams
     * on the phone, flush, store the choice, resume, reset the player if the size changed, then
     * startPreview sends the new size.
     */
    private void choise2048resolution() {
        mCameraView.onPause(mMainActivity);
        boolean isUSBCamera = RemoteCameraConnectManager.instance().isUsbCamera();
        // Preview stays on when the phone recorder or streamer still needs packets.
        if (!isUSBCamera || (mRecorder == null && mStreamer == null))
            stopPreview();
        if (mCameraView.getPlayer() != null
                && mCameraView.getPlayer().getPlayer() != null) {
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).flush();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor ed = sp.edit();
        ed.putString("CAMERA_RESOLUTION", "2048x1024");
        ed.commit();
        mCameraView.onResume(mMainActivity);
        // mOldResolution still holds the previous size here, so a real change resets the player
        // and startPreview then sends the new size.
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
     * Same sequence as choise2048resolution, for 1920x960.
     */
    private void choise1920resolution() {
        mCameraView.onPause(mMainActivity);
        boolean isUSBCamera = RemoteCameraConnectManager.instance().isUsbCamera();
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
     * Rounds half up: 170 dp at density 2.75 is 467.5 + 0.5 = 468 px.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 170 dp wide popup shown under the resolution button, 10 dp left and 4 dp down; each row
     * stores its resolution and restarts preview.
     */
    private void showResolutionPopupWindow() {

        final View viewResolution = LayoutInflater.from(mMainActivity).inflate(R.layout.vpai_resolution_pw_layout, null);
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
        // Highlights the row matching checkedResolutionItem.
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
        mPopWindow.setFocusable(true);
        mPopWindow.showAsDropDown(img_resolution, -dip2px(mMainActivity, 10), dip2px(mMainActivity, 4));
    }

    /**
     * Popup rows map to projection 0, 1 and 2; checkedModelItem records the row, and the
     * projection switcher does not update it.
     */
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

        // Highlights the last row chosen in this popup.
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

    /**
     * Choosing 5 or 10 seconds starts the timer at once and closes the popup.
     */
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

    /**
     * Slides the menu panel to +220 dp over 300 ms while fading the dim background out; both are
     * hidden when their animations end.
     */
    private void pushOutSlideLayout() {
        float bb = dip2px(getContext(), 220);

        // Converted through dip2px so the distance is the same on every density.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(slideRelativeLayout, "translationX", bb);
        objectAnimator1.setDuration(300).start();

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

    /**
     * Shows the panel and background before animating so they are visible during the slide to -220
     * dp and the fade in.
     */
    private void pushInSlideLayout() {
        slideRelativeLayout.setVisibility(View.VISIBLE);
        float aa = dip2px(getContext(), 220);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slideRelativeLayout, "translationX", -aa);
        objectAnimator.setDuration(300).start();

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
     * Ends the broadcast event on the video service off the main thread; onPreExecute and
     * onPostExecute run on the main thread and update the dialog and layout.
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
            // params[0] is the broadcast id passed to execute.
            broadcastId = params[0];
            try {
                YouTubeApi.endEvent(broadcastId);
                isOk = true;
            } catch (GoogleJsonResponseException ge) {
                if (ge != null) {
                    String msg = ge.getMessage();
                    Log.d("Vpai_CameraControlView", "GoogleJsonResponseException:" + msg);
                    // A "redundantTransition" error keeps errCode at -1, so it is treated as
                    // already stopped; any other service error keeps its HTTP status code.
                    if (msg != null && msg.contains("redundantTransition")) {
                        errCode = -1;
                    } else {
                        errCode = ge.getStatusCode();
                    }
                }
            } catch (Exception e) {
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
            // counts as stopped. Other failures (-2, or the HTTP status of a Google error) reach
            // the error toast.
            if (!isOk && errCode != -1) {
                ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped_err,
                        "" + errCode), 0);
            } else {
                ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped), 0);

                mLiveStreamBroadcastLiving = false;
                mControlview.setVisibility(View.VISIBLE);
                setTakePictureBtnVisible(true);
                setRecordBtnVisible(true);
                if (RemoteCameraConnectManager.instance().isUsbCamera()) {
                    setRecentBtnVisible(false);
                } else {
                    setRecentBtnVisible(true);
                }
                showPreviewContent();
                mOldResolution = "";
                doPlay();
            }

        }
    }

    /**
     * Status callbacks for the phone recorder.
     */
    private class MyListener implements RecorderStatusListener {

        @Override
        public void onStart(int status) {
            Log.d("Vpai_CameraControlView", "Recorder onStart status = " + status);
            // Status 0 marks recording, plays the start sound on the change into recording and
            // shows elapsed time 0; any other status brings the shutter back and reports the
            // error.
            if (status == 0) {
                isVideoing = true;
                setTakePictureBtnVisible(false);
                if (mRecordStatus != 2) {
                    SoundPoolUtil.playSound4Record();
                    mRecordStatus = 2;
                }
                // -1 makes the first time message run the storage check at minute 0.
                mCheckStorageTime = -1;
                Message m = Message.obtain();
                m.what = 1005;
                m.arg1 = 0;
                mHandler.sendMessage(m);
            } else {
                isVideoing = false;
                setTakePictureBtnVisible(true);
                printError(status);
            }
        }

        /**
         * Clears the recording flags; status 0 shows the success toast and resets the button,
         * other values go to printError.
         */
        @Override
        public void onStop(int status) {
            Log.d("Vpai_CameraControlView", "Recorder onStop status = " + status);
            isVideoing = false;
            if (status == 0) {
                mRecordStatus = 0;
                SoundPoolUtil.playSound4StopRecord();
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

        /**
         * Converts milliseconds to whole seconds for the time label, only while the status is 2;
         * 125400 ms shows as 125 seconds.
         */
        @Override
        public void onRecordingTime(long timems) {
            Log.d("Vpai_CameraControlView", "onRecordingTime times = " + (timems / 1000));
            if (mRecordStatus == 2) {
                Message m = Message.obtain();
                m.what = 1005;
                m.arg1 = (int) (timems / 1000);
                mHandler.sendMessage(m);
                setTakePictureBtnVisible(false);
            }
        }

    }

}
