/*
 * Contract for handling an action code on a view, with optional extras.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import android.view.View;

public abstract interface ViewActionHandler
{
  public abstract void doAction(int actionCode, View view, Object... extras);
}
