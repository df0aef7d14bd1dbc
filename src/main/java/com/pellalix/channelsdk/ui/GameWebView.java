/*
 * Shows a web page as a full-screen overlay added on top of a host activity's content, with a
 * round close button at the top right. Only one overlay exists at a time: the static
 * webViewInstance and isopen track it, open replaces any existing one on the UI thread, and finish
 * tears it down and clears both. Back presses arrive through the listener registered with
 * ActivityManager, which steps back through page history and closes the overlay when none is left.
 */
package com.pellalix.channelsdk.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellalix.android.ActivityManager;
import com.pellalix.android.DefaultActivityListener;

import java.util.HashMap;
import java.util.Map;

public final class GameWebView {

    /**
     * True from open until finish; a boxed Boolean shared by all callers.
     */
    public static Boolean isopen = false;
    public Activity gameActivity;
    public WebView webView ;
    /**
     * The one live overlay, or null when none is shown; GameWebActivity checks it to decide
     * whether to close itself.
     */
    public static GameWebView webViewInstance;
    public RelativeLayout baseLayout;
    static {
        // Registered once when the class loads, so Back handling exists before any overlay opens
        // and returns false while none is shown.
        ActivityManager.registerListener(new DefaultActivityListener() {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                if (webViewInstance!=null&& webViewInstance.webView !=null && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webViewInstance.webView.canGoBack()) {
                        webViewInstance.webView.goBack();
                        return true;
                    }else{
                        // With no history left Back removes the overlay; the event is consumed
                        // either way so the host does not also handle it.
                        webViewInstance.finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public static void open(String url, final Activity activity) {

        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isopen || webViewInstance!=null) {
                    // An existing overlay is torn down first, and its finish clears
                    // webViewInstance, so a fresh instance is always built below.
                    webViewInstance.finish();
                }
                if (webViewInstance==null) {
                    webViewInstance = new GameWebView();
                }
                isopen = true;
                webViewInstance.init(url,activity);
            }
        });
    }

    private void init(String url, final Activity activity) {

        gameActivity = activity;
        LinearLayout linearLayout = new LinearLayout(gameActivity);
        LinearLayout.LayoutParams viewParam=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParam.gravity = Gravity.CENTER_VERTICAL;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // View tree: baseLayout holds the vertical LinearLayout with the WebView, then the X label
        // and the close button layered over it.
        baseLayout = new RelativeLayout(gameActivity);
        LinearLayout.LayoutParams base = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        baseLayout.setLayoutParams(base);
        baseLayout.setBackgroundColor(Color.WHITE);
        baseLayout.addView(linearLayout);

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setStroke(3, Color.parseColor("#FF0000"));
        backgroundDrawable.setShape(GradientDrawable.OVAL);

        Button fullScreenButton = new Button(gameActivity);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            fullScreenButton.setBackground(backgroundDrawable);
        } else {
            fullScreenButton.setBackgroundDrawable(backgroundDrawable);
        }

        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This listener is set on the button with the red circle and X. It calls finish()
                // on this overlay, then closes the host activity.
                GameWebView.this.finish();
                activity.finish();
            }
        });
        TextView textView = new TextView(gameActivity);
        textView.setGravity(Gravity.CENTER);

        textView.setTextColor(Color.parseColor("#FF0000"));
        WindowManager wm = (WindowManager) gameActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int width_px = displayMetrics.widthPixels;
        int height_px = displayMetrics.heightPixels;
        // The button's side is one thirteenth of the shorter screen side, e.g. 1080x1920 gives
        // 1080/13 = 83 px.
        int buttonHeight = (width_px>height_px?height_px:width_px)/13;
        int textSize = 12;
        textView.setText("X");
        textView.setTextSize(textSize);
        fullScreenButton.setHeight(buttonHeight);
        fullScreenButton.setWidth(buttonHeight);
        textView.setHeight(buttonHeight);
        textView.setWidth(buttonHeight);
        // Grow the "X" until it fills at least 1/2.5 of the button
        while (true) {
            // setTextSize takes sp while measureText returns pixels, so the size is stepped one sp
            // at a time; with an 83 px button the loop stops once the X is at least 33.2 px wide.
            if (textView.getPaint().measureText("X")  < buttonHeight / 2.5) {
                textSize++;
                textView.setTextSize(textSize);
            } else {
                break;
            }
        }
        baseLayout.addView(textView);
        baseLayout.addView(fullScreenButton);

        // These are the RelativeLayout params made when the button was added; the same object is
        // then given to the label, so both sit at the right edge with equal margins and the X lies
        // over the button.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fullScreenButton.getLayoutParams();
        params.setMargins(0, buttonHeight / 2, buttonHeight / 2, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        textView.setLayoutParams(params);
        webView = new WebView(gameActivity.getApplicationContext());
        webView.setLayoutParams(viewParam);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {

            // Every URL is handled here and true is returned, so the WebView never navigates on
            // its own.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links starting with either assembled scheme prefix go to whatever app handles
                // them through an ACTION_VIEW intent.
                if (url.startsWith((new StringBuilder()).append("we").append("ix").append("in://wap/p").append("ay?").toString()) ||
                        url.startsWith((new StringBuilder()).append("alip").append("ays://").toString())) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri uri = Uri.parse(url);
                        intent.setData(uri);
                        gameActivity.startActivity(intent);
                    } catch (ActivityNotFoundException igg) {
                        // no app installed to handle the payment link
                    }
                } else {
                    // Other links are loaded by hand so the current page URL can be sent as
                    // Referer; before the first page loads view.getUrl() can be null and no header
                    // is sent.
                    Map<String,String> headers = new HashMap<String,String>();
                    if (view.getUrl()!=null )
                        headers.put("Referer", view.getUrl());
                    view.loadUrl(url,headers);
                }
                return true;
            }
        });

        linearLayout.addView(webView);
        // The overlay is added over the activity's existing content rather than replacing it;
        // finish later detaches it from that parent.
        gameActivity.addContentView(baseLayout,viewParam);
        webView.loadUrl(url);
    }

    /**
     * The WebView is stopped and destroyed before its container is detached, and the statics are
     * cleared last so open and the Back listener see no overlay; on a second call only the statics
     * are reset, as the view fields are already null.
     */
    private void finish() {
        if (this.webView != null) {
            this.webView.stopLoading();
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
        if (this.baseLayout != null) {
            this.baseLayout.removeAllViews();
            ((ViewGroup) this.baseLayout.getParent()).removeView(this.baseLayout);
            this.baseLayout = null;
        }
        isopen = false;
        webViewInstance = null;
    }

}
