/*
 * Debug logging under the tag "hyunTest", enabled by a process-wide flag that callers set directly
 * or that the cloud-environment check sets on its first success.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestLogger
{
  public static AtomicBoolean testEnabled = new AtomicBoolean(false);

  public static void setTestEnabled(boolean enabled)
  {
    testEnabled.set(enabled);
  }

  // logs only in a cloud environment; once detected, the check is skipped afterwards
  public static void logTestMessage(Context context, String message)
  {
    if (!testEnabled.get())
    {
      boolean isCloud = EmulatorUtils.isCloudEnvironment(context);
      // Outside a cloud environment the flag stays false, so the check repeats on every call.
      if (!isCloud)
      {
        setTestEnabled(false);
        return;
      }
      setTestEnabled(true);
    }
    SdkLog.logDebug("hyunTest", "" + message);
  }
}
