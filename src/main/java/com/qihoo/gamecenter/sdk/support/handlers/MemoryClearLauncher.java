/*
 * Starts a process-clear run when SupportConfig.hasShowMemoryClear allows it, then finishes the
 * host activity at once, so nothing is ever shown. The wrapper is built on the application context
 * rather than on the activity being finished.
 */
package com.qihoo.gamecenter.sdk.support.handlers;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

public class MemoryClearLauncher implements ActionHandler.ActivityHandler {

    private static final String TAG = "MemoryClear";

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        SdkLog.logDebug(TAG, "begin memory clear ... ");
        Activity activity = (Activity) activityHost;
        if (SupportConfig.hasShowMemoryClear(activity)) {
            new ProcessClearWrapper(activity.getApplicationContext()).boot();
        }
        activity.finish();
    }

}
