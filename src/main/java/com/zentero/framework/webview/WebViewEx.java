package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * 支付模块使用的WebView: 关闭保存密码、移除系统注入的不安全JS接口
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
        getSettings().setSavePassword(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }
}
