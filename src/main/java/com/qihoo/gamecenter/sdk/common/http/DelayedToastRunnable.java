/*
 * When run, shows the message held by a ToastRunnable as a default toast, using that runnable's
 * context.
 */
package com.qihoo.gamecenter.sdk.common.http;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

	class DelayedToastRunnable implements Runnable {

		final ToastRunnable toast;

		DelayedToastRunnable(ToastRunnable toast) {
			this.toast = toast;
		}

		public void run() {
			ToastUtil.showToastDefault(toast.context, toast.message);
		}

	}
