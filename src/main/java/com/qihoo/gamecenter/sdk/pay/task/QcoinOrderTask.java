package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * Starts a Q-coin order through QcoinUtil and waits for its result as a broadcast on the package
 * name plus "mg_is_caller".
 */
public class QcoinOrderTask {
  private Activity activity;
  private Intent intent;
  private ViewActionHandler listener;
  private QcoinResultReceiver receiver;
  private String qCookie;
  private String tCookie;
  private static final String TAG = "GetRechargeQcoinOrderTask";

  public QcoinOrderTask(Context context, Intent intent) {
    // The context must be an Activity; anything else fails this cast.
    this.activity = ((Activity)context);
    this.intent = intent;
    QcoinUtil.setResFullPath("360sdk_res/res_"+ SDKVersion.SDK_NEW_VERSION_CODE+"_7.dat");
  }

  public void createOrder() {
    String[] arrayOfString = CurrentUser.getCookies();
    // Without cookies the user gets a toast and no receiver is registered.
    if (arrayOfString == null) {
      SdkLog.logDebug("GetRechargeQcoinOrderTask", "qtCookies is null");
      ToastUtil.showToastDefault(this.activity, "信息获取失败");
      return;
    }
    if (!TextUtils.isEmpty(arrayOfString[0]))
      this.qCookie = arrayOfString[0].substring(2);
    if (!TextUtils.isEmpty(arrayOfString[1]))
      this.tCookie = arrayOfString[1].substring(2);
    String str1 = this.intent.getStringExtra("qihoo_user_id");
    String str2 = this.intent.getStringExtra("amount");
    String str3 = this.intent.getStringExtra("app_ext_2");
    // The receiver is registered before the order starts, so its result broadcast cannot arrive
    // unheard. This suffix must match the one passed to createOrderProcess.
    registerResultReceiver("mg_is_caller");
    QcoinUtil.createOrderProcess(this.activity, formatAmount(str2), str3, "", "", str1, this.qCookie, this.tCookie, "mg_is_caller", "正在提交支付信息，请不要退出...");
  }

  private void registerResultReceiver(String paramString) {
    // At most one receiver exists. A failed registration leaves it null, so the next call tries
    // again.
    if (this.receiver == null)
      try {
        IntentFilter localIntentFilter = new IntentFilter(this.activity.getPackageName() + paramString);
        this.receiver = new QcoinResultReceiver();
        // From targetSdk 34 a runtime receiver must say whether other apps may reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
          this.activity.registerReceiver(this.receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        else
          this.activity.registerReceiver(this.receiver, localIntentFilter);
      } catch (Exception localException) {
        localException.printStackTrace();
        this.receiver = null;
      }
  }

  private void unregisterResultReceiver() {
    if (this.receiver != null)
      try {
        this.activity.unregisterReceiver(this.receiver);
        this.receiver = null;
      } catch (Exception localException) {
        localException.printStackTrace();
      }
  }

  public void setListener(ViewActionHandler paramViewActionHandler) {
    this.listener = paramViewActionHandler;
  }

  private String formatAmount(String paramString) {
    // Rounds to a whole number and divides by 100, so a parsed 1050 becomes "10.5" and 1000
    // becomes "10.0".
    return String.valueOf(Math.round(FileUtils.parseAmount(paramString)) / 100.0D);
  }

  private class QcoinResultReceiver extends BroadcastReceiver {
    private QcoinResultReceiver() {
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
      Bundle localBundle = paramIntent.getExtras();
      // The set-password and bind results share this action; only an order result is ours.
      if (localBundle == null || !localBundle.containsKey("create_order_state"))
        return;
      String str1 = localBundle.getString("pc_error_code");
      String str2 = localBundle.getString("uc_error_code");
      String str3 = localBundle.getString("error_msg");
      SdkLog.logWarn("GetRechargeQcoinOrderTask", "SetResultReceiver mPCErrorCode " + str1);
      SdkLog.logWarn("GetRechargeQcoinOrderTask", "SetResultReceiver mUCErrorCode " + str2);
      SdkLog.logWarn("GetRechargeQcoinOrderTask", "SetResultReceiver mErrorMsg " + str3);
      // pc_error_code 1008 opens ContainerActivity instead of calling the listener.
      if ("1008".equals(str1)) {
        Intent localIntent = new Intent();
        localIntent.putExtra("action_code", 4009911);
        // 536870912 is Intent.FLAG_ACTIVITY_SINGLE_TOP.
        localIntent.setFlags(536870912);
        localIntent.setClassName(QcoinOrderTask.this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        QcoinOrderTask.this.activity.startActivity(localIntent);
        QcoinOrderTask.this.unregisterResultReceiver();
        return;
      }
      int i = localBundle.getInt("create_order_state");
      String str4 = localBundle.getString("qcoin_trade_id");
      SdkLog.logDebug("GetRechargeQcoinOrderTask", "createorderState:" + i);
      // State 0 calls no listener. 1100 maps to 65313, and any other non-zero state maps to 65314.
      if (i != 0) {
        int k = 65314;
        if (i == 1100) {
          k = 65313;
        }
        SdkLog.logDebug("GetRechargeQcoinOrderTask", "tradeID:" + str4);
        SdkLog.logDebug("GetRechargeQcoinOrderTask", "keyCode:" + k);
        if (QcoinOrderTask.this.listener != null)
          QcoinOrderTask.this.listener.doAction(k, null, str4);
      }
      QcoinOrderTask.this.unregisterResultReceiver();
    }
  }
}
