package com.qihoo.gamecenter.sdk.common.view;

import java.util.Collection;

/**
 * Content of the privacy dialog: title, text and the links inside the text.
 */
public class PrivacyModel {
    public String title;
    public String desc;
    public Collection<PrivacyName> contents;
}
