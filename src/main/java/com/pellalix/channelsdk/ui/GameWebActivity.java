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

    // The page's Back handling is registered with ActivityManager, so the key events go there first.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ActivityManager.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
