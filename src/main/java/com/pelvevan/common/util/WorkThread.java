package com.pelvevan.common.util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued WorkReq items one at a time, in the order they were added.
 */
public class WorkThread extends Thread {
	private final LinkedBlockingQueue<WorkReq> mQueue = new LinkedBlockingQueue<WorkReq>();
	private volatile WorkReq mCurrent;

	public WorkThread(String name) {
		super(name);
		// A daemon, so it never keeps the process from ending.
		setDaemon(true);
	}

	public void addReq(WorkReq req) {
		mQueue.add(req);
	}

	/** True when the running request or a queued one matches m. */
	public boolean isDuplicateWorking(Match4Req m) {
		WorkReq cur = mCurrent;
		if (cur != null && m.matchs(cur)) {
			return true;
		}
		for (WorkReq req : mQueue) {
			if (m.matchs(req)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void run() {
		try {
			while (true) {
				WorkReq req = mQueue.take();
				// Volatile, so isDuplicateWorking sees the running request from other threads.
				mCurrent = req;
				try {
					// A failing request is printed and the next one runs; only an interrupt ends
					// the loop.
					req.execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mCurrent = null;
			}
		} catch (InterruptedException e) {
			// the thread ends
		}
	}
}
