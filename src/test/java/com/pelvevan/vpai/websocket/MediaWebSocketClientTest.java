/*
 * Drives MediaWebSocketClient against a local StandInCamera that serves files from a temporary
 * folder. A Listener turns connect, preview, video-data and live-status callbacks into entries in
 * one events queue, which the tests read in order with next(). The preview test writes three byte
 * arrays to preview.h264 and expects the preview reply first, then each array back as its own data
 * callback with nothing else attached. The live-stream test sends status, start and stop commands
 * and reads each answer from its own callback; those answers go through the main looper, so
 * reply() idles it while polling.
 */
package com.pelvevan.vpai.websocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.StandInCamera;

/** The media socket of the camera: preview frames split from their header, live-stream commands. */
@RunWith(RobolectricTestRunner.class)
public class MediaWebSocketClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInCamera camera;
    private MediaWebSocketClient client;
    /**
     * Holds strings for callbacks and byte arrays for video data, so its element type is Object.
     */
    private final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    /**
     * Written back to back into preview.h264; each array must come out as exactly one data
     * callback.
     */
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, 0x00, 0x1f};
    private static final byte[] PPS = {0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80};
    private static final byte[] IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84, 0x00, 0x33};

    @Before
    public void connect() throws Exception {
        camera = new StandInCamera(tmp.getRoot(), 0);
        camera.start();
        client = new MediaWebSocketClient(new URI("http://127.0.0.1:" + camera.getMediaPort() + "/Vpaimedia"),
                new Listener());
        // The test expects building the client to connect, so the first event must be "connected".
        assertEquals("connected", next());
    }

    @After
    public void close() {
        // The client closes before the camera stops.
        client.close();
        camera.stop();
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 seconds; a timeout returns null and fails the assert.
        Object e = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(e);
        return e;
    }

    /** Per-cookie replies are posted to the main looper. */
    private String reply(LinkedBlockingQueue<String> q) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds, idling the main looper each round so posted
        // replies reach the callback.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String r = q.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) return r;
        }
        throw new AssertionError("no reply");
    }

    @Test
    public void previewFramesReachThePlayerWithoutTheirHeader() throws Exception {
        // Sized to 8 + 8 + 9 = 25 bytes so array() holds the three arrays with nothing after them.
        ByteBuffer h264 = ByteBuffer.allocate(SPS.length + PPS.length + IDR.length);
        h264.put(SPS).put(PPS).put(IDR);
        Files.write(new File(tmp.getRoot(), "preview.h264").toPath(), h264.array());

        client.startPreview();
        // The preview reply, error code 0 and resolution 1920x960, comes before any frame.
        assertEquals("preview 0 1920x960", next());
        assertArrayEquals(SPS, (byte[]) next());
        assertArrayEquals(PPS, (byte[]) next());
        assertArrayEquals(IDR, (byte[]) next());
    }

    @Test
    public void liveStreamCommandsAreAnsweredPerCookie() throws Exception {
        final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        MediaWebSocketClient.OnWebsocketMessageCallback cb = new MediaWebSocketClient.OnWebsocketMessageCallback() {
            @Override
            public void onMessageResult(String result) {
                events.add("reply");
                replies.add(result);
            }
        };
        client.getLiveStreamStatus(cb);
        // Before any stream is started the status is 2.
        assertEquals(2, new JSONObject(reply(replies)).getInt("status"));

        // Passes the RTMP address, stream id, 1440x720 size, title and publish time in
        // milliseconds; the camera keeps the address it was sent.
        client.startLiveStream("rtmp://127.0.0.1/live/key1", "broadcast1", 1440, 720, "My live", 1700000000000L, cb);
        assertEquals(0, new JSONObject(reply(replies)).getInt("ret"));
        assertEquals("rtmp://127.0.0.1/live/key1", camera.liveUrl);

        client.getLiveStreamStatus(cb);
        JSONObject status = new JSONObject(reply(replies));
        // Once started, the status becomes 1 and echoes the stream id and publish time.
        assertEquals(1, status.getInt("status"));
        assertEquals("broadcast1", status.getString("streamid"));
        assertEquals("1700000000000", status.getString("publishtime"));

        client.stopLiveStream("broadcast1", cb);
        assertEquals(0, new JSONObject(reply(replies)).getInt("ret"));
        // contains is used because the live status events interleave with the "reply" entries in
        // events.
        assertTrue(events.contains("live 1"));
        assertTrue(events.contains("live 2"));
    }

    /**
     * Only connect, preview start, video data and live status events are recorded; the other
     * callbacks are ignored.
     */
    private class Listener implements MyWebSocketListener {
        public int onWebSocketConnectted() { events.add("connected"); return 0; }
        public int onWebSocketDisconnected() { return 0; }
        public int onWebSocketError() { return 0; }
        public void onVideoError(int errorCode) {}
        public void onStartRecordCallback(int errorcode, int recordtime, String detail) {}
        public void onStartPreviewCallback(int errorcode, String resolution) { events.add("preview " + errorcode + " " + resolution); }
        public void onTakePictureCallback(int errorcode, String filename, int flag) {}
        public void onStopRecordCallback(int errorcode, String filename) {}
        public void onStopPreviewCallback(int errorcode) {}
        public void onSeekCallback(int errorcode) {}
        public void onVideoInfoCallback(int errorcode) {}
        public void onVideoDataCallback(ByteBuffer bytes, int errorcode, int type, int time) {
            // Copies from the buffer's position to its limit, so the array holds exactly the bytes
            // the client passed on.
            byte[] b = new byte[bytes.remaining()];
            bytes.get(b);
            events.add(b);
        }
        public void onLiveStreamStatusChanged(int status) { events.add("live " + status); }
        public void onTakingPicture(int ret) {}
        public void onToastCommand(int ret) {}
    }
}
