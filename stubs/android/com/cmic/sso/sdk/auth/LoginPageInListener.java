package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for China Mobile one-tap sign-in (outside SDK, plain stand-in): the authorization page
 * was shown.
 */
public interface LoginPageInListener {
    void onLoginPageInComplete(String resultCode, JSONObject result);
}
