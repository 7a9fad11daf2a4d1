package com.velbevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.pelvevan.vpai.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UsbLinkTest {

    private static UsbPacket newPacket() {
        UsbPacket pkt = new UsbPacket();
        pkt.data = new byte[UsbDefine.MAX_PAYLEN];
        return pkt;
    }

    @Test
    public void packetIsBuiltAndParsedBackAcrossSplitReadsAndNoise() {
        byte[] buffer = new byte[64];
        int size = UsbPacket.assembleBufferWithIntPayload(buffer, UsbPacket.CMD_CONNECT, 4242, 16888);
        assertEquals(16, size);

        PacketReader reader = new PacketReader();
        reader.feedData(new byte[] {1, 2, 3}, 3);
        reader.feedData(buffer, 10);
        UsbPacket pkt = newPacket();
        assertFalse(reader.extractPacket(false, pkt));
        reader.feedData(Arrays.copyOfRange(buffer, 10, size), size - 10);
        assertTrue(reader.extractPacket(false, pkt));
        assertEquals(UsbPacket.CMD_CONNECT, pkt.cmd);
        assertEquals(4, pkt.len);
        assertEquals(4242, pkt.socketid);
        assertEquals(16888, Utils.bytes2Int(pkt.data, 0));

        // Before the link is up only snoop packets on the snoop socket count.
        reader.feedData(buffer, size);
        size = UsbPacket.assembleBuffer(buffer, UsbPacket.CMD_SNOOP, UsbDefine.SNOOP_SOCKETID);
        reader.feedData(buffer, size);
        assertTrue(reader.extractPacket(true, pkt));
        assertEquals(UsbPacket.CMD_SNOOP, pkt.cmd);
        assertFalse(reader.extractPacket(false, pkt));
    }

    @Test
    public void forwardsALocalPortToTheCameraPortOverUsb() throws Exception {
        final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        TCPProxy proxy = TCPProxy.instance();
        proxy.init(null, new UsbTransfer.Writer() {
            @Override
            public void writeUSBData(byte[] buffer, int len) {
                sent.add(Arrays.copyOf(buffer, len));
            }
        });
        String address = proxy.getForwardAddress("127.0.0.1", "16888");
        // 10000 above the camera's port, unless that port is taken on this machine.
        assertTrue(address, address.startsWith("127.0.0.1:"));
        assertEquals(address, proxy.getForwardAddress("127.0.0.1", "16888"));

        Socket client = new Socket("127.0.0.1", Integer.parseInt(address.substring(10)));
        byte[] connect = sent.poll(5, TimeUnit.SECONDS);
        UsbPacket pkt = newPacket();
        assertTrue(UsbPacket.parseHeader(connect, 0, pkt));
        assertEquals(UsbPacket.CMD_CONNECT, pkt.cmd);
        assertEquals(16888, Utils.bytes2Int(connect, UsbPacket.HeadSize));

        // The camera accepts; bytes written to the local socket go out as a write packet.
        byte[] reply = new byte[16];
        UsbPacket.assembleBufferWithIntPayload(reply, UsbPacket.CMD_CONNECT_REPLY, pkt.socketid, 0);
        UsbPacket replyPkt = newPacket();
        UsbPacket.parseHeader(reply, 0, replyPkt);
        System.arraycopy(reply, UsbPacket.HeadSize, replyPkt.data, 0, 4);
        proxy.onPacketReceived(replyPkt);
        OutputStream out = client.getOutputStream();
        out.write("hello".getBytes("UTF-8"));
        out.flush();
        byte[] data = sent.poll(5, TimeUnit.SECONDS);
        assertTrue(UsbPacket.parseHeader(data, 0, pkt));
        assertEquals(UsbPacket.CMD_WRITE, pkt.cmd);
        assertArrayEquals("hello".getBytes("UTF-8"), Arrays.copyOfRange(data, UsbPacket.HeadSize, data.length));
        client.close();
    }

    @Test
    public void aCameraPluggedInWhileTheCameraPageShowsIsAskedForThenOpened() throws Exception {
        UsbHostTransfer.theInstance = null; // as in a new process, whose camera page sets up the link
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbInterface iface = new UsbInterface(0, 0, "link", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        iface.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "c", 0x80, 250);
        config.setInterfaces(new Parcelable[] {iface});
        UsbDevice camera = new UsbDevice.Builder("/dev/bus/usb/001/009", 0x040d, 0x300a, 0, 0, 0, "maker", "cam", "1.0",
                new UsbConfiguration[] {config}, "0001", false, false, false, false, true).build(new IUsbSerialReader.Default());
        UsbDeviceConnection link = null;
        try {
            shadowOf(usb).addOrUpdateUsbDevice(camera, false);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
            shadowOf(Looper.getMainLooper()).idle();
            // the permission request carries the link's intent, which the system sends back with the answer
            PendingIntent asked = PendingIntent.getBroadcast(app, 0, new Intent("com.velbevia.usbhost.USB_PERMISSION")
                    .setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
            assertNotNull(asked);
            shadowOf(usb).addOrUpdateUsbDevice(camera, true);
            asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, camera)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
            shadowOf(Looper.getMainLooper()).idle();
            link = ReflectionHelpers.getField(UsbHostTransfer.instance(), "mUsbDeviceConnection");
            // the snoop request goes out on bulk OUT
            InputStream out = shadowOf(link).getOutgoingDataStream();
            for (int i = 0; i < 100 && out.available() < UsbPacket.HeadSize; i++) Thread.sleep(50);
            assertTrue(out.available() >= UsbPacket.HeadSize);
            byte[] written = new byte[UsbPacket.HeadSize];
            assertEquals(UsbPacket.HeadSize, out.read(written));
            UsbPacket pkt = newPacket();
            assertTrue(UsbPacket.parseHeader(written, 0, pkt));
            assertEquals(UsbPacket.CMD_SNOOP, pkt.cmd);
            assertEquals(UsbDefine.SNOOP_SOCKETID, pkt.socketid);
        } finally {
            if (link != null) shadowOf(link).getOutgoingDataStream().close(); // no camera answers here
            main.pause().stop().destroy();
        }
    }
}
