/*
 * Runs real downloads through the HttpDownloadManager singleton against a local JDK HttpServer and
 * records each listener callback as a string. The server sends a fixed 300000-byte body in two
 * writes; paths starting with /slow pause after the first 100000 bytes until the release latch
 * opens, which holds a transfer open so it can be cancelled mid-stream. The first test checks
 * callback order, percentages, file content and that the task list empties. The second checks that
 * cancelling a queued task and a running task each yields exactly one unsuccessful end and leaves
 * the folder empty.
 */
package com.pelvevan.vpai.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private HttpServer server;
	/**
	 * Filled in startServer with i cast to byte, so each 256-byte run counts up and the saved file
	 * can be compared byte for byte.
	 */
	private final byte[] body = new byte[300000];
	/**
	 * Holds /slow responses between their two writes; opened by the cancel test or by stopServer,
	 * so a waiting handler never outlives the test by its full timeout.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < body.length; i++) {
			body[i] = (byte) i;
		}
		// Port 0 lets the system choose a free port; url() reads the chosen one back from the
		// server address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				try {
					boolean slow = ex.getRequestURI().getPath().startsWith("/slow");
					// A fixed length of body.length gives the client a known total to turn bytes
					// into percentages.
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body, 0, 100000);
					// Flushing the first 100000 bytes lets the client report progress before a
					// /slow response stalls.
					out.flush();
					if (slow) {
						// A timeout just falls through and sends the rest.
						release.await(5, TimeUnit.SECONDS);
					}
					out.write(body, 100000, body.length - 100000);
					out.close();
				} catch (Exception e) {
					// the client went away
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Opened before stopping so a handler still waiting sends its tail and exits.
		release.countDown();
		server.stop(0);
	}

	private String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	@Test
	public void downloadReportsProgressAndEndsWithTheWholeFile() throws Exception {
		Recorder r = new Recorder(null);
		DownloadTask task = new DownloadTask("P1.jpg", url("P1.jpg"), r, tmp.getRoot().getPath());
		HttpDownloadManager.instance().requestDownload(task);
		assertTrue(r.ended.await(10, TimeUnit.SECONDS));
		assertEquals("start", r.events.get(0));
		assertEquals("end true", r.events.get(r.events.size() - 1));
		int last = 0;
		// Every event between start and end must parse as a progress number, so any other event
		// there fails the test.
		for (String e : r.events.subList(1, r.events.size() - 1)) {
			int p = Integer.parseInt(e.substring("progress ".length()));
			assertTrue(p > last);
			last = p;
		}
		assertEquals(100, last);
		assertEquals(100, task.getProgress());
		assertArrayEquals(body, Files.readAllBytes(new File(tmp.getRoot(), "P1.jpg").toPath()));
		// Finished tasks must leave the manager's task list.
		assertTrue(HttpDownloadManager.instance().getAllDownloadTask().isEmpty());
	}

	@Test
	public void cancelledDownloadsEndUnsuccessfulAndLeaveNoFile() throws Exception {
		final CountDownLatch progressed = new CountDownLatch(1);
		Recorder running = new Recorder(progressed);
		Recorder queued = new Recorder(null);
		DownloadTask slow = new DownloadTask("V1.mp4", url("slow/V1.mp4"), running, tmp.getRoot().getPath());
		DownloadTask next = new DownloadTask("V2.mp4", url("V2.mp4"), queued, tmp.getRoot().getPath());
		HttpDownloadManager m = HttpDownloadManager.instance();
		m.requestDownload(slow);
		m.requestDownload(next);
		// The second request is still found by its URL while the first holds the only open
		// transfer.
		assertTrue(m.getDownloadTask(url("V2.mp4")) == next);
		// Waits for the slow download's first progress, meaning 100000 bytes have arrived and the
		// server is paused.
		assertTrue(progressed.await(10, TimeUnit.SECONDS));
		m.cancelDownload(next);
		// Checked with no wait, so the test expects the queued task's end callback during
		// cancelDownload itself.
		assertEquals("end false", queued.events.get(0));
		m.cancelDownload(slow);
		// Opening the latch after cancelling lets the paused transfer continue so the manager can
		// end it.
		release.countDown();
		assertTrue(running.ended.await(10, TimeUnit.SECONDS));
		assertEquals("end false", running.events.get(running.events.size() - 1));
		m.cancelDownload(slow);
		assertEquals(1, queued.events.size());
		assertEquals(running.events.indexOf("end false"), running.events.lastIndexOf("end false"));
		assertFalse(new File(tmp.getRoot(), "V1.mp4").exists());
		// Neither the cut-off V1.mp4 nor the never-started V2.mp4 may leave a file behind.
		assertEquals(0, tmp.getRoot().list().length);
		assertTrue(m.getAllDownloadTask().isEmpty());
	}

	private static class Recorder implements HttpDownloadManager.OnDownloadListener {
		/**
		 * A CopyOnWriteArrayList lets the test read events while callbacks append to it.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();
		final CountDownLatch ended = new CountDownLatch(1);
		final CountDownLatch progressed;

		Recorder(CountDownLatch progressed) {
			this.progressed = progressed;
		}

		@Override
		public void onDownloadStart(DownloadTask task) {
			events.add("start");
		}

		@Override
		public void onDownloadProgress(DownloadTask task, int percent) {
			events.add("progress " + percent);
			if (progressed != null) {
				progressed.countDown();
			}
		}

		@Override
		public void onDownloadEnd(DownloadTask task, boolean succeed) {
			events.add("end " + succeed);
			ended.countDown();
		}
	}
}
