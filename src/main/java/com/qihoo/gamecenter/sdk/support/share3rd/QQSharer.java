package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Share to QQ friends or QZone through the QQ SDK; its answers (done, error, cancel) become the
 * share's outcome. The last created sharer takes QQ's activity results.
 */
public class QQSharer extends BaseSharer implements IUiListener {

    private static QQSharer instance;

    private QQSharer(Context context, String shareKey, ShareCallback callback) {
        super(context, shareKey, callback);
    }

    public static QQSharer create(Context context, String shareKey, ShareCallback callback) {
        instance = new QQSharer(context, shareKey, callback);
        return instance;
    }

    public static QQSharer getInstance() {
        return instance;
    }

    @Override
    public void shareUrl(String url, String title, String desc, String icon, boolean toFriends) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("targetUrl", url);
        params.putString("imageUrl", icon);
        share(params, toFriends);
    }

    @Override
    public void shareImage(String pic, boolean toFriends) {
        Bundle params = new Bundle();
        params.putString("imageLocalUrl", pic);
        share(params, toFriends);
    }

    private void share(Bundle params, boolean toFriends) {
        if (!(context instanceof Activity)) {
            notifyResult(RESULT_FAILED, "-1", "分享失败");
            return;
        }
        Tencent tencent = Tencent.createInstance(context);
        if (toFriends) {
            tencent.shareToQQ((Activity) context, params, this);
        } else {
            tencent.shareToQzone((Activity) context, params, this);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void release() {
        super.release();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onComplete(Object response) {
        notifyResult(RESULT_SUCCESS, "0", "分享成功");
    }

    @Override
    public void onError(UiError error) {
        notifyResult(RESULT_FAILED, String.valueOf(error.errorCode), error.errorMessage);
    }

    @Override
    public void onCancel() {
        notifyResult(RESULT_CANCEL, "-2", "分享已取消");
    }
}
