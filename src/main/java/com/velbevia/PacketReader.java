/*
 * Reassembles packets from raw bytes read off the USB link. feedData appends each chunk to one 32
 * KiB buffer, and extractPacket then takes at most one complete packet from its front per call. On
 * the first read, a packet only counts if it is a snoop command on the snoop socket id. Bytes that
 * do not parse, or do not match, are skipped one at a time.
 */
package com.velbevia;

import android.util.Log;

class PacketReader {
    private static final String TAG = "VELBEVIA";
    private static final boolean DEBUG = false;
    private final byte[] mDataBuffer = new byte[32768];
    private int mSize;

    void feedData(byte[] buffer, int len) {
        // The limit applies to the total bytes buffered. When a chunk would fill the buffer, all
        // pending bytes are dropped rather than only the excess, and the new chunk is stored at
        // offset 0. The chunk itself must still be smaller than 32768 bytes.
        if (mSize + len >= mDataBuffer.length) {
            //some packet is larger than max read size,
            // there must be errors in protocol
            Log.e(TAG, "reader buf overflow:" + mSize + ",len=" + len);
            mSize = 0;
        }
        System.arraycopy(buffer, 0, mDataBuffer, mSize, len);
        mSize += len;
    }

    boolean extractPacket(boolean firstTime, UsbPacket pkt) {
        boolean gotPacket = false;
        int off = 0;
        // off moves past consumed bytes while mSize counts the bytes left after off, so off +
        // mSize stays equal to the starting fill.
        while (mSize >= UsbPacket.HeadSize && !gotPacket) {
            if (UsbPacket.parseHeader(mDataBuffer, off, pkt) == false) {
                if (off == 0) {
                    //just log first error byte
                    Log.e(TAG, "loop unmatch magic:" + mDataBuffer[off] + "," + off);
                }
                off += 1;
                mSize -= 1;
                continue;
            }

            if (firstTime) {
                boolean isSnoopPkt = pkt.cmd == UsbPacket.CMD_SNOOP
                        || pkt.cmd == UsbPacket.CMD_SNOOP_DEVICE;
                if (!isSnoopPkt) {
                    if (off == 0) {
                        Log.d(TAG, "Not snoop packet:" + pkt.cmd + ",off=" + off + "/size=" + mSize);
                    }
                    off += 1;
                    mSize -= 1;
                    continue;
                }
            }

            if (firstTime) {
                if (pkt.socketid != UsbDefine.SNOOP_SOCKETID) {
                    if (off == 0) {
                        Log.d(TAG, "Not snoop socketid:" + pkt.socketid + ",off=" + off + "/size=" + mSize);
                    }
                    off += 1;
                    mSize -= 1;
                    continue;
                }
            }

            // For example, with pkt.len = 100 and mSize = HeadSize + 60, need exceeds mSize. The
            // loop stops and the partial packet is kept for the next feedData.
            int need = UsbPacket.HeadSize + pkt.len;
            if (mSize < need) {
                //not enough data, break
                Log.w(TAG, "Not Enough Data Left, needed:" + need + ",Left:" + mSize);
                break;
            }

            System.arraycopy(mDataBuffer, off + UsbPacket.HeadSize, pkt.data, 0, pkt.len);

            off += need;
            mSize -= need;
            gotPacket = true;
        }


        // This moves any unconsumed tail, including a partial packet found after skipped bytes, to
        // index 0. The next parse then starts at the front. When mSize is 0, nothing is left to
        // move.
        if (off > 0 && mSize > 0) {
            //shift left, begin from off
            System.arraycopy(mDataBuffer, off, mDataBuffer, 0, mSize);
        }

        return gotPacket;
    }
}
