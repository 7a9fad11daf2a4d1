/*
 * Launches the app through Start as the launcher would and checks where it lands. Without devices
 * it reaches MainActivity with VPaiMainView and three visible tabs, and back there opens a
 * confirmation dialog instead of finishing. SplashActivity's hand-on target depends on the USB
 * video devices attached: one ID pair keeps the app in MainActivity, another sends it to the
 * panorama part's MainActivity.
 */
package com.pelvevan.vpai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesMainScreenWithItsTabs() throws Exception {
		Activity activity = Start.launch();
		assertEquals(MainActivity.class, activity.getClass());
		// The process-wide start-up the pages rely on has run.
		assertNotNull(Config.instance());
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of the content frame is the main view itself.
		assertTrue(content.getChildAt(0) instanceof VPaiMainView);
		// isShown is true only if the view and all its ancestors are visible, so each tab is truly
		// on screen.
		for (int id : new int[] {R.id.my_gallery, R.id.camera_preview, R.id.cloud}) {
			assertTrue(activity.findViewById(id).isShown());
		}
	}

	@Test
	public void backOnTheMainScreenAsksBeforeQuitting() throws Exception {
		Activity activity = Start.launch();
		// Back on the main screen shows a dialog and leaves the activity running.
		activity.onBackPressed();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void usbVideoCameraGoesToThePanoramaPartButTheVPaiCameraDoesNot() {
		// With only this ID pair attached, the splash still hands on to MainActivity.
		attach(0x040d, 0x300a);
		assertEquals(MainActivity.class.getName(), Start.handOn().getComponent().getClassName());
		// The first device stays attached, so with both present the splash hands on to the
		// panorama part.
		attach(0x1234, 0x5678);
		assertEquals("com.dravivia.pano.MainActivity", Start.handOn().getComponent().getClassName());
	}

	/** Attaches a USB device with one video class (UVC) interface. */
	private static void attach(int vendorId, int productId) {
		// Attributes and power are 0; only the interface class matters here.
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 0);
		config.setInterfaces(new UsbInterface[] {
				new UsbInterface(0, 0, "uvc", UsbConstants.USB_CLASS_VIDEO, 1, 0)});
		// The name carries the vendor ID, so each vendor ID gives its own entry instead of
		// updating the previous device.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + vendorId, vendorId, productId,
				UsbConstants.USB_CLASS_MISC, 2, 1, "m", "p", "1.0",
				new UsbConfiguration[] {config}, "s", false, false, false, false, true).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "s";
					}
				});
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.USB_SERVICE);
		// true grants permission to the device.
		shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
	}
}
