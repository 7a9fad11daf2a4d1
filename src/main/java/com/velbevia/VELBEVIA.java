/*
 * Entry points for the host side: they set up the USB transfer singleton, link it with the TCP
 * proxy, and hand newly attached devices to it.
 */
package com.velbevia;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public final class VELBEVIA {
    public static void init(Context context) {
        UsbHostTransfer.instance().initUsbManager(context);
    }

    public static void createHostSide(Context context, UsbTransfer.DeviceListener listener) {
        // The singletons keep the context after this call returns, so they are given the
        // application context.
        context = context.getApplicationContext();
        TCPProxy tcpProxy = TCPProxy.instance();
        UsbHostTransfer writer = UsbHostTransfer.instance();
        // The transfer receives the proxy as its packet listener, and the proxy receives the
        // transfer as its writer, linking both directions.
        writer.init(context, listener, tcpProxy);
        tcpProxy.init(context, writer);
    }

    public static void deInitHostSide() {
        UsbHostTransfer.instance().deinit();
    }

    public static void onNewDeviceAttach(UsbDevice usbDevice) {
        UsbHostTransfer transfer = UsbHostTransfer.instance();
        transfer.tryOpenOurUsbDevice(usbDevice);
    }
}
