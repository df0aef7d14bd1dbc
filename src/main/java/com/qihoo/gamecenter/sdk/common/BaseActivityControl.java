package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Drives the container activity's lifecycle for one handler. The container hands each lifecycle
 * event to the control set through {@link CallbackActivity#setActivityControl(ActivityHost)};
 * subclasses override the events they need and call super.
 */
public abstract class BaseActivityControl implements ActivityHost {

	protected ActivityHost activityHost;

	public BaseActivityControl(ActivityHost activityHost) {
		this.activityHost = activityHost;
	}

	public void onCreateControl(Bundle savedInstanceState) {
	}

	public void onResumeControl() {
	}

	public void onPauseControl() {
	}

	public void onDestroyControl() {
	}

	public void onNewIntentControl(Intent intent) {
	}

	public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
	}

	public void onWindowFocusChangedControl(boolean hasFocus) {
	}

	/**
	 * Default back behaviour: the container activity finishes.
	 */
	public void onBackPressedControl() {
		if (activityHost instanceof Activity) {
			((Activity) activityHost).finish();
		}
	}
}
