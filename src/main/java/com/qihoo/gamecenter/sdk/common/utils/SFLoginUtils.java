/*
 * Reads third-party login data carried as Intent extras and checks remote login switches before
 * using it. The extra "sf_login_type" names the login kind; getSFLoginId returns it, and the
 * WeChat and QQ helpers compare it with "weixin" or "qq" after their switch check, then read the
 * credential extras. Each switch check asks LoginSwitchConfig for a value and treats only 1 as on.
 * Exceptions raised while reading extras are swallowed and turn into false or null.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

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
   * True when the login type extra holds any non-empty string; a null intent returns false after
   * the entry log, and an exception while reading extras also yields false.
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
    return false;
  }

  public static String getSFLoginId(Intent intent)
  {
    SdkLog.logDebug(TAG, "PluginSFLoginUtils  sFLoginIDcard() !!!!");

    // isSFLogin2 already reads the same extra, so this second read only turns an empty value into
    // null; for sf_login_type "weixin" it returns "weixin".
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

  public static String getWxLoginCode2(Context context, Intent intent)
  {
    SdkLog.logDebug(TAG, "PluginSFLoginUtils  getWxLoginCode() !!!");

    // Requires the WeChat switch to read 1 and the login type to be "weixin"; otherwise no extra
    // is read and null comes back.
    if (isWxLogin(context, intent))
    {
      try
      {
        String wxCode = intent.getStringExtra("weixin_code");
        // the login code is a credential, so only its presence is logged
        SdkLog.logDebug(TAG, "PluginSFLoginUtils  getWxLoginCode() wxcode=" + (TextUtils.isEmpty(wxCode) ? wxCode : "***"));
        if (!TextUtils.isEmpty(wxCode))
          return wxCode;
      }
      catch (Exception e)
      {
      }
    }
    return null;
  }

  public static boolean isQqLogin(Context context, Intent intent)
  {
    // Gated by the haimayun switch; with that switch at 1 and sf_login_type "qq" this returns
    // true.
    if (!isHaimayunLoginEnabled(context)) {
      return false;
    }
    String loginId = getSFLoginId(intent);
    return (!TextUtils.isEmpty(loginId)) && ("qq".equals(loginId));
  }

  public static boolean isQqLoginValid(Context context, Intent intent)
  {
    if (!isQqLogin(context, intent)) {
      return false;
    }
    // Both the openid and the access token extras must be non-empty; each getter repeats the QQ
    // check, so the switch is read three times per call.
    return (!TextUtils.isEmpty(getQqOpenId(context, intent))) && (!TextUtils.isEmpty(getQqAccessToken(context, intent)));
  }

  public static boolean isWxLogin(Context context, Intent intent)
  {
    if (!isWxLoginEnabled(context)) {
      return false;
    }
    String loginId = getSFLoginId(intent);
    return (!TextUtils.isEmpty(loginId)) && ("weixin".equals(loginId));
  }

  public static boolean isWxLoginEnabled(Context context)
  {
    // Only a switch value of exactly 1 enables; any other number, such as 2, counts as off.
    return LoginSwitchConfig.getWxLoginSwitch(context, 0) == 1;
  }

  public static boolean isSimLoginEnabled(Context context)
  {
    // This is the one switch read here with 1 as its second argument, where the others pass 0.
    return LoginSwitchConfig.getSimLoginSwitch(context, 1) == 1;
  }

  public static boolean isCloudLoginEnabled(Context context)
  {
    return LoginSwitchConfig.getCloudLoginSwitch(context, 0) == 1;
  }

  public static String getQqOpenId(Context context, Intent intent)
  {
    boolean qqLogin = isQqLogin(context, intent);
    // Returns the openid only after isQqLogin passes; an empty extra becomes null, matching
    // getQqAccessToken.
    if (qqLogin)
      try
      {
        String openId = intent.getStringExtra("qq_openid");
        if (!TextUtils.isEmpty(openId))
          return openId;
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static boolean isQqLoginEnabled(Context context)
  {
    return LoginSwitchConfig.getQqLoginSwitch(context, 0) == 1;
  }

  public static boolean isHaimayunLoginEnabled(Context context)
  {
    return LoginSwitchConfig.getHaimayunLoginSwitch(context, 0) == 1;
  }

  public static String getQqAccessToken(Context context, Intent intent)
  {
    boolean qqLogin = isQqLogin(context, intent);
    if (qqLogin)
      try
      {
        String accessToken = intent.getStringExtra("qq_access");
        if (!TextUtils.isEmpty(accessToken))
          return accessToken;
      }
      catch (Exception e)
      {
      }
    return null;
  }

  public static boolean isChinaMobileEnabled(Context context)
  {
    return LoginSwitchConfig.getChinaMobileSwitch(context, 0) == 1;
  }

  public static boolean isChinaTelecomEnabled(Context context)
  {
    return LoginSwitchConfig.getChinaTelecomSwitch(context, 0) == 1;
  }

  public static boolean isChinaUnicomEnabled(Context context)
  {
    return LoginSwitchConfig.getChinaUnicomSwitch(context, 0) == 1;
  }
}
