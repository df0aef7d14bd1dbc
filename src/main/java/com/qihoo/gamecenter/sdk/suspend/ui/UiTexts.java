/*
 * Holds string constants: a few Chinese messages shown to the user, the key "on_off", and many
 * letter-named constants in groups.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

/**
 * Every field is a final String set from a literal, so the compiler copies each value into the
 * classes that use it, and changing one means rebuilding them.
 */
public class UiTexts {

    // ==================== A-Z空白文本 ====================
    public static final String textEmptyA = "";

    public static final String textEmptyB = "";


    public static final String textEmptyC = "";

    public static final String textEmptyD = "";
    public static final String textEmptyE = "";

    public static final String textEmptyF = "";
    public static final String textEmptyG = "";


    public static final String textEmptyH = "";

    public static final String textEmptyI = "";

    public static final String textEmptyJ = "";


    public static final String textEmptyK = "";

    public static final String textEmptyL = "";


    public static final String textEmptyM = "";

    public static final String textEmptyN = "";

    public static final String textEmptyO = "";

    public static final String textEmptyP = "";

    public static final String textEmptyQ = "";

    public static final String textEmptyR = "";

    // ==================== 开关文本 ====================
    public static final String onOffKey = "on_off";

    /** 显示所有浮层文本: "显示所有浮层" */
    public static final String textShowAllFloat = "显示所有浮层";
    /**
     * The text says that once the feature is turned off, it has to be turned back on from another
     * settings screen; it is about re-enabling, not logging in. Non-ASCII literals like this one
     * come through intact only if the source is compiled with the encoding it is saved in, and a
     * mismatch garbles the text the user sees.
     */
    public static final String textReloginHint = "关闭后需要去手游大厅设置内重新开启";

    public static final String textEmptyU = "";
    public static final String textEmptyV = "";
    public static final String textEmptyW = "";
    public static final String textEmptyX = "";

    // ==================== 网络状态文本 ====================
    /** 网络状态不佳提示 */
    public static final String textNetworkPoor = "网络状态不佳，请稍后再试...";

    public static final String textEmptyZ = "";

    // ==================== a0-z0空白文本 ====================
    public static final String textEmptyLowerA = "";
    public static final String textEmptyLowerA0 = "";
    public static final String textEmptyLowerB = "";

    /** 登录提示文本 */
    public static final String textLoginBenefit = "登录后享受更多私人定制的服务";

    public static final String textEmptyLowerC = "";
    public static final String textEmptyLowerC0 = "";
    public static final String textEmptyLowerD = "";
    public static final String textEmptyLowerD0 = "";
    public static final String textEmptyLowerE = "";

    /** 未获取用户信息提示 */
    public static final String textUserInfoMissing = "尚未获取用户信息";

    public static final String textEmptyLowerF = "";
    public static final String textEmptyLowerF0 = "";
    public static final String textEmptyLowerG = "";
    public static final String textEmptyLowerG0 = "";
    public static final String textEmptyLowerH = "";


    /** 网络环境不通提示 */
    public static final String textNetworkUnavailable = "网络环境不通，请检查后重试";

    public static final String textEmptyLowerI = "";

    public static final String textEmptyLowerI0 = "";


    public static final String textEmptyLowerJ = "";

    public static final String textEmptyLowerK = "";
    public static final String textEmptyLowerL = "";

    public static final String textEmptyLowerM = "";
    public static final String textEmptyLowerN = "";

    public static final String textEmptyLowerO = "";

    public static final String textEmptyLowerP = "";

    public static final String textEmptyLowerQ = "";
    public static final String textEmptyLowerR = "";
    public static final String textEmptyLowerS = "";
    public static final String textEmptyLowerT = "";
    public static final String textEmptyLowerU = "";

    public static final String textEmptyLowerV = "";

    public static final String textEmptyLowerW = "";
    public static final String textEmptyLowerX = "";
    public static final String textEmptyLowerZ = "";
}
