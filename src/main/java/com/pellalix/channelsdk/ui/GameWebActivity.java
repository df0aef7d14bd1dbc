package com.pellalix.channelsdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pellalix.android.ActivityManager;

public class GameWebActivity extends Activity {

    public static String sUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the static URL set by whoever started this activity; if sUrl was never set, a null
        // URL is passed on.
        GameWebView.open(sUrl, this);
    }

    // The page's Back handling is registered with ActivityManager, so the key events go there first;
    // once it has closed the page's overlay, the activity closes too.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (ActivityManager.onKeyDown(keyCode, event)) {
            if (GameWebView.webViewInstance == null) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
