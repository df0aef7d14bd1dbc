package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

/**
 * 绑定手机界面里用作视图 id 的常量（取 ordinal）。
 */
public enum ViewId {
    MAIN_LAYOUT_ID
}
