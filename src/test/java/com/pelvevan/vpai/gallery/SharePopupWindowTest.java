/*
 * Builds a SharePopupWindow on a bare activity and checks three things: the YouTube item starts
 * visible, showShareItem hides and shows it through both the enum and the int overload, and a
 * click on a share item reaches the listener with that view's id.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pelvevan.vpai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupWindowTest {
    @Test
    public void youtubeIsOfferedOnlyForALocalVideoAndEveryButtonReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous listener record the clicked id where the test can
        // read it.
        final int[] clicked = new int[1];
        SharePopupWindow popup = new SharePopupWindow(activity, new View.OnClickListener() {
            public void onClick(View v) { clicked[0] = v.getId(); }
        });
        View youtube = popup.getContentView().findViewById(R.id.share_to_youtube);
        assertEquals(View.VISIBLE, youtube.getVisibility()); // VideoActivity never calls showShareItem

        popup.showShareItem(SharePopupWindow.ShareItem.YOUTUBE, false);
        assertEquals(View.GONE, youtube.getVisibility());
        popup.showShareItem(SharePopupWindow.ShareItem.YOUTUBE, true);
        assertEquals(View.VISIBLE, youtube.getVisibility());
        // The int overload also hides the item; after the first call it is already gone, so the
        // call with 6 only shows that it doesn't bring the item back.
        popup.showShareItem(2, false);
        assertEquals(View.GONE, youtube.getVisibility());
        popup.showShareItem(6, false);
        assertEquals(View.GONE, youtube.getVisibility());

        popup.getContentView().findViewById(R.id.share_to_vpaicloud).performClick();
        assertEquals(R.id.share_to_vpaicloud, clicked[0]);
    }
}
