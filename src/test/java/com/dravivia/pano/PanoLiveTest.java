/*
 * Drives the live-stream creation screen under Robolectric down its two sign-in paths and checks
 * what the user is told when a step fails. The YouTube test answers the Google sign-in activity
 * with a cancel and expects both the account label and the start button to report that no one is
 * signed in. The Facebook test lists a USB video device, prepares the panorama session over it and
 * sets a current access token before pressing start. The @After hook clears that token, because
 * the current access token is process-wide and would otherwise carry into the next test.
 */
package com.dravivia.pano;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dravivia.pano.mycamera.PanoramaSession;
import com.facebook.AccessToken;
import com.pelvevan.vpai.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PanoLiveTest {

	@After
	public void signOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	@Test
	public void youTubeLiveStopsAtTheGoogleSignInNoAccountAnswers() {
		Activity live = Robolectric.buildActivity(PanoCreateLiveActivity.class).setup().get();
		live.findViewById(R.id.create_live_p_c_rl_logo_youtube).performClick();
		// Tapping the YouTube logo starts the sign-in activity for a result; taking that pending
		// request lets the test answer it as the user would.
		ShadowActivity.IntentForResult signIn = Shadows.shadowOf(live).getNextStartedActivityForResult();
		// RESULT_CANCELED with an empty intent is the answer of a user who leaves the account
		// chooser without picking an account.
		Shadows.shadowOf(live).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
		assertEquals(live.getString(R.string.livestream_err_not_login),
				((android.widget.TextView) live.findViewById(R.id.create_live_p_c_rl_account_tv)).getText().toString());
		// Start is pressed while still signed out, so the screen must show the login tip toast
		// instead of starting a stream.
		live.findViewById(R.id.btn_start_livestream).performClick();
		assertEquals(live.getString(R.string.google_login_tip), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLiveAsksTheCameraWhetherItCanPublish() {
		UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The second argument grants permission, so openDevice below returns a connection instead
		// of failing for lack of access.
		Shadows.shadowOf(usb).addOrUpdateUsbDevice(
				UsbPanoCameraTest.device("/dev/bus/usb/001/006", 0x1234, 0x9abc, UsbConstants.USB_CLASS_VIDEO), true);
		// The shadow manager holds only this device, so the first entry of the list is the camera.
		UsbDevice camera = usb.getDeviceList().values().iterator().next();
		// The session is prepared before the activity is built, so the screen finds a camera
		// session when start is pressed.
		PanoramaSession.prepareSession(camera, usb.openDevice(camera));
		// a signed-in user with the live permission (only a test may set one)
		AccessToken.setCurrentAccessToken(new AccessToken("t", "u", Arrays.asList("public_profile", "publish_actions"),
				new Date(System.currentTimeMillis() + 3600000)));

		Activity live = Robolectric.buildActivity(PanoCreateLiveActivity.class).setup().get();
		live.findViewById(R.id.create_live_p_c_rl_logo_facebook).performClick();
		live.findViewById(R.id.btn_start_livestream).performClick();
		// The camera query and its toast run as posted work; idling the main looper runs them
		// before the toast text is read.
		ShadowLooper.idleMainLooper();
		// no camera answers: the stream can't be published
		assertEquals("Not support Publish Streaming", ShadowToast.getTextOfLatestToast());
	}
}
