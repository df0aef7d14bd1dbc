package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * "Share" to the clipboard: the text (title, description, link) or the picture's address is
 * copied for the user to paste anywhere.
 */
public class CopySharer extends BaseSharer {

    private CopySharer(Context context, String shareKey, ShareCallback callback) {
        super(context, shareKey, callback);
    }

    public static CopySharer create(Context context, String shareKey, ShareCallback callback) {
        return new CopySharer(context, shareKey, callback);
    }

    @Override
    public void shareUrl(String url, String title, String desc, String icon, boolean toFriends) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[] { title, desc, url }) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append("\n");
                }
                text.append(part);
            }
        }
        copy(text.toString());
    }

    @Override
    public void shareImage(String pic, boolean toFriends) {
        copy(pic);
    }

    private void copy(String text) {
        if (TextUtils.isEmpty(text)) {
            notifyResult(RESULT_FAILED, "-1", "没有可复制的内容");
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            notifyResult(RESULT_FAILED, "-1", "复制失败");
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
        notifyResult(RESULT_SUCCESS, "0", "已复制到剪贴板");
    }
}
