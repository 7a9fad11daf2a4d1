/*
 * Checks the camera page of MainActivity end to end against a camera server started on port 8721
 * over a temporary folder, plus a vendor server that holds a firmware zip. Setup fakes a connected
 * Wi-Fi network, builds MainActivity, and waits until the connection manager's page is connected
 * and its preview is showing. Each test then clicks the page's views, popups and started
 * activities, and checks both the UI and the camera object's fields or folder. waitFor is the
 * shared polling step that moves the main looper on while real threads talk to the servers.
 * Teardown destroys the activity and drains the looper before it tears down the manager singleton
 * and stops both servers.
 */
package com.pelvevan.vpai.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.Surface;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VpaiWebSocketClient;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.database.VpaiDatabase;
import com.pelvevan.vpai.gallery.RemoteFileActivity;
import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.update.UpdateManager;
import com.pelvevan.vpai.update.UpgradeDeviceActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.camera.StandInCamera;
import standin.server.VendorServer;

/** The camera page's jobs, through its own code, against the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlViewTest {
    /**
     * Gives each test fresh camera and vendor folders, which are deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInCamera camera;
    /**
     * Folder the camera server keeps its files in; tests list it to see pictures, recordings and
     * deletions arrive or go.
     */
    private File cameraDir;
    private VendorServer vendor;
    /**
     * The vpai.vendor.server property as it was before setup, restored in stop; null means it was
     * unset and is cleared again.
     */
    private String closedVendor;
    /**
     * Filled in setup from Random(1), so the bytes are the same on every run; the update test
     * compares what the camera receives against them byte by byte.
     */
    private final byte[] firmware = new byte[150000];
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private VPaiMainView mainView;
    private CameraControlView page;

    @Before
    public void findAndConnect() throws Exception {
        cameraDir = tmp.newFolder("camera");
        camera = new StandInCamera(cameraDir, 8721);
        camera.start();
        // the vendor has newer firmware for this camera, which the app looks for when it first meets it
        File vendorDir = tmp.newFolder("vendor");
        new File(vendorDir, "firmware").mkdirs();
        // The fixed seed makes the firmware content repeatable, so a mismatch in the update test
        // points at the transfer, not at the data.
        new java.util.Random(1).nextBytes(firmware);
        // The update test later finds the downloaded copy through getFileName("VTS8641", 1800,
        // 1900), which matches the module and the 1900 in this name.
        Files.write(new File(vendorDir, "firmware/VTS8641-1900.zip").toPath(), firmware);
        // Port 0 is passed, and the real address is read back with getUrl once the server has
        // started.
        vendor = new VendorServer(vendorDir, 0);
        vendor.start();
        closedVendor = System.getProperty("vpai.vendor.server");
        // Points the app at this vendor server for the whole test; the old value is kept above so
        // stop can put it back.
        System.setProperty("vpai.vendor.server", vendor.getUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so the app's connectivity checks pass without a real
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // setup() runs create, start and resume, so the main view and its camera page exist when
        // this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // the camera page that MainActivity's main view made and joined to the connection manager
        page = (CameraControlView) RemoteCameraConnectManager.instance().getCameraControlView();
        mainView = page.getMainView();
        // Both must hold: the server info is filled in and the manager reports its web-server
        // connection, before any test touches the page.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mainView.mConnectedServerInfo != null && RemoteCameraConnectManager.instance().isConnectWebServer();
            }
        });
        // the renderer hands its decode surface to the player, which then opens the media socket
        final VideoView video = (VideoView) page.findViewById(R.id.camera_view);
        // SurfaceTexture(0) is enough to give the player a Surface to render into under
        // Robolectric.
        video.getPlayer().setSurface(new Surface(new SurfaceTexture(0)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the preview has started (msg 1003 shows the camera view and hides its progress)
                return video.getVisibility() == View.VISIBLE && video.mProgressBar.getVisibility() == View.GONE;
            }
        });
    }

    @After
    public void stop() {
        // The activity is destroyed first so its views let go of the manager while it still
        // exists.
        main.pause().stop().destroy();
        // Runs the messages posted during destroy before the manager singleton is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        RemoteCameraConnectManager.destory();
        camera.stop();
        vendor.stop();
        // Puts back the property saved in setup, or clears it when there was none, so later tests
        // see what they started with.
        if (closedVendor == null) System.clearProperty("vpai.vendor.server");
        else System.setProperty("vpai.vendor.server", closedVendor);
    }

    /**
     * Polls up to 300 times, each turn moving the looper 50 ms and sleeping 50 ms, so it gives up
     * with "timed out" after about 15 s of both clocks.
     */
    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            // the main looper's clock follows the real one, so delayed messages come in time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            // The real sleep gives the network threads time to work between looper turns.
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void theFoundCameraIsConnectedAndItsBatteryShown() throws Exception {
        assertEquals("127.0.0.1", mainView.mConnectedServerInfo.ipAddr);
        assertEquals(camera.deviceid, RemoteCameraConnectManager.instance().getRecDeviceInfo().deviceid);
        // refreshBattery posts its view change, so the looper is idled before the visibility is
        // read.
        page.refreshBattery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.battery).getVisibility());
        // the slide menu shows the camera's number, type and version
        page.findViewById(R.id.set_slide_img).performClick();
        assertEquals(camera.deviceid, ((TextView) page.findViewById(R.id.txt_number)).getText().toString());
        assertEquals(camera.module, ((TextView) page.findViewById(R.id.txt_type)).getText().toString());
        // The camera reports version 1800; the vendor holds 1900, which the update test relies on.
        assertEquals("1800", ((TextView) page.findViewById(R.id.txt_version)).getText().toString());
    }

    @Test
    public void aPictureWithoutCardArrivesInTheLocalGallery() throws Exception {
        // With no card the picture is expected to leave the camera and end up only in the local
        // camera folder.
        camera.sdcard = false;
        final File local = new File(Config.VPAI_CAMERA_PATH);
        String[] left = local.list();
        for (int i = 0; left != null && i < left.length; i++) {
            new File(local, left[i]).delete(); // other tests' files
        }
        page.findViewById(R.id.btn_takepicture).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String[] names = local.list();
                // Exactly one local file and nothing left on the camera means the picture was
                // moved, not copied.
                return names != null && names.length == 1 && cameraDir.list().length == 0;
            }
        });
        // The name is P, a date and time in six underscore-separated fields and -1.jpg, the same
        // shape as P2024_03_07_09_05_03-1.jpg used further down.
        assertTrue(local.list()[0].matches("P\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d-1\\.jpg"));
    }

    @Test
    public void recordingStartsCountsAndStopsIntoAFile() throws Exception {
        // The first click starts recording; the same button stops it below.
        page.findViewById(R.id.btn_record).performClick();
        final TextView time = (TextView) page.findViewById(R.id.record_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 00:01 on a visible counter shows the timer has counted at least one second.
                return time.getVisibility() == View.VISIBLE && "00:01".equals(time.getText().toString());
            }
        });
        assertTrue(page.isRecording());
        // The photo-picking button must be refused with the no_action toast while recording is on.
        page.findViewById(R.id.pano_select_photo).performClick(); // refused while the camera records
        assertEquals(activity.getString(R.string.no_action), ShadowToast.getTextOfLatestToast());
        // Second click on the same button stops the recording.
        page.findViewById(R.id.btn_record).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return time.getVisibility() == View.GONE;
            }
        });
        assertEquals(activity.getString(R.string.record_ok), ShadowToast.getTextOfLatestToast());
        // The recording stays on the camera as a V*.mp4 file.
        assertTrue(cameraDir.list()[0].matches("V.*\\.mp4"));
    }

    @Test
    public void theChosenResolutionGoesToTheCameraAndTheSetting() throws Exception {
        page.findViewById(R.id.img_resolution).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // pw_layout_two is the popup's second choice, which is expected to be 2048x1024.
        popup.getContentView().findViewById(R.id.pw_layout_two).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2048x1024".equals(camera.resolution);
            }
        });
        // The choice is also kept under the CAMERA_RESOLUTION preference, not only sent to the
        // camera.
        assertEquals("2048x1024", PreferenceManager.getDefaultSharedPreferences(activity).getString("CAMERA_RESOLUTION", null));
    }

    @Test
    public void theCamerasFilesOpenFromThePageAndOneIsDownloadedAndDeleted() throws Exception {
        byte[] photo = {1, 2, 3};
        // The photo is written straight into the camera's folder, so the app sees it only through
        // the camera's file list.
        Files.write(new File(cameraDir, "P2024_03_07_09_05_03-1.jpg").toPath(), photo);
        final File local = new File(Config.VPAI_CAMERA_PATH, "P2024_03_07_09_05_03-1.jpg");
        local.delete(); // left by an earlier run
        page.findViewById(R.id.btn_recent).performClick();
        final RemoteFileActivity files = Robolectric.buildActivity(RemoteFileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        final AdapterView<?> grid = (AdapterView<?>) files.findViewById(R.id.remote_file_gridview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The grid is filled once the camera's file list has been fetched.
                return grid.getAdapter().getCount() > 0;
            }
        });
        // select all, download
        shadowOf(files).clickMenuItem(R.id.multiple);
        files.findViewById(R.id.id_selected).performClick();
        files.findViewById(R.id.id_download_or_share).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Length 3 is the size of the photo array, so the download has finished.
                return local.length() == 3;
            }
        });
        assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
        // select all, delete on the camera
        shadowOf(files).clickMenuItem(R.id.multiple);
        files.findViewById(R.id.id_selected).performClick();
        files.findViewById(R.id.id_delete).performClick();
        // Deleting asks for confirmation; the positive button sends the delete to the camera.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both the camera folder and the grid must be empty, so the camera deleted the
                // file and the page refreshed.
                return cameraDir.list().length == 0 && grid.getAdapter().getCount() == 0;
            }
        });
        assertEquals(activity.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraSettingsReachTheCamera() throws Exception {
        // Replies come on other threads; the queue hands them to the test thread, and poll returns
        // null if none comes within 5 s.
        final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        VpaiWebSocketClient.VPaiWebSocketResult cb = new VpaiWebSocketClient.VPaiWebSocketResult() {
            public void onMessageResult(String message) {
                replies.add(message);
            }
        };
        RemoteCameraConnectManager.instance().getWifiList(cb);
        // The camera answers with a list of three Wi-Fi networks.
        assertEquals(3, new JSONObject(replies.poll(5, TimeUnit.SECONDS)).getJSONArray("list").length());
        RemoteCameraConnectManager.instance().setWiFiStationInfo("HomeNet", "secret123", "PSK", cb);
        // A ret of 0 together with curwifi changing shows the station settings reached the camera.
        assertEquals(0, new JSONObject(replies.poll(5, TimeUnit.SECONDS)).getInt("ret"));
        assertEquals("HomeNet", camera.curwifi);
        RemoteCameraConnectManager.instance().setWifiApInfo("newpassword", cb);
        assertEquals(0, new JSONObject(replies.poll(5, TimeUnit.SECONDS)).getInt("ret"));
        assertEquals("newpassword", camera.apPassword);

        // the settings open from the camera page's menu, and the camera's internet from them
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.camera_setting)));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals(camera.deviceid, ((TextView) settings.findViewById(R.id.device_serialno)).getText().toString());
        settings.findViewById(R.id.config_camera_internet_view).performClick();
        // The camera_internet view opens WiFiListActivity from the settings screen.
        assertEquals(WiFiListActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLiveStreamIsStartedAndStoppedOnTheCamera() throws Exception {
        final LinkedBlockingQueue<Integer> status = new LinkedBlockingQueue<Integer>();
        // The page reports live status as plain integers; the queue collects them for the asserts
        // below.
        page.setOnLiveStreamStatusCallback(new CameraControlView.OnLiveStreamStatusCallback() {
            public void onLiveStreamStatusChanged(int s) {
                status.add(s);
            }
        });
        final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        MediaWebSocketClient.OnWebsocketMessageCallback cb = new MediaWebSocketClient.OnWebsocketMessageCallback() {
            public void onMessageResult(String result) {
                replies.add(result);
            }
        };
        // Arguments are the push URL, the stream id b1, a 1440x720 size, a title, a timestamp and
        // the reply callback.
        page.startLiveStream("rtmp://127.0.0.1/live/k", "b1", 1440, 720, "Title", 1700000000000L, cb);
        // Status 1 after the start; stopLiveStream then leads to status 2.
        assertEquals(Integer.valueOf(1), status.poll(5, TimeUnit.SECONDS));
        assertEquals("rtmp://127.0.0.1/live/k", camera.liveUrl);
        page.stopLiveStream("b1", cb);
        assertEquals(Integer.valueOf(2), status.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void cameraErrorCodesBecomeMessages() throws Exception {
        // Calls the record callbacks directly with error codes: -4 maps to the storage-not-enough
        // message, -3 to the general storage message.
        page.onStartRecordCallback(-4, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.err_mediarecorder_storage_not_enough), ShadowToast.getTextOfLatestToast());
        page.onStopRecordCallback(-3, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.err_mediarecorder_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFirmwareIsFetchedUploadedAndFlashedToTheEnd() throws Exception {
        // Path where the update manager keeps the VTS8641 firmware that goes from 1800 to 1900.
        final File zip = new File(UpdateManager.instance().getFileName("VTS8641", 1800, 1900));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the update thread closes the shared database after each write, so a read may come back empty
                DeviceInfo row = VpaiDatabase.getInstance(activity).getDeviceinfoFromDeviceid(camera.deviceid);
                // The download is done when the file holds all 150000 bytes, and the row is marked
                // isupdate 1.
                return zip.length() == firmware.length && row != null && row.isupdate == 1;
            }
        });
        // on the next connection the camera (on its adapter) is offered the firmware
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(activity, MainActivity.class);
        // Sets MainActivity as the top running task, so a check of the running tasks finds the app
        // in front.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        camera.externalpower = 1;
        // The device-info reply goes into UpdateManager.onDevicesInfo, the same path a fresh
        // connection takes, and that leads to the upgrade dialog.
        RemoteCameraConnectManager.instance().getDeviceInfo(new VpaiWebSocketClient.VPaiWebSocketResult() {
            public void onMessageResult(String json) {
                UpdateManager.instance().onDevicesInfo(json);
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Accepting the offer starts UpgradeDeviceActivity, whose intent is read next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        // The extra is named curent_version, spelled that way, and carries the camera's current
        // 1800.
        assertEquals(1800, upgrade.getIntExtra("curent_version", 0));
        UpgradeDeviceActivity screen = Robolectric.buildActivity(UpgradeDeviceActivity.class, upgrade).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return camera.lastFirmware != null;
            }
        });
        // The camera received exactly the firmware the vendor served.
        assertArrayEquals(firmware, camera.lastFirmware);
        // the camera reports its flashing on the phone's port 8722, then restarts; the screen waits 15 s for that
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Moves the looper clock 15 s without sleeping, past the screen's wait, after which the
        // finished message is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(activity.getString(R.string.msg_update_finished), ((TextView) screen.findViewById(R.id.idnote)).getText().toString());
        // Two more seconds of looper time, after which the screen has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
    }
}
