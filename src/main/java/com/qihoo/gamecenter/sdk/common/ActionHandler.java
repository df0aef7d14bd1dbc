package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of function-code handlers a dispatcher creates.
 */
public interface ActionHandler {

	/**
	 * A handler that runs inside the container activity.
	 */
	interface ActivityHandler {
		void run(ActivityHost host, Intent intent);
	}

	/**
	 * A handler that runs with a context and answers through the callback.
	 */
	interface ContextHandler {
		void run(Context context, Intent intent, IDispatcherCallback callback);
	}
}
