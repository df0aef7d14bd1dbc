/*
 * Contract for receiving a task's raw response string with a Context.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;

public abstract class ResultCallback {
	public abstract void onResult(String s, Context context);
}
