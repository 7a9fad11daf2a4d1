/*
 * Drives a USB-attached panoramic camera from one pager view: it watches for the device, opens a
 * preview session and renders the stream in a GL view with a choice of projections. A USB attach
 * event or the first activity resume leads to initCameraCfg, which prepares the shared
 * PanoramaSession and calls initPreview. initPreview starts the stream on a worker thread and
 * posts UI updates back through previewHandler. The integer curMode, together with isRecording,
 * isDeviceAttach and the static is27K flag, is the shared state that most button handlers check
 * before acting. Photo capture, movie recording, countdowns, full-screen and VR toggles and a
 * settings side panel sit on top of this, and after the first successful H.264 preview a device ID
 * is read and checked against a remote service whose answer is cached in preferences.
 */
package com.dravivia.pano.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalia.GL.GLView;

import com.dravivia.cloud.PreferencesUtils;
import com.dravivia.ezpano.uvc.EzCreateLiveStreamActivity;
import com.dravivia.ezpano.uvc.tools.AppLog;
import com.dravivia.ezpano.uvc.usb.USBHost_Feature;
import com.dravivia.pano.BaseItems.Tristate;
import com.dravivia.pano.FaqActivity;
import com.dravivia.pano.NoCompanyActivity;
import com.dravivia.pano.PanoCreateLiveActivity;
import com.dravivia.pano.PanoMainView;
import com.dravivia.pano.PreviewBackCall;
import com.dravivia.pano.Mode.PreviewLaunchMode;
import com.dravivia.pano.SDKApi.PanoramaPreviewPlayback;
import com.dravivia.pano.SystemInfo.SystemInfo;
import com.dravivia.pano.USB.USBMonitor;
import com.dravivia.pano.mycamera.PanoramaSession;
import com.lannotix.wificam.customer.ICatchWificamConfig;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.evsalor.control.customer.ICatchCameraProperty;
import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchUVCBulkTransport;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchH264StreamParam;
import com.evsalor.reliant.customer.type.ICatchImageSize;
import com.evsalor.reliant.customer.type.ICatchJPEGStreamParam;
import com.pelvevan.common.util.SwitchButton;
import com.pelvevan.vpai.AboutActivity;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.SplashActivity;
import com.pelvevan.vpai.VPaiApplication;
import com.pelvevan.vpai.widget.HorizontalImageText;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraControl extends IPagerView implements View.OnClickListener {
	private static final String TAG = "--------CameraControl------";
	/**
	 * curMode value for live streaming, set by the live tab. While it holds, the resolution switch
	 * swallows touches and the record button only shows a hint.
	 */
	public static final int APP_STATE_LIVE_MODE = 4387;
	PanoramaPreviewPlayback panoramaPreviewPlayback;
	/**
	 * Set by onActivate and cleared by onDeactivate; setActionBarMidtitleAndUpIndicator is the
	 * only method here that reads it.
	 */
	private boolean mActivate = false;
	/**
	 * Static, so it is shared by every instance. It is true only between a successful
	 * startMovieRecord and the matching stop; destroyPreview checks it and stops recording before
	 * tearing the stream down.
	 */
	private static boolean isRecording = false;
	/**
	 * Static stream selector for startPreview: true means a 2880x1440 JPEG stream at 20 fps, false
	 * means a 1920x960 H.264 stream at 30 fps. It starts as true, so the first preview tries 2.7K,
	 * and it drops to false when the camera answers FALSE to that request.
	 */
	private static boolean is27K = true;
	private ImageButton photoOrvideo;
	private TextView mRecordStatusText;
	private GLView glView;
	private static final int MESSAGE_VIDEO_CAPTURE_ON = 10;
	/**
	 * Handled by NotificationHandler. The first tick is sent as a delayed message; later ticks go
	 * through refreshRecordTimeText, which resends this message.
	 */
	private static final int MSG_WHAT_REFRESH_RECORDTIME_TEXT = 17;
	USBMonitor mUSBMonitor;
	UsbDeviceConnection connection;
	UsbManager usbManager;
	private LinearLayout view_connect_usb;
	/**
	 * True only after initCameraCfg has found both a USB device and a connection, and false again
	 * on detach. Nearly every control checks it and shows a "not connected" toast while it is
	 * false.
	 */
	private boolean isDeviceAttach = false;
	private ImageView slide_layout_top_back;
	private ImageButton msettingsBtn;
	PreviewBackCall previewBackCall;
	private FrameLayout mSlideBG;
	private TextView mTxtTakePictureCountdown;
	private RelativeLayout mControlview;
	private LinearLayout mPlayerModeView;
	private HorizontalImageText mModeTouch, mModeVR;
	private HorizontalImageText mSensorable;
	/**
	 * The order matches setPreviewMode's indices 0 to 6, so the position picked in
	 * showSettingModelsDialog maps straight onto a projection, with the last entry being VR. Field
	 * initializers run after super(context), so getContext() is already valid here.
	 */
	private String[] projectionModes = new String[] { getContext().getString(R.string.pano_live_panorama),
			getContext().getString(R.string.pano_live_ring), getContext().getString(R.string.pano_live_outer_ring),
			getContext().getString(R.string.pano_live_sphere), getContext().getString(R.string.pano_live_outer_sphere),
			getContext().getString(R.string.pano_live_little_planet), getContext().getString(R.string.pano_live_vr_headset) };
	private TextView versionName, versionNum;
	private RelativeLayout vpaiTopLayout;
	ProgressDialog mProgressDialog;
	private RelativeLayout slide_layout;
	private RelativeLayout modelChoiseLayout;
	/**
	 * Current stream size and frame rate. startPreview overwrites all three on each start,
	 * according to is27K.
	 */
	int curVideoWidth = 1920;
	int curVideoHeight = 960;
	int curVideoFps = 30;
	/**
	 * A Handler built without a Looper binds to the constructing thread's looper. Runnables that
	 * worker threads post here therefore run on the thread that built the view, which is where
	 * glView and the widgets are touched.
	 */
	private PreviewHandler previewHandler = new PreviewHandler();
	/**
	 * Time of the press that started recording. A stop press less than 2000 ms later is ignored.
	 */
	private long lastRecodeTime;
	/**
	 * Seconds shown in mRecordStatusText. Each tick adds one, and stopMovieRecord resets it to
	 * zero.
	 */
	private int recordTime = 0;
	/**
	 * Set by startPreview once a playback exists. After that, resume only calls resumeDecode
	 * instead of rebuilding the USB monitor, and pause pauses the GL view.
	 */
	private boolean hasResume = false;
	/**
	 * Static projection index for setPreviewMode. It defaults to 3, the sphere view, and keeps the
	 * last choice made in the dialog or the popup.
	 */
	private static int mPreviewMode = 3;
	private RelativeLayout mProblemsLayout;
	private SwitchButton resolution_switch;
	private TextView txPhoto, txVideo, txLive;
	private MediaPlayer videoCaptureStartBeep, stillCaptureStartBeep, continuousCaptureBeep, modeSwitchBeep;
	private ImageButton startRecord, delay, model, mFullscreen;
	private RadioButton captureRadioBtn;
	private RadioButton videoRadioBtn;
	private RadioButton timepLapseRadioBtn;
	private ImageButton pvModeBtn;
	private ImageView  resolution;
	private ImageView change_mode;
	private PopupWindow pvModePopupWindow;
	private View contentView;
	/**
	 * The tick is wrapped in a Runnable so stopMovieRecord can cancel a pending one with
	 * removeCallbacks.
	 */
	private Runnable refreshRecordTimeText = new Runnable() {
		@Override
		public void run() {
			handlerForAll.sendEmptyMessage(MSG_WHAT_REFRESH_RECORDTIME_TEXT);
		}
	};
	private int curMode = 0;// 2:拍照中 ,1拍照模式，3 录像模式，4录像中,APP_STATE_LIVE_MODE:直播模式
	/**
	 * A NotificationHandler created in initView. The same handler is also given to
	 * USBHost_Feature.
	 */
	Handler handlerForAll;
	private USBHost_Feature feature;
	Drawable drawableForInditor;
	/**
	 * True only after the 2.7K JPEG stream has started with NORMAL. showPreviewUI shows the
	 * resolution switch only when it is set.
	 */
	boolean is27KSupport =false;
	/**
	 * Time of the last accepted changePreviewMode call, used to drop repeats within 1000 ms.
	 */
	private long lastCilckTime = 0;
	/**
	 * Set by setPreviewMode, and true only for index 6. GLViewHasResize and the fullscreen toggle
	 * read it to decide whether to reapply VR or the normal projection.
	 */
	private boolean mIsVRMode = false;
	/**
	 * Reacts to USB events from mUSBMonitor. Attach waits 900 ms before configuring the camera.
	 * Detach tears the preview down, shows the "connect" view, starts SplashActivity and finishes
	 * this activity 500 ms later.
	 */
	private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(UsbDevice device) {
			previewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initCameraCfg();
				}
			}, 900);
		}

		@Override
		public void onDettach(UsbDevice device) {
			isDeviceAttach = false;
			destroyPreview();
			showUSBNoConnectUI();
			mActivity.startActivity(new Intent(mActivity,SplashActivity.class));
			previewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivity.finish();
				}
			}, 500);
		}

		@Override
		public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
		}

		@Override
		public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
		}

		@Override
		public void onCancel() {
		}
	};
	/**
	 * One shared Runnable, so countdown and stopCountdown can remove the pending tick before
	 * posting or cancelling.
	 */
	private Runnable mCountdownWork = new Runnable() {
		@Override
		public void run() {
			countdown();
		}
	};
	/**
	 * Seconds left before a delayed photo: 5 or 10 when started from the delay popup, 0 when idle.
	 * While it is above zero, switching to the video or live tab is refused.
	 */
	private int  mCountdownNum =0;
	boolean mIsFullScreen = false;
	Activity mActivity;
	PanoMainView mMainView;

	/**
	 * The context must be an Activity because it is cast for mActivity. initView then inflates the
	 * layout, wires every listener and creates the USB feature and the handlers.
	 */
	public CameraControl(Context context, PanoMainView panoMainView) {
		super(context);
		mActivity = (Activity) context;
		mMainView = panoMainView;
		initView();
	}
	
	void initCfg(){
		// Passes both cache values to the SDK's global config singleton; this must happen before a
		// preview starts to take effect there.
		ICatchWificamConfig.getInstance().setPreviewCacheParam(1000, 1000);
	}
	
	/**
	 * Builds a USB bulk transport from the feature's device and connection. If the constructor
	 * throws, transport stays null, prepareTransport throws a NullPointerException, and the catch
	 * returns before the session or the beeps are set up. A transport exception is only logged,
	 * and setup carries on.
	 */
	void initData(){
		ICatchITransport transport = null;
		try {
			transport = new ICatchUVCBulkTransport(feature.getUsbDevice(), feature.getUsbDeviceConnection());
		} catch (IchInvalidArgumentException e) {
			e.printStackTrace();
		}
		try {
			transport.prepareTransport();
		} catch (IchTransportException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}
		// The singleton is touched before the static playback getter is read, the same order used
		// in initCameraCfg and getDevicesID.
		PanoramaSession.getInstance();
		panoramaPreviewPlayback = PanoramaSession.getPanoramaPreviewPlayback();
		videoCaptureStartBeep = MediaPlayer.create(mActivity, R.raw.camera_timer);
		stillCaptureStartBeep = MediaPlayer.create(mActivity, R.raw.captureshutter);
		continuousCaptureBeep = MediaPlayer.create(mActivity, R.raw.captureburst);
		modeSwitchBeep = MediaPlayer.create(mActivity, R.raw.focusbeep);
	}

	@Override
	public boolean onCreateOptionsMenu(MenuInflater mi, Menu menu) {
		return true;
	}

	/**
	 * Returns true when the item is handled here and false to let the host act. Home goes to the
	 * host only when a camera is attached and no capture or recording (curMode 2 or 4) is running.
	 * The settings item opens the projection dialog under the same conditions. A duration of 0 in
	 * Toast.makeText is LENGTH_SHORT.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!isDeviceAttach) {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			} else {
				if (curMode != 2 && curMode != 4) {
					result = false;
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				}
			}
			break;
		case R.id.camera_setting:
			if (isDeviceAttach) {
				if (curMode != 2 && curMode != 4) {
					showSettingModelsDialog();
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				}
			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			}
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
	
	/**
	 * Hides the action bar title and home button. The resolution click calls it when switching to
	 * 2.7K, where live streaming is refused.
	 */
	public void hideLiveButton() {
		ActionBar actionBar = ((Activity) getContext()).getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}
	
	/**
	 * Shows the title and enables home again, used when switching back to 960P.
	 */
	public void showLiveButton() {
		ActionBar actionBar = ((Activity) getContext()).getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}
	

	@Override
	public void onActivate() {
		mActivate = true;
		if(is27K) {
		}
	}

	@Override
	public void onDeactivate() {
		mActivate = false;
	}

	@Override
	public void onActivityPause() {
		if (hasResume) {
			if (glView != null) {
				glView.pause();
			}
		}
	}

	@Override
	public void onAcitvityResume() {
		if (!hasResume) {
			unregisterUSB();
			initUsbMonitor();
			registerUSB();
			if(feature.getUsbDevice() !=null  && feature.getUsbDeviceConnection() !=null){
				this.previewHandler.postDelayed(new Runnable() {
					public void run() {
						initCameraCfg();
					}
				}, 500);
			}
		} else {
			if (glView!= null) {
				glView.resumeDecode();
			}
		}
	}

	@Override
	public void onActivityStart() {
	}

	@Override
	public void onActivityStop() {
	}

	@Override
	public boolean onBackPressed() {
		boolean result = true;

		if (slide_layout != null && slide_layout.getVisibility() == View.VISIBLE) {
			pushOutSlideLayout();
		} else if (mProgressDialog != null && mProgressDialog.isShowing()) {// 当前预览界面，判断是否在切换模式
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onActivityDestroy() {
		unregisterUSB();
		modelChoiseLayout.setVisibility(View.GONE);
		resolution_switch.setVisibility(View.GONE);
		model.setVisibility(View.GONE);
		delay.setVisibility(View.GONE);
		destroyPreview();
	}

	/**
	 * Re-resolves the device by the feature's vendor and product IDs. Only when both device and
	 * connection exist does it mark the camera attached, prepare the session, open the USB
	 * connection once (kept in the field) and start the preview. Otherwise nothing changes and
	 * isDeviceAttach keeps its old value.
	 */
	private void initCameraCfg() {
		feature.setUsbDevice(getContext(), feature.getVendorID(), feature.getProductID());
		if(feature.getUsbDevice() !=null  && feature.getUsbDeviceConnection() !=null){
			isDeviceAttach = true;
		PanoramaSession.prepareSession(feature.getUsbDevice(), feature.getUsbDeviceConnection());
		PanoramaSession.getInstance();
		panoramaPreviewPlayback = PanoramaSession.getPanoramaPreviewPlayback();
		if (usbManager == null)
			usbManager = (UsbManager) mActivity.getApplicationContext().getSystemService(Context.USB_SERVICE);
		UsbDevice usbDevice = feature.getUsbDevice();
		if (connection == null)
			connection = usbManager.openDevice(usbDevice);
		initPreview();
		}
	}

	public int getCurMode() {
		return curMode;
	}

	/**
	 * Starts the video-mode preview. curMode is set to 3 here at once on the caller's thread and
	 * set again by the worker when startPreview returns.
	 */
	public void initPreview() {
		changeCameraMode(3, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
		curMode = 3;
	}

	/**
	 * startPreview blocks in the SDK, so it runs on a new thread. curMode takes previewMode only
	 * after the stream start has returned.
	 */
	public void changeCameraMode(final int previewMode, final ICatchPreviewMode ichVideoPreviewMode) {
		new Thread(new Runnable() {
			@Override
			public void run() {	
				startPreview();
				curMode = previewMode;
			}
		}).start();
	}

	/**
	 * Runs on a worker thread. It marks hasResume, reapplies the stored projection, then starts
	 * the stream that is27K selects and posts the result to previewHandler. NORMAL starts GL
	 * rendering, ABNORMAL starts nothing, and showPreviewUI runs in every case.
	 */
	public void startPreview() {
		if (panoramaPreviewPlayback != null) {
			hasResume = true;
			if (glView != null) {
				setPreviewMode(mPreviewMode);
			}
			
			// Example: with is27K true the camera is asked for 2880x1440 at 20 fps. A FALSE answer
			// clears is27K and retries on a new thread, and that retry takes the 1920x960 H.264
			// branch below.
			if(is27K){
				curVideoWidth = 2880;
				curVideoHeight = 1440;
				curVideoFps = 20;
				this.previewHandler.post(new Runnable() {
					public void run() {
					}
				});
				final Tristate retValue = panoramaPreviewPlayback.start(new ICatchJPEGStreamParam(curVideoWidth, curVideoHeight, curVideoFps));
				this.previewHandler.post(new Runnable() {
					public void run() {
						if (retValue != Tristate.ABNORMAL) { // 正常开启视频流，但不一定有数据
							if (retValue == Tristate.NORMAL) {
								// Only a NORMAL 2.7K start makes the resolution switch visible in
								// showPreviewUI.
								is27KSupport =true;
								glView.start(PreviewLaunchMode.RT_PREVIEW_MODE, mActivity, previewHandler);// Play display stream
							} else if (retValue == Tristate.FALSE) {
								is27K =false;
								is27KSupport =false;
								// The SDK call blocks: the retry runs off the UI thread.
								new Thread(new Runnable() {
									public void run() {
										startPreview();
									}
								}).start();
							}
						}
						showPreviewUI();
					}
				});
				AppLog.d(TAG, "end startPreview retValue= " + retValue);
			}else{
				curVideoWidth = 1920;
				curVideoHeight = 960;
				curVideoFps = 30;
				this.previewHandler.post(new Runnable() {
					public void run() {
					}
				});
				final Tristate retValue = panoramaPreviewPlayback.start(new ICatchH264StreamParam(curVideoWidth, curVideoHeight, curVideoFps));
				this.previewHandler.post(new Runnable() {
					public void run() {
						if (retValue != Tristate.ABNORMAL) { // 正常开启视频流，但不一定有数据
							if (retValue == Tristate.NORMAL) {
								// The application-wide flag lets only one preview start run the
								// device check at a time. It is cleared here and set again on the
								// rejection path, and also by getDevicesID when the camera is
								// detached or its ID is blank.
								if (VPaiApplication.PanoTwoHasFeedBack) {
									VPaiApplication.PanoTwoHasFeedBack = false;
									// A rule of 1 was cached by verifyProductIdLegality from an
									// earlier session. The camera is rejected at once with the
									// cached title, and this activity finishes without starting
									// GL.
									if (PreferencesUtils.getValue(getContext(), "NATIVE_DEVICEID_BACK_RULE", 0) == 1) {
										getDevicesID();
										Intent intent = new Intent(getContext(), NoCompanyActivity.class);
										intent.putExtra("intenttitle", PreferencesUtils.getValue(getContext(), "NATIVE_DEVICEID_BACK_TITLE", getResources().getString(R.string.pano_link_error)));
										getContext().startActivity(intent);
										VPaiApplication.PanoTwoHasFeedBack = true;
										mActivity.finish();
									}else{
										// Without a cached rejection the stream is shown, and the
										// device ID is read and checked again in the background.
										glView.start(PreviewLaunchMode.RT_PREVIEW_MODE, mActivity, previewHandler);// Play display stream
										getDevicesID();
									}
								}else{
								glView.start(PreviewLaunchMode.RT_PREVIEW_MODE, mActivity, previewHandler);// Play display stream
									}
							} else if (retValue == Tristate.FALSE) {
							}
						}
						showPreviewUI();
					}
				});
			}
		}
		
	}

	public void destroyPreview() {
		// Recording is stopped before the playback it writes from, and the GL view before the
		// playback that feeds it. Each step is skipped if its object is absent.
		if (isRecording) {
			stopMovieRecord();
		}
		if (glView != null) {
			glView.stop();
		}
		if (panoramaPreviewPlayback != null) {
			panoramaPreviewPlayback.stop();
		}
		/** 销毁拼接控制器 */
		PanoramaSession session = PanoramaSession.getInstance();
		if (session != null) {
			session.destroySession();
		}
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pano_live_preview_layout, this);
		glView = (GLView) this.findViewById(R.id.surfaceView);
		glView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(mActivity, "####", 1).show();
			}
		});
		
		// GLView's own callbacks: a tap toggles the projection/interaction panel, and a resize
		// reapplies the projection.
		glView.setGLViewOnClick(new GLView.GLViewOnClick() {
			@Override
			public void GlViewOnClick() {
				if (mPlayerModeView.getVisibility() == View.VISIBLE) {
					mPlayerModeView.setVisibility(View.GONE);
				} else {
					showPlayerModeView();
				}
			}

			@Override
			public void GLViewHasResize() {
				// After a size change the projection is set again: VR (index 6) if VR is on,
				// otherwise the stored mPreviewMode.
				if(mIsVRMode){
					setPreviewMode(6);
				}else{
					setPreviewMode(mPreviewMode);
				}
			}
			
		});
		slide_layout = (RelativeLayout) findViewById(R.id.slide_lineralayout);
		mProblemsLayout = (RelativeLayout) findViewById(R.id.problem_layout);
		mProblemsLayout.setOnClickListener(this);
		findViewById(R.id.livestream_platform_youtube).setOnClickListener(this);
		mControlview = (RelativeLayout) this.findViewById(R.id.action_layout);
		vpaiTopLayout = (RelativeLayout) this.findViewById(R.id.top_title);
		mSlideBG = (FrameLayout) findViewById(R.id.slide_bg);
		mSlideBG.setOnClickListener(this);
		msettingsBtn = (ImageButton) findViewById(R.id.set_slide_img);
		msettingsBtn.setOnClickListener(this);
		slide_layout_top_back = (ImageView) findViewById(R.id.slide_layout_top_back);
		slide_layout_top_back.setOnClickListener(this);
		photoOrvideo = (ImageButton) findViewById(R.id.photo_video);
		photoOrvideo.setOnClickListener(this);
		view_connect_usb = (LinearLayout) findViewById(R.id.view_connect_usb);
		mTxtTakePictureCountdown = (TextView) findViewById(R.id.txt_takepicture_countdown);
		mPlayerModeView = (LinearLayout) findViewById(R.id.pano_player_mode_view);
		mModeTouch = (HorizontalImageText) findViewById(R.id.interactivemode_touch);
		mModeTouch.setOnClickListener(this);
		// Touch and motion control both start selected and VR starts off; the onClick cases keep
		// at least one of the first two selected.
		mModeTouch.setSelect(true);
		mSensorable = (HorizontalImageText) findViewById(R.id.interactivemode_motion);
		mSensorable.setOnClickListener(this);
		mSensorable.setSelect(true);
		mModeVR = (HorizontalImageText) findViewById(R.id.displaymode_vr);
		mModeVR.setOnClickListener(this);
		mModeVR.setSelect(false);
		findViewById(R.id.version_layout).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mActivity.startActivity(new Intent(mActivity,AboutActivity.class));
				pushOutSlideLayout();
			}
			
		});
		modelChoiseLayout = (RelativeLayout) this.findViewById(R.id.model_choise_layout);
		resolution_switch = (SwitchButton) this.findViewById(R.id.resolution_switch);
		// Returning true consumes the touch, so the switch never toggles while no camera is
		// attached, while recording, or in live mode. Returning false lets the touch through and
		// fires the checked listener below.
		resolution_switch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isDeviceAttach) {
					Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
					return true;
				} else {
					if (isRecording) {
						Toast.makeText(getContext(), getResources().getString(R.string.recording_resolution_tip), 0).show();
						return true;
					}
					if (curMode == APP_STATE_LIVE_MODE) {
						
						Toast.makeText(mActivity, getContext().getString(R.string.not_live_for2k), 0).show();
						return true;
					}
				}
				return false;
			}
		});
		
		resolution_switch.setOnCheckedChangeListener(new  CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					is27K = true;
					Toast.makeText(mActivity, "2.7K", Toast.LENGTH_SHORT).show();
					txLive.setTextColor(getResources().getColor(R.color.process_b));;
				} else {
					is27K = false;
					Toast.makeText(mActivity, "960P", Toast.LENGTH_SHORT).show();
					txLive.setTextColor(getResources().getColor(R.color.white));;
				}
				stopPlayBack();
				// The SDK call blocks: the restart runs off the UI thread.
				new Thread(new Runnable() {
					public void run() {
						startPreview();
					}
				}).start();
			}
		});
		
		change_mode = (ImageView) this.findViewById(R.id.change_mode);
		change_mode.setOnClickListener(this);
		startRecord = (ImageButton) this.findViewById(R.id.start_movie_record);
		startRecord.setOnClickListener(this);
		mRecordStatusText = (TextView) findViewById(R.id.record_status);
		// The preview-mode popup is built once here. Its radios call changePreviewMode with 1, 3
		// or 4099.
		contentView = LayoutInflater.from(mActivity).inflate(R.layout.camer_mode_switch_layout, null);
		pvModePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		captureRadioBtn = (RadioButton) contentView.findViewById(R.id.capture_radio);
		videoRadioBtn = (RadioButton) contentView.findViewById(R.id.video_radio);
		timepLapseRadioBtn = (RadioButton) contentView.findViewById(R.id.timeLapse_radio);
		captureRadioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewMode(1);
			}
		});
		videoRadioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewMode(3);
			}
		});
		timepLapseRadioBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changePreviewMode(4099);
			}
		});
		// Shared progress dialog shown during captures and after a recording stops. Touches
		// outside it do not close it.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The feature resolves the USB device during construction, so onAcitvityResume can test
		// for a present device on the first resume.
		handlerForAll = new NotificationHandler(getContext());
		feature = new USBHost_Feature(getContext(), handlerForAll);
		feature.setUsbDevice(getContext(), feature.getVendorID(), feature.getProductID());
		// The beep players are created here; initData creates them again if it is called.
		videoCaptureStartBeep = MediaPlayer.create(mActivity, R.raw.camera_timer);
		stillCaptureStartBeep = MediaPlayer.create(mActivity, R.raw.captureshutter);
		continuousCaptureBeep = MediaPlayer.create(mActivity, R.raw.captureburst);
		modeSwitchBeep = MediaPlayer.create(mActivity, R.raw.focusbeep);
		delay = (ImageButton) findViewById(R.id.img_delay);
		delay.setVisibility(View.GONE);
		delay.setOnClickListener(this);
		model = (ImageButton) findViewById(R.id.img_mode);
		model.setVisibility(View.GONE);
		model.setOnClickListener(this);
		mFullscreen = (ImageButton) findViewById(R.id.fullscreen);
		mFullscreen.setOnClickListener(this);
		txPhoto = (TextView) findViewById(R.id.pano_select_photo);
		txPhoto.setOnClickListener(this);
		txVideo = (TextView) findViewById(R.id.pano_select_video);
		txVideo.setOnClickListener(this);
		txLive = (TextView) findViewById(R.id.pano_select_live);
		txLive.setOnClickListener(this);
		drawableForInditor =  mActivity.getResources().getDrawable(R.drawable.pano_tip_src);
		// setCompoundDrawables draws a drawable only inside bounds that are already set, so the
		// tab indicator is sized here to a 6 dp square.
		drawableForInditor.setBounds(0, 0, dip2px(mActivity, 6), dip2px(mActivity, 6));
		versionName = (TextView) findViewById(R.id.settings_version_name);
		versionNum = (TextView) findViewById(R.id.settings_version_num);
		// getVersion returns null when the package lookup fails; the labels are then left as they
		// are.
		PackageInfo pi = getVersion(mActivity);
		if (pi != null) {
			versionName.setText("" + pi.versionName);
			versionNum.setText("" + pi.versionCode);
		}
	}
	 
	/**
	 * Debounced: a call within 1000 ms of the last accepted one is dropped. Example: calls at 0,
	 * 600 and 1000 ms run at 0 and 1000, since 1000 is not less than 1000. It changes curMode and
	 * the toggle button's background only; the stream is not restarted.
	 */
	public void changePreviewMode(final int previewMode) {
		if(System.currentTimeMillis()-lastCilckTime<1000)
		return ;
		lastCilckTime = System.currentTimeMillis();
		curMode = previewMode;
		modeSwitchBeep.start();
		dismissPopupWindow();
			createUIByMode(previewMode);
		}

	/**
	 * True when getSDFreeSize reports at least 1024*1024*1024 = 1073741824. Recording starts only
	 * when it is true.
	 */
	private boolean checkMemory() {
		long fsize = SystemInfo.getSDFreeSize();
		return fsize >= 1024 * 1024 * 1024;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			// Click path for the resolution switch: it flips is27K, hides or shows the action bar
			// buttons to match, stops playback and restarts the video preview on a new thread.
			case R.id.resolution_switch:
			if (!isDeviceAttach) {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			} else {
				if (isRecording) {
					Toast.makeText(getContext(), getResources().getString(R.string.recording_resolution_tip), 0).show();
				} else {
					if (is27K) {
						is27K = false;
						showLiveButton();
					} else {
						is27K = true;
						hideLiveButton();
					}
					stopPlayBack();
					changeCameraMode(3, ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
				}
			}
			break;
		case R.id.img_mode:
			// A second press while a popup is showing dismisses it. mPopWindow is shared with the
			// delay popup, so this dismisses whichever one is open.
			if (isDeviceAttach) {
				if (curMode != 2 && curMode != 4) {
					if (mPopWindow != null && mPopWindow.isShowing()) {
						mPopWindow.dismiss();
					} else {
						showModePopupWindow();
					}
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				}
			} else {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			}
			break;
		case R.id.img_delay:
			// The delay popup is offered only in photo mode (curMode 1). In other idle modes the
			// user is asked to switch to photo first, and while busy a "no action" toast is shown.
			if (isDeviceAttach) {
				if (curMode != 4 && curMode != 2) {
					if (curMode != 1) {
						Toast.makeText(mActivity, getContext().getString(R.string.change_photo), 0).show();
					} else {
						if (mPopWindow != null && mPopWindow.isShowing()) {
							mPopWindow.dismiss();
						} else {
							showDelayPopupWindow();
						}
					}
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				}
			}
			break;
		case R.id.fullscreen:
			// Leaving full screen also ends VR: the stored projection is reapplied and the VR item
			// is deselected.
			if (mIsFullScreen) {
				exitFullScreen();
				mIsVRMode = false;
				setPreviewMode(mPreviewMode);
				mModeVR.setSelect(false);
				mFullscreen.setImageResource(R.drawable.fullscreen);
			} else {
				fullScreen();
				mFullscreen.setImageResource(R.drawable.small_screen_black);
			}
			break;
		case R.id.pano_select_photo:
			if (!isDeviceAttach) {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			} else {
				if (curMode == 4 || curMode == 2) {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				} else {
					// The photo tab sets curMode to 1 and moves the highlight, larger text and
					// indicator to it. The live tab's colour still depends on is27K.
					curMode = 1;
					delay.setImageResource(R.drawable.delay);
					txPhoto.setTextColor(getResources().getColor(R.color.connect_yellow));
					txVideo.setTextColor(getResources().getColor(R.color.camera_text_color));
					txPhoto.setTextSize(16);
					txVideo.setTextSize(14);
					txLive.setTextSize(14);
					if(is27K){
						txLive.setTextColor(getResources().getColor(R.color.process_b));
					}else{
						txLive.setTextColor(getResources().getColor(R.color.camera_text_color));
					}
					
					txPhoto.setCompoundDrawables(drawableForInditor, null, null, null);
					txVideo.setCompoundDrawables(null, null, null, null);
					txLive.setCompoundDrawables(null, null, null, null);
					startRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_photo_select));
				}
			}
			break;
		case R.id.pano_select_video:
			if (!isDeviceAttach) {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			} else {
				// Switching to video is also refused during a running countdown (mCountdownNum
				// above 0).
				if (curMode != 2 && curMode != 4 && mCountdownNum<=0) {
					curMode = 3;
					txPhoto.setTextColor(getResources().getColor(R.color.camera_text_color));
					txVideo.setTextColor(getResources().getColor(R.color.connect_yellow));
					delay.setImageResource(R.drawable.delay_dis);
					txPhoto.setCompoundDrawables(null, null, null, null);
					txVideo.setCompoundDrawables(drawableForInditor, null, null, null);
					txLive.setCompoundDrawables(null, null, null, null);
					txPhoto.setTextSize(14);
					txVideo.setTextSize(16);
					txLive.setTextSize(14);
					if(is27K){
						txLive.setTextColor(getResources().getColor(R.color.process_b));
					}else{
						txLive.setTextColor(getResources().getColor(R.color.camera_text_color));
					}
					startRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.record_normal));
				} else {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				}
			}
			break;
		case R.id.pano_select_live:
			if (!isDeviceAttach) {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			} else {
				if (curMode == 4 || curMode == 2 || mCountdownNum>0) {
					Toast.makeText(getContext(), getContext().getString(R.string.no_action), 0).show();
				} else {
					// Live streaming is refused at 2.7K. Otherwise curMode becomes
					// APP_STATE_LIVE_MODE and the live setup activity is opened.
					if(is27K){
						Toast.makeText(mActivity,getContext().getString(R.string.no_live),Toast.LENGTH_SHORT).show();
					}else{
					delay.setImageResource(R.drawable.delay_dis);
					txPhoto.setTextSize(14);
					txVideo.setTextSize(14);
					txLive.setTextSize(16);
					txPhoto.setCompoundDrawables(null, null, null, null);
					txVideo.setCompoundDrawables(null, null, null, null);
					txLive.setCompoundDrawables(drawableForInditor, null, null, null);
					txPhoto.setTextColor(getResources().getColor(R.color.camera_text_color));
					txVideo.setTextColor(getResources().getColor(R.color.camera_text_color));
					txLive.setTextColor(getResources().getColor(R.color.connect_yellow));
					curMode = APP_STATE_LIVE_MODE;
					startRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.record_normal));
					Intent intenty = new Intent(getContext(), PanoCreateLiveActivity.class);
					getContext().startActivity(intenty);
					}
				}
			}
			break;
		case R.id.set_slide_img:
			pushInSlideLayout();
			break;
		case R.id.slide_bg:
			pushOutSlideLayout();
			break;
		case R.id.problem_layout:
			getContext().startActivity(new Intent(getContext(), FaqActivity.class));
			pushOutSlideLayout();
			break;
			
		case R.id.displaymode_vr:
			// Turning VR off restores the stored projection. Turning it on only calls fullScreen
			// if the view is not already full screen; with mIsVRMode set, the resize callback then
			// applies index 6.
			if(mModeVR.isSelected()){
				setPreviewMode(mPreviewMode);
				mModeVR.setSelect(false);
				mIsVRMode = false;
			}else{
				mModeVR.setSelect(true);
				mIsVRMode = true;
				if(!mIsFullScreen){
					fullScreen();
				}else{
					setPreviewMode(6);
				}
			}
			break;
			
		case R.id.interactivemode_touch:
			// A mode can be turned off only while both are on, so at least one of touch and motion
			// control stays enabled. Example: with touch off and motion on, pressing motion
			// re-selects it instead of turning it off.
			if(mModeTouch.isSelected() && mSensorable.isSelected()){
				mModeTouch.setSelect(false);
				glView.setmTouchable(false);
			}else{
				mModeTouch.setSelect(true);
				glView.setmTouchable(true);
			}
			break;
			
		case R.id.interactivemode_motion:
			if(mSensorable.isSelected() && mModeTouch.isSelected()){
				mSensorable.setSelect(false);
				glView.setmSensorable(false);
			}else{
				mSensorable.setSelect(true);
				glView.setmSensorable(true);
			}
			break;
			
		case R.id.livestream_platform_youtube:
			if(YouTubeApi.hasGoogleService(getContext())){
				Intent intenty = new Intent(getContext(), EzCreateLiveStreamActivity.class);
				getContext().startActivity(intenty);
		}else{
				Toast.makeText(getContext(),getResources().getString(R.string.err_not_install_google_service),Toast.LENGTH_SHORT).show();
			}
		break;
	case R.id.photo_video:
		// previewBackCall has to be set through setPhotoBackCallbackOne before this button is
		// used.
		previewBackCall.executePreview();
		break;
		case R.id.start_movie_record:
			if (!isDeviceAttach) {
				Toast.makeText(getContext(), getContext().getString(R.string.error_not_connect_camera), 0).show();
			} else {
				if(curMode == APP_STATE_LIVE_MODE){
					Toast.makeText(mActivity, getContext().getString(R.string.change_photo_mode_or_video), 0).show();
				}else if (curMode == 1) {
					startPhotoFromePV();
				} else if (curMode != 2){// 拍照中不能进行录像
					if (!isRecording) {// 现在开始录像
						// curMode is set to 3 and lastRecodeTime is stamped before the memory
						// check, so the 2000 ms guard also counts from a failed attempt. Only a
						// successful start sets isRecording and curMode 4 and schedules the first
						// tick one second later.
						curMode = 3;
						videoCaptureStartBeep.start();
						lastRecodeTime = System.currentTimeMillis();
						if (!checkMemory()) {
							Toast.makeText(mActivity, "There is not enough memory space!!", 1).show();
						} else {
							if (startMovieRecord()) {
								mRecordStatusText.setText("00:00");
								mRecordStatusText.setVisibility(View.VISIBLE);
								isRecording = true;
								recordTime = 0;
								curMode = 4;
								handlerForAll.sendEmptyMessageDelayed(MSG_WHAT_REFRESH_RECORDTIME_TEXT, 1000);
							}
						}
					} else {// 现在停止录像
						curMode = 4;
						videoCaptureStartBeep.start();
						// A stop within 2000 ms of the start does nothing except beep; recording
						// continues with curMode 4.
						if (System.currentTimeMillis() - lastRecodeTime < 2000) {
						} else {
							previewHandler.post(new Runnable() {
								public void run() {
									if (mProgressDialog != null) {
										if (!mProgressDialog.isShowing()) {
											mProgressDialog.show();
										}
									}
								}
							});
							stopMovieRecord();
							isRecording = false;
							curMode = 3;
							// The dialog stays up for a fixed wait of 2000 ms, or 6000 ms when
							// Config.isSupportCPU() is false. Then MESSAGE_27K_RECORD_COMPLETE
							// makes PreviewHandler dismiss it.
							new Thread(new Runnable() {
								public void run() {
									try {
										if (Config.isSupportCPU()) {
											Thread.sleep(2000);
										} else {
											Thread.sleep(6000);
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									previewHandler.sendEmptyMessage(Config.MESSAGE_27K_RECORD_COMPLETE);
								}
							}).start();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Stops rendering and the stream without destroying the session, so startPreview can run again
	 * afterwards. Any Throwable from the GL stop is printed and ignored so the playback stop still
	 * runs.
	 */
	public void stopPlayBack() {
		if (glView != null) {
			try {
				glView.stop();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (panoramaPreviewPlayback != null) {
			panoramaPreviewPlayback.stop();
		}
	}
	/**
	 * Takes the picture through the GL view. glView got previewHandler in startPreview, and
	 * PreviewHandler's MESSAGE_27K_TAKE_PHOTOS case dismisses the dialog, resets curMode to 1 and
	 * re-enables the button.
	 */
	public void startPhotoFromePV() {
		if (curMode == 2) {
			Toast.makeText(mActivity, "Snap image  is in progress", 1).show();
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			curMode = 2;
			startRecord.setEnabled(false);
			stillCaptureStartBeep.start();
			glView.startTakePhotos();
		}
	}
	/**
	 * Takes a snapshot through the SDK on a worker thread into a 4096000-byte buffer, passing 5000
	 * to snapImage. The image is saved only when the call succeeds and the frame is not empty.
	 * curMode goes back to 1 on the worker, and the dialog and toast are handled on
	 * previewHandler's thread.
	 */
	private void startPhotoCapture() {
		if (curMode == 2) {
			Toast.makeText(mActivity, "Snap image  is in progress", 1).show();
		} else {
			if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
			curMode = 2;
			startRecord.setEnabled(false);
			stillCaptureStartBeep.start();
			new Thread(new Runnable() {
				public void run() {
					ICatchImageSize curImageSize = PanoramaSession.getPanoramaPreviewPlayback().getCurImageSize();
					// With no current image size, the first supported size is set before reading
					// it again.
					if (curImageSize == null) {
						initImageSize();
						curImageSize = PanoramaSession.getPanoramaPreviewPlayback().getCurImageSize();
					}
					ICatchFrameBuffer frameBuffer = new ICatchFrameBuffer(4096000);
					final boolean retValue = panoramaPreviewPlayback.snapImage(frameBuffer, 5000);
					if (retValue && frameBuffer != null && frameBuffer.getFrameSize() > 0) {
						saveImage(frameBuffer);
					}
					curMode = 1;
					previewHandler.post(new Runnable() {
						public void run() {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							if (retValue)
								Toast.makeText(mActivity, "snapImage success", 1).show();
							else
								Toast.makeText(mActivity, "snapImage failed", 1).show();
							startRecord.setEnabled(true);
						}
					});
				}
			}).start();
		}
	}
	public void initImageSize() {
		// Picks the first entry of the supported list. An empty or null list only logs, and the
		// size stays unset.
		List<ICatchImageSize> list = PanoramaSession.getPanoramaPreviewPlayback().getSupportedImageSize();
		if (list != null && list.size() > 0) {
			ICatchImageSize curImageSize = list.get(0);
			PanoramaSession.getPanoramaPreviewPlayback().setImageSize(curImageSize);
		} else {
			AppLog.e(TAG, "list == null");
		}
	}
	/**
	 * Writes the frame to Config.VPAI_CAMERA_PATH as snap_<millis>.jpg, creating the folder if
	 * needed. The stream is opened without append, so an existing file is overwritten. If opening
	 * fails, out stays null and the write's exception is caught and printed.
	 */
	public void saveImage(ICatchFrameBuffer buffer) {
		String path = Config.VPAI_CAMERA_PATH + "/";
		File directory = null;
		if (path != null) {
			directory = new File(path);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}
		String fileName = "snap_" + System.currentTimeMillis() + ".jpg";
		File file = new File(directory, fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String writeFile = path + fileName;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(writeFile, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.write(buffer.getBuffer(), 0, buffer.getFrameSize());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The stop icon is set before the start is tried, and it is returned as false when there is no
	 * playback. Files are named PanoLive_<millis>_TP.mp4, with _27K before the extension for 2.7K
	 * streams.
	 */
	private boolean startMovieRecord() {
		startRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_stop_record));
		boolean ret = false;
		if (panoramaPreviewPlayback != null) {
			String path = null;
			if(is27K){
			 path = Config.VPAI_CAMERA_PATH + "/PanoLive_" + System.currentTimeMillis() + "_TP_27K.mp4";
			}else{
				path = Config.VPAI_CAMERA_PATH + "/PanoLive_" + System.currentTimeMillis() + "_TP.mp4";
			}
			ret = panoramaPreviewPlayback.startMovieRecord(path,false);
		}
		return ret;
	}
	/**
	 * The timer is cleared in both forms: the first tick is queued as a message and later ones as
	 * the refreshRecordTimeText runnable, so both removals are needed to stop the count.
	 */
	private boolean stopMovieRecord() {
		boolean ret = false;
		if (panoramaPreviewPlayback != null) {
			ret = panoramaPreviewPlayback.stopMovieRecord();
		}
		recordTime = 0;
		mRecordStatusText.setText("00:00");
		mRecordStatusText.setVisibility(View.GONE);
		handlerForAll.removeCallbacks(refreshRecordTimeText);
		handlerForAll.removeMessages(MSG_WHAT_REFRESH_RECORDTIME_TEXT);
		startRecord.setImageDrawable(getContext().getResources().getDrawable(R.drawable.btn_start_record));
		return ret;
	}
	public void showPvModePopupWindow() {
		// Ignored while capturing or recording. The radio for the current photo or video mode is
		// checked after the popup opens.
		if (curMode == 2 || curMode == 4) {
			return;
		}
		showPopupWindow(curMode);
		if (curMode == 1)
			setCaptureRadioBtnChecked(true);
		else if (curMode == 3) 
			setVideoRadioBtnChecked(true);
	}
	public void showPopupWindow(int curMode) {
		if (pvModePopupWindow != null) {
			DisplayMetrics dm = SystemInfo.getMetrics(mActivity.getApplicationContext());
			int heightPixels = dm.heightPixels;
			int contentViewH = contentView.getHeight();
			// The popup is placed above the button with a negative y offset. Before the content
			// has been laid out its height reads 0, so five button heights are assumed. Example: a
			// 40 px button gives 200 px and an offset of -240.
			if (contentViewH == 0) {
				contentViewH = pvModeBtn.getHeight() * 5;
			}
			pvModePopupWindow.showAsDropDown(pvModeBtn, 0, (0 - pvModeBtn.getHeight() - contentViewH));
		}
	}
	public void dismissPopupWindow() {
		if (pvModePopupWindow != null && pvModePopupWindow.isShowing()) {
			pvModePopupWindow.dismiss();
		}
	}
	public void createUIByMode(int previewMode) {
		// 3, 4 and 4098 show the video toggle; 1, 2 and 4097 show the capture toggle. Any other
		// value, such as 4099, leaves the background as it is.
		if (previewMode == 3 || previewMode == 4 || previewMode == 4098) {
			pvModeBtn.setBackgroundResource(R.drawable.video_toggle_btn_on);
		} else if (previewMode == 1 || previewMode == 2 || previewMode == 4097) {
			pvModeBtn.setBackgroundResource(R.drawable.capture_toggle_btn_on);
		}
	}
	public void setTimepLapseRadioChecked(boolean checked) {
		timepLapseRadioBtn.setChecked(checked);
	}
	public void setCaptureRadioBtnChecked(boolean checked) {
		captureRadioBtn.setChecked(checked);
	}
	public void setVideoRadioBtnChecked(boolean checked) {
		videoRadioBtn.setChecked(checked);
	}
	public void showPreviewUI() {
		// Swaps the "connect USB" view for the preview and its controls, then shows the
		// interaction panel briefly. The resolution switch stays INVISIBLE, keeping its space,
		// unless 2.7K has started.
		modelChoiseLayout.setVisibility(View.VISIBLE);
		if(is27KSupport){
			resolution_switch.setVisibility(View.VISIBLE);
		}else{
			resolution_switch.setVisibility(View.INVISIBLE);
		}
		model.setVisibility(View.VISIBLE);
		delay.setVisibility(View.VISIBLE);
		view_connect_usb.setVisibility(View.GONE);
		glView.setVisibility(View.VISIBLE);
		mFullscreen.setVisibility(View.VISIBLE);
		showPlayerModeView();
	}
	/**
	 * Each call posts its own hide 3000 ms later, and earlier pending hides are not removed.
	 */
	private void showPlayerModeView() {
		mPlayerModeView.setVisibility(View.VISIBLE);
		previewHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPlayerModeView.setVisibility(View.GONE);
			}
		}, 3000);
	}
	/**
	 * Reverse of showPreviewUI for a detached camera. The mode, delay and resolution-layout
	 * controls are left to onActivityDestroy.
	 */
	public void showUSBNoConnectUI() {
		mFullscreen.setVisibility(View.GONE);
		glView.setVisibility(View.GONE);
		view_connect_usb.setVisibility(View.VISIBLE);
		mPlayerModeView.setVisibility(View.GONE);
		resolution_switch.setVisibility(View.INVISIBLE);
	}
	
	private void showSettingModelsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setItems(projectionModes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen index is stored, including 6 for the VR headset, so a later
						// resize or fullscreen exit reapplies it.
						mPreviewMode = which;
						setPreviewMode(which);
					}

				});
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * Maps an index to a GLView projection. Only 6 sets mIsVRMode; 0 to 5 clear it, and any other
	 * value changes nothing.
	 */
	private void setPreviewMode(int which) {
		switch (which) {
		case 0:
			mIsVRMode = false;
			glView.showPlan();
			break;
		case 1:
			mIsVRMode = false;
			glView.showRing();
			break;
		case 2:
			mIsVRMode = false;
			glView.showRingOuter();
			break;
		case 3:
			mIsVRMode = false;
			glView.showSphere720();
			break;
		case 4:
			mIsVRMode = false;
			glView.showSphere720Outer();
			break;
		case 5:
			mIsVRMode = false;
			glView.showPlanet();
			break;
		case 6:
			mIsVRMode = true;
			glView.showGlass();
			break;
		default:
			break;
		}
	}
	private void setActionBarMidtitleAndUpIndicator(String title, boolean highlight) {
		// Does nothing unless this page is active. A highlighted title is wrapped in an HTML font
		// tag before display, and a custom action bar layout is installed.
		if (mActivate) {
			ActionBar actionBar = ((Activity) getContext()).getActionBar();
			if (actionBar != null) {
				if (highlight) {
					actionBar.setTitle(Html.fromHtml("<font color='#D1AF65'>" + title + "</font>"));
				} else {
					actionBar.setTitle(title);
				}
				actionBar.setDisplayShowTitleEnabled(true);
				actionBar.setDisplayShowHomeEnabled(false);
				actionBar.setHomeButtonEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
				actionBar.setCustomView(R.layout.actionbar_cameracontrol_layout);

			}
		}
	}
	/**
	 * Formats whole seconds as m:ss with leading zeros, adding hours only when there are any.
	 * Example: 125 gives "02:05", 3725 gives "1:02:05".
	 */
	private String stringForTime(int timeSecond) {
		StringBuffer szSec = new StringBuffer();
		int seconds = timeSecond % 60;
		int minutes = (timeSecond / 60) % 60;
		int hours = timeSecond / 3600;
		if (hours > 0) {
			szSec.append(String.format("%d:%02d:%02d", hours, minutes, seconds));
		} else {
			szSec.append(String.format("%02d:%02d", minutes, seconds));
		}
		return szSec.toString();
	}
	/**
	 * Asks the monitor for permission on the feature's current device. Any exception is shown as a
	 * "device not found" toast.
	 */
	public void requesetUsbPermission() {
		if (mUSBMonitor != null) {
			try {
				if (feature.getUsbDevice() != null) {
					mUSBMonitor.requestPermission(feature.getUsbDevice());
					Toast.makeText(mActivity, "#####requesetUsbPermission", 0).show();
				}
			} catch (Exception e) {
				Toast.makeText(mActivity, getContext().getString(R.string.no_find_devices_trymore), 0).show();
			}
		}
	}
	public void registerUSB() {
		if (mUSBMonitor != null) {
			mUSBMonitor.register();
		}
	}
	/**
	 * The monitor reference is dropped, so registerUSB does nothing until initUsbMonitor creates a
	 * new one.
	 */
	public void unregisterUSB() {
		if (mUSBMonitor != null) {
			mUSBMonitor.unregister();
			mUSBMonitor = null;
		}
	}
	public void initUsbMonitor() {
		mUSBMonitor = new USBMonitor(mActivity, mOnDeviceConnectListener);
	}
	/**
	 * Runs on the looper of the thread that built this view. A record tick adds a second to the
	 * counter and reposts itself for one second later, until stopMovieRecord removes it.
	 */
	public class NotificationHandler extends Handler {
		private Context context;

		public NotificationHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case MSG_WHAT_REFRESH_RECORDTIME_TEXT:
				recordTime++;
				mRecordStatusText.setText(stringForTime(recordTime));
				handlerForAll.postDelayed(refreshRecordTimeText, 1000);
				break;
			case USBHost_Feature.MSG_USB_DEVICE_DETACHED: // usb device detached
				msg.getData().getString("HANDLER_USB_DEVICE_DETACHED");
				break;
			}
		}
	}

	/**
	 * Receives results from glView and the post-recording wait. A photo result carries a Boolean
	 * in msg.obj that chooses the toast.
	 */
	private class PreviewHandler extends android.os.Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Config.MESSAGE_27K_TAKE_PHOTOS:
				boolean isSuccess = (Boolean) msg.obj;
				curMode = 1;
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (isSuccess)
					Toast.makeText(mActivity, "snapImage success", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(mActivity, "snapImage failed", Toast.LENGTH_LONG).show();
				startRecord.setEnabled(true);
				break;
			case Config.MESSAGE_27K_RECORD_COMPLETE:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	/**
	 * The dialog cannot be cancelled; it closes only through its Exit button, whose listener takes
	 * no further action.
	 */
	public void showDialogQuit(final Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.warning).setTitle("Warning").setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	public void getVersion() {
	}
	/**
	 * Reads camera property 14 into a 256-byte buffer, then, 2000 ms later on previewHandler,
	 * turns the first 36 bytes into a String in the platform's default charset. A blank result
	 * sends the user to NoCompanyActivity and finishes this activity; a non-blank one is sent to
	 * verifyProductIdLegality. SDK exceptions are only printed.
	 */
	private void getDevicesID() {
		boolean ret = true;
		PanoramaSession.getInstance();
		ICatchCameraProperty cameraProperty = PanoramaSession.getICatchCameraProperty();
		int cmd = Integer.parseInt("14", 10);
		byte[] strbyte = new byte[256];
		try {
			if (isDeviceAttach) {
				if (cameraProperty != null) {
					cameraProperty.getProperty(cmd, strbyte);
				}
			} else {
				ret = false;
				VPaiApplication.PanoTwoHasFeedBack = true;
			}
		} catch (IchInvalidSessionException e) {
			e.printStackTrace();
		} catch (IchSocketException e) {
			e.printStackTrace();
		} catch (IchCameraModeException e) {
			e.printStackTrace();
		} catch (IchDevicePropException e) {
			e.printStackTrace();
		}
		final byte[] tempStrbyte = strbyte;
		if (ret) {
			previewHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The attach state is checked again after the delay, since the camera may have
					// been unplugged meanwhile.
					if (isDeviceAttach) {
						byte[] tempData = new byte[36];
						for (int ii = 0; ii < 36; ii++) {
							tempData[ii] = tempStrbyte[ii];
						}
						String result = new String(tempData);
						if (result.trim().length() > 0) {
							verifyProductIdLegality(result);
						} else {
							VPaiApplication.PanoTwoHasFeedBack = true;
							Intent intent = new Intent(getContext(),NoCompanyActivity.class);
							intent.putExtra("intenttitle", PreferencesUtils.getValue(getContext(), "NATIVE_DEVICEID_BACK_TITLE", getResources().getString(R.string.pano_link_error)));
							getContext().startActivity(intent);
							mActivity.finish();
						}
					}
				}
			}, 2000);
		}
	}
	/**
	 * Posts the device ID to the check service on a background thread, as a JSON string in the
	 * form field "data". Only resultCode 200 is acted on: content.result 0 stores rule 0, and 1
	 * stores rule 1 plus the service's message as the title. startPreview reads both on the next
	 * H.264 start.
	 */
	public void verifyProductIdLegality(final String pid) {
		new Thread() {
			public void run() {
				OkHttpClient okHttpClient = new OkHttpClient();
				JSONObject ClientKey = new JSONObject();
				try {
					ClientKey.put("c", "device");
					ClientKey.put("m", "check_device");
					ClientKey.put("v", 2);
					ClientKey.put("deviceId", pid);
					ClientKey.put("mac", "");
					ClientKey.put("lang", Locale.getDefault().getLanguage());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				FormBody body = new FormBody.Builder().add("data", ClientKey.toString()).build();
				// The server is a setting (system property vpai.vendor.server), by default the vendor's.
				Request request = new Request.Builder().url(System.getProperty("vpai.vendor.server", "http://device-check.example") + "/").post(body).build();
				try {
					// execute() blocks, which is why this runs on its own thread. IO and JSON
					// errors leave the stored rule as it was.
					final Response response = okHttpClient.newCall(request).execute();
					final String str = response.body().string();
					JSONObject jo = new JSONObject(str);
					int result = jo.getInt("resultCode");
					if (result == 200) {
						JSONObject resultO= jo.getJSONObject("content");
						int resultInt = resultO.getInt("result");
						String msg = resultO.getString("message");
						if (resultInt == 0) {
							PreferencesUtils.saveValue(getContext(), "NATIVE_DEVICEID_BACK_RULE", 0);
						} else if (resultInt == 1) {
							PreferencesUtils.saveValue(getContext(), "NATIVE_DEVICEID_BACK_RULE", 1);
							PreferencesUtils.saveValue(getContext(), "NATIVE_DEVICEID_BACK_TITLE", msg);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	/**
	 * Sets the callback that the photo_video button invokes; that button calls it without a null
	 * check.
	 */
	public void setPhotoBackCallbackOne(PreviewBackCall previewBackCall) {
		this.previewBackCall = previewBackCall;
	}
	/**
	 * Rounds to the nearest pixel. Example: 6 dp at density 3.0 gives 18.5, which the int cast
	 * makes 18.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Inverse of dip2px. Example: 100 px at density 3.0 gives 33.83, which becomes 33.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * Shared by the mode and delay popups; each show replaces it with a new window.
	 */
	PopupWindow mPopWindow;
	/**
	 * Builds a new 170 dp wide projection popup on every call and highlights the row for
	 * mPreviewMode. Index 6 highlights nothing. Each row stores its index, applies it and
	 * dismisses the popup. The popup is anchored under the mode button, 10 dp to the left and 4 dp
	 * down.
	 */
	private void showModePopupWindow() {
		View contentView = LayoutInflater.from(mActivity).inflate(R.layout.resolution_pw_layout, null);
		mPopWindow = new PopupWindow(contentView);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int popWidth = dip2px(mActivity, 170);
		mPopWindow.setWidth(popWidth);
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout rL1 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_plan);
		RelativeLayout rL2 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_ring);
		RelativeLayout rL3 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_ring_out);
		RelativeLayout rL4 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_ball);
		RelativeLayout rL5 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_ball_out);
		RelativeLayout rL6 = (RelativeLayout) contentView.findViewById(R.id.pw_layout_planet);
		TextView tv1 = (TextView) contentView.findViewById(R.id.pw_txt_plan);
		TextView tv2 = (TextView) contentView.findViewById(R.id.pw_txt_ring);
		TextView tv3 = (TextView) contentView.findViewById(R.id.pw_txt_ring_out);
		TextView tv4 = (TextView) contentView.findViewById(R.id.pw_txt_ball);
		TextView tv5 = (TextView) contentView.findViewById(R.id.pw_txt_ball_out);
		TextView tv6 = (TextView) contentView.findViewById(R.id.pw_txt_planet);
		ImageView img1 = (ImageView) contentView.findViewById(R.id.pw_img_plan);
		ImageView img2 = (ImageView) contentView.findViewById(R.id.pw_img_ring);
		ImageView img3 = (ImageView) contentView.findViewById(R.id.pw_img_ring_out);
		ImageView img4 = (ImageView) contentView.findViewById(R.id.pw_img_ball);
		ImageView img5 = (ImageView) contentView.findViewById(R.id.pw_img_ball_out);
		ImageView img6 = (ImageView) contentView.findViewById(R.id.pw_img_planet);
		switch (mPreviewMode) {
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
		case 3:
				tv4.setTextColor(getResources().getColor(R.color.connect_yellow));
				img4.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
			break;
		case 4:
				tv5.setTextColor(getResources().getColor(R.color.connect_yellow));
				img5.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
			break;
		case 5:
				tv6.setTextColor(getResources().getColor(R.color.connect_yellow));
				img6.setImageDrawable(getResources().getDrawable(R.drawable.pop_img_select));
			break;
		default:
			break;
		}
		rL1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				mPreviewMode = 0;
				setPreviewMode(0);
			}
		});
		rL2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				mPreviewMode = 1;
				setPreviewMode(1);
			}
		});
		rL3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				mPreviewMode = 2;
				setPreviewMode(2);
			}
		});
		rL4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				mPreviewMode = 3;
				setPreviewMode(3);
			}
		});
		rL5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				mPreviewMode = 4;
				setPreviewMode(4);
			}
		});
		rL6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				mPreviewMode = 5;
				setPreviewMode(5);
			}
		});
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.showAsDropDown(model,  - dip2px(mActivity, 10),dip2px(mActivity, 4));
	}

	/**
	 * Animates the panel's translationX from its current value to +220 dp and fades the backdrop
	 * from 1 to 0 over 300 ms. Both are set to GONE when their animations end, which is what
	 * onBackPressed checks.
	 */
	private void pushOutSlideLayout() {
		float slideDistance =dip2px(mActivity, 220f);
		ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(slide_layout, "translationX", slideDistance);
		objectAnimator1.setDuration(300).start();
		objectAnimator1.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				slide_layout.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		ObjectAnimator oaForBgOut = ObjectAnimator.ofFloat(mSlideBG, "alpha",  1, 0);
		oaForBgOut.setDuration(300).start(); 
		oaForBgOut.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				mSlideBG.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}

	/**
	 * The panel and backdrop are made visible first so the animations can be seen. The panel
	 * animates to -220 dp, the mirror of pushOutSlideLayout's target, and the backdrop fades in
	 * over 300 ms.
	 */
	private void pushInSlideLayout() {
		slide_layout.setVisibility(View.VISIBLE);
		float slideDistance =dip2px(mActivity, 220f);
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(slide_layout, "translationX", -slideDistance);
		objectAnimator.setDuration(300).start();
		mSlideBG.setVisibility(View.VISIBLE);
		ObjectAnimator oaForBgIn = ObjectAnimator.ofFloat(mSlideBG, "alpha", 0, 1);
		oaForBgIn.setDuration(300).start(); 
		oaForBgIn.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	/**
	 * Offers 5 or 10 seconds. Either choice sets mCountdownNum before starting the countdown, then
	 * dismisses the popup.
	 */
	private void showDelayPopupWindow() {
		View viewResolution = LayoutInflater.from(mActivity).inflate(R.layout.vpai_delay_pw_layout, null);
		mPopWindow = new PopupWindow(viewResolution);
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int popWidth = dip2px(mActivity, 170);
		mPopWindow.setWidth(popWidth);
		mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout rL1 = (RelativeLayout) viewResolution.findViewById(R.id.pw_layout_one);
		RelativeLayout rL2 = (RelativeLayout) viewResolution.findViewById(R.id.pw_layout_two);
		rL1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCountdownNum =5;
				onClickTakePicture();
				mPopWindow.dismiss();
			}
		});
		rL2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCountdownNum =10;
				onClickTakePicture();
				mPopWindow.dismiss();
			}
		});
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.showAsDropDown(delay,  - dip2px(mActivity, 10),dip2px(mActivity, 4));
	}
	
	private void onClickTakePicture() {
		// 0 takes the picture at once, 5 or 10 start the countdown, and any other value cancels
		// it.
		if (mCountdownNum == 0) {
			stopCountdown();
			startPhotoFromePV();
		} else {
			if (mCountdownNum == 5 || mCountdownNum == 10) {
				countdown();
			} else {
				stopCountdown();
			}
		}
	}

	/**
	 * Shows the current number, then decrements it, ticking once a second. Example from 5: it
	 * shows 5, 4, 3, 2, 1, and the sixth call finds 0, takes the picture and clears the text,
	 * about five seconds after the start. A detached camera cancels the countdown instead.
	 */
	private void countdown() {
		if (!isDeviceAttach) {
			stopCountdown();
		} else {
			if (mCountdownNum > 0) {
				mTxtTakePictureCountdown.setText(String.valueOf(mCountdownNum--));
				propertyValuesHolder(mTxtTakePictureCountdown);
				// The pending tick is removed before posting, so at most one tick is queued.
				previewHandler.removeCallbacks(mCountdownWork);
				previewHandler.postDelayed(mCountdownWork, 1000);
			} else {
				startPhotoFromePV();
				stopCountdown();
			}
		}
	}
	/**
	 * Fades each countdown digit out while it grows from half to full size over 1000 ms, one
	 * tick's length.
	 */
	public void propertyValuesHolder(View view) {
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleX", 0.5f, 1f);
		PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleY", 0.5f, 1f);
		ObjectAnimator.ofPropertyValuesHolder(view, pvhX, pvhY, pvhZ).setDuration(1000).start();
	}
	/**
	 * Cancels the pending tick and zeroes the count, which lets the video and live tabs be chosen
	 * again.
	 */
	private void stopCountdown() {
		previewHandler.removeCallbacks(mCountdownWork);
		mCountdownNum = 0;
		mTxtTakePictureCountdown.setText("");
	}

	/**
	 * Forces landscape, hides the action bar, and adds system UI flags by API level: hide
	 * navigation from API 14, fullscreen from 16, immersive sticky from 18. It also hides the
	 * host's navigation bar, the control bar, the interaction panel and the top title.
	 */
	private void fullScreen() {
		mIsFullScreen = true;
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		ActionBar abar = mActivity.getActionBar();
		if(abar !=null){
			abar.hide(); 
		}
		int newUiOptions = mActivity.getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide navigation bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		mActivity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mMainView.setNaviBarVisibility(View.GONE);
		mControlview.setVisibility(View.GONE);
		mPlayerModeView.setVisibility(View.GONE);
		vpaiTopLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Reverses fullScreen: portrait orientation, the same flags cleared, and the bars and controls
	 * shown again. The interaction panel stays hidden until the next tap.
	 */
	public void exitFullScreen() {
		mIsFullScreen = false;
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		int newUiOptions = mActivity.getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		mActivity.getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar abar = mActivity.getActionBar();
		if(abar !=null){
			abar.show(); 
		}
		mMainView.setNaviBarVisibility(View.VISIBLE);
		mControlview.setVisibility(View.VISIBLE);
		vpaiTopLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns the app's own package info, or null when the lookup throws NameNotFoundException.
	 */
	public PackageInfo getVersion(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}
}
