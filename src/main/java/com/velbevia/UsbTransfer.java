/*
 * Status codes, callback interfaces and accessory fields shared by the USB transfer code; the host
 * side reports status through DeviceListener and delivers packets through ReaderListener.
 */
package com.velbevia;

import android.hardware.usb.UsbDevice;

/* base definition for host/accessory */
public class UsbTransfer {
	
	/**
	 * Connected carries the snoop response and Disconnected carries the earlier one; the other
	 * statuses are sent with an empty string.
	 */
	public static final int Status_NoPermission = -500;
	public static final int Status_Disconnected = 0;
	public static final int Status_Probe_Start = 1;
	public static final int Status_Probe_Error = 2;
	public static final int Status_Connected = 100;
	
    public interface DeviceListener {
    	void onUSBDeviceStatus(final String snoopResponse, final int status);
    	/**
    	 * -1 means the device is not to be opened; the host side also closes a detached device
    	 * when this returns 0 or more.
    	 */
    	int checkDeviceMode(UsbDevice device);
    	AccessoryInformation getAccessoryInfomation();
    	void onCustomCommand(byte cmd,final byte[] payload);
    }
    
    
    public static final class AccessoryInformation {
        public AccessoryInformation() {}
        public String manufacturer;
        public String model;
        public String description;
        public String version;
        public String url;
        public String serial;
    };
    
	interface Writer {
		void writeUSBData(byte[] buffer, int len) throws Exception;
	}
	
	interface ReaderListener {
		void onPacketReceived(UsbPacket pkt);
        void onUSBReset(); // called when the snoop response arrives and when the device is closed
	}

}
