/*
 * Keeps one process-wide WebSocket connection and turns each incoming JSON text message into typed
 * callback events. A message first goes to a one-shot result callback registered under its
 * "cookie"; only when none matches is it broadcast by its "action" field to every registered
 * listener. The listener list and the cookie map each have their own lock, and listeners run on
 * the socket's callback thread while the listener lock is held.
 */
package com.pelvevan.vpai;

import android.util.Log;

import com.pelvevan.vpai.gallery.FileInfo;
import com.pelvevan.vpai.gallery.FileScanner;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class VpaiWebSocketClient extends WebSocketClient {
	private static final String TAG = "Vpai_"+VpaiWebSocketClient.class.getSimpleName();
	/**
	 * Current singleton; null before create and after destory, so callers of instance() must check
	 * it.
	 */
	private static VpaiWebSocketClient sIns = null;
	private List<VpaiWebSocketClientCallback> mListCallbacks = new ArrayList<VpaiWebSocketClientCallback>();
	private HashMap<Integer, VPaiWebSocketResult> mVPaiWebSocketResultList = new HashMap<Integer, VPaiWebSocketResult>();

	private VpaiWebSocketClient(URI serverURI) {
		super(serverURI);
	}
	
	/**
	 * Replaces any existing instance: its listeners are dropped first so they receive nothing
	 * more, then it is closed. The new client is not connected here.
	 */
	public static void create(URI serverURI) {
		if (sIns != null) {
			sIns.clearCallback();
			sIns.close();
		}
		sIns = new VpaiWebSocketClient(serverURI);
	}
	
	public static void destory() {
		if (sIns != null) {
			sIns.close();
		}
		sIns = null;
	}
	
	public static VpaiWebSocketClient instance() {
		return sIns;
	}
	
	/**
	 * Listeners are notified while this lock is held and the list is being iterated, so a listener
	 * must not register or unregister from inside a notification.
	 */
	public void registerCallback(VpaiWebSocketClientCallback cb) {
		synchronized(mListCallbacks) {
			mListCallbacks.add(cb);
		}
	}

	public void unregisterCallback(VpaiWebSocketClientCallback cb) {
		synchronized(mListCallbacks) {
			mListCallbacks.remove(cb);
		}
	}
	
	public void clearCallback() {
		synchronized(mListCallbacks) {
			mListCallbacks.clear();
		}
	}

	public interface VPaiWebSocketResult {
		public void onMessageResult(String message);
	}

	public interface VpaiWebSocketClientCallback {
		void onOpen(ServerHandshake handshakedata);
		void onClose(int code, String reason, boolean remote);
		void onError(Exception ex);
		void onFileList(int ret, List<FileInfo> list);
		void onDevicesInfo(String message) throws JSONException;
		void onUpgradeDeviceResponse(String message);
		void onDeleteFileResponse(int ret);
		void onSyncTime(int ret, String date, String time, String timezone);
	}

	/**
	 * A result callback fires at most once, because onMessage removes it after delivering the
	 * first reply with the same cookie; putting a cookie again replaces the earlier callback.
	 */
	public void addVPaiWebSocketResultCallback(int cookie, VPaiWebSocketResult callback) {
		synchronized(mVPaiWebSocketResultList) {
			mVPaiWebSocketResultList.put(cookie, callback);
		}
	}
	
	public void removeVPaiWebSocketResultCallback(int cookie) {
		synchronized(mVPaiWebSocketResultList) {
			mVPaiWebSocketResultList.remove(cookie);
		}
	}
	
	public void clearVPaiWebSocketResultCallback() {
		synchronized(mVPaiWebSocketResultList) {
			mVPaiWebSocketResultList.clear();
		}
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		Log.i(TAG,"onOpen");
		synchronized(mListCallbacks) {
			for(VpaiWebSocketClientCallback cb : mListCallbacks) {
				cb.onOpen(handshakedata);
			}
		}
	}
	
	@Override
	public void onMessage(String message) {
		Log.d(TAG,"onMessage:message = " + message);
		try {
			// Malformed JSON throws and is caught below; messages without an action are ignored.
			JSONObject jsb = new JSONObject(message);
			String action = jsb.optString("action", null);
			if(action != null) {
				// A cookie-matched reply goes only to its result callback and skips the broadcast,
				// e.g. {"action":"filelist","cookie":7} with a callback under 7 never reaches
				// onFileList.
				int cookie = jsb.optInt("cookie", -1);
				if(cookie != -1) {
					VPaiWebSocketResult resultCb = mVPaiWebSocketResultList.get(cookie);
					if(resultCb != null) {
						resultCb.onMessageResult(message);
						synchronized(mVPaiWebSocketResultList) {
							removeVPaiWebSocketResultCallback(cookie);
						}
						return;
					}
				}
				
				if(action.equals("filelist")) {
					Log.d(TAG,"onMessage: get filelist ");
					int ret = -1;
					List<FileInfo> list = null;
					ret = jsb.optInt("ret", -1);
					
					// Only ret 0 parses the list; any other ret, including a missing one (-1),
					// reaches listeners with a null list.
					if(ret == 0) {
						list = FileScanner.readJSONArray(jsb.getJSONArray("list"),false);
					}
					synchronized(mListCallbacks) {
						for(VpaiWebSocketClientCallback cb : mListCallbacks) {
							cb.onFileList(ret, list);
						}
					}
					
				}
				else if(action.equals("getdeviceinfo")) {
					Log.d(TAG,"onMessage: get devices info ");
					int ret = jsb.optInt("ret", -1);
					// Device info is broadcast only on success; failed replies notify nobody.
					if (ret == 0) {
						synchronized(mListCallbacks) {
							for(VpaiWebSocketClientCallback cb : mListCallbacks) {
								cb.onDevicesInfo(message);
							}
						}
					}
				}
				else if(action.equals("updatedevice_response")) {
					Log.d(TAG,"onMessage: update device respond");
					synchronized(mListCallbacks) {
						for(VpaiWebSocketClientCallback cb : mListCallbacks) {
							cb.onUpgradeDeviceResponse(message);
						}
					}
				}
				else if(action.equals("synctime")) {
					Log.d(TAG,"onMessage: update device time respond");
					synchronized(mListCallbacks) {
						// Missing fields arrive as -1 or null rather than failing the message.
						int ret = jsb.optInt("ret", -1);
						String date = jsb.optString("date", null);
						String time = jsb.optString("time", null);
						String timezone = jsb.optString("timezone", null);
						for(VpaiWebSocketClientCallback cb : mListCallbacks) {
							cb.onSyncTime(ret, date, time, timezone);
						}
					}
				}
				else if(action.equals("deletefiles")) {
					Log.d(TAG,"onMessage: delete file respond");
					synchronized(mListCallbacks) {
						int ret = jsb.optInt("ret", -1);
						for(VpaiWebSocketClientCallback cb : mListCallbacks) {
							cb.onDeleteFileResponse(ret);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i(TAG,"onClose");
		synchronized(mListCallbacks) {
			for(VpaiWebSocketClientCallback cb : mListCallbacks) {
				cb.onClose(code, reason, remote);
			}
		}
	}

	@Override
	public void onError(Exception ex) {
		Log.i(TAG,"onError");
		synchronized(mListCallbacks) {
			for(VpaiWebSocketClientCallback cb : mListCallbacks) {
				cb.onError(ex);
			}
		}
	}
}
