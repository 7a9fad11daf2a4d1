package com.pelvevan.vpai.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.facebook.FacebookSDKWrapper;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;
import com.pelvevan.vpai.util.SocialShareUtil;
import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.websocket.MyWebSockeController;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.DisplayModeSwitcher;
import com.pelvevan.vpai.widget.HorizontalImageText;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpai.widget.ToastUtil;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pager page that drives a camera preview; USB cameras stream and record locally, other cameras
 * are commanded through mWebSocketController.
 */
public class CameraControlView extends IPagerView implements View.OnClickListener, MyWebSocketListener,
			IGestureListener {

	private VPaiMainView mMainView;
	private int mConnectStatus;
	private VideoView mCameraView;

	MyWebSockeController mWebSocketController;

	private boolean mActivate;

	private MainActivity mMainActivity;
	private boolean mIsFullScreen = false;

	private LinearLayout mControlview;
	private View mPlayerModeView;

	private ImageView mBatteryView;
	private ImageView mFullScreenView;
	private ImageView mButtonTakePicture;
	private ImageButton mButtonRecord;
	private TextView mRecordStatusText;

	private DisplayModeSwitcher mDisplayModeSwitcher;
	private HorizontalImageText[] mDisplayModeViews;

	private int mRecordStatus;

	private File mRecordingFile;

	private FlexibleRecorder mRecorder;
	private LiveStreamer mStreamer;
	private String mOldResolution;
	private int mLiveStreamType;
	private String mLiveStreamBroadcastId;
	private boolean mLiveStreamBroadcastLiving;

	private RelativeLayout vpaiTopLayout;
	private Menu mMenu;
	private ProgressDialog mProgressDialog;
	private AlertDialog mShowliveDlg;
	private int mBatteryLow;
	private boolean mIsVolumeKeyDown = false;
	private long mKeyDownTime = 0;

	Handler mHandler;

	private LiveStreamer.StreamerStatusCb mMyLiveCb;

	private final Context mCxt;

	public int takePicture() {
		if (mWebSocketController != null) {
			Log.d("Vpai_CameraControlView", "takePicture()");
			mWebSocketController.takePicture();
			if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
				// Some phones must stop the preview before a USB capture; the null check repeats
				// the outer one and can be dropped only if nothing between clears the controller.
				if (OTGSupportPhoneManager.instance().isStopPrevView()
						&& mWebSocketController != null) {
					Log.d("Vpai_CameraControlView", "takePicture() >>>> stopPreview");
					mWebSocketController.stopPreview();
				}
				mButtonTakePicture.setEnabled(false);
				Log.d("Vpai_CameraControlView", "takePicture() setEnabled(false)");
				// Message 1012 is posted after 6000 ms; the button stays disabled until then, so a
				// USB capture cannot be triggered again while the previous one completes.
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

	public int seek(int arg1, int arg2) {
		if (mWebSocketController != null) {
			mWebSocketController.seek(arg1, arg2);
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

	public int startLiveStream(String streamUrl, String streamid, int width,
			int height, String title, long time,
			MediaWebSocketClient.OnWebsocketMessageCallback cb) {
		// USB camera: the phone itself encodes and uploads the stream. Other cameras receive the
		// request over the web socket and stream on their own.
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			// A second call while mStreamer exists does nothing and leaves the running stream
			// alone; stopLiveStream clears it.
			if (mStreamer == null) {
				mStreamer = new LiveStreamer();
				mStreamer.setStreamerStatusCb(mMyLiveCb);
				mStreamer.setLiveStreamingInfo(streamid, title,
						Long.toString(time));
				mStreamer.setOutput(streamUrl, 2);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
				// The saved resolution is "WxH", for example "1920x960" gives w=1920, h=960. A
				// stored value without "x" throws when index 1 is read.
				String tmpRes = prefs.getString("CAMERA_RESOLUTION", "1920x960");
				String[] tmpResAry = tmpRes.split("x");
				int w = Integer.parseInt(tmpResAry[0]);
				int h = Integer.parseInt(tmpResAry[1]);
				// Change the camera resolution before configureVideo, so the encoder gets frames
				// of the size it was set up for.
				if (w != width || h != height)
					setResolution(width, height);
				// 25 fps at 4194304 bit/s (4 MiB/s) of H.264.
				mStreamer.configureVideo(
						width,
						height,
						25,
						4194304,
						MediaFormat.MIMETYPE_VIDEO_AVC,
						true);
				Log.d("Vpai_CameraControlView", "live streaming width:" + width + ",height:" + height);
				// Without record permission the stream still starts, video only, and a toast says
				// audio is off.
				if (hasAudioRecordPermission()) {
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
				// Set before startPreview, so code reached from the preview already sees a live
				// broadcast.
				mLiveStreamBroadcastLiving = true;
				if (mWebSocketController != null)
					mWebSocketController.startPreview();
				// The photo and recent buttons stay hidden during the broadcast;
				// getLivestreamStatus and the stop flow show them again.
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

	public int stopLiveStream(String streamid, MediaWebSocketClient.OnWebsocketMessageCallback cb) {
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			if (mStreamer != null) {
				mStreamer.stopStreaming(cb);
				// Cleared at once so that isRecording-style checks and getLivestreamStatus treat
				// the camera as back in preview mode.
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

	public int getLivestreamStatus(MediaWebSocketClient.OnWebsocketMessageCallback cb) {
		if ((RemoteCameraConnectManager.instance()).isUsbCamera()) {
			if (mStreamer != null) { // live stream
				mStreamer.getLivestreamStatus(cb);
			} else {
				Log.d("Vpai_CameraControlView", "preview mode");
				// No streamer on a USB camera means no broadcast is running, so the preview
				// controls come back and the preview restarts on the handler thread.
				mLiveStreamBroadcastLiving = false;
				mControlview.setVisibility(View.VISIBLE);
				setTakePictureBtnVisible(true);
				setRecordBtnVisible(true);
				// Always true in this branch, so the recent button stays hidden.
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


	@Override
	public void onProjectModeChange(int mode) {
		changeProjectionModeViews(mode);
		if (mDisplayModeSwitcher != null) {
			mDisplayModeSwitcher.closePopup();
		}
	}

	@Override
	public void onClick(MotionEvent e) {
		// Status 2 is the only state in which the player overlay toggles on tap.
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
	
	public void exitFullScreen() {
		mIsFullScreen = false;
		// USB cameras use reverse portrait. The choice is saved in Config as well, so it can be
		// applied again later.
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
		// XOR toggles the flags fullScreen() set with OR. If they were not set beforehand, this
		// call turns them on instead of off.
		int newUiOptions = mMainActivity.getWindow().getDecorView()
				.getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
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
		// Mode 102 cannot be kept outside full screen, so the display falls back to 101 and its
		// selector is cleared.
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
		// In mode 102 the battery and full-screen icons are hidden but take up space, so the
		// layout does not shift.
		if (mCameraView.getDisplayMode() == 102) {
			mBatteryView.setVisibility(View.INVISIBLE);
			mFullScreenView.setVisibility(View.INVISIBLE);
		}
		mFullScreenView.setImageResource(R.drawable.small_screen_black);
		vpaiTopLayout.setVisibility(View.GONE);
	}

	/**
	 * Stores 3 for touch plus sensor, 2 for touch only, 1 for sensor only. With both false nothing
	 * changes and the previous mode stays.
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
	 * Only the recorder codes -3, -4 and -5 produce a message. Any other code is ignored. The text
	 * goes through message 1000 so the handler thread shows it.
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

	private void setActionBarMidtitleAndUpIndicator(String title, boolean highlight) {
		if (mActivate) {
			ActionBar bar = ((Activity) getContext()).getActionBar();
			if (bar != null) {
				Log.d("Vpai_CameraControlView", "bar != null");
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


	private void showStopLiveDialog() {
		// Stops a second confirm dialog from stacking when the button is tapped again while one is
		// open.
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
						// Stays -1 when the reply cannot be parsed, so the error toast shows -1. A
						// missing "ret" key also gives -1.
						int ret = -1;
						try {
							JSONObject json = new JSONObject(msg);
							ret = json.optInt("ret", -1);
							// A non-zero ret means the camera refused to stop. The platform-side
							// broadcast is not touched then.
							if (ret != 0) {
								if (mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								ToastUtil.show(getContext(), getResources().getString(R.string.livestream_stopped_err, "" + ret), Toast.LENGTH_SHORT);
							} else if (mMainActivity != null) {
								mMainActivity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										// Type 0 ends the event through
										// StopLiveStreamEventAsyncTask; type 1 ends it through the
										// Facebook wrapper. Any other type leaves the progress
										// dialog showing.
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
															// An empty old resolution makes doPlay treat the
															// resolution as changed, so playback restarts from
															// scratch.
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
				// Dismissed right after the request is sent. The result comes later through the
				// callback, while the progress dialog is showing.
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


	private void shareLiveUrl() {
		// Builds the watch link from the broadcast id, so it only works for YouTube broadcasts.
		String shareurl = "http://www.youtube.com/watch?v=" + mLiveStreamBroadcastId;
		SocialShareUtil.instance().shareLink2Others((Activity) getContext(),
				getResources().getString(R.string.share_live_watch_msg, shareurl));
	}
	
	public void showPlayerModeView(int show) {
		mPlayerModeView.setVisibility(show);
		// Showing the overlay restarts a 6000 ms timer (message 1011). The overlay stays up for 6
		// s after it was last shown.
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
	
	public boolean isRecording() {
		// USB cameras count as recording while a local recorder exists. Other cameras count as
		// recording when status 2 is reported.
		return (RemoteCameraConnectManager.instance()).isUsbCamera()? mRecorder != null: 
			mRecordStatus == 2;
	}
	
	public void onScreenEvent(boolean screenOn) {
		Log.e("Vpai_CameraControlView", "onScreenEvent screenOn : " + screenOn);
		// Local USB recording stops when the screen turns off, and the recorder is released.
		// Remote recording keeps going.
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
	
	public void onBatteryLow(boolean isBatteryLow) {
		// Stores 1 or 0. The value -1, read by isGetBatteryLevel, is never set here.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("Vpai_CameraControlView", "onKeyDown()" + " keyCode=" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mActivate) {
				// While recording, the volume keys go back to the system and take no photo.
				if (isRecording())
					return false;
				long curentTime = System.currentTimeMillis();
				// Ignores repeat presses within 200 ms of the last photo key press.
				// mIsVolumeKeyDown also blocks auto-repeat until the key comes up.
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
			// While active, the key is consumed even when no photo is taken, so the volume does
			// not change.
			return true;
		default:
			return false;
		}
	}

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
	 * Runs on the handler thread. Passing true shows only the countdown menu item; the capture
	 * button is not set back to visible here.
	 */
	private void setTakePictureBtnVisible(final boolean visible) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if (visible) {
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

}
