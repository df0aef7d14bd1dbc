/*
 * Receives a bind outcome map; UpLineSmsBindTask puts its JSON under "result".
 */
package com.qihoo.gamecenter.sdk.login.bindphone;

import java.util.Map;

/**
 * 验证绑定结果回调
 *
 */
public interface BindResultCallback {
    void onResult(Map<String, String> result);
}
