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

public class CameraControlView extends IPagerView implements View.OnClickListener,MyWebSocketListener,IGestureListener  {

    private final String TAG = "Vpai_CameraControlView";
    private VideoView mCameraView;
    MyWebSockeController mWebSocketController = null;
    private boolean mActivate = false;
    private int mConnectStatus = 0;
    private int mPreviewStatus = 0;
    private int mRecordStatus = 0;
    private boolean mCancelWifiConnection = false;
    private boolean mIsFullScreen = false;
    private ImageView mBatteryView;
    private DisplayModeSwitcher mDisplayModeSwitcher;
    private HorizontalImageText mDisplayModeViews[] = new HorizontalImageText[2];
    
    private final int VIDEO_FPS_CONSTANT = 25;
    /**
     * 4194304 bits per second is 4 Mbit/s, used together with 25 fps H.264.
     */
    private final int VIDEO_BITRATE_CONSTANT = 4194304;
    private final String VIDEO_MIME = "video/avc"; // H.264 Advanced Video
    private final int AUDIO_CHANNELS = 2;
    private final int AUDIO_SAMPLERATE = 48000;
    /**
     * Stereo AAC at 48 kHz with 60,000 bits per second.
     */
    private final int AUDIO_BITRATE = 60000;
    private final String AUDIO_MIME = "audio/mp4a-latm"; // AAC
        
    private File mRecordingFile = null;
    private FlexibleRecorder mRecorder = null;
    private LiveStreamer mStreamer = null;
    private View mConnectView;
    private View mPlayerModeView;
    private ImageView mButtonTakePicture;
    private ImageButton mButtonRecord;
    private TextView mRecordStatusText;
    private VPaiMainView mMainView;
    private MainActivity mMainActivity;
    private String mOldResolution = "";
    private boolean mDeviceDiscoveryInit = false;
    // live stream
    private int mLiveStreamType = 0;
    private String mLiveStreamBroadcastId = null;
    private String mLiveStreamBroadcastTitle = null;
    private long mLiveStreamBroadcastPublishTime = 0;
    private String mLiveStreamBroadcastWatchUrl = null;
    private boolean mLiveStreamBroadcastLiving = false;
    private LinearLayout mControlview;

    private ProgressDialog mProgressDialog = null;
    private AlertDialog mShowliveDlg = null;
    private int mBatteryLow = -1;
    private boolean mIsVolumeKeyDown = false;
    private long mKeyDownTime = 0;
    // last recording minute at which the free storage and file size were checked
    private int mCheckStorageTime = 0;
    private DownloadProgressView mDownloadProgressView;
    
    /**
     * add for location
     */
    private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			// When a provider becomes enabled, its last known location is pushed right away rather
			// than waiting for the first update.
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
	 * All UI updates from callbacks arrive here on the handler's thread. Message codes run from
	 * 1000 to 1013.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An error always resets the record status to 0. The record button icon and time text
			// are reset only when recording was active (status 2).
			case 1000: // MSG_CODE_ERROR
				String errstr = (String) msg.obj;
				Log.d(TAG,"MSG_CODE_ERROR: " + errstr);
				if (mRecordStatus == 2) {
				    mRecordStatusText.setVisibility(View.GONE);
				    mButtonRecord.setImageDrawable(getContext().getResources().
				                             getDrawable(R.drawable.btn_start_record));
				}
				mRecordStatus = 0;
				Toast.makeText(mMainActivity, errstr, Toast.LENGTH_SHORT).show();
				break;
			// A timeout cancels a pending found-device message so a late discovery does not start
			// a connection.
			case 1001: // MSG_CODE_TIMEOUT
				Log.i(TAG,"MSG_CODE_TIMEOUT");
				mHandler.removeMessages(1002);
				break;
			case 1002: // MSG_CODE_FOUND_DEVICE
			    Log.i(TAG,"MSG_CODE_FOUND_DEVICE");
				mHandler.removeMessages(1001);
				if(!mLiveStreamBroadcastLiving) {
				    if (mConnectStatus!=2)
				        mCameraView.mProgressBar.setVisibility(View.VISIBLE);
				    
				    showPreviewContent();
				    Log.d(TAG, "mConnectStatus:"+mConnectStatus+", mActivate:"+mActivate);
				    // Connection starts only when disconnected, active and a server has been
				    // chosen. Otherwise the found message only refreshes the preview content.
				    if(mConnectStatus == 0 && mActivate && mMainView!=null && 
				            mMainView.mConnectedServerInfo!=null) {
				        connectToVpai();
				        NetworkListener.ServerInfo serverinfo=mMainView.mConnectedServerInfo;
				        if (serverinfo!=null) {
				            // A "usbdevice" address is not dialled directly. The control port is
				            // reached through the TCP proxy's forward address, and the activity
				            // orientation is forced to 9 both on the activity and in Config.
				            if (serverinfo.ipAddr.equals("usbdevice")) {
				                String ctrlAddr=TCPProxy.instance().getForwardAddress(serverinfo.ipAddr, ""+serverinfo.ctrlPort);
				                RemoteCameraConnectManager.instance().connectServer(ctrlAddr);
				                Activity a = (Activity)getContext();
				                a.setRequestedOrientation(9);
				                Config.instance().setRequestedOrientation(9);
				            }else {
				                RemoteCameraConnectManager.instance().connectServer(mMainView.mConnectedServerInfo.ipAddr, 
                                    mMainView.mConnectedServerInfo.ctrlPort);
				            }
				        }
				    }
				} else {
				    showLiveStreamContent();
				}
				break;
			case 1003: // media opened
			    mCameraView.setVisibility(View.VISIBLE);
                mCameraView.mProgressBar.setVisibility(View.GONE);
                showPlayerModeView(View.VISIBLE);
                // tell to the timeout handler, we already open media successfully
                mHandler.removeMessages(1001);
			    break;
			case 1004: // record ok
			    mRecordStatusText.setVisibility(View.GONE);
                Toast.makeText(getContext(),getContext().getString(R.string.record_ok),
                                 Toast.LENGTH_SHORT).show();
                mButtonRecord.setImageDrawable(getContext().getResources().
                                               getDrawable(R.drawable.btn_start_record));
                break;
			case 1005: // record time
			    Log.d(TAG, "recordtime: "+msg.arg1);
			    mRecordStatusText.setVisibility(View.VISIBLE);
			    String timeval=Util.secToTime(msg.arg1);
			    Log.d(TAG, "timeval="+timeval);
			    mRecordStatusText.setText(timeval);
			    mButtonRecord.setImageDrawable(getContext().getResources().
                                            getDrawable(R.drawable.btn_stop_record));
			    // The recorder and file fields may be cleared elsewhere, so they are tested and
			    // cleared while holding this handler's lock.
			    synchronized(this) {
			        if(mRecorder!=null && mRecordingFile!=null) {
    			        int minute=msg.arg1/60;
    			        // Comparing whole minutes against the last checked minute keeps the
    			        // storage query and file length call to one per minute instead of one per
    			        // tick. For example, arg1 = 125 gives minute 2, which is checked only if
    			        // the last check was minute 1 or earlier.
    			        if (minute>mCheckStorageTime) {
    			            long space=Util.getAvailableSpace(Config.VPAI_CAMERA_PATH);
    			            Log.d(TAG, "file size:"+mRecordingFile.length()+",max size:1937768448");
    			            // Recording stops when free space drops below 300,000,000 bytes or the
    			            // file reaches 1,937,768,448 bytes. Both limits are checked at most
    			            // once per new recording minute, so a file can grow past the size
    			            // limit by up to one minute of data before it is caught.
    			            if((space<300000000L) || (mRecordingFile.length()>=1937768448L)) {
    			                mRecorder.stopRecording();
    			                // The recorder and file are cleared after stopping so that later
    			                // ticks skip the storage check entirely.
    			                mRecorder=null;
    			                mRecordingFile=null;
    			                if (space<300000000L) {
    			                    Toast.makeText(mCxt, R.string.recorder_low_storage,Toast.LENGTH_SHORT).show();
    			                } else {
    			                    Toast.makeText(mCxt, "recording stopped because file is too large",Toast.LENGTH_SHORT).show();
    			                }
    			            } 
    			            mCheckStorageTime=minute;
    			        }
    			        break;
			        }
			    }
			    break;
			case 1006: // MSG_CODE_MEDIA_CONNECTED
		        Log.d(TAG,"MSG_CODE_MEDIA_CONNECTED");
		        mCameraView.mProgressBar.setVisibility(View.VISIBLE);
				break;
			case 1007: // media closed
				mBatteryView.setVisibility(View.INVISIBLE);
				mPlayerModeView.setVisibility(View.GONE);
				
				// The disconnect toast is not shown for USB cameras.
				if (!RemoteCameraConnectManager.instance().isUsbCamera()) {
				    Toast.makeText(getContext(),getContext().getString(
				            R.string.error_disconnect),Toast.LENGTH_SHORT).show();
				}
				showUnConnectedWifiContent();
				stopCountdown();
				break;
			case 1008: // refresh battery
				// Pending refreshes are removed first, so that each 1008 leaves at most one
				// follow-up queued.
				mHandler.removeMessages(1008);
				if (RemoteCameraConnectManager.instance() == null) {
					Log.d(TAG, "RemoteCameraConnectManager has destory");
					break;
				}
				
				// Battery level maps to four icons: 21 or less, 22 to 50, 51 to 90, and above 90.
				// An externalpower value of 1 or 2 shows the adapter icon, and any other value
				// leaves the icon unchanged.
				if (mConnectStatus == 2 && mActivate) {
					DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
					int battery;
					
					if (devinfo != null) {
						battery = devinfo.remainbattery;
						switch (devinfo.externalpower) {
						case 0:
							if (battery <= 21)
								mBatteryView.setImageResource(R.drawable.battery0);
							else if (battery > 21 && battery <= 50)
								mBatteryView.setImageResource(R.drawable.battery1);
							else if (battery > 50 && battery <= 90)
								mBatteryView.setImageResource(R.drawable.battery2);
							else if (battery > 90)
								mBatteryView.setImageResource(R.drawable.battery3);
							break;
						case 1:
						case 2:
							mBatteryView.setImageResource(R.drawable.battery_adp);
							break;
						}
						
						Log.d(TAG, "refresh externalpower="+devinfo.externalpower+",battery="+battery);
					}
					
					// The battery icon stays hidden in full screen and for USB cameras.
					if (!mIsFullScreen && !RemoteCameraConnectManager.instance().isUsbCamera()) {
						mBatteryView.setVisibility(View.VISIBLE);
					}
										
				} else if (mConnectStatus != 2) {
					mBatteryView.setVisibility(View.INVISIBLE);
				}
				
				// The refresh repeats every 10 seconds, but not for USB cameras, where it runs
				// only when triggered.
				if (!RemoteCameraConnectManager.instance().isUsbCamera()) {
					mHandler.sendEmptyMessageDelayed(1008, 10000);
				}
				break;
			// If a live broadcast is running, the live content is shown. Otherwise the view
			// returns to the connect screen with the player hidden.
			case 1009: // connect overtime
                if(mLiveStreamBroadcastLiving) {
                    showLiveStreamContent();
                } else {
                    mConnectView.setVisibility(View.VISIBLE);
                    mCameraView.setVisibility(View.GONE);
                    mCameraView.mProgressBar.setVisibility(View.GONE);
                    mPlayerModeView.setVisibility(View.GONE);
                }
                stopCountdown();
				break;
			case 1010: // resolution tips
				String changeTips = getContext().getString(R.string.change_camera_resolution) + "1920x960";
				Toast.makeText(mMainActivity, changeTips, Toast.LENGTH_LONG).show();
				break;
			// After a period without interaction, the player controls and the display mode popup
			// are hidden, but only while the view is active and the controls are showing.
			case 1011: // no operation check
				if (mActivate && mPlayerModeView != null && mPlayerModeView.getVisibility()==View.VISIBLE) {
				    mPlayerModeView.setVisibility(View.GONE);
				    mDisplayModeSwitcher.closePopup();
				}
				mHandler.removeMessages(1011);
				break;
			case 1012: // take picture timeout
			    mHandler.removeMessages(1012);
			    // While the view is inactive, the timeout re-arms itself every second, so the
			    // picture button is re-enabled only once the view is active again.
			    if (!mActivate) {
			        mHandler.sendEmptyMessageDelayed(1012, 1000);
			    } else {
    			    // Some OTG phones stop preview while taking a picture, so preview is restarted
    			    // here when the timeout fires.
    			    if (OTGSupportPhoneManager.instance().isStopPrevView()) {
    			        if (mWebSocketController != null) {
    			            mWebSocketController.startPreview();
    			        }
    			    }
    			    if (mDownloadProgressView.getVisibility() == View.VISIBLE) {
    			        mDownloadProgressView.setUnVisibility();
    			    }
    			    mButtonTakePicture.setEnabled(true);
    			    Log.d(TAG, "TakePicture() Timeout to setEnable button");
			    }
			    break;
			case 1013: // take picture progress
			    if (mDownloadProgressView.getVisibility() == View.VISIBLE) {
			        int curProgress = mDownloadProgressView.getProgress();
			        // The progress bar advances by 1 every 500 ms but stops at 50. That caps the
			        // simulated part at about 25 seconds, and the rest must come from real
			        // progress.
			        if (curProgress < 50) {
			            mDownloadProgressView.setProgress(curProgress + 1);
			            sendEmptyMessageDelayed(1013, 500);
			        }
			    }
			    break;
			}
		}
	};
    
    private NetworkListener.ServerFoundCallBack mVpaiDiscoveryFoundCallBack = new NetworkListener.ServerFoundCallBack() {

        @Override
        public void serverNotify(ArrayList<NetworkListener.ServerInfo> list, boolean type) {
        	// Discovery results are ignored unless the view is disconnected (status 0), so a
        	// rescan cannot switch servers during an active connection.
        	if (mConnectStatus!=0)
        		return;
        	
			for (NetworkListener.ServerInfo info : list) {
				// A USB device entry wins over any Wi-Fi server in the same list and is selected
				// without looking at the network name.
				if (info.ipAddr.equals("usbdevice")) {
					Log.d(TAG, "set new  mConnectedServerInfo");
					mMainView.mConnectedServerInfo = info;
					CameraControlView.this.mHandler.removeMessages(1001);
					CameraControlView.this.mHandler.removeMessages(1002);
					CameraControlView.this.mHandler.sendEmptyMessage(1002);
					return;
				}
			}
			
			String currentSerialNo = null;
			ConnectivityManager connectivity = (ConnectivityManager) getContext()
			        .getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
			    NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			    if (networkInfo == null)
			        return;
			    currentSerialNo = networkInfo.getExtraInfo();
			    if (currentSerialNo != null) {
			        // The active network's extra info is reduced to a serial fragment by dropping
			        // the "720vpai-" prefix and turning quotes into spaces before trimming. For
			        // example, "\"720vpai-AB12\"" becomes "AB12".
			        currentSerialNo = currentSerialNo.replace("720vpai-","").replaceAll("\"", " ").trim();
			    }
			}
			
			NetworkListener.ServerInfo selectServerInfo = null;
			// The first preference is a server whose serial number contains the current network's
			// serial fragment. Entries with an empty serial number or name are never chosen.
			if (currentSerialNo != null && !currentSerialNo.isEmpty()) {
				for (NetworkListener.ServerInfo info : list) {
					if (!"".equals(info.serialNo) && !"".equals(info.name)) {
						Log.d(TAG, "info.serialNo = "+info.serialNo+" info.name = "+info.name);
						if(info.serialNo.contains(currentSerialNo)) {
							selectServerInfo = info;
							break;
						}
					}
				}
			}
			
			// If no server matches the network, the first server with a non-empty serial number
			// and name is used.
			if(selectServerInfo==null) {
			    for (NetworkListener.ServerInfo info : list) {
                    if (!"".equals(info.serialNo) && !"".equals(info.name)) {
                        selectServerInfo = info;
                        break;
                    }
                }
			}
		
			// A server is not selected when Wi-Fi connection was cancelled. Pending timeout and
			// found messages are removed before 1002 is sent, so only one found-device message is
			// queued.
			if (selectServerInfo != null && !mCancelWifiConnection) {
				Log.d(TAG, "set new  mConnectedServerInfo");
				mMainView.mConnectedServerInfo = selectServerInfo;
				CameraControlView.this.mHandler.removeMessages(1001);
				CameraControlView.this.mHandler.removeMessages(1002);
				CameraControlView.this.mHandler.sendEmptyMessage(1002);
			}
        }
    };
   
    private Runnable mCountdownWork = new Runnable() {
    	@Override
    	public void run() {
    		countdown();
    	}
    };
    
    private OnLiveStreamStatusCallback mOnLiveStreamStatusCallback;
     
    private MediaWebSocketClient.OnWebsocketMessageCallback mLiveStatusCb = new MediaWebSocketClient.OnWebsocketMessageCallback() {

        @Override
        public void onMessageResult(String msg) {
            try {
                // 用于check当前服务端是否正处于直播模式
                JSONObject jso = new JSONObject(msg);
                // A missing "ret" field counts as -1 and a missing "status" as 2, so an incomplete
                // reply is treated as preview mode. Live mode needs ret 0 and any status other
                // than 2.
                int ret = jso.optInt("ret", -1);
                int status = jso.optInt("status", 2);
                if(ret==0 && status!=2) {
                    Log.d(TAG, " live mode");
                    mLiveStreamBroadcastLiving = true;
                    // getString throws if "streamid" is absent. Control then moves to the JSON
                    // error path, with the living flag already set to true.
                    mLiveStreamBroadcastId = jso.getString("streamid");
                    mLiveStreamBroadcastTitle = jso.optString("title", null);
                    try {
                        // A publish time that cannot be parsed leaves the previous value in place.
                        String time = jso.optString("publishtime", "0");
                        mLiveStreamBroadcastPublishTime = Long.parseLong(time);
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
                if(!mLiveStreamBroadcastLiving) {
                    mControlview.setVisibility(View.VISIBLE);
                    setTakePictureBtnVisible(true);
                    setRecordBtnVisible(true);
                    setRecentBtnVisible(true);
                }
            } catch (JSONException e) {
                Log.w(TAG, "onMessage bad json: message = " + msg);
                // On malformed JSON, button visibility follows the last known live flag. The
                // recent button stays hidden for USB cameras.
                if(mLiveStreamBroadcastLiving) {
                    setTakePictureBtnVisible(false);
                    setRecentBtnVisible(false);
                } else {
                    mControlview.setVisibility(View.VISIBLE);
                    setTakePictureBtnVisible(true);
                    setRecordBtnVisible(true);
                    if (RemoteCameraConnectManager.instance().isUsbCamera()) {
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

    private final Context mCxt;
    private final LocationManager mLocationManager;


    public CameraControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mCxt = context;
        mLocationManager = (LocationManager) mCxt.getSystemService(Context.LOCATION_SERVICE);
        // The location manager must be assigned before initView, because the location listener
        // reads it.
        initView(); 
    }
}
