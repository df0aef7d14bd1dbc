package com.pellalix.android;

import android.view.KeyEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the key events of the activity that shows the SDK's pages on to the registered listeners.
 */
public class ActivityManager {

    private static final List<DefaultActivityListener> sListeners = new CopyOnWriteArrayList<DefaultActivityListener>();

    public static void registerListener(DefaultActivityListener listener) {
        sListeners.add(listener);
    }

    /**
     * @return true when a listener consumed the key
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        for (DefaultActivityListener listener : sListeners) {
            if (listener.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return false;
    }
}
