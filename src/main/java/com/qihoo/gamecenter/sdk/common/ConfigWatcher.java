package com.qihoo.gamecenter.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the SDK's long-lived parts (floating menu, message polling, planning) that the SDK's
 * configuration is reset, as when the game destroys the SDK. Each listener is told once and then
 * dropped; a part that goes on registers again.
 */
public class ConfigWatcher {

	public interface ConfigListener {
		void onConfigChanged();
	}

	private static final ConfigWatcher instance = new ConfigWatcher();
	private final List<ConfigListener> listeners = new ArrayList<ConfigListener>();

	public static ConfigWatcher getInstance() {
		return instance;
	}

	public void addListener(ConfigListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	/**
	 * Tells every registered listener and forgets them.
	 */
	public void notifyChanged() {
		List<ConfigListener> current;
		synchronized (listeners) {
			current = new ArrayList<ConfigListener>(listeners);
			listeners.clear();
		}
		for (ConfigListener listener : current) {
			listener.onConfigChanged();
		}
	}
}
