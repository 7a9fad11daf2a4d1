package com.pelvevan.vpai.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.VpaiWebSocketClient;
import com.pelvevan.vpai.VrPlayer.VideoView;
import com.pelvevan.vpai.database.VpaiDatabase;
import com.pelvevan.vpai.gallery.FileInfo;
import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.update.DeviceInfo;
import com.pelvevan.vpai.update.UpdateManager;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.util.NetworkListener;
import com.pelvevan.vpai.util.OTGSupportPhoneManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.camera.StandInCamera;
import standin.server.VendorServer;

/** The camera page's jobs, through its own code, against the camera stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class CameraControlViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private StandInCamera camera;
    private File cameraDir;
    private MainActivity activity;
    private VPaiMainView mainView;
    private CameraControlView page;

    @Before
    public void findAndConnect() throws Exception {
        System.setProperty(NetworkListener.CAMERA_HOST_SETTING, "127.0.0.1");
        cameraDir = tmp.newFolder("camera");
        camera = new StandInCamera(cameraDir, 8721);
        camera.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        HttpRequestManager.create();
        activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        OTGSupportPhoneManager.create(activity);
        mainView = new VPaiMainView(activity);
        page = new CameraControlView(activity);
        page.init(mainView, activity);
        RemoteCameraConnectManager.create(activity, page);
        UpdateManager.create(activity);
        page.onActivate();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mainView.mConnectedServerInfo != null && RemoteCameraConnectManager.instance().isConnectWebServer();
            }
        });
        // the renderer hands its decode surface to the player, which then opens the media socket
        final VideoView video = (VideoView) page.findViewById(R.id.camera_view);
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
        page.onActivityDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        RemoteCameraConnectManager.destory();
        camera.stop();
        System.clearProperty(NetworkListener.CAMERA_HOST_SETTING);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            // the main looper's clock follows the real one, so delayed messages come in time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void theFoundCameraIsConnectedAndItsBatteryShown() throws Exception {
        assertEquals("127.0.0.1", mainView.mConnectedServerInfo.ipAddr);
        assertEquals(camera.deviceid, RemoteCameraConnectManager.instance().getRecDeviceInfo().deviceid);
        page.refreshBattery();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.battery).getVisibility());
    }

    @Test
    public void aPictureWithoutCardArrivesInTheLocalGallery() throws Exception {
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
                return names != null && names.length == 1 && cameraDir.list().length == 0;
            }
        });
        assertTrue(local.list()[0].matches("P\\d{4}_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d-1\\.jpg"));
    }

    @Test
    public void recordingStartsCountsAndStopsIntoAFile() throws Exception {
        page.findViewById(R.id.btn_record).performClick();
        final TextView time = (TextView) page.findViewById(R.id.record_status);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return time.getVisibility() == View.VISIBLE && "00:01".equals(time.getText().toString());
            }
        });
        assertTrue(page.isRecording());
        page.findViewById(R.id.btn_record).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return time.getVisibility() == View.GONE;
            }
        });
        assertEquals(activity.getString(R.string.record_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(cameraDir.list()[0].matches("V.*\\.mp4"));
    }

    @Test
    public void theChosenResolutionGoesToTheCameraAndTheSetting() throws Exception {
        page.findViewById(R.id.img_resolution).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pw_layout_two).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "2048x1024".equals(camera.resolution);
            }
        });
        assertEquals("2048x1024", PreferenceManager.getDefaultSharedPreferences(activity).getString("CAMERA_RESOLUTION", null));
    }

    @Test
    public void theCamerasFilesAreListedAndDeleted() throws Exception {
        Files.write(new File(cameraDir, "V2024_03_07_09_05_03.mp4").toPath(), new byte[] {1, 2, 3});
        final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
        RemoteCameraConnectManager.instance().addOnRemoteFileListChange(new RemoteCameraConnectManager.OnRemoteFileListChange() {
            public void onRemoteFileListChange(int ret, List<FileInfo> files) {
                events.add(ret + " " + files.size() + " " + (files.isEmpty() ? "" : files.get(0).name + " " + files.get(0).fileType));
            }
            public void onDeleteFileResponse(int ret) {
                events.add("deleted " + ret);
            }
        });
        RemoteCameraConnectManager.instance().sendGetFileListCommand();
        assertEquals("0 1 V2024_03_07_09_05_03.mp4 2", events.poll(5, TimeUnit.SECONDS));
        RemoteCameraConnectManager.instance().requestDeleteRemoteFile("V2024_03_07_09_05_03.mp4");
        assertEquals("deleted 0", events.poll(5, TimeUnit.SECONDS));
        assertEquals(0, cameraDir.list().length);
    }

    @Test
    public void cameraSettingsReachTheCamera() throws Exception {
        final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        VpaiWebSocketClient.VPaiWebSocketResult cb = new VpaiWebSocketClient.VPaiWebSocketResult() {
            public void onMessageResult(String message) {
                replies.add(message);
            }
        };
        RemoteCameraConnectManager.instance().getWifiList(cb);
        assertEquals(3, new JSONObject(replies.poll(5, TimeUnit.SECONDS)).getJSONArray("list").length());
        RemoteCameraConnectManager.instance().setWiFiStationInfo("HomeNet", "secret123", "PSK", cb);
        assertEquals(0, new JSONObject(replies.poll(5, TimeUnit.SECONDS)).getInt("ret"));
        assertEquals("HomeNet", camera.curwifi);
        RemoteCameraConnectManager.instance().setWifiApInfo("newpassword", cb);
        assertEquals(0, new JSONObject(replies.poll(5, TimeUnit.SECONDS)).getInt("ret"));
        assertEquals("newpassword", camera.apPassword);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(camera.deviceid, ((TextView) settings.findViewById(R.id.device_serialno)).getText().toString());
    }

    @Test
    public void aLiveStreamIsStartedAndStoppedOnTheCamera() throws Exception {
        final LinkedBlockingQueue<Integer> status = new LinkedBlockingQueue<Integer>();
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
        page.startLiveStream("rtmp://127.0.0.1/live/k", "b1", 1440, 720, "Title", 1700000000000L, cb);
        assertEquals(Integer.valueOf(1), status.poll(5, TimeUnit.SECONDS));
        assertEquals("rtmp://127.0.0.1/live/k", camera.liveUrl);
        page.stopLiveStream("b1", cb);
        assertEquals(Integer.valueOf(2), status.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void cameraErrorCodesBecomeMessages() throws Exception {
        page.onStartRecordCallback(-4, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.err_mediarecorder_storage_not_enough), ShadowToast.getTextOfLatestToast());
        page.onStopRecordCallback(-3, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.err_mediarecorder_storage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newFirmwareIsFetchedAndUploadedFrameByFrame() throws Exception {
        File vendor = tmp.newFolder("vendor");
        new File(vendor, "firmware").mkdirs();
        final byte[] firmware = new byte[150000];
        new java.util.Random(1).nextBytes(firmware);
        Files.write(new File(vendor, "firmware/VTS8641-1900.zip").toPath(), firmware);
        VendorServer server = new VendorServer(vendor, 0);
        server.start();
        System.setProperty("vpai.vendor.server", server.getUrl());
        try {
            UpdateManager.create(activity); // checks the server 2 s later, for the device in the database
            final File zip = new File(UpdateManager.instance().getFileName("VTS8641", 1800, 1900));
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // the update thread closes the shared database after each write, so a read may come back empty
                    DeviceInfo row = VpaiDatabase.getInstance(activity).getDeviceinfoFromDeviceid(camera.deviceid);
                    return zip.length() == firmware.length && row != null && row.isupdate == 1;
                }
            });
            // on the next connection the camera (on its adapter) is offered the firmware
            ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
            top.topActivity = new ComponentName(activity, MainActivity.class);
            shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
            camera.externalpower = 1;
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
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent upgrade = shadowOf(activity).getNextStartedActivity();
            assertEquals(1800, upgrade.getIntExtra("curent_version", 0));
            Robolectric.buildActivity(com.pelvevan.vpai.update.UpgradeDeviceActivity.class, upgrade).setup();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return camera.lastFirmware != null;
                }
            });
            assertArrayEquals(firmware, camera.lastFirmware);
        } finally {
            System.clearProperty("vpai.vendor.server");
            server.stop();
        }
    }
}
