/*
 * Resolves an SDK version string by preferring the intent's insdk_version extra, then
 * CryptoUtils.getVersion(), and finally the literal "default" when both are null or empty.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import android.content.Intent;
import android.text.TextUtils;

public class SdkVersion
{
  public static final String DEFAULT_VERSION = "default";

  public static String getSdkVersion(Intent intent)
  {
    String insdkVersion = null;
    if (intent != null)
      insdkVersion = intent.getStringExtra("insdk_version");
    if (TextUtils.isEmpty(insdkVersion))
      insdkVersion = CryptoUtils.getVersion();
    if (TextUtils.isEmpty(insdkVersion))
      insdkVersion = "default";
    return insdkVersion;
  }
}
