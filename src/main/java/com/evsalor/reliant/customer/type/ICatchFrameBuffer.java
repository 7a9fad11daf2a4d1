/*
 * Holds one frame's bytes together with a frame size, a presentation time and a decode time, all
 * set through plain setters. frameSize is stored apart from the array and never checked against
 * its length. The byte-array constructor and setBuffer keep the caller's array itself rather than
 * a copy, and the no-argument constructor leaves the buffer null.
 */
package com.evsalor.reliant.customer.type;

public class ICatchFrameBuffer {

	private byte[] buffer = null;

	private int frameSize = 0;

	private double presentationTime = 0.0;

	private long decodeTime = 0;

	public ICatchFrameBuffer() {

	}

	public ICatchFrameBuffer(int bufferSize) {
		buffer = new byte[bufferSize];
	}

	public ICatchFrameBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public void setBuffer(byte[] buffer) {
		this.buffer = buffer;
	}

	public byte[] getBuffer() {
		return buffer;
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

	public long getDecodeTime() {
		return decodeTime;
	}

	public void setDecodeTime(long decodeTime) {
		this.decodeTime = decodeTime;
	}
}
