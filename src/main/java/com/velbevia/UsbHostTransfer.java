/*
 * Runs the host side of a packet link with one USB device: a device found at startup or granted
 * permission later is opened on interface 0 with an IN and an OUT endpoint, and a read thread is
 * started. The read thread sends a snoop request, feeds raw bulk reads into a PacketReader and
 * hands extracted packets to the reader and device listeners. Writes from other threads go to the
 * OUT endpoint under the object lock, which also guards the connection fields. Closing releases
 * the interface, closes the connection and waits on the lock until the read thread reports it has
 * exited. init must run before devices are tried, because it sets the listeners, the handler and
 * the receiver.
 */
package com.velbevia;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

/* host side transfer */
class UsbHostTransfer implements UsbTransfer.Writer, Runnable {
	private static final String TAG = "VELBEVIA_HOST";

	static UsbHostTransfer theInstance = null;
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static UsbHostTransfer instance() {
		if (theInstance == null) {
			theInstance = new UsbHostTransfer();
		}
		return theInstance;
	}
	
	private UsbTransfer.DeviceListener mDeviceListener;
    private UsbTransfer.ReaderListener mReadListener;
	/**
	 * Set to true before the read thread starts and to false in its finally block; closeUsbDevice
	 * waits on this object while it is true.
	 */
	private boolean mThreadRunning;
	
	private UsbManager mUSBManager;
	
	private UsbDeviceConnection mUsbDeviceConnection;
	private UsbInterface mUsbInterface;
	private UsbEndpoint mInEndpoint;
	private UsbEndpoint mOutEndpoint;
	private UsbDevice mUSBDevice;
	/**
	 * The device's answer to the snoop request; when it is non-null, Connected has been reported,
	 * so a close reports Disconnected once with this same string.
	 */
	private String mSnoopString;
	
	
	private Context mContext;
	private Handler mHandler;
	private boolean mReceiverRegistered;
	
	
	/**
	 * Permission results, attach and detach broadcasts all arrive here; an attached device is tried
	 * as the startup scan tries one (permission first, then open).
	 */
	private BroadcastReceiver mUsbActionReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			Log.d(TAG,"UsbActionReceiver recv:" + intent);
			if (ACTION_USB_PERMISSION.equals(action)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					if (device != null) {
						tryOpenOurUsbDevice(device);
					}
				} else {
					Log.w(TAG, "no permisson for such device:" + device);
					mDeviceListener.onUSBDeviceStatus("", UsbTransfer.Status_NoPermission);
				}
			} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			
				Log.d(TAG, "attached device:" + device);
				VELBEVIA.onNewDeviceAttach(device);
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				Log.d(TAG, "detached device:" + device);
				// The detached device is closed if it is the open one (same device name) or the
				// listener claims it with a mode of 0 or more.
				if ((mUSBDevice != null && device != null && mUSBDevice.getDeviceName().equals(device.getDeviceName()))
						|| mDeviceListener.checkDeviceMode(device) >= 0) {
					closeUsbDevice();
				}
			}
		}
	};
	
	/**
	 * Lets the manager be set up before init; init then fills in only a missing context or
	 * manager.
	 */
	public void initUsbManager(Context context) {
	    mContext = context.getApplicationContext();
	    mUSBManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
	}

    public void init(
    		Context context, 
    		UsbTransfer.DeviceListener devListerner,
    		UsbTransfer.ReaderListener l
    		) {
        // Status and custom-command callbacks are posted to mHandler's thread, while
        // checkDeviceMode and getAccessoryInfomation run on the caller's thread.
        mDeviceListener = new InvokeInUIThreadDeviceListener(devListerner);
        mReadListener = l;

        if (mContext == null) {
        	mContext = context.getApplicationContext();
		}

        if (mUSBManager == null) {
        	mUSBManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
		}

    	
		// The no-argument Handler binds to the looper of the calling thread, so init must be
		// called on a thread that has a Looper, and posted callbacks run there.
		mHandler = new Handler();
		
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);
        // Because the receiver is not exported, the permission result reaches it through an intent
        // that is pinned to this package in tryOpenOurUsbDevice.
        mContext.registerReceiver(mUsbActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        mReceiverRegistered = true;
        
        /* look for already attached devices on a separate thread */
        new Thread(new Runnable() {
			@Override
			public void run() {
				foundExistDevices();
			}
		}).start();
    }

	public void deinit() {
		Log.d(TAG,"deinit host side");
		// The receiver is kept for the next init; the flag keeps a second deinit from unregistering
		// it twice.
		synchronized(this) {
    		if (mReceiverRegistered) {
    			mContext.unregisterReceiver(mUsbActionReceiver);
    			mReceiverRegistered = false;
    		}
		}
		closeUsbDevice();
    }
    
    private static final String ACTION_USB_PERMISSION = "com.velbevia.usbhost.USB_PERMISSION";


	public boolean isAvaliable() {
		synchronized (this) {
			return mUSBDevice != null;
		}
	}
	

	@Override
	public void writeUSBData(byte[] data, int len) throws Exception {
		
		// Only the upper bound is checked; MAX_PAYLEN is also the size of the read buffer.
		if (len > UsbDefine.MAX_PAYLEN) {
			throw new RuntimeException("Length too big:" + len);
		}

		// Holding the lock keeps closeUsbDevice from clearing the connection during a transfer and
		// serializes concurrent writers.
		synchronized (this) {
			if (mUsbDeviceConnection != null) {
				int ret = mUsbDeviceConnection.bulkTransfer(mOutEndpoint, data, len,
						UsbDefine.USB_TIMEOUT);
				// A short write or a negative error result both throw; for example, ret -1 for len
				// 12.
				if (ret != len) {
					Log.w(TAG, "write length error " + ret + " != " + len);
					throw new RuntimeException("bulkTransfer error");
				}
			} else {
				throw new RuntimeException("bulkTransfer connection is null");
			}
		}
	}
	
    @Override
	public void run() { /* USB READ LOOP */
		// One buffer serves the snoop request, every read and the initial pkt.data, so listeners
		// see bytes that the next read overwrites.
		byte[] sharedBuff = new byte[UsbDefine.MAX_PAYLEN];
		int ret, timeoutTimes;
		// Until the snoop response arrives, ordinary packets are dropped; custom commands are
		// delivered regardless.
		boolean needsync = true;
		
		Log.i(TAG, "readLoop enter");
		UsbPacket pkt = new UsbPacket();
		PacketReader reader = new PacketReader();

		try {
			
			Log.d(TAG, "send snoop request to device...");
			// A header-only packet with payload length 0, so size is 12.
			int size = UsbPacket.assembleBuffer(sharedBuff, UsbPacket.CMD_SNOOP, UsbDefine.SNOOP_SOCKETID);
			writeUSBData(sharedBuff, size);
			pkt.data = sharedBuff;

			timeoutTimes = 0;
			// The field is read without the lock; after another thread closes the connection, the
			// blocked read returns an error and this check ends the loop.
			while (mUsbDeviceConnection != null) {
				ret = mUsbDeviceConnection.bulkTransfer(
						mInEndpoint, sharedBuff, sharedBuff.length, 3600000);
				if (ret > 0) {
					timeoutTimes = 0;
					reader.feedData(sharedBuff, ret);
					
				} else {
					Log.d(TAG, "read timeout or error, ret:" + ret + " timeoutTimes ="+timeoutTimes);

					Thread.sleep(10);
					
					
					// 5000/10 = 500 consecutive failed reads, each followed by a 10 ms sleep, end
					// the loop; any successful read resets the count.
					if(++timeoutTimes >= 5000/10){
						Log.d(TAG, "read timeout or error break the loop");
						break;
					}

					continue;
				}
				
				// Drains every complete packet from the data fed so far before reading again.
				while(reader.extractPacket(needsync, pkt)) {
					if (pkt.cmd == UsbPacket.CMD_SNOOP_DEVICE) {
						mSnoopString = new String(pkt.data, 0, pkt.len, "UTF-8");
						Log.d(TAG, "snoop response is :" + mSnoopString);

						// A repeated snoop response resets the reader again and reports Connected
						// again.
						mReadListener.onUSBReset();
						mDeviceListener.onUSBDeviceStatus(mSnoopString, UsbTransfer.Status_Connected);
						needsync = false;

					} else if(pkt.cmd >= UsbPacket.CMD_CUSTOM ) {
						mDeviceListener.onCustomCommand(pkt.cmd, pkt.data);
					} else {
						if(!needsync) {
							mReadListener.onPacketReceived(pkt);
						} else {
							Log.d(TAG,"ignore un-sync command:"+pkt.cmd);
						}
					}
				}
			}
		} catch (Exception ee) {
			Log.e(TAG, "usb readLoop error" + ee);  
		} finally {
			// Clearing the flag and calling notifyAll under the lock wakes a closeUsbDevice that
			// is waiting in wait().
			synchronized (this) {
				Log.i(TAG, "will exit read thread now...");
				mThreadRunning = false;
				this.notifyAll();
			}
			
			// The flag is already false here, so closing from the read thread does not wait on
			// itself.
			closeUsbDevice();
		}
		Log.i(TAG, "readLoop exited");
	}    
	
    /**
     * Returns false for a device the listener does not want, so foundExistDevices moves on to the next one.
     */
    public boolean tryOpenOurUsbDevice(UsbDevice device) {
		
		// -1 from the listener marks a device that is not to be opened.
		if (mDeviceListener.checkDeviceMode(device) == -1) {
			return false;
		}

		if (mUSBManager.hasPermission(device)) {
			Log.d(TAG, "tryOpenOurUsbDevice call With Permission");
			openUsbDevice(device);
		} else {
			Log.d(TAG, "tryOpenOurUsbDevice call Without Permission, request Permission");
			// FLAG_MUTABLE lets the system add the device and the grant result as extras, which
			// the receiver reads.
			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
					mContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()),
					PendingIntent.FLAG_MUTABLE);
			mUSBManager.requestPermission(device, mPermissionIntent);
		}

		// Also true when permission was only requested, so the startup scan stops at the first
		// wanted device either way.
		return true;
	}

    private void foundExistDevices() {
		// HashMap iteration order is not defined, so which of several wanted devices is tried
		// first is not fixed.
		HashMap<String,UsbDevice> devices = mUSBManager.getDeviceList();
		if (devices != null) {
			for (UsbDevice usbDevice : devices.values()) {
				if (tryOpenOurUsbDevice(usbDevice)) {
					break;
				}
			}
		} else {
			Log.d(TAG, "No Device List Found");
		}
	}
    

    private boolean openUsbDevice(final UsbDevice udevice) {

		boolean doOpen = false;
		if (mDeviceListener.checkDeviceMode(udevice) != -1) {
			// The current device is closed before the new one is checked, even if the new one then
			// fails; this blocks until the old read thread exits.
			closeUsbDevice();
		} else {
			return doOpen;
		}

		try {

	        int interfaceCount = udevice.getInterfaceCount();
			Log.i(TAG, "interfaceCount = " + interfaceCount);
			if (interfaceCount <= 0) {
				return false;
			}
			
			synchronized (this) {
				// A null from openDevice raises a NullPointerException at claimInterface, which
				// the catch below reports as Status_Probe_Error.
				mUsbDeviceConnection = mUSBManager.openDevice(udevice);
				
				mUsbInterface = udevice.getInterface(0);
				
				// With force set to false, no kernel driver is detached, so a claimed interface
				// fails here.
				if (mUsbDeviceConnection.claimInterface(mUsbInterface, false) == false) {
					Log.e(TAG, "claimInterface error, we will continue to run....");
					mDeviceListener.onUSBDeviceStatus("", UsbTransfer.Status_Probe_Error);
					closeUsbDevice();
					return doOpen;

				}
				
				Log.d(TAG, "Inertface 0 has endpoint count = "+mUsbInterface.getEndpointCount());
				int i;
				// Endpoint type is not checked, and if several endpoints share a direction, the
				// last one wins.
				for (i = 0; i < mUsbInterface.getEndpointCount(); i++) {
					UsbEndpoint endpoint = mUsbInterface.getEndpoint(i);
					if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
						mInEndpoint = endpoint;
						Log.d(TAG, "endpoint " + i + " is IN endpoint");
					}
					if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
						mOutEndpoint = endpoint;
						Log.d(TAG, "endpoint " + i + " is OUT endpoint");
					}
				}

				// closeUsbDevice above reset both endpoints to null, so this test catches an
				// interface that lacks either direction.
				if (mInEndpoint == null || mOutEndpoint == null) {
					Log.e(TAG, "endpoins in both direction not found");
					mDeviceListener.onUSBDeviceStatus("", UsbTransfer.Status_Probe_Error);
					closeUsbDevice();
					return doOpen;
				}
				
				mUSBDevice = udevice;
				mSnoopString = null;
				// The flag is set before the thread starts, so a close issued right after this
				// waits for the thread.
				mThreadRunning = true;
				new Thread(UsbHostTransfer.this, "UsbReadLoop").start();
				Log.i(TAG, "open usb device ok:" + udevice);
				doOpen = true;
			}			
		} catch (Exception e) {
			Log.e(TAG, "openUsbDevice", e);
			
			mDeviceListener.onUSBDeviceStatus("", UsbTransfer.Status_Probe_Error);
			Log.i(TAG, "open usb device fail:" + udevice);
			closeUsbDevice();
			doOpen = false;
		}
		
		return doOpen;
	}
 
    /**
     * The whole body runs under the lock; wait() releases it so that the read thread can enter its
     * own synchronized finally block.
     */
    private void closeUsbDevice() {
		synchronized (this) {
			UsbDeviceConnection toclosed = null;
			try {
					if (mUSBDevice != null) {
						Log.i(TAG, "device "+ mSnoopString +" closed");
						mUSBDevice = null;
					}
				
				
				
				// Disconnected is reported only when a snoop response had been received.
				if (mSnoopString != null) {
					mDeviceListener.onUSBDeviceStatus(mSnoopString, UsbTransfer.Status_Disconnected);
					mSnoopString = null;
				}
		
				
				// The connection is cleared before close so that the read loop sees null on its
				// next check.
				toclosed = mUsbDeviceConnection;
				mUsbDeviceConnection = null;
				if (mUsbInterface != null) {
					if (toclosed != null) {
						toclosed.releaseInterface(mUsbInterface);
					}
					mUsbInterface = null;
				}
				if (toclosed != null) {
					toclosed.close();
				}

					// Closing the connection makes a blocked bulkTransfer in the read thread fail,
					// and that thread's exit sets the flag false and notifies.
					while (mThreadRunning) {
						Log.d(TAG, "wait thread to exit ...");
						wait();
						Log.d(TAG, "wait thread wait exited");
					}

			} catch (Exception ee) {
				Log.e(TAG, "closeUsbDevice", ee);
			} finally {
				mUsbInterface = null;
				mUsbDeviceConnection = null;
				mInEndpoint = null;
				mOutEndpoint = null;
					mUSBDevice = null;
					mThreadRunning = false;
					mSnoopString = null;
					mReadListener.onUSBReset();
			}
		}
	}

    /**
     * Wraps the caller's listener so that status and custom-command callbacks run on mHandler's
     * thread instead of the read thread.
     */
    final class InvokeInUIThreadDeviceListener implements UsbTransfer.DeviceListener {
    	UsbTransfer.DeviceListener mTrueListener;
    	
    	public InvokeInUIThreadDeviceListener(UsbTransfer.DeviceListener devListerner) {
    		mTrueListener = devListerner;
    	}
    	
		@Override
		public void onUSBDeviceStatus(final String deviceDesc, final int status) {
			if (mTrueListener != null) {
				// Posting returns at once, so the read loop never waits on UI work.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mTrueListener.onUSBDeviceStatus(deviceDesc, status);
					}
				});
			}
		}
		
		@Override
		public int checkDeviceMode(UsbDevice device) {
			return mTrueListener.checkDeviceMode(device);
		}
		
		@Override
		public UsbTransfer.AccessoryInformation getAccessoryInfomation() {
			return mTrueListener.getAccessoryInfomation();
		}
		
		private class CustomCommandRunnable implements Runnable {
			public byte cmd;
			public byte[] clone;
		
		    public CustomCommandRunnable(byte c, byte[] payload) {
		    	cmd = c;
		    	// Copies the whole payload array, not just pkt.len bytes, so the posted call never
		    	// sees later writes by the read loop.
		    	clone = new byte[payload.length];
		    	System.arraycopy(payload, 0, clone, 0, payload.length);
		    }
		    
			@Override
			public void run() {
				if (mTrueListener != null) {
					mTrueListener.onCustomCommand(cmd, clone);
				}
			}
		}

		@Override
		public void onCustomCommand(final byte cmd, byte[] payload) {
			if (mTrueListener != null) {
                // Reads payload[4], so the payload array must have at least 5 elements.
                Log.d(TAG,String.format("onCustomCommand %d, %d, %d",cmd,payload[0],payload[4]));
				mHandler.post(new CustomCommandRunnable(cmd,payload));
			}
		}
    }   

}
