/*
 * Plays an empty local video file in VideoActivity and drives it directly: taps go through
 * onClick, with fullscreen and back as clicks, and delete goes through its confirmation dialog.
 * The 6 s auto-hide is checked by advancing the main looper's clock with idleFor instead of
 * waiting in real time.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The 360° video player's controls on a local video. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Test
    public void tapsShowAndHideTheControlsWhichHideThemselvesAfterSixSeconds() throws Exception {
        File video = new File(Config.VPAI_CAMERA_PATH, "V2024_01_03_10_00_00.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent().setData(Uri.fromFile(video))).setup().get();
        View controls = activity.findViewById(R.id.video_bar_bottom);
        View systemBar = activity.findViewById(R.id.id_player_system_bar);
        // One ACTION_UP at (10, 10), reused for every tap.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);

        // The controls start shown: the first tap hides them, the second brings them back, and
        // 6000 ms of looper time hides them again.
        activity.onClick(tap);
        assertEquals(View.INVISIBLE, controls.getVisibility());
        activity.onClick(tap);
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(View.INVISIBLE, controls.getVisibility());

        // Fullscreen also hides the system bar after 6 s; a tap shows it again, and the same timer
        // hides it once more.
        activity.findViewById(R.id.video_activity_fullscreen).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(View.INVISIBLE, systemBar.getVisibility());
        activity.onClick(tap); // full screen: a tap brings the bars back
        assertEquals(View.VISIBLE, systemBar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(View.INVISIBLE, systemBar.getVisibility());
        activity.onBackPressed(); // leaves full screen with the bars shown
        assertEquals(View.VISIBLE, systemBar.getVisibility());
    }

    @Test
    public void deletesALocalVideoWhoseNameHasASpace() throws Exception {
        // The space in the name checks that the file is still found from its file Uri and removed.
        File video = new File(Config.VPAI_CAMERA_PATH, "V2024_01_03_10_00_00 copy.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent().setData(Uri.fromFile(video))).setup().get();

        // Removal waits for the dialog's positive button and is done once the main looper runs.
        activity.findViewById(R.id.id_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
    }
}
