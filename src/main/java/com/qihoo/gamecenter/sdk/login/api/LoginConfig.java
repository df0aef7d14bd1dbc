package com.qihoo.gamecenter.sdk.login.api;

import android.content.res.Configuration;

/**
 * 登录参数，由 LoginUtils.buildLoginIntent 转成登录 Intent 的 extras。
 */
public class LoginConfig {

    /** 屏幕方向，取 Configuration.ORIENTATION_LANDSCAPE 或 ORIENTATION_PORTRAIT */
    public int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;

    /** 登录页面透明背景 */
    public boolean loginBgTransparent = false;

    /** 登录页面是否显示关闭按钮 */
    public boolean loginShowCloseIcon = false;

    /** 是否支持离线登录 */
    public boolean supportOffline = false;

    /** 是否显示开启/关闭自动登录的开关 */
    public boolean showAutologinSwitch = false;

    /** 有记住的账号时不显示界面，直接自动登录 */
    public boolean autologinNoui = false;

    /** 自动登录失败时是否显示登录界面 */
    public boolean showDlgOnFailedAutologin = false;

    /** 登录后不显示引导（如绑定手机） */
    public boolean hideGuide = false;

    /** 登录后引导的标记位，2 为绑定手机 */
    public int guideFlg = 2;

    /** 登录后不显示欢迎提示 */
    public boolean hideWellcom = false;

    public LoginConfig() {
    }
}
