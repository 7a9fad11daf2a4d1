/*
 * Mutable holder for one frame's codec id, size in whatever unit the caller uses, presentation
 * time and decode time. Values are set and read through getter and setter pairs with no checks.
 */
package com.lannotix.wificam.core.jni.util;

public class PartialFrameInfo {
	private int codec;
	private int frameSize;
	/**
	 * presentationTime is a double while decodeTime is a long, and the code states no unit for
	 * either.
	 */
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
		return decodeTime;
	}

}
