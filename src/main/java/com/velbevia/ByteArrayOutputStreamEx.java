package com.velbevia;

import java.io.ByteArrayOutputStream;

/**
 * Keeps its bytes in order and can hand out the oldest ones first while the rest stay buffered.
 */
class ByteArrayOutputStreamEx extends ByteArrayOutputStream {

    public ByteArrayOutputStreamEx(int size) {
        super(size);
    }

    /**
     * write buffer data to outside buffer
     *
     * @param buffer destination buffer
     * @return actual read bytes
     */
    int readBytes(byte[] buffer) {
        // For example, count 5000 and a 4096-byte buffer return 4096 and leave 904 bytes at the
        // front.
        int readBytes = count;
        if (readBytes > buffer.length) {
            //read from begin
            readBytes = buffer.length;
            System.arraycopy(buf, 0, buffer, 0, buffer.length);

            //shift left
            System.arraycopy(buf, readBytes, buf, 0, count - readBytes);
            count -= readBytes;
        } else {
            System.arraycopy(buf, 0, buffer, 0, readBytes);
            count = 0;
        }

        return readBytes;
    }
}
