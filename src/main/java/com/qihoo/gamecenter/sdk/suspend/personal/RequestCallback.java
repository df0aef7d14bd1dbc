/*
 * Callback that receives a result code, a message and a parsed GuidBean.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import com.qihoo.gamecenter.sdk.suspend.personal.model.GuidBean;

/**
 * 浮窗引导信息请求的回调，返回引导信息实体
 */
public interface RequestCallback {
    void onResponse(int code, String message, GuidBean guideBean);
}
