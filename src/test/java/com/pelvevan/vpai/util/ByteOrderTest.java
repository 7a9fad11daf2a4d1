/*
 * Checks that Util and Utils both store integers low byte first, so a value written by one reads
 * back unchanged through the other.
 */
package com.pelvevan.vpai.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.velbevia.Utils;

import org.junit.Test;

public class ByteOrderTest {

	@Test
	public void packetNumbersAreLittleEndianAndReadBackAlike() {
		// firmware frame header type, as UpdateManager writes it
		assertArrayEquals(new byte[] { 0x01, (byte) 0xAA, 0, 0 }, Util.intToByte(0xAA01));
		byte[] b = new byte[8];
		Utils.int2Bytes(-2, b, 2);
		// The short fills bytes 0-1 and the int bytes 2-5, so writing the short after the int
		// leaves the int intact for the reads below.
		Utils.short2Bytes((short) 16384, b, 0);
		assertEquals(-2, Util.bytes2Int(b, 2));
		assertEquals(-2, Utils.bytes2Int(b, 2));
		assertEquals(16384, Utils.bytes2Short(b, 0));
		assertEquals(665838296, Util.bytes2Int(Util.intToByte(665838296), 0));
	}
}
