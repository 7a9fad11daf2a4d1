/*
 * Plain mutable holder for a frame's codec, frame size and presentation time, set and read through
 * accessors with no validation.
 */
package com.evsalor.pancam.core.jni.extractor;

public class PartialFrameInfo {
    private int codec;
    private int frameSize;
    private double presentationTime;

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

    /**
     * Renders the three fields as name: value; pairs with no space between pairs, e.g. codec:
     * 1;frameSize: 2048;presentationTime: 0.5;
     */
    @Override
    public String toString(){
        StringBuilder sb_ret = new StringBuilder();
        sb_ret.append("codec: " + this.codec + ";");
        sb_ret.append("frameSize: " + this.frameSize + ";");
        sb_ret.append("presentationTime: " + this.presentationTime + ";");
        return sb_ret.toString();
    }

}
