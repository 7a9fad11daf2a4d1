/*
 * Receives recording status: a start stage, a stop reason, elapsed milliseconds.
 */
package com.pelvevan.vpailib.vpaiinterface;

public interface RecorderStatusListener {
	public void onStart(int stage);
	public void onStop(int reason);
	public void onRecordingTime(long timeMs);
}
