package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in for China Mobile one-tap sign-in (outside SDK, plain stand-in): the token result.
 */
public interface TokenListener {
    void onGetTokenComplete(int requestCode, JSONObject result);
}
