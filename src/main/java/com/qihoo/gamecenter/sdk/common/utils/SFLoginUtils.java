package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Helpers that read a third-party login request from an Intent and gate each login type on its
 * LoginSwitchConfig switch. Every getter returns null, not an empty string, when the login type
 * does not apply or the extra is missing.
 */
public class SFLoginUtils
{
  public static final String SIM_LOGIN_NUMBER = "sin_login_number";
  public static final String SIM_LOGIN_TOKEN = "sim_login_token";
  public static final String SIM_LOGIN_GWAUTH = "sim_login_gwauth";
  public static final String SIM_LOGIN_SWITCHCODE = "sim_login_switchcode";
  private static final String TAG = "PluginSFLoginUtils";
  public static final String SF_LOGIN_FAILED = "sf_login_failed";
  public static final String SF_LOGIN_TYPE = "sf_login_type";
  public static final String CLOUD_LOGIN = "cloud_login";
  public static final String CLOUD_CTOKEN = "cloud_ctoken";
  public static final String HAIMAYUN = "haimayun";
  public static final String WEIXIN = "weixin";
  public static final String QQ = "qq";
  public static final String WEIXIN_CODE = "weixin_code";
  public static final String WEIXIN_ACCESS = "weixin_access";
  public static final String WEIXIN_OPENID = "weixin_openid";
  public static final String QQ_OPENID = "qq_openid";
  public static final String QQ_ACCESS = "qq_access";
  public static final String HAIMAYUN_CTOKEN = "haimayun_ctoken";
  /**
   * Request code used to tell the third-party login result apart from other activity results. Keep
   * it unchanged, because callers match on this exact value.
   */
  public static final int SF_LOGIN_REQUEST_CODE = -19930326;
  public static final String NOT_BOUND_MOBILE_MSG = "该账号未绑定360手机账号";
  public static final String NOT_BOUND_MOBILE_MSG_ALT = "该账号未绑定360手机账号";
  public static final String ERRNO_KEY = "errno";
  public static final String ERRMSG_KEY = "errmsg";
  public static final String STATUS_CODE_0 = "0";
  public static final String STATUS_CODE_1 = "1";
  public static final String STATUS_CODE_2 = "2";
  public static final String SIM_LOGIN_TYPE = "sim_login_type";
  public static final String CHINA_UNICOM = "china_um";
  public static final String CHINA_TELECOM = "china_ct";
  public static final String CHINA_MOBILE = "china_mb";

  /**
   * Returns true only when the intent carries a non-empty "sf_login_type" extra. A null intent, or
   * any exception while reading extras, gives false.
   */
  public static boolean isSFLogin2(Intent intent)
  {
    SdkLog.logDebug(TAG, "PluginSFLoginUtils  isSFLogin() !!!!");

    if (intent == null)
      return false;

    try
    {
      String qdwx = intent.getStringExtra("sf_login_type");
      SdkLog.logDebug(TAG, "PluginSFLoginUtils  qdwx=" + qdwx);

      return !TextUtils.isEmpty(qdwx);
    }
    catch (Exception e) {
    }
    // An exception while reading the extras is treated the same as no third-party login.
    return false;
  }

  /**
   * Returns the login type string itself, for example "weixin" or "qq", or null when there is
   * none.
   */
  public static String getSFLoginId(Intent intent)
  {
    SdkLog.logDebug(TAG, "PluginSFLoginUtils  sFLoginIDcard() !!!!");

    // This check also guards the null intent, so the getStringExtra call below never runs on null.
    if (isSFLogin2(intent))
    {
      try
      {
        String sfid = intent.getStringExtra("sf_login_type");
        SdkLog.logDebug(TAG, "PluginSFLoginUtils  sFLoginIDcard()  sfid=" + sfid);

        return !TextUtils.isEmpty(sfid) ? sfid : null;
      }
      catch (Exception e)
      {
      }
    }
    return null;
  }

  /**
   * Returns the WeChat login code only when WeChat login is switched on and the login type is
   * "weixin". Otherwise it returns null.
   */
  public static String getWxLoginCode2(Context paramContext, Intent paramIntent)
  {
    SdkLog.logDebug(TAG, "PluginSFLoginUtils  getWxLoginCode() !!!");

    if (isWxLogin(paramContext, paramIntent))
    {
      try
      {
        String str = paramIntent.getStringExtra("weixin_code");
        // the login code is a credential, so only its presence is logged
        SdkLog.logDebug(TAG, "PluginSFLoginUtils  getWxLoginCode() wxcode=" + (TextUtils.isEmpty(str) ? str : "***"));
        if (!TextUtils.isEmpty(str))
          return str;
      }
      catch (Exception localException)
      {
      }
    }
    return null;
  }

  /**
   * This is gated by the Haimayun switch, not by isQqLoginEnabled. Changing which switch is
   * checked changes when QQ extras are read.
   */
  public static boolean isQqLogin(Context paramContext, Intent paramIntent)
  {
    if (!isHaimayunLoginEnabled(paramContext)) {
      return false;
    }
    String str = getSFLoginId(paramIntent);
    // The isEmpty test is redundant with equals, but it keeps a null id from reaching the
    // comparison.
    return (!TextUtils.isEmpty(str)) && ("qq".equals(str));
  }

  /**
   * Requires both the open id and the access token. A QQ login with only one of them counts as
   * invalid.
   */
  public static boolean isQqLoginValid(Context paramContext, Intent paramIntent)
  {
    if (!isQqLogin(paramContext, paramIntent)) {
      return false;
    }
    return (!TextUtils.isEmpty(getQqOpenId(paramContext, paramIntent))) && (!TextUtils.isEmpty(getQqAccessToken(paramContext, paramIntent)));
  }

  public static boolean isWxLogin(Context paramContext, Intent paramIntent)
  {
    if (!isWxLoginEnabled(paramContext)) {
      return false;
    }
    String str = getSFLoginId(paramIntent);
    return (!TextUtils.isEmpty(str)) && ("weixin".equals(str));
  }

  public static boolean isWxLoginEnabled(Context paramContext)
  {
    // The default is 0, so WeChat login stays off unless the config explicitly stores 1.
    return LoginSwitchConfig.getWxLoginSwitch(paramContext, 0) == 1;
  }

  public static boolean isSimLoginEnabled(Context paramContext)
  {
    // SIM login is the only switch that defaults to 1, so it is on unless the config stores a
    // different value.
    return LoginSwitchConfig.getSimLoginSwitch(paramContext, 1) == 1;
  }

  public static boolean isCloudLoginEnabled(Context paramContext)
  {
    return LoginSwitchConfig.getCloudLoginSwitch(paramContext, 0) == 1;
  }

  /**
   * Each getter re-runs isQqLogin, so every call re-reads the switch and the intent.
   */
  public static String getQqOpenId(Context paramContext, Intent paramIntent)
  {
    boolean bool = isQqLogin(paramContext, paramIntent);
    if (bool)
      try
      {
        String str = paramIntent.getStringExtra("qq_openid");
        if (!TextUtils.isEmpty(str))
          return str;
      }
      catch (Exception localException)
      {
      }
    return null;
  }

  public static boolean isQqLoginEnabled(Context paramContext)
  {
    return LoginSwitchConfig.getQqLoginSwitch(paramContext, 0) == 1;
  }

  public static boolean isHaimayunLoginEnabled(Context paramContext)
  {
    return LoginSwitchConfig.getHaimayunLoginSwitch(paramContext, 0) == 1;
  }

  public static String getQqAccessToken(Context paramContext, Intent paramIntent)
  {
    boolean bool = isQqLogin(paramContext, paramIntent);
    if (bool)
      try
      {
        String str = paramIntent.getStringExtra("qq_access");
        if (!TextUtils.isEmpty(str))
          return str;
      }
      catch (Exception localException)
      {
      }
    return null;
  }

  /**
   * Carrier switches default to 0. Any stored value other than 1 means disabled.
   */
  public static boolean isChinaMobileEnabled(Context paramContext)
  {
    return LoginSwitchConfig.getChinaMobileSwitch(paramContext, 0) == 1;
  }

  public static boolean isChinaTelecomEnabled(Context paramContext)
  {
    return LoginSwitchConfig.getChinaTelecomSwitch(paramContext, 0) == 1;
  }

  public static boolean isChinaUnicomEnabled(Context paramContext)
  {
    return LoginSwitchConfig.getChinaUnicomSwitch(paramContext, 0) == 1;
  }
}
