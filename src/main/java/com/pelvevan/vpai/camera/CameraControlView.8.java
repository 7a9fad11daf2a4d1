package com.pelvevan.vpai.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.VrPlayer.WebSocketMediaPlayer;
import com.pelvevan.vpai.util.DownloadTask;
import com.pelvevan.vpai.util.HttpDownloadManager;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;
import com.pelvevan.vpai.util.SoundPoolUtil;
import com.pelvevan.vpai.util.Util;
import com.pelvevan.vpai.websocket.MyWebSockeController;
import com.pelvevan.vpai.websocket.MyWebSocketListener;
import com.pelvevan.vpai.widget.DownloadProgressView;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraControlView extends IPagerView implements View.OnClickListener, MyWebSocketListener, IGestureListener {
	// Handler message codes used here:
	// 1003 preview started, 1005 refresh record time, 1009 preview stopped,
	// 1010 changed to low resolution, 1012 dismiss download view, 1013 release taking-picture lock

	private VideoView mCameraView;
	private final Context mCxt;
	private FlexibleRecorder mRecorder;
	private LiveStreamer mStreamer;
	private int mRecordStatus;
	MyWebSockeController mWebSocketController;
	Handler mHandler;

	private boolean mIsTakepictureSoundPlayed;

	private VPaiMainView mMainView;
	private MainActivity mMainActivity;

	private DownloadProgressView mDownloadProgressView;

	private boolean mActivate;

	private TextView mRecordStatusText;

	private OnLiveStreamStatusCallback mOnLiveStreamStatusCallback;
	private String mOldResolution;

	private ImageView mButtonTakePicture;

	private ImageButton mButtonRecord;
    private boolean mLiveStreamBroadcastLiving = false;

    private File mRecordingFile; // temporary file of the running local recording

	public interface OnLiveStreamStatusCallback {
		void onLiveStreamStatusChanged(int status);
	}

	@Override
	public void onStartPreviewCallback(int ret,String deviceResolution) {
		Log.d("Vpai_CameraControlView", "StartPreview Callback ret = " + ret);
		mHandler.sendEmptyMessage(1003);
		if (ret == 0) {
			if(deviceResolution != null) {
				String phoneResolution = getCurResolution();
				// The camera's resolution is copied into the phone setting only when it differs
				// and the phone supports it. While a live broadcast runs, the phone setting is
				// kept and only the log records the mismatch.
				if(!(deviceResolution.equals(phoneResolution)) && SettingActivity.isPhoneResolutionSupported(deviceResolution)){
					// keep the phone setting while live streaming
					if(!mLiveStreamBroadcastLiving) {
						putCurResolution(deviceResolution);
						// Setting mOldResolution to the camera's value stops startPreview from
						// sending the same resolution back to the camera.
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

	@Override
	public void onStopPreviewCallback(int ret) {
		Log.d("Vpai_CameraControlView", "StopPreview Callback ret = " + ret);
		mHandler.sendEmptyMessage(1009);
	}

	@Override
	public void onStartRecordCallback(int ret, int recordtime, final String detail) {
		Log.d("Vpai_CameraControlView", "StartRecord Callback ret = " + ret + " recordtime = " + recordtime);
		if (ret == 0) {
			setTakePictureBtnVisible(false);
			// The start sound is played only when the state changes to 2. Repeated callbacks that
			// report record time do not replay it.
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
				mHandler.post(new Runnable() {
					public void run() {
						synchronized (this) {
							if (mRecorder == null) {

								// 檢查電池狀態
								if (isBatteryLow()) {
									// mRecordStatus is reset to 0 on each early exit, so the UI
									// does not stay in the recording state when the phone
									// recording never started.
									mRecordStatus = 0;
									Toast.makeText(mCxt, getResources().getString(R.string.battery_low_cannot_recorder), Toast.LENGTH_SHORT).show();
									return;
								}

								// 300000000L bytes is 300 MB, about 286 MiB. Below that the phone
								// recording is refused.
								if (Util.getAvailableSpace(Config.VPAI_CAMERA_PATH) < 300000000L) {
									mRecordStatus = 0;
									Toast.makeText(mCxt, R.string.recorder_low_storage, Toast.LENGTH_SHORT).show();
								}
								else {
									mRecorder = new FlexibleRecorder();

									Date date = new Date();
									SimpleDateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
									// The name is V + yyyy_MM_dd_HH_mm_ss + .mp4, so names sort by
									// start time. Two starts within the same second would get the
									// same name.
									String filename = Config.VPAI_CAMERA_PATH + "/V" + df.format(date) + ".mp4";

									mRecorder.setOutput(filename, 1);
									// The recorder writes to the output name plus ".tmp". This
									// field tracks that temporary file and is cleared whenever the
									// recorder is dropped.
									mRecordingFile = new File(filename+".tmp");

									SharedPreferences	sp = PreferenceManager.getDefaultSharedPreferences(getContext());
									// The stored resolution is "WIDTHxHEIGHT". For example,
									// "1920x960" gives width 1920 and height 960. A value without
									// an "x" would fail in split or parseInt.
									String []tmpRes = sp.getString("CAMERA_RESOLUTION", "1920x960").split("x");
									int width = Integer.parseInt(tmpRes[0]);
									int height = Integer.parseInt(tmpRes[1]);

									// 4194304 is 4 x 1024 x 1024.
									mRecorder.configureVideo(width, height, 25, 4194304, "video/avc", true);
									Log.d("Vpai_CameraControlView","recording width:"+width+",height:"+height);

									// The audio track is configured only when a short microphone
									// probe succeeds. Otherwise the recording is video only and
									// the user is told.
									if(hasAudioRecordPermission()) {
										mRecorder.configureAudio(2, 48000, 60000, 1, "audio/mp4a-latm", false);
									} else {
										Toast.makeText(mCxt, getResources().getString(R.string.audio_record_disable), Toast.LENGTH_SHORT).show();
									}
									mRecorder.startRecording(new MyListener());
								}
							}
							else {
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
			// -5 means the clip was too short. The UI is reset as for a normal stop, but a
			// different message is shown.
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

	private void downloadAndDeleteFile(String fileurl){
		final String downloadUrl = RemoteCameraConnectManager.instance().getServerDownloadUrl(fileurl);
		Log.d("Vpai_CameraControlView",  "onTakePictureCallback remoteurl: " + fileurl + ", forward url: " + downloadUrl);
		// The local file name is everything after the last "/" of the forwarded URL. For example,
		// ".../DCIM/P1.jpg" gives "P1.jpg".
		final String filename = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
		DownloadTask task = new DownloadTask(filename, downloadUrl, new HttpDownloadManager.OnDownloadListener() {

            @Override
            public void onDownloadStart(DownloadTask task) {
                Log.d("Vpai_CameraControlView", "onDownloadStart");
                mMainActivity.runOnUiThread(new Runnable(){

					@Override
					public void run() {
						if(mActivate && mDownloadProgressView.getVisibility() != View.VISIBLE){
		                	int[] location = new int[2];
		                	mMainView.getGalleryLocationOnScreen(location);
		                	mDownloadProgressView.initStranslateAnimation(location[0], location[1]);
		                	mDownloadProgressView.showPopupWindow(null);
		                }
						mHandler.removeMessages(1012);
						mHandler.sendEmptyMessageDelayed(1012, 10000);
					}

                });
            }

            @Override
            public void onDownloadEnd(DownloadTask task, boolean succeed) {
                Log.d("Vpai_CameraControlView", "onDownloadEnd success: " + succeed);
                if(succeed){
                    // The camera's copy is deleted only after a successful download, so a failed
                    // download never loses the photo.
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
							// A preview that was stopped for the transfer is restarted here,
							// before the popup is hidden.
							if (OTGSupportPhoneManager.instance().isStopPrevView()
									&& mWebSocketController != null) {
								mWebSocketController.startPreview();
							}

							boolean isHide = mDownloadProgressView.hidePopupWindow(new DownloadProgressView.MyAnimationListener() {
								public void onAnimationEnd() {
									Log.d("Vpai_CameraControlView", "onAnimationEnd() setEanble");
									mButtonTakePicture.setEnabled(true);
									mHandler.removeMessages(1012);
								}
							});

							// hidePopupWindow returns false when no hide animation runs. In that
							// case the button is re-enabled right away instead of in
							// onAnimationEnd.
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
							mHandler.sendEmptyMessageDelayed(1012, 100);
						}
					}

                });
            }

            @Override
            public void onDownloadProgress(DownloadTask task, int oprogress) {
                // Only every tenth percent is passed to the UI. The progress bar never moves
                // backwards, because a lower value than the one shown is ignored.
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

	@Override
	public void onTakePictureCallback(int ret, final String filename, final int flag) {
		Log.d("Vpai_CameraControlView", "takepicture Callback ret = " + ret + " filename = " + filename);
		// Message 1013 is posted when the capture begins. Removing it here means a result that has
		// arrived is not followed by that later message.
		mHandler.removeMessages(1013);
		if (ret == 0) {
			// If onTakingPicture already played the shutter sound, it is skipped here to avoid
			// playing it twice. The flag is then reset for the next shot.
			if(!mIsTakepictureSoundPlayed){
				SoundPoolUtil.playSound4Takepicture();
			}
			mIsTakepictureSoundPlayed = false;
			mMainActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					boolean isUsbCamera = RemoteCameraConnectManager.instance().isUsbCamera();
					// Flag 1 always downloads the photo. Flag -1 downloads only for a USB camera.
					// Any other flag leaves the file on the camera.
					if((flag == -1 && isUsbCamera) || (flag == 1)){
						downloadAndDeleteFile(filename);
					}
				}
	        });
		}
		else {
			mHandler.removeMessages(1012);
			mHandler.sendEmptyMessage(1012);
			printError(ret);
		}
	}
	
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
					// The download popup is dismissed after 10000 ms even if no download result
					// arrives. This keeps the popup from staying on screen.
					mHandler.sendEmptyMessageDelayed(1012, 10000);
				}
	        });
			mHandler.sendEmptyMessage(1013);
		}
	}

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
	 * The buffer is copied once into a new array so the same bytes can go to the streamer or
	 * player and also to the local recorder. Live streaming takes the frames instead of the
	 * on-screen player, so the preview is not fed while a broadcast runs. The recorder is fed on
	 * its own, whichever of those two got the data.
	 */
	@Override
	public void onVideoDataCallback(ByteBuffer data, int offset, int audio, int time) {
		byte[] d = new byte[data.remaining()];
		data.get(d);
		if (mLiveStreamBroadcastLiving && mStreamer!=null) {
            mStreamer.feedPesData(d, d.length, true, time);
		} else if (mActivate) {
            ((WebSocketMediaPlayer) mCameraView.getPlayer().getPlayer()).writeRawData(d, offset, audio, time);
        }
		if (mRecorder != null) {
			mRecorder.feedPesData(d, d.length, true, time);
		}
	}

	@Override
	public void onVideoError(int errorcode) {
		Log.d("Vpai_CameraControlView", "onVideoError: " + errorcode);
		Toast.makeText(mMainActivity, "onVideoError", Toast.LENGTH_SHORT).show();
		if(1 == errorcode) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			String curResolution = sp.getString("CAMERA_RESOLUTION", "1920x960");
			// Error 1 at 2048x1024 makes the view drop to 1920x960 and restart the preview.
			// Clearing mOldResolution forces startPreview to send the new size to the camera.
			// Other resolutions are left as they are.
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

	
	public void release() {

		if (mWebSocketController != null) {
			mWebSocketController.disconnect();
		}
	}
	
    private boolean hasAudioRecordPermission() {
	    boolean haspermission = true;
	    
		// The microphone is probed by opening a 48 kHz stereo 16-bit AudioRecord and starting and
		// stopping it. An IllegalStateException counts as no permission. The AudioRecord is
		// released on both paths.
		int bufferSizeInBytes = AudioRecord.getMinBufferSize(48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 48000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);
		try {
		    audioRecord.startRecording();
		    audioRecord.stop();
		} catch (IllegalStateException e) {
		    haspermission = false;
		}
		audioRecord.release();
		Log.d("Vpai_CameraControlView", "hasAudioRecordPermission:"+haspermission);
		return haspermission;
	}

	/**
	 * This runs under the same lock as the no-sdcard runnable. Either call stops a running phone
	 * recording. With no recording, a USB camera records on the phone. Any other camera is asked
	 * to toggle its own recording.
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
							// -1 means the recording was refused for low battery or low storage.
							// Every other path returns 0.
							return -1;
						}
						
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


	public int startPreview() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		String curResolution = sp.getString("CAMERA_RESOLUTION", "1920x960");
		
		// The resolution is sent to the camera only when it changed since the last preview.
		// mOldResolution must be non-null here, or this call throws.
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
			boolean isAudioOn = sp.getBoolean("CAMERA_AUDIO_FLAG", false);
			setAudioOn(isAudioOn ? 1 : 0);
		}
		 
		Log.d("Vpai_CameraControlView", "will start preview mWebSocketController:"+mWebSocketController);
		if (mWebSocketController != null) {
            
            // The spinner is shown through the handler so the view is touched on its thread. The
            // preview request itself is sent from the current thread.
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
}
