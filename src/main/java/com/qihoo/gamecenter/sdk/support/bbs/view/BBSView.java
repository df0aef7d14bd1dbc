package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.utils.SupportViews;

/**
 * A web page of the SDK (forum, customer-service page, bulletin): a title bar with back and
 * close, a progress line and the WebView on page_url. File inputs of the page open the system
 * picker; the result comes back through the host's activity result (the upload callbacks).
 */
public class BBSView extends LinearLayout {

    private static final String TAG = "BBSView";

    private final Activity activity;
    private final String url;
    private final boolean fullScreen;
    private WebView webView;
    private ProgressBar progressBar;
    private TextView titleView;
    private int fileChooserCode = 1;
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> uploadMsg2;
    private boolean closed = false;

    public BBSView(Activity activity, Intent intent, boolean fullScreen) {
        super(activity);
        this.activity = activity;
        this.url = intent == null ? null : intent.getStringExtra("page_url");
        this.fullScreen = fullScreen;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        buildViews();
    }

    private int dp(float value) {
        return SupportViews.dp(getContext(), value);
    }

    private void buildViews() {
        LinearLayout bar = SupportViews.createTitleBar(activity);
        if (!fullScreen) {
            bar.setPadding(0, dp(4), 0, dp(4));
        }
        SupportViews.addBarButton(bar, "返回", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!goBack()) {
                    close();
                }
            }
        });

        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setText("加载中...");
        bar.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        SupportViews.addBarButton(bar, "关闭", new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(3)));

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (target != null && (target.startsWith("http://") || target.startsWith("https://"))) {
                    return false;
                }
                // 非网页链接交给对应的应用
                return GameUnionPlugin.loadUrl(activity, target);
            }

            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (uploadMsg2 != null) {
                    uploadMsg2.onReceiveValue(null);
                }
                uploadMsg2 = callback;
                pickFile();
                return true;
            }

            // Pages on old WebViews (before 5.0) ask through this hidden method.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                uploadMsg = callback;
                pickFile();
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void pickFile() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType("image/*");
        try {
            activity.startActivityForResult(Intent.createChooser(pick, "选择图片"), fileChooserCode);
        } catch (Exception e) {
            SdkLog.logError(TAG, "no file chooser: ", e);
        }
    }

    /**
     * Loads the page (the host calls it once the window has focus).
     */
    public void init() {
        SdkLog.logDebug(TAG, "init url=", url);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setFileChooserActivityCode(int code) {
        this.fileChooserCode = code;
    }

    /**
     * Goes one page back in the WebView; false when there is none.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private void close() {
        activity.finish();
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * The page is gone: the WebView is released and the caller hears that the page closed (a
     * null result, as for the plugin's page).
     */
    public void onDestory() {
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        if (!closed && activity instanceof CallbackActivity) {
            closed = true;
            ((CallbackActivity) activity).execCallback(null);
        }
    }

    public ValueCallback<Uri> getUploadtMsg() {
        return uploadMsg;
    }

    public ValueCallback<Uri[]> getUploadtMsg2() {
        return uploadMsg2;
    }

    public void setUploadMsg(ValueCallback<Uri> msg) {
        this.uploadMsg = msg;
    }

    public void setUploadMsg2(ValueCallback<Uri[]> msg) {
        this.uploadMsg2 = msg;
    }
}
