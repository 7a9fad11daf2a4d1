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

/**
 * Acts as a pager page that reacts to its own clicks, to websocket events and to gestures through
 * the interfaces it implements.
 */
public class CameraControlView extends IPagerView implements View.OnClickListener,MyWebSocketListener, IGestureListener {
	
	/**
	 * Lets a listener receive live-stream status changes as a plain int.
	 */
	public interface OnLiveStreamStatusCallback {
		void onLiveStreamStatusChanged(int status);
	}

	/**
	 * Blank final with no initializer here, so every constructor must assign it exactly once or
	 * the class will not compile; the same holds for the other final fields without a value.
	 */
	private final String TAG;
	public static final int REQUEST_CODE_OPEN_WIFI = 0x001;
	/**
	 * 0x7d1 is 2001 in decimal; it must differ from every other request code handled by the same
	 * result callback, including REQUEST_CODE_OPEN_WIFI (1).
	 */
	private static final int REQUEST_CODE_REQUEST_LIVESTREAM = 0x7d1;

	MyWebSockeController mWebSocketController;
	private VPaiMainView mMainView;
	private View mConnectView;
	private boolean mActivate;
	private boolean mCancelWifiConnection;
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
 	private boolean mIsFullScreen;
 	private ImageView mFullScreenView;
 	private DisplayModeSwitcher mDisplayModeSwitcher;
 	private HorizontalImageText mInteractiveModeTouchView;
 	private HorizontalImageText mInteractiveModeMotionView;
 	private HorizontalImageText[] mDisplayModeViews;
 	private DownloadProgressView mDownloadProgressView;
 	private PopupWindow mCountdownPopupWindow;
 	private int mCountdownNum;
 	private Runnable mCountdownWork;
 	/**
 	 * Static, so the selected index is shared by every instance and outlives any single view; it
 	 * starts at item 0.
 	 */
 	private static int checkedModelItem = 0;
 	private final int VIDEO_FPS_CONSTANT;
 	private final int VIDEO_BITRATE_CONSTANT;
 	private final String VIDEO_MIME;
 	
 	private final int AUDIO_CHANNELS;
 	private final int AUDIO_SAMPLERATE;
 	private final int AUDIO_BITRATE;
 	private final String AUDIO_MIME;
 	private File mRecordingFile;
 	private FlexibleRecorder mRecorder;
 	private LiveStreamer mStreamer;
 	private LiveStreamer.StreamerStatusCb mMyLiveCb;
 	
 	/**
 	 * Static like checkedModelItem, so the chosen resolution index persists across instances of
 	 * this view.
 	 */
 	private static int checkedResolutionItem = 0;
 	private String mOldResolution;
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
 	private int curMode;
 	Drawable drawableForInditor;
 	PreviewBackCall previewBackCall;
 	private RelativeLayout mAbount;
 	private TextView txVersion;
 	private TextView txNumber;
 	private TextView txType;
 	private String mType;
 	private String mVersion;
 	private String mNumber;
 	private boolean mDeviceDiscoveryInit;
 	private NetworkListener.ServerFoundCallBack mVpaiDiscoveryFoundCallBack;
 	
 	private int mLiveStreamType;
 	
 	/**
 	 * These three state values (4641, 4642, 4643) are consecutive and distinct from the MSG_CODE
 	 * values below, so one int can hold a state without being confused with a message code.
 	 */
 	public static final int VPAI_STATE_VIDEO_STATE = 0x1221;
 	public static final int VPAI_STATE_PHOTO_STATE = 0x1222;
 	public static final int VPAI_STATE_LIVE_STATE = 0x1223;
 	
 	/**
 	 * Recording moves from not started (0) through starting (1) to started (2); the values are
 	 * ordered, so comparisons by size follow that progression.
 	 */
 	private static final int RECORD_STATUS_NOT_START=0;
 	private static final int RECORD_STATUS_STARTING=1;
 	private static final int RECORD_STATUS_STARTED=2;
 	private int mRecordStatus;
 	private boolean isVideoing;
 	/**
 	 * Preview status goes from disconnected (0) to living (3); the values are ordered in the same
 	 * way as the record status.
 	 */
 	private static final int PLAYER_STATUS_DISCONNECT=0;
 	private static final int PLAYER_STATUS_CONNECTING=1;
 	private static final int PLAYER_STATUS_CONNECTED=2;
 	private static final int PLAYER_STATUS_LIVING=3;
 	private int mPreviewStatus;
 	private int mConnectStatus;
 	
 	/**
 	 * Message codes run 1000 to 1013 without gaps; a new code needs an unused value so a single
 	 * Handler can tell messages apart.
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
 	 * Written as 20*1000 so it reads as 20 seconds when used as a Handler delay in milliseconds
 	 * (20000).
 	 */
 	private static final int MESSAGE_TIMEOUT = 20*1000;
 	/**
 	 * 10*1000 gives 10000, which is 10 seconds as a millisecond delay between battery refreshes.
 	 */
 	private static final int MSG_REFRESH_BATTERY_TIME = 10*1000;
 	Handler mHandler;
 	private int mBatteryLow;
 	private int mCheckStorageTime;
 	private boolean mIsVolumeKeyDown;
 	private long mKeyDownTime;
 	private LocationListener mLocationListener;
 	private final LocationManager mLocationManager;
 	private AlertDialog alertDialog2;
 	private boolean mIsTakepictureSoundPlayed;
 	private NetworkListener mNetworkListener;
 	private String mLiveStreamBroadcastId;
 	private String mLiveStreamBroadcastTitle;
 	private long mLiveStreamBroadcastPublishTime;
 	private String mLiveStreamBroadcastWatchUrl;
 	private boolean mLiveStreamBroadcastLiving;
 	private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb;
 	private ProgressDialog mProgressDialog;
 	private AlertDialog mShowliveDlg;
 	private Button mLiveHistoryBtn;
 	private Button mLiveShareBtn;
 	private TextView mLiveTimeTxtView;
 	private TextView mLiveTitleTxtView;
 	private OnLiveStreamStatusCallback mOnLiveStreamStatusCallback;

}
