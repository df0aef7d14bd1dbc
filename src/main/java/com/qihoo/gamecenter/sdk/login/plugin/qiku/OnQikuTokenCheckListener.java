package com.qihoo.gamecenter.sdk.login.plugin.qiku;

/**
 * 奇酷登录态校验的结果。
 */
public interface OnQikuTokenCheckListener {

    /**
     * @param success 登录态是否仍然有效
     */
    void onCheckResult(boolean success);

    /**
     * 校验请求没有得到服务端的答复。
     */
    void onError(int errorCode, String errorMsg);
}
