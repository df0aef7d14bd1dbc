package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.realname.WebViewCookieHelper;

/**
 * 263：在 SDK 容器里打开一个网页（如微信支付的 wap 页）。标题取 WEBVIEW_LAYER_EXTRA_TITLE，地址取
 * WEBVIEW_LAYER_EXTRA_URL；WEBVIEW_LAYER_EXTRA_LOAD_URLDATA 为 true 时地址一项是要显示的 HTML 内容。
 * 打开前把登录 cookie 同步给网页。返回键先在网页里后退，退到头时关闭界面。
 */
public class AccountSmsLoginModule extends LoginLayer {

    private static final String TAG = "WebViewLayer";

    public static final String EXTRA_TITLE = "WEBVIEW_LAYER_EXTRA_TITLE";
    public static final String EXTRA_URL = "WEBVIEW_LAYER_EXTRA_URL";
    public static final String EXTRA_LOAD_URLDATA = "WEBVIEW_LAYER_EXTRA_LOAD_URLDATA";

    private WebView webView;

    public AccountSmsLoginModule() {
        super(TAG);
    }

    @Override
    protected LoginActivityControl createControl(ActivityHost activityHost) {
        return new WebControl(activityHost);
    }

    private class WebControl extends LoginActivityControl {

        WebControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            activity.setContentView(buildView());
            String url = requestIntent.getStringExtra(EXTRA_URL);
            if (TextUtils.isEmpty(url)) {
                SdkLog.logWarn(TAG, "no url to open");
                return;
            }
            if (requestIntent.getBooleanExtra(EXTRA_LOAD_URLDATA, false)) {
                webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
            } else {
                WebViewCookieHelper.syncCookies(activity, url);
                webView.loadUrl(url);
            }
        }

        @Override
        public void onBackPressedControl() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
            close();
        }

        @Override
        public void onDestroyControl() {
            if (webView != null) {
                webView.destroy();
            }
            super.onDestroyControl();
        }
    }

    private void close() {
        ((CallbackActivity) activity).execCallback(null);
        activity.finish();
    }

    @Override
    protected View buildView() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor("#2E2E2E"));
        int pad = FileUtils.dip2px(activity, 12);
        titleBar.setPadding(pad, pad, pad, pad);
        TextView back = new TextView(activity);
        back.setText("〈");
        back.setTextSize(18);
        back.setTextColor(Color.WHITE);
        back.setPadding(0, 0, pad, 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.addView(back);
        TextView title = new TextView(activity);
        String titleText = requestIntent.getStringExtra(EXTRA_TITLE);
        title.setText(titleText == null ? "" : titleText);
        title.setTextSize(17);
        title.setTextColor(Color.WHITE);
        titleBar.addView(title);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }
}
