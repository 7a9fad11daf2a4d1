package com.pelvevan.vpai.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.velbevia.TCPProxy;
import com.tencent.bugly.crashreport.CrashReport;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VpaiWebSocketClient;
import com.pelvevan.vpai.gallery.FileInfo;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.update.UpdateManager;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.util.NetworkListener;
import com.pelvevan.vpai.util.Util;

import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteCameraConnectManager implements
		VpaiWebSocketClient.VpaiWebSocketClientCallback {
	private static final String TAG = "Vpai_RemoteCameraConnectManager";
	public static String HTTP_SERVER_IP = "";
	public static String HTTP_SERVER_PORT = "8080";
	public static String WEBSOCK_SERVER_PORT = "8721";
	/**
	 * Maps a numeric crash-report scene tag to a module name; create fills it and
	 * findBuglyCrashReportTag searches it by value.
	 */
	private static HashMap<Integer,String> mBuglyCrashReportTagList = new HashMap<Integer,String>();
	/**
	 * Only STATUS_CONNECT makes isConnectWebServer true, so the commands that check it are
	 * silently dropped while the state is connecting or disconnected.
	 */
	private static final int STATUS_CONNECT = 0x01;
	private static final int STATUS_DISCONNECT = 0x02;
	private static final int STATUS_CONNECTTING = 0x03;
	private int mConntectStatus = STATUS_DISCONNECT;
	private static RemoteCameraConnectManager sIns;
	/**
	 * Message codes handled by mHandler; MSG_RESTART_CONNECT is removed before each reschedule, so
	 * at most one retry is pending.
	 */
	private static final int MSG_RESTART_CONNECT = 1;
	private static final int MSG_CONNECT_SERVER = 2;
	private static final int MSG_DISCONNECT_SERVER = 3;
	private static final int MSG_CONNECT_TIMEOUT = 4;
	private static final int GET_DEVICE_INFO_TIME = 20 * 1000;
	
	public CameraControlView mCameraControlView;
	/**
	 * Incremented before each request that carries a cookie, so the first such request sends 1;
	 * the cookie is handed to HttpRequestManager together with the result callback.
	 */
	private int mCookieNumber;
	private HandlerThread mWorkThread;
	private Handler mWorkHandler;
	private Context mContext;
	private DeviceInfo mDeviceInfo = null;
	private boolean mUpgradeing = false;
	/**
	 * Lock held while isUsbCamera reads the view's connected server info.
	 */
	private Object mSyncLock = new Object();
	/**
	 * Filled by onFileList and cleared on disconnect; getRemoteFileList returns this same list,
	 * not a copy.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	private List<OnRemoteFileListChange> mRemoteFileListeners = new ArrayList<OnRemoteFileListChange>();
	private List<OnRemoteUpdateCallback> mOnRemoteUpdateCallback = new ArrayList<OnRemoteUpdateCallback>();

	public interface OnRemoteFileListChange {
		void onRemoteFileListChange(int ret, List<FileInfo> files);
		void onDeleteFileResponse(int ret);
	}
	
	public interface OnRemoteUpdateCallback{
		void onUpgradeDeviceRespone(String info);
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the manager, and reconnect and status changes run one at a time there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESTART_CONNECT:
				mHandler.removeMessages(MSG_RESTART_CONNECT);
				// Reconnect uses the control port of the server the main view last connected to;
				// without Wi-Fi the check repeats every ten seconds, but if Wi-Fi is up and no
				// server info exists, no further retry is scheduled.
				if (mCameraControlView != null && 
						mCameraControlView.isWifiNetworkConnected()) {
					VPaiMainView mainView = mCameraControlView.getMainView();
					if (mainView != null && mainView.mConnectedServerInfo != null) {
						connectServer(mainView.mConnectedServerInfo.ipAddr,
								mainView.mConnectedServerInfo.ctrlPort);
					}
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_RESTART_CONNECT, 10 * 1000);
				}
				break;
			case MSG_CONNECT_SERVER:
				mHandler.removeMessages(MSG_CONNECT_SERVER);
				// Runs two seconds after onOpen, unless onClose removed it first.
				setConnectStatus(STATUS_CONNECT);
				Log.i(TAG, "MSG_CONNECT_SERVER");
				break;

			case MSG_DISCONNECT_SERVER:
				Log.i(TAG, "MSG_DISCONNECT_SERVER");
				setConnectStatus(STATUS_DISCONNECT);
				// Cached files and device info belong to the lost session, so they are dropped
				// before the ten-second reconnect is scheduled.
				mFileList.clear();
				mDeviceInfo = null;
				mHandler.removeMessages(MSG_RESTART_CONNECT);
				mHandler.sendEmptyMessageDelayed(MSG_RESTART_CONNECT, 10 * 1000);
				break;
			}
		}
	};
	
	/**
	 * Private; instances come only from create, which also starts the worker thread here.
	 */
	private RemoteCameraConnectManager(Context ctx,
			CameraControlView cameraControlView) {
		mContext = ctx;
		mCameraControlView = cameraControlView;
		mCookieNumber = 0;
		mWorkThread = new HandlerThread("Contrl Thread");
		mWorkThread.start();
	}
	
	/**
	 * Replaces any existing instance without calling finish on it; the tag entries are put again
	 * under the same keys, so the map keeps four entries.
	 */
	public static void create(Context ctx,
			CameraControlView cameraControlView) {
		sIns = new RemoteCameraConnectManager(ctx, cameraControlView);
		mBuglyCrashReportTagList.put(35881, "VTS8641");
		mBuglyCrashReportTagList.put(35882, "VTS8641C");
		mBuglyCrashReportTagList.put(35883, "smalleye");
		mBuglyCrashReportTagList.put(40654, "V760");
	}
	
	/**
	 * Case-insensitive match on module name; with no match, including a null module, the default
	 * 35881 is returned. Example: "v760" gives 40654, "other" gives 35881.
	 */
	public static int findBuglyCrashReportTag(String module){
		int ret = 35881;
		Iterator<Map.Entry<Integer, String>> iter = mBuglyCrashReportTagList.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = iter.next();
			int key = entry.getKey();
			String val =entry.getValue();
			if (val != null && val.equalsIgnoreCase(module) ) {
				ret = key;
				break;
			}
		}
		
		return ret;
	}
	
	public static RemoteCameraConnectManager instance() {
		return sIns;
	}

	/**
	 * Destroys the socket client before clearing the instance; afterwards instance() returns null,
	 * so callers must check it.
	 */
	public static void destory() {
		Log.d(TAG, " destory()");
		VpaiWebSocketClient.destory();
		if (sIns != null) {
			sIns.finish();
		}
		sIns = null;
	}

	public void finish() {
		mCameraControlView = null;
	}
	
	public void setUpgradeing(boolean upgradeing) {
		mUpgradeing = upgradeing;
	}
	
	public void connectServer(String ipaddr){
		setConnectStatus(STATUS_CONNECTTING);
		String uri = "ws://" + ipaddr + "/req";
		Log.d(TAG,"connectServer uri = "+uri);
		try {
			// The callback is unregistered before the old client is destroyed, so that client no
			// longer reports to this manager.
			if(VpaiWebSocketClient.instance() != null) 
			{
				VpaiWebSocketClient.instance().unregisterCallback(this);
				VpaiWebSocketClient.destory();
			}
			VpaiWebSocketClient.create(new URI(uri));
			VpaiWebSocketClient.instance().registerCallback(this);
			VpaiWebSocketClient.instance().connect();
		} catch (Exception e) {
			Log.d(TAG,"Exception:"+e);
		}
	}
	
	public void connectServer(String ip, int port){
		setConnectStatus(STATUS_CONNECTTING);
		String uri = "ws://" + ip + ":"+ port + "/req";
		Log.d(TAG,"connectServer uri = "+uri);
		try {
			if(VpaiWebSocketClient.instance() != null) 
			{
				VpaiWebSocketClient.instance().unregisterCallback(this);
				VpaiWebSocketClient.destory();
			}
			VpaiWebSocketClient.create(new URI(uri));
			VpaiWebSocketClient.instance().registerCallback(this);
			VpaiWebSocketClient.instance().connect();
		} catch (Exception e) {
			Log.d(TAG,"Exception:"+e);
		}
	}
	/**
	 * Fixed address and port, independent of the main view's server info.
	 */
	public void connectWebServer() {
		connectServer("192.168.1.200", 8721);
	}
	
	public boolean isConnectWebServer() {
		return mConntectStatus == STATUS_CONNECT;
	}
	
	private void setConnectStatus(int status) {
		mConntectStatus = status;
	}
	
	/**
	 * Adding the same listener twice has no effect.
	 */
	public void addOnRemoteFileListChange(OnRemoteFileListChange l) {
		synchronized (mRemoteFileListeners) {
			if (!mRemoteFileListeners.contains(l)) {
				mRemoteFileListeners.add(l);
			}
		}
	}
	
	public void removeOnRemoteFileListChange(OnRemoteFileListChange l) {
		synchronized (mRemoteFileListeners) {
			mRemoteFileListeners.remove(l);
		}
	}
	
	public void refreshDownloadingFileList() {
		
	}
	
	/**
	 * Sent with no cookie, no result callback and no connection check.
	 */
	public void sendGetFileListCommand() {
		try {
			JSONObject jso = new JSONObject();
			jso.put("action", "filelist");
			jso.toString();
			Log.i(TAG, "sendGetFileListCommand() jso = " + jso.toString());
			HttpRequestManager.instance().requestWebSocket(jso.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The single name is wrapped in a list, e.g.
	 * {"action":"deletefiles","list":[{"filename":"a.mp4"}]}; nothing is sent if
	 * HttpRequestManager has no instance.
	 */
	public void requestDeleteRemoteFile(String filename) {
		try {
			JSONObject jso = new JSONObject();
			jso.put("action", "deletefiles");
			JSONArray items = new JSONArray();
			JSONObject filejso = new JSONObject();
			filejso.put("filename", filename);
			items.put(filejso);
			jso.put("list", items);
			if (HttpRequestManager.instance() != null) {
				Log.d(TAG, "requestDeleteRemoteFile() send " + jso.toString());
				HttpRequestManager.instance().requestWebSocket(
						jso.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void requestSyncDeviceTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		// Calendar months start at zero, hence the +1.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		TimeZone tz = TimeZone.getDefault();
		// Fields are not zero-padded, so 9:05:07 is sent as "9:5:7".
		String date = String.format("%d/%d/%d", year, month, day);
		String time = String.format("%d:%d:%d", hour, min, sec);
		// Short standard-time name of the default zone; false means the daylight-saving name is
		// never chosen.
		String timezone = tz.getDisplayName(false, TimeZone.SHORT);
		
		try {
			JSONObject jso = new JSONObject();
			jso.put("action", "synctime");
			jso.put("date", date);
			jso.put("time", time);
			jso.put("timezone", timezone);
			
			Log.i(TAG, "requestSyncDeviceTime() jso = " + jso.toString());
			HttpRequestManager.instance().requestWebSocket(
					jso.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sent without checking the connection state, unlike the Wi-Fi AP methods below.
	 */
	public void setWiFiStationInfo(String ssid, String password,
			String security, VpaiWebSocketClient.VPaiWebSocketResult result) {
		try {
			int cookie = ++mCookieNumber;
			JSONObject jso = new JSONObject();
			jso.put("cookie", cookie);
			jso.put("action", "setwifistationinfo");
			jso.put("ssid", ssid);
			jso.put("password", password);
			jso.put("security", security);
			Log.i(TAG, "setWiFiStationInfo() ssid = " + ssid);
			HttpRequestManager.instance().requestWebSocket(cookie,
					result, jso.toString());
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	public DeviceInfo getRecDeviceInfo(){
		return mDeviceInfo;
	}
	
	/**
	 * Returns the cookie used, or -1 if building the JSON fails; the result callback receives the
	 * raw reply.
	 */
	public int getDeviceInfo(VpaiWebSocketClient.VPaiWebSocketResult result) {
		synchronized (this) {
			try {
				int cookie = ++mCookieNumber;
				JSONObject jso = new JSONObject();
				jso.put("cookie", cookie);
				jso.put("action", "getdeviceinfo");
				String random = Util.getRandom(14);
				jso.put("random", random);
				Log.i(TAG, "getDeviceInfo() = " + jso.toString());
				HttpRequestManager.instance().requestWebSocket(cookie,
						result, jso.toString());
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
				return -1;
			}
			return mCookieNumber;
		}
	}
	
	/**
	 * Language comes from the configuration locale's language code, with "en" when it is empty.
	 */
	public void setLanguage(){
		Log.d(TAG,"setLanguage");
		Resources resources = mContext.getResources();
		Configuration config = resources.getConfiguration();
		Locale locale = config.locale;
		String lang = locale.getLanguage();
		if(lang.isEmpty()){
			lang = "en";
			Log.d(TAG,"set defaute language " + lang);
		}
		try {
			// A cookie is sent, but no result callback is passed, so no reply is routed back here.
			++mCookieNumber;
			JSONObject jso = new JSONObject();
			jso.put("cookie", mCookieNumber);
			jso.put("action", "setlanguage");
			jso.put("language", lang);
			Log.i(TAG, "setLanguage() = " + jso.toString());
			HttpRequestManager.instance().requestWebSocket(jso.toString());
		} catch (JSONException e) {
			Log.e(TAG, "setLanguage : " + e.getMessage());
		}
	}
	
	/**
	 * When not connected, nothing is sent and result is never called.
	 */
	public void setWifiApInfo(String password, VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (isConnectWebServer()) {
			try {
				int cookie = ++mCookieNumber;
				JSONObject jso = new JSONObject();
				jso.put("cookie", cookie);
				jso.put("action", "setwifiapinfo");
				jso.put("password", password);
				Log.i(TAG, "setWifiApInfo() cookie = " + cookie);
				HttpRequestManager.instance().requestWebSocket(cookie,
						result, jso.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void forgetWifiApInfo(String ssid, VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (isConnectWebServer()) {
			try {
				int cookie = ++mCookieNumber;
				JSONObject jso = new JSONObject();
				jso.put("cookie", cookie);
				jso.put("action", "forgetnetwork");
				jso.put("ssid", ssid);
				Log.i(TAG, "forgetWifiApInfo() jsos = " + jso.toString());
				HttpRequestManager.instance().requestWebSocket(cookie,
						result, jso.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void getWifiList(VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (isConnectWebServer()) {
			try {
				int cookie = ++mCookieNumber;
				JSONObject jso = new JSONObject();
				jso.put("cookie", cookie);
				jso.put("action", "getwifilist");
				Log.i(TAG, "getWifiList() jsos = " + jso.toString());
				HttpRequestManager.instance().requestWebSocket(cookie,
						result, jso.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void enableInternet(boolean enable, VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (isConnectWebServer()) {
			// The device gets the flag as 1 or 0, not as a JSON boolean.
			int enableVal = enable ? 1 : 0;
			try {
				int cookie = ++mCookieNumber;
				JSONObject jso = new JSONObject();
				jso.put("cookie", cookie);
				jso.put("action", "enableinternet");
				jso.put("status", enableVal);
				Log.i(TAG, "enableInternet() jsos = " + jso.toString());
				HttpRequestManager.instance().requestWebSocket(cookie,
						result, jso.toString());
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	public void upgradeDevice(int filesize, VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (isConnectWebServer()) {
			try {
				Log.d(TAG, "sendUpgradeDevice() run");
				int cookie = ++mCookieNumber;
				JSONObject jso = new JSONObject();
				jso.put("cookie", cookie);
				jso.put("action", "updatedevice");
				// filesize is sent as a decimal string, not a number.
				jso.put("filesize", String.valueOf(filesize));
				Log.i(TAG, "sendUpgradeDevice() jsos = " + jso.toString());
				HttpRequestManager.instance().requestWebSocket(cookie,
						result, jso.toString());
			} catch (JSONException e) {
				Log.d(TAG, e.getMessage());
			}
		}
	}
	
	public void setWifiScanInterval(int interval, VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (!isConnectWebServer()) {
			Log.i(TAG, "not connect to server");
			return;
		}
		try {
			Log.d(TAG, "setWifiScanInterval() run");
			int cookie = ++mCookieNumber;
			JSONObject jso = new JSONObject();
			jso.put("cookie", cookie);
			jso.put("action", "setwifiscaninterval");
			jso.put("interval", interval);
			Log.i(TAG, "setWifiScanInterval() jsos = " + jso.toString());
			HttpRequestManager.instance().requestWebSocket(cookie,
					result, jso.toString());
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
		}
	}
	
	/**
	 * Adds the cookie to the caller's own JSONObject. Returns true once the request is handed to
	 * HttpRequestManager, and false if not connected or if the cookie cannot be put.
	 */
	public boolean requestWebSocket(JSONObject jso, VpaiWebSocketClient.VPaiWebSocketResult result) {
		if (!isConnectWebServer()){
			Log.i(TAG, "not connect to server");
			return false;
		}
		
		boolean sused = false;
		try {
			int cookie = ++mCookieNumber;
			jso.put("cookie", cookie);
			Log.i(TAG, "saveAuthorization() jsos = " + jso.toString());
			HttpRequestManager.instance().requestWebSocket(cookie,
					result, jso.toString());
			sused = true;
		} catch (JSONException e) {
			Log.d(TAG, e.getMessage());
		}
		
		return sused;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.i(TAG, "onOpen = " + handshakedata);
		// One reply updates both this manager's cached DeviceInfo and UpdateManager.
		getDeviceInfo(new VpaiWebSocketClient.VPaiWebSocketResult() {
			@Override
			public void onMessageResult(String json) {
				RemoteCameraConnectManager.this.onDevicesInfo(json);
				UpdateManager.instance().onDevicesInfo(json);
			}
		});
		
		if(!isUsbCamera()){
			setLanguage();
		}else{
			Log.i(TAG, "onOpen isUsbCamera() ");
		}
		requestSyncDeviceTime();
		mHandler.sendEmptyMessageDelayed(MSG_CONNECT_SERVER, 2000);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i(TAG, "onClose");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mHandler.removeMessages(MSG_CONNECT_SERVER);
				setConnectStatus(STATUS_DISCONNECT);
				mHandler.sendEmptyMessage(MSG_DISCONNECT_SERVER);
			}
		});
	}

	@Override
	public void onError(Exception ex) {
		Log.i(TAG, "onError");
	}

	@Override
	public void onFileList(int ret, List<FileInfo> list) {
		mFileList.clear();
		if (ret == 0 && list != null) {
			mFileList.addAll(list);
		}
		Log.d(TAG, "onFileList() ret=" + ret);
		List<OnRemoteFileListChange> listeners = mRemoteFileListeners;
		for (OnRemoteFileListChange l : listeners) {
			l.onRemoteFileListChange(ret, mFileList);
		}
	}
	
	public List<FileInfo> getRemoteFileList() {
		return mFileList;
	}
	
	public void addOnRemoteUpdateCallback(OnRemoteUpdateCallback l){
		synchronized(mOnRemoteUpdateCallback){
			mOnRemoteUpdateCallback.add(l);
		}
	}
	
	public void removeOnUpdateCallback(OnRemoteUpdateCallback l){
		synchronized(mOnRemoteUpdateCallback){
			mOnRemoteUpdateCallback.remove(l);
		}
	}
	
	/**
	 * True only when the connected server's address is the literal "usbdevice"; false when the
	 * view or server info is missing.
	 */
	public boolean isUsbCamera(){
		
		synchronized (mSyncLock) {
			if ( mCameraControlView == null ||  
				 mCameraControlView.getMainView().mConnectedServerInfo == null) 
					return false;
			return (mCameraControlView.getMainView().
				mConnectedServerInfo.ipAddr.equals("usbdevice"));
		}
	}
	
	public String getMediaServerUrl(){
		String streamUrl = null;
		if (mCameraControlView != null && 
				mCameraControlView.getMainView().mConnectedServerInfo != null) {
			NetworkListener.ServerInfo serverInfo = mCameraControlView.getMainView().mConnectedServerInfo;
			if (isUsbCamera()){
				streamUrl = "http://"+
	    				TCPProxy.instance().getForwardAddress(serverInfo.ipAddr, serverInfo.mediaPort+"")
	    				+"/Vpaimedia";
			}else{
				streamUrl = "http://"+
						serverInfo.ipAddr + ":" +
						serverInfo.mediaPort+"/Vpaimedia";
			}
		}
		Log.d(TAG,"getMediaServerUrl() streamUrl="+streamUrl); 

		return streamUrl;
	}

	/**
	 * Returns the bare forward address for the media port only when on USB; otherwise null.
	 */
	public String getMediaServerUrlWithForward(){
		String streamUrl = null;
		if (mCameraControlView == null || 
				mCameraControlView.getMainView().mConnectedServerInfo == null) {
			return streamUrl;
		}
		NetworkListener.ServerInfo serverInfo = mCameraControlView.getMainView().mConnectedServerInfo;
		if (isUsbCamera()){
			streamUrl = 
			 		TCPProxy.instance().getForwardAddress(serverInfo.ipAddr, serverInfo.mediaPort+"");
		}
		return streamUrl;
	}
	
	/**
	 * On USB the forward address uses ctrlPort; otherwise the URL is built from ipAddr and
	 * mediaPort, both with the /Vpaimedia path.
	 */
	public String getCtrlServerUrl(){
		String streamUrl = null;
		if (mCameraControlView == null || 
				mCameraControlView.getMainView().mConnectedServerInfo == null) {
			return streamUrl;
		}
		NetworkListener.ServerInfo serverInfo = mCameraControlView.getMainView().mConnectedServerInfo;
		if (isUsbCamera()){
			streamUrl = String.format("http://%s/Vpaimedia",
					TCPProxy.instance().getForwardAddress(serverInfo.ipAddr, serverInfo.ctrlPort+""));
		}else{
			streamUrl = String.format("http://%s:%d/Vpaimedia",
					serverInfo.ipAddr,serverInfo.mediaPort);
		}
		return streamUrl;
	}
	
	public View getCameraControlView(){
		return mCameraControlView;
	}
	
	public String getServerDownloadUrl(String url){
		String sDownloadUrl = url;
		if(url!=null && isUsbCamera()){
			// Replace the host part of the URL with the forwarded control address
			sDownloadUrl = url.replaceFirst("(//)(.*?)(/)",
			"//"+getCtrlServerUrlWithForward()+"/");
		}
		return sDownloadUrl;
	}
	
	/**
	 * Same as getMediaServerUrlWithForward but for the control port; null when not on USB.
	 */
	public String getCtrlServerUrlWithForward(){
		String streamUrl = null;
		if (mCameraControlView == null || 
				mCameraControlView.getMainView().mConnectedServerInfo == null) {
			return streamUrl;
		}
		NetworkListener.ServerInfo serverInfo = mCameraControlView.getMainView().mConnectedServerInfo;
		if (isUsbCamera()){
			streamUrl = 
			 		TCPProxy.instance().getForwardAddress(serverInfo.ipAddr, serverInfo.ctrlPort+"");
		}
		return streamUrl;
	}
	
	@Override
	public void onDevicesInfo(String info) {
		try {
			JSONObject jsb = new JSONObject(info);
			int ret = jsb.optInt("ret", -1);
			if (ret == 0) {
				if (mDeviceInfo == null) {
					mDeviceInfo = new DeviceInfo();
				}
				mDeviceInfo.version = jsb.optInt("version");
				mDeviceInfo.product = jsb.optString("product");
				mDeviceInfo.manufactory = jsb.optString("manufactory");
				mDeviceInfo.module = jsb.optString("module");
				mDeviceInfo.sdsize = jsb.optLong("sdsize");
				mDeviceInfo.remainbattery = jsb.optInt("remainbattery");
				mDeviceInfo.sdused = jsb.optLong("sdused");
				mDeviceInfo.devicestatus = jsb.optInt("devicestatus");
				mDeviceInfo.externalpower = jsb.optInt("externalpower");
				mDeviceInfo.deviceid = jsb.optString("deviceid");
				mDeviceInfo.mac = jsb.optString("mac");
				mDeviceInfo.stationenabled = jsb.optInt("stationenabled");
				mDeviceInfo.devcheck = jsb.optString("devcheck");
				
				CrashReport.setUserSceneTag(mContext,findBuglyCrashReportTag(mDeviceInfo.module));
				Log.d(TAG,"onDevicesInfo() JSON info="+info);
				if (mCameraControlView != null && !isUsbCamera()) {
					mCameraControlView.refreshBattery();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onUpgradeDeviceResponse(String info) {
		List<OnRemoteUpdateCallback> listeners = mOnRemoteUpdateCallback;
		for (OnRemoteUpdateCallback l : listeners) {
			l.onUpgradeDeviceRespone(info);
		}
	}
	
	@Override
	public void onSyncTime(int ret, String date, String time, String timezone) {
		setConnectStatus(STATUS_CONNECT);
		Log.d(TAG, String.format("ret %d, date %s, time %s, timezone %s", ret, date, time, timezone));
	}

	@Override
	public void onDeleteFileResponse(int ret) {
		List<OnRemoteFileListChange> listeners = mRemoteFileListeners;
		for (OnRemoteFileListChange l : listeners) {
			l.onDeleteFileResponse(ret);
		}
	}

}
