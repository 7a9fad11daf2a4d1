/*
 * Plays one video, either a local "file" URI or a remote URL, through a VrMediaPlayer that renders
 * into the decode surface of a SphericalMediaPlayer view, and wraps it with playback, view-mode,
 * share, download and delete controls. onCreate locks the entry orientation, then handleIntent
 * reads the URI and extras. initSphericalMediaPlayer then wires the view so that its prepare-media
 * callback hands the surface to the player and calls startVideo, and initView binds the controls.
 * Once the player reports prepared, onPrepared posts the duration and starts a one-second progress
 * loop. mHandler is the shared message loop for progress ticks, bar-hiding timers, download
 * updates and remote delete results. Full screen is a combined state of mIsFullScreen,
 * mShowCtrlBar, the requested orientation and the system UI flags, kept in step by fullScreen,
 * exitFullScreen and onConfigurationChanged.
 */
package com.pelvevan.vpai.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VrPlayer.VrMediaPlayer;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.DownloadTask;
import com.pelvevan.vpai.util.HttpDownloadManager;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.util.SocialShareUtil;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.DisplayModeSwitcher;
import com.pelvevan.vpai.widget.HorizontalImageText;
import com.pelvevan.vpai.widget.TabPageView;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;
import com.pelvevan.vpailib.vpaiinterface.IOnPrepareMediaCallback;
import com.pelvevan.vpailib.vpaiinterface.SphericalMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the seek bar listener, the player's prepared listener, the spherical view's
 * gesture listener and the remote file-list listener, so all these events land on this one
 * instance and share its fields.
 */
public class VideoActivity extends Activity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnInfoListener, View.OnTouchListener, View.OnClickListener,
		MediaPlayer.OnPreparedListener,
		RemoteCameraConnectManager.OnRemoteFileListChange, IGestureListener {
	private static final String TAG = "Vpai_VideoActivity";

	/**
	 * Message codes for mHandler: MSG_PROGRESS reposts itself every second while playback runs,
	 * MSG_DURATION carries the duration in arg1, and the two hide codes fire after
	 * SHOW_PLAY_CTRL_DELAY_TIME.
	 */
	protected static final int MSG_PROGRESS = 0x110;
	protected static final int MSG_DURATION = 0x111;
	protected static final int MSG_HIDE_VIDEO_CONTROL = 0x113;
	protected static final int MSG_HIDE_CONTROL_BOTTOMBAR = 0x114;

	/**
	 * Milliseconds (6 s) that shown controls stay up; every show path removes the pending hide
	 * message before posting a new one, so the timer restarts instead of stacking.
	 */
	protected static final int SHOW_PLAY_CTRL_DELAY_TIME = 6000;

	private VrMediaPlayer mVrMediaPlayer;

	// 播放结束标记
	private int mPlaybackCompleted = 0;
	/**
	 * Set once onPrepared runs; after that, any progress tick that finds the player not playing
	 * moves the seek bar and time label to the end position.
	 */
	private boolean mPrepared = false;

	private Uri mIntentUri;
	private TextView mDuration;
	private TextView mTime;
	private SeekBar mPlayerSeekBar;
	private ImageView mStartPlayer;
	private ImageView mFullScreen;
	private ProgressBar mProgressBar;

	/**
	 * Orientation locked in onCreate from the rotation at entry; exitFullScreen requests it again.
	 */
	private int mOriginalOrientation;

	private int mMarginBottom = 0;

	private SphericalMediaPlayer mSphericalMediaPlayer;
	private TabPageView mVrView;
	private TextView mMotionView;
	private TextView mTouchMotionView;
	private TextView mTouchView;

	/**
	 * Decode surface taken from the spherical view in its prepare-media callback; startVideo
	 * applies it again after opening a source when it is already known.
	 */
	private Surface mSurface = null;
	private MyWebSocketListener mWebSocketListener = null;
	private TabPageView[] mModeViews = new TabPageView[2];
	/**
	 * True when the intent URI scheme is not "file"; it makes the first toolbar button download
	 * instead of share and makes delete go through the camera request instead of the local file
	 * system.
	 */
	private boolean mRemote = false;
	private String mFileName;
	private String mActionbarTitle = "";
	private boolean mRemoteCloud = false;

	/**
	 * Full-screen bar flag read by doHideShowSystembar: true means the next call hides the bars.
	 * The hide timer sets it false after hiding, and each tap in full screen flips it after
	 * toggling.
	 */
	private boolean mShowCtrlBar = true;

	private ImageView mDownloadView;
	private ImageView mDeleteView;
	private ImageView mPlayerSettingView;
	private View mPlayerModeView;
	private SquareProgressBar mDownloadProgressbar;
	private TextView mDownloadProgressbarText;
	/**
	 * Describes the playing video for download: built in handleIntent with the URL, name and size
	 * from the intent.
	 */
	private FileInfo mFileInfo;

	private AlertDialog mDeleteDialog;

	private boolean mIsFullScreen = false;
	private View mVideoControlBarView;
	/**
	 * True while no remote delete is pending. A remote delete clears it, and the delete result or
	 * the 20-second timeout sets it again; onDestroy unregisters the file-list listener only when
	 * it is true and the video is remote.
	 */
	private boolean mDeleteRespone = true;
	/**
	 * Byte size from the KEY_FILE_SIZE extra, 0 when absent; compared with free space before a
	 * download.
	 */
	private long mFileSize = 0;

	private Context mContext;
	private View mPlayerSystembar;

	private DisplayModeSwitcher mDisplayModeSwitcher;
	/**
	 * Index 0 is the projection button whose icon and label changeProjectionModeViews swaps; index
	 * 1 toggles the display mode between 101 and 102.
	 */
	private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
	private int mProjectionMode;
	private int mInteractiveMode;
	private HorizontalImageText mInteractiveModeTouchView;
	private HorizontalImageText mInteractiveModeMotionView;

	private int mDisyplayMode;
	private SharedPreferences mSharedPreferences;

	private Resources mRes;
	private View mTitleLayoutView;
	/**
	 * Name of a local video's file, used by showVideoShareWindow to rebuild its path; it stays
	 * null for remote URIs.
	 */
	private String mCurrentName;
	private SharePopupWindow mSharePopupWindow;
	/**
	 * The finish message carries the camera's return code in arg1, where 0 means deleted.
	 */
	private static final int MSG_DELETE_FILE_FINISH = 278;
	private static final int MSG_DELETE_FILE_FINISH_TIMEOUT = 277;

	/**
	 * Looks up Display.getRotation by reflection and invokes it; any exception is swallowed and
	 * yields 0, which getScreenOrientation treats as portrait.
	 */
	private int getScreenRotation() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = 0;
		try {
			Method method = display.getClass().getDeclaredMethod(
					"getRotation");
			rotation = (Integer) method.invoke(display);
		} catch (Exception e) {
		}
		return rotation;
	}

	/**
	 * Turns the current rotation into a fixed ActivityInfo orientation so the activity can be
	 * locked as it was entered; for example ROTATION_270 gives reverse landscape on API 8 and up
	 * and plain landscape below, and an unknown rotation gives unspecified.
	 */
	private int getScreenOrientation() {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		switch (getScreenRotation()) {
		case Surface.ROTATION_0:
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		case Surface.ROTATION_90:
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_270:
			orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			break;
		case Surface.ROTATION_180:
			orientation = Build.VERSION.SDK_INT >= 8 ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			break;
		default:
			orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			break;
		}
		return orientation;
	}

	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set, and the orientation is
		// locked before super.onCreate so the entry orientation holds from the start.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOriginalOrientation = getScreenOrientation();
		setRequestedOrientation(mOriginalOrientation);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		mContext = this;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
		mRes = getResources();
		setContentView(R.layout.activity_video);
		// handleIntent runs before initView because initView reads mRemote and mActionbarTitle. A
		// missing URI only requests finish(), so creation still continues.
		handleIntent(getIntent());
		// Must come before initView, which calls updateInteractiveMode and installs switcher
		// callbacks that use mSphericalMediaPlayer.
		initSphericalMediaPlayer();
		initView();
		Log.d(TAG, "--------onCreate() mIntentUri=" + mIntentUri);
	}

	/**
	 * Binds every control and seeds its state from Config; updateInteractiveMode and
	 * changeProjectionModeViews write the seeded values back into Config.
	 */
	private void initView() {
		mPlayerSystembar = findViewById(R.id.id_player_system_bar);
		mPlayerModeView = findViewById(R.id.player_mode_view);

		mDisplayModeViews[0] = (HorizontalImageText) findViewById(R.id.displaymode_panorama);
		mDisplayModeViews[0].setOnClickListener(this);
		mDisplayModeViews[1] = (HorizontalImageText) findViewById(R.id.displaymode_vr);
		mDisplayModeViews[1].setOnClickListener(this);
		// The projection button is always shown selected; only the VR toggle's selection follows
		// the stored display mode.
		mDisplayModeViews[0].setSelect(true);

		int displaymode = Config.instance().getPlayerDisplayMode();
		// 102 is the display mode the VR toggle sets when it is turned on in onClick.
		mDisplayModeViews[1].setSelect(displaymode == 102);

		mInteractiveModeTouchView = (HorizontalImageText) findViewById(R.id.interactivemode_touch);
		mInteractiveModeTouchView.setOnClickListener(this);
		mInteractiveModeMotionView = (HorizontalImageText) findViewById(R.id.interactivemode_motion);
		mInteractiveModeMotionView.setOnClickListener(this);

		// Stored mode 2 (touch) still enables motion when the display mode is 102, stored 1 gives
		// motion only, and any other stored value, including 3, leaves both on; for example stored
		// 2 with display 102 yields touch and motion, which updateInteractiveMode saves as 3.
		boolean touch = true;
		boolean motion = true;
		int interactivemode = Config.instance().getPlayerInteractiveMode();
		if (interactivemode == 2) {
			touch = true;
			motion = displaymode == 102;
		} else if (interactivemode == 1) {
			touch = false;
			motion = true;
		}
		mInteractiveModeTouchView.setSelect(touch);
		mInteractiveModeMotionView.setSelect(motion);
		updateInteractiveMode(touch, motion);

		mVideoControlBarView = findViewById(R.id.video_bar_bottom);

		mDuration = (TextView) findViewById(R.id.video_duration);
		mTime = (TextView) findViewById(R.id.video_time);

		mPlayerSeekBar = (SeekBar) findViewById(R.id.player_seekbar);
		mPlayerSeekBar.setOnSeekBarChangeListener(this);
		// Max stays 0 until MSG_DURATION delivers the duration from onPrepared.
		mPlayerSeekBar.setMax(0);
		mPlayerSeekBar.setProgress(0);

		mStartPlayer = (ImageView) findViewById(R.id.video_play);
		mStartPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				// Each play or pause tap restarts the 6-second timer that hides the bars in full
				// screen.
				mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR,
						SHOW_PLAY_CTRL_DELAY_TIME);
			}
		});

		mFullScreen = (ImageView) findViewById(R.id.video_activity_fullscreen);
		mFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
				// Decides by the current configuration orientation, not by mIsFullScreen: portrait
				// enters full screen, any other orientation leaves it.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					fullScreen();
				} else {
					exitFullScreen();
				}
			}
		});
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mFullScreen.setImageResource(R.drawable.fullscreen);
		} else {
			mFullScreen.setImageResource(R.drawable.small_screen_black);
		}

		mDownloadView = (ImageView) findViewById(R.id.id_download);
		// Local videos reuse the download button as a share button.
		if (!mRemote) {
			mDownloadView.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_share));
		}
		mDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRemote) {
					pausePlay();
					String videoSDPath = Config.VPAI_CAMERA_PATH;
					long availableSpace = com.pelvevan.vpai.util.Util.getAvailableSpace(videoSDPath);
					// Keeps about 300,000,000 bytes free after the download; with 1,000,000,000
					// bytes available, a file over 700,000,000 bytes is refused. A size of 0
					// passes unless less than 300,000,000 bytes are free.
					if (mFileSize > (availableSpace - 300000000)) {
						Toast.makeText(mContext, R.string.download_low_storage,
								Toast.LENGTH_SHORT).show();
					} else {
						downloadFile();
					}
				} else {
					shareVideo(mIntentUri.toString());
				}
			}
		});

		mDeleteView = (ImageView) findViewById(R.id.id_delete);
		mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCureentFile();
			}
		});

		mPlayerSettingView = (ImageView) findViewById(R.id.id_player_setting);
		
		mPlayerSettingView.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Toggles the mode panel and its icon; closing it also closes the switcher popup.
				if (mPlayerModeView.getVisibility() == View.VISIBLE) {
					mPlayerModeView.setVisibility(View.GONE);
					mPlayerSettingView
							.setImageResource(R.drawable.ic_player_setting);
					mDisplayModeSwitcher.closePopup();
				} else {
					mPlayerModeView.setVisibility(View.VISIBLE);
					mPlayerSettingView
							.setImageResource(R.drawable.ic_player_setting_ing);
				}
			}
		});
		mPlayerModeView.setVisibility(View.GONE);

		mDownloadProgressbar = (SquareProgressBar) findViewById(R.id.download_progressbar);
		mDownloadProgressbarText = (TextView) findViewById(R.id.download_progress);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mSharePopupWindow= new SharePopupWindow(this, this);
		
		mTitleLayoutView = findViewById(R.id.video_title_layout);
		TextView fileTitle = (TextView) findViewById(R.id.file_title);
		// mActionbarTitle was set by handleIntent, which already ran.
		fileTitle.setText(mActionbarTitle);
		findViewById(R.id.back_image).setOnClickListener(this);
		findViewById(R.id.back_text).setOnClickListener(this);
		
		mDisplayModeSwitcher = (DisplayModeSwitcher) findViewById(R.id.displsy_mode_switcher);
		mDisplayModeSwitcher
				.setOnDisplayModeSwitchListener(new DisplayModeSwitcher.DisplayModeSwitchListener() {
					@Override
					public void onDisplayModeSelected(int mode) {
						// Switcher choices 1, 2 and 3 map to projection modes 0, 2 and 1;
						// changeProjectionModeViews maps those back to switcher indexes 0, 1 and
						// 2.
						switch (mode) {
						case 1:
							mSphericalMediaPlayer.setProjectionMode(0);
							changeProjectionModeViews(0);
							break;
						case 2:
							mSphericalMediaPlayer.setProjectionMode(2);
							changeProjectionModeViews(2);
							break;
						case 3:
							mSphericalMediaPlayer.setProjectionMode(1);
							changeProjectionModeViews(1);
							break;
						}
					}
				});
		mDisplayModeSwitcher.setOtherParentView(mDisplayModeViews[0]);
		// Restores the stored projection on the buttons and stores it again.
		int projectionmode = Config.instance().getProjectionMode();
		changeProjectionModeViews(projectionmode);
	}

	/**
	 * Creates the player and wires the spherical view: when its texture becomes available, the
	 * view gets the stored interactive, projection and display modes, and when it asks to prepare
	 * media, the player gets the decode surface and the video is opened.
	 */
	private void initSphericalMediaPlayer() {
		mVrMediaPlayer = new VrMediaPlayer();
		mVrMediaPlayer.init();
		mVrMediaPlayer.setPreparedListener(this);
		mSphericalMediaPlayer = (SphericalMediaPlayer) this
				.findViewById(R.id.spherical_media_player);
		mSphericalMediaPlayer
				.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public void onSurfaceTextureAvailable(
							SurfaceTexture surface, int width, int height) {
						mSphericalMediaPlayer.surfaceAvailable(surface, width,
								height, 0);
						mSphericalMediaPlayer
								.setInteractiveMode(Config.instance()
										.getPlayerInteractiveMode());
						mSphericalMediaPlayer.setProjectionMode(Config
								.instance().getProjectionMode());
						mSphericalMediaPlayer.setDisplayMode(Config.instance()
								.getPlayerDisplayMode());
					}

					@Override
					public void onSurfaceTextureSizeChanged(
							SurfaceTexture surface, int width, int height) {
						Log.d(TAG, "onSurfaceTextureSizeChanged()");
						mSphericalMediaPlayer.updatePending(width, height);
					}

					@Override
					public boolean onSurfaceTextureDestroyed(
							SurfaceTexture surface) {
						// Returning false tells TextureView not to release the SurfaceTexture
						// itself; releaseResources is called just before.
						mSphericalMediaPlayer.releaseResources();
						return false;
					}

					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					}
				});
		mSphericalMediaPlayer.setOnPrepareMediaCallback(new IOnPrepareMediaCallback() {
			@Override
			public void onPrepareMedia() {
				// The player only gets an output once the view reports its decode surface, so
				// playback is started here rather than in onCreate; with a null URI nothing is
				// opened.
				mSurface = mSphericalMediaPlayer.getVideoDecodeSurface();
				mVrMediaPlayer.setSurface(mSurface);
				if (mIntentUri != null) {
					startVideo(mIntentUri);
				}
			}
		});
		mSphericalMediaPlayer.setOnGestureListener(this);
		// Applied at once as well as on texture availability, so the mode is set before any frame
		// is drawn.
		mSphericalMediaPlayer.setProjectionMode(Config.instance()
				.getProjectionMode());
	}

	/**
	 * For projection 0, 2 or 1 updates the projection button's icon and label and the switcher's
	 * index (0, 1 and 2), then stores the value in Config; any other value changes no views but is
	 * still stored.
	 */
	private void changeProjectionModeViews(int modeIndex) {
		if (modeIndex == 0) {
			mDisplayModeViews[0]
					.changeView(R.drawable.panorama_normal,
							R.drawable.panorama_selected, R.string.str_panorama);
			mDisplayModeSwitcher
					.setCurrentMode(0);
		} else if (modeIndex == 2) {
			mDisplayModeViews[0].changeView(R.drawable.fisheye_normal,
					R.drawable.crystalball_ing, R.string.str_crystalball);
			mDisplayModeSwitcher
					.setCurrentMode(1);
		} else if (modeIndex == 1) {
			mDisplayModeViews[0]
					.changeView(R.drawable.asteroid_normal,
							R.drawable.asteroid_selected, R.string.str_asteroid);
			mDisplayModeSwitcher
					.setCurrentMode(2);
		}
		Config.instance().setProjectionMode(modeIndex);
	}

	/**
	 * Encodes the two toggles as 3 for both, 2 for touch only and 1 for motion only, writing
	 * Config and the view; with both false nothing changes, and the click handlers never let both
	 * become false.
	 */
	private void updateInteractiveMode(boolean touch, boolean motion) {
		if (touch && motion) {
			Config.instance().setPlayerInteractiveMode(3);
			mSphericalMediaPlayer
					.setInteractiveMode(3);
		} else if (touch) {
			Config.instance().setPlayerInteractiveMode(2);
			mSphericalMediaPlayer
					.setInteractiveMode(2);
		} else if (motion) {
			Config.instance().setPlayerInteractiveMode(1);
			mSphericalMediaPlayer
					.setInteractiveMode(1);
		}
	}

	/**
	 * Opens both local and remote URIs through openRemoteFile, prepares, and logs size changes of
	 * the underlying MediaPlayer; completion of preparation reaches onPrepared through the
	 * listener set in initSphericalMediaPlayer.
	 */
	public void startVideo(Uri uri) {
		if (uri != null) {
			Log.d(TAG, "VideoView startVideo url = " + uri.toString());
			mVrMediaPlayer.openRemoteFile(uri.toString(), mWebSocketListener);
			mVrMediaPlayer.prepare();
			mVrMediaPlayer
					.getPlayer()
					.setOnVideoSizeChangedListener(
							new MediaPlayer.OnVideoSizeChangedListener() {
								@Override
								public void onVideoSizeChanged(MediaPlayer mp,
										int width, int height) {
									Log.d(TAG,
											"onVideoSizeChanged() width="
													+ width + ", height="
													+ height);
								}
							});
			// Applies the known surface again after the new source is opened; a null URI does
			// nothing at all.
			if (mSurface != null) {
				mVrMediaPlayer.setSurface(mSurface);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
		case R.id.back_text:
			// Back leaves full screen first and only closes the activity from windowed mode.
			if (mIsFullScreen) {
				exitFullScreen();
			} else {
				finish();
			}
			break;
		case R.id.displaymode_panorama:
			mDisplayModeSwitcher.showSwitcher();
			break;
		case R.id.displaymode_vr:
			// Turning the VR toggle on (102) also forces motion on and enters full screen; turning
			// it off (101) keeps the current input toggles.
			int displaymode;
			if (mDisplayModeViews[1].isSelected()) {
				displaymode = 101;
				mDisplayModeViews[1].setSelect(false);
			} else {
				displaymode = 102;
				mDisplayModeViews[1].setSelect(true);
				mInteractiveModeMotionView.setSelect(true);
				updateInteractiveMode(mInteractiveModeTouchView.isSelected(),
						true);
				if (!mIsFullScreen) {
					fullScreen();
				}
			}
			mSphericalMediaPlayer.setDisplayMode(displaymode);
			Config.instance().setPlayerDisplayMode(displaymode);
			break;
		case R.id.interactivemode_touch:
			// Refuses to clear touch when it is the only input, so at least one input stays
			// enabled.
			if (mInteractiveModeTouchView.isSelected()
					&& !mInteractiveModeMotionView.isSelected()) {
				break;
			}
			mInteractiveModeTouchView
					.setSelect(!mInteractiveModeTouchView.isSelected());
			updateInteractiveMode(mInteractiveModeTouchView.isSelected(),
					mInteractiveModeMotionView.isSelected());
			break;
		case R.id.interactivemode_motion:
			// Motion cannot be cleared when it is the only input or while the display mode is 102,
			// so motion stays on in that mode.
			if ((mInteractiveModeMotionView.isSelected() && !mInteractiveModeTouchView
					.isSelected())
					|| (mInteractiveModeMotionView.isSelected() && mSphericalMediaPlayer
							.getDisplayMode() == 102)) {
				break;
			}
			mInteractiveModeMotionView
					.setSelect(!mInteractiveModeMotionView.isSelected());
			updateInteractiveMode(mInteractiveModeTouchView.isSelected(),
					mInteractiveModeMotionView.isSelected());
			break;
		case R.id.share_to_facebook:{
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.error_network_not_available),Toast.LENGTH_SHORT).show();
				return;
			}
			showVideoShareWindow(1);
			break;
		}
		case R.id.share_to_youtube:{
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.error_network_not_available),Toast.LENGTH_SHORT).show();
				return;
			}
			showVideoShareWindow(2);
			break;
		}
		case R.id.share_to_weixin:{
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.error_network_not_available),Toast.LENGTH_SHORT).show();
				return;
			}
			CloudConfig.LoginUser loginUser = CloudConfig.curUser();
			if(loginUser != null && loginUser.isCloudLogin()){
				showVideoShareWindow(5);
			}else{
				Toast.makeText(this, getString(R.string.msg_err_not_login_cloud),Toast.LENGTH_LONG).show();
			} 
			break;
			}
		case R.id.share_to_vpaicloud:{
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.error_network_not_available),Toast.LENGTH_SHORT).show();
				return;
			}
			CloudConfig.LoginUser loginUser = CloudConfig.curUser();
			if(loginUser != null && loginUser.isCloudLogin()){
				showVideoShareWindow(3);
			}else{
				Toast.makeText(this, getString(R.string.msg_err_not_login_cloud),Toast.LENGTH_LONG).show();
			} 
			break;
			}
		case R.id.share_to_others:{
			showVideoShareWindow(4);
			break;
		}
		}
	}
	
	/**
	 * Rebuilds the local video from the intent URI's parent directory plus mCurrentName through
	 * FileInfo.getFullPath. Action 4 goes to the general share helper; the other codes open
	 * EditVideoActivity with the file URI and the code in share_type. The popup is dismissed in
	 * both cases.
	 */
	private void showVideoShareWindow(int action){
		FileInfo fileInfo = new FileInfo();
		fileInfo.fileType = 2;
		fileInfo.name = mCurrentName;
		fileInfo.path = new File(mIntentUri.getPath()).getParent() + "/";
		File fe = new File(fileInfo.getFullPath());
		if(action == 4){
			SocialShareUtil.instance().shareVideo2Others(this, Uri.fromFile(fe));
		}else{
			Intent intent = new Intent(this, EditVideoActivity.class);
			intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(fe));
			intent.putExtra("share_type", action);
			startActivity(intent);
		}
		mSharePopupWindow.dismiss();
	}

	private void changeModeStatus(int id) {
		for (TabPageView tabView : mModeViews) {
			if (tabView.getId() == id) {
				tabView.setTabSelect(true);
			} else {
				tabView.setTabSelect(false);
			}
		}
	}

	/**
	 * Pause branch of doPauseResume without the resume branch, run before a download. When a
	 * progress tick has marked the last 500 ms, it rewinds to 0 and restarts the progress loop
	 * instead of pausing.
	 */
	private void pausePlay() {
		MediaPlayer mediaPlayer = mVrMediaPlayer.getPlayer();
		if (mediaPlayer.isPlaying()) {
			if (mPlaybackCompleted == 1) {
				mediaPlayer.seekTo(0);
				mPlaybackCompleted = 0;
				mHandler.removeMessages(MSG_PROGRESS);
				mHandler.sendEmptyMessage(MSG_PROGRESS);
			} else {
				mVrMediaPlayer.onPause();
				updatePausePlay();
				mHandler.removeMessages(MSG_PROGRESS);
			}
		}
	}

	/**
	 * Toggles playback. If the last progress tick fell within 500 ms of the end, a tap while still
	 * playing rewinds to the start; otherwise it pauses and stops the progress loop, or resumes
	 * and restarts it.
	 */
	private void doPauseResume() {
		MediaPlayer mediaPlayer = mVrMediaPlayer.getPlayer();
		if (mediaPlayer.isPlaying()) {
			if (mPlaybackCompleted == 1) {
				mediaPlayer.seekTo(0);
				mPlaybackCompleted = 0;
				mHandler.removeMessages(MSG_PROGRESS);
				mHandler.sendEmptyMessage(MSG_PROGRESS);
			} else {
				mVrMediaPlayer.onPause();
				updatePausePlay();
				mHandler.removeMessages(MSG_PROGRESS);
			}
		} else {
			mVrMediaPlayer.onResume();
			updatePausePlay();
			mHandler.sendEmptyMessage(MSG_PROGRESS);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullScreen();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			exitFullScreen();
		}
	}

	public void exitFullScreen() {
		// Clearing mShowCtrlBar first makes doHideShowSystembar show the bars and restart the
		// timer; the later hide message does nothing because hidePlayerSystembar checks
		// mIsFullScreen, now false.
		mIsFullScreen = false;
		mShowCtrlBar = false;
		doHideShowSystembar();
		// Returns to the orientation locked in onCreate.
		setRequestedOrientation(mOriginalOrientation);
		int newUiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			// Each flag is cleared, so calling this when they are already clear leaves them clear.
			newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mFullScreen.setImageResource(R.drawable.fullscreen);
	}

	private void fullScreen() {
		// Setting mShowCtrlBar true means the next tap hides the bars, and the timer posted below
		// hides them after 6 s.
		mIsFullScreen = true;
		mShowCtrlBar = true;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		int newUiOptions = this.getWindow().getDecorView().getSystemUiVisibility();
		// Flags are OR-ed onto the current visibility so unrelated flags survive; each is added
		// only from the API level that introduced it (14, 16 and 18).
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mFullScreen.setImageResource(R.drawable.small_screen_black);
		mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR,
				SHOW_PLAY_CTRL_DELAY_TIME);
	}

	/**
	 * Target of MSG_HIDE_CONTROL_BOTTOMBAR. It does nothing outside full screen, so a timer left
	 * from windowed mode keeps the bars visible; the settings panel and switcher popup close along
	 * with the bars.
	 */
	private void hidePlayerSystembar() {
		if (mIsFullScreen) {
			if (mPlayerModeView.getVisibility() == View.VISIBLE) {
				mPlayerSettingView.setImageResource(R.drawable.ic_player_setting);
				mPlayerModeView.setVisibility(View.GONE);
				mDisplayModeSwitcher.closePopup();
			}
			mPlayerSystembar.setVisibility(View.INVISIBLE);
			mTitleLayoutView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the bars when mShowCtrlBar is set, else shows them and restarts the hide timer.
	 * The caller keeps mShowCtrlBar.
	 */
	private void doHideShowSystembar() {
		if (mShowCtrlBar) {
			if (mPlayerModeView.getVisibility() == View.VISIBLE) {
				mPlayerSettingView.setImageResource(R.drawable.ic_player_setting);
				mPlayerModeView.setVisibility(View.GONE);
				mDisplayModeSwitcher.closePopup();
			}
			mPlayerSystembar.setVisibility(View.INVISIBLE);
			mTitleLayoutView.setVisibility(View.INVISIBLE);
		} else {
			// bringToFront keeps the bar above the video view when it reappears.
			mPlayerSystembar.bringToFront();
			mPlayerSystembar.setVisibility(View.VISIBLE);
			mTitleLayoutView.setVisibility(View.VISIBLE);
			mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR, SHOW_PLAY_CTRL_DELAY_TIME);
		}
	}

	/**
	 * Flips the video control bar (not in full screen); a shown bar hides again after
	 * SHOW_PLAY_CTRL_DELAY_TIME.
	 */
	private void doHideShowVideoControl() {
		// The pending auto-hide is removed first, so a hide followed by a show starts a fresh
		// 6-second timer.
		mHandler.removeMessages(MSG_HIDE_VIDEO_CONTROL);
		if (mVideoControlBarView.getVisibility() == View.VISIBLE) {
			mVideoControlBarView.setVisibility(View.INVISIBLE);
		} else {
			mVideoControlBarView.setVisibility(View.VISIBLE);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_VIDEO_CONTROL, SHOW_PLAY_CTRL_DELAY_TIME);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (mVrMediaPlayer != null) {
			int duration = mVrMediaPlayer.getPlayer().getDuration();
			Log.d(TAG, "---onPrepared()->getDuration() duration=" + duration);

			if (duration > 0) {
				Message msg = mHandler.obtainMessage(MSG_DURATION, duration, 0);
				mHandler.sendMessage(msg);
			}
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR,
					SHOW_PLAY_CTRL_DELAY_TIME);
			mHandler.sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
			mPrepared = true;
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onProjectModeChange(int modeIndex) {
		changeProjectionModeViews(modeIndex);
		if (mDisplayModeSwitcher != null) {
			mDisplayModeSwitcher.closePopup();
		}

	}

	@Override
	public void onClick(MotionEvent e) {
		if (mIsFullScreen) {
			doHideShowSystembar();
			mShowCtrlBar = !mShowCtrlBar;
			mHandler.removeMessages(MSG_HIDE_VIDEO_CONTROL);
		} else {
			doHideShowVideoControl();
		}
		if (mDisplayModeSwitcher != null) {
			mDisplayModeSwitcher.closePopup();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		if (mVrMediaPlayer != null) {
			mVrMediaPlayer.onResume();
			updatePausePlay();
			mHandler.sendEmptyMessage(MSG_PROGRESS);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause()");

		MediaPlayer mediaPlayer = mVrMediaPlayer.getPlayer();
		if (mediaPlayer.isPlaying()) {
			Log.d(TAG, "onPause() playing to pause");
			if (mPlaybackCompleted == 1) {
				mediaPlayer.seekTo(0);
				mPlaybackCompleted = 0;
				mHandler.removeMessages(MSG_PROGRESS);
				mHandler.sendEmptyMessage(MSG_PROGRESS);
			} else {
				mVrMediaPlayer.onPause();
				updatePausePlay();
				mHandler.removeMessages(MSG_PROGRESS);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mVrMediaPlayer.onDestroy();
		mSphericalMediaPlayer.onDestroy();

		// A remote delete in progress has mDeleteRespone false, so this unregisters only when no
		// delete is pending.
		if (mDeleteRespone && mRemote) {
			RemoteCameraConnectManager.instance()
					.removeOnRemoteFileListChange(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (mIsFullScreen) {
			exitFullScreen();
		} else {
			finish();
		}
	}

	/**
	 * Shows the pause icon only while playing and not in the final 500 ms; a null player shows
	 * play.
	 */
	private void updatePausePlay() {
		MediaPlayer mediaPlayer = mVrMediaPlayer.getPlayer();
		if (mediaPlayer != null && mediaPlayer.isPlaying()
				&& mPlaybackCompleted == 0) {
			mStartPlayer.setImageResource(R.drawable.btn_pause);
		} else {
			mStartPlayer.setImageResource(R.drawable.btn_play);
		}
	}

	/**
	 * Shows hours only when present: 75,000 ms is 75 s and gives "01:15", while 3,725,000 ms is
	 * 3,725 s and gives "1:02:05".
	 */
	private String stringForTime(long timeMs) {
		int totalSeconds = (int) timeMs / 1000;

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : String.format("%02d:%02d", minutes,
				seconds).toString();
	}

	/**
	 * Runs once a second from MSG_PROGRESS. Marks completion when under 500 ms remain, e.g.
	 * duration 60,000 and position 59,600 leave 400 and set mPlaybackCompleted to 1. Once the
	 * player has stopped, it shows the end position (if prepared), sets the play icon and ends the
	 * loop.
	 */
	private void updateProgress() {
		MediaPlayer mMediaPlayer = mVrMediaPlayer.getPlayer();
		if (mMediaPlayer == null) {
			return;
		}
		int postion = mMediaPlayer.getCurrentPosition();
		int duration = mMediaPlayer.getDuration();
		if (duration != 0 && (duration - postion) < 500) {
			mPlaybackCompleted = 1;
		} else {
			mPlaybackCompleted = 0;
		}

		// Clamps a position at or past the end to the duration so the label never exceeds it.
		if ((duration > 0) && ((duration - postion) <= 0))
			postion = duration;
		String timetext = stringForTime(postion);
		mTime.setText(timetext);

		mPlayerSeekBar.setProgress(postion);

		if (mMediaPlayer.isPlaying()) {
			mStartPlayer.setImageResource(R.drawable.btn_pause);
		} else {
			if (mPrepared) {
				int endpos = mPlayerSeekBar.getMax();
				mPlayerSeekBar.setProgress(endpos);
				String timetext1 = stringForTime(endpos);
				mTime.setText(timetext1);
			}
			mStartPlayer.setImageResource(R.drawable.btn_play);
			// Removes the tick already reposted by handleMessage, which ends the loop; a later
			// resume sends MSG_PROGRESS again.
			mHandler.removeMessages(MSG_PROGRESS);
			Log.d(TAG, "updateProgress() play stop");
		}
	}

	/**
	 * Uses the looper of the thread that creates the activity, which is the main thread, so
	 * download callbacks and delete responses posted here can touch views.
	 */
	protected final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				// The next tick is queued before updating so updateProgress can cancel it when
				// playback has stopped.
				sendEmptyMessageDelayed(MSG_PROGRESS, 1000);
				updateProgress();
				break;
			case MSG_DURATION:
				mPlayerSeekBar.setMax(msg.arg1);
				mDuration.setText(stringForTime(msg.arg1));
				break;
			case MSG_HIDE_VIDEO_CONTROL:
				// In full screen the timer does not toggle the windowed control bar.
				if (!mIsFullScreen) {
					doHideShowVideoControl();
				}
				break;
			case MSG_HIDE_CONTROL_BOTTOMBAR:
				// Clearing the flag means the next full-screen tap shows the bars again.
				mShowCtrlBar = false;
				hidePlayerSystembar();
				return;
			// Fires 20 s after a remote delete request and acts only if no response has arrived:
			// it unregisters, reports failure and marks the delete as answered.
			case MSG_DELETE_FILE_FINISH_TIMEOUT:
				if (!mDeleteRespone) {
					mProgressBar.setVisibility(View.INVISIBLE);
					RemoteCameraConnectManager.instance()
							.removeOnRemoteFileListChange(VideoActivity.this);
					Toast.makeText(mContext,
							mContext.getString(R.string.tip_delete_fail),
							Toast.LENGTH_SHORT).show();
					mDeleteRespone = true;
				}
				break;
			case MSG_DELETE_FILE_FINISH:
				mProgressBar.setVisibility(View.INVISIBLE);
				RemoteCameraConnectManager.instance()
						.removeOnRemoteFileListChange(VideoActivity.this);
				mDeleteRespone = true;
				// 0 means the camera deleted the file, so the activity closes; any other code
				// keeps it open with a failure toast.
				if (msg.arg1 == 0) {
					Toast.makeText(mContext,
							getString(R.string.tip_delete_success),
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(mContext,
							getString(R.string.tip_delete_fail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		if (mVrMediaPlayer.getPlayer() != null) {
			mVrMediaPlayer.getPlayer().seekTo(progress);
		}
	}

	/**
	 * Reads the video URI and the name, time and size extras. For a "file" URI the title comes
	 * from Util.name2DateString on the file name, falling back to the file's modification time.
	 * For any other scheme it falls back to KEY_FILE_TIME if positive, then to the raw name, else
	 * stays null.
	 */
	private void handleIntent(Intent intent) {
		mIntentUri = intent.getData();
		Log.i(TAG, "mIntentUri = " + mIntentUri);

		if (mIntentUri == null) {
			// finish() only schedules closing; onCreate still initializes the views and player
			// with a null URI.
			finish();
		} else {
			mFileInfo = new FileInfo();
			mFileInfo.fileType = 1;
			mRemoteCloud = intent.getBooleanExtra(
					"cloud_gallery_key", false);
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.US);
			if (mIntentUri.getScheme().compareTo("file") == 0) {
				mRemote = false;

				String path = mIntentUri.getPath();
				File file = new File(path);
				mCurrentName = file.getName();
				mActionbarTitle = Util.name2DateString(file.getName());
				if (mActionbarTitle == null) {
					mActionbarTitle = sdfDate.format(new Date(file
							.lastModified()));
				}
				mFileSize = intent.getLongExtra(KEY_FILE_SIZE, 0);
				mFileInfo.name = mFileName;
				mFileInfo.path = path;
			} else {
				mRemote = true;
				mFileName = intent.getStringExtra(KEY_FILE_NAME);
				mActionbarTitle = Util.name2DateString(mFileName);
				if (mActionbarTitle == null) {
					long time = intent.getLongExtra(KEY_FILE_TIME, 0);
					if (time > 0) {
						mActionbarTitle = sdfDate.format(new Date(intent
								.getLongExtra(KEY_FILE_TIME, 0)));
					} else if (mFileName != null) {
						mActionbarTitle = mFileName;
					}
				}
				mFileInfo.url = mIntentUri.toString();
				mFileInfo.name = mFileName;
			}

			// Missing size extras default to 0, which is also stored on mFileInfo for the
			// download.
			mFileSize = intent.getLongExtra(KEY_FILE_SIZE, 0);
			mFileInfo.lsize = mFileSize;
			Log.d(TAG, "mFileSize=" + mFileSize);
			invalidateOptionsMenu();
		}
	}

	@SuppressWarnings("deprecation")
	private void setActionBarMidtitleAndUpIndicator(String title, int upRes) {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		if (actionBar != null) {
			if (Build.VERSION.SDK_INT >= 18) {
				actionBar.setHomeAsUpIndicator(upRes);
			}
			actionBar.setTitle(R.string.back);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			TextView textview = new TextView(this);
			textview.setText(title);
			textview.setTextColor(0xffffffff);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResources().getDimension(R.dimen.title_size));
			actionBar.setCustomView(textview, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER));
			actionBar.setDisplayShowCustomEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	private int dip2px(float dpValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Shows the share popup at the bottom of the window, 40 dp up, anchored to the player bar.
	 */
	public void shareVideo(String filepath) {
		mSharePopupWindow.showAtLocation(this.mPlayerSystembar,
				Gravity.BOTTOM, 0, Util.dip2px(mContext, 40.0f));
	}

	/**
	 * Intent extra keys; the time extra is epoch milliseconds passed to Date, and the size extra
	 * is in bytes.
	 */
	public final static String KEY_REMOTE = "VIDEO_REMOTE";
	public final static String KEY_FILE_NAME = "key_file_name";
	public final static String KEY_FILE_TIME = "key_file_time";
	public final static String KEY_FILE_SIZE = "key_file_size";

	/**
	 * Cancels any running task for the same URL first, then skips the download if the target file
	 * already exists. Otherwise it stores this video's info in the manager's map under the new
	 * task before requesting it, and progress reaches mOnDownloadListener.
	 */
	private void downloadFile() {
		Log.d(TAG, "downloadFile() url=" + mFileInfo.url + ", name="
				+ mFileInfo.name + ",lsize=" + mFileInfo.lsize);
		DownloadTask task = HttpDownloadManager.instance().getDownloadTask(
				mFileInfo.url);
		if (task != null) {
			HttpDownloadManager.instance().cancelDownload(task);
		}
		if (com.pelvevan.vpai.util.Util.isFileExist(mFileInfo.getFullPath())) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.already_downloaded),
					Toast.LENGTH_SHORT).show();
		} else {
			task = new DownloadTask(mFileInfo.name, mFileInfo.url,
					mOnDownloadListener);
			Map<DownloadTask, FileInfo> infoMap = HttpDownloadManager
					.instance().getDownloadInfos();
			infoMap.put(task, mFileInfo);
			HttpDownloadManager.instance().requestDownload(task);
		}
	}

	/**
	 * Shows a confirmation unless one is already showing. On confirm the work is posted to
	 * mHandler: a remote video stops playback, registers for the response, clears mDeleteRespone
	 * and sends the request, while a local file is deleted at once and the activity closes on
	 * success.
	 */
	private void deleteCureentFile() {
		if (mDeleteDialog == null || !mDeleteDialog.isShowing()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					mContext, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle(R.string.delete_dlg_title);
			builder.setMessage(R.string.delete_dlg_msg);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgressBar.setVisibility(View.VISIBLE);
									if (mRemote) {
										if (mVrMediaPlayer != null) {
											mVrMediaPlayer.stop();
										}
										RemoteCameraConnectManager.instance()
												.addOnRemoteFileListChange(
														VideoActivity.this);
										mDeleteRespone = false;
										doDeleteRemoteFile();
									} else {
										String path = mIntentUri.getPath();
										File file = new File(path);
										if (delFile(file)) {
											Toast.makeText(
													mContext,
													getString(R.string.tip_delete_success),
													Toast.LENGTH_SHORT).show();
											mProgressBar
													.setVisibility(View.INVISIBLE);
											finish();
										} else {
											mProgressBar
													.setVisibility(View.INVISIBLE);
											Toast.makeText(
													mContext,
													getString(R.string.tip_delete_fail),
													Toast.LENGTH_SHORT).show();
										}

									}
								}
							});
							// Runs before the posted delete work, which executes on a later pass
							// of the handler.
							mDeleteDialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDeleteDialog.dismiss();
						}
					});
			mDeleteDialog = builder.create();
			mDeleteDialog.show();
		}
	}

	/**
	 * Returns true when the file is already missing, so an absent file counts as deleted; an
	 * exception counts as failure.
	 */
	private boolean delFile(File file) {
		boolean success = true;

		try {
			if (file.exists()) {
				success = file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

	/**
	 * Sends {"action":"deletefiles","list":[{"filename":name}]} over the request manager's
	 * websocket, then arms the 20,000 ms timeout. The timeout is armed even when no manager
	 * instance exists, so the failure toast still appears.
	 */
	private void doDeleteRemoteFile() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jso = new JSONObject();
					jso.put("action", "deletefiles");
					JSONArray items = new JSONArray();
					JSONObject filejso = new JSONObject();
					filejso.put("filename", mFileName);
					items.put(filejso);
					jso.put("list", items);

					if (HttpRequestManager.instance() != null) {
						Log.d(TAG, "doDeleteFile() send " + jso.toString());
						HttpRequestManager.instance().requestWebSocket(
								jso.toString());
					}
					mHandler.removeMessages(MSG_DELETE_FILE_FINISH_TIMEOUT);
					mHandler.sendEmptyMessageDelayed(
							MSG_DELETE_FILE_FINISH_TIMEOUT,
							20000);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Each callback posts its view updates to mHandler so the views are only touched on the
	 * handler's thread, whichever thread reports the download.
	 */
	private HttpDownloadManager.OnDownloadListener mOnDownloadListener = new HttpDownloadManager.OnDownloadListener() {
		@Override
		public void onDownloadStart(final DownloadTask task) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadProgressbar.setVisibility(View.VISIBLE);
					mDownloadProgressbarText.setVisibility(View.VISIBLE);
					mDownloadProgressbar.setProgress(0);
					mDownloadProgressbarText.setText("0%");
				}
			});
		}

		@Override
		public void onDownloadEnd(final DownloadTask task, final boolean ret) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadProgressbar.setVisibility(View.GONE);
					mDownloadProgressbarText.setVisibility(View.GONE);
					int resId = R.string.download_success;
					if (!ret) {
						resId = R.string.download_error;
					}
					String msg = getResources().getString(resId);
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onDownloadProgress(final DownloadTask task,
				final int progress) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadProgressbar.setVisibility(View.VISIBLE);
					mDownloadProgressbarText.setVisibility(View.VISIBLE);
					// Reads the percentage from the task rather than from the progress argument.
					int p = task.getProgress();
					mDownloadProgressbar.setProgress(p);
					String str = getString(R.string.download_progress) + ": "
							+ p + "%";
					mDownloadProgressbarText.setText(str);
				}
			});
		}
	};

	@Override
	public void onDeleteFileResponse(int ret) {
		Log.d(TAG, "onDeleteFileResponse() ret=" + ret);
		Message msg = new Message();
		msg.what = MSG_DELETE_FILE_FINISH;
		msg.arg1 = ret;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onRemoteFileListChange(int ret, List<FileInfo> list) {

	}
	
	/**
	 * Stores the mode under key_preferences_interactive_mode; commit writes synchronously, and its
	 * success result is ignored.
	 */
	public void saveInteractiveMode(int currentMode) {
		if (mSharedPreferences != null) {
			SharedPreferences.Editor ed = mSharedPreferences.edit();
			ed.putInt("key_preferences_interactive_mode", currentMode);
			ed.commit();
		}
	}

}
