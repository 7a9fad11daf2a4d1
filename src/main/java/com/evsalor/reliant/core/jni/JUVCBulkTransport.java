/*
 * Passes Android USB host objects (a device connection, a configuration, an interface alternate
 * setting and an endpoint) to native code in the uvc_transport library. Each public _Jni method
 * forwards its arguments unchanged to a private native method and returns that method's boolean.
 * The static initializer loads the library before any of these methods can run.
 */
package com.evsalor.reliant.core.jni;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.evsalor.reliant.core.jni.routines.NativeLibraryLoader;

public class JUVCBulkTransport{
	static {
		// NativeLibraryLoader skips this call if it has already loaded any library, whatever its
		// name; JUVCTransport asks for this same name.
		NativeLibraryLoader.loadLibrary("uvc_transport");
	}

    public static boolean setUsbDeviceConnection_Jni(UsbDeviceConnection uDeviceConnection){
        return setUsbDeviceConnection(uDeviceConnection);
    }

    public static  boolean setUsbConfigurationInfo_Jni(int configId, UsbConfiguration usbConfiguration){
        return setUSBConfigurationInfo(configId,usbConfiguration);
    }

    public static  boolean setUSBInterfaceInfo_Jni(int configId, int interfaceId, int altSetting, UsbInterface usbInterface){
        return setUSBInterfaceInfo(configId,interfaceId,altSetting,usbInterface);
    }

    /**
     * Argument order is passed through unchanged: configuration, interface, alternate setting, then
     * endpoint address.
     */
    public static  boolean setUsbEndpoint_Jni( int configId, int interfaceId, int altSetting, int endpointAddress, UsbEndpoint usbEndpoint){
        return setUsbEndpoint(configId,interfaceId, altSetting, endpointAddress, usbEndpoint);
    }
    private static native boolean setUsbDeviceConnection(UsbDeviceConnection connection);
    private static native boolean setUSBConfigurationInfo( int cId, UsbConfiguration uconfig
    );
    private static native boolean setUSBInterfaceInfo(
            int cId, int interInd, int altersInd, UsbInterface uInterface
    );
    private static native boolean setUsbEndpoint( int cInd, int InterID, int fEndpointInd, int Ind, UsbEndpoint uEndp);

}
