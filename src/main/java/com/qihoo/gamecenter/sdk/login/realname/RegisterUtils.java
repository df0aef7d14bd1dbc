package com.qihoo.gamecenter.sdk.login.realname;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;

import java.util.HashMap;

/**
 * 实名认证的统计：认证界面调起时的实名码和关闭事件。
 */
public class RegisterUtils {

    /**
     * @param from    调起来源，3 为支付前
     * @param smzCode 实名码：0 不认证，1 首次登录认证，2 每次登录认证，3 不可跳过登录认证
     */
    public static void statSmzCode(Activity activity, int from, String smzCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("smzcode", smzCode);
        map.put("from", String.valueOf(from));
        StatHelper.onEventWithParams(activity, "360sdk_smz_payplugin_invoke", map);
    }

    /**
     * @param from 关闭来源，1 为认证界面返回
     */
    public static void statSmzClose(Activity activity, int from) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", String.valueOf(from));
        StatHelper.onEventWithParams(activity, "360sdk_smz_payplugin_close", map);
    }
}
