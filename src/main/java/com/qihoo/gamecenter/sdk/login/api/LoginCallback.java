package com.qihoo.gamecenter.sdk.login.api;

/**
 * LoginApi 的结果回调，data 为登录或退出的结果 JSON。
 */
public interface LoginCallback {

    void onResult(String data);
}
