/*
 * Robolectric tests that drive the pano app's screens from launch. launchWithCamera fakes an
 * attached USB video camera, runs the splash screen and starts the MainActivity it hands on to.
 * Each test then clicks views and checks pager pages, orientation, toasts, started activities or
 * saved preferences. Work done off the main thread is awaited by polling with short real sleeps
 * against a deadline. Tests that change process-wide state (the vendor server property,
 * GlobalInfo.isGoogleSignin) put it back in an @After method or a finally block.
 */
package com.dravivia.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravivia.cloud.PreferencesUtils;
import com.dravivia.ezpano.uvc.EzCreateLiveStreamActivity;
import com.dravivia.ezpano.uvc.GlobalInfo;
import com.dravivia.ezpano.uvc.widget.VPaiViewPager;
import com.dravivia.pano.camera.CameraControl;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.SplashActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import standin.server.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class PanoScreensTest {
	/**
	 * Gives each test a fresh folder, deleted afterwards; it holds the vendor server's device list
	 * and the player's clip file.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void clearServer() {
		// @After runs after every test, passed or failed, so the server URL set by one test does
		// not carry over to the next.
		System.clearProperty("vpai.vendor.server");
	}

	/** Attaches a USB video camera and lets the launcher hand on; returns the started pano MainActivity. */
	private static MainActivity launchWithCamera() {
		// every sound the page loads plays for 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The application's UsbManager is shadowed by Robolectric, so devices can be added to it
		// without hardware.
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The true flag grants permission for the device, so the app can use the camera without a
		// permission dialog.
		Shadows.shadowOf(usb).addOrUpdateUsbDevice(
				UsbPanoCameraTest.device("/dev/bus/usb/001/005", 0x1234, 0x9abc, UsbConstants.USB_CLASS_VIDEO), true);
		// setup() runs create, start and resume, so the splash screen sees the camera and records
		// the activity it starts.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The started intent is recorded but not run; building MainActivity from it passes on
		// whatever the splash put into it.
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Runs the main-thread tasks that are due now, so work posted during setup has run before
		// the test looks at the views.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launcherHandsOnToThePanoMainScreenAndItsPagesSwitch() {
		MainActivity activity = launchWithCamera();
		PanoMainView main = (PanoMainView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		VPaiViewPager pager = (VPaiViewPager) activity.findViewById(R.id.viewpager);
		// The pager opens on page 1; photo_video moves it to page 0, and back returns to page 1
		// instead of closing the activity.
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.photo_video).performClick();
		assertEquals(0, pager.getCurrentItem());
		activity.onBackPressed();
		assertEquals(1, pager.getCurrentItem());
		activity.findViewById(R.id.fullscreen).performClick();
		// The fullscreen button toggles the orientation: one click gives landscape, a second click
		// gives portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		activity.findViewById(R.id.fullscreen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void deviceCheckAnsweredByTheVendorServerSetsTheRule() throws Exception {
		File folder = tmp.newFolder("server");
		// devices.txt lists the device IDs the server treats as known, one per line; only KNOWN-ID
		// is listed here.
		Files.write(new File(folder, "devices.txt").toPath(), "KNOWN-ID\n".getBytes("UTF-8"));
		VendorServer server = new VendorServer(folder, 0);
		server.start();
		try {
			// Set before the launch, so the server address is in place by the time the device
			// check is made.
			System.setProperty("vpai.vendor.server", server.getUrl());
			MainActivity activity = launchWithCamera();
			ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
			CameraControl control = null;
			// Scans the pager's pages for the one that is a CameraControl, which is where the
			// device check is made.
			for (int i = 0; i < pager.getChildCount(); i++) {
				if (pager.getChildAt(i) instanceof CameraControl) {
					control = (CameraControl) pager.getChildAt(i);
				}
			}
			// OTHER-ID is not in devices.txt, so the expected rule is 1; the answer arrives
			// asynchronously, so waitForRule polls for it.
			control.verifyProductIdLegality("OTHER-ID");
			assertEquals(1, waitForRule(activity, 1));
			// the title is saved right after the rule
			long end = SystemClock.uptimeMillis() + 5000;
			while (PreferencesUtils.getValue(activity, "NATIVE_DEVICEID_BACK_TITLE", "").isEmpty()
					&& SystemClock.uptimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals("This device is not registered",
					PreferencesUtils.getValue(activity, "NATIVE_DEVICEID_BACK_TITLE", ""));
			// KNOWN-ID is listed, so the same check now sets the rule back to 0.
			control.verifyProductIdLegality("KNOWN-ID");
			assertEquals(0, waitForRule(activity, 0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void recordingChecksTheFreeSpaceFirstAndStartsOnlyWhenTheSdkDoes() {
		MainActivity activity = launchWithCamera();
		// One second of fake time covers the 500 ms camera preparation.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the camera is prepared 500 ms after resume
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The arguments are block count, free blocks and available blocks; with the shadow's
		// 4096-byte blocks, 10 available blocks give 40 KB, which is refused.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 10, 10);
		activity.findViewById(R.id.start_movie_record).performClick();
		assertEquals("There is not enough memory space!!", ShadowToast.getTextOfLatestToast());

		// 300000 available blocks give about 1.2 GB, so the space check passes and the click
		// reaches the SDK.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 600000, 300000, 300000);
		activity.findViewById(R.id.start_movie_record).performClick();
		// no camera answers: the SDK refuses the recording, so no timer runs
		assertFalse(activity.findViewById(R.id.record_status).isShown());
	}

	@Test
	public void selfTimerCountsDownThenTakesThePhoto() throws Exception {
		MainActivity activity = launchWithCamera();
		// Photo mode can only be chosen once the preview runs.
		awaitPreviewStart(activity);
		activity.findViewById(R.id.pano_select_photo).performClick();
		// The delay button opens a popup, which is read from the application's shadow; its first
		// entry is the 5 s delay the countdown shows.
		activity.findViewById(R.id.img_delay).performClick();
		PopupWindow delays = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		delays.getContentView().findViewById(R.id.pw_layout_one).performClick();
		TextView count = (TextView) activity.findViewById(R.id.txt_takepicture_countdown);
		assertEquals("5", count.getText().toString());
		// Six seconds of fake time run the whole 5-second countdown, after which the countdown
		// text is cleared.
		ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		assertEquals("", count.getText().toString());
		// the photo is being taken: the shutter button waits for its result
		assertFalse(activity.findViewById(R.id.start_movie_record).isEnabled());
	}

	@Test
	public void liveIsOfferedOnlyAfterSwitchingTo960P() {
		MainActivity activity = launchWithCamera();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		CompoundButton resolution = (CompoundButton) activity.findViewById(R.id.resolution_switch);
		// A checked switch is not the 960P setting, so live is refused with the no_live toast.
		resolution.setChecked(true);
		activity.findViewById(R.id.pano_select_live).performClick();
		assertEquals(activity.getString(R.string.no_live), ShadowToast.getTextOfLatestToast());

		// Unchecking switches to 960P and announces it in a toast; after that live starts
		// PanoCreateLiveActivity.
		resolution.setChecked(false);
		assertEquals("960P", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.pano_select_live).performClick();
		assertEquals(PanoCreateLiveActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		resolution.setChecked(true);
	}

	@Test
	public void youTubeLiveFromTheSideMenuOpensSignedOut() {
		MainActivity activity = launchWithCamera();
		activity.findViewById(R.id.livestream_platform_youtube).performClick();
		// This start is read from the application's shadow rather than the activity's.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(EzCreateLiveStreamActivity.class.getName(), next.getComponent().getClassName());
		Activity live = Robolectric.buildActivity(EzCreateLiveStreamActivity.class, next).setup().get();
		// no Google account is signed in here
		assertEquals(live.getString(R.string.livestream_err_not_login),
				((TextView) live.findViewById(R.id.txt_livestream_user_name)).getText().toString());
		assertFalse(live.findViewById(R.id.txt_livestream_user_email).isShown());
		// A static flag marks the user as signed in, so the start click gets past the sign-in
		// check to the empty-title check; finally sets it back to false for the other tests.
		GlobalInfo.isGoogleSignin = true;
		try {
			live.findViewById(R.id.btn_start_livestream).performClick();
			assertEquals(live.getString(R.string.live_err_title_not_empty), ShadowToast.getTextOfLatestToast());
		} finally {
			GlobalInfo.isGoogleSignin = false;
		}
	}

	@Test
	public void vrPlayerOpensAClipAndItsBackControlClosesIt() throws Exception {
		// An empty file: the player is only given its path through the intent extra.
		File clip = tmp.newFile("PanoLive_1_TP_27K.mp4");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VRPlayerOnePlanModeActivity.class)
				.putExtra("download_video_play_path", clip.getPath());
		VRPlayerOnePlanModeActivity player = Robolectric.buildActivity(VRPlayerOnePlanModeActivity.class, intent)
				.setup().get();
		assertFalse(player.isFinishing());
		player.findViewById(R.id.back).performClick();
		// Runs whatever the back click posted to the main thread before finishing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(player.isFinishing());
	}

	/** The camera is prepared 500 ms after resume; the preview then starts on a worker thread. */
	private static void awaitPreviewStart(Activity activity) throws InterruptedException {
		// One second of fake time runs the delayed camera preparation, which starts the preview
		// worker.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		long end = SystemClock.uptimeMillis() + 5000;
		// Until img_mode is shown or the deadline passes: sleeps 20 ms so the worker can run, then
		// runs the main-thread tasks it posted.
		while (!activity.findViewById(R.id.img_mode).isShown() && SystemClock.uptimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(100); // the worker sets the page's mode right after
	}

	/**
	 * Polls the saved rule, read as -1 while none is saved, every 50 ms until it equals expected
	 * or 10 s of uptime pass. It returns the last value read, so the assertion shows what was
	 * actually saved.
	 */
	private static int waitForRule(Context context, int expected) throws InterruptedException {
		long end = SystemClock.uptimeMillis() + 10000;
		int rule;
		while ((rule = PreferencesUtils.getValue(context, "NATIVE_DEVICEID_BACK_RULE", -1)) != expected
				&& SystemClock.uptimeMillis() < end) {
			Thread.sleep(50);
		}
		return rule;
	}
}
