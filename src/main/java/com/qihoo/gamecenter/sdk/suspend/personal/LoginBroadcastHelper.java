package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 登录结束广播（action_login_finish，extras packagename、login_success）的注册助手
 */
public class LoginBroadcastHelper {

    /**
     * 登录过程结束时 SDK 发出的广播，成功与否都发
     */
    public static final String ACTION_LOGIN_FINISH = "action_login_finish";

    public static void registerReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            IntentFilter filter = new IntentFilter(ACTION_LOGIN_FINISH);
            // From targetSdk 34 a runtime receiver must say whether other apps may reach it
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A receiver that was never registered is ignored.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
