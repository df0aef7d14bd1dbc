/*
 * Initialises MessageSDK in debug mode, using the app's package name and the bid from HmyUtils.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cloudplay.messagesdk.MessageSDK;

/**
 * Description : Message SDK 初始化
 */
public class MessageSdkInitializer {

    /**
     * 初始化Message SDK .
     */
    public static void initMessageSdk(Context context) {
        // Nothing happens unless EmulatorUtils.isHostRuntimeFile returns true for these arguments;
        // an empty bid also stops it, after a log line.
        if (!EmulatorUtils.isHostRuntimeFile("", true)) {
            return;
        }

        String pkgName = FileUtils.getPackageName(context);
        String bid = HmyUtils.getHmyBid(context);
        if (TextUtils.isEmpty(bid)) {//bid 为空时不初始化
            DebugLog.log("BID不能为空，请检查配置信息是否错误");
            return;
        }
        try {
            DebugLog.log("MessageSDK.init(pkgname,bid):" + "pkg=" + pkgName + ",bid=" + bid);
            MessageSDK.init(pkgName, bid).setDebug(true);
            DebugLog.log("MessageSDK.init(pkgname,bid) end");
        } catch (Exception e) {
            // Failures during init are printed and not rethrown.
            e.printStackTrace();
        }
    }
}
