/*
 * Sends a photo through SendPhotoActivity as an ACTION_SEND image intent and checks both ends: the
 * share text offered to a chooser and the file that a VendorServer stores in a temporary folder.
 * The server address reaches the app through the vpai.vendor.server property, which is set before
 * HttpRequestManager.create and cleared after each test, together with the signed-in user id.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.HttpRequestManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.server.VendorServer;

/** A photo shared to the cloud: uploaded to the stand-in server, and its share link offered. */
@RunWith(RobolectricTestRunner.class)
public class SendPhotoActivityTest {
    /**
     * Root of the server's storage; JUnit creates it before and deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VendorServer server;

    @Before
    public void startServer() throws Exception {
        server = new VendorServer(tmp.getRoot(), 0);
        server.start();
        System.setProperty("vpai.vendor.server", server.getUrl());
        HttpRequestManager.create();
    }

    @After
    public void stopServer() {
        // userid lives in shared CloudConfig state, so it is reset here to keep later tests signed
        // out.
        CloudConfig.curUser().userid = null;
        System.clearProperty("vpai.vendor.server");
        server.stop();
    }

    @Test
    public void photoIsStoredAndItsShareLinkOffered() throws Exception {
        CloudConfig.curUser().userid = "u1"; // signed in to the cloud
        File photo = new File(Config.VPAI_CAMERA_PATH, "P2024_01_02_03_04_05-1.jpg");
        photo.getParentFile().mkdirs();
        byte[] data = "photo bytes".getBytes("UTF-8");
        Files.write(photo.toPath(), data);

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        SendPhotoActivity activity = Robolectric.buildActivity(SendPhotoActivity.class, send).setup().get();
        ((EditText) activity.findViewById(R.id.send_photo_edittext)).setText("look");
        activity.findViewById(R.id.send_photo_send).performClick();

        // Upload runs in the background: poll up to 200 times, 50 ms apart, running the main
        // looper, until a chooser is started for result.
        ShadowActivity.IntentForResult chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(chooser);
        String text = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must follow the typed text, point under media/u1 on the server, and keep the
        // photo's P prefix and .jpg ending.
        String prefix = server.getUrl() + "/share.html?url=/media/u1/P";
        assertTrue(text, text.startsWith("look " + prefix) && text.endsWith(".jpg"));

        // Exactly one file lands in the user's folder, named by the link's last segment and
        // holding the original bytes.
        File[] stored = new File(tmp.getRoot(), "oss/share-vendor-example/media/u1").listFiles();
        assertEquals(1, stored.length);
        assertEquals(text.substring(text.lastIndexOf('/') + 1), stored[0].getName());
        assertArrayEquals(data, Files.readAllBytes(stored[0].toPath()));
    }
}
