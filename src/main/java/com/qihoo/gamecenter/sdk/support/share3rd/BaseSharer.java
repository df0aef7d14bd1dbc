package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * One share to one target (WeChat, QQ, the clipboard): it shares a link or a picture and tells
 * the callback the outcome once.
 */
public abstract class BaseSharer {

    /** Outcome codes of a share: 0 shared, 1 cancelled by the user, 3 failed. */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAILED = 3;

    /**
     * The outcome of a share: the code above, the target's own error code as text, and the text
     * for the user.
     */
    public interface ShareCallback {
        void onResult(int code, String s, String msg);
    }

    private static final String TAG = "BaseSharer";

    protected Context context;
    protected String shareKey;
    private ShareCallback callback;

    protected BaseSharer(Context context, String shareKey, ShareCallback callback) {
        this.context = context;
        this.shareKey = shareKey;
        this.callback = callback;
    }

    public ShareCallback getCallback() {
        return callback;
    }

    public abstract void shareUrl(String url, String title, String desc, String icon, boolean toFriends);

    public abstract void shareImage(String pic, boolean toFriends);

    /** Drops the callback: nothing is told after this. */
    public void release() {
        callback = null;
    }

    protected void notifyResult(int code, String s, String msg) {
        SdkLog.logDebug(TAG, "share ", shareKey, " result ", code, " ", s, " ", msg);
        ShareCallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onResult(code, s, msg);
        }
    }
}
