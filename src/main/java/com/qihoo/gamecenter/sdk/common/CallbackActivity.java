package com.qihoo.gamecenter.sdk.common;

/**
 * The container activity: hands a result to the callback registered under the intent's
 * {@code callback_id}, and takes the control that drives its lifecycle.
 */
public interface CallbackActivity extends ActivityHost {

	void execCallback(String result);

	void setActivityControl(ActivityHost control);
}
