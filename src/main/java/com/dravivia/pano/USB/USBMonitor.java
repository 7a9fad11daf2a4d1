/*
 * Turns Android USB broadcasts into listener calls for one activity. register adds a receiver for
 * attach, detach and this app's own permission action, and unregister removes it; both check the
 * registered flag, so repeated calls do nothing. requestPermission opens the device at once when
 * permission is already held. Otherwise it asks the system, whose answer comes back through the
 * same receiver, so register must run first for that answer to arrive.
 */
package com.dravivia.pano.USB;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

/**
 * Watches USB devices while registered: attach and detach go to the listener; a permission asked
 * for with requestPermission ends in onConnect (granted, the device opened) or onCancel.
 */
public class USBMonitor {
	private static final String ACTION_USB_PERMISSION = "com.dravivia.pano.USB_PERMISSION";

	public interface OnDeviceConnectListener {
		void onAttach(UsbDevice device);

		void onDettach(UsbDevice device);

		void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

		void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

		void onCancel();
	}

	/** An opened device and its connection. */
	public static final class UsbControlBlock {
		private final UsbDevice device;
		private final UsbDeviceConnection connection;

		UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
			this.device = device;
			this.connection = connection;
		}

		public UsbDevice getDevice() {
			return device;
		}

		public UsbDeviceConnection getConnection() {
			return connection;
		}
	}

	private final Activity activity;
	private final OnDeviceConnectListener listener;
	private final UsbManager usbManager;
	private boolean registered;

	/**
	 * Runs on the main thread for each matching broadcast. The device extra may be null, and only
	 * the permission branch checks it before opening.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				listener.onAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				listener.onDettach(device);
			} else if (ACTION_USB_PERMISSION.equals(action)) {
				// Refused permission, a missing device and a missing grant extra all end in
				// onCancel.
				if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					listener.onConnect(device, new UsbControlBlock(device, usbManager.openDevice(device)), true);
				} else {
					listener.onCancel();
				}
			}
		}
	};

	public USBMonitor(Activity activity, OnDeviceConnectListener listener) {
		this.activity = activity;
		this.listener = listener;
		usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
	}

	public synchronized void register() {
		if (registered) {
			return;
		}
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_USB_PERMISSION);
		// From API 33 the flag is passed so that the receiver is not exported to other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
		registered = true;
	}

	public synchronized void unregister() {
		if (registered) {
			activity.unregisterReceiver(receiver);
			registered = false;
		}
	}

	public void requestPermission(UsbDevice device) {
		// With permission already granted, onConnect is called directly on the caller's thread and
		// no broadcast is involved.
		if (usbManager.hasPermission(device)) {
			listener.onConnect(device, new UsbControlBlock(device, usbManager.openDevice(device)), true);
			return;
		}
		// setPackage makes the broadcast explicit. From API 31 the PendingIntent must be mutable
		// so the system can add the device and grant extras that the receiver reads.
		Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(activity.getPackageName());
		PendingIntent pi = PendingIntent.getBroadcast(activity, 0, intent,
				Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
		usbManager.requestPermission(device, pi);
	}
}
