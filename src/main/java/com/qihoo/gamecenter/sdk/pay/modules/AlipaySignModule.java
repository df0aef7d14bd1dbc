/*
 * Installs an AlipaySignControl on the host, which must be a CallbackActivity, so the host's
 * lifecycle calls then drive the whole signing flow.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;

public class AlipaySignModule implements ActionHandler.ActivityHandler {
	@Override
	public void run(ActivityHost hostObject, Intent intent) {
		((CallbackActivity) hostObject).setActivityControl(new AlipaySignControl(hostObject, intent));
	}
}
