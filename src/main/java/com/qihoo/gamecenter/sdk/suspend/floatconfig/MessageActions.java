/*
 * Names the broadcast actions that report whether new system, service, strategy, pay-sale or gift
 * messages exist, and registers or unregisters one receiver for a set of them at once.
 * Registration must happen before any of these broadcasts can arrive, and unregistering needs the
 * same context and receiver.
 */
package com.qihoo.gamecenter.sdk.suspend.floatconfig;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public class MessageActions {
    public static final String ACTION_RECEIVE_NEW_SYSTEM_MESSAGE = "action_receive_new_system_message";
    public static final String ACTION_NO_NEW_SYSTEM_MESSAGE = "action_no_new_system_message";

    public static final String ACTION_RECEIVE_NEW_SERVICE_MESSAGE = "action_receive_new_service_message";
    public static final String ACTION_RECEIVE_NEW_STRATEGY_MESSAGE = "action_receive_new_strategy_message";
    public static final String ACTION_NO_NEW_STRATEGY_MESSAGE = "action_no_new_strategy_message";
    public static final String ACTION_NO_NEW_SERVICE_MESSAGE = "action_no_new_service_message";

    public static final String ACTION_RECEIVE_NEW_PAYSALE_MESSAGE = "action_receive_new_paysale_message";
    public static final String ACTION_NO_NEW_PAYSALE_MESSAGE = "action_no_new_paysale_message";

    //自己的礼品有更新
    public static final String ACTION_RECEIVE_NEW_MYGIFT_MESSAGE = "action_receive_new_mygift_message";
    //自己的礼品没有更新
    public static final String ACTION_NO_NEW_MYGIFT_MESSAGE = "action_no_new_mygift_message";
    public static final String ACTION_NO_NEW_MYGIFT_MESSAGE_MORE = "action_no_new_mygift_message_more";
    /**
     * 接口调用包名
     */
    public static final String PACKAGE_NAME_KEY = "packagename";

    /**
     * 注册消息广播接收者
     */
    public static void registerMessageReceiver(Context context, BroadcastReceiver receiver) {
        // A null context or receiver makes the call a no-op, with nothing registered.
        if (context == null || receiver == null) {
            return;
        }

        // One filter collects every action, so the single receiver sees all of them and must tell
        // them apart by the intent's action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RECEIVE_NEW_SYSTEM_MESSAGE);
        filter.addAction(ACTION_NO_NEW_SYSTEM_MESSAGE);

        //服务
        filter.addAction(ACTION_RECEIVE_NEW_SERVICE_MESSAGE);
        filter.addAction(ACTION_NO_NEW_SERVICE_MESSAGE);

        //攻略
        filter.addAction(ACTION_RECEIVE_NEW_STRATEGY_MESSAGE);

        //福利
        filter.addAction("action_receive_new_benefit_message");

        filter.addAction(ACTION_RECEIVE_NEW_PAYSALE_MESSAGE);
        filter.addAction(ACTION_NO_NEW_PAYSALE_MESSAGE);

        filter.addAction(ACTION_RECEIVE_NEW_MYGIFT_MESSAGE);
        filter.addAction(ACTION_NO_NEW_MYGIFT_MESSAGE);
        filter.addAction(ACTION_NO_NEW_MYGIFT_MESSAGE_MORE);
        // From targetSdk 34 a runtime receiver must say whether other apps may reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver; the
            // constant is only available from Android 13, which is why the version is checked.
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Older releases are called without an export flag, so the platform default applies.
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterMessageReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            // Android throws IllegalArgumentException for a receiver that is not currently
            // registered, so this must follow a successful registration on the same context.
            context.unregisterReceiver(receiver);
        }
    }
}
