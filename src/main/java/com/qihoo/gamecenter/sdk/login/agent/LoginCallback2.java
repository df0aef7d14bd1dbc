/*
 * Callback reporting a success flag together with an action flag string.
 */
package com.qihoo.gamecenter.sdk.login.agent;

public interface LoginCallback2 {
    /**
     * @param isSuccess 是否成功
     */
    public void onResult(boolean isSuccess, String actionFlg);
}
