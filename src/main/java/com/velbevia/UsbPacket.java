/*
 * Defines the 12-byte packet header used in both directions, writes it into byte arrays and checks
 * it when parsing. The layout is five magic bytes, a command at offset 5, a payload length at 6
 * and a socket id at 8, with the payload starting at offset 12.
 */
package com.velbevia;

import android.util.Log;

/* basic data structure for all two side */
final class UsbPacket {
	private static final String TAG = "VELBEVIA";

	
	
	byte magic0;
	byte magic1;
	byte magic2;
	byte magic3;
	byte magic4;
	
	byte cmd;
	short len;
	int socketid;
	
	byte[] data; // refs to buffer of main loop
	
	final static int HeadSize = 12;
	
	final static byte MAGIC0 = (byte) 0xAC;
	final static byte MAGIC1 = (byte) 0xBD;
	final static byte MAGIC2 = (byte) 0x83;
	final static byte MAGIC3 = (byte) 0x03;
	final static byte MAGIC4 = (byte) 0x00;
	
	// packet commands
	final static byte CMD_SNOOP = 0x01;
	final static byte CMD_SNOOP_DEVICE = 0x02;
	final static byte CMD_CONNECT = 0x0A;
	final static byte CMD_CONNECT_REPLY = 0x0B;
	final static byte CMD_WRITE = 0x14;
	final static byte CMD_WRITE_FULL = 0x15;
	final static byte CMD_CLOSE = 0x1E;
	final static byte CMD_CUSTOM=80;


	
	static int assembleBuffer(byte[] buffer, byte cmd, int socketid) {
		return assembleBufferWithLength(buffer, cmd, socketid, 0);
	}
	
	static int assembleBufferWithLength(byte[] buffer, byte cmd, int socketid, int payLegnth) {

		buffer[0] = MAGIC0; 
		buffer[1] = MAGIC1; 
		buffer[2] = MAGIC2; 
		buffer[3] = MAGIC3; 
		buffer[4] = MAGIC4;
		
		buffer[5] = cmd;
		
		Utils.short2Bytes((short)payLegnth, buffer, 6);
		Utils.int2Bytes(socketid, buffer, 8);
		
		// Returns the total packet size; a 4-byte payload gives 16.
		return payLegnth + UsbPacket.HeadSize;
	}
	
	static int assembleBufferWithIntPayload(byte[] buffer, byte cmd, int socketid, int payLoad) {
		// The payload is written at offset 12 before the header, so the buffer needs at least 16
		// bytes.
		Utils.int2Bytes(payLoad, buffer, UsbPacket.HeadSize);
		return UsbPacket.assembleBufferWithLength(buffer, cmd, socketid, 4);
	}

    /**
     * Reads bytes start through start+11, so the caller must supply 12 bytes; on failure, cmd and
     * len may already have been overwritten.
     */
    final static boolean parseHeader(byte[] data, int start, UsbPacket pkt)
	{
		boolean ok = false;
		do {
		    if (data[start + 0] != MAGIC0)
			    break;
		    if (data[start + 1] != MAGIC1)
			    break;
		    if (data[start + 2] != MAGIC2)
			    break;
		    if (data[start + 3] != MAGIC3)
			    break;
		    if (data[start + 4] != MAGIC4)
			    break;

            pkt.cmd = data[start + 5];

		    pkt.len = Utils.bytes2Short(data, start + 6);

			// len is a short, so a length with its high bit set comes back negative and is
			// rejected here, along with anything above 16384.
			if (pkt.len < 0 || pkt.len > UsbDefine.MAX_PAYLEN) {
				Log.e(TAG, "bad head size:"+pkt.len);
				break;
			}
			
            pkt.socketid = Utils.bytes2Int(data, start + 8);
			ok = true;
		} while (false);
		return ok;
	}
}
