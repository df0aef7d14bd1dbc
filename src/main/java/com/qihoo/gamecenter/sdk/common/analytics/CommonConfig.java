/*
 * Holds the string keys used to name analytics events, event parameters and stored settings, plus
 * a few static helpers built around them. The parameter builders each return a fresh mutable map
 * of one entry. getPayTimingParams turns the start time and amount left in a private preferences
 * file by recordPayStart and setPayAmount into a duration-and-amount map, so recordPayStart must
 * run first for any entry to appear. Two agreement flags are stored as "1" or "0" through
 * PreferenceUtils and read back with a fallback to SFLoginUtils when nothing is stored. The class
 * also keeps mutable static state: a channel string, a prefix tag replaced during class
 * initialisation, and a lazily built version label.
 */
package com.qihoo.gamecenter.sdk.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.SFLoginUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class without creating instances.
 */
public class CommonConfig
{
  /**
   * Not final. This initializer value lasts only until class initialisation reaches the static
   * block, which calls initPrefix and replaces it. Code reading prefixTag after the class is
   * loaded therefore sees the initPrefix value, not this one. Any caller may also reassign it.
   */
  public static String prefixTag = "360wy";
  /**
   * Most event keys below begin with this text. The group prefixes that follow extend it; for
   * example, quitPrefix followed by "show" gives quitShow.
   */
  public static final String sdkPrefix = "360sdk_";
  /**
   * qikuDeviceInit, qikuChannelInit and domainNameHijack all extend this prefix.
   */
  public static final String commonPrefix = "360sdk_common_";
  public static final String qikuDeviceInit = "360sdk_common_qiku_device_init";
  public static final String qikuChannelInit = "360sdk_common_qiku_channel_init";
  public static final String domainNameHijack = "360sdk_common_domain_name_hijack";
  /**
   * Same text as the literal used by setChinaMobileAgreement and isChinaMobileAgreementAccepted.
   * Those methods do not reference this constant, so editing it alone changes neither of them.
   */
  private static final String chinaMobileAgreementKey = "qihoo.chinamobile.user_agreenment";
  /**
   * Same text as the literal used by setPluginAgreement and isPluginAgreementAccepted. Those
   * methods do not reference this constant, so the constant and the literals must change together.
   */
  private static final String pluginAgreementKey = "com.qihoo.gamecenter.plugin.common.user_agreenment";
  /**
   * These are the values the agreement setters store. The methods repeat them as literals instead
   * of using these constants, so a change here has no effect on them by itself.
   */
  private static final String flagTrue = "1";
  private static final String flagFalse = "0";
  /**
   * Only some of the keys that follow carry this prefix: loginIsAuto, loginErrorNo, loginErrorMsg,
   * accountType and regMode. qikuAccount, accountPwd, userName, lastQid, phone and mail do not.
   */
  public static final String loginPrefix = "login_";
  public static final String qikuAccount = "qiku_account";
  public static final String accountPwd = "account_pwd";
  public static final String userName = "user_name";
  public static final String loginIsAuto = "login_is_auto";
  public static final String lastQid = "lastqid";
  public static final String loginErrorNo = "login_error_no";
  public static final String loginErrorMsg = "login_error_msg";
  public static final String accountType = "login_account_type";
  public static final String regMode = "login_reg_mode";
  public static final String phone = "phone";
  public static final String mail = "mail";
  /**
   * Only webviewJsDown starts with this text. The webviewJs download, install and open keys
   * further down use "360sdk_webview_js_", with an extra underscore, so a filter on this prefix
   * does not match them.
   */
  public static final String webviewJsPrefix = "360sdk_webviewjs_";
  public static final String huodongPrefix = "360sdk_huodong_";
  public static final String huodongStyle2 = "360sdk_huodong_style2";
  public static final String huodongOkBtnStyle2 = "360sdk_huodong_ok_btn_style2";
  public static final String huodongInfoBtnStyle2 = "360sdk_huodong_info_btn_style2";
  public static final String landscape = "360sdk_landscape";
  public static final String portrait = "360sdk_portrait";
  public static final String changeCouponClick = "360sdk_change_coupon_click";
  /**
   * These five are plain channel names without the common prefix, unlike the event keys around
   * them.
   */
  public static final String clipboardType = "clipboard";
  public static final String smsChannel = "sms";
  public static final String sinaWeibo = "sina_weibo";
  public static final String weixinTimeline = "weixin_timeline";
  public static final String weixinFriends = "weixin_friends";
  public static final String paySuccessPageCouponShareShow = "360sdk_pay_success_page_coupon_share_show";
  public static final String rechargeSuccessPageCouponShareShow = "360sdk_recharge_success_page_coupon_share_show";
  public static final String rechargeSuccessPageCouponShareClick = "360sdk_recharge_success_page_coupon_share_click";
  public static final String payCenterBackButtonClick = "360sdk_pay_center_back_button_click";
  public static final String payCenterSystemBackClick = "360sdk_pay_center_system_back_click";
  public static final String payCenterQuitDialogShow = "360sdk_pay_center_quit_dialog_show";
  public static final String payCenterQuitDialogQuitConfirm = "360sdk_pay_center_quit_dialog_quit_confirm";
  public static final String payCenterQuitDialogGoPay = "360sdk_pay_center_quit_dialog_go_pay";
  public static final String payCenterBiRechargeClick = "360sdk_pay_center_360bi_recharge_click";
  public static final String payCenterBiActPicShow = "360sdk_pay_center_360bi_act_pic_show";
  public static final String payCenterBiActPicClick = "360sdk_pay_center_360bi_act_pic_click";
  public static final String paySuccessPageCouponShareClick = "360sdk_pay_success_page_coupon_share_click";
  public static final String payCenterPaySuccessSetMobilePasswordClick = "360sdk_pay_center_pay_success_set_mobile_password_click";
  public static final String payCenterPaySuccessBackClick = "360sdk_pay_center_pay_success_back_click";
  public static final String payCenterPaySuccessNotModifyLimitBackClick = "360sdk_pay_center_pay_success_not_modify_limit_back_click";
  public static final String payCenterPaySuccessOpenLimit = "360sdk_pay_center_pay_success_open_limit";
  public static final String payCenterSelectorAddNewCardClick = "360sdk_paycenter_selector_add_newcard_click";
  public static final String payDialogCloseButtonClick = "360sdk_pay_dialog_close_button_click";
  public static final String changePaytypeDialogOtherPayClick = "360sdk_change_paytype_dialog_selector_otherpay_click";
  public static final String goPayCenter = "360sdk_go_pay_center";
  /**
   * bindCardPayDialogShow and the four bindCardPaySuccess keys further down all start with this
   * prefix.
   */
  public static final String bindCardPayDialogPrefix = "360sdk_bindcard_pay_dialog_";
  public static final String bindCardPayDialogShow = "360sdk_bindcard_pay_dialog_show";
  public static final String paySucPageSetPwdOnClick = "360sdk_pay_suc_page_set_pwd_onclick";
  public static final String paySucPageRechargeOnClick = "360sdk_pay_suc_page_recharge_onclick";
  /**
   * Every quit key from quitShow through quitWukongClick starts with this prefix.
   */
  public static final String quitPrefix = "360sdk_quit_";
  public static final String quitShow = "360sdk_quit_show";
  public static final String quitOkClick = "360sdk_quit_ok_click";
  public static final String quitCancelClick = "360sdk_quit_cancel_click";
  public static final String quitAdPicShow = "360sdk_quit_ad_pic_show";
  public static final String quitAdPicClick = "360sdk_quit_ad_pic_click";
  public static final String quitAdNewsShow = "360sdk_quit_ad_news_show";
  public static final String quitAdNewsClick = "360sdk_quit_ad_news_click";
  public static final String quitDefaultShow = "360sdk_quit_default_show";
  public static final String quitBbsShow = "360sdk_quit_bbs_show";
  public static final String quitWukongShow = "360sdk_quit_wukong_show";
  public static final String quitShareShow = "360sdk_quit_share_show";
  public static final String quitActivityShow = "360sdk_quit_activity_show";
  public static final String quitNoticeShow = "360sdk_quit_notice_show";
  public static final String quitBbsClick = "360sdk_quit_bbs_click";
  public static final String quitShareClick = "360sdk_quit_share_click";
  public static final String quitActivityClick = "360sdk_quit_activity_click";
  public static final String quitNoticeClick = "360sdk_quit_notice_click";
  public static final String quitWukongClick = "360sdk_quit_wukong_click";
  /**
   * The six system message event keys that follow all extend this prefix. systemMessageKeyPrefix
   * further down is a different, shorter text.
   */
  public static final String systemMessagePrefix = "360sdk_system_message_";
  public static final String systemMessageUiClose = "360sdk_system_message_ui_close";
  public static final String systemMessageSetAllReadClick = "360sdk_system_message_set_all_read_click";
  public static final String systemMessageDetailButtonShow = "360sdk_system_message_detail_button_show";
  public static final String systemMessageDetailButtonClick = "360sdk_system_message_detail_button_click";
  public static final String systemMessageShareButtonShow = "360sdk_system_message_share_button_show";
  public static final String systemMessageShareButtonClick = "360sdk_system_message_share_button_click";
  public static final String activationCodePrefix = "360sdk_activation_code_";
  public static final String activationCodeInputViewShow = "360sdk_activation_code_input_view_show";
  public static final String activationCodeSubmitClick = "360sdk_activation_code_submit_click";
  public static final String activationCodeWebOpenClick = "360sdk_activation_code_web_open_click";
  public static final String activationCodeActivateSuccess = "360sdk_activation_code_activate_success";
  public static final String activationCodeActivateFailed = "360sdk_activation_code_activate_failed";
  /**
   * Every key from accountManageClick through accountManageMobilePasswordForgetClick extends this
   * prefix.
   */
  public static final String accountManagePrefix = "360sdk_account_manage_";
  public static final String accountManageClick = "360sdk_account_manage_click";
  public static final String accountManageBindedCardClick = "360sdk_account_manage_binded_card_click";
  public static final String accountManageMyRight = "360sdk_account_manage_my_right";
  public static final String accountManagePayRecord = "360sdk_account_manage_pay_record";
  public static final String accountManageUnbindBtnClick = "360sdk_account_manage_unbind_btn_click";
  public static final String accountManageUnbindCancelBtnClick = "360sdk_account_manage_unbind_cancel_btn_click";
  public static final String accountManageUnbindSuccess = "360sdk_account_manage_unbind_success";
  public static final String accountManageUnbindFail = "360sdk_account_manage_unbind_fail";
  public static final String accountManageUnbindConfirmBtnClick = "360sdk_account_manage_unbind_confirm_btn_click";
  public static final String accountManageCustomerService = "360sdk_account_manage_customer_service";
  public static final String accountManageCardManageClick = "360sdk_account_manage_card_manage_click";
  public static final String accountManagePhoneNumberManage = "360sdk_account_manage_phone_number_manage";
  public static final String accountManageMobilePassword = "360sdk_account_manage_mobile_password";
  public static final String accountManageSetMobilePasswordClick = "360sdk_account_manage_set_mobile_password_click";
  public static final String accountManageMobilePasswordOpenLimit = "360sdk_account_manage_mobile_password_open_limit";
  public static final String accountManageMobilePasswordCloseLimit = "360sdk_account_manage_mobile_password_close_limit";
  public static final String accountManageMobilePasswordModifyLimit = "360sdk_account_manage_mobile_password_modify_limit";
  public static final String accountManageMobilePasswordForgetClick = "360sdk_account_manage_mobile_password_forget_click";
  /**
   * Does not start with accountManagePrefix, although it sits at the end of that group.
   */
  public static final String mobilePasswordFindedSuccess = "360sdk_mobile_password_finded_success";
  public static final String jcardPrefix = "360sdk_jcard_";
  public static final String jcardShow = "360sdk_jcard_show";
  public static final String jcardOrderCommit = "360sdk_jcard_order_commit";
  public static final String bankCardPrefix = "360sdk_bank_card_";
  public static final String bankCardShow = "360sdk_bank_card_show";
  public static final String bankCardNewCardPayClick = "360sdk_bank_card_new_card_pay_click";
  public static final String bankCardNewCardPaySuccess = "360sdk_bank_card_new_card_pay_success";
  public static final String bankCardNewCardPayFail = "360sdk_bank_card_new_card_pay_fail";
  public static final String bankCardBindedShow = "360sdk_bank_card_binded_show";
  public static final String bankCardBindedCardPayClick = "360sdk_bank_card_binded_card_pay_click";
  public static final String bankCardBindedCardPaySuccess = "360sdk_bank_card_binded_card_pay_success";
  public static final String bankCardBindedCardPayFail = "360sdk_bank_card_binded_card_pay_fail";
  public static final String bindCardProtocalCancel = "360sdk_bind_card_protocal_cancel";
  public static final String weixinPrefix = "360sdk_weixin_";
  public static final String weixinShow = "360sdk_weixin_show";
  public static final String weixinPayClick = "360sdk_weixin_pay_click";
  public static final String weixinSuccess = "360sdk_weixin_success";
  public static final String weixinFail = "360sdk_weixin_fail";
  public static final String alipayPrefix = "360sdk_alipay_";
  public static final String alipayShow = "360sdk_alipay_show";
  public static final String alipayPayClick = "360sdk_alipay_pay_click";
  public static final String alipaySuccess = "360sdk_alipay_success";
  public static final String alipayFail = "360sdk_alipay_fail";
  public static final String mobileCardPrefix = "360sdk_mobile_card_";
  public static final String mobileCardShow = "360sdk_mobile_card_show";
  public static final String mobileCardOrderCommit = "360sdk_mobile_card_order_commit";
  /**
   * biPrefix and qihooBiPrefix hold the same string, so either one matches the bi event keys that
   * follow.
   */
  public static final String biPrefix = "360sdk_360bi_";
  public static final String qihooBiPrefix = "360sdk_360bi_";
  public static final String biShow = "360sdk_360bi_show";
  public static final String biPayClick = "360sdk_360bi_pay_click";
  public static final String biPaySelected = "360sdk_360bi_pay_selected";
  public static final String biPayUnselected = "360sdk_360bi_pay_unselected";
  public static final String biPaySuccess = "360sdk_360bi_pay_success";
  public static final String biPayFail = "360sdk_360bi_pay_fail";
  public static final String biShowAd = "360sdk_360bi_show_ad";
  public static final String biAdClick = "360sdk_360bi_ad_click";
  public static final String biRecharge = "360sdk_360bi_recharge";
  public static final String couponPrefix = "360sdk_coupon_";
  public static final String couponCurrentClick = "360sdk_coupon_current_click";
  public static final String couponHistoryClick = "360sdk_coupon_history_click";
  public static final String couponRuleClick = "360sdk_coupon_rule_click";
  public static final String couponExchangeClick = "360sdk_coupon_exchange_click";
  public static final String couponUsingClick = "360sdk_coupon_using_click";
  public static final String couponUnavailClick = "360sdk_coupon_unavail_click";
  public static final String couponUnavailMoreClick = "360sdk_coupon_unavail_more_click";
  public static final String couponUsingMoreClick = "360sdk_coupon_using_more_click";
  public static final String couponAdShow = "360sdk_coupon_ad_show";
  public static final String couponAdClick = "360sdk_coupon_ad_click";
  public static final String payProcessShowMobilePassword = "360sdk_pay_process_show_mobile_password";
  public static final String payProcessShowMobilePasswordForgetClick = "360sdk_pay_process_show_mobile_password_forget_click";
  public static final String payProcessShowMobilePasswordInputError = "360sdk_pay_process_show_mobile_password_input_error";
  public static final String payProcessShowMobilePasswordInputErrorForgetClick = "360sdk_pay_process_show_mobile_password_input_error_forget_click";
  public static final String setMobilePasswordSuccess = "360sdk_set_mobile_password_success";
  public static final String openQqGroup = "360sdk_open_qq_group";
  public static final String qihooBiPayDialogShow = "360sdk_qihoo_bi_pay_dialog_show";
  /**
   * Same value as biPaySelected, so events logged under either name cannot be told apart by key.
   */
  public static final String biPaySelectedOption = "360sdk_360bi_pay_selected";
  public static final String biPayDialogNoPwdShow = "360sdk_360bi_pay_dialog_no_pwd_show";
  public static final String bindCardPaySuccessSetMobilePasswordClick = "360sdk_bindcard_pay_dialog_pay_success_set_mobile_password_click";
  public static final String bindCardPaySuccessBackClick = "360sdk_bindcard_pay_dialog_pay_success_back_click";
  public static final String bindCardPaySuccessNotModifyLimitBackClick = "360sdk_bindcard_pay_dialog_pay_success_not_modify_limit_back_click";
  public static final String bindCardPaySuccessOpenLimit = "360sdk_bindcard_pay_dialog_pay_success_open_limit";
  /**
   * Note the spelling "payfloater" without an underscore. These two keys differ from the
   * payFloater keys below and do not share their leading text.
   */
  public static final String legacyPayFloaterPaySuccess = "360sdk_payfloater_pay_success";
  public static final String legacyPayFloaterPayFail = "360sdk_payfloater_pay_fail";
  public static final String payFloaterGoPayClick = "360sdk_pay_floater_go_pay_click";
  public static final String payFloaterPaySuccess = "360sdk_pay_floater_pay_success";
  public static final String payFloaterQuitDialogShow = "360sdk_pay_floater_quit_dialog_show";
  public static final String payFloaterQuitDialogBackClick = "360sdk_pay_floater_quit_dialog_back_click";
  public static final String payFloaterQuitDialogQuitClick = "360sdk_pay_floater_quit_dialog_quit_click";
  public static final String payFloaterQuitDialogOtherPayClick = "360sdk_pay_floater_quit_dialog_otherpay_click";
  public static final String walletPrefix = "360sdk_wallet_";
  public static final String walletCouponClick = "360sdk_wallet_coupon_click";
  public static final String walletCouponMarketClick = "360sdk_wallet_coupon_market_click";
  public static final String walletCouponMarketPayClick = "360sdk_wallet_coupon_market_pay_click";
  public static final String walletQihoobiClick = "360sdk_wallet_qihoobi_click";
  public static final String walletMenuClick = "360sdk_wallet_menu_click";
  public static final String walletAdClick = "360sdk_wallet_ad_click";
  public static final String walletShowAd = "360sdk_wallet_show_ad";
  /**
   * This is the event prefix for the login keys that follow. loginPrefix above is the shorter text
   * used by the login parameter keys.
   */
  public static final String loginSdkPrefix = "360sdk_login_";
  public static final String loginSwitchAccountClickBefore = "360sdk_login_switch_account_click_before";
  public static final String loginSwitchAccountClickAfter = "360sdk_login_switch_account_click_after";
  public static final String loginQikuLogin360Click = "360sdk_login_qiku_360login_click";
  public static final String loginQiku360LoginClick = "360sdk_login_360_qikulogin_click";
  public static final String loginStart = "360sdk_login_start";
  public static final String loginManualLoginUiShow = "360sdk_login_manual_login_ui_show";
  public static final String loginRegUiShow = "360sdk_login_reg_ui_show";
  public static final String loginOnekeyLoginUiShow = "360sdk_login_onekey_login_ui_show";
  public static final String loginFindPwdClick = "360sdk_login_find_pwd_click";
  public static final String loginSuccess = "360sdk_login_success";
  public static final String loginRegSuccess = "360sdk_login_reg_success";
  public static final String loginFailed = "360sdk_login_failed";
  public static final String loginRegFailed = "360sdk_login_reg_failed";
  /**
   * dnsIp, domainName and the system message counter keys are used without the common prefix.
   */
  public static final String dnsIp = "dns_ip";
  public static final String domainName = "domain_name";
  public static final String systemMessageKeyPrefix = "system_message_";
  public static final String systemMessageUnreadMessageCount = "system_message_unread_message_count";
  public static final String systemMessageNewReadMessageCount = "system_message_new_read_message_count";
  public static final String downLineSms = "down_line_sms";
  public static final String upLineSms = "up_line_sms";
  /**
   * These are parameter names rather than event names. getPayTimingParams writes duration_time and
   * pay_amount, and buildReasonParams writes reason, as literals equal to these constants.
   */
  public static final String currentTime = "current_time";
  public static final String durationTime = "duration_time";
  public static final String payAmount = "pay_amount";
  public static final String reason = "reason";
  public static final String webviewJsDown = "360sdk_webviewjs_down";
  public static final String pwdLockPayFail = "360sdk_pwd_lock_pay_fail";
  public static final String mo9PayPrefix = "360sdk_mo9_pay_";
  public static final String mo9PayShow = "360sdk_mo9_pay_show";
  public static final String mo9PayPhoneInputAble = "360sdk_mo9_pay_phone_input_able";
  public static final String mo9PayPhoneInputUnable = "360sdk_mo9_pay_phone_input_unable";
  public static final String mo9PaySuccess = "360sdk_mo9_pay_success";
  public static final String mo9PayFail = "360sdk_mo9_pay_fail";
  public static final String bulletinPrefix = "360sdk_bulletin_";
  public static final String bulletinShowLogined = "360sdk_bulletin_show_logined";
  public static final String bulletinShowNotLogin = "360sdk_bulletin_show_not_login";
  public static final String bulletinDetailClick = "360sdk_bulletin_detail_click";
  public static final String bulletinDetailLoginClick = "360sdk_bulletin_detail_login_click";
  public static final String bulletinDetailShareClick = "360sdk_bulletin_detail_share_click";
  public static final String bulletinDetailLoginSuccess = "360sdk_bulletin_detail_login_success";
  public static final String bulletinDetailShareSuccess = "360sdk_bulletin_detail_share_success";
  public static final String bulletinDetailShareFinish = "360sdk_bulletin_detail_share_finish";
  /**
   * socialSdkPrefix begins the social share event keys. socialPrefix begins the parameter keys
   * socialWay through socialErrorMsg.
   */
  public static final String socialSdkPrefix = "360sdk_social_";
  public static final String socialPrefix = "social_";
  public static final String socialWay = "social_way";
  public static final String socialSlot = "social_slot";
  public static final String socialErrorNo = "social_error_no";
  public static final String socialErrorMsg = "social_error_msg";
  public static final String gameUpdatePrefix = "360sdk_game_update_";
  public static final String gameUpdateShow = "360sdk_game_update_show";
  public static final String gameUpdateImmediatelyUpdateClick = "360sdk_game_update_immediately_update_click";
  public static final String gameUpdatePatchUpdateClick = "360sdk_game_update_patch_update_click";
  public static final String gameUpdateBackgroundDownloadClick = "360sdk_game_update_background_download_click";
  public static final String gameUpdateDownloadSuccess = "360sdk_game_update_download_success";
  public static final String gameUpdateDownloadFailed = "360sdk_game_update_download_failed";
  public static final String gameUpdateUpdatingShow = "360sdk_game_update_updating_show";
  public static final String gameUpdateStartUpdating = "360sdk_game_update_start_updating";
  /**
   * A parameter name without the common prefix, placed among the game update event keys.
   */
  public static final String forceUpdate = "force_update";
  public static final String webviewJsNewDownloadStart = "360sdk_webview_js_new_download_start";
  public static final String webviewJsNewDownloadIng = "360sdk_webview_js_new_download_ing";
  public static final String webviewJsNewDownloadSuccess = "360sdk_webview_js_new_download_success";
  public static final String webviewJsNewDownloadFailed = "360sdk_webview_js_new_download_failed";
  /**
   * Spelled "newdownload" without an underscore. This key and the next therefore do not start with
   * the "new_download" text shared by the four keys above.
   */
  public static final String webviewJsNewDownloadInstallSuc = "360sdk_webview_js_newdownload_install_suc";
  public static final String webviewJsNewDownloadInstallFail = "360sdk_webview_js_newdownload_install_fail";
  public static final String webviewJsDownloadStart = "360sdk_webview_js_download_start";
  public static final String webviewJsDownloadIng = "360sdk_webview_js_download_ing";
  public static final String webviewJsDownloadSuccess = "360sdk_webview_js_download_success";
  public static final String webviewJsDownloadFailed = "360sdk_webview_js_download_failed";
  public static final String webviewJsDownloadGo2Install = "360sdk_webview_js_download_go2_install";
  public static final String webviewJsDownloadGo2InstallSuc = "360sdk_webview_js_download_go2_install_suc";
  public static final String webviewJsDownloadGo2InstallFailed = "360sdk_webview_js_download_go2_install_failed";
  public static final String webviewJsApkInstall = "360sdk_webview_js_apk_install";
  public static final String webviewJsMd5Match = "360sdk_webview_js_md5_match";
  public static final String webviewJsMd5MatchSucc = "360sdk_webview_js_md5_match_succ";
  public static final String webviewJsMd5MatchFailed = "360sdk_webview_js_md5_match_failed";
  public static final String webviewJsOpenApp = "360sdk_webview_js_open_app";
  public static final String webviewJsDoAppOpen = "360sdk_webview_js_do_app_open";
  public static final String webviewJsDoAppOpenSuc = "360sdk_webview_js_do_app_open_suc";
  public static final String webviewJsDoAppOpenFail = "360sdk_webview_js_do_app_open_fail";
  public static final String webviewJsDoQqGroupOpen = "360sdk_webview_js_do_qqgroup_open";
  public static final String webviewJsDoCloseActivity = "360sdk_webview_js_do_close_activity";
  public static final String webviewJsDoCopyTextToClipBoard = "360sdk_webview_js_do_copy_text_to_clip_board";
  public static final String socialShareClick = "360sdk_social_share_click";
  public static final String socialShareSuccess = "360sdk_social_share_success";
  public static final String socialShareCalled = "360sdk_social_share_called";
  public static final String socialShareResult = "360sdk_social_share_result";
  public static final String socialShareFailed = "360sdk_social_share_failed";
  public static final String accessTag = "YOUR_ACCESS_KEY";
  /**
   * Starts empty and changes only through setChannel. It is one value shared by every caller of
   * getChannel.
   */
  private static String channel = "";

  /**
   * Returns a new mutable HashMap holding just the given pair. HashMap accepts null for both key
   * and value, so nulls pass through without error. Callers may add more entries to the result.
   */
  public static Map<String, String> buildSingleParam(String key, String value)
  {
    Map<String, String> map = new HashMap<>();
    map.put(key, value);
    return map;
  }

  /**
   * When no start has been recorded (stored time 0 or key absent), the map is empty, even if
   * setPayAmount stored an amount. Otherwise duration_time is the number of seconds since the
   * recorded start, and pay_amount is the stored amount divided by 100. Nothing is cleared here,
   * so repeated calls keep measuring from the same start until recordPayStart runs again.
   */
  public static Map<String, String> getPayTimingParams(Context context)
  {
    // Read from the same preference file and keys that recordPayStart and setPayAmount write.
    // Renaming the file or either key on one side alone makes this method always see 0 and return
    // an empty map.
    SharedPreferences pref = context.getSharedPreferences(
      "pay_start_time", 0);

    // getLong returns the 0 default when the key is missing. The value 0 also serves as the "no
    // start recorded" marker tested below.
    Long payStartTime = Long.valueOf(pref.getLong("pay_time", 0L));
    Long payAmount = Long.valueOf(pref.getLong("pay_amount", 0L));
    Map<String, String> map;
    if (payStartTime.longValue() == 0L)
    {
      // An empty map rather than null, so callers can pass the result on without a null check.
      map = new HashMap<>();
    }
    else {
      // Both times are in whole seconds, matching what recordPayStart stores. Example: start 1000
      // and now 1065 give a duration of 65. If the clock was set back past the start, the duration
      // comes out negative.
      long currentTime = System.currentTimeMillis() / 1000L;
      long duration = currentTime - payStartTime.longValue();
      map = new HashMap<>();
      map.put("duration_time", String.valueOf(duration));
      // Integer division drops the remainder. A stored 1999 yields "19", and any amount from 0 to
      // 99 yields "0".
      map.put("pay_amount", String.valueOf(payAmount.longValue() / 100L));
    }

    return map;
  }

  /**
   * Same shape as buildSingleParam, with the key fixed to the reason parameter name.
   */
  public static Map<String, String> buildReasonParams(String reason) {
    Map<String, String> map = new HashMap<>();
    map.put("reason", reason);
    return map;
  }

  /**
   * Stores the current time in whole seconds as the pay start, together with the given amount, for
   * getPayTimingParams to read later. Mode 0 is Context.MODE_PRIVATE. Each value goes through its
   * own edit and synchronous commit, so the time is written before the amount. A null payAmount
   * throws NullPointerException on unboxing after the time has already been saved.
   */
  public static void recordPayStart(Context context, Long payAmount) {
    long currentTime = System.currentTimeMillis() / 1000L;
    SharedPreferences pref = context.getSharedPreferences(
      "pay_start_time", 0);
    pref.edit().putLong("pay_time", currentTime).commit();
    pref.edit().putLong("pay_amount", payAmount.longValue()).commit();
  }

  /**
   * Replaces only the stored amount and leaves the start time as it was. If this runs before any
   * recordPayStart, getPayTimingParams still returns an empty map because the stored time stays 0.
   */
  public static void setPayAmount(Context context, Long payAmount) {
    SharedPreferences pref = context.getSharedPreferences(
      "pay_start_time", 0);

    pref.edit().putLong("pay_amount", payAmount.longValue()).commit();
  }

  /**
   * Writes "1" for true and "0" for false. After either write the stored value is no longer empty,
   * so the SFLoginUtils fallback in isChinaMobileAgreementAccepted stops applying.
   */
  public static void setChinaMobileAgreement(Context context, boolean agreement)
  {
    if (!agreement) {
      PreferenceUtils.putString(context, 
        "qihoo.chinamobile.user_agreenment", "0");
    }
    else
      PreferenceUtils.putString(context, 
        "qihoo.chinamobile.user_agreenment", "1");
  }

  /**
   * There are three cases. A stored "1" returns true. An empty value, which includes the ""
   * default passed here, returns the result of SFLoginUtils.isChinaMobileEnabled. Any other text,
   * such as "0", returns false.
   */
  public static boolean isChinaMobileAgreementAccepted(Context context)
  {
    String value = PreferenceUtils.getString3(context, 
      "qihoo.chinamobile.user_agreenment", "");

    if ((!TextUtils.isEmpty(value)) && ("1".equals(value))) {
      return true;
    }

    // never stored yet: fall back to the default decided elsewhere
    if (TextUtils.isEmpty(value)) {
      return SFLoginUtils.isChinaMobileEnabled(context);
    }

    // Reached for any non-empty value other than "1", so a refusal stored by the setter takes
    // precedence over the fallback.
    return false;
  }

  /**
   * Same scheme as setChinaMobileAgreement but under a separate key, so the two agreements are
   * stored independently.
   */
  public static void setPluginAgreement(Context context, boolean agreement)
  {
    if (!agreement) {
      PreferenceUtils.putString(context, 
        "com.qihoo.gamecenter.plugin.common.user_agreenment", "0");
    }
    else
      PreferenceUtils.putString(context, 
        "com.qihoo.gamecenter.plugin.common.user_agreenment", "1");
  }

  /**
   * Same three-way logic as isChinaMobileAgreementAccepted, applied to the plugin key.
   */
  public static boolean isPluginAgreementAccepted(Context context)
  {
    String value = PreferenceUtils.getString3(context, 
      "com.qihoo.gamecenter.plugin.common.user_agreenment", "");

    if ((!TextUtils.isEmpty(value)) && ("1".equals(value))) {
      return true;
    }

    // never stored yet: fall back to the default decided elsewhere
    if (TextUtils.isEmpty(value)) {
      // Uses the same SFLoginUtils.isChinaMobileEnabled call as the other reader. While both keys
      // are unset, the two methods therefore give the same answer.
      return SFLoginUtils.isChinaMobileEnabled(context);
    }

    return false;
  }

  /**
   * Returns "" until setChannel is called, and after that whatever was last set, null included.
   */
  public static String getChannel()
  {
    return channel;
  }

  public static void setChannel(String channel)
  {
    // The parameter shadows the field, so the assignment must name the class.
    CommonConfig.channel = channel;
  }

  static {
    // Static initialisers run in source order. This block therefore runs after prefixTag's own
    // initializer, and its value replaces that one.
    initPrefix();
  }

  /**
   * Public, so it can be called again later. It always sets the same value, so a repeat call only
   * undoes any other assignment made to prefixTag.
   */
  public static void initPrefix() {
    prefixTag = "360sp";
  }

  /**
   * Cache for getVersionText, where null means the label has not been built yet. The static block
   * above runs before this declaration but does not touch it.
   */
  private static String versionText = null;

  /**
   * Builds the label once, as the version name followed by the version code in parentheses; for
   * example, name N and code 7 give "N(7)". Later calls return the cached string. The null check
   * is unsynchronised, so two threads making the first call at the same time may each build the
   * label, but both produce the same text.
   */
  public static String getVersionText() {
    if (versionText == null) {
      versionText = SDKVersion.SDK_NEW_VERSION_NAME + "(" + SDKVersion.SDK_NEW_VERSION_CODE + ")";
    }
    return versionText;
  }
}
