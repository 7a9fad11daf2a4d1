/*
 * Drives the gallery page of MainActivity under Robolectric against real files in the camera
 * folder. Each test starts from the three files made in openGallery and waits for the grid to list
 * them. It then acts through onItemClick, onItemLongClick and button clicks, and checks started
 * intents, toasts, dialogs, popups and the folder's contents. The grid is read through the adapter
 * inside the sticky-header wrapper, and positions found there go straight to the click handlers.
 * Listing finishes off the main thread, so idleUntil alternates short sleeps with runs of the main
 * looper until the item count settles.
 */
package com.pelvevan.vpai.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.VendorServer;

/** The phone's gallery page on files made in the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewTest {
    private MainActivity activity;
    private GalleryView gallery;
    /**
     * The camera folder, emptied and refilled before each test; make writes into it.
     */
    private File dir;

    /**
     * Deletes everything below dir depth first, so each subfolder is emptied before its own
     * delete; dir itself is kept.
     */
    private static void clear(File dir) {
        for (File old : dir.listFiles()) {
            if (old.isDirectory()) {
                clear(old);
            }
            old.delete();
        }
    }

    /**
     * Creates an empty file and sets its last-modified time to 10:00 on the given day of a fixed
     * month, so the gallery files it under that day.
     */
    private File make(String name, int day) throws Exception {
        File f = new File(dir, name);
        new FileOutputStream(f).close();
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, day, 10, 0, 0);
        f.setLastModified(c.getTimeInMillis());
        return f;
    }

    /**
     * Unwraps the GridView's adapter to the sticky-headers adapter, whose getCount and positions
     * cover only file items, not header rows, as idleUntil(3) with three files shows.
     */
    private StickyGridHeadersBaseAdapter grid() {
        return ((StickyGridHeadersBaseAdapterWrapper) ((android.widget.GridView) gallery.findViewById(R.id.gridview))
                .getAdapter()).getWrappedAdapter();
    }

    /**
     * Polls up to 100 times, 50 ms apart (about 5 s), running the main looper each time so results
     * posted by the loader reach the adapter; if count is never reached, the final assert fails
     * with the last count.
     */
    private void idleUntil(int count) throws InterruptedException {
        for (int i = 0; i < 100 && grid().getCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, grid().getCount());
    }

    /**
     * Fixture: one photo on day 2, plus a video and a photo on day 3, so the grid holds 3 items
     * under 2 date headers.
     */
    @Before
    public void openGallery() throws Exception {
        dir = new File(Config.VPAI_CAMERA_PATH);
        dir.mkdirs();
        clear(dir);
        make("P2024_01_02_10_00_00-1.jpg", 2);
        make("V2024_01_03_10_00_00.mp4", 3);
        make("P2024_01_03_10_00_00-2.jpg", 3);
        // The activity is built only after the files exist, so its first listing already sees all
        // three.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gallery = (GalleryView) activity.findViewById(R.id.gallery_view);
        idleUntil(3);
    }

    /**
     * Looks a file up by name so the tests don't depend on the grid's sort order; an unknown name
     * fails with that name as the message.
     */
    private int position(String name) {
        for (int i = 0; i < grid().getCount(); i++) {
            if (((FileInfo) grid().getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void listsUnderDateHeadersAndOpensAPhotoAndAVideo() {
        StickyGridHeadersBaseAdapter grid = grid();
        // Newest day first: header 0 holds the video and photo of day 3, header 1 the single photo
        // of day 2.
        assertEquals(2, grid.getNumHeaders());
        assertEquals(2, grid.getCountForHeader(0));
        assertEquals(1, grid.getCountForHeader(1));
        View newest = grid.getHeaderView(0, null, null);
        assertEquals("2024-01-03", ((TextView) newest.findViewById(R.id.title_date)).getText().toString());

        // A photo opens PhotoActivity with its file Uri as data and its name in key_photo_current;
        // the video opens VideoActivity with its own Uri.
        gallery.onItemClick(null, null, position("P2024_01_02_10_00_00-1.jpg"), 0);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir, "P2024_01_02_10_00_00-1.jpg")), photo.getData());
        assertEquals("P2024_01_02_10_00_00-1.jpg", photo.getStringExtra("key_photo_current"));

        gallery.onItemClick(null, null, position("V2024_01_03_10_00_00.mp4"), 0);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(dir, "V2024_01_03_10_00_00.mp4")), video.getData());
    }

    @Test
    public void a27KClipShowsItsFrameAsThumbnail() throws Exception {
        // A real clip from the test resources, because the empty fixture files have no frame to
        // draw; refresh makes the gallery list it as a fourth item.
        File clip = new File(dir, "V2024_01_04_10_00_00_27K.mp4");
        Files.copy(getClass().getResourceAsStream("/media/clip.mp4"), clip.toPath());
        gallery.refresh();
        idleUntil(4);
        // getView gets the GridView as its parent, as the grid itself would pass, and the bitmap
        // is read from the item's image view.
        View item = grid().getView(position(clip.getName()), null, (ViewGroup) gallery.findViewById(R.id.gridview));
        Bitmap thumb = ((BitmapDrawable) ((ImageView) item.findViewById(R.id.item_img)).getDrawable()).getBitmap();
        assertEquals(640, thumb.getWidth()); // the frame at 3 s: 64x32 within 640x360
        assertEquals(320, thumb.getHeight());
    }

    @Test
    public void selectAllAndDeleteRemovesTheFiles() throws Exception {
        // A long click enters select mode and shows the selection bar; id_select then selects all
        // three items before delete.
        gallery.onItemLongClick(null, null, 0, 0);
        assertTrue(gallery.findViewById(R.id.id_selected_bar).isShown());
        gallery.findViewById(R.id.id_select).performClick();
        gallery.findViewById(R.id.id_delete).performClick();
        // Delete asks first, and only the positive button of the latest dialog goes on to remove
        // the files.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion and relisting finish off the main thread, so the test waits for an empty grid
        // before it checks the folder, the toast and the empty-folder view.
        idleUntil(0);
        assertEquals(0, dir.listFiles().length);
        assertEquals(activity.getString(R.string.tip_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.phone_no_file).getVisibility());
    }

    @Test
    public void shareTakesOneVideoOrUpToSixPhotosNeverMixed() throws Exception {
        // Select mode starts on the video and then adds a photo; a mixed selection is refused with
        // a toast and opens no popup.
        gallery.onItemLongClick(null, null, position("V2024_01_03_10_00_00.mp4"), 0);
        gallery.onItemClick(null, null, position("P2024_01_03_10_00_00-2.jpg"), 0);
        gallery.findViewById(R.id.id_share).performClick();
        assertEquals(activity.getString(R.string.share_file_mimetype_not_supported), ShadowToast.getTextOfLatestToast());

        gallery.onItemClick(null, null, position("P2024_01_03_10_00_00-2.jpg"), 0); // the video alone
        gallery.findViewById(R.id.id_share).performClick();
        // Robolectric keeps the last shown popup on the application; for the lone video the
        // YouTube item is offered.
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.share_to_youtube).getVisibility());
        // Share to others starts a chooser whose EXTRA_INTENT carries the video Uri as
        // EXTRA_STREAM, and the click also closes the popup and ends select mode.
        popup.getContentView().findViewById(R.id.share_to_others).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(dir, "V2024_01_03_10_00_00.mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(popup.isShowing());
        assertFalse(gallery.findViewById(R.id.id_selected_bar).isShown());

        // Days 4 to 8 add five photos, for 8 items in all; the bound stays below 9 so the
        // single-digit day fits the zero-padded name.
        for (int day = 4; day < 9; day++) {
            make("P2024_01_0" + day + "_10_00_00-1.jpg", day);
        }
        gallery.refresh();
        idleUntil(8);
        // Select mode starts on one photo; the loop then clicks each item whose fileType is 1 and
        // that isn't selected yet, so no click deselects anything.
        gallery.onItemLongClick(null, null, position("P2024_01_02_10_00_00-1.jpg"), 0);
        for (int i = 0; i < 8; i++) {
            if (((FileInfo) grid().getItem(i)).fileType == 1 && !((FileInfo) grid().getItem(i)).selected) {
                gallery.onItemClick(null, null, i, 0);
            }
        }
        gallery.findViewById(R.id.id_share).performClick();
        // With too many photos selected, share shows the six-photo limit toast; once one photo is
        // deselected, the popup opens without the YouTube item.
        assertEquals(activity.getString(R.string.msg_input_photo_limit_count6), ShadowToast.getTextOfLatestToast());
        gallery.onItemClick(null, null, position("P2024_01_02_10_00_00-1.jpg"), 0); // six photos
        gallery.findViewById(R.id.id_share).performClick();
        popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.share_to_youtube).getVisibility());
    }

    @Test
    public void backInSelectModeLeavesItThenReturnsToTheCameraPage() {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager);
        // Switches to the gallery page, then a long click enters select mode, which hides the
        // navigation bar.
        activity.findViewById(R.id.my_gallery).performClick();
        gallery.onItemLongClick(null, null, 0, 0);
        assertFalse(activity.findViewById(R.id.navi_bar).isShown());
        // The first back only leaves select mode, bringing the navigation bar back while the pager
        // stays on page 0; the second back moves the pager to page 1.
        activity.onBackPressed();
        assertFalse(gallery.findViewById(R.id.id_selected_bar).isShown());
        assertTrue(activity.findViewById(R.id.navi_bar).isShown());
        assertEquals(0, pager.getCurrentItem());
        activity.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void cloudShareUploadsEachPhotoAndSharesTheirAddresses() throws Exception {
        // VendorServer serves a temporary folder; setProperty returns the earlier value so that
        // finally can restore it, or clear the property if there was none.
        File folder = Files.createTempDirectory("vendor").toFile();
        VendorServer server = new VendorServer(folder, 0);
        server.start();
        String vendorServer = System.setProperty("vpai.vendor.server", server.getUrl());
        try {
            // Distinct contents let each stored upload be traced back to its photo.
            Files.write(new File(dir, "P2024_01_02_10_00_00-1.jpg").toPath(), "one".getBytes("UTF-8"));
            Files.write(new File(dir, "P2024_01_03_10_00_00-2.jpg").toPath(), "two".getBytes("UTF-8"));
            gallery.onItemLongClick(null, null, position("P2024_01_02_10_00_00-1.jpg"), 0);
            gallery.onItemClick(null, null, position("P2024_01_03_10_00_00-2.jpg"), 0);
            gallery.findViewById(R.id.id_share).performClick();
            shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.share_to_vpaicloud).performClick();
            Intent chooser = null;
            // Uploads run in the background: poll up to 200 times, 50 ms apart (about 10 s), for
            // the chooser; if it never comes, the latest toast becomes the failure message.
            for (int i = 0; i < 200 && chooser == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                chooser = shadowOf(activity).getNextStartedActivity();
            }
            assertNotNull(ShadowToast.getTextOfLatestToast(), chooser);
            // EXTRA_TEXT holds one share link per line, one for each selected photo.
            String[] urls = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                    .getStringExtra(Intent.EXTRA_TEXT).split("\n");
            assertEquals(2, urls.length);
            List<String> shared = new ArrayList<>();
            for (String url : urls) {
                assertTrue(url, url.startsWith(server.getUrl() + "/share.html?url=/"));
                // The stored path is what follows url=, keeping its leading slash: for
                // share.html?url=/a/b.jpg, indexOf("=/") + 1 points at /a/b.jpg, which is looked
                // up under oss/ plus the share bucket.
                File stored = new File(folder, "oss/" + VendorServer.SHARE_BUCKET + url.substring(url.indexOf("=/") + 1));
                shared.add(new String(Files.readAllBytes(stored.toPath()), "UTF-8"));
            }
            // The stored contents must come back in selection order: one, then two.
            assertEquals(Arrays.asList("one", "two"), shared);
        } finally {
            if (vendorServer != null) {
                System.setProperty("vpai.vendor.server", vendorServer);
            } else {
                System.clearProperty("vpai.vendor.server");
            }
            server.stop();
        }
    }
}
