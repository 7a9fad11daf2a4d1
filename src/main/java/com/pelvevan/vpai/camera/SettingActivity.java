/*
 * Presents a camera settings screen with a video resolution chosen from a dialog list, an audio
 * flag, read-only device details and a second panel for changing the camera's Wi-Fi hotspot
 * password; the resolution and audio choices are kept in the default shared preferences. Most
 * actions first ask RemoteCameraConnectManager whether the camera is attached over USB, and then
 * refuse, disable or hide the features that need a network camera. Callbacks from sockets and
 * worker threads reach the views through mHandler, either as posted Runnables or as what-coded
 * messages that drive the authorization progress dialog. Authorization takes one of two paths. A
 * USB camera posts a registration over HTTP, then sends the returned checksum back to the camera
 * in a second WebSocket devicereg request; a network camera sends the registration over the
 * WebSocket directly.
 */
package com.pelvevan.vpai.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VpaiWebSocketClient.VPaiWebSocketResult;
import com.pelvevan.vpai.update.DeviceInfo;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity {
	private static final String TAG = "VPAI_SettingActivity";
	/**
	 * Preference key for the chosen resolution string; readers fall back to
	 * CAMERA_RESOLUTION_1920X960 when nothing is stored.
	 */
	public static final String CAMERA_RESOLUTION = "CAMERA_RESOLUTION";
	/**
	 * Preference key for the audio boolean; readers treat a missing value as false.
	 */
	public static final String CAMERA_AUDIO_FLAG = "CAMERA_AUDIO_FLAG";
	public static final String CAMERA_RESOLUTION_1920X960 = "1920x960";
	public static final String CAMERA_RESOLUTION_2048X1024 = "2048x1024";
	private ToggleButton mAudioSwitch;
	/**
	 * The two panels swapped by animation; while mConfigHotpotPasswdView is VISIBLE, back and home
	 * return to the settings panel instead of leaving the activity.
	 */
	private View mCameraSettingView, mConfigHotpotPasswdView;
	/** 更新相机热点密码 **/
	private TextView mHotpotPasswdTips, mHotpotPasswdSwitchView, mCameraInternetInabledView;
	private EditText mHotpotPasswdEdit;
	/**
	 * True while the password field shows plain text; reset to false every time the password panel
	 * opens.
	 */
	private boolean mPasswdVisiable = false;
	/**
	 * Set in onDestroy so that device-info callbacks arriving late leave the views untouched.
	 */
	private boolean mIsDestory = false;
	/**
	 * Cleared to zero when mHandler receives MSG_CLICK_STEPS.
	 */
	private int mClickCount = 0;
	private boolean mAuthorized = false;
	private TextView deviceTypeView;
	private TextView deviceSerialNoView;
	private RelativeLayout deviceSerialNoLayout;
	private TextView deviceVersionView;
	private TextView deviceSDCapacityView;
	private TextView mTxtResolution;
	private Dialog mResolutionDialog;
	private ResolutionListAdapter mResolutionListAdapter;
	private Toast mAuthorizeToast;
	private AlertDialog mDialogManufactory;
	/**
	 * Created lazily on the first authorization and reused afterwards; its dismiss listener
	 * removes any pending MSG_AUTHORIZE_TIMEOUT.
	 */
	private ProgressDialog mDialogAuthorize;
	/**
	 * What-codes understood by mHandler below; they drive the authorization progress dialog and
	 * the click counter.
	 */
	private final int MSG_AUTHORIZE_RESPONSE = 100;
	private final int MSG_AUTHORIZE_TIMEOUT = 101;
	private final int MSG_AUTHORIZE_INFO = 102;
	private final int MSG_PROGRESSDIALOG_DISMISS = 103;
	private final int MSG_CLICK_STEPS = 104;

	/**
	 * Preference keys that hold the last accepted authorization name and code, used to prefill the
	 * authorization dialog.
	 */
	private final String KEY_AUTHORIZE_NAME = "authorize_name";
	private final String KEY_AUTHORIZE_CODE = "authorize_code";
	
	/**
	 * Created while the activity is constructed on the main thread, so every message and Runnable
	 * sent here runs on the UI thread. This lets worker and socket callbacks touch views safely.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_AUTHORIZE_RESPONSE:
				Bundle data = msg.getData();
				if(data != null){
					// Hands the manufactory name and the raw HTTP body, sent by the USB worker
					// thread, to authorizeResult on the UI thread.
					authorizeResult(data.getString("manufactory"),  data.getString("data"));
				}
				break;
			case MSG_AUTHORIZE_TIMEOUT:
				// After a timeout the dialog shows the timeout text for 1200 ms before it is
				// dismissed.
				mDialogAuthorize.setMessage(getString(R.string.authorize_timeout));
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 1200);
				break;
			case MSG_AUTHORIZE_INFO:
				// Drops any other queued info messages, so the text shown is the one carried by
				// this message.
				removeMessages(MSG_AUTHORIZE_INFO);
				if (mDialogAuthorize != null) {
					data = msg.getData();
					if (data != null) {
						// The text is rendered as HTML, so tips from resources or a server servmsg
						// may carry simple markup.
						mDialogAuthorize.setMessage(Html.fromHtml(data.getString("text")));
					}
				}
				break;
			case MSG_PROGRESSDIALOG_DISMISS:
				if(mDialogAuthorize != null){
					mDialogAuthorize.dismiss();
				}
				break;
			case MSG_CLICK_STEPS:
				mClickCount = 0;
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ActionBar a = getActionBar();
		if(a != null){
			a.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
			setActionBarMidtitleAndUpIndicator(getString(R.string.camera_setting), R.drawable.back);
		}
		initView();
	}
	
	/**
	 * Binds all views, fills them from shared preferences and the cached device info, and installs
	 * the click and toggle listeners. USB cameras get reduced behaviour throughout.
	 */
	private void initView() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		mCameraSettingView = findViewById(R.id.camera_setting_view);
		mConfigHotpotPasswdView = findViewById(R.id.config_hotpot_passwd_view);
		mCameraInternetInabledView = (TextView) findViewById(R.id.camera_internet_enabled);
		mHotpotPasswdTips = (TextView) findViewById(R.id.update_hotpot_passwd_tips);
		mHotpotPasswdEdit = (EditText) findViewById(R.id.hotpot_passwd_edittext);
		mHotpotPasswdSwitchView = (TextView) findViewById(R.id.show_hidden_passwd_view);
		mHotpotPasswdSwitchView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between masked and plain text; the label always names the action the
				// next tap will take, so a plain field shows the "hide" text.
				if (mPasswdVisiable) {
					mHotpotPasswdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					mHotpotPasswdSwitchView.setText(getString(R.string.show_passwd_character));
				} else {
					mHotpotPasswdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mHotpotPasswdSwitchView.setText(getString(R.string.hidden_passwd_character));
				}
				mPasswdVisiable = !mPasswdVisiable;
				// Redraws the field so the new transformation shows at once.
				mHotpotPasswdEdit.postInvalidate();
			}
		});
		
		// The resolution picker is a ListView built in code and placed inside an AlertDialog. Its
		// rows appear in the order added, 2048x1024 first.
		ListView listView = new ListView(this);
		listView.setDividerHeight(1);
		listView.setDivider(getResources().getDrawable(R.drawable.white));
		ArrayList<String> listData = new ArrayList<String>();
		listData.add(CAMERA_RESOLUTION_2048X1024);
		listData.add(CAMERA_RESOLUTION_1920X960);
		
		// The adapter marks the stored resolution as checked, or 1920x960 when none has been
		// saved.
		mResolutionListAdapter = new ResolutionListAdapter(listData, this, sp.getString(CAMERA_RESOLUTION, CAMERA_RESOLUTION_1920X960));
		
		listView.setAdapter(mResolutionListAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The tapped row's string is checked in the list, shown in the settings row and
				// written with commit, which stores it synchronously before the dialog closes.
				String item = (String) mResolutionListAdapter.getItem(arg2);
				mResolutionListAdapter.setCurrent(item);
				mTxtResolution.setText(item);
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor ed = sp.edit();
				ed.putString(CAMERA_RESOLUTION, item);
				ed.commit();
				mResolutionDialog.dismiss();
			}
		});
		
		// Assigned after the item listener above is created; that listener reads it only when a
		// row is tapped, by which time it is set.
		mTxtResolution = (TextView) findViewById(R.id.txt_resolution);
		mTxtResolution.setText(sp.getString(CAMERA_RESOLUTION, CAMERA_RESOLUTION_1920X960));
		
		AlertDialog.Builder _builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK);
		_builder.setTitle(R.string.video_resolution);
		_builder.setView(listView);

		mResolutionDialog = _builder.create();
		
		findViewById(R.id.view_resolution).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a USB camera the resolution cannot change while CameraControlView reports
				// recording; the user gets a tip and the dialog stays closed.
				if(RemoteCameraConnectManager.instance().isUsbCamera()) {
					CameraControlView cameraControl = (CameraControlView) RemoteCameraConnectManager.instance().getCameraControlView();
					if(cameraControl.isRecording()) {
						Toast.makeText(SettingActivity.this, getString(R.string.recording_resolution_tip), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Checking isShowing stops a second tap from showing the dialog again.
				if(!mResolutionDialog.isShowing()) {
					mResolutionDialog.show();
				}
			}
		});
		
		mAudioSwitch = (ToggleButton) findViewById(R.id.swith_audio);
		// USB cameras get the switch forced off and disabled without touching the stored flag;
		// otherwise the switch mirrors the stored value, false by default.
		boolean enableAudio = sp.getBoolean(CAMERA_AUDIO_FLAG, false);
		boolean isUsbCamera = RemoteCameraConnectManager.instance().isUsbCamera();
        if(!isUsbCamera) {
        	mAudioSwitch.setEnabled(true);
    		if(enableAudio) {
    			mAudioSwitch.setToggleOn();
    		} else {
    			mAudioSwitch.setToggleOff();
    		}
        } else {
        	mAudioSwitch.setToggleOff();
        	mAudioSwitch.setEnabled(false);
        }
		
		mAudioSwitch.setOnToggleChanged(new OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// The USB check is repeated at toggle time; for a USB camera only a toast appears
				// and the stored flag keeps its value.
				if(RemoteCameraConnectManager.instance().isUsbCamera()) {
					Toast.makeText(getApplicationContext(), getString(R.string.not_support_function), Toast.LENGTH_SHORT).show();
				} else {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor ed = sp.edit();
					// The toggle state is stored as given, so the next visit shows the same
					// position.
					if(on) {
						ed.putBoolean(CAMERA_AUDIO_FLAG, true);
					} else {
						ed.putBoolean(CAMERA_AUDIO_FLAG, false);
					}
					ed.commit();
				}
			}
		});
		
		findViewById(R.id.config_camera_internet_view).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Camera internet setup opens WiFiListActivity only for a non-USB camera.
				if(RemoteCameraConnectManager.instance().isUsbCamera()) {
					Toast.makeText(getApplicationContext(), getString(R.string.not_support_function), Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(SettingActivity.this, WiFiListActivity.class);
					startActivity(intent);
				}
			}
		});
		
		findViewById(R.id.config_hotpot_passwd_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(RemoteCameraConnectManager.instance().isUsbCamera()) {
					Toast.makeText(getApplicationContext(), getString(R.string.not_support_function), Toast.LENGTH_SHORT).show();
				} else {
					// Opening the password panel needs three things: a non-USB camera, a connected
					// Wi-Fi network, and an SSID that contains "720VPAI" with letters compared in
					// upper case. WifiInfo may return the SSID inside double quotes, which
					// contains still matches.
					if (!isWifiNetworkConnected()) {
						Toast.makeText(SettingActivity.this, getString(R.string.err_wifi_not_available), Toast.LENGTH_SHORT).show();
					} else {
						String curWifiSsid = getConnectedWifiSsid();
						Log.d(TAG, "curWifiSsid: " + curWifiSsid + ", upper: " + curWifiSsid.toUpperCase());
						if (!curWifiSsid.toUpperCase().contains("720VPAI")) {
							Toast.makeText(SettingActivity.this, 
									getString(R.string.err_not_open_camera_wifi), Toast.LENGTH_SHORT).show();
						} else {
							// The password panel slides in while the settings panel plays its exit
							// animation; onBackPressed plays the reverse pair.
							mConfigHotpotPasswdView.setAnimation(AnimationUtils.loadAnimation(SettingActivity.this, R.anim.view_enter));
							mCameraSettingView.startAnimation(AnimationUtils.loadAnimation(SettingActivity.this, R.anim.view_exit));
							mConfigHotpotPasswdView.setVisibility(View.VISIBLE);
							// The one-argument overload removes the up arrow and shows the cancel
							// title while the password panel is open.
							setActionBarMidtitleAndUpIndicator(getString(R.string.hotpot_passwd));
							mHotpotPasswdTips.setText(getString(R.string.update_hotpot_passwd_tips, getConnectedWifiSsid()));
							// Each opening starts from an empty, masked field so an earlier entry
							// is not left visible.
							mHotpotPasswdEdit.setText("");
							mHotpotPasswdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
							mHotpotPasswdSwitchView.setText(getString(R.string.show_passwd_character));
							mPasswdVisiable = false;
							mHotpotPasswdEdit.postInvalidate();
						}
					}
				}
			}
		});
		
        deviceTypeView = (TextView) findViewById(R.id.device_type);
        deviceSerialNoView = (TextView) findViewById(R.id.device_serialno);
        deviceSerialNoLayout = (RelativeLayout)findViewById(R.id.device_serialno_layout);
        deviceVersionView = (TextView) findViewById(R.id.device_version);
        deviceSDCapacityView = (TextView) findViewById(R.id.device_sdcard_capacity);
		// A cached DeviceInfo is shown at once. Otherwise it is requested, parsed with
		// onDevicesInfo, read back from the cache and posted to the UI thread, because the
		// WebSocket result may arrive on another thread.
		if(RemoteCameraConnectManager.instance() != null) {
	        if(RemoteCameraConnectManager.instance().isUsbCamera()) {
	        	deviceSDCapacityView.setVisibility(View.GONE);
	        }

			final DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
			if(devinfo != null){
				showDeviceInfo(devinfo);
			} else {
				RemoteCameraConnectManager.instance().getDeviceInfo(new VPaiWebSocketResult(){
					@Override
					public void onMessageResult(String json) {
						RemoteCameraConnectManager.instance().onDevicesInfo(json);
						final DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showDeviceInfo(devinfo);
							}
						});
					}
				});
			}
		}
		
		// Checks run in a fixed order before sending: non-USB camera, Wi-Fi connected, camera web
		// server connected, password not empty, then at least 8 characters. The first failing
		// check shows its toast and stops.
		findViewById(R.id.update_hotpot_passwd_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(RemoteCameraConnectManager.instance().isUsbCamera()) {
					Toast.makeText(getApplicationContext(), getString(R.string.not_support_function), Toast.LENGTH_SHORT).show();
				} else {
					if (!isWifiNetworkConnected()) {
						Toast.makeText(SettingActivity.this, getString(R.string.err_wifi_not_available), Toast.LENGTH_SHORT).show();
					} else if(!RemoteCameraConnectManager.instance().isConnectWebServer()) {
						Toast.makeText(SettingActivity.this, getString(R.string.error_not_connect_camera), Toast.LENGTH_SHORT).show();
					} else {
						// Leading and trailing spaces are removed before the length check, so "
						// abc  " counts as 3 characters and is rejected.
						String passwd = mHotpotPasswdEdit.getText().toString().trim();
						if (passwd.isEmpty()) {
							Toast.makeText(SettingActivity.this, getString(R.string.input_passwd), Toast.LENGTH_SHORT).show();
						} else {
							// Eight characters is the minimum length of a WPA2 passphrase.
							if (passwd.length() < 8) {
								Toast.makeText(SettingActivity.this, getString(R.string.err_invalid_passwd_length), 
										Toast.LENGTH_SHORT).show();
							} else {
								// save passwd
								RemoteCameraConnectManager.instance().setWifiApInfo(passwd, new VPaiWebSocketResult() {
									@Override
									public void onMessageResult(final String json) {
										Log.d(TAG, "setWifiApInfo onMessageResult: " + json);
										final String fjson = json;
										// The reply is parsed on the UI thread because the result
										// branches show toasts and start activities.
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												try {
													JSONObject jsono = new JSONObject(fjson);
													// A "ret" of 0 means the camera accepted the
													// password. getInt throws when "ret" is missing or
													// not a number, which lands in the JSONException
													// branch and shows the error toast.
													int ret = jsono.getInt("ret");
													if (ret != 0) {
														Toast.makeText(SettingActivity.this, 
																getString(R.string.err_update_camera_wifi_passwd), Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(SettingActivity.this, 
																getString(R.string.ok_update_camera_wifi_passwd), Toast.LENGTH_SHORT).show();
														// On success the system Wi-Fi settings open and this
														// activity finishes.
														startActivityForResult(
																new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1);
														finish();
													}
												} catch (JSONException jsone) {
													jsone.printStackTrace();
													Toast.makeText(SettingActivity.this, 
															getString(R.string.err_update_camera_wifi_passwd), Toast.LENGTH_SHORT).show();
												} catch (Exception e) {
													// Exceptions other than JSONException are only
													// logged; no toast is shown.
													Log.d(TAG, "setWifiApInfo Exception:" + e.getMessage());
												}
											}
										});
									}
								});
							}
						}
					}
				}
			}
		});
		
		// USB cameras hide the network, audio and SD card sections entirely.
		if(RemoteCameraConnectManager.instance().isUsbCamera()) {
			findViewById(R.id.camera_network_view).setVisibility(View.GONE);
			findViewById(R.id.audio_switch_view).setVisibility(View.GONE);
			findViewById(R.id.camera_sdcard_view).setVisibility(View.GONE);
		}
		// The orientation comes from the shared Config instance.
		setRequestedOrientation(Config.instance().getRequestedOrientation());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(RemoteCameraConnectManager.instance() != null) {
			DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
			showDeviceInfo(devinfo);
		}
	}


	@Override
	protected void onDestroy() {
		mIsDestory = true;
		super.onDestroy();
	}
	
	/**
	 * Settings-panel form of the action bar: an up arrow drawn from upRes, the "back" string as
	 * the bar title and the real title centred in a custom TextView.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title, int upRes) {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			// setHomeAsUpIndicator exists from API 18 on; older systems keep the default up arrow.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				bar.setHomeAsUpIndicator(upRes);
			}
			bar.setTitle(R.string.back);
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			TextView textview = new TextView(this);
			textview.setText(title);
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
			bar.setCustomView(textview, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			bar.setDisplayShowCustomEnabled(true);
		}
	}
	
	/**
	 * Password-panel form of the action bar: no up arrow, the "cancel" string as the bar title,
	 * and the same centred custom title view.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title) {
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setTitle(R.string.cancel);
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			TextView textview = new TextView(this);
			textview.setText(title);
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
			bar.setCustomView(textview, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			bar.setDisplayShowCustomEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}
	
	@Override
	public void onBackPressed() {
		if (mConfigHotpotPasswdView.getVisibility() == View.VISIBLE) {
			mConfigHotpotPasswdView.setAnimation(AnimationUtils.loadAnimation(SettingActivity.this, R.anim.view_exit));
			mCameraSettingView.startAnimation(AnimationUtils.loadAnimation(SettingActivity.this, R.anim.view_enter));
			mConfigHotpotPasswdView.setVisibility(View.GONE);
			setActionBarMidtitleAndUpIndicator(getString(R.string.camera_setting), R.drawable.back);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns the SSID reported by WifiManager for the current connection. Android may wrap it in
	 * double quotes.
	 */
	public String getConnectedWifiSsid() {
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getSSID();
	}
	
	/**
	 * True only when the active network exists, is of Wi-Fi type and is CONNECTED; a connected
	 * mobile network returns false.
	 */
	public boolean isWifiNetworkConnected() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if ((info != null) && (info.getType() == ConnectivityManager.TYPE_WIFI) &&
					(info.getState() == NetworkInfo.State.CONNECTED)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Fills the device fields from devinfo, or clears them all when it is null; skipped entirely
	 * once the activity is destroyed.
	 */
	private void showDeviceInfo(DeviceInfo devinfo) {
		if(mIsDestory)
			return;
		if(devinfo != null){
			String module = "";
			if(devinfo.module!=null && !devinfo.module.isEmpty()){
				// The model shows the text before the first underscore: "abc_x1" shows "abc". An
				// underscore at index 0 gives pre 0, so "_abc" is shown whole, and a name without
				// an underscore is shown unchanged.
				int pre = devinfo.module.indexOf("_",0);
				if(pre > 0){
					module = devinfo.module.substring(0, pre);
				} else {
					module = devinfo.module;
				}
			}
			deviceTypeView.setText(module);

			// String concatenation turns a null id or version into the text "null".
			deviceSerialNoView.setText(""+devinfo.deviceid);
			deviceVersionView.setText(""+devinfo.version);
			// Free space is computed in decimal megabytes with integer division; for example
			// sdsize 32,000,000,000 and sdused 12,500,000,000 give 19500MB.
			String sdcardCap = getString(R.string.sdcard_cap_free_memory, (devinfo.sdsize - devinfo.sdused) / 1000000L + "MB");
			deviceSDCapacityView.setText(sdcardCap);
			// Only a value of exactly 1 counts as internet enabled; any other value shows
			// "closed".
			if (devinfo.stationenabled == 1) {
				mCameraInternetInabledView.setText(getString(R.string.opened));
			} else {
				mCameraInternetInabledView.setText(getString(R.string.closed));
			}
			mCameraInternetInabledView.invalidate();
			deviceSDCapacityView.invalidate();
			deviceVersionView.invalidate();
			deviceSerialNoView.invalidate();
			deviceTypeView.invalidate();
						
		} else {
			deviceTypeView.setText("");
			deviceSerialNoView.setText("");
			deviceVersionView.setText("");
			deviceSDCapacityView.setText("");
			mCameraInternetInabledView.setText("");
		}
	}
	
	/**
	 * Builds the manufacturer authorization dialog, prefilled from preferences with the name
	 * defaulting to "temp" and the code to empty text. Confirming saves the values and checks
	 * device info and the network before starting authorization.
	 */
	private void authorizationDialog(){
		mDialogManufactory = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog).create();
		mDialogManufactory.setCanceledOnTouchOutside(false);
		mDialogManufactory.show();
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.manufactory, null);
		final EditText edittext = (EditText)convertView.findViewById(R.id.manufactory_name);
		final EditText editkey = (EditText)convertView.findViewById(R.id.manufactory_key);
		
		final SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
		final String text = sp.getString(KEY_AUTHORIZE_NAME, "temp");
		final String textKey = sp.getString(KEY_AUTHORIZE_CODE, "");
		edittext.setText(text);
		edittext.setSelection(text.length());
		editkey.setText(textKey);
		editkey.setSelection(textKey.length());
		final Button btnPositive = (Button)convertView.findViewById(R.id.manufactory_set);
		final Button btnCancel = (Button)convertView.findViewById(R.id.manufactory_cancel);
		// Focus starts on Cancel rather than on a text field.
		btnCancel.requestFocus();
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogManufactory.cancel();
			}
		});
		final String oValue = text;
		final String oValueKey = textKey;
		btnPositive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String nValue = edittext.getText().toString();
					String nValueKey = editkey.getText().toString();
					// An empty name or code makes the confirm button do nothing; the dialog stays
					// open.
					if(nValue.length() == 0|| nValueKey.length() == 0)
						return;
					// Preferences are written only when either value changed from what was
					// prefilled.
					if(!oValue.equals(nValue.toString()) || !oValueKey.equals(nValueKey.toString())) {
						Editor ed = sp.edit();
						ed.putString(KEY_AUTHORIZE_NAME, nValue);
						ed.putString(KEY_AUTHORIZE_CODE, nValueKey);
						ed.commit();
					}
					DeviceInfo devinfo = null;
					if(RemoteCameraConnectManager.instance() != null) 
						devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
					Log.d(TAG, "  >> authorizationDialog, devinfo:" + devinfo);
					// Authorization needs a non-empty device id from the cached info; without one
					// a toast appears and the dialog stays open.
					if(devinfo == null || devinfo.deviceid == null || devinfo.deviceid.length() == 0){
						Toast.makeText(SettingActivity.this, R.string.test_authorize_err_deviceinfo, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// Unlike isWifiNetworkConnected, any connected network type is accepted here.
					// A network in any state other than CONNECTED is treated like no network.
					ConnectivityManager mConnectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
					if (netInfo != null) {
						State state = netInfo.getState();
					    int type = netInfo.getType();
					    Log.d(TAG, "<<< netInfo, type: " + type + ", state: " + state);
					    if (state != NetworkInfo.State.CONNECTED) {
					      netInfo = null;
					    }
					}

					if (netInfo == null) {
						Toast.makeText(SettingActivity.this, R.string.test_authorize_err_network, Toast.LENGTH_SHORT).show();
					} else {
						mDialogManufactory.cancel();
						authorization(nValue, nValueKey);
					}
				}
		});
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mDialogManufactory.addContentView(convertView, lp);
		
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the edit fields in this dialog bring up the soft
		// keyboard.
		mDialogManufactory.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}
	
	/**
	 * Shows the progress dialog with a 15-second timeout, then registers the device: over HTTP on
	 * a worker thread for a USB camera, over the WebSocket otherwise. Every outcome ends in an
	 * info message followed by a delayed dismissal.
	 */
	private void authorization(final String manufactory,final  String key){
		if(mDialogAuthorize == null){
			mDialogAuthorize = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Dialog);
			mDialogAuthorize.setIndeterminate(false);
			mDialogAuthorize.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					mHandler.removeMessages(MSG_AUTHORIZE_TIMEOUT);
				}
			});
			mDialogAuthorize.setCancelable(false);
		}
		mDialogAuthorize.setMessage(getString(R.string.authorize_process));
		mDialogAuthorize.show();
		// The 15000 ms timeout is removed when a reply arrives, when the request cannot be sent,
		// or when the dialog is dismissed.
		mHandler.sendEmptyMessageDelayed(MSG_AUTHORIZE_TIMEOUT, 15000);
		
		if(RemoteCameraConnectManager.instance().isUsbCamera()) {
			Log.d(TAG, "  >> authorization of USB Camera");
			// The HTTP request runs on its own thread because Android forbids network I/O on the
			// main thread.
			new Thread(new Runnable(){
				@Override
				public void run() {
					DeviceInfo devinfo = null;
					if(RemoteCameraConnectManager.instance() != null) 
						devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
					Log.d(TAG, "  >> authorization manufactory:" + manufactory + ", devinfo:" + devinfo);
					if(devinfo == null){
						// Toasts must be shown from the UI thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SettingActivity.this, R.string.test_authorize_err_deviceinfo, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					String uriAPI = "http://api.camera-service.example/api/";
					HttpPost httpRequest = new HttpPost(uriAPI);
					httpRequest.addHeader("Content-Type", "text/plain; charset=utf-8");		
					// The body is the literal word devicereg followed directly by a JSON-style
					// object; each %s is filled in the order the arguments are listed after the
					// format string.
					String entity = String.format("devicereg{" +
							"\"serialnum\":\"%s\", " +
							"\"manufactor\":\"%s\", " +
							"\"version\":\"%s\", " +
							"\"model\":\"%s\", " +
							"\"product\":\"%s\", " +
							"\"key\":\"%s\"}", 
							devinfo.deviceid, manufactory, devinfo.version, devinfo.module, devinfo.product, key);
					try {
						Log.d(TAG, "authorization  >> httpRequest");
						httpRequest.setEntity(new StringEntity(entity, "utf-8"));
						
						DefaultHttpClient httpClient = new DefaultHttpClient();  
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						Log.d(TAG, "authorization  >> getStatusCode:" + httpResponse.getStatusLine().getStatusCode());
						// Only status 200 forwards the body to the handler. Any other status or an
						// exception sends no message, so the 15-second timeout is what closes the
						// dialog.
						if (httpResponse.getStatusLine().getStatusCode() == 200){    
							String strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
							Log.d(TAG, "authorization  >> strResult:" + strResult);
							Message m = new Message();
							m.what = MSG_AUTHORIZE_RESPONSE;
							m.getData().putString("manufactory", manufactory);
							m.getData().putString("data", strResult);
							mHandler.sendMessage(m);
						}
					}catch (Exception e){    
						e.printStackTrace();  
					} 
				}
			}).start();
		} else {
			Log.d(TAG, "  >> authorization of Web Camera");
			// The WebSocket request carries the action, key and manufactory; the camera side
			// performs the registration.
			JSONObject js1 = new JSONObject();
			try {
				js1.put("action", "devicereg");
				js1.put("key", key);
				js1.put("manufactory", manufactory);
				boolean ok = RemoteCameraConnectManager.instance().requestWebSocket(js1, new VPaiWebSocketResult() {
					@Override
					public void onMessageResult(String json1) {
						Log.d(TAG, ">>> result of authorization:  " + json1);
						// A reply of any kind cancels the timeout before it is parsed.
						mHandler.removeMessages(MSG_AUTHORIZE_TIMEOUT);
						// The unknown-error tip stays in place for any ret value not listed below
						// and for unparsable replies.
						int ret=-1, servcode=-1, count=-1;
						String tip=getString(R.string.test_authorize_err_unknow);
						try {
							JSONObject jsb = new JSONObject(json1);
							ret = jsb.optInt("ret", -1);
							servcode = jsb.optInt("servcode", -1);
							// A ret of 0 defers to servcode: 0 is success, 1 duplicate, 2 full,
							// and anything else shows the server's servmsg. For example
							// {"ret":0,"servcode":2} shows the full tip, and
							// {"ret":0,"servcode":0,"count":3} shows the success text with 3.
							// Success also refreshes the device fields.
							switch(ret) {
							case 0: 
								switch(servcode) {
								case 0:
									count = jsb.optInt("count", -1);
									if(count >= 0) {
										tip = getString(R.string.test_authorize_success_count, count);
									} else {
										tip = getString(R.string.test_authorize_success);
									}
									
									RemoteCameraConnectManager.instance().getDeviceInfo(new VPaiWebSocketResult(){
										@Override
										public void onMessageResult(String json) {
											RemoteCameraConnectManager.instance().onDevicesInfo(json);
											final DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													showDeviceInfo(devinfo);
												}
											});
										}
									});
									break;
								case 1:
									tip = getString(R.string.test_authorize_err_duplicate);
									break;
								case 2:
									tip = getString(R.string.test_authorize_err_full);
									break;
								default:
									tip = jsb.optString("servmsg");
									break;
								}
								break;
							case 2:
								tip = getString(R.string.test_authorize_err_deviceinfo);	
								break;
							case 3:
								tip = getString(R.string.test_authorize_err_saveenv);
								break;
							case 5:
								tip = getString(R.string.test_authorize_err_network);
								break;
							case 6:
								tip = getString(R.string.test_authorize_err_server);
								break;
							case 7:
								tip = getString(R.string.test_authorize_successed);
								break;
							case 500:
								tip = getString(R.string.test_authorize_err_key);
								break;
							}
							// An empty servmsg falls back to the unknown-error tip.
							if(tip.length() == 0)
								tip = getString(R.string.test_authorize_err_unknow);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The tip travels as a handler message because this callback may run off
						// the UI thread. The dialog closes 2000 ms after the tip is shown.
						mHandler.removeMessages(MSG_AUTHORIZE_INFO);
						Message m = mHandler.obtainMessage(MSG_AUTHORIZE_INFO);
						m.getData().putString("text", tip);
						m.sendToTarget();
						mHandler.removeMessages(MSG_PROGRESSDIALOG_DISMISS);
						mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 2000);
					}
				});
				// When requestWebSocket reports that nothing was sent, the timeout is cancelled
				// and the network error shows for 1200 ms.
				if(!ok) {
					mHandler.removeMessages(MSG_AUTHORIZE_TIMEOUT);
					mDialogAuthorize.setMessage(getString(R.string.test_authorize_err_network));
					mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 1200);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on the UI thread with the HTTP reply of the USB path. A ret of 0 with a checksum starts
	 * a second WebSocket request that passes the checksum to the camera; every other case maps ret
	 * to a tip and closes the dialog after 4 seconds.
	 */
	private void authorizeResult(final String manufactory, final String json){
		try {
			mHandler.removeMessages(MSG_AUTHORIZE_TIMEOUT);
			DeviceInfo devinfo = null;
			if(RemoteCameraConnectManager.instance() != null) 
				devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
			Log.d(TAG, "authorizeResult  >> authorization manufactory:" + manufactory + ", json:" + json + ", devinfo:" + devinfo);
			// The device id must be at least 10 characters, and product and module must be
			// present; otherwise the device-info error shows and the dialog closes.
			if(devinfo == null || devinfo.product == null || devinfo.module == null || devinfo.deviceid == null || devinfo.deviceid.length() < 10){
				mDialogAuthorize.setMessage(getString(R.string.test_authorize_err_deviceinfo));
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 1200);
				return;
			}
			JSONObject jsb = new JSONObject(json);
			String f = jsb.optString("f");
			// optString yields an empty string for a missing "f", so a reply without it also fails
			// this test and shows the network error.
			if(f == null || !f.equals("devicereg")){
				mDialogAuthorize.setMessage(getString(R.string.test_authorize_err_network));
				mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 1200);
				return;
			}
			int ret = -1;
			ret = jsb.optInt("ret", -1);
			String err = jsb.optString("err");
			String cksum = jsb.optString("checksum");
			// This summary string is only logged.
			String str = "strResult:f:" + f + ", ret:" + ret + ", err:" + err + ", checksum:" + cksum;
			int count = jsb.optInt("count", -1);
			str += ", count:" + count + "\n";
			Log.d(TAG, ">>> getTestResult() , strResult=" + str);
			String tip = "";

			switch(ret) {
			case 0:
				// With a checksum the dialog switches to the saving text and a fresh 20-second
				// timeout starts. The return below skips the shared tip code at the end, because
				// the save callback posts its own tip and dismissal.
				if(cksum != null && cksum.length() != 0){
					JSONObject js1 = new JSONObject();
					try {
						js1.put("action", "devicereg");
						js1.put("manufactory", manufactory);
						js1.put("checksum", cksum);
						mDialogAuthorize.setMessage(getString(R.string.authorize_save));
						mHandler.sendEmptyMessageDelayed(MSG_AUTHORIZE_TIMEOUT, 20000);
						if(!RemoteCameraConnectManager.instance().requestWebSocket(js1, new VPaiWebSocketResult() {
							@Override
							public void onMessageResult(String json1) {
								Log.d(TAG, ">>> result of save authorization:  " + json1);
								mHandler.removeMessages(MSG_AUTHORIZE_TIMEOUT);
								String tip1;
								try {	
									JSONObject jsb = new JSONObject(json1);
									// The save succeeds only when the camera echoes action
									// "devicereg" and returns the same checksum under the key
									// "cksum". The count from the first reply then selects the
									// success text, and the device fields are refreshed.
									if ("devicereg".equals(jsb.optString("action")) && cksum.equals(jsb.optString("cksum"))) {
										if(count >= 0) {
											tip1 = getString(R.string.test_authorize_success_count, count);
										} else {
											tip1 = getString(R.string.test_authorize_success);
										}
										RemoteCameraConnectManager.instance().getDeviceInfo(new VPaiWebSocketResult(){
											@Override
											public void onMessageResult(String json) {
												RemoteCameraConnectManager.instance().onDevicesInfo(json);
												final DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														showDeviceInfo(devinfo);
													}
												});
											}
										});
									} else {
										tip1 = getString(R.string.test_authorize_err_saveenv);
									}
								} catch (Exception e) {
									e.printStackTrace();
									tip1 = getString(R.string.test_authorize_err_unknow);
								} 
								mHandler.removeMessages(MSG_AUTHORIZE_INFO);
								Message m = mHandler.obtainMessage(MSG_AUTHORIZE_INFO);
								m.getData().putString("text", tip1);
								m.sendToTarget();
								mHandler.removeMessages(MSG_PROGRESSDIALOG_DISMISS);
								mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 2000);
							}
						})) {
							// When the save request cannot be sent, the new timeout is cancelled
							// and the network error shows for 1200 ms.
							mHandler.removeMessages(MSG_AUTHORIZE_TIMEOUT);
							mDialogAuthorize.setMessage(getString(R.string.test_authorize_err_network));
							mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 1200);
						}
						return;
					} catch (Exception e1) {
						// An exception here leaves tip empty; the break below then leads to the
						// unknown-error tip.
						e1.printStackTrace();
					}
				} else {
					// A ret of 0 without a checksum is reported as a server error.
					tip = getString(R.string.test_authorize_err_server);
					break;
				}
				break;
			case 1:
				// For a duplicate registration on module "smalleye", the device counts as already
				// authorized only when its devcheck is non-empty, differs from the fixed def
				// string and equals the returned checksum. Every other duplicate shows the
				// duplicate tip.
				if ("smalleye".equals(devinfo.module)) {
					String def = "b346a64503eda2e521aa34daa9e2769c40e8b1c8";
					Log.d(TAG, ">>> mDeviceInfo.devcheck:  " + devinfo.devcheck);
					if (devinfo.devcheck == null || devinfo.devcheck.length() == 0 || def.equals(devinfo.devcheck)) {
						tip = getString(R.string.test_authorize_err_duplicate);
					} else if (cksum == null || !cksum.equals(devinfo.devcheck)) {
						tip = getString(R.string.test_authorize_err_duplicate);
					} else {
						tip = getString(R.string.test_authorize_successed);
					}
				} else {
					tip = getString(R.string.test_authorize_err_duplicate);
				}
				break;
			case 2: 
				tip = getString(R.string.test_authorize_err_full);
				break;
			case 500:
				tip = getString(R.string.test_authorize_err_key);
				break;
			default:
				// Any other ret shows the server's servmsg; an empty one becomes the unknown-error
				// tip below.
				tip = jsb.optString("servmsg");
				break;
			}
			
			if(tip.length() == 0) 
				tip = getString(R.string.test_authorize_err_unknow);

			mHandler.removeMessages(MSG_AUTHORIZE_INFO);
			Message m = mHandler.obtainMessage(MSG_AUTHORIZE_INFO);
			m.getData().putString("text", tip);
			m.sendToTarget();
			mHandler.removeMessages(MSG_PROGRESSDIALOG_DISMISS);
			// Results from this path stay on screen for 4000 ms before the dialog closes.
			mHandler.sendEmptyMessageDelayed(MSG_PROGRESSDIALOG_DISMISS, 4000);
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Case-insensitive match against the two supported resolutions: "2048X1024" returns true,
	 * while null or "1280x640" returns false.
	 */
	public static boolean isPhoneResolutionSupported(String resolution) {
		if(resolution != null && (CAMERA_RESOLUTION_2048X1024.equalsIgnoreCase(resolution) || 
				CAMERA_RESOLUTION_1920X960.equalsIgnoreCase(resolution))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Adapter for the resolution dialog; each row shows a resolution string and checks the box for
	 * the row equal to mCurrent.
	 */
	class ResolutionListAdapter extends BaseAdapter {
		private List<String> mList;
		private Context mContext;
		private String mCurrent;
		private LayoutInflater mInflater; 
		ResolutionListAdapter(List<String> list, Context context, String current) {
			mList = list;
			mContext = context;
			mCurrent = current;
			mInflater = LayoutInflater.from(mContext);
		}
		
		/**
		 * Marks a new row as current and refreshes the list so only that row stays checked.
		 */
		public void setCurrent(String current) {
			mCurrent = current;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id because the list is fixed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = mList.get(position);
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_resolution_item, null);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			if(vh == null) {
				vh = new ViewHolder();
				vh.mResolution = (TextView)convertView.findViewById(R.id.txt_resolution);
				vh.mCheck = (CheckBox)convertView.findViewById(R.id.checkbox);
				convertView.setTag(vh);
			}
			vh.mResolution.setText(item);
			// Matching here is case-sensitive, unlike isPhoneResolutionSupported, so a stored
			// "1920X960" would leave every box unchecked.
			vh.mCheck.setChecked(item.equals(mCurrent));
			return convertView;
		}
	}
	
	/**
	 * Holds one row's resolution label and check box, stored as the row view's tag.
	 */
	private class ViewHolder {
		TextView mResolution;
		CheckBox mCheck;
	}
}
