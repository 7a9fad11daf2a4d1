/*
 * Shows and changes the Wi-Fi network that a remote camera joins as a station, and switches the
 * camera's internet station mode on and off. onCreate calls initView, which finds the views, wires
 * the listeners, builds the dialogs and sets the switch from the cached DeviceInfo. onResume, and
 * a successful switch-on, send a scan interval and a list request through
 * RemoteCameraConnectManager. Each reply is parsed off the views and posted to mHandler, which
 * swaps in the list rows, ends the loading state and keeps re-sending the scan interval. Picking a
 * row fills mCurWiFiInfo, which the connect button later reads. onDestroy sets mHandler to null so
 * that callbacks which check it drop late replies.
 */
package com.pelvevan.vpai.camera;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VpaiWebSocketClient.VPaiWebSocketResult;
import com.pelvevan.vpai.update.DeviceInfo;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the security label, the password show/hide label, the current-network row
 * and the connect button, all registered in initView.
 */
public class WiFiListActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "VPAI_WiFiListActivity";
	/**
	 * Thirty seconds, the delay for MSG_CODE_TIMEOUT; if no list arrives by then, the loading
	 * state is ended anyway.
	 */
	private static final int TIMEOUT = 30*1000;
	
	/**
	 * Codes handled by mHandler; TIMEOUT and NO_DATA share one branch, and LOOP_SEND drives the
	 * repeating scan-interval request.
	 */
	private static final int MSG_CODE_TIMEOUT					= 1000;
	private static final int MSG_CODE_WIFILIST					= 1001;
	private static final int MSG_CODE_NO_DATA					= 1002;
	private static final int MSG_CODE_LOOP_SEND_WIFI_SCAN_INTERVAL = 1003;


    /**
     * Value passed to setWifiScanInterval at each step of the loop, which repeats every 2 seconds.
     */
    private static final int QUICK_SCAN_WIFI_INTERVAL = 3;
	private View mWiFiListMainView;
	private View mWifiMainView;
	private View mCurWifiView;
	private View mLoadingView;
	private TextView mCurWifiSsid;
	private ListView mWifiListView;
	private ToggleButton mWifiSwitch;
	private ImageView mCurWifiLockImg;
	private ImageView mCurWifiSignalImg;
	/**
	 * Backing list for mWiFiListAdapter, which holds this same instance; it is only cleared and
	 * refilled on the UI thread, followed by notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mWifiListData = new ArrayList<Map<String, Object>>();
	private WiFiListAdapter mWiFiListAdapter;
	
	private TextView mWiFiSsidTxtView;

	private View mWiFiUnknownSsidView;
	private View mWiFiSecurityView;
	private TextView mWiFiSecurityTextView;
	private WiFiSecurityListAdapter mWiFiSecurityListAdapter;
	private AlertDialog mWiFiSecurityDialog;
	
	private View mWiFiPasswdView;
	private EditText mWiFiSsidEdit;
	private EditText mWiFiPasswdEdit;
	private TextView mShowOrHiddenPasswdView;
	/**
	 * Whether the password field shows plain text; each tap on the show/hide label flips it.
	 */
	private boolean mPasswdVisiable = false;

	private View mConnectWiFiView;
	private AlertDialog mWiFiStatusDialog;
	/**
	 * The row picked in showConnectWiFiView; the connect button reads its ssid and security unless
	 * the row is the manual entry.
	 */
	private WiFiInfo mCurWiFiInfo = new WiFiInfo();
	/**
	 * The list entry whose ssid equals the reply's curwifi; it feeds the current-network header's
	 * lock and signal icons.
	 */
	private WiFiInfo mCurConnectedWiFiInfo = new WiFiInfo();
	
	private ProgressDialog mProgressDialog;
	/**
	 * Kept so forgetNetworkPassword can refuse to open a second dialog while one is showing, and
	 * so the button handlers can dismiss it.
	 */
	private AlertDialog mForgetPwdDlg = null;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so handleMessage and posted runnables may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Timeout and failure end loading the same way: dismiss progress, show the main view,
			// hide the spinner and redraw whatever rows the list already holds.
			case MSG_CODE_TIMEOUT:
			case MSG_CODE_NO_DATA:
				mProgressDialog.dismiss();
				mWifiMainView.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				mWiFiListAdapter.notifyDataSetChanged();
				break;
			case MSG_CODE_WIFILIST: {
				mProgressDialog.dismiss();
				// The list arrived, so the pending 30-second timeout is cancelled before it can
				// fire a second refresh.
				removeMessages(MSG_CODE_TIMEOUT);
				if (mWifiListData.size() == 0) {
					mWifiMainView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);

				} else {
					mWifiMainView.setVisibility(View.VISIBLE);
					mLoadingView.setVisibility(View.GONE);
				}
				// The runnable that swaps the data is posted just before this message, so the list
				// already holds the new rows when this runs.
				mWiFiListAdapter.notifyDataSetChanged();
			}
				break;
			case MSG_CODE_LOOP_SEND_WIFI_SCAN_INTERVAL:
				// One step of the loop; the reply to that request queues the next step 2 seconds
				// later.
				loopSendWifiScanInterval();
				break;
				
			default: Log.d(TAG, "not support handler message");break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_list);

		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// The up arrow and title are set through the helper, so list mode matches the state
			// that onBackPressed restores.
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
			setActionBarMidtitleAndUpIndicator(getString(R.string.config_camera_wifi), R.drawable.back);
		}
		initView();
	}

	@Override
	public void onBackPressed(){
		// While the connect panel is open, back slides it out and restores the list-mode action
		// bar, leaving the activity open.
		if(mConnectWiFiView.getVisibility() == View.VISIBLE){
			mConnectWiFiView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.view_exit));
			mConnectWiFiView.setVisibility(View.GONE);
			
			//change actionbar mid-title and up indicator
			setActionBarMidtitleAndUpIndicator(getString(R.string.config_camera_wifi), R.drawable.back);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_security_txtview:
			// Checked first so that repeated taps do not try to show an already visible dialog.
			if(!mWiFiSecurityDialog.isShowing()){
				mWiFiSecurityDialog.show();
			}
			break;
		case R.id.wifi_show_hidden_passwd_view:
			// Flips between masked and plain text, and the label then offers the opposite action.
			if(mPasswdVisiable){
				mWiFiPasswdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mShowOrHiddenPasswdView.setText(getString(R.string.show_passwd_character));
			}else{
				mWiFiPasswdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mShowOrHiddenPasswdView.setText(getString(R.string.hidden_passwd_character));
			}
			mPasswdVisiable = !mPasswdVisiable;
			// Requests a redraw so the new transformation takes effect on screen.
			mWiFiPasswdEdit.postInvalidate();
			break;
		case R.id.cur_wifi_view:{
			String curSsid = mCurWifiSsid.getText().toString();
			// A blank header ssid is logged and ignored, so no forget dialog opens.
			if(curSsid == null || (curSsid != null && curSsid.trim().isEmpty())){
				LOGD("fail: Forget network password ssid is NULL");
				break;
			}
			forgetNetworkPassword(curSsid.trim());

		}
			break;
		case R.id.connect_internet_txtview:
			String ssid = "";
			String security = "";
			String passwd = "";
			// For the manual entry the ssid and security come from the edit field and the security
			// label; otherwise they come from the row picked in showConnectWiFiView.
			if(WiFi.isManual(mCurWiFiInfo.ssid)){
				ssid = mWiFiSsidEdit.getText().toString().trim();
				security = mWiFiSecurityTextView.getText().toString().trim();
			}else{
				ssid = mCurWiFiInfo.ssid;
				security = mCurWiFiInfo.security;
			}
			// Only NONE, in any case, skips the password; otherwise the trimmed password must be
			// at least 8 bytes in the default charset, so "abcdefg" (7 bytes) is rejected with a
			// toast and no request is sent.
			if (!security.equalsIgnoreCase(WiFi.SECURITY_NONE)) {
				passwd = mWiFiPasswdEdit.getText().toString().trim();
				if (passwd.isEmpty() || passwd.getBytes().length < 8) {
					Toast.makeText(WiFiListActivity.this,
							getString(R.string.err_invalid_passwd_length),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
			// Final copy so the callback can name the network in its toast.
			final String tmpSsid = ssid;
			RemoteCameraConnectManager.instance().setWiFiStationInfo(ssid, passwd, security, new VPaiWebSocketResult() {
				@Override
				public void onMessageResult(final String resultMsg) {
					LOGD("setWiFiStationInfo onMessageResult: "+resultMsg);
					// Toasts go through runOnUiThread whichever thread delivers the reply; ret 0
					// shows success, any other ret or an unparseable reply shows the error, and
					// other exceptions are only logged.
					runOnUiThread(new Runnable() { public void run() {
					try {
						JSONObject jsb = new JSONObject(resultMsg);
						int responseDoneRet = jsb.getInt("ret");
						if(responseDoneRet != 0){
							Toast.makeText(WiFiListActivity.this, getString(R.string.err_camera_connect_internet, tmpSsid), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(WiFiListActivity.this, getString(R.string.ok_camera_connect_internet, tmpSsid), Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException jsone) {
						jsone.printStackTrace();
						Toast.makeText(WiFiListActivity.this, getString(R.string.err_camera_connect_internet, tmpSsid), Toast.LENGTH_SHORT).show();
					}catch (Exception e) {
						e.printStackTrace();
					}
					}});
				}
			});
			// Shown as soon as the request is sent, without waiting for the reply; its OK button
			// opens the system Wi-Fi settings and finishes this activity.
			if(!mWiFiStatusDialog.isShowing()){
				mWiFiStatusDialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks the phone's own network: true only when the active network is Wi-Fi and in the
	 * CONNECTED state; mobile data, no network or a missing service give false.
	 */
	public boolean isWifiNetworkConnected(){
		ConnectivityManager connectMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectMgr != null) {
			NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
			if (networkInfo != null
					&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI
					&& networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}
	
	private void requestWifiList() {
		// Each guard shows the main view, hides the spinner and returns without sending, so no
		// timeout is armed.
		if(!isWifiNetworkConnected()){
			Toast.makeText(this, getString(R.string.err_wifi_not_available), Toast.LENGTH_SHORT).show();
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			return;
		}
		if (!RemoteCameraConnectManager.instance().isConnectWebServer()) {
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.error_not_connect_camera),
					Toast.LENGTH_SHORT).show();
			return;
		}

		VPaiWebSocketResult result = new VPaiWebSocketResult() {
			@Override
			public void onMessageResult(final String responseMsg) {
				// Reply shape read here: an integer "ret", a string "curwifi" and an array "list"
				// of objects keyed by WiFi.SSID, WiFi.SECURITY and WiFi.SIGNAL.
				LOGD("getWifiList onMessageResult: " + responseMsg);
				// mHandler is set to null in onDestroy; a reply after that is dropped.
				if (mHandler == null)
					return;

				try {
					JSONObject jsb = new JSONObject(responseMsg);
					int responseDoneRet = jsb.getInt("ret");
					// A nonzero ret ends loading through the NO_DATA branch, and the current list
					// is left untouched.
					if (responseDoneRet != 0) {
						mHandler.sendEmptyMessage(MSG_CODE_NO_DATA);
						return;
					}

					// current wifi info
					final String curSsid = jsb.getString("curwifi");
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// The header row appears only for a non-blank curwifi; otherwise it is
							// hidden and its text cleared, so a stale name does not linger.
							if (curSsid != null && !curSsid.trim().isEmpty()) {
								mCurWifiView.setVisibility(View.VISIBLE);
								mCurWifiSsid.setText("" + curSsid);
							} else {
								mCurWifiView.setVisibility(View.GONE);
								mCurWifiSsid.setText("");
							}
						}
					});

					// The new list is built on the callback's thread and handed to the UI thread,
					// which replaces the adapter's data and notifies the adapter.
					final List<Map<String, Object>> wifiList = new ArrayList<Map<String, Object>>();
					// wifi list info
					JSONArray array = jsb.getJSONArray("list");
					if (array != null) {
						Map<String, Object> map = null;
						for (int i = 0; i < array.length(); i++) {
							JSONObject jso = array.getJSONObject(i);
							String ssid = jso.getString(WiFi.SSID);
							String security = jso.getString(WiFi.SECURITY);
							int signal = jso.getInt(WiFi.SIGNAL);
							// Entries whose ssid is empty or only spaces are skipped and never
							// shown.
							if (ssid == null || (ssid != null && (ssid.trim().length() <= 0))) {
								continue;
							}
							
							// The connected network stays out of the list rows and is shown in the
							// header; Math.abs makes a reported -2 and 2 select the same image
							// level.
							if (ssid.equals(curSsid)) {
								mCurConnectedWiFiInfo.ssid = ssid;
								mCurConnectedWiFiInfo.security = security;
								mCurConnectedWiFiInfo.signal = signal;
								
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// lock
										mCurWifiSignalImg.setImageLevel(Math
												.abs(mCurConnectedWiFiInfo.signal));
										if (mCurConnectedWiFiInfo.security
												.equalsIgnoreCase(WiFi.SECURITY_NONE)) {
											mCurWifiLockImg
													.setVisibility(View.INVISIBLE);
										} else {
											mCurWifiLockImg
													.setVisibility(View.VISIBLE);
										}
									}
								});

							} else {
								// The list starts empty above, so a match here can only be an ssid
								// repeated within this same response; its entry is overwritten,
								// keeping one row per ssid with the last security and signal seen.
								int position = checkSSIDExist(wifiList, ssid);
								if (position != -1) {
									map = wifiList.get(position);
									map.put(WiFi.SSID, ssid);
									map.put(WiFi.SECURITY, security);
									map.put(WiFi.SIGNAL, signal);
								} else {
									map = new HashMap<String, Object>();
									map.put(WiFi.SSID, ssid);
									map.put(WiFi.SECURITY, security);
									map.put(WiFi.SIGNAL, signal);
									wifiList.add(map);
								}
							}
						}
						// add a special wifi network - support non-displayed ssid
						Map<String, Object> mapManualItem = new HashMap<String, Object>();
						mapManualItem.put(WiFi.SSID, WiFi.MANUAL_SSID);
						mapManualItem.put(WiFi.SECURITY, WiFi.SECURITY_NONE);
						mapManualItem.put(WiFi.SIGNAL, 0);
						wifiList.add(mapManualItem);
						
					}

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mWifiListData.clear();
							mWifiListData.addAll(wifiList);
							mWiFiListAdapter.notifyDataSetChanged();
						}
					});
					// Removing before sending keeps at most one list message in the queue when
					// replies arrive close together.
					mHandler.removeMessages(MSG_CODE_WIFILIST);
					mHandler.sendEmptyMessage(MSG_CODE_WIFILIST);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
					mHandler.removeMessages(MSG_CODE_NO_DATA);
					mHandler.sendEmptyMessage(MSG_CODE_NO_DATA);
				} catch (Exception exception) {
					exception.printStackTrace();
					mHandler.removeMessages(MSG_CODE_NO_DATA);
					mHandler.sendEmptyMessage(MSG_CODE_NO_DATA);
				}
				
				
			}
		};
		
		// The timeout is armed after sending; if no reply arrives within 30 seconds,
		// MSG_CODE_TIMEOUT shows the main view with whatever list it already holds.
		RemoteCameraConnectManager.instance().getWifiList(result);
		mHandler.sendEmptyMessageDelayed(MSG_CODE_TIMEOUT, TIMEOUT);
	}

	/**
	 * Runs the same two guards as requestWifiList; when one fails it returns without sending, so
	 * result is not called by this method.
	 */
	private void doEnableCameraInternet(boolean enable, VPaiWebSocketResult result) {
		if(!isWifiNetworkConnected()){
			Toast.makeText(this, getString(R.string.err_wifi_not_available), Toast.LENGTH_SHORT).show();
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			return;
		}
		if (!RemoteCameraConnectManager.instance().isConnectWebServer()) {
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.error_not_connect_camera),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (enable) {
			RemoteCameraConnectManager.instance().enableInternet(true, result);
		} else {
			RemoteCameraConnectManager.instance().enableInternet(false, result);
		}
	}

	/**
	 * Linear scan for the first row whose ssid equals the given one, case-sensitive; for rows [A,
	 * B], "B" gives 1 and "C" gives -1.
	 */
	private int checkSSIDExist(List<Map<String, Object>> list, String ssid) {
		int position = -1;
		String desSSID = null;
		for (int i = 0; i < list.size(); i++) {
			desSSID = (String) list.get(i).get(WiFi.SSID);
			if (desSSID != null && desSSID.equals(ssid)) {
				position = i;
				break;
			}
		}
		return position;
	}
	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes mWifiListData directly, since the adapter shares that list.
			showConnectWiFiView(position);
		}
	};

	/**
	 * Switch listener: it shows progress, sends enableInternet, and on ret 0 updates
	 * stationenabled in the cached DeviceInfo; a failed reply flips the switch back and shows an
	 * error toast.
	 */
	private OnToggleChanged mOnToggleChanged = new OnToggleChanged() {
		@Override
		public void onToggle(boolean on) {
			LOGD("onToggle " + on);
			if (on) {

				mProgressDialog.show();
				doEnableCameraInternet(true, new VPaiWebSocketResult() {

					@Override
					public void onMessageResult(final String responseMsg) {
						try {
							JSONObject jsb = new JSONObject(responseMsg);
							int responseDoneRet = jsb.getInt("ret");
							if (responseDoneRet == 0) {
								// success
								RemoteCameraConnectManager
										.instance().getRecDeviceInfo().stationenabled = 1;
								// The success path stores stationenabled = 1 before the runnable
								// runs, so loopSendWifiScanInterval sees the station as enabled.
								if (mHandler != null)
								mHandler.post(new Runnable() {

									@Override
									public void run() {

										mProgressDialog.dismiss();

										mWifiMainView
												.setVisibility(View.VISIBLE);
										// Both views are made visible, so the spinner shows until
										// the list or a timeout hides it.
										mLoadingView
												.setVisibility(View.VISIBLE);

										DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
						            	// Devices at version 1275 or later get the scan interval
						            	// first; the list request and the loop start from that
						            	// reply, while older devices are asked for the list
						            	// directly.
						            	if (devinfo.version >= 1275) {
						            		RemoteCameraConnectManager.instance().setWifiScanInterval(QUICK_SCAN_WIFI_INTERVAL, new VPaiWebSocketResult() {
												@Override
												public void onMessageResult(final String responseMsg) {
													LOGD("setWifiScanInterval response: "+ responseMsg);
													
													if (mHandler == null)
														return;
													runOnUiThread(new Runnable() { public void run() { requestWifiList(); }});
													// The timeout is removed before it is re-armed, so
													// only one 30-second timeout is pending.
													mHandler.removeMessages(MSG_CODE_TIMEOUT);
													mHandler.sendEmptyMessageDelayed(MSG_CODE_TIMEOUT, TIMEOUT);
													
													loopSendWifiScanInterval();
												}
											});
						            	} else {
											requestWifiList();
											mHandler.removeMessages(MSG_CODE_TIMEOUT);
											mHandler.sendEmptyMessageDelayed(
													MSG_CODE_TIMEOUT, TIMEOUT);
						            	}
									}
								});

							} else {
								// failed
								RemoteCameraConnectManager
										.instance().getRecDeviceInfo().stationenabled = 0;
								runOnUiThread(new Runnable() { public void run() {
								mProgressDialog.dismiss();
								// Flipping the switch off again keeps it in step with the
								// stationenabled = 0 stored above.
								mWifiSwitch.setToggleOff();
								Toast.makeText(WiFiListActivity.this,
										getString(R.string.err_enable_internet),
										Toast.LENGTH_SHORT).show();
								}});
							}

						} catch (JSONException js) {
							js.printStackTrace();
						}
					}
				});

			} else {
				// Turning off: on success both views are hidden and the pending timeout and loop
				// step are removed on the UI thread, so no further scan-interval request goes out
				// from the queue.
				mProgressDialog.show();

				doEnableCameraInternet(false, new VPaiWebSocketResult() {

					@Override
					public void onMessageResult(final String responseMsg) {

						JSONObject jsb;
						try {
							jsb = new JSONObject(responseMsg);
							int responseDoneRet = jsb.getInt("ret");
							if (responseDoneRet == 0) {
								// success
								RemoteCameraConnectManager
										.instance().getRecDeviceInfo().stationenabled = 0;
								if (mHandler != null)
								mHandler.post(new Runnable() {

									@Override
									public void run() {

										mProgressDialog.dismiss();
										mHandler.removeMessages(MSG_CODE_TIMEOUT);
										mWifiMainView
												.setVisibility(View.GONE);
										
										mLoadingView
												.setVisibility(View.GONE);
										
										mHandler.removeMessages(MSG_CODE_LOOP_SEND_WIFI_SCAN_INTERVAL);
									}
								});
							} else {
								// failed
								RemoteCameraConnectManager
										.instance().getRecDeviceInfo().stationenabled = 1;
								runOnUiThread(new Runnable() { public void run() {
								mProgressDialog.dismiss();
								// A failed disable turns the switch back on, matching the
								// stationenabled = 1 stored above.
								mWifiSwitch.setToggleOn();
								Toast.makeText(WiFiListActivity.this,
										getString(R.string.err_enable_internet),
										Toast.LENGTH_SHORT).show();
								}});

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	};

	
	/**
	 * Must run before any message or lifecycle callback that uses these fields, since mHandler,
	 * onClick and onResume all dereference them without null checks.
	 */
	private void initView() {
		
		mWiFiListMainView = findViewById(R.id.wifi_list_main_view);
		
		mConnectWiFiView = findViewById(R.id.connect_wifi_view);
		mWiFiSsidTxtView = (TextView) findViewById(R.id.wifi_ssid_txtview);
		mWiFiUnknownSsidView = findViewById(R.id.wifi_unknown_ssid_view);
		mWiFiSecurityView  = findViewById(R.id.wifi_security_view);
		mWiFiPasswdView = findViewById(R.id.wifi_passwd_view);
	
		mWiFiSecurityTextView = (TextView) findViewById(R.id.wifi_security_txtview);
		mWiFiSecurityTextView.setOnClickListener(this);
		findViewById(R.id.connect_internet_txtview).setOnClickListener(this);

		mWiFiPasswdEdit = (EditText) findViewById(R.id.wifi_passwd_edittext);
		mWiFiSsidEdit= (EditText) findViewById(R.id.wifi_ssid_edittext);
		mShowOrHiddenPasswdView = (TextView) findViewById(R.id.wifi_show_hidden_passwd_view);
		mShowOrHiddenPasswdView.setOnClickListener(this);

		mCurWifiLockImg = (ImageView) findViewById(R.id.cur_wifi_lock);// lock
		mCurWifiSignalImg = (ImageView) findViewById(R.id.cur_wifi_signal);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.please_wait));
		mProgressDialog.setCancelable(true);
		
		//init wifi secutiy type list
		ListView listview = new ListView(this);
		ArrayList<String> listData = new ArrayList<String>();
		listData.add(WiFi.SECURITY_NONE);
		listData.add(WiFi.SECURITY_WEP);
		listData.add(WiFi.SECURITY_PSK);
		listData.add(WiFi.SECURITY_EAP);
		mWiFiSecurityListAdapter = new WiFiSecurityListAdapter(listData, WiFiListActivity.this, WiFi.SECURITY_NONE);
		listview.setAdapter(mWiFiSecurityListAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String security = (String) mWiFiSecurityListAdapter.getItem(position);
				mWiFiSecurityListAdapter.setCurrent(security);
				mWiFiSecurityTextView.setText(security);
				if(security.equalsIgnoreCase(WiFi.SECURITY_NONE)){
					//set passwd view gone
					mWiFiPasswdView.setVisibility(View.GONE);
				}else{
					mWiFiPasswdView.setVisibility(View.VISIBLE);
				}
				mWiFiSecurityDialog.dismiss();
			}
		});
		
		// Built once here and reused; onClick only shows it.
		Builder builder = new Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.wifi_security_type);
		builder.setView(listview);
		mWiFiSecurityDialog = builder.create();
		
		
		mWifiMainView = findViewById(R.id.wifi_main_view);
		mLoadingView = findViewById(R.id.loading_view);
		mCurWifiView = findViewById(R.id.cur_wifi_view);
		mCurWifiView.setOnClickListener(this);

		mCurWifiSsid = (TextView) findViewById(R.id.cur_wifi_ssid);

		mWifiListView = (ListView) findViewById(R.id.wifilist);
		mWiFiListAdapter = new WiFiListAdapter(this, mWifiListData);

		mWifiListView.setAdapter(mWiFiListAdapter);
		mWifiListView.setOnItemClickListener(mOnItemClickListener);
		// Long-pressing any row, the manual entry included, opens the forget dialog for that row's
		// ssid; a blank ssid returns false, so the press is not consumed.
		mWifiListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				String curSsid = (String) ((Map<String, Object>) mWiFiListAdapter.getItem(pos)).get(WiFi.SSID);
				if(curSsid == null || (curSsid != null && curSsid.trim().isEmpty())){
					LOGD("OnItemLongClick fail: Forget network password ssid is NULL");
					return false;
				}
				forgetNetworkPassword(curSsid.trim());
				return true;
			}
		});
		mWifiSwitch = (ToggleButton) findViewById(R.id.swith_wifi);
		// The starting state comes from the cached DeviceInfo: with the station enabled the switch
		// is on and the spinner shows until the list request in onResume completes; otherwise the
		// list area is hidden.
		DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
		if(devinfo != null && devinfo.stationenabled == 1) {
			mWifiSwitch.setToggleOn();
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
		} else {
			mWifiSwitch.setToggleOff();
			mWifiMainView.setVisibility(View.GONE);
		}
		// The listener is attached only after the initial state is set, so that setting is never
		// reported to mOnToggleChanged.
		mWifiSwitch.setOnToggleChanged(mOnToggleChanged);
		
		Builder builder2 = new Builder(this, AlertDialog.THEME_HOLO_DARK);
		builder2.setTitle(null);
		builder2.setMessage(getString(R.string.camera_wifi_disconnect));
		// Not cancelable, so it is left only through its OK button, which opens the system Wi-Fi
		// settings and finishes the activity.
		builder2.setCancelable(false);
		builder2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WiFiListActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				WiFiListActivity.this.finish();
				dialog.dismiss();
			}
		});
		mWiFiStatusDialog = builder2.create();
	}
	
	/**
	 * Copies the chosen row into mCurWiFiInfo and clears both edit fields, so no text from an
	 * earlier pick carries over.
	 */
	private void showConnectWiFiView(int postion){
		Map<String, Object> wifi = mWifiListData.get(postion);
		if(wifi != null){
			String ssid = (String) wifi.get(WiFi.SSID);
			String security = (String) wifi.get(WiFi.SECURITY);
			// Unboxing assumes every row stores SIGNAL as an Integer, which holds for the rows the
			// list reply builds, the manual one included.
			int signal = (Integer)wifi.get(WiFi.SIGNAL);
			
			mCurWiFiInfo.ssid = ssid;
			mCurWiFiInfo.security = security;
			mCurWiFiInfo.signal = signal;
			

			mWiFiSsidEdit.setText("");
			mWiFiPasswdEdit.setText("");
			
			//new ui for support non-displayed ssid 
			if(WiFi.isManual(ssid)){
				mWiFiSecurityListAdapter.setCurrent(WiFi.SECURITY_NONE);
				mWiFiSecurityTextView.setText(WiFi.SECURITY_NONE);
				//special handle
				mWiFiSsidTxtView.setVisibility(View.GONE);
				mWiFiUnknownSsidView.setVisibility(View.VISIBLE);
				mWiFiSecurityView.setVisibility(View.VISIBLE);
				mWiFiPasswdView.setVisibility(View.GONE);
				
				// The label shows the localized "none" text in place of the constant set just
				// above.
				mWiFiSecurityTextView.setText(getString(R.string.wifi_security_none));
			}else{			
				//normal
				mWiFiSsidTxtView.setText(getString(R.string.connect_to_wifi, ssid));
				mWiFiSsidTxtView.setVisibility(View.VISIBLE);
				mWiFiUnknownSsidView.setVisibility(View.GONE);
				mWiFiSecurityView.setVisibility(View.GONE);
				
				// Named network: the password field appears unless its security is NONE,
				// case-insensitive.
				if(security.equalsIgnoreCase(WiFi.SECURITY_NONE)){
					mWiFiPasswdView.setVisibility(View.GONE);
				}else{
					mWiFiPasswdView.setVisibility(View.VISIBLE);
				}
			}
			
			//show
			mConnectWiFiView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.view_enter));
			mConnectWiFiView.setVisibility(View.VISIBLE);
			
			//change actionbar mid-title and up indicator
			setActionBarMidtitleAndUpIndicator(getString(R.string.connect_internet));
		}
	}
	
	
	private void showPasswdEditDialog(Map<String, Object> wifi){
	}
	
	private void showWiFiPasswdDialog(final int position, View convertView){

	}
	/**
	 * Cached in each row view's tag so rebinding a recycled row skips the findViewById lookups.
	 */
	class WiFiListItemViewHolder {
		TextView ssidTxt;
		ImageView lockImg;
		ImageView signalImg;
	}

	/**
	 * Reads the list it was given in place, so changes made on the UI thread appear after
	 * notifyDataSetChanged; a row's id is its position.
	 */
	class WiFiListAdapter extends BaseAdapter {
		private Context mContext;
		private List<Map<String, Object>> mList;
		private  LayoutInflater mInflater;

		WiFiListAdapter(Context context, List<Map<String, Object>> list) {
			mContext = context;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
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
			return position;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			// Row views are inflated only when there is no view to recycle, and the holder is
			// created and tagged once per view.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.camera_wifilist_item, null);
			}
			WiFiListItemViewHolder vh = (WiFiListItemViewHolder) convertView.getTag();
			if(vh == null){
				vh = new WiFiListItemViewHolder();

				vh.ssidTxt = (TextView) convertView.findViewById(R.id.wifi_ssid_tv);
				vh.lockImg = (ImageView)convertView.findViewById(R.id.wifi_lock_img);
				vh.signalImg = (ImageView)convertView.findViewById(R.id.wifi_signal_img);
				
				convertView.setTag(vh);
			}
			Map<String ,Object> item = mList.get(position);
			if(item != null){
				String ssid = (String) item.get(WiFi.SSID);
				String security = (String) item.get(WiFi.SECURITY);
				int signal = (Integer)item.get(WiFi.SIGNAL);
				// The manual entry shows the "others" label with both icons hidden; other rows
				// show the ssid, a lock unless security is NONE, and Math.abs(signal) as the image
				// level.
				if(WiFi.isManual(ssid)){

					vh.ssidTxt.setText(getString(R.string.others_wifi));
					vh.signalImg.setVisibility(View.INVISIBLE);
					vh.lockImg.setVisibility(View.INVISIBLE);
				}else{
					vh.ssidTxt.setText(ssid);
					if(security.equalsIgnoreCase(WiFi.SECURITY_NONE)){
						vh.lockImg.setVisibility(View.INVISIBLE);
					}else{
						vh.lockImg.setVisibility(View.VISIBLE);
					}
					vh.signalImg.setImageLevel(Math.abs(signal));
				}
			}
			return convertView;
		}
	}
	
	//WiFi Security List Adapter
	class WiFiSecurityListAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mList;

		private String mCurrent;

		private LayoutInflater mInflater;


		WiFiSecurityListAdapter(List<String> list, Context context, String current) {
			mList = list;
			mContext = context;
			mCurrent = current;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Called both from the picker's item click and from showConnectWiFiView when it resets the
		 * picker to NONE.
		 */
		public void setCurrent(String current) {
			mCurrent = current;
			this.notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = mList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.camera_resolution_item, null);
			}
			WiFiSecurityViewHolder vh = (WiFiSecurityViewHolder) convertView.getTag();
			if (vh == null) {
				vh = new WiFiSecurityViewHolder();

				vh.security = (TextView) convertView.findViewById(R.id.txt_resolution);
				vh.check = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(vh);
			}
			vh.security.setText(item);
			// Only the row whose text equals mCurrent is checked; every other row is unchecked,
			// which resets recycled views.
			vh.check.setChecked(item.equals(mCurrent));
			return convertView;
		}
	}
	
	private class WiFiSecurityViewHolder {
		TextView security;
		CheckBox check;
	}
	
	/**
	 * Each return to the foreground repeats the guards, and, if the station is enabled, starts the
	 * same scan-interval and list path the switch uses.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(!isWifiNetworkConnected()){
			Toast.makeText(this, getString(R.string.err_wifi_not_available), Toast.LENGTH_SHORT).show();
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			return;
		}
		if (!RemoteCameraConnectManager.instance().isConnectWebServer()) {
			mWifiMainView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			Toast.makeText(this, getString(R.string.error_not_connect_camera),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
		if(devinfo != null && devinfo.stationenabled == 1) {
			// Same split as the switch: version 1275 or later sets the scan interval first and
			// starts the loop from its reply; older devices request the list at once.
			if (devinfo.version >= 1275) {
        		RemoteCameraConnectManager.instance().setWifiScanInterval(QUICK_SCAN_WIFI_INTERVAL, new VPaiWebSocketResult() {
					@Override
					public void onMessageResult(final String responseMsg) {
						LOGD("setWifiScanInterval response: "+ responseMsg);
						if (mHandler == null)
							return;
						
						runOnUiThread(new Runnable() { public void run() { requestWifiList(); }});
						mHandler.removeMessages(MSG_CODE_TIMEOUT);
						mHandler.sendEmptyMessageDelayed(MSG_CODE_TIMEOUT, TIMEOUT);
						
						loopSendWifiScanInterval();
					}
				});
        	} else {
				requestWifiList();
				mHandler.removeMessages(MSG_CODE_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(MSG_CODE_TIMEOUT, TIMEOUT);
        	}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops any loop step waiting in mHandler's queue while the activity is not in the
		// foreground.
		mHandler.removeMessages(MSG_CODE_LOOP_SEND_WIFI_SCAN_INTERVAL);
	}

	@Override
	protected void onDestroy() {
		//help gc
		mCurWifiView = null;
		mHandler.removeCallbacksAndMessages(null);
		// Set to null after its queue is cleared; the callbacks that check it then drop replies
		// that arrive after destruction.
		mHandler = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item goes through onBackPressed, so it closes the connect panel first when
		// that is open; true is returned for every item.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return true;
	}

	/**
	 * List-mode action bar: up arrow shown, with the custom icon set only on API 18 and above, the
	 * "back" string as title, and the given title centered in a white custom TextView.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title, int upicon){
		final ActionBar actionBar = getActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            if(Build.VERSION.SDK_INT >= 18){
            	actionBar.setHomeAsUpIndicator(upicon);
            }
            actionBar.setTitle(R.string.back);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            TextView textview = new TextView(this);
            textview.setText(title);
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            actionBar.setCustomView(textview, lp);
            actionBar.setDisplayShowCustomEnabled(true);
        }
	}
	
	/**
	 * Connect-panel action bar: no up arrow, the "cancel" string as title, and the given title
	 * centered in the same way.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title){
		final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(R.string.cancel);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            TextView textview = new TextView(this);
            textview.setText(title);
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            actionBar.setCustomView(textview, lp);
            actionBar.setDisplayShowCustomEnabled(true);
        }
	
	}
	
	/**
	 * String keys and security names shared by the reply parser, both adapters and the connect
	 * request; MANUAL_SSID marks the appended manual-entry row.
	 */
	public static class WiFi {
		public static final String MANUAL_SSID = "manual_ssid_123321456_fasdfwewqq";
		public static final String SSID = "ssid";
		public static final String SIGNAL = "signal";
		
		public static final String SECURITY = "security";
		public static final String SECURITY_NONE = "NONE";
		public static final String SECURITY_WEP = "WEP";
		public static final String SECURITY_PSK = "PSK";
		public static final String SECURITY_EAP = "EAP";
		public static enum SecurityType {
			NONE, WEP, PSK, EAP	
		}
		
		/**
		 * Case-insensitive match against MANUAL_SSID; ssid must not be null, since
		 * equalsIgnoreCase is called on it.
		 */
		public static boolean isManual(String ssid){
			if(ssid.equalsIgnoreCase(MANUAL_SSID)){
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Mutable holder written field by field; both instances live as long as the activity.
	 */
	public class WiFiInfo {
		public String ssid;
		public String security;
		public int signal;
	}
	
	
	/**
	 * Confirms, then sends forgetWifiApInfo; on ret 0 the header is cleared if it still shows this
	 * ssid, and the dialog is dismissed right after sending, without waiting for the reply.
	 */
	private void forgetNetworkPassword(String ssid) {
		final String wifiSsid = ssid;
		if(ssid == null || (ssid != null && ssid.trim().isEmpty())){
			LOGD("fail: Forget network password ssid is NULL");
			return;
		}
		
		// Returns early while a forget dialog is showing, so long presses or taps in quick
		// succession open only one.
		if (mForgetPwdDlg != null && mForgetPwdDlg.isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder (this, AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(wifiSsid);
		builder.setPositiveButton(R.string.forget_wifi, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RemoteCameraConnectManager.instance().forgetWifiApInfo(wifiSsid.trim(), 
								new VPaiWebSocketResult() {	
									@Override
									public void onMessageResult(String resultMsg) {
										try {
											LOGD("Forget network password JSON: "+ resultMsg);
											JSONObject resp = new JSONObject(resultMsg);
											// optInt gives 0 when "ret" is missing, so a reply
											// with no "ret" is handled like success.
											int ret = resp.optInt("ret");
											if (ret == 0) {
												if (mHandler != null) {
													mHandler.post(new Runnable() {
														@Override
														public void run() {
															// mCurWifiView is null after onDestroy, which skips
															// the header update for a reply that arrives late.
															if (mCurWifiView != null) {
																String curssid = mCurWifiSsid.getText().toString();
																// Compares with the header's current text so a
																// header already showing a different network is left
																// alone.
																if (curssid != null && wifiSsid.equals(curssid)) {
																	mCurWifiSsid.setText("");
																	mCurWifiView.setVisibility(View.GONE);
																}
															}
														}
													});
												}
											}
										} catch (JSONException e) {
											Log.e(TAG, e.getMessage());
										} catch (Exception e) {
											Log.e(TAG, e.getMessage());
										}
									}
							});
							
							mForgetPwdDlg.dismiss();
						}
				});
		
		builder.setNegativeButton(R.string.cancel, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mForgetPwdDlg.dismiss();
					}
				}); 
		
		mForgetPwdDlg = builder.create();
		mForgetPwdDlg.show();
	}
	
	/**
	 * Debug log under the activity's tag.
	 */
	private void LOGD(String msg){
		Log.d(TAG, msg);
	}

	

	/**
	 * Each step sends the scan interval only while the cached DeviceInfo has the station enabled
	 * and version 1275 or later; its reply queues the next step 2 seconds later, so steps run
	 * roughly every 2 seconds plus the round trip. Removing the queued message in onPause or on
	 * switch-off stops the queue-driven repeats.
	 */
	private void loopSendWifiScanInterval() {
		DeviceInfo devinfo = RemoteCameraConnectManager.instance().getRecDeviceInfo();
		if(devinfo != null && devinfo.stationenabled == 1 && devinfo.version >= 1275) {
			RemoteCameraConnectManager.instance().setWifiScanInterval(QUICK_SCAN_WIFI_INTERVAL, new VPaiWebSocketResult() {
				@Override
				public void onMessageResult(final String responseMsg) {
					// mHandler is set to null in onDestroy; a reply after that is dropped.
					if (mHandler != null)
						mHandler.sendEmptyMessageDelayed(MSG_CODE_LOOP_SEND_WIFI_SCAN_INTERVAL, 2*1000);
				}
			});
		}
	}
}
