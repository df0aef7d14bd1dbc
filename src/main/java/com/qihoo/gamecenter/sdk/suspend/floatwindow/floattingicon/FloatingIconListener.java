package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.FloatMenuItem;

/**
 * 浮标的事件：菜单的展示与菜单项的点击
 */
public interface FloatingIconListener {

    /** 点击浮标展开了菜单，显示前面的菜单项 */
    int MENU_SHOWN = 1;

    /** 点击"更多"展开了其余菜单项 */
    int MENU_MORE_SHOWN = 4;

    /** 浮窗菜单打开 */
    int MENU_OPENED = 5;

    /**
     * 菜单展示事件：{@link #MENU_SHOWN}、{@link #MENU_MORE_SHOWN}、{@link #MENU_OPENED}
     */
    void onMenuAction(int type);

    /**
     * 点击了菜单项（不含"更多"）
     */
    void onFloatingIconClick(FloatMenuItem menuData);
}
