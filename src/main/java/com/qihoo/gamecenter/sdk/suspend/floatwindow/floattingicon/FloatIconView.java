package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.FloatMenuItem;

import java.util.List;

/**
 * 接收 FloatConfig 生成的浮窗菜单，交给显示浮标的一方（{@link #onMenuConfReady}）。
 */
public abstract class FloatIconView {

    /**
     * 菜单已就绪：菜单项、请求和服务端的浮标配置（可为 null）
     */
    public abstract void onMenuConfReady(List<FloatMenuItem> items, FloatRequest request,
            FloatInfoRequest.FloatInfoResponse menuConf);

    /**
     * FloatConfig 生成菜单项后调用
     */
    public void showMenuItems(List<FloatMenuItem> items, FloatRequest pbean,
            FloatInfoRequest.FloatInfoResponse serverConfig) {
        onMenuConfReady(items, pbean, serverConfig);
    }
}
