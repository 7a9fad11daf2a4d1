package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SendVideoActivityTest {
    @Test
    public void youtubeShareAsksForAGoogleAccountAndSendsNothingWithoutOne() throws Exception {
        YouTubeApi.init(RuntimeEnvironment.getApplication());
        File video = new File(Config.VPAI_CAMERA_PATH, "V2024_01_03_10_00_00.mp4");
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        Intent intent = new Intent().setData(Uri.fromFile(video)).putExtra("share_type", 2);
        SendVideoActivity activity = Robolectric.buildActivity(SendVideoActivity.class, intent).setup().get();

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(YouTubeApi.REQUEST_LOGIN_YOUTUBE, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.send_video_send).performClick(); // still no account: ask again
        assertEquals(YouTubeApi.REQUEST_LOGIN_YOUTUBE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
