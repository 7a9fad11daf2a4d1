package com.pelvevan.vpai.camera;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velbevia.TCPProxy;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.VrPlayer.WebSocketMediaPlayer;
import com.pelvevan.vpai.util.NetworkListener;
import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.DownloadProgressView;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;

import java.io.File;
import java.util.List;

public class CameraControlView extends IPagerView implements
		View.OnClickListener, MyWebSocketListener, IGestureListener {
	private MainActivity mMainActivity;
	private VPaiMainView mMainView;

	private VideoView mCameraView;
	private boolean mActivate;

	private ImageView mButtonTakePicture;

	private TextView mTxtTakePictureCountdown;
	private PopupWindow mCountdownPopupWindow;
	private int mCountdownNum;
	private RelativeLayout slideRelativeLayout;

	private int mConnectStatus;
	private File mRecordingFile;
	private NetworkListener mNetworkListener;

	private FlexibleRecorder mRecorder;
	private LiveStreamer mStreamer;

	private String mOldResolution;
	private int mLiveStreamType;
	private String mLiveStreamBroadcastId;
	private String mLiveStreamBroadcastTitle;
	private long mLiveStreamBroadcastPublishTime;
	private String mLiveStreamBroadcastWatchUrl;
	private boolean mLiveStreamBroadcastLiving;
	private DownloadProgressView mDownloadProgressView;

	private final LocationManager mLocationManager;
	private LocationListener mLocationListener;

	Handler mHandler;

	private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb;

	@Override
	public boolean onCreateOptionsMenu(MenuInflater inflator, Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Cancels a running countdown before the menu opens, so choosing a new delay always restarts
	 * from the full value.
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
		mCountdownPopupWindow.update();

		Rect frame = new Rect();
		mMainActivity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		// A fixed pixel offset is added to the status bar height, measured from the visible
		// display frame, so the menu opens below the top bars.
		int actionBarHeight = 200;
		mCountdownPopupWindow.showAtLocation(anchorView, Gravity.TOP
				| Gravity.RIGHT, 0, actionBarHeight + statusBarHeight);
	}

	private Runnable mCountdownWork;

	private void onClickTakePicture() {
		// Only 0, 5 and 10 are meaningful. Any other value resets the countdown state rather than
		// shooting.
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
	 * Re-checks the connection on every tick. If the camera drops mid-countdown, the countdown is
	 * cancelled and the user gets a toast; no picture is taken.
	 */
	private void countdown() {
		if (!isCameraConnected()) {
			stopCountdown();
		} else if (mCountdownNum > 0) {
			mButtonTakePicture.setImageResource(R.color.bg_transparent);

			// Shows the current value, then decrements it. Starting from 10 the label reads 10, 9,
			// ... 1 over successive ticks; once the count reaches 0 the next tick takes the
			// picture instead of showing a number.
			mTxtTakePictureCountdown.setText("" + (mCountdownNum--));
			propertyValuesHolder(mTxtTakePictureCountdown);

			// Removes any pending tick before posting a new one, so repeated calls never leave two
			// one-second timers running and the countdown never runs at double speed.
			mHandler.removeCallbacks(mCountdownWork);
			mHandler.postDelayed(mCountdownWork, 1000);
		} else {
			takePicture();

			stopCountdown();
		}
	}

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
	 * Resets the count to 0 and restores the normal shutter icon. It is safe to call when no
	 * countdown is running.
	 */
	private void stopCountdown() {
		mHandler.removeCallbacks(mCountdownWork);
		mCountdownNum = 0;
		mTxtTakePictureCountdown.setText("");
		mButtonTakePicture.setImageResource(R.drawable.btn_takepicture);
	}

	public void onActivate() {
		Log.d("Vpai_CameraControlView", "onActivate() mConnectStatus = " + mConnectStatus
				+ " mMainView.mConnectedServerInfo = "
				+ mMainView.mConnectedServerInfo);
		mCameraView.onResume(mMainActivity);

		// Prefers GPS over the network provider and only registers updates when a provider is
		// enabled. A missing location permission is logged and otherwise ignored, so activation
		// continues.
		try {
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
				// Updates arrive at least 10000 ms apart and only after a move of 2 metres. They
				// are removed again in onDeactivate.
				mLocationManager.requestLocationUpdates(mLocationProvider,
						10000, 2, mLocationListener);
			}

			updateLocationInfo(mLocation);
		} catch (SecurityException e) {
			Log.e("Vpai_CameraControlView", "getLastKnownLocation SecurityException: ", e);
		}

		mActivate = true;

		// A non-USB camera cannot be reached without Wi-Fi, so the connection state is reset to 0.
		// That forces a fresh connect attempt below.
		if (RemoteCameraConnectManager.instance() != null) {
			if (!RemoteCameraConnectManager.instance().isUsbCamera()
					&& !isWifiNetworkConnected()) {
				mConnectStatus = 0;
			}
		}

		mNetworkListener.requestServerBroadcast();

		if (mMainView.mConnectedServerInfo != null
				&& !RemoteCameraConnectManager.instance().isConnectWebServer()) {
			if (RemoteCameraConnectManager.instance().isUsbCamera()) {
				// USB cameras are reached through the TCP proxy's forwarded address rather than
				// the server IP directly. In this mode the screen is also locked to reverse
				// portrait.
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

		// While a broadcast is live, the live-stream content is shown instead of reconnecting.
		// Status 0 starts a connection, 1 re-arms the 20 s timeout message 1001, and 2 resumes
		// playback.
		if (mLiveStreamBroadcastLiving) {
			showLiveStreamContent();
		} else {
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
	
	private void doPlay() {
		feedBackDevicesInfo();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());

		String sharpness = sharedPreferences.getString("CAMERA_RESOLUTION",
				"1920x960");

		Log.d("Vpai_CameraControlView", "doPlay mOldResolution:" + mOldResolution
				+ ", curResolution:" + sharpness);
		// The player is reset only when the stored resolution differs from the preference (default
		// "1920x960"). Clearing mOldResolution to "" in onActivityResult therefore forces a reset.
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

	public void onDeactivate() {
		Log.d("Vpai_CameraControlView", "onDeactivate()");
		// onPause is only paired with a prior onResume from onActivate. The flag also stops
		// onActivityPause from deactivating twice.
		if (mActivate) {
			mCameraView.onPause(mMainActivity);
		}
		mActivate = false;

		if (null != mLocationManager) {
			mLocationManager.removeUpdates(mLocationListener);
		}

		// With a USB camera, the preview keeps running while recording or streaming is active, so
		// those sessions are not cut off when the page is left.
		if (!RemoteCameraConnectManager.instance().isUsbCamera()
				|| (mRecorder == null && mStreamer == null)) {
			stopPreview();
		}

		if (mCameraView.getPlayer() != null
				&& mCameraView.getPlayer().getPlayer() != null) {
			((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer())
					.flush();
		}
		mDownloadProgressView.setUnVisibility();
		// Leaving the page cancels a pending countdown, so no picture is taken in the background.
		if (mCountdownNum > 0)
			stopCountdown();
	}

	public void onActivityPause() {
		Log.d("Vpai_CameraControlView", "onActivityPause()");
		if (mActivate)
			onDeactivate();
	}

	public void onAcitvityResume() {
		Log.d("Vpai_CameraControlView", "onAcitvityResume()");
		mNetworkListener.requestServerBroadcast();
		if (!mActivate)
			onActivate();
	}

	public void onActivityDestroy() {
		Log.d("Vpai_CameraControlView", "onActivityDestroy()");
		Toast.makeText(mMainActivity, "onActivityDestroy", Toast.LENGTH_SHORT)
				.show();

		if (isRecording()) {
			if (RemoteCameraConnectManager.instance().isUsbCamera()) {
				// Recording is stopped and cleared under the instance lock so the recorder is
				// stopped at most once. That holds even if another thread releases it at the same
				// time.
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

		// The preview is stopped and the network listener released before the camera view is
		// destroyed.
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

	public boolean onBackPressed() {
		// A visibility of 0 is View.VISIBLE. Back first closes the slide panel, then leaves full
		// screen, and only otherwise falls through to the caller.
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

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns from the Wi-Fi settings screen. If Wi-Fi is now on, the server search
		// restarts under the same 20 s timeout.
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

	private boolean isCameraConnected() {
		// Only status 2 counts as connected. Any other state shows a toast and returns false.
		if (mConnectStatus != 2) {
			Toast.makeText(getContext(),
					getContext().getString(R.string.error_not_connect_camera),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
