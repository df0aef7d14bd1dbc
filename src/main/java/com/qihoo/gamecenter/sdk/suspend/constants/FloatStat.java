/*
 * Holds statistic event names and one report method that forwards an event to StatBroadcastHelper.
 * Each EVENT_ constant is EVENT_PREFIX plus a lower-case suffix, so every name begins with
 * "360FloatSdk_". The prefix constants at the end repeat that text as literals and end with an
 * underscore.
 */
package com.qihoo.gamecenter.sdk.suspend.constants;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.floatmenu.StatBroadcastHelper;

/**
 * 数据统计
 */
public class FloatStat {

    /**
     * Changing this renames every EVENT_ constant at once, but not the literal prefixes at the end
     * of the class.
     */
    public static final String EVENT_PREFIX = "360FloatSdk_";

    public static final String EVENT_GUID_DIALOG_SHOWED = EVENT_PREFIX + "guid_dialog_showed";
    public static final String EVENT_GUID_DIALOG_CLICK_OPEN = EVENT_PREFIX + "guid_dialog_click_open";
    /**
     * Unlike the other names in this group, this one ends with an underscore.
     */
    public static final String EVENT_GUID_DIALOG_CLICK_CANCEL= EVENT_PREFIX + "guid_dialog_click_cancel_";
    public static final String EVENT_GUID_DIALOG_STEP_SHOW = EVENT_PREFIX + "guid_dialog_step_show";
    public static final String EVENT_GUID_DIALOG_STEP_CLICKED = EVENT_PREFIX + "guid_dialog_step_clicked";


    //红包相关事件
    public static final String EVENT_HONGBAO_SHOWED = EVENT_PREFIX + "hongbao_showed";
    public static final String EVENT_HONGBAO_CLICKED = EVENT_PREFIX + "hongbao_clicked";
    public static final String EVENT_HONGBAO_CHECKED = EVENT_PREFIX + "hongbao_checked";
    public static final String EVENT_HONGBAO_SHOW_RESULT = EVENT_PREFIX + "hongbao_show_result";
    //皮肤相关事件
    public static final String EVENT_SKIN_CHECKED = EVENT_PREFIX + "skin_checked";              //皮肤查看
    public static final String EVENT_SKIN_CONFIGED = EVENT_PREFIX + "skin_configed";                //皮肤设置
    //设置-关闭
    public static final String EVENT_SETTING_CLOSE_HONGBAO = EVENT_PREFIX + "setting_close_hongbao";
    public static final String EVENT_SETTING_CLOSE_SPEEDUP = EVENT_PREFIX + "setting_close_speedup";
    public static final String EVENT_SETTING_CLOSE_LOGIN = EVENT_PREFIX + "setting_close_login";

    public static final String EVENT_LOGINED_PERSONAL = EVENT_PREFIX + "logined_personal";
    public static final String EVENT_UNLOGINED_PERSONAL = EVENT_PREFIX + "unlogined_personal";

    public static final String EVENT_PROFILE_LOGIN_CLICK = EVENT_PREFIX + "profile_login_click";
    public static final String EVENT_FULI_LOGIN_CLICK = EVENT_PREFIX + "fuli_login_click";
    public static final String EVENT_PERSONAL_LOGIN_SUCCEED = EVENT_PREFIX + "personal_login_succeed";
    public static final String EVENT_PERSONAL_LOGIN_FAILED = EVENT_PREFIX + "personal_login_failed";

    public static final String EVENT_CLICK_MORE = EVENT_PREFIX + "click_more";
    public static final String EVENT_CLICK_VIEW = EVENT_PREFIX + "click_view";


    /**
     * Click and show names exist for both mygifts_more and mygifts_more_new, as separate events.
     */
    public static final String EVENT_CLICK_MYGIFTS_MORE = EVENT_PREFIX + "click_mygifts_more";
    public static final String EVENT_CLICK_MYGIFTS_MORE_NEW = EVENT_PREFIX + "click_mygifts_more_new";
    public static final String EVENT_SHOW_MYGIFTS_MORE_NEW = EVENT_PREFIX + "show_mygifts_more_new";
    public static final String EVENT_CLICK_MYGIFTS_USENOTE = EVENT_PREFIX + "click_mygifts_usenote";

    public static final String EVENT_CLICK_BBS = EVENT_PREFIX + "click_bbs";
    public static final String EVENT_CLICK_GIFT = EVENT_PREFIX + "click_gift";
    public static final String EVENT_CLICK_FRIENDS = EVENT_PREFIX + "click_friends";
    public static final String EVENT_CLICK_SHARE = EVENT_PREFIX + "click_share";
    public static final String EVENT_CLICK_MSG = EVENT_PREFIX + "click_msg";
    public static final String EVENT_CLICK_SERVICE = EVENT_PREFIX + "click_service";
    public static final String EVENT_CLICK_PAYSALE = EVENT_PREFIX + "click_paysale";
    public static final String EVENT_CLICK_GOLD = EVENT_PREFIX + "click_gold";
    public static final String EVENT_CLICK_VIP = EVENT_PREFIX + "click_vip";
    public static final String EVENT_CLICK_ACTIVITIES = EVENT_PREFIX + "click_activities";

    public static final String EVENT_CLICK_OFFICIAL_WEBSITE = EVENT_PREFIX + "click_official_website";
    public static final String EVENT_CLICK_STRATEGY = EVENT_PREFIX + "click_strategy";
    public static final String EVENT_CLICK_TAB_VIP = EVENT_PREFIX + "click_tab_vip";



    /**
     * Each name from bbs to strategy in the click_ group above has a show_ twin here, e.g.
     * click_bbs and show_bbs.
     */
    public static final String EVENT_SHOW_BBS = EVENT_PREFIX + "show_bbs";
    public static final String EVENT_SHOW_GIFT = EVENT_PREFIX + "show_gift";
    public static final String EVENT_SHOW_FRIENDS = EVENT_PREFIX + "show_friends";
    public static final String EVENT_SHOW_SHARE = EVENT_PREFIX + "show_share";
    public static final String EVENT_SHOW_MSG = EVENT_PREFIX + "show_msg";
    public static final String EVENT_SHOW_SERVICE = EVENT_PREFIX + "show_service";
    public static final String EVENT_SHOW_PAYSALE = EVENT_PREFIX + "show_paysale";
    public static final String EVENT_SHOW_GOLD = EVENT_PREFIX + "show_gold";
    public static final String EVENT_SHOW_VIP = EVENT_PREFIX + "show_vip";
    public static final String EVENT_SHOW_ACTIVITIES = EVENT_PREFIX + "show_activities";

    public static final String EVENT_SHOW_OFFICIAL_WEBSITE = EVENT_PREFIX + "show_official_website";
    public static final String EVENT_SHOW_STRATEGY = EVENT_PREFIX + "show_strategy";
    public static final String EVENT_SHOW_MYGIFTS_MORE = EVENT_PREFIX + "show_mygifts_more";

    /**
     * Takes the event first but passes the suffix first to sendStatBroadcast, so keep the argument
     * order in mind when changing either signature.
     */
    public static void report(String event, String suffix, Context context) {
        StatBroadcastHelper.sendStatBroadcast(suffix, event, context);
    }

    /**
     * These begin with the same text as EVENT_PREFIX; for example, CLICK_PREFIX + "bbs" gives
     * exactly the value of EVENT_CLICK_BBS, and SHOW_PREFIX + "bbs" gives EVENT_SHOW_BBS.
     */
    public static final String FULI_CLICK_PREFIX = "360FloatSdk_fuli_click_";
    public static final String FULI_SHOW_PREFIX = "360FloatSdk_fuli_show_";
    public static final String CLICK_PREFIX = "360FloatSdk_click_";
    public static final String SHOWICON_PREFIX = "360FloatSdk_showicon_";
    public static final String SHOW_PREFIX = "360FloatSdk_show_";
    public static final String SHOW_AFTER_CLICK_PREFIX = "360FloatSdk_show_after_click_";

}
