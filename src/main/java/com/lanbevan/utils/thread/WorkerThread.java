package com.lanbevan.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A background thread with a queue: post() runs the work on it in order.
 */
public class WorkerThread extends HandlerThread {
	private Handler handler;

	public WorkerThread(String name) {
		super(name);
	}

	public synchronized void post(Runnable runnable) {
		if (handler == null) {
			handler = new Handler(getLooper());
		}
		handler.post(runnable);
	}
}
