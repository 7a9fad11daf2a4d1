/*
 * Before each test a camera server is started over a temporary folder holding one JPEG, the
 * singleton VpaiWebSocketClient is created for its control port with a callback that turns every
 * listener call into a line on the events queue, and HttpRequestManager is created to send
 * requests. The test shows that a reply whose cookie has a registered handler goes only to that
 * handler, which is dropped after one use, and that other replies reach the callback chosen by
 * action: getdeviceinfo, filelist, deletefiles and synctime. @After destroys the client and stops
 * the server, so every test connects afresh.
 */
package com.pelvevan.vpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelvevan.vpai.gallery.FileInfo;
import com.pelvevan.vpai.util.HttpRequestManager;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.camera.StandInCamera;

/** Replies of the camera's control socket go to the cookie's one-shot handler, else by action. */
@RunWith(RobolectricTestRunner.class)
public class VpaiWebSocketClientTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInCamera camera;
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void connect() throws Exception {
        // Port 0 lets the server take a free port, read back through getCtrlPort.
        camera = new StandInCamera(tmp.getRoot(), 0);
        camera.start();
        // Three bytes of content; only the file's name and URL are checked.
        Files.write(new File(tmp.getRoot(), "P2024_03_07_09_05_03-1.jpg").toPath(), new byte[] {1, 2, 3});
        // create must come before instance(), which returns the client made here.
        VpaiWebSocketClient.create(new URI("ws://127.0.0.1:" + camera.getCtrlPort() + "/req"));
        VpaiWebSocketClient.instance().registerCallback(new VpaiWebSocketClient.VpaiWebSocketClientCallback() {
            public void onOpen(ServerHandshake h) {}
            public void onClose(int code, String reason, boolean remote) {}
            public void onError(Exception ex) {}
            public void onFileList(int ret, List<FileInfo> list) {
                List<String> names = new ArrayList<String>();
                // Name and URL are joined, so one string comparison checks both.
                for (FileInfo f : list) names.add(f.name + "@" + f.url);
                events.add("filelist " + ret + " " + names);
            }
            public void onDevicesInfo(String message) { events.add("deviceinfo " + message); }
            public void onUpgradeDeviceResponse(String message) { events.add("upgrade " + message); }
            public void onDeleteFileResponse(int ret) { events.add("delete " + ret); }
            public void onSyncTime(int ret, String date, String time, String timezone) { events.add("synctime " + date); }
        });
        // Blocks until the handshake ends; true means the socket is open before any request is
        // sent.
        assertTrue(VpaiWebSocketClient.instance().connectBlocking());
        // Created after the client is connected; every request below goes through it.
        HttpRequestManager.create();
    }

    @After
    public void close() {
        // The method is named destory; it drops the singleton so the next create starts over.
        VpaiWebSocketClient.destory();
        camera.stop();
    }

    @Test
    public void repliesGoToTheCookiesHandlerOnceElseToTheActionsListener() throws Exception {
        final LinkedBlockingQueue<String> byCookie = new LinkedBlockingQueue<String>();
        VpaiWebSocketClient.VPaiWebSocketResult once = new VpaiWebSocketClient.VPaiWebSocketResult() {
            public void onMessageResult(String message) { byCookie.add(message); }
        };
        // Cookie 7 appears both as the handler's key and in the JSON, so the reply carrying it
        // goes to that handler.
        HttpRequestManager.instance().requestWebSocket(7, once, "{\"cookie\":7,\"action\":\"getdeviceinfo\"}");
        // poll returns null after five seconds, which would make this JSONObject constructor fail.
        JSONObject info = new JSONObject(byCookie.poll(5, TimeUnit.SECONDS));
        assertEquals(camera.deviceid, info.getString("deviceid"));

        // the same cookie again has no handler any more: the listeners get it by its action
        HttpRequestManager.instance().requestWebSocket("{\"cookie\":7,\"action\":\"getdeviceinfo\"}");
        // Checking for null first makes a timeout fail clearly instead of at startsWith.
        String e = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(e);
        assertTrue(e, e.startsWith("deviceinfo ") && e.contains(camera.deviceid));

        HttpRequestManager.instance().requestWebSocket("{\"action\":\"filelist\"}");
        // Result 0 and one file, whose URL comes from the server's own fileUrl.
        assertEquals("filelist 0 [P2024_03_07_09_05_03-1.jpg@" + camera.fileUrl("P2024_03_07_09_05_03-1.jpg") + "]",
                events.poll(5, TimeUnit.SECONDS));
        HttpRequestManager.instance().requestWebSocket(
                "{\"action\":\"deletefiles\",\"list\":[{\"filename\":\"P2024_03_07_09_05_03-1.jpg\"}]}");
        // Deleting the listed file reports 0.
        assertEquals("delete 0", events.poll(5, TimeUnit.SECONDS));
        // The sync reply passes the date back; only the date is checked.
        HttpRequestManager.instance().requestWebSocket("{\"action\":\"synctime\",\"date\":\"2024/3/7\",\"time\":\"9:5:3\"}");
        assertEquals("synctime 2024/3/7", events.poll(5, TimeUnit.SECONDS));
        // No reply after the first reached the one-shot handler.
        assertTrue(byCookie.isEmpty());
    }
}
