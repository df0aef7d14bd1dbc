package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;

/**
 * Keeps the game's callbacks while their request travels to the container activity: the id goes
 * into the intent extra {@code callback_id}, and the activity takes the callback back by it.
 */
public class CallbackChecker {

	private static final HashMap<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
	private static long lastId = 0;

	public static synchronized long addCallback(IDispatcherCallback callback) {
		long id = ++lastId;
		callbacks.put(id, callback);
		return id;
	}

	public static synchronized IDispatcherCallback getCallback(long id) {
		return callbacks.get(id);
	}

	public static synchronized IDispatcherCallback removeCallback(long id) {
		return callbacks.remove(id);
	}

	public static synchronized boolean isValidCallback(long id) {
		return callbacks.get(id) != null;
	}
}
