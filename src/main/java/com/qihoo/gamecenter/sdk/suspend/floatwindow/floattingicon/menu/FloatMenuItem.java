package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu;

/**
 * 浮窗菜单项：菜单配置项（objParam）的序号、图标、排序值、文字和状态，或"更多"项（isMore）。
 */
public class FloatMenuItem {

    /** 配置项序号 */
    public int key;

    /** 图标地址，为空时显示默认图标 */
    public String icon;

    public int order;

    /** 菜单项的配置，点击时交给监听者（ConfigEntity） */
    public Object objParam;

    /** 菜单项文字 */
    public String text;

    public int status;

    /** "更多"项：点击后展开其余菜单项 */
    public boolean isMore;
}
