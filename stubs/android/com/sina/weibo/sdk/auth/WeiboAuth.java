package com.sina.weibo.sdk.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Sina Weibo sign-in SDK (outside SDK, plain stand-in). Sign-in is not rebuilt:
 * no Weibo app is behind it, so authorize answers, on the main thread, the way the SDK answers on
 * a phone without the Weibo app (not installed), and no activity result ever comes from Weibo.
 */
public class WeiboAuth {

    public static final int ERROR_NOT_INSTALLED = -1;

    /** The outcome of an authorization. */
    public interface AuthListener {
        void onComplete(String uid, String accessToken);

        void onError(int code, String message);

        void onCancel();
    }

    public WeiboAuth(Activity activity) {
    }

    public void authorize(final AuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(ERROR_NOT_INSTALLED, "未安装新浪微博客户端");
            }
        });
    }
}
