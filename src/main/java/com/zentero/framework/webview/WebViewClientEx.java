package com.zentero.framework.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentero.framework.Logger;

/**
 * WebViewEx 的 WebViewClient: 页面内跳转统一交给 {@link #handleUrlLoading(WebView, String)}
 */
public class WebViewClientEx extends WebViewClient {
    private static final String TAG = "WebViewClientEx";

    protected WebViewEx webView;

    public WebViewClientEx(WebViewEx webView) {
        this.webView = webView;
    }

    /**
     * @return true 表示已处理该地址, WebView不再自行加载
     */
    public boolean handleUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return handleUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.log(TAG, "onReceivedError " + errorCode + " " + failingUrl);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
}
