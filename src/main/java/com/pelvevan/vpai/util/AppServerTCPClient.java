package com.pelvevan.vpai.util;

import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the app's own server, which makes a signed-in user known to it and gives the user id.
 *
 * Wire protocol: one TCP connection, UTF-8 text, one JSON object per line ("\n"-terminated).
 * - client, once connected: {"action":"login","type":"FB_TOKEN"|"WX_TOKEN","token":"<token>"}
 *   (the Facebook profile id, or the WeChat unionid)
 * - server, first line: {"action":"login","ret":0,"uid":"<user id>"} accepts: onConnect(uid).
 *   Any other ret refuses: onDisconnect(ret, "msg" of the reply) and the connection is closed.
 * - every later line from the server goes to onMessage(line) as it is.
 * - the server closing the connection gives onDisconnect(0, "closed"); a network failure gives
 *   onError(exception).
 * The server address is a setting: system properties vpai.appserver.host and vpai.appserver.port,
 * by default appserver.vpai.example:9000.
 */
public class AppServerTCPClient {
	private static final String TAG = "AppServerTCPClient";
	private static final int CONNECT_TIMEOUT_MS = 10000;

	public enum TokenType {
		FB_TOKEN, WX_TOKEN
	}

	public interface Listener {
		void onConnect(String uid);

		void onMessage(String message);

		void onDisconnect(int code, String reason);

		void onError(Exception error);
	}

	private final Listener mListener;
	private Socket mSocket;

	public AppServerTCPClient(Listener listener) {
		mListener = listener;
	}

	/** Connects and logs in on a worker thread; a connection made before is closed first. */
	public synchronized void connect(final String token, final TokenType type) {
		// Closing the old socket makes the old session's blocked connect or readLine throw.
		// isCurrent then keeps that session from reporting.
		close();
		final Socket socket = new Socket();
		// The socket is stored before the thread starts, so isCurrent(socket) holds for this
		// session until connect or close replaces it.
		mSocket = socket;
		new Thread("AppServerTCPClient") {
			@Override
			public void run() {
				session(socket, token, type);
			}
		}.start();
	}

	private synchronized void close() {
		if (mSocket != null) {
			com.velbevia.Utils.safeClose(mSocket);
			mSocket = null;
		}
	}

	private synchronized boolean isCurrent(Socket socket) {
		return mSocket == socket;
	}

	private void session(Socket socket, String token, TokenType type) {
		try {
			String host = System.getProperty("vpai.appserver.host", "appserver.vpai.example");
			// A non-numeric port throws, and the throw is reported through onError like a network
			// failure.
			int port = Integer.parseInt(System.getProperty("vpai.appserver.port", "9000"));
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			JSONObject login = new JSONObject();
			login.put("action", "login");
			login.put("type", type.name());
			login.put("token", token);
			OutputStream out = socket.getOutputStream();
			// The "\n" ends the message, since the server reads whole lines.
			out.write((login.toString() + "\n").getBytes("UTF-8"));
			out.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line = in.readLine();
			// A null first line means the server closed before replying, which is reported below
			// as "closed".
			if (line != null) {
				JSONObject reply = new JSONObject(line);
				// A missing ret reads as -1, which is a refusal.
				int ret = reply.optInt("ret", -1);
				String uid = reply.optString("uid");
				// An empty uid refuses even with ret 0, and onDisconnect then gets that 0.
				if (ret != 0 || uid.isEmpty()) {
					if (isCurrent(socket)) {
						// Closing before calling the listener means a connect made from inside the
						// listener is not closed right after.
						close();
						mListener.onDisconnect(ret, reply.optString("msg"));
					}
					return;
				}
				// onConnect and onMessage run on the session thread and are not checked with
				// isCurrent.
				mListener.onConnect(uid);
				while ((line = in.readLine()) != null) {
					mListener.onMessage(line);
				}
			}
			if (isCurrent(socket)) {
				close();
				mListener.onDisconnect(0, "closed");
			}
		} catch (Exception e) {
			Log.e(TAG, "session: " + e);
			if (isCurrent(socket)) {
				close();
				mListener.onError(e);
			}
		}
	}
}
