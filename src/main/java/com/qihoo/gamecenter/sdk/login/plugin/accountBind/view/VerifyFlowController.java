package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import java.util.Map;

/**
 * 绑定手机流程的步骤控制：各步骤的对话框通过它切换到下一步。
 */
public interface VerifyFlowController {

    void switchTo(int state, Map<String, String> extras);

    void doSwitchTo(int state, int options, Map<String, String> extras);

    int getState();
}
