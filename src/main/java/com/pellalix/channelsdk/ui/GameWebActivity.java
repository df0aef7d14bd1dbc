package com.pellalix.channelsdk.ui;

import android.app.Activity;
import android.os.Bundle;

public class GameWebActivity extends Activity {

    public static String sUrl;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the static URL set by whoever started this activity; if sUrl was never set, a null
        // URL is passed on.
        GameWebView.open(sUrl, this);
    }
}
