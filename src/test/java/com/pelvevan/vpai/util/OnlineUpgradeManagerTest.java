/*
 * Runs OnlineUpgradeManager against a local VendorServer whose app folder holds the versions a
 * test writes. setUp points vpai.vendor.server at that server and creates HttpRequestManager and
 * the upgrade manager for a Robolectric activity; tearDown undoes both. Because results and
 * dialogs arrive through the main looper, waitFor idles the looper between polls until a condition
 * holds. One test covers a check that finds nothing newer, then an offered version that is
 * downloaded and handed to the installer. The other covers the once-a-day limit kept in
 * last_check_time.
 */
package com.pelvevan.vpai.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;

import com.pelvevan.vpai.R;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.VendorServer;

/** The app is versionCode 1; the stand-in server holds the versions a test puts in its app folder. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUpgradeManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private VendorServer server;
    private String vendorServer;
    /**
     * Created under the temporary root, which is the folder the server is given.
     */
    private File apps;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        apps = tmp.newFolder("app");
        server = new VendorServer(tmp.getRoot(), 0);
        server.start();
        vendorServer = System.setProperty("vpai.vendor.server", server.getUrl());
        HttpRequestManager.create();
        // setup() takes the activity through its lifecycle so it can show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnlineUpgradeManager.create(activity);
    }

    @After
    public void tearDown() {
        OnlineUpgradeManager.destory();
        if (vendorServer != null) {
            System.setProperty("vpai.vendor.server", vendorServer);
        } else {
            System.clearProperty("vpai.vendor.server");
        }
        server.stop();
    }

    /**
     * Polls up to 200 times with 50 ms pauses, about 10 seconds, idling the main looper each round
     * so posted callbacks and dialog shows run; the final idle and assert turn a timeout into a
     * failure.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    private static Callable<Boolean> dialogShowing(final String message) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Looks only at the latest alert dialog, so an older dialog with the same text
                // does not count.
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(message);
            }
        };
    }

    private Callable<Boolean> checked() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // A non-zero last_check_time marks a finished check even when no dialog appears.
                return PreferenceManager.getDefaultSharedPreferences(activity).getLong("last_check_time", 0) != 0;
            }
        };
    }

    @Test
    public void offersANewerVersionDownloadsItAndSaysNothingWhenNoneIsNewer() throws Exception {
        // The folder holds only 1.0-1.apk, which the test expects not to count as newer than
        // versionCode 1.
        Files.write(new File(apps, "1.0-1.apk").toPath(), "same version".getBytes("UTF-8"));
        OnlineUpgradeManager.instance().checkVersion(false, false);
        waitFor(checked());
        // With nothing newer and both flags false the check must stay silent, which is why the
        // wait above was on last_check_time and not on a dialog.
        assertNull(ShadowDialog.getLatestDialog());

        byte[] apk = "the new app".getBytes("UTF-8");
        Files.write(new File(apps, "2.0-2.apk").toPath(), apk);
        // The .txt beside the .apk supplies the text expected in the offer dialog.
        Files.write(new File(apps, "2.0-2.txt").toPath(), "Faster previews".getBytes("UTF-8"));
        // Although last_check_time was just set, this call still finds 2.0, so with these flags
        // the server is asked again.
        OnlineUpgradeManager.instance().checkVersion(true, true);
        waitFor(dialogShowing("Faster previews"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2.0"));

        // Accepting the offer downloads the APK; the install prompt appears once it is saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(dialogShowing(activity.getString(R.string.install_message)));
        // The download lands in the external cache directory as VPAI.apk with exactly the served
        // bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(activity.getExternalCacheDir(), "VPAI.apk").toPath()));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data must be a URI the content resolver can query, and its SIZE column must
        // equal the APK length.
        Cursor shared = activity.getContentResolver().query(install.getData(), null, null, null, null);
        assertTrue(shared.moveToFirst());
        assertEquals(apk.length, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        // The installer needs read permission granted on that URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void checksTheServerOnlyOnceADay() throws Exception {
        File newer = new File(apps, "2.0-2.apk");
        Files.write(newer.toPath(), "the new app".getBytes("UTF-8"));
        OnlineUpgradeManager.instance().checkVersion(false, false);
        // The first check finds 2.0 on the server and records the time.
        waitFor(dialogShowing("2.0"));
        Dialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.dismiss();

        // Within a day the answer comes from the last check, not from the server.
        newer.delete();
        OnlineUpgradeManager.instance().checkVersion(false, false);
        waitFor(dialogShowing(activity.getString(R.string.upgrade_log)));
        // A new dialog object is shown, so the stored answer is offered again rather than the
        // dismissed dialog reappearing.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A day later the server is asked again, and it holds nothing newer.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("last_check_time", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        // The timestamp written above is 25 × 3600 × 1000 = 90,000,000 ms old, more than a day, so
        // the server answers and its folder now has nothing newer.
        OnlineUpgradeManager.instance().checkVersion(true, false);
        waitFor(dialogShowing(activity.getString(R.string.lastest_version)));
    }
}
