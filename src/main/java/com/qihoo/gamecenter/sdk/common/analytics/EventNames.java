/*
 * Holds the event name strings that callers hand to EventReporter.reportEvent, grouped by screen
 * or feature under the Chinese section comments. Most names are literals that begin with 360sdk_
 * and a feature word. Each *_PREFIX constant is the leading text shared by the names around it, so
 * a caller can test a name with startsWith or rebuild one by appending a suffix. The last block
 * differs: its names are built when the class is initialized, by putting the text from
 * CommonConfig.getChannel() in front of a literal, so they are fixed only once the class has
 * loaded.
 */
package com.qihoo.gamecenter.sdk.common.analytics;

/**
 * Only static fields and no methods; the strings become events only when a caller passes one as
 * the name argument of a reporting call.
 */
public class EventNames {

    /**
     * Unlike the other literals this one has no 360sdk_ lead, so no prefix constant in the class
     * matches it and it has to be compared whole.
     */
    public static final String PERSON_SWITCH_ACCOUNT_SUCCESS = "person_switch_account_success";

    //退出界面
    public static final String QUIT_PREFIX = "360sdk_quit_";
    /**
     * QUIT_PREFIX also leads the four QUIT_REPORT_ names below, since 360sdk_quit_report_ starts
     * with 360sdk_quit_; code that tests both prefixes has to try QUIT_REPORT_PREFIX first, or
     * every report event falls into the plain quit case.
     */
    public static final String QUIT_ALLAD_CLICK = "360sdk_quit_allad_click";
    public static final String QUIT_BUTTON_AD_CLICK = "360sdk_quit_button_ad_click";
    public static final String QUIT_BUTTON_QUIT_CLICK = "360sdk_quit_button_quit_click";
    /**
     * Appending a suffix rebuilds the fixed names: QUIT_REPORT_PREFIX plus 5kong_btn_show is
     * exactly the value of QUIT_REPORT_5KONG_BTN_SHOW, so a built name and the literal compare
     * equal with equals.
     */
    public static final String QUIT_REPORT_PREFIX = "360sdk_quit_report_";
    public static final String QUIT_REPORT_5KONG_IMG_CLICK = "360sdk_quit_report_5kong_img_click";
    public static final String QUIT_REPORT_5KONG_BTN_SHOW = "360sdk_quit_report_5kong_btn_show";
    public static final String QUIT_REPORT_5KONG_BTN_CLICK = "360sdk_quit_report_5kong_btn_click";
    public static final String QUIT_REPORT_BTN_SHOW = "360sdk_quit_report_btn_show";
    //登录界面
    public static final String LOGIN_PREFIX = "360sdk_login_";
    /**
     * LOGIN_PREFIX leads every literal LOGIN_ name through the switch-account group;
     * LOGIN_ENTRANCE_TOTAL and LOGIN_SUCCESS_TOTAL near the end carry the same login text, but
     * their first characters come from CommonConfig.getChannel(), not from LOGIN_PREFIX.
     */
    public static final String LOGIN_CLICK_QIKU_BUTTON = "360sdk_login_click_qiku_button";
    public static final String LOGIN_SHOW_QIKU_BUTTON = "360sdk_login_show_qiku_button";
    public static final String LOGIN_ENTRANCE = "360sdk_login_entrance";
    //账号登录界面
    public static final String LOGIN_ACCOUNT_LOGIN_START = "360sdk_login_account_login_start";
    /**
     * The account-login names share the longer lead 360sdk_login_account_login_, which has no
     * prefix constant of its own, so grouping them needs that literal text or the wider
     * LOGIN_PREFIX.
     */
    public static final String LOGIN_ACCOUNT_LOGIN_ONEKEYVIEW_CLICK_OTHER = "360sdk_login_account_login_onekeyview_click_other";
    public static final String LOGIN_ACCOUNT_LOGIN_CLICK_ONEKEY = "360sdk_login_account_login_click_onekey";
    public static final String LOGIN_ACCOUNT_LOGIN_SMSVIEW_SHOW = "360sdk_login_account_login_smsview_show";
    public static final String LOGIN_ACCOUNT_LOGIN_DOWNSMSVIEW_CLICK = "360sdk_login_account_login_downsmsview_click";
    public static final String LOGIN_ACCOUNT_LOGIN_CLICK_PHONE = "360sdk_login_account_login_click_phone";
    public static final String LOGIN_ACCOUNT_LOGIN_SHOW_PHONE = "360sdk_login_account_login_show_phone";
    public static final String LOGIN_ACCOUNT_LOGIN_CLICK_QUICK = "360sdk_login_account_login_click_quick";
    public static final String LOGIN_ACCOUNT_LOGIN_SHOW_QUICK = "360sdk_login_account_login_show_quick";
    public static final String LOGIN_ACCOUNT_LOGIN_AUTOVIEW_SHOW = "360sdk_login_account_login_autoview_show";
    /**
     * LOGIN_ACCOUNT_LOGIN_CLICK is the leading part of the CLICK_ONEKEY, CLICK_PHONE and
     * CLICK_QUICK names, and LOGIN_ACCOUNT_LOGIN_SHOW of SHOW_PHONE and SHOW_QUICK, so a
     * startsWith test on either also catches those; use equals when only the plain click or show
     * is meant.
     */
    public static final String LOGIN_ACCOUNT_LOGIN_CLICK = "360sdk_login_account_login_click";
    public static final String LOGIN_ACCOUNT_LOGIN_SHOW = "360sdk_login_account_login_show";
    public static final String LOGIN_ACCOUNT_LOGIN_APPSTORE_START = "360sdk_login_account_login_appstore_start";
    public static final String LOGIN_ACCOUNT_LOGIN_SAFE_START = "360sdk_login_account_login_safe_start";

    //登录成功切换页面
    public static final String LOGIN_SWITCH_ACCOUNT_LOGIN_SHOW = "360sdk_login_switch_account_login_show";
    /**
     * These four start with 360sdk_login_switch_account_, which none of the account-login names
     * share; PERSON_SWITCH_ACCOUNT_SUCCESS at the top is not in this group, as it has neither
     * 360sdk_ nor login_.
     */
    public static final String LOGIN_SWITCH_ACCOUNT_LOGIN_CLICK = "360sdk_login_switch_account_login_click";
    public static final String LOGIN_SWITCH_ACCOUNT_PERSONAL_SHOW = "360sdk_login_switch_account_personal_show";
    public static final String LOGIN_SWITCH_ACCOUNT_PERSONAL_CLICK = "360sdk_login_switch_account_personal_click";

    //大厅界面
    public static final String SUPPORT_PREFIX = "360sdk_support_";
    /**
     * SUPPORT_PREFIX leads every SUPPORT_ name in the class, including the float icon, fuli,
     * update and gameunion ones, so it is the widest prefix here and any narrower support text has
     * to be tested before it.
     */
    public static final String SUPPORT_TAB_CLICK_MSG = "360sdk_support_tab_click_msg";
    public static final String SUPPORT_TAB_CLICK_VIP = "360sdk_support_tab_click_vip";
    //主界面
    public static final String SUPPORT_GRID_CLICK_WALLET = "360sdk_support_grid_click_wallet";
    public static final String SUPPORT_GRID_CLICK_GIFT = "360sdk_support_grid_click_gift";
    public static final String SUPPORT_GRID_CLICK_SERVICE = "360sdk_support_grid_click_service";
    /**
     * Appending a grid item key rebuilds the fixed names above, for example this prefix plus
     * wallet equals SUPPORT_GRID_CLICK_WALLET; a name built from any other key follows the same
     * pattern.
     */
    public static final String SUPPORT_GRID_CLICK_PREFIX = "360sdk_support_grid_click_";
    //大厅点击的总数量
    public static final String SUPPORT_GRID_TOTAL_CLICK = "360sdk_support_grid_total_click";

    /**
     * Neither SUPPORT_GRID_TOTAL_CLICK above nor this name starts with SUPPORT_GRID_CLICK_PREFIX,
     * because grid_total_ and avator_ differ from grid_click_, so the total never matches a
     * per-item startsWith test.
     */
    public static final String SUPPORT_AVATOR_CLICK = "360sdk_support_avator_click";
    public static final String SUPPORT_GRID_SHOW_WALLET = "360sdk_support_grid_show_wallet";
    public static final String SUPPORT_GRID_SHOW_GIFT = "360sdk_support_grid_show_gift";
    public static final String SUPPORT_GRID_SHOW_SERVICE = "360sdk_support_grid_show_service";
    /**
     * Same scheme as the click prefix: this prefix plus gift equals SUPPORT_GRID_SHOW_GIFT, and
     * SUPPORT_GRID_TOTAL_SHOW below lies outside it.
     */
    public static final String SUPPORT_GRID_SHOW_PREFIX = "360sdk_support_grid_show_";
    //大厅显示的总数量
    public static final String SUPPORT_GRID_TOTAL_SHOW = "360sdk_support_grid_total_show";

    /**
     * The text 360sdk_support_personal_ leads this name, SUPPORT_PERSONAL_CENTER_CLOSE_CLICK and
     * the two PERSONAL_LOGIN names, so matching on it groups all four, while the LOGINED and
     * UNLOGINED names below start differently.
     */
    public static final String SUPPORT_PERSONAL_CENTER_SHOW = "360sdk_support_personal_center_show";
    public static final String SUPPORT_PERSONAL_CENTER_CLOSE_CLICK = "360sdk_support_personal_center_close_click";
    /**
     * SUPPORT_LOGINED_PERSONAL and SUPPORT_UNLOGINED_PERSONAL differ by the un right after
     * support_, so neither is a leading part of the other and a test on one never matches the
     * other.
     */
    public static final String SUPPORT_LOGINED_PERSONAL = "360sdk_support_logined_personal";
    public static final String SUPPORT_UNLOGINED_PERSONAL = "360sdk_support_unlogined_personal";
    public static final String SUPPORT_PERSONAL_LOGIN_SUCCEED = "360sdk_support_personal_login_succeed";
    public static final String SUPPORT_PERSONAL_LOGIN_FAILED = "360sdk_support_personal_login_failed";
    //福利中心统计
    public static final String SUPPORT_FULI_LOGIN_CLICK = "360sdk_support_fuli_login_click";
    /**
     * SUPPORT_PROFILE_LOGIN_CLICK sits in this group but has profile, not fuli, after support_, so
     * a match on 360sdk_support_fuli_ covers the other three names and leaves this one out.
     */
    public static final String SUPPORT_PROFILE_LOGIN_CLICK = "360sdk_support_profile_login_click";
    public static final String SUPPORT_FULI_CLICK = "360sdk_support_fuli_click";
    public static final String SUPPORT_FULI_SHOW = "360sdk_support_fuli_show";

    //浮标
    public static final String SUPPORT_BASE_FLOATICON_SHOW = "360sdk_support_base_floaticon_show";
    /**
     * SUPPORT_BASE_FLOATICON_CLICK is the leading part of the click menu item prefix and total
     * below, and SUPPORT_BASE_FLOATICON_SHOW of the show ones; SUPPORT_BASE_FLOATICON_MENU_SHOW
     * has menu_ before show and is led by neither.
     */
    public static final String SUPPORT_BASE_FLOATICON_CLICK = "360sdk_support_base_floaticon_click";
    public static final String SUPPORT_BASE_FLOATICON_MENU_SHOW = "360sdk_support_base_floaticon_menu_show";
    /**
     * Appending a menu item key gives the per-item click name; the TOTAL name on the next line is
     * exactly this prefix followed by total, so a startsWith test on the prefix matches the total
     * as well, and an item key of total yields that same string.
     */
    public static final String SUPPORT_BASE_FLOATICON_CLICK_MENU_ITEM_PREFIX = "360sdk_support_base_floaticon_click_menu_item_";
    public static final String SUPPORT_BASE_FLOATICON_CLICK_MENU_ITEM_TOTAL = "360sdk_support_base_floaticon_click_menu_item_total";
    /**
     * Same layout for shows: this prefix plus total is exactly
     * SUPPORT_BASE_FLOATICON_SHOW_MENU_ITEM_TOTAL.
     */
    public static final String SUPPORT_BASE_FLOATICON_SHOW_MENU_ITEM_PREFIX = "360sdk_support_base_floaticon_show_menu_item_";
    public static final String SUPPORT_BASE_FLOATICON_SHOW_MENU_ITEM_TOTAL = "360sdk_support_base_floaticon_show_menu_item_total";

    // 小红点总数量
    public static final String SUPPORT_FLOATICON_RED_POINT_TOTAL = "360sdk_support_floaticon_red_point_total";
    /**
     * The floaticon names from here on have no base_ after support_, so none of the
     * SUPPORT_BASE_FLOATICON_ constants are leading parts of them.
     */
    public static final String SUPPORT_FLOATICON_FLASH = "360sdk_support_floaticon_flash";
    /**
     * This name leads SUPPORT_FLOATICON_RED_POINT_TOTAL above and
     * SUPPORT_FLOATICON_RED_POINT_ITEM_PREFIX below, so startsWith on it covers every red point
     * name, while equals picks out only this one.
     */
    public static final String SUPPORT_FLOATICON_RED_POINT = "360sdk_support_floaticon_red_point";
    //小红点点击数量
    public static final String SUPPORT_FLOATICON_RED_POINT_ITEM_PREFIX = "360sdk_support_floaticon_red_point_item_";
    /**
     * SUPPORT_FLOATICON_CLICK_TOTAL and SUPPORT_FLOATICON_SHOW_TOTAL start with no prefix constant
     * other than SUPPORT_PREFIX, unlike the menu item totals, which share their item prefixes.
     */
    public static final String SUPPORT_FLOATICON_CLICK_TOTAL = "360sdk_support_floaticon_click_total";
    public static final String SUPPORT_FLOATICON_SHOW_TOTAL = "360sdk_support_floaticon_show_total";

    //公告
    public static final String BULLETIN_ALL_SHOW = "360sdk_bulletin_all_show";
    /**
     * The bulletin names have no prefix constant, and WUKONG_SHOW_IN_BULLETIN and
     * WUKONG_CLICKED_IN_BULLETIN further down start with the wukong text, so a match on
     * 360sdk_bulletin_ does not find them.
     */
    public static final String BULLETIN_CLOSE_CLICK = "360sdk_bulletin_close_click";

    /**
     * PLUGIN_PREFIX leads the five download and update names; DETECT_APP on the next line sits
     * among them but starts with 360sdk_detect_, so it does not match.
     */
    public static final String PLUGIN_PREFIX = "360sdk_plugin_";
    public static final String DETECT_APP = "360sdk_detect_app";
    public static final String PLUGIN_DOWNLOAD_START = "360sdk_plugin_download_start";
    public static final String PLUGIN_DOWNLOAD_SUCCESS = "360sdk_plugin_download_success";
    public static final String PLUGIN_DOWNLOAD_FAIL = "360sdk_plugin_download_fail";
    public static final String PLUGIN_UPDATE_SUCCESS = "360sdk_plugin_update_success";
    public static final String PLUGIN_UPDATE_FAIL = "360sdk_plugin_update_fail";

    /**
     * WEBVIEW_PREFIX leads all four WEBVIEW_ names; HOOK_BROWSER_OPEN_ACTION after them starts
     * with 360sdk_hook_ and is outside it.
     */
    public static final String WEBVIEW_PREFIX = "360sdk_webview_";
    public static final String WEBVIEW_OPEN_SHOW = "360sdk_webview_open_show";
    public static final String WEBVIEW_360BROWSER_OPEN = "360sdk_webview_360browser_open";
    public static final String WEBVIEW_APK_DOWNLOAD = "360sdk_webview_apk_download";
    public static final String WEBVIEW_APK_INSTALL = "360sdk_webview_apk_install";

    public static final String HOOK_BROWSER_OPEN_ACTION = "360sdk_hook_browser_open_action";

    /**
     * PAY_PREFIX leads every literal PAY_ name from here through the recharge coupon names,
     * including the report and single channel groups, so those narrower prefixes have to be tried
     * first when telling groups apart.
     */
    public static final String PAY_PREFIX = "360sdk_pay_";
    public static final String PAY_OPEN = "360sdk_pay_open";
    /**
     * The text 360sdk_pay_alipay_ also leads every PAY_ALIPAY_DAIKOU_ name, so code meant for the
     * alipay click, success and fail alone should compare with equals.
     */
    public static final String PAY_ALIPAY_CLICK = "360sdk_pay_alipay_click";
    public static final String PAY_ALIPAY_SUCCESS = "360sdk_pay_alipay_success";
    public static final String PAY_ALIPAY_FAIL = "360sdk_pay_alipay_fail";
    //支付宝代扣
    public static final String PAY_ALIPAY_DAIKOU_UNSIGN_CLICK_STATUS = "360sdk_pay_alipay_daikou_unsign_click_status";
    /**
     * All daikou names start with 360sdk_pay_alipay_daikou_; the sign and unsign names differ by
     * the un before sign, so 360sdk_pay_alipay_daikou_sign_ leads the five sign names and none of
     * the unsign ones.
     */
    public static final String PAY_ALIPAY_DAIKOU_SIGN_CLICK_STATUS = "360sdk_pay_alipay_daikou_sign_click_status";
    public static final String PAY_ALIPAY_DAIKOU_UNSIGN_START = "360sdk_pay_alipay_daikou_unsign_start";
    public static final String PAY_ALIPAY_DAIKOU_SIGN_START = "360sdk_pay_alipay_daikou_sign_start";
    /**
     * PAY_ALIPAY_DAIKOU_SIGN_FIRST_SUCCESS and PAY_ALIPAY_DAIKOU_SIGN_SUCCESS are separate strings
     * and neither leads the other, so reporting one is never counted under the other's name.
     */
    public static final String PAY_ALIPAY_DAIKOU_SIGN_FIRST_SUCCESS = "360sdk_pay_alipay_daikou_sign_first_success";
    public static final String PAY_ALIPAY_DAIKOU_SIGN_SUCCESS = "360sdk_pay_alipay_daikou_sign_success";
    public static final String PAY_ALIPAY_DAIKOU_UNSIGN_FAILED = "360sdk_pay_alipay_daikou_unsign_failed";
    public static final String PAY_ALIPAY_DAIKOU_SIGN_FAILED = "360sdk_pay_alipay_daikou_sign_failed";
    public static final String PAY_ALIPAY_DAIKOU_POPUPMENU_CLICK = "360sdk_pay_alipay_daikou_popupmenu_click";
    public static final String PAY_ALIPAY_DAIKOU_UNBIND_CLICK = "360sdk_pay_alipay_daikou_unbind_click";
    public static final String PAY_ALIPAY_DAIKOU_UNBIND_CONFIRM_CLICK = "360sdk_pay_alipay_daikou_unbind_confirm_click";
    public static final String PAY_ALIPAY_DAIKOU_UNBIND_CANCEL_CLICK = "360sdk_pay_alipay_daikou_unbind_cancel_click";
    /**
     * The wxpay, binded bankcard and new bankcard names follow the alipay click, success and fail
     * pattern, each under its own lead after 360sdk_pay_; the mobilecard group instead has a click
     * and an order commit name.
     */
    public static final String PAY_WXPAY_CLICK = "360sdk_pay_wxpay_click";
    public static final String PAY_WXPAY_SUCCESS = "360sdk_pay_wxpay_success";
    public static final String PAY_WXPAY_FAIL = "360sdk_pay_wxpay_fail";
    public static final String PAY_BINDED_BANKCARD_CLICK = "360sdk_pay_binded_bankcard_click";
    public static final String PAY_BINDED_BANKCARD_PAY_SUCCESS = "360sdk_pay_binded_bankcard_pay_success";
    public static final String PAY_BINDED_BANKCARD_PAY_FAIL = "360sdk_pay_binded_bankcard_pay_fail";
    public static final String PAY_NEW_BANKCARD_CLICK = "360sdk_pay_new_bankcard_click";
    public static final String PAY_NEW_BANKCARD_PAY_SUCCESS = "360sdk_pay_new_bankcard_pay_success";
    public static final String PAY_NEW_BANKCARD_PAY_FAIL = "360sdk_pay_new_bankcard_pay_fail";
    public static final String PAY_MOBILECARD_CLICK = "360sdk_pay_mobilecard_click";
    public static final String PAY_MOBILECARD_PAY_ORDER_COMMIT = "360sdk_pay_mobilecard_pay_order_commit";
    /**
     * Both 360bi selection names start with PAY_PREFIX, unlike PAY_360BI_PAYFAILED further down.
     */
    public static final String PAY_360BI_SELECTED = "360sdk_pay_360bi_selected";
    public static final String PAY_360BI_UNSELECTED = "360sdk_pay_360bi_unselected";
    /**
     * The float names put float_ after pay_, so 360sdk_pay_float_ groups their bankcard and 360bi
     * show, success and fail names, and none of them start with 360sdk_pay_360bi_ or
     * 360sdk_pay_binded_.
     */
    public static final String PAY_FLOAT_BANKCARD_SHOW = "360sdk_pay_float_bankcard_show";
    public static final String PAY_FLOAT_BANKCARD_PAY_SUCCESS = "360sdk_pay_float_bankcard_pay_success";
    public static final String PAY_FLOAT_BANKCARD_PAY_FAIL = "360sdk_pay_float_bankcard_pay_fail";
    public static final String PAY_FLOAT_360BI_SHOW = "360sdk_pay_float_360bi_show";
    public static final String PAY_FLOAT_360BI_PAY_SUCCESS = "360sdk_pay_float_360bi_pay_success";
    public static final String PAY_FLOAT_360BI_PAY_FAIL = "360sdk_pay_float_360bi_pay_fail";

    /**
     * PAY_REPORT_PREFIX plus show equals PAY_REPORT_SHOW, and plus click equals PAY_REPORT_CLICK.
     */
    public static final String PAY_REPORT_PREFIX = "360sdk_pay_report_";
    public static final String PAY_REPORT_SHOW = "360sdk_pay_report_show";
    public static final String PAY_REPORT_CLICK = "360sdk_pay_report_click";
    /**
     * Appending a key rebuilds the two fixed names below, for example this prefix plus weixin
     * gives PAY_SINGLE_CHANNEL_WEIXIN.
     */
    public static final String PAY_SINGLE_CHANNEL_PREFIX = "360sdk_pay_single_channel_";
    public static final String PAY_SINGLE_CHANNEL_ZHIFUBAO = "360sdk_pay_single_channel_zhifubao";
    public static final String PAY_SINGLE_CHANNEL_WEIXIN = "360sdk_pay_single_channel_weixin";

    //优惠券提示
    public static final String PAY_SHOW_COUPON = "360sdk_pay_show_coupon";
    //充值成功以后页面埋点
    public static final String PAY_SUCCESS_TURNTABLE_SHOW = "360sdk_pay_success_turntable_show";
    /**
     * The turntable name, the two AD names and the two PAY_SUCCESS_COUPON_SHARE names all start
     * with 360sdk_pay_success_, while the recharge coupon names put recharge_ before success_ and
     * fall outside that text.
     */
    public static final String PAY_SUCCESS_AD_SHOW = "360sdk_pay_success_ad_show";
    public static final String PAY_SUCCESS_AD_CLICK = "360sdk_pay_success_ad_click";

    //优惠券弹框上报
    public static final String PAY_SUCCESS_COUPON_SHARE_SHOW = "360sdk_pay_success_coupon_share_show";
    public static final String PAY_SUCCESS_COUPON_SHARE_CLICK = "360sdk_pay_success_coupon_share_click";

    //充值引导话题优惠券弹框上报
    public static final String PAY_RECHARGE_SUCCESS_COUPON_SHARE_SHOW = "360sdk_pay_recharge_success_coupon_share_show";
    public static final String PAY_RECHARGE_SUCCESS_COUPON_SHARE_CLICK = "360sdk_pay_recharge_success_coupon_share_click";

    /**
     * This literal starts with 360sdk_360bi_, so PAY_PREFIX does not match it despite the
     * constant's PAY_ name, and it shares no lead with PAY_360BI_SELECTED beyond 360sdk_.
     */
    public static final String PAY_360BI_PAYFAILED = "360sdk_360bi_payfailed";

    /**
     * REGISTER_SMS_FAILED has no prefix constant and has to be compared whole.
     */
    public static final String REGISTER_SMS_FAILED = "360sdk_register_sms_failed";

    /**
     * HORSELAMP_PREFIX leads the three names after it; the prefix plus show gives HORSELAMP_SHOW.
     */
    public static final String HORSELAMP_PREFIX = "360sdk_horselamp_";
    public static final String HORSELAMP_SHOW = "360sdk_horselamp_show";
    public static final String HORSELAMP_URL_CLICK = "360sdk_horselamp_url_click";
    public static final String HORSELAMP_CLOSE_CLICK = "360sdk_horselamp_close_click";

    /**
     * ACTIVITY_REPORT_PREFIX leads the show, reload and close names, whose text after the prefix
     * is activity_ followed by the action.
     */
    public static final String ACTIVITY_REPORT_PREFIX = "360sdk_activity_report_";
    public static final String ACTIVITY_REPORT_ACTIVITY_SHOW = "360sdk_activity_report_activity_show";
    public static final String ACTIVITY_REPORT_ACTIVITY_RELOAD = "360sdk_activity_report_activity_reload";
    public static final String ACTIVITY_REPORT_ACTIVITY_CLOSE = "360sdk_activity_report_activity_close";

    /**
     * VIP_REPORT_PREFIX leads all six VIP_REPORT_ names; the text 360sdk_vip_report_mem_ covers
     * the four MEM names but not the PAID_MEM pair, and VIP_REPORT_MEM_SHOW leads no other name.
     */
    public static final String VIP_REPORT_PREFIX = "360sdk_vip_report_";
    public static final String VIP_REPORT_MEM_SHOW = "360sdk_vip_report_mem_show";
    public static final String VIP_REPORT_MEM_CLICK = "360sdk_vip_report_mem_click";
    public static final String VIP_REPORT_PAID_MEM_SHOW = "360sdk_vip_report_paid_mem_show";
    public static final String VIP_REPORT_PAID_MEM_CLICK = "360sdk_vip_report_paid_mem_click";
    public static final String VIP_REPORT_MEM_CENTER_SHOW = "360sdk_vip_report_mem_center_show";
    public static final String VIP_REPORT_MEM_CENTE_CLICK = "360sdk_vip_report_mem_cente_click";
    // 更新
    public static final String SUPPORT_UPDATE_SDK_CALL_UPDATE = "360sdk_support_update_sdk_call_update";
    /**
     * These three start with SUPPORT_PREFIX, so they are caught by the same startsWith test as the
     * support screen names above.
     */
    public static final String SUPPORT_GAMEUNION_PLUGIN_CALL = "360sdk_support_gameunion_plugin_call";
    public static final String SUPPORT_GETDIANJING_CH = "360sdk_support_getdianjing_ch";

    // wukong 视频播放
    public static final String WUKONG_PREFIX = "360sdk_wukong_";
    /**
     * WUKONG_PREFIX leads every WUKONG_ name in the class, down to the wallet payment names, so it
     * has to be tested after any narrower wukong text such as 360sdk_wukong_homepage_.
     */
    public static final String WUKONG_FLOATTING_SHOW_WUKONG = "360sdk_wukong_floatting_show_wukong";
    public static final String WUKONG_FLOATTING_CLICK_WUKONG = "360sdk_wukong_floatting_click_wukong";
    /**
     * This name starts with the wukong text, not LOGIN_PREFIX, so login prefix checks never see
     * it.
     */
    public static final String WUKONG_LOGIN_AUTO_WUKONG_SHOW = "360sdk_wukong_login_auto_wukong_show";
    public static final String WUKONG_NOT_ENOUGH_MONEY_SHOW = "360sdk_wukong_not_enough_money_show";
    public static final String WUKONG_NOT_ENOUGH_MONEY_CANCEL_CLICK = "360sdk_wukong_not_enough_money_cancel_click";
    public static final String WUKONG_NOT_ENOUGH_MONEY_RECHANGE_CLICK = "360sdk_wukong_not_enough_money_rechange_click";
    public static final String WUKONG_NETWORK_CONFIRM_SHOW = "360sdk_wukong_network_confirm_show";
    public static final String WUKONG_NETWORK_CONFIRM_CONFIRM_CLICK = "360sdk_wukong_network_confirm_confirm_click";
    public static final String WUKONG_NETWORK_CONFIRM_CANCEL_CLICK = "360sdk_wukong_network_confirm_cancel_click";
    public static final String WUKONG_SHOW_IN_BULLETIN = "360sdk_wukong_show_in_bulletin";
    public static final String WUKONG_CLICKED_IN_BULLETIN = "360sdk_wukong_clicked_in_bulletin";
    /**
     * WUKONG_START_LOGIN and WUKONG_LOGIN_SUCCESS also start with the wukong text rather than
     * 360sdk_login_, so they stay apart from the login screen names.
     */
    public static final String WUKONG_START_LOGIN = "360sdk_wukong_start_login";
    public static final String WUKONG_LOGIN_SUCCESS = "360sdk_wukong_login_success";
    /**
     * The texts 360sdk_wukong_downloadapk_ and 360sdk_wukong_installapk_ also lead
     * WUKONG_DOWNLOADAPK_COUNT, the two BG counts and WUKONG_INSTALLAPK_COUNT further down, so a
     * startsWith test on either catches those counts too.
     */
    public static final String WUKONG_DOWNLOADAPK_SHOW = "360sdk_wukong_downloadapk_show";
    public static final String WUKONG_DOWNLOADAPK_CLICK_OK = "360sdk_wukong_downloadapk_click_ok";
    public static final String WUKONG_DOWNLOADAPK_CLICK_CANCEL = "360sdk_wukong_downloadapk_click_cancel";
    public static final String WUKONG_INSTALLAPK_SHOW = "360sdk_wukong_installapk_show";
    public static final String WUKONG_INSTALLAPK_CLICK_OK = "360sdk_wukong_installapk_click_ok";
    public static final String WUKONG_INSTALLAPK_CLICK_CANCEL = "360sdk_wukong_installapk_click_cancel";
    /**
     * WUKONG_OPENAPP is the leading part of WUKONG_OPENAPP_COUNT, so startsWith on it matches
     * both; use equals for this name alone.
     */
    public static final String WUKONG_OPENAPP = "360sdk_wukong_openapp";
    public static final String WUKONG_APPDOWNLOAD_COMMON_SHOW = "360sdk_wukong_appdownload_common_show";
    public static final String WUKONG_APPDOWNLOAD_COMMON_CLICK = "360sdk_wukong_appdownload_common_click";
    public static final String WUKONG_AD_SHOW = "360sdk_wukong_ad_show";
    public static final String WUKONG_AD_CLICK = "360sdk_wukong_ad_click";
    //直播首页
    public static final String WUKONG_HOMEPAGE_SHOW = "360sdk_wukong_homepage_show";
    public static final String WUKONG_HOMEPAGE_CLICK_CLOSE = "360sdk_wukong_homepage_click_close";
    /**
     * WUKONG_ROOMPAGE_SHOW_ROOMVIEW sits among the homepage names but starts with
     * 360sdk_wukong_roompage_, so a match on 360sdk_wukong_homepage_ leaves it out.
     */
    public static final String WUKONG_ROOMPAGE_SHOW_ROOMVIEW = "360sdk_wukong_roompage_show_roomview";
    public static final String WUKONG_HOMEPAGE_SHOW_HOMEVIEW = "360sdk_wukong_homepage_show_homeview";
    public static final String WUKONG_HOMEPAGE_CLICK_MORE = "360sdk_wukong_homepage_click_more";
    public static final String WUKONG_HOMEPAGE_CLICK_BANNER_LIVE = "360sdk_wukong_homepage_click_banner_live";
    public static final String WUKONG_HOMEPAGE_CLICK_BANNER_WEBVIEW = "360sdk_wukong_homepage_click_banner_webview";
    public static final String WUKONG_HOMEPAGE_CLICK_VIDEO = "360sdk_wukong_homepage_click_video";
    public static final String WUKONG_HOMEPAGE_SHOW_BANNER = "360sdk_wukong_homepage_show_banner";
    public static final String WUKONG_HOMEPAGE_SHOW_VIDEO = "360sdk_wukong_homepage_show_video";
    //设置昵称
    public static final String WUKONG_NICKNAME_SETTING_SHOW = "360sdk_wukong_nickname_setting_show";
    public static final String WUKONG_NICKNAME_SETTING_CONFIRM = "360sdk_wukong_nickname_setting_confirm";
    public static final String WUKONG_NICKNAME_SETTING_CLOSE = "360sdk_wukong_nickname_setting_close";
    //公屏交互
    public static final String WUKONG_CHAT_INPUT_FULLSCREEN_PLAY = "360sdk_wukong_chat_input_fullscreen_play";
    /**
     * Each chat name ends in a mode word before play; WUKONG_CHAT_SEND_TOTAL_PLAY has total in
     * that place, so 360sdk_wukong_chat_send_ leads it along with the three per-mode send names.
     */
    public static final String WUKONG_CHAT_INPUT_DEFAULT_PLAY = "360sdk_wukong_chat_input_default_play";
    public static final String WUKONG_CHAT_SEND_SIMPLE_PLAY = "360sdk_wukong_chat_send_simple_play";
    public static final String WUKONG_CHAT_SEND_TOTAL_PLAY = "360sdk_wukong_chat_send_total_play";
    public static final String WUKONG_CHAT_SEND_FULLSCREEN_PLAY = "360sdk_wukong_chat_send_fullscreen_play";
    public static final String WUKONG_CHAT_SEND_DEFAULT_PLAY = "360sdk_wukong_chat_send_default_play";
    //弹幕开关点击
    public static final String WUKONG_CLOSE_DANMU_FULLSCREEN_PLAY = "360sdk_wukong_close_danmu_fullscreen_play";
    /**
     * WUKONG_SIMPLE_MODE_OPEN_DANMU_CLICK below uses a different word order and shares only
     * 360sdk_wukong_ with these two.
     */
    public static final String WUKONG_OPEN_DANMU_FULLSCREEN_PLAY = "360sdk_wukong_open_danmu_fullscreen_play";
    //应用推荐界面关闭图标点击数
    public static final String WUKONG_APP_RECOMMEND_CLOSE_DEFAULT_PLAY = "360sdk_wukong_app_recommend_close_default_play";
    //应用推荐界面点击数
    public static final String WUKONG_APP_RECOMMEND_CLICK_DEFAULT_PLAY = "360sdk_wukong_app_recommend_click_default_play";
    //应用推荐界面显示数
    public static final String WUKONG_APP_RECOMMEND_SHOW_DEFAULT_PLAY = "360sdk_wukong_app_recommend_show_default_play";
    //全屏点击返回
    public static final String WUKONG_CLICK_RETURN_FULLSCREEN_PLAY = "360sdk_wukong_click_return_fullscreen_play";
    //普通模式
    public static final String WUKONG_DEFAULT_MODE_BACK_CLICK = "360sdk_wukong_default_mode_back_click";
    /**
     * The default mode names share 360sdk_wukong_default_mode_, and the full screen ones
     * 360sdk_wukong_full_screen_, whose full_screen_ differs from the fullscreen text in the chat
     * and danmu names; WUKONG_TOTAL_GIFT_ITEM_CLICK is outside both.
     */
    public static final String WUKONG_DEFAULT_MODE_FULLSCREEN_CLICK = "360sdk_wukong_default_mode_fullscreen_click";
    public static final String WUKONG_DEFAULT_MODE_SIMPLE_CLICK = "360sdk_wukong_default_mode_simple_click";
    public static final String WUKONG_DEFAULT_MODE_GIFT_BTN_CLICK = "360sdk_wukong_default_mode_gift_btn_click";
    public static final String WUKONG_DEFAULT_MODE_MONEY_RELOAD_CLICK = "360sdk_wukong_default_mode_money_reload_click";
    public static final String WUKONG_DEFAULT_MODE_AUTHOR_HEAD_CLICK = "360sdk_wukong_default_mode_author_head_click";
    public static final String WUKONG_DEFAULT_MODE_RECHARGE_BTN_CLICK = "360sdk_wukong_default_mode_recharge_btn_click";
    public static final String WUKONG_DEFAULT_MODE_GIFT_ITEM_CLICK = "360sdk_wukong_default_mode_gift_item_click";
    //全屏模式
    public static final String WUKONG_FULL_SCREEN_GIFT_BTN_CLICK = "360sdk_wukong_full_screen_gift_btn_click";
    public static final String WUKONG_FULL_SCREEN_GIFT_ITEM_CLICK = "360sdk_wukong_full_screen_gift_item_click";
    public static final String WUKONG_FULL_SCREEN_RECHARGE_BTN_CLICK = "360sdk_wukong_full_screen_recharge_btn_click";
    public static final String WUKONG_FULL_SCREEN_MONEY_RELOAD_CLICK = "360sdk_wukong_full_screen_money_reload_click";
    public static final String WUKONG_TOTAL_GIFT_ITEM_CLICK = "360sdk_wukong_total_gift_item_click";
    //简洁模式
    public static final String WUKONG_SIMPLE_MODE_VIDEO_CLOSE_CLICK = "360sdk_wukong_simple_mode_video_close_click";
    public static final String WUKONG_SIMPLE_MODE_BACK_CLICK = "360sdk_wukong_simple_mode_back_click";
    public static final String WUKONG_SIMPLE_MODE_KEYBOARD_CLICK = "360sdk_wukong_simple_mode_keyboard_click";
    public static final String WUKONG_SIMPLE_MODE_CHAT_SHOWON_CLICK = "360sdk_wukong_simple_mode_chat_showon_click";
    public static final String WUKONG_SIMPLE_MODE_CHAT_SHOWOFF_CLICK = "360sdk_wukong_simple_mode_chat_showoff_click";
    public static final String WUKONG_SIMPLE_MODE_PLAYER_CHATOFF_CLICK = "360sdk_wukong_simple_mode_player_chatoff_click";
    public static final String WUKONG_SIMPLE_MODE_PLAYER_CHATON_CLICK = "360sdk_wukong_simple_mode_player_chaton_click";
    public static final String WUKONG_SIMPLE_MODE_OPEN_DANMU_CLICK = "360sdk_wukong_simple_mode_open_danmu_click";

    //直播流量
    public static final String WUKONG_DOWNLOADAPK_COUNT = "360sdk_wukong_downloadapk_count";
    public static final String WUKONG_DOWNLOADAPK_BG_SUCCESS_COUNT = "360sdk_wukong_downloadapk_bg_success_count";
    public static final String WUKONG_DOWNLOADAPK_BG_TOTAL_COUNT = "360sdk_wukong_downloadapk_bg_total_count";
    public static final String WUKONG_INSTALLAPK_COUNT = "360sdk_wukong_installapk_count";
    public static final String WUKONG_OPENAPP_COUNT = "360sdk_wukong_openapp_count";

    /**
     * The game channel names share 360sdk_wukong_game_channel_; these are plain literals and do
     * not include the CommonConfig.getChannel() text used in the last block.
     */
    public static final String WUKONG_GAME_CHANNEL_DOWNLOAD_TIP_SHOW = "360sdk_wukong_game_channel_download_tip_show";
    public static final String WUKONG_GAME_CHANNEL_DOWNLOAD_TIP_CLICK = "360sdk_wukong_game_channel_download_tip_click";
    public static final String WUKONG_GAME_CHANNEL_LIVE_VIDEO_CLICK = "360sdk_wukong_game_channel_live_video_click";
    public static final String WUKONG_GAME_CHANNEL_BACK_CLICK = "360sdk_wukong_game_channel_back_click";

    /**
     * The user profile names share 360sdk_wukong_user_profile_, with no narrower prefix constant
     * for the unfollow show, confirm and cancel names.
     */
    public static final String WUKONG_USER_PROFILE_SHOW_MENU_CLICK = "360sdk_wukong_user_profile_show_menu_click";
    public static final String WUKONG_USER_PROFILE_REPORT_CLICK = "360sdk_wukong_user_profile_report_click";
    public static final String WUKONG_USER_PROFILE_FOLLOW_CLICK = "360sdk_wukong_user_profile_follow_click";
    public static final String WUKONG_USER_PROFILE_SHOW_UNFOLLOW_CONFIRM = "360sdk_wukong_user_profile_show_unfollow_confirm";
    public static final String WUKONG_USER_PROFILE_UNFOLLOW_CONFIRM_CLICK = "360sdk_wukong_user_profile_unfollow_confirm_click";
    public static final String WUKONG_USER_PROFILE_UNFOLLOW_CANCEL_CLICK = "360sdk_wukong_user_profile_unfollow_cancel_click";
    public static final String WUKONG_USER_PROFILE_DOWNLOAD_TIP_SHOW = "360sdk_wukong_user_profile_download_tip_show";
    public static final String WUKONG_USER_PROFILE_DOWNLOAD_TIP_CLICK = "360sdk_wukong_user_profile_download_tip_click";
    public static final String WUKONG_USER_PROFILE_BACK_CLICK = "360sdk_wukong_user_profile_back_click";

    /**
     * A single name; no prefix constant in this class builds or matches it apart from
     * WUKONG_PREFIX.
     */
    public static final String WUKONG_CLICK_CLOSE_TOTAL = "360sdk_wukong_click_close_total";

    //钱包充值
    public static final String WUKONG_ALIPAY_CLICK = "360sdk_wukong_alipay_click";
    /**
     * These start with the wukong text, not PAY_PREFIX, so pay screen prefix checks never count
     * them, and each differs from its PAY_ALIPAY_ or PAY_WXPAY_ counterpart.
     */
    public static final String WUKONG_ALIPAY_SUCCESS = "360sdk_wukong_alipay_success";
    public static final String WUKONG_ALIPAY_FAIL = "360sdk_wukong_alipay_fail";
    public static final String WUKONG_WXPAY_CLICK = "360sdk_wukong_wxpay_click";
    public static final String WUKONG_WXPAY_SUCCESS = "360sdk_wukong_wxpay_success";
    public static final String WUKONG_WXPAY_FAIL = "360sdk_wukong_wxpay_fail";

    /**
     * These are ints, so they have to be turned into strings before going into the Map<String,
     * String> that EventReporter.reportEvent takes.
     */
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    public static final int VALUE_THREE = 3;
    public static final int VALUE_FOUR = 4;
    public static final int VALUE_FIVE = 5;

    /*****************************集成渠道********************************/

    public static final String HOST_VERSION_KEY = CommonConfig.getChannel() + "host_ver_h";
    /**
     * From here each name is the result of CommonConfig.getChannel() joined directly to a literal,
     * computed once when EventNames is initialized; if the call returned abc, LOGIN_SUCCESS_TOTAL
     * would be abc360sdk_login_success_total. A null result becomes the text null under Java
     * string concatenation.
     */
    public static final String HOST_VER_H = CommonConfig.getChannel() + "360sdk_new_main_plugin_init";
    /**
     * These fields are not compile-time constants, so they cannot be case labels in a switch and a
     * later change in the channel value leaves them unchanged; the literals above are inlined into
     * callers at compile time, while reading any of these runs the class initializer.
     */
    public static final String NEW_MAIN_PLUGIN_INIT_USE_PLUGIN_SUCCESS = CommonConfig.getChannel() + "360sdk_new_main_plugin_init_use_plugin_success";
    public static final String NEW_MAIN_PLUGIN_INIT_USE_PLUGIN_ERROR = CommonConfig.getChannel() + "360sdk_new_main_plugin_init_use_plugin_error";
    public static final String NEW_MAIN_PLUGIN_INIT_USE_PLUGIN_NOT_SUP = CommonConfig.getChannel() + "360sdk_new_main_plugin_init_use_plugin_not_sup";
    public static final String H570_GET_PLUGIN_CONF_ERROR = CommonConfig.getChannel() + "h570_get_plugin_conf_error";
    public static final String H570_NO_DEFAULT_PLUGIN = CommonConfig.getChannel() + "h570_no_default_plugin";
    public static final String H570_PLUGIN_YUN_CLOSE = CommonConfig.getChannel() + "h570_plugin_yun_close";
    /**
     * SDK_550_PLAY_TIME and the sdk_550 pay names below lack the 360sdk_ text that the 360sdk_550
     * open-game and login names have, so the two spellings share no lead after the channel text.
     */
    public static final String SDK_550_PLAY_TIME = CommonConfig.getChannel() + "sdk_550_play_time";
    public static final String HAIMA_YUN_PAY = CommonConfig.getChannel() + "360sdk_haima_yun_pay";
    public static final String H580_USE_PLUGIN_TO_PAY = CommonConfig.getChannel() + "h580_use_plugin_to_pay";
    public static final String H590_USE_PLUGIN_TO_LOGIN = CommonConfig.getChannel() + "h590_use_plugin_to_login";
    /**
     * These three contain 360sdk_pay_ after the channel text, so each differs from every PAY_
     * literal above whenever the channel text has any characters.
     */
    public static final String PAY_ENTRANCE_TOTAL = CommonConfig.getChannel() + "360sdk_pay_entrance_total";
    public static final String PAY_SUCCESS_TOTAL = CommonConfig.getChannel() + "360sdk_pay_success_total";
    public static final String PAY_FAILED_TOTAL = CommonConfig.getChannel() + "360sdk_pay_failed_total";
    public static final String H590_PLUGIN_CONF_NET = CommonConfig.getChannel() + "h590_plugin_conf_net";
    public static final String H590_PLUGIN_CONF_LOCAL = CommonConfig.getChannel() + "h590_plugin_conf_local";
    public static final String H590_PLUGIN_CONF_NEW = CommonConfig.getChannel() + "h590_plugin_conf_new";
    /**
     * The host floaticon names begin with 550_ after the channel text and are separate strings
     * from the SUPPORT_BASE_FLOATICON_ and SUPPORT_FLOATICON_ names.
     */
    public static final String HOST_FLOATICON_CLICK = CommonConfig.getChannel() + "550_host_floaticon_click";
    public static final String HOST_FLOATICON_SHOW = CommonConfig.getChannel() + "550_host_floaticon_show";
    public static final String HOST_FLOATICON_MENU_SHOW = CommonConfig.getChannel() + "550_host_floaticon_menu_show";
    public static final String LOGIN_ENTRANCE_TOTAL = CommonConfig.getChannel() + "360sdk_login_entrance_total";
    public static final String LOGIN_SUCCESS_TOTAL = CommonConfig.getChannel() + "360sdk_login_success_total";
    /**
     * With the same channel text in front, SDK_550_FIRST_OPEN_GAME leads the AND_LOGIN name, which
     * leads AND_LOGIN_SUCCESS; the AND_PAY names start with sdk_550_ and are not led by it.
     */
    public static final String SDK_550_FIRST_OPEN_GAME = CommonConfig.getChannel() + "360sdk_550_first_open_game";
    public static final String SDK_550_FIRST_OPEN_GAME_AND_LOGIN = CommonConfig.getChannel() + "360sdk_550_first_open_game_and_login";
    public static final String SDK_550_FIRST_OPEN_GAME_AND_LOGIN_SUCCESS = CommonConfig.getChannel() + "360sdk_550_first_open_game_and_login_success";
    public static final String SDK_550_FRIST_LOGIN = CommonConfig.getChannel() + "360sdk_550_frist_login";
    public static final String SDK_550_FRIST_LOGIN_SUCCESS = CommonConfig.getChannel() + "360sdk_550_frist_login_success";
    public static final String SDK_550_FIRST_OPEN_GAME_AND_PAY = CommonConfig.getChannel() + "sdk_550_first_open_game_and_pay";
    public static final String SDK_550_FIRST_OPEN_GAME_AND_PAY_SUCCESS = CommonConfig.getChannel() + "sdk_550_first_open_game_and_pay_success";
    public static final String SDK_550_FRIST_PAY = CommonConfig.getChannel() + "sdk_550_frist_pay";
    public static final String SDK_550_FRIST_PAY_SUCCESS = CommonConfig.getChannel() + "sdk_550_frist_pay_success";
    public static final String H658_ALL_OK_HTTP_ERR = CommonConfig.getChannel() + "h658_all_ok_http_err";
}
