package com.qihoo.gamecenter.sdk.common.view;

/**
 * One link inside the privacy dialog text: its name, where it starts in the text and the page it
 * opens.
 */
public class PrivacyName {
    public String name;
    public int spanIndex;
    public String url;
}
