package com.pelvevan.vpai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

/**
 * The launcher. It hands on to the USB panorama part when its camera is attached, else to the VPai
 * main screen (a camera over Wi-Fi or OTG). The panorama part starts it again when its camera goes.
 */
public class SplashActivity extends Activity {
	private static final String PANO_MAIN_ACTIVITY = "com.dravivia.pano.MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent();
		if (isPanoCameraAttached()) {
			// Named by string in this app's package; startActivity throws if no such activity is
			// declared.
			intent.setClassName(this, PANO_MAIN_ACTIVITY);
		} else {
			intent.setClass(this, MainActivity.class);
		}
		startActivity(intent);
		// Finished so that Back from the next screen doesn't land here.
		finish();
	}

	/**
	 * The panorama camera is a USB video class (UVC) device. The VPai camera's own USB id
	 * (0x040d/0x300a, NetworkListener.checkDeviceMode) belongs to the VPai path.
	 */
	private boolean isPanoCameraAttached() {
		UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getVendorId() == 0x040d && device.getProductId() == 0x300a) {
				continue;
			}
			// Any other device with a video-class interface counts, and the first one found is
			// enough.
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
					return true;
				}
			}
		}
		return false;
	}
}
