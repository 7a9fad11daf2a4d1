package com.velbevia;

import java.io.Closeable;

/**
 * Byte helpers of the USB packets. Numbers travel little-endian (the camera's order, shared with
 * com.pelvevan.vpai.util.Util).
 */
public final class Utils {

	public static void short2Bytes(short v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	/**
	 * Lowest byte first: 0x01020304 is written as 04 03 02 01 at off..off+3.
	 */
	public static void int2Bytes(int v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
		b[off + 2] = (byte) (v >> 16);
		b[off + 3] = (byte) (v >> 24);
	}

	public static short bytes2Short(byte[] b, int off) {
		// Masking with 0xFF stops negative bytes from sign-extending, so bytes FF 7F read as
		// 0x7FFF.
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	public static int bytes2Int(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	/** Sleeps, returning early (with the interrupt flag kept) when interrupted. */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restoring the flag lets callers still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	/** Closes quietly; null is allowed. */
	public static void safeClose(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (Exception e) {
			// nothing to do
		}
	}
}
