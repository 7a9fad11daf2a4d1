/*
 * Wraps an Android USB device and its open connection for bulk transfer through the
 * JUVCBulkTransport native bindings. The constructor sends the connection and then every
 * configuration, interface and endpoint descriptor to the native side. prepareTransport and
 * destroyTransport then start and release the shared native UVC transport. Every JNI call here is
 * static, so the state goes to the native layer and is not held by this object.
 */
package com.evsalor.reliant.customer.transport;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.evsalor.reliant.core.jni.JUVCBulkTransport;
import com.evsalor.reliant.core.jni.JUVCTransport;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchTransportException;

public class ICatchUVCBulkTransport implements ICatchITransport {
    private UsbDevice usbDevice = null;
    private UsbDeviceConnection usbDeviceConnection = null;

    /**
     * Both arguments are required, and the check runs before any native call. The connection is
     * sent first, then the descriptor tree.
     */
    public ICatchUVCBulkTransport(UsbDevice device, UsbDeviceConnection connection) throws IchInvalidArgumentException {
        if (device == null || connection == null){
            throw new IchInvalidArgumentException("The usb device and its connection should not be null.");
        }

        usbDevice = device;
        usbDeviceConnection = connection;

        updateConnection();
        updateInformation();
    }

    @Override
    public boolean prepareTransport() throws IchTransportException {
        // Calls the init with no arguments. The device details were already sent by the
        // constructor.
        return JUVCTransport.init_Jni();
    }

    @Override
    public boolean destroyTransport() throws IchTransportException {
        // This is the same release call the isochronous transport uses.
        return JUVCTransport.release_Jni();
    }

    private void updateConnection(){
        JUVCBulkTransport.setUsbDeviceConnection_Jni(usbDeviceConnection);
    }

    /**
     * Walks configurations, then interfaces, then endpoints. The children of each level are sent
     * before the level itself: all endpoints of an interface come before that interface, and all
     * interfaces come before their configuration. Every interface entry, with its alternate
     * setting, is reported on its own. Endpoints are keyed by configuration id, interface id,
     * alternate setting and address. A device with zero configurations sends nothing.
     */
    private void updateInformation(){
        int configurationCnt = usbDevice.getConfigurationCount();

        for (int iconfig = 0; iconfig < configurationCnt; iconfig ++){
            UsbConfiguration usbConfiguration = usbDevice.getConfiguration(iconfig);
            int configurationId = usbConfiguration.getId();
            int interfaceCnt = usbConfiguration.getInterfaceCount();

            for (int iinterface = 0; iinterface < interfaceCnt; iinterface ++){
                UsbInterface usbInterface = usbConfiguration.getInterface(iinterface);
                int interfaceId = usbInterface.getId();
                int interfaceAltId = usbInterface.getAlternateSetting();
                int endpointCnt = usbInterface.getEndpointCount();

                for (int iendpoint = 0; iendpoint < endpointCnt; iendpoint ++){
                    UsbEndpoint usbEndpoint = usbInterface.getEndpoint(iendpoint);
                    int endpointAddr = usbEndpoint.getAddress();

                    JUVCBulkTransport.setUsbEndpoint_Jni(configurationId, interfaceId, interfaceAltId, endpointAddr, usbEndpoint);
                }
                JUVCBulkTransport.setUSBInterfaceInfo_Jni(configurationId, interfaceId, interfaceAltId, usbInterface);

            }
            JUVCBulkTransport.setUsbConfigurationInfo_Jni(configurationId, usbConfiguration);

        }
    }


}
