package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * After login: registers the game's WeChat app id (from the server init) with WeChat, so shares
 * and WeChat sign-in can start at once.
 */
public class Share3rdInit {

    private static final String TAG = "Share3rdInit";

    public void init(Context context) {
        String appId = AppUtils.getWxAppKey(context);
        if (TextUtils.isEmpty(appId)) {
            SdkLog.logDebug(TAG, "no weixin app id, share init skipped");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        boolean registered = api != null && api.registerApp(appId);
        SdkLog.logDebug(TAG, "weixin registerApp ", appId, " = ", registered);
    }
}
