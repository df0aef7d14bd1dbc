package com.cmic.sso.sdk.auth;

/**
 * Stand-in for China Mobile one-tap sign-in (outside SDK, plain stand-in): back pressed on the
 * authorization page.
 */
public interface BackPressedListener {
    void onBackPressed();
}
