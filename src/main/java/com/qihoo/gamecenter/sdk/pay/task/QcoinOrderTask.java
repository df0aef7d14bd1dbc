/*
 * Starts a Qcoin recharge order and turns its broadcast result into an action on a
 * ViewActionHandler. createOrder reads the user's cookies and the user id, amount and extension
 * from the Intent. It registers a one-shot receiver, then calls QcoinUtil.createOrderProcess with
 * the same action suffix, so the result broadcast reaches that receiver. The receiver passes
 * non-zero order states to the listener set through setListener and unregisters itself after
 * handling an order result.
 */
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

public class QcoinOrderTask {
  private Activity activity;
  private Intent intent;
  private ViewActionHandler listener;
  private QcoinResultReceiver receiver;
  private String qCookie;
  private String tCookie;
  private static final String TAG = "GetRechargeQcoinOrderTask";

  public QcoinOrderTask(Context context, Intent intent) {
    // The cast throws ClassCastException unless the Context is an Activity, which is needed here
    // to register receivers and start activities.
    this.activity = ((Activity)context);
    this.intent = intent;
    QcoinUtil.setResFullPath("360sdk_res/res_"+ SDKVersion.SDK_NEW_VERSION_CODE+"_7.dat");
  }

  public void createOrder() {
    String[] cookies = CurrentUser.getCookies();
    if (cookies == null) {
      SdkLog.logDebug("GetRechargeQcoinOrderTask", "qtCookies is null");
      ToastUtil.showToastDefault(this.activity, "信息获取失败");
      return;
    }
    if (!TextUtils.isEmpty(cookies[0]))
      this.qCookie = cookies[0].substring(2);
    if (!TextUtils.isEmpty(cookies[1]))
      this.tCookie = cookies[1].substring(2);
    String qihooId = this.intent.getStringExtra("qihoo_user_id");
    String amount = this.intent.getStringExtra("amount");
    String appExt2 = this.intent.getStringExtra("app_ext_2");
    // Registering before the order process starts means a result broadcast cannot arrive while
    // nothing is listening; the suffix must match the one passed on the next line.
    registerResultReceiver("mg_is_caller");
    QcoinUtil.createOrderProcess(this.activity, formatAmount(amount), appExt2, "", "", qihooId, this.qCookie, this.tCookie, "mg_is_caller", "正在提交支付信息，请不要退出...");
  }

  private void registerResultReceiver(String actionSuffix) {
    // Only one receiver is registered at a time; if registration throws, the field is reset to
    // null so a later call can try again.
    if (this.receiver == null)
      try {
        IntentFilter filter = new IntentFilter(this.activity.getPackageName() + actionSuffix);
        this.receiver = new QcoinResultReceiver();
        // From targetSdk 34 a runtime receiver must say whether other apps may reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
          this.activity.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
          this.activity.registerReceiver(this.receiver, filter);
      } catch (Exception e) {
        e.printStackTrace();
        this.receiver = null;
      }
  }

  private void unregisterResultReceiver() {
    if (this.receiver != null)
      try {
        this.activity.unregisterReceiver(this.receiver);
        // Clearing the field lets the next createOrder register a fresh receiver; if
        // unregisterReceiver throws, the field keeps its old value.
        this.receiver = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

  public void setListener(ViewActionHandler listener) {
    this.listener = listener;
  }

  private String formatAmount(String amount) {
    // The parsed amount is rounded to a whole number and divided by 100, e.g. 1050 becomes "10.5"
    // and 1000 becomes "10.0".
    return String.valueOf(Math.round(FileUtils.parseAmount(amount)) / 100.0D);
  }

  private class QcoinResultReceiver extends BroadcastReceiver {
    private QcoinResultReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent broadcastIntent) {
      Bundle extras = broadcastIntent.getExtras();
      // The set-password and bind results share this action; only an order result is ours.
      if (extras == null || !extras.containsKey("create_order_state"))
        return;
      String pcErrorCode = extras.getString("pc_error_code");
      String ucErrorCode = extras.getString("uc_error_code");
      String errorMsg = extras.getString("error_msg");
      SdkLog.logWarn("GetRechargeQcoinOrderTask", "SetResultReceiver mPCErrorCode " + pcErrorCode);
      SdkLog.logWarn("GetRechargeQcoinOrderTask", "SetResultReceiver mUCErrorCode " + ucErrorCode);
      SdkLog.logWarn("GetRechargeQcoinOrderTask", "SetResultReceiver mErrorMsg " + errorMsg);
      // For this pc error code the ContainerActivity is opened with action_code 4009911 instead of
      // notifying the listener, and the order state is never read.
      if ("1008".equals(pcErrorCode)) {
        Intent containerIntent = new Intent();
        containerIntent.putExtra("action_code", 4009911);
        containerIntent.setFlags(536870912);
        containerIntent.setClassName(QcoinOrderTask.this.activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        QcoinOrderTask.this.activity.startActivity(containerIntent);
        QcoinOrderTask.this.unregisterResultReceiver();
        return;
      }
      int orderState = extras.getInt("create_order_state");
      String tradeId = extras.getString("qcoin_trade_id");
      SdkLog.logDebug("GetRechargeQcoinOrderTask", "createorderState:" + orderState);
      // Order state 0 sends nothing to the listener; any other state maps to key code 65314,
      // except 1100, which maps to 65313, e.g. state 1100 calls doAction(65313, null, tradeId).
      if (orderState != 0) {
        int keyCode = 65314;
        if (orderState == 1100) {
          keyCode = 65313;
        }
        SdkLog.logDebug("GetRechargeQcoinOrderTask", "tradeID:" + tradeId);
        SdkLog.logDebug("GetRechargeQcoinOrderTask", "keyCode:" + keyCode);
        if (QcoinOrderTask.this.listener != null)
          QcoinOrderTask.this.listener.doAction(keyCode, null, tradeId);
      }
      // Every handled order result, successful or not, ends the registration.
      QcoinOrderTask.this.unregisterResultReceiver();
    }
  }
}
