/*
 * Drains ActionLog's shared queue on a background thread, passing each polled entry to
 * recordStringLog; the static flag reports whether a drain is under way.
 */
package com.pelvevan.common.log;

public class WriteThread extends Thread{
	public static boolean isWriteThreadLive = false;

	public WriteThread() {
		super();	
		isWriteThreadLive = true;
	}
	
	public void run() { 
		isWriteThreadLive = true;
		// Runs until the queue is empty, and an exception on one entry is printed without stopping
		// the drain.
		while (!ActionLog.tempQueue.isEmpty()) {
			try {
				ActionLog.recordStringLog(ActionLog.tempQueue.poll());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		isWriteThreadLive = false;
	} 
}
