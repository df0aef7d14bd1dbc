package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestLogger
{
  public static AtomicBoolean testEnabled = new AtomicBoolean(false);

  public static void setTestEnabled(boolean paramBoolean)
  {
    testEnabled.set(paramBoolean);
  }

  // logs only in a cloud environment; once detected, the check is skipped afterwards
  public static void logTestMessage(Context paramContext, String paramString)
  {
    if (!testEnabled.get())
    {
      boolean bool = EmulatorUtils.isCloudEnvironment(paramContext);
      if (!bool)
      {
        setTestEnabled(false);
        return;
      }
      setTestEnabled(true);
    }
    SdkLog.logDebug("hyunTest", "" + paramString);
  }
}
