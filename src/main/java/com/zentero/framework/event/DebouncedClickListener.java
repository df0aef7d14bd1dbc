/*
 * Forwards a click to onDebouncedClick only if over 500 ms have passed since the last forwarded
 * one.
 */
package com.zentero.framework.event;

import android.view.View;

/**
 * 防抖动的点击事件监听器.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    
    private long lastClickTime;
    
    public abstract void onDebouncedClick(View view);
    
    private static final long DURATION = 500L;

	@Override
	public final void onClick(View view) {
		long currentClickTime = System.currentTimeMillis();
		// Dropped clicks don't move the window: with clicks at 1000, 1400 and 1600 ms, the first
		// and third pass.
		if (Math.abs(currentClickTime - lastClickTime) > DURATION) {
            lastClickTime = currentClickTime;
            onDebouncedClick(view);
        }
	}
}
