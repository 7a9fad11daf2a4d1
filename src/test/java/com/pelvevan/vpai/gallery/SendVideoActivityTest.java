/*
 * Covers sharing a video in three tests. The first runs EditVideoActivity with a clip range and
 * music, passes its intent on to SendVideoActivity, and checks that the edited clip and its cover
 * reach a VendorServer. The second checks that a YouTube share with no chosen account keeps asking
 * for one and sends nothing. The third checks that SendVideoActivity closes when given no video.
 * The cloud test sets the server property and a signed-in user id before its try, and its finally
 * undoes both and stops the server.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class SendVideoActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anEditedClipWithMusicAndItsCoverAreStoredForWeChat() throws Exception {
        VendorServer server = new VendorServer(tmp.getRoot(), 0);
        server.start();
        System.setProperty("vpai.vendor.server", server.getUrl());
        HttpRequestManager.create();
        CloudConfig.curUser().userid = "u1"; // signed in to the cloud
        try {
            File video = new File(Config.VPAI_CAMERA_PATH, "V2024_01_04_10_00_00.mp4"); // 4 s, made elsewhere
            video.getParentFile().mkdirs();
            // A real clip is needed to cut and mix; REPLACE_EXISTING lets a leftover file of the
            // same name be overwritten.
            Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Intent edit = new Intent().putExtra(Intent.EXTRA_STREAM, Uri.fromFile(video)).putExtra("share_type", 5);
            EditVideoActivity editor = Robolectric.buildActivity(EditVideoActivity.class, edit).setup().get();
            editor.onTimeChange(1000, 3000); // what the clip bar and the music bar report after a drag
            ((Spinner) editor.findViewById(R.id.edit_video_music)).setSelection(1);
            // The music selection posts work to the main looper, and idle runs it before the audio
            // range is set.
            shadowOf(Looper.getMainLooper()).idle();
            ((ClipAudioView) editor.findViewById(R.id.edit_video_clip_audio)).onTimeChange(500, 2500);
            // Next starts the send activity; its mix_audio extra names an audio file that may not
            // exist yet, so the test waits up to 100 times 20 ms (about 2 s) for it.
            editor.findViewById(R.id.edit_video_next).performClick();
            Intent send = shadowOf(editor).getNextStartedActivity();
            for (int i = 0; i < 100 && !new File(send.getStringExtra("mix_audio")).exists(); i++) {
                Thread.sleep(20); // copied from the assets at start-up
            }

            // The editor's intent is passed on unchanged, and after the looper runs a cover image
            // must be showing.
            SendVideoActivity activity = Robolectric.buildActivity(SendVideoActivity.class, send).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(((ImageView) activity.findViewById(R.id.send_video_cover_image)).getDrawable());
            ((EditText) activity.findViewById(R.id.send_video_edittext)).setText("look");
            // check_friend sends; the test polls up to about 10 s until the activity finishes.
            activity.findViewById(R.id.check_friend).performClick();
            for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(activity.isFinishing()); // after the link went to WeChat

            File[] stored = new File(tmp.getRoot(), "oss/share-vendor-example/media/u1").listFiles();
            // listFiles gives no fixed order, so the array is sorted before the checks. The clip
            // is named E...mp4 and has ftyp at bytes 4 to 7, as an MP4 file does. The cover ends
            // in _thumb.jpg and starts with the JPEG marker bytes 0xFF 0xD8.
            Arrays.sort(stored);
            assertEquals(2, stored.length);
            byte[] clip = Files.readAllBytes(stored[0].toPath()), cover = Files.readAllBytes(stored[1].toPath());
            assertTrue(stored[0].getName(), stored[0].getName().matches("E.*\\.mp4") && new String(clip, 4, 4).equals("ftyp"));
            assertTrue(stored[1].getName().endsWith("_thumb.jpg") && cover[0] == (byte) 0xff && cover[1] == (byte) 0xd8);
        } finally {
            CloudConfig.curUser().userid = null;
            System.clearProperty("vpai.vendor.server");
            server.stop();
        }
    }

    @Test
    public void youtubeShareAsksForAGoogleAccountAndSendsNothingWithoutOne() throws Exception {
        // YouTubeApi is set up on the application first; during setup the activity then asks for a
        // Google account by starting a picker for result with REQUEST_LOGIN_YOUTUBE.
        YouTubeApi.init(RuntimeEnvironment.getApplication());
        File video = new File(Config.VPAI_CAMERA_PATH, "V2024_01_03_10_00_00.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        Intent intent = new Intent().setData(Uri.fromFile(video)).putExtra("share_type", 2);
        SendVideoActivity activity = Robolectric.buildActivity(SendVideoActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(YouTubeApi.REQUEST_LOGIN_YOUTUBE, picker.requestCode);
        // Cancelling the picker leaves no account; a send then starts the picker again and nothing
        // else, as the null next activity shows.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.send_video_send).performClick(); // still no account: ask again
        assertEquals(YouTubeApi.REQUEST_LOGIN_YOUTUBE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void closesWithoutAVideo() {
        // An intent without a video makes the activity finish during setup; destroy runs the rest
        // of the lifecycle before the check.
        SendVideoActivity activity = Robolectric.buildActivity(SendVideoActivity.class, new Intent()).setup().destroy().get();
        assertTrue(activity.isFinishing());
    }
}
