/*
 * Stand-in for the app's server behind util.AppServerTCPClient (not the vendor's code): a TCP server on
 * 127.0.0.1 that makes a signed-in user known. The client's protocol: one JSON object per UTF-8 line,
 *   client: {"action":"login","type":"FB_TOKEN"|"WX_TOKEN","token":"<Facebook profile id or WeChat unionid>"}
 *   server: {"action":"login","ret":0,"uid":"<id>"}   the user's id here, the same for the same account
 *           {"action":"login","ret":1,"msg":"..."}     refused, then it closes
 *   then every further server line is a message to the client; the client closes to sign out.
 * Users are kept in <folder>/appserver.properties (type:token=uid). The app finds it through the
 * settings vpai.appserver.host and vpai.appserver.port.
 */
package standin.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	private final File mUsers;
	private final ServerSocket mSocket;
	/** uid -> open connections of that user */
	private final Map<String, Set<Socket>> mOnline = new ConcurrentHashMap<>();

	public AppServer(File folder, int port) throws IOException {
		folder.mkdirs();
		mUsers = new File(folder, "appserver.properties");
		mSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return mSocket.getLocalPort();
	}

	public void start() {
		Thread t = new Thread(() -> {
			while (!mSocket.isClosed()) {
				try {
					Socket s = mSocket.accept();
					new Thread(() -> serve(s), "AppServer-client").start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "AppServer");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		mSocket.close();
		for (Set<Socket> set : mOnline.values()) {
			for (Socket s : set) {
				s.close();
			}
		}
	}

	/** Ids of the users connected now. */
	public Set<String> onlineUsers() {
		Set<String> ids = new HashSet<>();
		for (Map.Entry<String, Set<Socket>> e : mOnline.entrySet()) {
			if (!e.getValue().isEmpty()) {
				ids.add(e.getKey());
			}
		}
		return ids;
	}

	/** Sends one message line to every connection of the user. */
	public void send(String uid, String message) throws IOException {
		for (Socket s : mOnline.getOrDefault(uid, Collections.<Socket>emptySet())) {
			write(s, message);
		}
	}

	private void serve(Socket s) {
		String uid = null;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			String type = line == null ? null : VendorServer.jsonString(line, "type");
			String token = line == null ? null : VendorServer.jsonString(line, "token");
			if (!"login".equals(line == null ? null : VendorServer.jsonString(line, "action")) || token == null
					|| token.isEmpty() || !("FB_TOKEN".equals(type) || "WX_TOKEN".equals(type))) {
				write(s, "{\"action\":\"login\",\"ret\":1,\"msg\":\"bad login\"}");
				return;
			}
			uid = userId(type + ":" + token);
			mOnline.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet()).add(s);
			write(s, "{\"action\":\"login\",\"ret\":0,\"uid\":" + VendorServer.quote(uid) + "}");
			while (in.readLine() != null) {
				// the client sends nothing more; reading finds its close
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (uid != null) {
				mOnline.get(uid).remove(s);
			}
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private synchronized String userId(String account) throws IOException {
		Properties users = new Properties();
		if (mUsers.exists()) {
			try (InputStream in = new FileInputStream(mUsers)) {
				users.load(in);
			}
		}
		String uid = users.getProperty(account);
		if (uid == null) {
			uid = String.valueOf(10001 + users.size());
			users.setProperty(account, uid);
			try (OutputStream out = new FileOutputStream(mUsers)) {
				users.store(out, "users of the app server stand-in");
			}
		}
		return uid;
	}

	private static void write(Socket s, String line) throws IOException {
		synchronized (s) {
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}
}
