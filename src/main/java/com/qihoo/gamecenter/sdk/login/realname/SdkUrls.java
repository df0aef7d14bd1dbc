package com.qihoo.gamecenter.sdk.login.realname;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * SDK 服务端地址与全局开关。
 * 不是 final 类：social.util.RelationConfig 继承它以共用这些常量。
 */
public class SdkUrls {

    private static final String TAG = "SdkUrls";

    /** 游戏盒子接口域名 */
    public static final String XGAMEBOX_HOST = "http://api.box.example";

    /** SDK 接口地址：浮窗配置、个人中心、引导、论坛、激活码等接口都在它下面 */
    public static final String API_HOST = XGAMEBOX_HOST + "/10";

    /** 与 API_HOST 相同，浮窗菜单使用的名字 */
    public static final String BASE_HOST = API_HOST;

    /** 与 API_HOST 相同，论坛地址请求使用的名字 */
    public static final String BASE_URL = API_HOST;

    /** 用户类接口（激活码检查、内测信息）的地址 */
    public static String userServerUrl = API_HOST;

    /** SDK 是否带支付模块，为 false 时 SocialDispatcher 不创建支付分发器 */
    public static boolean PAY_ENABLED = true;

    /** 登录后是否由支付模块预取（PayDispatcher → PrefetchModule，它也运行 support 的 PrefetchTask）；false 时只运行 PrefetchTask */
    public static boolean USE_PLUGIN_PAY = true;

    /** 返回给游戏的 JSON 使用 errno/errmsg（true）还是 error_code/error_msg（false） */
    public static boolean errnoJsonFormat = true;

    /** 由 LoginApi.setSdkConfig 设置：是否信任对方的 SSL 证书 */
    public static boolean trustEachOtherSsl = false;

    /** 登录请求是否信任所有证书 */
    public static boolean trustAll = false;

    /**
     * SDK 的界面按固定字号排版，系统字体缩放会把文字撑出控件，这里把当前 Activity 的字体缩放还原为 1。
     */
    public static void setupFontSize(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Resources res = activity.getResources();
            Configuration config = res.getConfiguration();
            if (config.fontScale != 1.0f) {
                SdkLog.logDebug(TAG, "reset font scale ", config.fontScale);
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "setupFontSize error!", e);
        }
    }
}
