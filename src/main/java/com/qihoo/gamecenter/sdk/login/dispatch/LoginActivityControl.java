/*
 * Activity control for login screens that applies SdkUrls font sizing when its host is an
 * Activity.
 */
package com.qihoo.gamecenter.sdk.login.dispatch;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;

public class LoginActivityControl extends BaseActivityControl {
	private static final String TAG = "BaseActivityControlEx";
	private Activity activity = null;

	public LoginActivityControl(ActivityHost activityHost) {
		super(activityHost);
		if (activityHost instanceof Activity) {
			this.activity = (Activity) activityHost;
		}
		// Called from the constructor, so an override runs before any subclass fields are
		// initialised.
		initFontSize();
	}

	@Override
	public void onCreateControl(Bundle savedInstanceState) {
		super.onCreateControl(savedInstanceState);
	}

	protected void initFontSize() {
        SdkLog.logDebug(TAG, "init font size!");
		// A non-Activity host leaves activity null, and font setup is skipped.
		if (activity == null) {
			return;
		}
		SdkUrls.setupFontSize(activity);
	}
}
