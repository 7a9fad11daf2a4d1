/*
 * Checks that EditVideoActivity passes its trim range, chosen music and keep-audio choice to
 * SendVideoActivity. The activity is started with a video URI and share type, a trim range is
 * reported as ClipBarView would, a music track is chosen and the original audio dropped, then the
 * next button's intent is read back.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.pelvevan.vpai.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditVideoActivityTest {
    @Test
    public void trimAndMusicGoToSendVideoActivity() {
        // Only the URI is used; it is expected back unchanged as the next intent's data.
        Uri video = Uri.fromFile(new File("/sdcard/DCIM/WIT/EzPano/Camera/V2024_01_02_03_04_05.mp4"));
        Intent start = new Intent().putExtra(Intent.EXTRA_STREAM, video).putExtra("share_type", 3);
        EditVideoActivity activity = Robolectric.buildActivity(EditVideoActivity.class, start).setup().get();

        // 2000 and 9000 are expected back as start_time and end_time.
        activity.onTimeChange(2000, 9000); // what ClipBarView reports after a drag
        Spinner music = (Spinner) activity.findViewById(R.id.edit_video_music);
        // Position 1 of the music list is tone.wav.
        assertEquals("tone.wav", music.getItemAtPosition(1));
        music.setSelection(1);
        // Runs the selection listener so the clip-audio view updates.
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a track shows the view for picking the part of the music to mix in.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_video_clip_audio).getVisibility());
        ((CheckBox) activity.findViewById(R.id.edit_video_keep_audio)).setChecked(false);
        activity.findViewById(R.id.edit_video_next).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SendVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video, next.getData());
        assertEquals(3, next.getIntExtra("share_type", 0));
        assertEquals(2000, next.getLongExtra("start_time", -1));
        assertEquals(9000, next.getLongExtra("end_time", -1));
        assertEquals(false, next.getBooleanExtra("keep_audio", true));
        // The chosen track is passed as a path ending in /sound/tone.wav, with its own start and
        // end extras.
        assertTrue(next.getStringExtra("mix_audio").endsWith("/sound/tone.wav"));
        assertTrue(next.hasExtra("mix_audio_start") && next.hasExtra("mix_audio_end"));
    }
}
