/*
 * Receives an async task's string result together with its context.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;

public abstract interface ResultListener2
{
  public abstract void onResult(String result, Context context);
}
