package com.qihoo.download.common;

import android.net.Uri;
import android.text.TextUtils;

public class UrlUtils {
    /**
     * The extension of the url's file name with its dot, e.g. ".apk" for ".../game.apk?x=1"; empty
     * when the name has none.
     */
    public static String getExtensionFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        if (dot <= 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot);
    }
}
