package com.dravivia.ezpano.uvc.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dravivia.ezpano.uvc.tools.AppLog;

/**
 * Finds the USB panorama camera by vendor and product id and opens it. When the camera is
 * detached, the handler gets message 2 with the device name under "HANDLER_USB_DEVICE_DETACHED".
 * The camera is the attached USB video class (UVC) device, as SplashActivity decides; its ids are
 * kept once seen.
 */
public class USBHost_Feature {
	private static final String TAG = "USBHost_Feature";
	/**
	 * The handler's what value for a detach; the device name is in the message's data bundle.
	 */
	public static final int MSG_USB_DEVICE_DETACHED = 2;
	/** The VPai camera's own USB ids (NetworkListener.checkDeviceMode): not this camera. */
	private static final int VPAI_VENDOR_ID = 0x040d;
	private static final int VPAI_PRODUCT_ID = 0x300a;

	private final Handler handler;
	private final UsbManager usbManager;
	private UsbDevice usbDevice;
	private UsbDeviceConnection usbDeviceConnection;
	private int vendorId;
	private int productId;

	private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			// Only the detach of the device kept here is handled; other devices and a missing
			// extra are ignored.
			if (device == null || usbDevice == null || !device.getDeviceName().equals(usbDevice.getDeviceName())) {
				return;
			}
			AppLog.i(TAG, "usb device detached: " + device.getDeviceName());
			if (usbDeviceConnection != null) {
				// The connection is closed before the fields are cleared, and the handler is told
				// after both are null.
				usbDeviceConnection.close();
			}
			usbDevice = null;
			usbDeviceConnection = null;
			if (handler != null) {
				Message msg = handler.obtainMessage(MSG_USB_DEVICE_DETACHED);
				Bundle data = new Bundle();
				data.putString("HANDLER_USB_DEVICE_DETACHED", device.getDeviceName());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		}
	};

	public USBHost_Feature(Context context, Handler handler) {
		this.handler = handler;
		Context app = context.getApplicationContext();
		usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// This three-argument overload and RECEIVER_EXPORTED exist only from API 33; older
		// releases use the two-argument form.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(detachReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			app.registerReceiver(detachReceiver, filter);
		}
	}

	public int getVendorID() {
		// Scans anew on each call. When no camera is attached, the ids last seen remain, or 0 if
		// none was ever seen.
		findCamera();
		return vendorId;
	}

	public int getProductID() {
		findCamera();
		return productId;
	}

	/** Keeps the ids of the attached UVC camera, if one is attached. */
	private void findCamera() {
		if (usbManager == null) {
			return;
		}
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			// Skipped by its ids before the interface check, so it is never taken for this camera.
			if (device.getVendorId() == VPAI_VENDOR_ID && device.getProductId() == VPAI_PRODUCT_ID) {
				continue;
			}
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				// The first device with any video-class interface wins; with several attached, the
				// map's iteration order decides.
				if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
					vendorId = device.getVendorId();
					productId = device.getProductId();
					return;
				}
			}
		}
	}

	/**
	 * Looks for the attached device with these ids and opens it when the app may use it. The device
	 * and connection stay null when it is absent or not permitted.
	 */
	public void setUsbDevice(Context context, int vid, int pid) {
		if (usbManager == null) {
			return;
		}
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getVendorId() != vid || device.getProductId() != pid) {
				continue;
			}
			// Same device already open: the existing connection is kept instead of opening it a
			// second time.
			if (usbDevice != null && usbDeviceConnection != null
					&& usbDevice.getDeviceName().equals(device.getDeviceName())) {
				return;
			}
			usbDevice = device;
			// The device is kept even without permission; then only the connection is null.
			usbDeviceConnection = usbManager.hasPermission(device) ? usbManager.openDevice(device) : null;
			AppLog.i(TAG, "found usb device " + device.getDeviceName() + " connection=" + usbDeviceConnection);
			return;
		}
		// No attached device has these ids, so both fields are cleared.
		usbDevice = null;
		usbDeviceConnection = null;
	}

	public UsbDevice getUsbDevice() {
		return usbDevice;
	}

	public UsbDeviceConnection getUsbDeviceConnection() {
		return usbDeviceConnection;
	}
}
