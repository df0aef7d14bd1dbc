/*
 * Groups fixed values in nested holders: a notice text, an empty default, string keys for extras,
 * and in FloatCodes type strings, bare names, map keys and integer codes. All members are static
 * final constants with no behaviour. Several integer codes share a value with another constant, so
 * code that compares them cannot tell them apart.
 */
package com.qihoo.gamecenter.sdk.suspend.constants;

public class SuspendConfig {

    /**
     * A fixed non-ASCII notice string used verbatim; keep it one literal.
     */
    public static final String NOTICE = "海量礼包代金券在等待，详情请在设置中打开：显示【悬浮窗】";

    public static class DefaultValues {
        /**
         * An explicit empty-string default, as opposed to null.
         */
        public static final String EMPTY = "";
    }

    public static class ExtraKeys {
        // APPID, APPKEY
        public static final String APP_ID = "QHOPENSDK_APPID";
        public static final String APP_KEY = "QHOPENSDK_APPKEY";

        // local package name and version
        public static final String LOCAL_PACKNAME = "qlocalPackname";
        public static final String LOCAL_VERSION = "qlocalVersion";

        /**
         * Case-sensitive key strings, spelled exactly as they are read.
         */
        public static final String FQ_T = "fQt";
        public static final String FQ_ID = "fQid";

        public static final String LOGIN_PKG_NAME = "loginPkgname";

    }

    public static class FloatCodes {

        /**
         * Every *_TYPE value below begins with float_ except ALARM_CLOCK_TYPE, while the *_NAME
         * values are bare words.
         */
        public static final String LIST_TYPE = "float_list";
        public static final String INVITE_TYPE = "float_invite";
        public static final String HOT_GAME_TYPE = "float_hotgame";
        public static final String GIFT_TYPE = "float_gift";
        public static final String MINE_TYPE = "float_mine";
        public static final String PERSONAL_TYPE = "float_personal";
        public static final String QINJIA_TYPE = "float_qinjia";
        public static final String GUIDES_TYPE = "float_guides";
        public static final String LIVE_TYPE = "float_live";
        public static final String ACTIVITY_FLOAT_TYPE = "float_activity";
        public static final String WALLET_FLOAT_TYPE = "float_wallet";
        public static final String BOARD_TYPE = "float_board";
        public static final String MSG_TYPE = "float_msg";
        public static final String MYGIFT_MORE_TYPE = "float_mygift_more";
        public static final String WALLET_NAME = "wallet";
        public static final String SERVICE_NAME = "service";
        public static final String ACTIVITY_NAME = "activity";
        public static final String GIFT_NAME = "gift";
        public static final String BBS_NAME = "bbs";
        public static final String VMALL_NAME = "vmall";
        public static final String WEBVIEW_NAME = "webview";
        public static final String GOLD_NAME = "gold";
        /**
         * A class name held as a string, so renaming or moving that class will not update it.
         */
        public static final String CONTAINER_ACTIVITY_CLASS = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
        public static final String FRIEND_NAME = "friend";
        public static final String FLOAT_BBS_TYPE = "float_bbs";
        public static final String OFFICIAL_SITE_NAME = "officialsite";
        public static final String STRATEGY_NAME = "strategy";
        public static final String SHARE_TYPE = "float_share";
        public static final String SPEEDUP_TYPE = "float_speedup";
        public static final String ALARM_CLOCK_TYPE = "alarm_clock";
        public static final String SETTING_TYPE = "float_setting";


        public static final String SCREEN_ORIENTATION_KEY = "screen_orientation";
        public static final String FUNCTION_CODE_KEY = "function_code";
        /**
         * Holds the same text as FUNCTION_CODE_KEY, so both address the same key.
         */
        public static final String FUNCTION_CODE_KEY2 = "function_code";
        public static final String URL_KEY = "url";
        public static final String PARAMS_KEY = "params";

        /**
         * Each CODE_n holds n written in hex, e.g. 0x20f is 2*256+15 = 527.
         */
        public static final int CODE_527 = 0x20f;
        /**
         * CODE_256 to CODE_271 run one after another, 0x100 to 0x10f.
         */
        public static final int CODE_256 = 0x100;
        public static final int CODE_257 = 0x101;
        public static final int CODE_258 = 0x102;
        public static final int CODE_259 = 0x103;
        public static final int CODE_260 = 0x104;
        public static final int CODE_261 = 0x105;
        public static final int CODE_262 = 0x106;
        public static final int CODE_263 = 0x107;
        public static final int CODE_264 = 0x108;
        public static final int CODE_265 = 0x109;
        public static final int CODE_266 = 0x10a;
        public static final int CODE_267 = 0x10b;
        public static final int CODE_268 = 0x10c;
        public static final int CODE_269 = 0x10d;
        public static final int CODE_270 = 0x10e;
        public static final int CODE_271 = 0x10f;

        /**
         * Holds the number named in the constant, here -2 and below 1.
         */
        public static final int VALUE_NEG_2 = -2;
        public static final int VALUE_1 = 1;


        /**
         * Written in decimal, unlike the hex codes around it.
         */
        public static final int CODE_90000 = 90000;

        /**
         * Each _B constant equals the one without the suffix; CODE_257_B and CODE_257 are both
         * 0x101.
         */
        public static final int CODE_257_B = 0x101;
        /**
         * 0x809 is 8*256+9 = 2057; the other 0x8xx codes decode the same way.
         */
        public static final int CODE_2057 = 0x809;
        public static final int CODE_2057_B = 0x809;
        public static final int CODE_2059 = 0x80b;
        public static final int CODE_2059_B = 0x80b;
        public static final int CODE_2061 = 0x80d;
        public static final int CODE_2062 = 0x80e;
        public static final int CODE_2068 = 0x814;
        public static final int CODE_2069 = 0x815;
        public static final int CODE_2069_B = 0x815;
        public static final int CODE_2081 = 0x821;
        public static final int CODE_2073 = 0x819;
        public static final int CODE_2074 = 0x81a;
        public static final int CODE_2075 = 0x81b;
        public static final int CODE_2049 = 0x801;
        public static final int CODE_2049_B = 0x801;
    }

}
