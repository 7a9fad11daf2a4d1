/*
 * Checks that HttpRequestManager hands each WebSocket reply to the callback of the request with
 * the same cookie, even when the replies come back out of order. startCamera runs a java_websocket
 * server that holds the first two messages and then answers them in reverse, each reply being the
 * request JSON plus "ret":0. The test also checks that a request made before the client connects
 * returns false.
 */
package com.pelvevan.vpai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvevan.vpai.VpaiWebSocketClient;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestManagerTest {
	private WebSocketServer camera;

	@After
	public void stop() throws Exception {
		VpaiWebSocketClient.destory();
		if (camera != null) {
			camera.stop(1000);
		}
	}

	/** A camera that answers two requests in reverse order, each reply carrying its request's cookie. */
	private int startCamera() throws Exception {
		// Binding a ServerSocket to port 0 and closing it yields a free port number, which the
		// client URI needs before the server starts.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		final CountDownLatch started = new CountDownLatch(1);
		camera = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
			// Messages kept in arrival order; answers go out only once two have come in.
			final List<String> held = new ArrayList<String>();

			@Override
			public void onMessage(final WebSocket conn, String message) {
				held.add(message);
				if (held.size() == 2) {
					// Sends held.get(1) first and held.get(0) second, so the cookie 2 reply
					// reaches the client before the cookie 1 reply.
					for (int i = 1; i >= 0; i--) {
						try {
							// The reply keeps every field of its request, so cookie and action
							// come back with it.
							JSONObject reply = new JSONObject(held.get(i)).put("ret", 0);
							conn.send(reply.toString());
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
					// this server can leave the second reply queued (see StandInCamera.flushLater)
					new Timer(true).schedule(new TimerTask() {
						public void run() {
							// Runs once, 100 ms later, on a daemon Timer thread that cannot keep
							// the JVM alive.
							if (conn.hasBufferedData()) onWriteDemand(conn);
						}
					}, 100);
				}
			}

			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		camera.start();
		// The wait result is ignored; a server that never starts shows up later as a failed
		// connect.
		started.await(5, TimeUnit.SECONDS);
		return port;
	}

	@Test
	public void eachReplyReachesTheRequestWithItsCookie() throws Exception {
		HttpRequestManager.create();
		final BlockingQueue<String> first = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> second = new LinkedBlockingQueue<String>();
		VpaiWebSocketClient.create(new URI("ws://127.0.0.1:" + startCamera() + "/req"));
		// Before connectBlocking the client is not open, and the request is expected to be refused
		// with false.
		assertFalse(HttpRequestManager.instance().requestWebSocket(7, null, "{}"));

		assertTrue(VpaiWebSocketClient.instance().connectBlocking());
		HttpRequestManager.instance().requestWebSocket(1, new VpaiWebSocketClient.VPaiWebSocketResult() {
			@Override
			public void onMessageResult(String message) {
				first.add(message);
			}
		}, "{\"cookie\":1,\"action\":\"getdeviceinfo\"}");
		HttpRequestManager.instance().requestWebSocket(2, new VpaiWebSocketClient.VPaiWebSocketResult() {
			@Override
			public void onMessageResult(String message) {
				second.add(message);
			}
		}, "{\"cookie\":2,\"action\":\"getwifilist\"}");

		// The cookie 1 callback gets the getdeviceinfo reply although that reply was sent second.
		assertEquals("getdeviceinfo", new JSONObject(first.poll(5, TimeUnit.SECONDS)).getString("action"));
		assertEquals("getwifilist", new JSONObject(second.poll(5, TimeUnit.SECONDS)).getString("action"));
		// Each callback received exactly one reply, so neither reply went to both or to the wrong
		// one.
		assertTrue(first.isEmpty() && second.isEmpty());
	}
}
