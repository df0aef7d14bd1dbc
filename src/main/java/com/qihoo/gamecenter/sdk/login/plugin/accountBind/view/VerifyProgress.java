package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;

/**
 * 绑定手机流程里请求服务端时的进度层。
 */
public class VerifyProgress extends ManualLoginProgress {

    /**
     * @param sdkVersion 调用方的 SDK 版本；进度层的样式与版本无关
     */
    public VerifyProgress(Context context, String sdkVersion) {
        super(context, null);
    }
}
