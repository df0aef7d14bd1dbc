package com.pellalix.android;

import android.view.KeyEvent;

/**
 * Receives the events of the game's activity; each method does nothing until it is overridden.
 */
public class DefaultActivityListener {

    /**
     * @return true when the listener consumed the key
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
