package com.qihoo.gamecenter.sdk.support.webview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

/**
 * Opens a web page in the SDK's container (function code 2049, the forum/web page), carrying the
 * caller's extras; the callback hears when the page closes.
 */
public class WebViewLauncher {

    private static final String TAG = "WebViewLauncher";

    public static void open(Context context, Intent extras, String url, String from, IDispatcherCallback onClose) {
        if (context == null || TextUtils.isEmpty(url)) {
            SdkLog.logDebug(TAG, "open: no context or url");
            return;
        }
        Intent intent = extras == null ? new Intent() : new Intent(extras);
        intent.putExtra("function_code", 2049);
        intent.putExtra("page_url", url);
        intent.putExtra("page_from", from);
        intent.putExtra("is_in_sdk_call", true);
        SdkLog.logDebug(TAG, "open ", url, " from ", from);
        CryptoUtils.dispatchIntent(context, intent, onClose);
    }
}
