/*
 * Mutable holder for one frame's codec, size and timing values, which are written and read only
 * through plain getters and setters.
 */
package com.evsalor.control.core.jni.util;

public class PartialFrameInfo {
    /**
     * Fields are zero until set; no setter checks its argument, so negative sizes or times are
     * stored as given.
     */
    private int codec;
    private int frameSize;
    private double presentationTime;
    private long decodeTime;

    public int getCodec() {
        return codec;
    }

    public void setCodec(int codec) {
        this.codec = codec;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public double getPresentationTime() {
        return presentationTime;
    }

    public void setPresentationTime(double presentationTime) {
        this.presentationTime = presentationTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }

    public long getDecodeTime() {
        return this.decodeTime;
    }
}
