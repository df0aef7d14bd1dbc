package com.qihoo.gamecenter.sdk.suspend.floatconfig;

/**
 * 悬浮窗主要操作节点的TAG
 */
public class FloatTags {
    /**
     * 悬浮按钮调用日志TAG
     */
    private static final String OPS_TAG = "FloatOps";
}
