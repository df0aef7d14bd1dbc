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
  private Handler handler = new Handler();
  private GuidCallback callback = null;
  private boolean bindRequired = false;
  private boolean phoneRequired = false;
  private int flags = 0;
  private BroadcastReceiver bindReceiver = null;

  public ModifyInfoGuidTask(Context paramContext, boolean paramBoolean1, boolean paramBoolean2, int paramInt)
  {
    this.context = paramContext;
    this.bindRequired = paramBoolean1;
    this.phoneRequired = paramBoolean2;
    this.flags = paramInt;
  }

  private void handleGuidAction(String paramString)
  {
    // The bind-phone flow needs an activity; its result comes back through the bind_state
    // broadcast, which notifies the callback.
    if ((!TextUtils.isEmpty(paramString)) && (paramString.contains("bind_phone")) && (callbackAllowsBind()) && (this.context instanceof Activity))
    {
      showBindPhoneDialog(this.context);
      return;
    }
    notifyCallback(null);
  }

  public void checkAccountInfo(final String paramString, GuidCallback paramGuidCallback)
  {
    this.callback = paramGuidCallback;
    Thread localThread = new Thread(new Runnable()
    {
      public void run()
      {
        String str = AccountUrlBuilder.build(ModifyInfoGuidTask.this.context, paramString, "", CryptoUtils.getVersion());
        SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "get account info url = " + str);
        String res = OkHttpServerAgentWrap.request(ModifyInfoGuidTask.this.context, str);
        SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "get account info res = " + res);
        try
        {
          JSONObject jsonObject = new JSONObject(res);
          if (jsonObject.optInt("errno", -1) == 0)
          {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null)
            {
              boolean bindTip = BindUtils.isRefuseBind(ModifyInfoGuidTask.this.context);
              boolean loginFromReg = BindUtils.isFlagSet(ModifyInfoGuidTask.this.context, LoginSession.getUserId());
              String guidAction = "";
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
                    guidAction = new StringBuilder().append(guidAction).append("bind_phone|").toString();
                }
              }

              ModifyInfoGuidTask.this.postGuidAction(guidAction);
              return;
            }
          }
        }
        catch (Exception localException)
        {
          SdkLog.logError("Plugin.ModifyInfoGuidTask", "", localException);
        }
        ModifyInfoGuidTask.this.postGuidAction(null);
      }
    });
    localThread.start();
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

  private void showBindPhoneDialog(final Context paramContext)
  {
    String[] arrayOfString = LoginSession.getCookies();
    if ((arrayOfString == null) || (arrayOfString.length < 2))
      return;
    // cookie values without their two-character prefix
    String str1 = null;
    if ((!TextUtils.isEmpty(arrayOfString[0])) && (arrayOfString[0].length() > 2))
      str1 = arrayOfString[0].substring(2);
    String str2 = null;
    if ((!TextUtils.isEmpty(arrayOfString[1])) && (arrayOfString[1].length() > 2))
      str2 = arrayOfString[1].substring(2);
    if ((TextUtils.isEmpty(str1)) || (TextUtils.isEmpty(str2)))
      return;
    if (this.bindReceiver == null)
    {
      this.bindReceiver = new BroadcastReceiver()
      {
        public void onReceive(Context paramAnonymousContext, Intent paramAnonymousIntent)
        {
          Bundle localBundle = paramAnonymousIntent.getExtras();
          Object[] arrayOfObject = new Object[5];
          arrayOfObject[0] = localBundle.getString("pc_error_code");
          arrayOfObject[1] = " ucerrcode: ";
          arrayOfObject[2] = localBundle.getString("uc_error_code");
          arrayOfObject[3] = " errmsg: ";
          arrayOfObject[4] = localBundle.getString("error_msg");
          SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "onBindPhoneBroadcastReceive: pcerrcode: ", arrayOfObject[0], arrayOfObject[1], arrayOfObject[2], arrayOfObject[3], arrayOfObject[4]);
          int i = localBundle.getInt("bind_state");
          SdkLog.logDebug("Plugin.ModifyInfoGuidTask", "bindState: ", i);
          if (i != 0)
          {
            if (i == 1500)
            {
              BindUtils.setRefuseBind(paramAnonymousContext, true);
            }
            else if (i == 1600)
            {
              BindUtils.setRefuseBind(paramAnonymousContext, false);
              BindUtils.setFlag(paramAnonymousContext, LoginSession.getUserId(), false);
            }
            else if (i == 1700)
            {
              BindUtils.setRefuseBind(paramAnonymousContext, false);
              BindUtils.setFlag(paramAnonymousContext, LoginSession.getUserId(), true);
            }
            else if (i == 1800)
            {
              BindUtils.setRefuseBind(paramAnonymousContext, false);
              BindUtils.setFlag(paramAnonymousContext, LoginSession.getUserId(), false);
            }
            ModifyInfoGuidTask.this.notifyCallback(null);
          }
          try
          {
            paramAnonymousContext.unregisterReceiver(ModifyInfoGuidTask.this.bindReceiver);
          }
          catch (Throwable localThrowable)
          {
            localThrowable.printStackTrace();
          }
          ModifyInfoGuidTask.this.bindReceiver = null;
        }
      };
      try
      {
        IntentFilter localIntentFilter = new IntentFilter(paramContext.getPackageName() + "mg_is_caller");
        // The result is broadcast by this app only (qcoinpay sets the package), so the receiver
        // need not be exported; API 34 requires the flag.
        paramContext.registerReceiver(this.bindReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
      }
      catch (Throwable localThrowable)
      {
        localThrowable.printStackTrace();
      }
    }
    QcoinUtil.bindPhoneNunmber((Activity)paramContext, LoginSession.getUserId(), str1, str2, "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
  }

  private void notifyCallback(final JSONObject accountInfo) {
    if (this.callback == null)
      return;
    this.handler.post(new Runnable() {
      public void run() {
        ModifyInfoGuidTask.this.callback.onAccountInfo(accountInfo);
      }
    });
  }

  private boolean isFlagSet(int paramInt) {
    return CryptoUtils.hasFlag(this.flags, paramInt);
  }

  private boolean callbackAllowsBind() {
    boolean bool;
    if (this.callback != null)
      bool = this.callback.shouldContinue();
    else
      bool = true;
    return bool;
  }

  public static abstract interface GuidCallback
  {
    public abstract boolean isCanceled();

    public abstract void cancel();

    public abstract void onAccountInfo(JSONObject paramJSONObject);

    public abstract boolean shouldContinue();
  }
}
