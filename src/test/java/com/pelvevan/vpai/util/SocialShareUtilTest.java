/*
 * Checks SocialShareUtil's sharing paths through the intents and toasts a Robolectric activity
 * records. The first test checks how a file list is classed by type and which activity each
 * share2VPaiCloud call starts with which extras. The second walks share2Facebook through its
 * gates: no Facebook app gives a toast, no access token asks for publish permission, and with a
 * token holding publish_actions the share callback is expected to report an error once the main
 * looper runs.
 */
package com.pelvevan.vpai.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.gallery.EditVideoActivity;
import com.pelvevan.vpai.gallery.FileInfo;
import com.pelvevan.vpai.gallery.SendPhotoActivity;
import com.pelvevan.vpai.gallery.SendVideoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialShareUtilTest {
    /**
     * JUnit makes a new test object per test, so each test gets a fresh activity and its own
     * record of started activities.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Type 1 is used for photos, 2 for videos and 0 for other files.
     */
    private static FileInfo file(String name, int type) {
        FileInfo f = new FileInfo(name, false);
        f.fileType = type;
        f.path = "/sdcard/DCIM/WIT/EzPano/Camera/";
        return f;
    }

    /**
     * Takes the earliest started activity not yet read, so each share call must start one before
     * the next is checked.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void signOut() {
        // Clears the Facebook token so later tests start signed out.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void cloudShareSendsAVideoToTheEditorAndPhotosToSendPhoto() {
        SocialShareUtil share = SocialShareUtil.instance();
        FileInfo video = file("V1.mp4", 2);
        FileInfo p1 = file("P1.jpg", 1);
        FileInfo p2 = file("P2.jpg", 1);
        // Classing: a lone video gives 2, a photo beside a type-0 file gives 1, and a photo with a
        // video gives 0.
        assertEquals(2, share.getMediaListType(Arrays.asList(video)));
        assertEquals(1, share.getMediaListType(Arrays.asList(p1, file("a.txt", 0))));
        assertEquals(0, share.getMediaListType(Arrays.asList(p1, video)));

        // This flag pair sends the video to EditVideoActivity as a file URI marked SHARE_2_WEIXIN.
        share.share2VPaiCloud(activity, Arrays.asList(video), false, true);
        Intent edit = next();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(video.getFullPath())), edit.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(SocialShareUtil.SHARE_2_WEIXIN, edit.getIntExtra(SocialShareUtil.SHARE_TYPE, 0));

        // This flag pair starts SendVideoActivity with just the file name and SHARE_2_VPAICLOUD.
        share.share2VPaiCloud(activity, Arrays.asList(video), true, false);
        Intent link = next();
        assertEquals(SendVideoActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("V1.mp4", link.getStringExtra("share_file_name_key"));
        assertEquals(SocialShareUtil.SHARE_2_VPAICLOUD, link.getIntExtra(SocialShareUtil.SHARE_TYPE, 0));

        // Photos go to SendPhotoActivity as one ACTION_SEND_MULTIPLE intent with both files.
        share.share2VPaiCloud(activity, Arrays.asList(p1, p2), false, false);
        Intent photos = next();
        assertEquals(SendPhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, photos.getAction());
        assertEquals(2, photos.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // The default passed is true, so reading false proves the extra was set to false.
        assertFalse(photos.getBooleanExtra("share_weixin_key", true));
    }

    @Test
    public void facebookPhotoShareNeedsTheAppThenPublishRightThenHearsTheStandIn() {
        final List<String> heard = new ArrayList<String>();
        FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result result) { heard.add("success"); }
            public void onCancel() { heard.add("cancel"); }
            public void onError(FacebookException error) { heard.add("error"); }
        };
        SocialShareUtil.MyFacebookShareCallback needPublish = new SocialShareUtil.MyFacebookShareCallback() {
            public void onNeedPublishPermission() { heard.add("need publish"); }
        };
        List<FileInfo> photos = Arrays.asList(file("P1.jpg", 1));
        SocialShareUtil share = SocialShareUtil.instance();

        // Without com.facebook.katana no callback runs and only the not_install_facebook toast
        // appears.
        share.share2Facebook(activity, photos, CallbackManager.Factory.create(), callback, needPublish);
        assertTrue(heard.isEmpty());
        assertEquals(activity.getString(R.string.not_install_facebook), ShadowToast.getTextOfLatestToast());

        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        // Registers the package with the shadow PackageManager so the install check passes.
        shadowOf(activity.getPackageManager()).installPackage(fb);
        share.share2Facebook(activity, photos, CallbackManager.Factory.create(), callback, needPublish);
        // With the app present but no access token, only onNeedPublishPermission fires.
        assertEquals(Arrays.asList("need publish"), heard);

        AccessToken.setCurrentAccessToken(new AccessToken("t", "u", Arrays.asList("publish_actions"), null));
        share.share2Facebook(activity, photos, CallbackManager.Factory.create(), callback, needPublish);
        // The share result is delivered through the main looper, so it is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("need publish", "error"), heard);
    }
}
