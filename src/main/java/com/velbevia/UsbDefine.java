/*
 * Shared limits and identifiers for the USB link, plus a helper that sends a string with one
 * appended zero byte to the device as a control transfer.
 */
package com.velbevia;

import android.hardware.usb.UsbDeviceConnection;

final class UsbDefine {
    final static int MAX_PAYLEN = 16384;
	final static int USB_TIMEOUT = 10000;
	final static int SNOOP_SOCKETID = 665838296;

    /* sends a zero-terminated string as a vendor control request */
    static void initStringControlTransfer(UsbDeviceConnection ds, int index, String string) {
        byte[] stringBuffer = string.getBytes();
        byte[] b = new byte[stringBuffer.length + 1];
        System.arraycopy(stringBuffer, 0, b, 0, stringBuffer.length);
        b[stringBuffer.length] = 0;
        // 0x40 is the standard request type for a host-to-device vendor request addressed to the
        // device; the length includes the trailing zero, so "ab" sends 3 bytes.
        ds.controlTransfer(0x40, 52, 0, index, b, b.length, USB_TIMEOUT);
    }
}
