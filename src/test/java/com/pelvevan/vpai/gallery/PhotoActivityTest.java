/*
 * Opens PhotoActivity on an empty photo file in a subfolder of the camera folder, with the file
 * Uri as data and the folder path and file name as extras. One test checks how the display-mode
 * and interactive-mode buttons limit each other and what they store in Config. The other shares
 * the photo through the popup and then deletes it.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.widget.HorizontalImageText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 360° photo viewer on a local photo in a folder of the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    private File photo;

    /**
     * Makes the photo in a trip subfolder on every call and passes the folder in key_photo_path
     * and the file name in key_photo_current.
     */
    private PhotoActivity open() throws Exception {
        File dir = new File(Config.VPAI_CAMERA_PATH, "trip");
        dir.mkdirs();
        photo = new File(dir, "P2024_01_02_10_00_00-1.jpg");
        new FileOutputStream(photo).close();
        Intent intent = new Intent().setData(Uri.fromFile(photo))
                .putExtra("key_photo_path", dir.getPath()).putExtra("key_photo_current", photo.getName());
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    @Test
    public void vrModeTurnsMotionOnAndTouchCanNotLeaveNoControl() throws Exception {
        PhotoActivity activity = open();
        HorizontalImageText touch = (HorizontalImageText) activity.findViewById(R.id.interactivemode_touch);
        HorizontalImageText motion = (HorizontalImageText) activity.findViewById(R.id.interactivemode_motion);
        // Motion may start on; turning it off leaves touch as the only control, and a click on
        // touch cannot turn that one off, so the stored interactive mode stays 2.
        if (motion.isSelected()) {
            motion.performClick();
        }
        assertTrue(touch.isSelected() && !motion.isSelected());
        touch.performClick(); // the only control left stays on
        assertTrue(touch.isSelected());
        assertEquals(2, Config.instance().getPlayerInteractiveMode());

        // VR turns motion on as well, giving display mode 102 and interactive mode 3; in VR,
        // motion cannot be turned off, and a second VR click brings back display mode 101.
        activity.findViewById(R.id.displaymode_vr).performClick();
        assertEquals(102, Config.instance().getPlayerDisplayMode());
        assertTrue(motion.isSelected());
        assertEquals(3, Config.instance().getPlayerInteractiveMode());
        motion.performClick(); // motion stays on in VR
        assertTrue(motion.isSelected());
        activity.findViewById(R.id.displaymode_vr).performClick();
        assertEquals(101, Config.instance().getPlayerDisplayMode());
    }

    @Test
    public void shareOffersTheOpenedFileAndDeleteRemovesIt() throws Exception {
        PhotoActivity activity = open();
        activity.findViewById(R.id.id_download).performClick(); // a local photo: share
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // For a photo the popup hides YouTube; share to others starts a chooser wrapping a send
        // intent with the photo's Uri, then closes the popup.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.share_to_youtube).getVisibility());
        popup.getContentView().findViewById(R.id.share_to_others).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(popup.isShowing());

        // Delete confirms through a dialog; once the looper runs, the file is gone, a success
        // toast shows and the activity is finishing.
        activity.findViewById(R.id.id_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertEquals(activity.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
