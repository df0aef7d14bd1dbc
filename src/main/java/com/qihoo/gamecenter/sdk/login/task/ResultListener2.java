package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;

public abstract interface ResultListener2
{
  public abstract void onResult(String paramString, Context paramContext);
}
