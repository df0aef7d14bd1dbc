package com.lanbevan.utils.record;

import android.content.Context;

/**
 * Remembers which packages an update install was started for, and when.
 */
public class TaskRecorder {
	private static final String PREFS = "diff_update_tasks";

	public static void record(Context context, String packageName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putLong(packageName, System.currentTimeMillis()).apply();
	}
}
