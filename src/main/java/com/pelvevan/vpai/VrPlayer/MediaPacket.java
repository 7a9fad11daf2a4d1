/*
 * Holds one queued media buffer with its presentation timestamp, plus a flag marking GPS packets.
 */
package com.pelvevan.vpai.VrPlayer;

public final class MediaPacket {
	byte[] mData;
	int mPTS;
	public boolean isGPSPacket = false;

	public MediaPacket(byte[] data, int pts) {
		mData = data;
		mPTS = pts;
	}
	
	public MediaPacket(byte[] data, int pts, boolean isGPS) {
		mData = data;
		mPTS = pts;
		isGPSPacket = isGPS;
	}
}
