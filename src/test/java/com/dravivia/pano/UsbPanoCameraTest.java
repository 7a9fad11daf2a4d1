/*
 * Exercises the panorama part's USB layer against Robolectric's shadow USB manager: USBMonitor's
 * attach and detach callbacks, USBHost_Feature's lookup of the camera by vendor and product ID,
 * and a PanoramaSession built over the device it finds. Devices are built with UsbDevice.Builder
 * and put in the shadow manager's list. The shadow sends no system broadcasts, so the tests send
 * ACTION_USB_DEVICE_ATTACHED and ACTION_USB_DEVICE_DETACHED themselves and run the main looper so
 * receivers and handlers see them. With nothing answering on the bus, the session still comes up,
 * but preview start reports ABNORMAL and recording, property and stream-provider calls give false
 * or null.
 */
package com.dravivia.pano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;

import com.dravivia.ezpano.uvc.usb.USBHost_Feature;
import com.dravivia.pano.BaseItems.Tristate;
import com.dravivia.pano.SDKApi.PanoramaPreviewPlayback;
import com.dravivia.pano.USB.USBMonitor;
import com.dravivia.pano.mycamera.PanoramaSession;
import com.evsalor.reliant.customer.type.ICatchJPEGStreamParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsbPanoCameraTest {

	/** A USB device with one interface of the given class. */
	static UsbDevice device(String name, int vid, int pid, int interfaceClass) {
		// One configuration holding one interface, so each device offers exactly the interface
		// class the caller passes.
		UsbConfiguration config = new UsbConfiguration(1, "c", 0x80, 250);
		UsbInterface iface = new UsbInterface(0, 0, "i", interfaceClass, 1, 0);
		// Endpoint address 0x81 has the USB direction bit set, making it IN endpoint 1; it is a
		// bulk endpoint with 512-byte packets.
		iface.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
		config.setInterfaces(new Parcelable[] {iface});
		// 0xEF is the USB miscellaneous device class, the same value StartTest passes as
		// UsbConstants.USB_CLASS_MISC; the interface, not the device class, carries the class a
		// test chooses.
		return new UsbDevice.Builder(name, vid, pid, 0xEF, 2, 1, "maker", "cam", "1.0",
				new UsbConfiguration[] {config}, "0001", false, false, false, false, true)
				.build(new IUsbSerialReader.Default());
	}

	static ShadowUsbManager usb() {
		// Each call fetches the application's UsbManager and wraps it in its shadow, so devices
		// added through one call are seen by later calls and by code under test that asks for the
		// same service.
		return Shadows.shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE));
	}

	/** What the system broadcasts when a device comes or goes (the shadow manager sends nothing). */
	static void system(Context context, String action, UsbDevice device) {
		// The device travels under EXTRA_DEVICE, where receivers of these platform actions look
		// for it.
		context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device));
		// sendBroadcast only queues delivery; idling the main looper runs the receivers and any
		// handler messages they post before the caller's assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void featureAndMonitorFindTheCameraByIdsAndReportItsDetach() {
		final List<String> events = new ArrayList<>();
		final List<Message> messages = new ArrayList<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The listener records only attach and detach, with the device name, so the order of
		// callbacks can be asserted by list index.
		USBMonitor monitor = new USBMonitor(activity, new USBMonitor.OnDeviceConnectListener() {
			public void onAttach(UsbDevice d) { events.add("attach " + d.getDeviceName()); }
			public void onDettach(UsbDevice d) { events.add("detach " + d.getDeviceName()); }
			public void onConnect(UsbDevice d, USBMonitor.UsbControlBlock b, boolean n) { }
			public void onDisconnect(UsbDevice d, USBMonitor.UsbControlBlock b) { }
			public void onCancel() { }
		});
		// Registration must come before the broadcasts below, or the monitor's receiver would miss
		// the attach.
		monitor.register();
		// Each message is copied with Message.obtain because the looper recycles the original once
		// handleMessage returns.
		USBHost_Feature feature = new USBHost_Feature(activity, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) { messages.add(Message.obtain(msg)); }
		});

		// Three devices are listed: a video device with other IDs, a mass-storage device sharing
		// the camera's vendor ID, and the camera added last, so only a lookup matching both IDs
		// and picking the right entry returns the camera.
		usb().addOrUpdateUsbDevice(device("/dev/bus/usb/001/001", 0x040d, 0x300a, UsbConstants.USB_CLASS_VIDEO), true);
		usb().addOrUpdateUsbDevice(device("/dev/bus/usb/001/002", 0x1234, 0x5678, UsbConstants.USB_CLASS_MASS_STORAGE), true);
		UsbDevice camera = device("/dev/bus/usb/001/003", 0x1234, 0x9abc, UsbConstants.USB_CLASS_VIDEO);
		usb().addOrUpdateUsbDevice(camera, true);
		system(activity, UsbManager.ACTION_USB_DEVICE_ATTACHED, camera);
		assertEquals("attach /dev/bus/usb/001/003", events.get(0));
		// The feature's own getVendorID and getProductID are passed back; assertSame below holds
		// only when they are the camera's 0x1234 and 0x9abc.
		feature.setUsbDevice(activity, feature.getVendorID(), feature.getProductID());
		assertSame(camera, feature.getUsbDevice());
		assertNotNull(feature.getUsbDeviceConnection());

		// Both steps are needed: the manager's list must lose the device and the receivers must
		// get the detach broadcast.
		usb().removeUsbDevice(camera);
		system(activity, UsbManager.ACTION_USB_DEVICE_DETACHED, camera);
		assertEquals("detach /dev/bus/usb/001/003", events.get(1));
		// On detach the feature posts message 2 carrying the device name under
		// HANDLER_USB_DEVICE_DETACHED and drops its device, which the null check after it shows.
		assertEquals(2, messages.get(0).what);
		assertEquals("/dev/bus/usb/001/003", messages.get(0).getData().getString("HANDLER_USB_DEVICE_DETACHED"));
		assertNull(feature.getUsbDevice());
	}

	@Test
	public void sessionOverTheCameraWithNoCameraAnsweringReportsAbnormalPreview() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This handler ignores every message; only the device lookup is needed here.
		USBHost_Feature feature = new USBHost_Feature(activity, new Handler(Looper.getMainLooper()));
		usb().addOrUpdateUsbDevice(device("/dev/bus/usb/001/004", 0x1234, 0x9abc, UsbConstants.USB_CLASS_VIDEO), true);
		feature.setUsbDevice(activity, feature.getVendorID(), feature.getProductID());

		// The session is built from the device and connection the feature found, as PanoLiveTest
		// does with the manager's own list.
		PanoramaSession.prepareSession(feature.getUsbDevice(), feature.getUsbDeviceConnection());
		assertNotNull(PanoramaSession.getInstance());
		// No camera answers, so there is no property object.
		assertNull(PanoramaSession.getICatchCameraProperty());
		PanoramaPreviewPlayback preview = PanoramaSession.getPanoramaPreviewPlayback();
		// A JPEG preview of 2880 × 1440 at 20 frames per second is asked for; with no camera the
		// start reports ABNORMAL rather than throwing.
		assertEquals(Tristate.ABNORMAL, preview.start(new ICatchJPEGStreamParam(2880, 1440, 20)));
		assertFalse(preview.startMovieRecord("/tmp/x.mp4", false));
		assertNull(preview.getICatchIStreamProvider());
		// getInstance is process-wide, so the session is destroyed at the end of the test.
		PanoramaSession.getInstance().destroySession();
	}
}
