package com.cmic.sso.sdk.auth;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for China Mobile one-tap sign-in (outside SDK, plain stand-in): the login button of the
 * authorization page.
 */
public interface LoginClickListener {
    void onLoginClickStart(Context context, JSONObject result);

    void onLoginClickComplete(Context context, JSONObject result);
}
