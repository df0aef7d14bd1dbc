/*
 * Holds a context and message; when run, it posts a DelayedToastRunnable through a new Handler on
 * the current thread's looper, so the toast shows 500 ms later.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.Handler;

	final class ToastRunnable implements Runnable {

		final Context context;

		final String message;

		ToastRunnable(Context context, String message) {
			this.context = context;
			this.message = message;
		}

		public void run() {
			new Handler().postDelayed(new DelayedToastRunnable(this), 500);
		}

	}
