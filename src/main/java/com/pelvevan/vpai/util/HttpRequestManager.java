package com.pelvevan.vpai.util;

import android.util.Log;

import com.pelvevan.vpai.VpaiWebSocketClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests of the app: JSON commands to the camera over its control websocket (a reply that
 * carries the request's cookie goes to that request's callback only), and HTTP(S) GETs to the
 * vendor servers. create() makes the process-wide instance; instance() is null before it.
 */
public class HttpRequestManager {
	private static final String TAG = "HttpRequestManager";
	private static final int TIMEOUT_MS = 15000;
	private static HttpRequestManager sIns;

	public interface OnHttpResponseListener {
		/** The body of the reply, or null when the request failed. Called on a worker thread. */
		void onHttpResponse(String body);
	}

	public static synchronized void create() {
		if (sIns == null) {
			sIns = new HttpRequestManager();
		}
	}

	/**
	 * Null until create() has run.
	 */
	public static HttpRequestManager instance() {
		return sIns;
	}

	/** Sends a text frame on the camera's control websocket; false when it is not connected. */
	public boolean requestWebSocket(String json) {
		VpaiWebSocketClient client = VpaiWebSocketClient.instance();
		if (client == null) {
			return false;
		}
		try {
			client.send(json);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "requestWebSocket: " + e);
			return false;
		}
	}

	/**
	 * Sends a request carrying this cookie; the camera's reply with the same cookie reaches only
	 * cb. The callback is dropped again when the request cannot be sent.
	 */
	public boolean requestWebSocket(int cookie, VpaiWebSocketClient.VPaiWebSocketResult cb, String json) {
		VpaiWebSocketClient client = VpaiWebSocketClient.instance();
		if (client == null) {
			return false;
		}
		// The callback is registered before sending, so a quick reply cannot arrive before its
		// callback exists.
		client.addVPaiWebSocketResultCallback(cookie, cb);
		if (!requestWebSocket(json)) {
			// Otherwise a callback would be left waiting under this cookie.
			client.removeVPaiWebSocketResultCallback(cookie);
			return false;
		}
		return true;
	}

	/** A GET on a worker thread; the listener gets the body, or null on failure. */
	public void requestHttps(final String url, final OnHttpResponseListener l) {
		new Thread("HttpRequest") {
			@Override
			public void run() {
				String body = httpGet(url);
				// The listener may be null when the caller wants no reply.
				if (l != null) {
					l.onHttpResponse(body);
				}
			}
		}.start();
	}

	/** A blocking GET; the body of a 2xx reply, else null. */
	public static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			// Any code outside 200-299 gives null and is logged with the code.
			if (code / 100 != 2) {
				Log.e(TAG, "httpGet " + url + " -> " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the reply names.
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "httpGet " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
