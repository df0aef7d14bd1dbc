/*
 * Starts the mobile pay-password flow in QcoinUtil for the current user and receives its outcome
 * through a broadcast. startMobilePwd checks the cookies, login and network, then registers
 * SetResultReceiver on the action made from the package name plus "mg_is_caller", and passes that
 * same caller string to QcoinUtil. The receiver updates PayConfig and the "pay_pwd_switch"
 * preference on success, shows toasts for other states, unregisters itself and reports action
 * 65312 to the ViewActionHandler. The argument is 1 after a result and 0 when the network is down.
 * Both public entry points share this path.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;
import com.zentero.qcoinpay.QcoinUtil;

public class SetPayPassword {
    private static final String TAG = "SetPayPassWord";
    private ViewActionHandler actionListener;
    private Activity activity;
    private Intent intent;
    private SetResultReceiver resultReceiver;

    /**
     * The context is cast to Activity, so callers must pass an Activity; it is used to register
     * the receiver, start activities and show toasts.
     */
    public SetPayPassword(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * These hold the cookie values with their first two characters dropped. When the matching
     * entry is empty on a later call, they keep their previous value.
     */
    private String pcCookie;
    private String ucCookie;


    /**
     * 注销支付密码结果广播接收器
     */
    private void unregisterResultReceiver() {
        // The field is cleared only after a successful unregister, so registerResultReceiver can
        // create a fresh receiver for the next flow.
        if (resultReceiver != null) {
            try {
                activity.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置手机支付密码广播接收器
     */
    private class SetResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The order and bind results share this action; only a set-password result is ours.
            if (bundle == null || (!bundle.containsKey("set_state") && !bundle.containsKey("man_state"))) {
                return;
            }
            String errorCode = bundle.getString("pc_error_code");
            String ucErrorCode = bundle.getString("uc_error_code");
            String errorMsg = bundle.getString("error_msg");
            SdkLog.logWarn(TAG, "SetResultReceiver mPCErrorCode " + errorCode);
            SdkLog.logWarn(TAG, "SetResultReceiver mUCErrorCode " + ucErrorCode);
            SdkLog.logWarn(TAG, "SetResultReceiver mErrorMsg " + errorMsg);

            // When pc_error_code is "1008", ContainerActivity is started with action_code 4009911
            // and SINGLE_TOP. Handling ends there, without the state switches or the action
            // listener callback.
            if ("1008".equals(errorCode)) {
                Intent intentCallback = new Intent();
                intentCallback.putExtra("action_code", 4009911);
                intentCallback.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentCallback.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(intentCallback);
                unregisterResultReceiver();
                return;
            }

            // Bundle.getInt returns 0 for a missing key. A broadcast that carries only man_state
            // 700 therefore falls to case 0 of the first switch and shows no toast at all.
            int setState = bundle.getInt("set_state");
            int manState = bundle.getInt("man_state");
            SdkLog.logDebug(TAG, "SetPayPawd onReceive-setState:" + setState);
            // Only 300 records a password, setting both PayConfig and the stored pay_pwd_switch to
            // 1. 500 and 600 have their own failure toasts, and any value outside 0, 300, 400, 500
            // and 600 shows the generic one.
            switch (setState) {
                case 300:
                    PayConfig.setHasMobilePwd(1);
                    PreferenceUtils.putInt(context, "pay_pwd_switch", 1);
                    break;
                case 0:
                case 400:
                    break;
                case 500:
                    ToastUtil.showToastDefault(activity, "设置密码失败");
                    break;
                case 600:
                    ToastUtil.showToastDefault(activity, "重置密码失败");
                    break;
                default:
                    ToastUtil.showToastDefault(activity, "未知情况");
                    break;
            }
            switch (manState) {
                case 0:
                case 700:
                case 800:
                    break;
                default:
                    ToastUtil.showToastDefault(activity, "未知情况");
                    break;
            }

            SdkLog.logDebug(TAG, "PreferenceConsts.PAY_PWD_SWITCH:" + PreferenceUtils.getInt2(activity, "pay_pwd_switch"));
            // Unregistering after one handled result means each launch is answered once. The
            // listener then gets action 65312 with 1, whatever the states were.
            unregisterResultReceiver();
            if (actionListener != null) {
                actionListener.doAction(65312, null, 1);
            }
        }
    }

    /**
     * 设置手机支付密码
     *
     * @param isModify 是修改还是设置
     */
    public void setMobilePwd(boolean isModify) {
        startMobilePwd(isModify, false);
    }

    /**
     * 打开手机支付密码设置页（设置、修改、忘记），结果与 setMobilePwd 一样由广播交回
     */
    public void openMobilePwdSetting() {
        startMobilePwd(false, true);
    }

    /**
     * A cookie or login failure shows a toast and returns without calling the action listener;
     * only the offline branch reports 0 to it.
     */
    private void startMobilePwd(boolean isModify, boolean openSetting) {
        String[] qtAndPc = CurrentUser.getCookies();
        if (qtAndPc == null) {
            SdkLog.logDebug(TAG, "qtCookies is null");
            ToastUtil.showToastDefault(activity, "信息获取失败");
            return;
        }

        // Entry 0 goes to pcCookie and entry 1 goes to ucCookie.
        if (!TextUtils.isEmpty(qtAndPc[0])) {
            pcCookie = qtAndPc[0].substring(2);
        }

        if (!TextUtils.isEmpty(qtAndPc[1])) {
            ucCookie = qtAndPc[1].substring(2);
        }

        String un = CurrentUser.getQid();
        if (TextUtils.isEmpty(un)) {
            ToastUtil.showToastDefault(activity, "用户未登录");
            return;
        }
        if (ConnectionTools.isNetworkAvailable(activity)) {
            // The receiver is registered before QcoinUtil starts, so the result broadcast has a
            // listener. openSetting picks the settings page; otherwise isModify chooses between
            // modifying and setting.
            registerResultReceiver();

            if (openSetting) {
                QcoinUtil.openMobilePwdSetting(activity, un, pcCookie, ucCookie, "mg_is_caller");
            } else {
                QcoinUtil.setMobilePwd(activity, un, pcCookie, ucCookie, isModify, "mg_is_caller", "");
            }
        } else {
            ToastUtil.showToastDefault(activity, "网络环境不通");
            if (actionListener != null) {
                actionListener.doAction(65312, null, 0);
            }
        }
    }

    public void setActionListener(ViewActionHandler actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * 注册支付密码结果广播接收器
     */
    private void registerResultReceiver() {
        // At most one receiver is registered at a time, so a second start while one is still
        // pending reuses it.
        if (resultReceiver == null) {
            try {
                IntentFilter intentFilter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                resultReceiver = new SetResultReceiver();
                // From API 33 the receiver is registered with the not-exported flag, and earlier
                // versions use the two-argument call. On an exception the field is reset, so a
                // later call tries again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(resultReceiver, intentFilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultReceiver = null;
            }
        }
    }
}
