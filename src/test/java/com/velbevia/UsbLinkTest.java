package com.velbevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals("127.0.0.1:26888", address);
        assertEquals(address, proxy.getForwardAddress("127.0.0.1", "16888"));

        Socket client = new Socket("127.0.0.1", 26888);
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
}
