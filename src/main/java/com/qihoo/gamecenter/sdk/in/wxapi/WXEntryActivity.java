package com.qihoo.gamecenter.sdk.in.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.login.WxLoginer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;

/**
 * The app's WeChat entry (&lt;package&gt;.wxapi.WXEntryActivity, exported): WeChat answers a sign-in
 * or a share here; the answer goes to the current WeChat login and share, and the page closes.
 */
public class WXEntryActivity extends Activity {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatch(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        dispatch(intent);
        finish();
    }

    private void dispatch(Intent intent) {
        try {
            if (WxLoginer.getCurrentLogin2() != null) {
                WxLoginer.getCurrentLogin2().handleIntent(intent);
            }
            WeixinSharer.handleIntent(intent);
        } catch (Exception e) {
            SdkLog.logError(TAG, "handle weixin intent error: ", e);
        }
    }
}
