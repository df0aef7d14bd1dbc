/*
 * Checks the signed-in account and, when warranted, guides the user to bind a phone number.
 * checkAccountInfo fetches account info on a new thread, derives a guide action from the response
 * and local bind preferences, and posts it to a Handler. handleGuidAction then either launches the
 * bind-phone flow or notifies the callback directly. A broadcast carries the bind result; it
 * updates the bind preferences, notifies the callback and unregisters itself. Every notification
 * is posted to the handler and passes a null account object.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.account.AccountUrlBuilder;
import com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class ModifyInfoGuidTask
{
  private static final String TAG = "Plugin.ModifyInfoGuidTask";
  private Context context;
  /**
   * Bound to the looper of the thread that constructs the task, so guide actions and callbacks run
   * on that thread, which must have a looper.
   */
  private Handler handler = new Handler();
  private GuidCallback callback = null;
  private boolean bindRequired = false;
  private boolean phoneRequired = false;
  /**
   * Tested through CryptoUtils.hasFlag; the value 2 enables the bind-phone check.
   */
  private int flags = 0;
  /**
   * Non-null only while a bind-result receiver is registered, so a second one is not registered.
   */
  private BroadcastReceiver bindReceiver = null;

  public ModifyInfoGuidTask(Context hostContext, boolean requireBind, boolean requirePhone, int guidFlags)
  {
    this.context = hostContext;
    this.bindRequired = requireBind;
    this.phoneRequired = requirePhone;
    this.flags = guidFlags;
  }

  private void handleGuidAction(String guidAction)
  {
    // The bind-phone flow needs an activity; its result comes back through the bind_state
    // broadcast, which notifies the callback; without the session cookies it is notified at once.
    if ((!TextUtils.isEmpty(guidAction)) && (guidAction.contains("bind_phone")) && (callbackAllowsBind()) && (this.context instanceof Activity))
    {
      showBindPhoneDialog(this.context);
      return;
    }
    notifyCallback(null);
  }

  public void checkAccountInfo(final String account, GuidCallback guidCallback)
  {
    // Stored before the thread starts so the posted steps can read it; a later call replaces the
    // callback for any pending result.
    this.callback = guidCallback;
    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        String url = AccountUrlBuilder.build(ModifyInfoGuidTask.this.context, account, "", CryptoUtils.getVersion());
        SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "get account info url = " + url);
        String res = OkHttpServerAgentWrap.request(ModifyInfoGuidTask.this.context, url);
        SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "get account info res = " + res);
        try
        {
          JSONObject jsonObject = new JSONObject(res);
          // A missing errno reads as -1, so it fails like any nonzero value and falls through to
          // the null action below.
          if (jsonObject.optInt("errno", -1) == 0)
          {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null)
            {
              boolean bindTip = BindUtils.isRefuseBind(ModifyInfoGuidTask.this.context);
              boolean loginFromReg = BindUtils.isFlagSet(ModifyInfoGuidTask.this.context, LoginSession.getUserId());
              String guidAction = "";
              // A prompt is considered only if binding was not refused, the per-user flag for the
              // current user is clear, and the value 2 is set in flags.
              if ((!bindTip) && (!loginFromReg) && (ModifyInfoGuidTask.this.isFlagSet(2)))
              {
                boolean boundPhone = false;
                JSONObject secmobile = data.optJSONObject("secmobile");
                if ((secmobile != null) && (!TextUtils.isEmpty(secmobile.optString("number", null))))
                {
                    boundPhone = true;
                }
                if(!boundPhone)
                {
                    // The action is a pipe-terminated list; handleGuidAction only checks whether
                    // it contains bind_phone.
                    guidAction = new StringBuilder().append(guidAction).append("bind_phone|").toString();
                }
              }

              ModifyInfoGuidTask.this.postGuidAction(guidAction);
              return;
            }
          }
        }
        catch (Exception e)
        {
          SdkLog.logError("Plugin.ModifyInfoGuidTask", "", e);
        }
        // Reached on a nonzero errno, on missing data, or on any exception while parsing, such as
        // a malformed response.
        ModifyInfoGuidTask.this.postGuidAction(null);
      }
    });
    thread.start();
  }

  private void postGuidAction(final String guidAction)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        ModifyInfoGuidTask.this.handleGuidAction(guidAction);
      }
    });
  }

  private void showBindPhoneDialog(final Context activityContext)
  {
    String[] cookies = LoginSession.getCookies();
    // At least two cookies are needed, because the first and second become the two tokens for the
    // bind call.
    if ((cookies == null) || (cookies.length < 2))
    {
      notifyCallback(null);
      return;
    }
    // cookie values without their two-character prefix
    String qCookie = null;
    // A cookie of two characters or fewer yields null; for example, xyabc gives abc but xy gives
    // nothing.
    if ((!TextUtils.isEmpty(cookies[0])) && (cookies[0].length() > 2))
      qCookie = cookies[0].substring(2);
    String tCookie = null;
    if ((!TextUtils.isEmpty(cookies[1])) && (cookies[1].length() > 2))
      tCookie = cookies[1].substring(2);
    if ((TextUtils.isEmpty(qCookie)) || (TextUtils.isEmpty(tCookie)))
    {
      notifyCallback(null);
      return;
    }
    if (this.bindReceiver == null)
    {
      this.bindReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context receiverContext, Intent intent)
        {
          Bundle extras = intent.getExtras();
          Object[] logArgs = new Object[5];
          logArgs[0] = extras.getString("pc_error_code");
          logArgs[1] = " ucerrcode: ";
          logArgs[2] = extras.getString("uc_error_code");
          logArgs[3] = " errmsg: ";
          logArgs[4] = extras.getString("error_msg");
          SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "onBindPhoneBroadcastReceive: pcerrcode: ", logArgs[0], logArgs[1], logArgs[2], logArgs[3], logArgs[4]);
          // getInt returns 0 when the extra is absent; a zero state leaves the callback
          // un-notified but still unregisters below.
          int bindState = extras.getInt("bind_state");
          SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "bindState: ", bindState);
          if (bindState != 0)
          {
            // State 1500 marks binding refused; 1600 and 1800 clear both the refusal and the
            // user's flag; 1700 clears the refusal and sets the flag; other nonzero states only
            // notify.
            if (bindState == 1500)
            {
              BindUtils.setRefuseBind(receiverContext, true);
            }
            else if (bindState == 1600)
            {
              BindUtils.setRefuseBind(receiverContext, false);
              BindUtils.setFlag(receiverContext, LoginSession.getUserId(), false);
            }
            else if (bindState == 1700)
            {
              BindUtils.setRefuseBind(receiverContext, false);
              BindUtils.setFlag(receiverContext, LoginSession.getUserId(), true);
            }
            else if (bindState == 1800)
            {
              BindUtils.setRefuseBind(receiverContext, false);
              BindUtils.setFlag(receiverContext, LoginSession.getUserId(), false);
            }
            ModifyInfoGuidTask.this.notifyCallback(null);
          }
          try
          {
            // The receiver is one-shot: it unregisters and clears the field so the next bind flow
            // registers a fresh one.
            receiverContext.unregisterReceiver(ModifyInfoGuidTask.this.bindReceiver);
          }
          catch (Throwable t)
          {
            t.printStackTrace();
          }
          ModifyInfoGuidTask.this.bindReceiver = null;
        }
      };
      try
      {
        // The action is the package name followed by mg_is_caller, the same suffix passed to
        // bindPhoneNunmber below.
        IntentFilter filter = new IntentFilter(activityContext.getPackageName() + "mg_is_caller");
        // The result is broadcast by this app only (qcoinpay sets the package), so the receiver
        // need not be exported; API 34 requires the flag.
        activityContext.registerReceiver(this.bindReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    // Runs whether or not registration succeeded; the Activity cast holds because handleGuidAction
    // checks instanceof first.
    QcoinUtil.bindPhoneNunmber((Activity)activityContext, LoginSession.getUserId(), qCookie, tCookie, "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
  }

  private void notifyCallback(final JSONObject accountInfo) {
    if (this.callback == null)
      return;
    // Posted even when already on the handler thread, so onAccountInfo always runs after the
    // current step returns.
    this.handler.post(new Runnable() {
      public void run() {
        ModifyInfoGuidTask.this.callback.onAccountInfo(accountInfo);
      }
    });
  }

  private boolean isFlagSet(int flag) {
    return CryptoUtils.hasFlag(this.flags, flag);
  }

  private boolean callbackAllowsBind() {
    boolean allowed;
    if (this.callback != null)
      allowed = this.callback.shouldContinue();
    else
      allowed = true;
    return allowed;
  }

  public static abstract interface GuidCallback
  {
    public abstract boolean isCanceled();

    public abstract void cancel();

    public abstract void onAccountInfo(JSONObject accountInfo);

    public abstract boolean shouldContinue();
  }
}
