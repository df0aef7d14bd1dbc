package com.qihoo.gamecenter.sdk.support.extra;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.handlers.BbsLauncher;

/**
 * Function code 2088, extra pages: a page given by page_url opens as a web page; without one the
 * caller hears that nothing could be opened.
 */
public class ExtraLauncher implements ActionHandler.ActivityHandler {

    private static final String TAG = "ExtraLauncher";

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        Activity activity = (Activity) activityHost;
        String url = intent == null ? null : intent.getStringExtra("page_url");
        if (!TextUtils.isEmpty(url)) {
            new BbsLauncher().run(activityHost, intent);
            return;
        }
        SdkLog.logDebug(TAG, "no page_url");
        if (activityHost instanceof CallbackActivity) {
            ((CallbackActivity) activityHost).execCallback(CryptoUtils.buildErrorResult(-1, "没有要打开的页面"));
        }
        activity.finish();
    }
}
