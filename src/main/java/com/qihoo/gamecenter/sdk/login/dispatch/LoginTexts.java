/*
 * Holds the user-facing strings of the login, registration, phone-binding, password-reset,
 * real-name and profile screens in one static lookup table, keyed by the nested TextKey enum. The
 * static block fills the private map once, when the class is initialized, and getText is the only
 * way to read it; each call is a single map lookup with no fallback. Some values are patterns for
 * String.format with %1$s, %2$s or %s placeholders, and a few contain HTML markup. A TextKey with
 * no put in the static block makes getText return null, so callers receive either the stored
 * string or null.
 */
package com.qihoo.gamecenter.sdk.login.dispatch;

import java.util.HashMap;

/**
 * Final, with only static members: it is used as a holder for the table and the key enum, never as
 * an instance.
 */
public final class LoginTexts {

	/**
	 * Written only inside the static initializer below and only read afterwards through getText.
	 * Java runs class initialization once and finishes it before any static method of the class
	 * can run, so a caller of getText always sees the filled map. No later code writes to it.
	 */
	private static final HashMap<TextKey, String> texts = new HashMap<TextKey, String>();

	static {
		// Each put stores one key-to-text pair. If a key is put twice, HashMap keeps the later
		// value, so for a repeated key the last line wins. The two leading spaces in these page
		// titles are part of the value and move the title text when it is drawn; trimming them
		// changes what the screen shows.
		texts.put(TextKey.page_title_reg, "  360账号注册");
		texts.put(TextKey.page_title_contract, "  360用户服务协议");
		// Several keys hold identical text, such as confirm and profile_btn_save, or
		// pay_login_fail and serverret_login_failed. Because they are separate keys, editing one
		// string leaves the other screens unchanged.
		texts.put(TextKey.confirm, "确定");
		texts.put(TextKey.confirm_tips, "您确定吗？");
		texts.put(TextKey.cancel, "取消");
		texts.put(TextKey.network_not_connected, "无法连接到网络，请检查您的手机网络设置！");
		texts.put(TextKey.pay_login_fail, "登录失败");
		texts.put(TextKey.pay_login_account_invalid, "账号不可登录");
		texts.put(TextKey.pay_login_expiry, "用户会话已过期，请重新登录");
		texts.put(TextKey.pay_login_name_can_not_be_empty, "账号不能为空");
		texts.put(TextKey.pay_login_name_or_pwd_error, "账号或密码不正确");
		texts.put(TextKey.pay_login_pwd_error, "密码错误");
		texts.put(TextKey.pay_login_name_isnotexist_error, "账号不存在");
		texts.put(TextKey.pay_login_too_times, "密码错误次数过多，请改天再试");
		texts.put(TextKey.pay_login_user_name_tip, "账号：");
		texts.put(TextKey.pay_login_user_name_hint_tip, "用户名/手机号/邮箱");
		texts.put(TextKey.pay_login_user_pwd_tip, "密码：");
		texts.put(TextKey.pay_login_user_pwd_hint_tip, "密码");
		texts.put(TextKey.pay_login_forget_pwd, "找回密码");
		texts.put(TextKey.pay_login_txt, "立即登录");
		texts.put(TextKey.pay_security_code_tip, "验证码：");
		texts.put(TextKey.pay_security_code_hint_tip, "请输入验证码");
		texts.put(TextKey.pay_click_security_code_tip, "点击验证码，换一张");
		texts.put(TextKey.pay_security_code_error, "验证码错误");
		// The embedded \n\n puts a blank line between the two bullet points. The value is one
		// string, while the find_pwd_tip_* keys further down hold similar wording in separate
		// pieces. Changing one of them does not update the other.
		texts.put(TextKey.pay_find_password_tip, "• 您可以访问account.example找回密码\n\n• 您也可以通过以下方式联系我们");
		texts.put(TextKey.pay_iknow_btn, "知道了");
		texts.put(TextKey.pay_username_or_password_null, "账号或密码不能为空");
		// The two full-width spaces (U+3000) pad this two-character label to four character
		// widths, the same width as the four-character label on the next line.
		// real_name_reg_name_tip uses the same padding with a single full-width space between its
		// two characters.
		texts.put(TextKey.reg_phone_account, "帐　　号：");
		texts.put(TextKey.reg_phone_pwd, "初始密码：");
		texts.put(TextKey.reg_phone_set_pwd_tip, "为方便您记忆，可输入新密码");
		texts.put(TextKey.security_code_tip, "验证码不能为空");
		texts.put(TextKey.reg_btn, "立即注册");
		texts.put(TextKey.reg_cancle, "取消注册");
		texts.put(TextKey.reg_name_tab, "账号注册");
		texts.put(TextKey.reg_show_pwd, "  显示密码");
		texts.put(TextKey.reg_user_contract, " 360用户服务协议");
		// This value holds <br/> and <font color> tags, so it only looks as intended when it is
		// shown through an HTML-aware text renderer. Shown as plain text, the tags appear
		// literally.
		texts.put(TextKey.reg_approve_contract, "<br/><font color='#ddaa00'>您尚未同意360用户服务协议和体验改进计划</font><br/>");
		texts.put(TextKey.reg_back_check, "返回勾选");
		texts.put(TextKey.reg_back_login, "返回登录");
		texts.put(TextKey.reg_name_empty, "请输入账号");
		texts.put(TextKey.reg_name_used, "账号已经被使用");
		texts.put(TextKey.reg_name_vacant, "账号不能为空");
		texts.put(TextKey.reg_name_invalid, "账号包含不适当内容");
		// %1$s is a positional placeholder, and the caller supplies the length limit. For example,
		// String.format(getText(TextKey.reg_name_too_long), 16) puts 16 where %1$s was. Shown
		// without formatting, the user sees the raw %1$s. The too_short, mail_too_long and
		// pwd_too_* entries follow the same pattern.
		texts.put(TextKey.reg_name_too_long, "账号太长，请使用%1$s位以内字符");
		texts.put(TextKey.reg_name_too_short, "账号太短，请使用%1$s位以上字符");
		texts.put(TextKey.reg_name_only_digit, "账号不能为纯数字");
		texts.put(TextKey.reg_name_start_360U, "账号不能以 360U开头");
		texts.put(TextKey.reg_name_with_special, "账号不能包含特殊字符");
		texts.put(TextKey.reg_name_have_chinese, "账号不能包含中文");
		texts.put(TextKey.reg_mail_format, "邮箱格式错误");
		texts.put(TextKey.reg_mail_too_long, "邮箱账号，请使用%1$s位以内字符");
		texts.put(TextKey.reg_name_hint, "数字字母组合");
		texts.put(TextKey.reg_mail_invalid, "请输入有效的邮箱地址");
		// The spaces before and after the text are part of the value and pad it inside the
		// progress display. real_name_reg_account_process and reg_set_pwd_process carry similar
		// padding.
		texts.put(TextKey.reg_account_process, "    正在创建账号...    ");
		texts.put(TextKey.reg_account_vacant, "账号不能为空");
		texts.put(TextKey.reg_account_type, "账号类型不合法");
		texts.put(TextKey.reg_account_length, "账号长度不合法");
		texts.put(TextKey.reg_account_invalid, "账号不合法");
		texts.put(TextKey.reg_account_used, "账号已存在");
		texts.put(TextKey.reg_account_invalid, "账号不合法");
		texts.put(TextKey.reg_phone_tips1, "将使用当前手机号码作为您的360账号");
		texts.put(TextKey.reg_phone_invalid, "网络请求超时！您可以使用账号快速注册");
		texts.put(TextKey.reg_phone_inuse, "手机号码已被注册过！您可以使用账号快速注册");
		texts.put(TextKey.reg_phone_no_sim, "未检测到SIM卡！您可以使用账号快速注册");
		texts.put(TextKey.reg_phone_success, "注册成功");
		texts.put(TextKey.reg_start_game, "进入游戏");
		texts.put(TextKey.reg_setpwd_start_game, "设置密码并进入游戏");
		texts.put(TextKey.reg_set_pwd_fail, "设置密码失败");
		texts.put(TextKey.reg_set_pwd_process, "正在设置密码...    ");
		texts.put(TextKey.reg_phone_used_dlg_tip, "若忘记密码，可在此处重置密码");
		texts.put(TextKey.reg_resetpwd_start_game, "重置密码并进入游戏");
		texts.put(TextKey.reg_pwd_empty, "请输入密码");
		// This pattern takes two arguments, the lower bound first and then the upper bound.
		// String.format(text, 6, 20) produces a leading "6-20", the same range that
		// reset_pwd_newpwd_hint states as fixed text.
		texts.put(TextKey.reg_pwd_hint, "%1$s-%2$s个字符");
		texts.put(TextKey.reg_pwd_invalid, "密码不合法");
		texts.put(TextKey.reg_pwd_too_long, "密码太长，请使用%1$s位以内字符");
		texts.put(TextKey.reg_pwd_too_short, "密码太短，请使用%1$s位以上字符");
		texts.put(TextKey.reg_pwd_poor, "密码过于简单，安全级别太低");
		texts.put(TextKey.reg_req_source, "请求来源不合法");
		texts.put(TextKey.reg_encryption_invalid, "加密方式不合法");
		texts.put(TextKey.reg_mid_invalid, "客户端产品标示mid不合法");
		texts.put(TextKey.reg_network_error, "网络错误，注册失败！");
		// The caller must first format this pattern with the account name for %1$s and then render
		// the result as HTML. The account name lands inside a colored font tag, so it is drawn in
		// that color when rendered.
		texts.put(TextKey.reg_success, "<br/><font>注册成功！</font><br/>360账号: <font color='#55aa55'>%1$s</font><br/><font color='#ddaa00'>该账户可在360所以产品中使用</font><br/>");
		texts.put(TextKey.reg_verify_need, "连续注册过多，请输入验证码");
		texts.put(TextKey.reg_verify_error, "验证码不合法");
		texts.put(TextKey.install_failed_cos_io, "读写失败导致无法安装");
		texts.put(TextKey.login_ongoing, "正在登录...");
		texts.put(TextKey.switch_account, "切换账号");
		texts.put(TextKey.user360, "360账号");
		texts.put(TextKey.mail_choice_title, "选择电子邮件客户端");
		texts.put(TextKey.kefu_email_tips, " 客服邮箱：");
		texts.put(TextKey.kefu_email, "support@mail.example");
		texts.put(TextKey.feedback_label, " 用户反馈：");
		texts.put(TextKey.feedback_tips, " 进入反馈页面");
		texts.put(TextKey.real_name_reg_logo_tip_nodudai, "  360手机游戏实名认证");
		texts.put(TextKey.real_name_reg_logo_tip_dudai, "  手机游戏实名认证");
		texts.put(TextKey.real_name_reg_btn, "完成认证");
		texts.put(TextKey.real_name_reg_tip, "根据国家新闻出版署发布《关于防止未成年人沉迷网络游戏的通知》，所有游戏用户需使用有效身份证件进行实名制注册，并启动未成年用户防沉迷系统。");
		texts.put(TextKey.real_name_reg_name_tip, "姓　名：");
		texts.put(TextKey.real_name_reg_id_number_tip, "身份证：");
		texts.put(TextKey.real_name_reg_name_hint, "请输入真实姓名");
		texts.put(TextKey.real_name_reg_id_number_hint, "请输入身份证号");
		texts.put(TextKey.real_name_reg_name_input_right_name, "请输入正确的姓名");
		texts.put(TextKey.real_name_reg_id_number_input_right_number, "请输入正确身份证号");
		texts.put(TextKey.real_name_reg_account_process, "    正在实名认证...    ");
		texts.put(TextKey.reg_user_experience, "体验改进计划");
		texts.put(TextKey.page_tile_experience, "  体验改进计划");
		texts.put(TextKey.reg_user_experience_join, "参加用户体验改进计划");
		texts.put(TextKey.time_out, "请求超时，请稍后再试...");
		texts.put(TextKey.io_exception, "请求失败，请稍后再试...");
		texts.put(TextKey.ssl_exception, "连接服务器失败，请正确设置手机日期后重试");
		texts.put(TextKey.apn_wap_tips, "wap接入点异常，请切换网络至net接入点");
		texts.put(TextKey.phone_number, "手机号：");
		texts.put(TextKey.verify_phone_number_message, "绑定手机号可以找到更多好友，还能用于找回密码哦");
		texts.put(TextKey.verify_phone_number_hint, "用于接收验证短信");
		texts.put(TextKey.verify_phone_number_action, "验证手机号");
		texts.put(TextKey.verify_phone_number_progress, "正在验证手机号...");
		texts.put(TextKey.sms_code, "验证码：");
		texts.put(TextKey.verify_bind_phone_title, "绑定手机号");
		texts.put(TextKey.verify_unbind_phone_title, "解绑手机号");
		texts.put(TextKey.verify_phone_number_bind_current, "绑定当前手机号");
		texts.put(TextKey.verify_phone_number_bind_other, "绑定其它手机号");
		texts.put(TextKey.verify_phone_number_request_timeout, "绑定请求超时");
		texts.put(TextKey.verify_phone_number_phone_has_bind, "该手机号已被绑定，请输入其它手机号");
		texts.put(TextKey.verify_phone_number_account_has_bind, "该360账号已经绑定过其它手机号");
		texts.put(TextKey.verify_phone_number_other_tip, "绑定当前手机号失败，请绑定其它手机号");
		texts.put(TextKey.verify_phone_number_wrong, "获取校验码失败，请稍后重试");
		texts.put(TextKey.verify_sms_code_message, "已向您的手机发送短信验证码，邮递员已经在路上了哦...");
		texts.put(TextKey.verify_sms_code_hint, "输入验证码");
		texts.put(TextKey.verify_sms_code_action, "立刻绑定手机");
		texts.put(TextKey.verify_sms_code_progress, "手机号绑定成功！");
		texts.put(TextKey.verify_sms_code_refresh, "重新获取");
		texts.put(TextKey.error_empty_phone_number, "请输入手机号");
		texts.put(TextKey.error_empty_sms_code, "请输入验证码");
		texts.put(TextKey.error_invaid_phone_number, "手机号无效，请重新输入");
		texts.put(TextKey.error_invaid_phone_number_len, "手机号长度不合法，请检查");
		texts.put(TextKey.error_invaid_sms_code, "验证码输入不正确");
		texts.put(TextKey.error_invaid_sms_code_len, "验证码长度不正确");
		texts.put(TextKey.error_timeout, "请求超时");
		texts.put(TextKey.error_invaid_sms_code_server, "短信验证码错误");
		texts.put(TextKey.error_try_sms_code_too_more_server, "验证码错误次数过多，请改天再试");
		texts.put(TextKey.login_success, "登录成功！");
		texts.put(TextKey.find_pwd_tip_1, "您可以通过手机或电脑");
		texts.put(TextKey.find_pwd_url, "访问account.example找回密码");
		texts.put(TextKey.find_pwd_tip_2, "您也可以通过以下方式联系我们");
		texts.put(TextKey.find_pwd_email, "客服邮箱：support@mail.example");
		texts.put(TextKey.find_pwd_input_tip1_1, "已绑定手机号，通过手机验证找回");
		texts.put(TextKey.find_pwd_input_tip1_2, "抱歉，账号不存在，您可以立即抢注或核对后重新输入账号");
		texts.put(TextKey.find_pwd_input_tip1_3, "抱歉，账号不存在，请核对后重新输入账号");
		texts.put(TextKey.find_pwd_input_edit_hint, "请输入账号/绑定的手机号");
		texts.put(TextKey.find_pwd_input_edit_txt, "账号：");
		texts.put(TextKey.find_pwd_input_btn_txt, "验证身份");
		texts.put(TextKey.find_pwd_input_tip2, "未绑定手机号，通过其它方式找回");
		texts.put(TextKey.reg_wait_sms_edit_code_txt, "验证码：");
		texts.put(TextKey.reg_wait_sms_refetch_btn_txt, "重新获取");
		texts.put(TextKey.reg_wait_sms_btn_txt, "立即验证");
		texts.put(TextKey.reset_pwd_sms_send, "已向您的手机发送短信验证码");
		texts.put(TextKey.reset_pwd_sms_code_input_hint, "输入验证码");
		texts.put(TextKey.reset_pwd_refetch_btn_txt, "重新获取");
		texts.put(TextKey.reset_pwd_newpwd_txt, "新密码：");
		// The 6-20 range here is written into the text, not passed in as placeholders like
		// reg_pwd_hint above. Changing the allowed range means editing this string by hand.
		texts.put(TextKey.reset_pwd_newpwd_hint, "6-20个字符，区分大小写");
		texts.put(TextKey.reset_pwd_btn_txt, "重置密码并进入游戏");
		texts.put(TextKey.reset_pwd_sms_code_getted_txt, "已自动为您获取了验证码：");
		texts.put(TextKey.use_other_phone_tip, "您可以使用其它手机号进行注册");
		texts.put(TextKey.use_other_phone_tip2, "使用手机号注册可以找到更多好友");
		texts.put(TextKey.use_other_phone_edit_txt, "手机号：");
		texts.put(TextKey.use_other_phone_edit_hint, "用于接收验证短信");
		texts.put(TextKey.use_ohter_phone_btn, "验证身份");
		texts.put(TextKey.use_other_phone_second_choice, "您也可以用用户名注册");
		// The serverret_* entries hold the messages shown for results returned by the server.
		// Several repeat the wording of client-side checks, for example serverret_smscode_wrong
		// and error_invaid_sms_code_server. They stay separate keys so each can change on its own.
		texts.put(TextKey.serverret_account_disabled, "账号被封禁，请改天再试");
		texts.put(TextKey.serverret_account_invalid, "该账号已经失效");
		texts.put(TextKey.serverret_phonenum_empty, "手机号不能为空");
		texts.put(TextKey.serverret_phone_length, "手机号长度不合法");
		texts.put(TextKey.serverret_login_failed, "登录失败");
		texts.put(TextKey.serverret_account_empty, "账号不能为空");
		texts.put(TextKey.serverret_account_length, "账号长度不合法");
		texts.put(TextKey.serverret_account_not_exist, "账号不存在");
		texts.put(TextKey.serverret_pwd_set_toomuch_times, "重设密码次数过多，请改天再试");
		texts.put(TextKey.serverret_smscode_empty, "短信验证码不能为空");
		texts.put(TextKey.serverret_smscode_wrong, "短信验证码错误");
		texts.put(TextKey.serverret_smscode_wrong_toomuch_times, "验证码错误次数过多，请改天再试");
		texts.put(TextKey.serverret_phonenum_invilad, "手机号无效，请重新输入");
		texts.put(TextKey.serverret_account_has_phonenum, "360账号已经绑定过手机号了");
		texts.put(TextKey.serverret_phonenum_bind_other_account, "手机号已绑定至其它360账号");
		texts.put(TextKey.serverret_resetpwd_toomuch_times, "重设密码次数过多，请改天再试");
		texts.put(TextKey.serverret_sms_send_toomuch_times, "同一手机当天发送短信次数超限");
		texts.put(TextKey.serverret_account_format_wronge, "账号不合法");
		texts.put(TextKey.serverret_autch_wronge_toomuch_times, "验证码错误次数过多，请稍后重试");

		// Messages for the nickname-change result, one per outcome, including the success case.
		// The modify_nick_* keys further down hold a second, shorter set of nickname messages.
		texts.put(TextKey.profile_modify_nickname_errtip_success, "修改成功");
		texts.put(TextKey.profile_modify_nickname_errtip_name_empty, "昵称不能为空");
		texts.put(TextKey.profile_modify_nickname_errtip_name_no_user, "用户不存在");
		texts.put(TextKey.profile_modify_nickname_errtip_name_invailed, "昵称包含不适当内容");
		texts.put(TextKey.profile_modify_nickname_errtip_name_used, "昵称已被使用");
		texts.put(TextKey.profile_modify_nickname_errtip_name_alldigtal, "昵称不能全部是数字");
		texts.put(TextKey.profile_modify_nickname_errtip_name_360U, "昵称不能以360U开头");
		texts.put(TextKey.profile_modify_nickname_errtip_name_specialCode, "昵称不能包含特殊字符");
		texts.put(TextKey.profile_modify_nickname_errtip_authentication_fail, "用户验证失败需重新登录");
		// The length limits in this message are literal text (14 characters or 7 Chinese
		// characters, 2 at minimum on the next line). Nothing here ties them to a check, so
		// changing a limit means editing these strings.
		texts.put(TextKey.profile_modify_nickname_errtip_name_too_long, "昵称过长（超过14个字符、7个汉字）");
		texts.put(TextKey.profile_modify_nickname_errtip_name_too_short, "昵称过短（少于2个字符）");
		texts.put(TextKey.profile_modify_nickname_errtip_modified_fail, "网络错误，无法修改昵称");
		texts.put(TextKey.profile_modify_nickname_errtip_modified_more, "账号信息修改次数超限，请改天再试");

		// The same pattern for avatar changes. The success and authentication-failure texts equal
		// the nickname ones, but they stay separate keys.
		texts.put(TextKey.profile_modify_headshot_errtip_success, "修改成功");
		texts.put(TextKey.profile_modify_headshot_errtip_authentication_fail, "用户验证失败需重新登录");
		texts.put(TextKey.profile_modify_headshot_errtip_no_file, "没有上传图片");
		texts.put(TextKey.profile_modify_headshot_errtip_size_error, "头像尺寸不正确");
		texts.put(TextKey.profile_modify_headshot_errtip_format_error, "只支持jpg、png格式头像");
		texts.put(TextKey.profile_modify_headshot_errtip_image_file_error, "图片资源文件错误");
		// The 3M size limit appears only as text. Like the nickname limits, it is not a parameter.
		texts.put(TextKey.profile_modify_headshot_errtip_size_overflow, "图片最大允许3M");
		texts.put(TextKey.profile_modify_headshot_errtip_upload_fail, "网络错误，无法修改头像");
		texts.put(TextKey.profile_modify_headshot_errtip_file_null, "修改头像失败");
		texts.put(TextKey.profile_modify_headshot_errtip_upload_more, "账号信息修改次数超限，请改天再试");

		texts.put(TextKey.profile_modify_headshot_toast_no_gallery, "对不起，您的手机没有安装图库");
		texts.put(TextKey.profile_modify_headshot_toast_no_thumbnail, "截取头像失败");

		texts.put(TextKey.profile_upload_ongoing, "正在保存头像...");
		texts.put(TextKey.profile_take_picture, "马上拍照");
		texts.put(TextKey.profile_native_album, "本地相册");
		texts.put(TextKey.profile_btn_save, "确定");
		texts.put(TextKey.profile_recommend_pic, "推荐\n头像");

		texts.put(TextKey.login_onekey_second_title, "发送短信验证身份,费用由运营商收取");
		texts.put(TextKey.login_onekey_other_account, "其他方式注册登录");
		texts.put(TextKey.phone_check_failed, "手机号验证失败");
		texts.put(TextKey.reg_quick_register, "用户名密码注册");
		texts.put(TextKey.serverret_phonenum_bind_phonenum_has_used, "手机号已被绑定");
		texts.put(TextKey.login_password_is, "登录密码：");
		texts.put(TextKey.input_password_hint, "请输入登录密码");
		texts.put(TextKey.next_step, "下一步");
		// %1$s takes one argument supplied by the caller, the already-bound value, which is shown
		// in the middle of the sentence. verify_sms_code_message_1 on a later line has the same
		// single-placeholder form.
		texts.put(TextKey.modify_bind_text, "您已绑定%1$s，修改绑定手机号，需验证用户身份");
		texts.put(TextKey.set_user_name_note, "您是手机号注册用户，为避免解绑后无法登录，请设置登录用户名");
		texts.put(TextKey.pay_login_not_exist, "用户不存在");
		texts.put(TextKey.suggest_name_none_tips, "用户名已被占用");
		texts.put(TextKey.name_set_error, "设置用户名失败，请稍后重试");
		texts.put(TextKey.reinput_card_password, "请输入密码");
		texts.put(TextKey.unbind_phone_input_pwd_too_times, "密码错误次数超限，请改天再试");
		texts.put(TextKey.error_card_password, "密码错误，请重新输入");
		texts.put(TextKey.unbind_fail_tips, "解绑失败，请稍后重试...");
		texts.put(TextKey.unbind_success_tips, "解绑成功！");
		texts.put(TextKey.pls_login_to_continue, "请重新登录再操作");
		texts.put(TextKey.verify_sms_code_message_1, "请输入发送至手机%1$s的6位校验码，完成绑定");
		texts.put(TextKey.bind_phone_comment2, "请绑定本人手机号，出现支付风险时用于接收短信校验码");
		texts.put(TextKey.no_web_brower_tip, "对不起，您的手机没有安装浏览器");
		texts.put(TextKey.no_mail_client_tip, "对不起，您的手机没有安装邮件客户端");
		texts.put(TextKey.modify_nick_empty,"请输入昵称");
		texts.put(TextKey.modify_nick_too_short,"昵称太短");
		texts.put(TextKey.modify_nick_too_long,"昵称太长了");
		texts.put(TextKey.modify_nick_360U_start,"昵称不能以360U开头");
		texts.put(TextKey.modify_nick_allnumber,"昵称不能全是数字");

        // Dialog titles, one key per dialog. These lines use space indentation instead of tabs,
        // which does not change behavior.
        texts.put(TextKey.onkeylogin_dlg_title, "360账号为您护航");
        texts.put(TextKey.logininput_dlg_title, "360账号登录");
        texts.put(TextKey.bindphone_dlg_title, "绑定手机号");
        texts.put(TextKey.checkphone_dlg_title, "验证手机号");
        texts.put(TextKey.checkphone_resetpwd_dlg_title, "验证手机号&重置密码");
        texts.put(TextKey.nosimcard_dlg_title, "未检测到sim卡");
        texts.put(TextKey.findpwd_dlg_title, "找回密码");
        texts.put(TextKey.phonenumgetfailed_dlg_title, "当前手机号获取失败");
        texts.put(TextKey.phonenumused_dlg_title, "手机号已被注册");
        texts.put(TextKey.sethead_dlg_title, "设置头像，让好友认识我");
        texts.put(TextKey.reg360account_dlg_title, "360账号注册");
        texts.put(TextKey.resetpwd_dlg_title, "重置密码");
        texts.put(TextKey.setnick_dlg_title, "设置昵称");

	    // Unlike the other patterns, this one uses two non-positional %s placeholders, which
	    // String.format fills in argument order with no separator. For example, String.format(fmt,
	    // "A", "12") yields the full-width-parenthesized label with A12 after the colon.
	    texts.put(TextKey.login_errcode_tip_fmt, "（错误码：%s%s）");
	    texts.put(TextKey.login_parent_guardianship_tip, "未成年人家长监护工程");
	    texts.put(TextKey.soft_license_tip, "阅读产品许可协议");
	    texts.put(TextKey.loading_tip, "努力加载中，请稍候...");
	}

	/**
	 * Returns the string stored for key, or null if the static block never put that key. A null
	 * key also returns null, since no null key is stored. The returned value is the raw pattern,
	 * so callers must apply String.format or HTML rendering themselves where the text needs it.
	 */
	public static String getText(TextKey key) {
		return texts.get(key);
	}

	/**
	 * The closed set of lookup keys. Using enum constants instead of string keys means a
	 * misspelled key is a compile error, not a silent null. Adding a constant also needs a
	 * matching put in the static block, or getText returns null for it. The declaration order and
	 * groupings here have no effect on lookup.
	 */
	public enum TextKey {
		confirm, cancel, network_not_connected,

		/**
		 * The pay_login_* and pay_security_code_* keys cover the account login form, including
		 * labels, input hints and the error messages for its failure cases.
		 */
		pay_login_expiry, pay_login_account_invalid, pay_login_name_can_not_be_empty, pay_login_name_or_pwd_error,
		pay_login_pwd_error, pay_login_name_isnotexist_error,
		pay_login_too_times, pay_login_fail, pay_login_user_name_tip, pay_login_user_pwd_tip, pay_login_user_name_hint_tip,
		pay_login_user_pwd_hint_tip, pay_login_forget_pwd, pay_login_txt,

		pay_security_code_tip, pay_security_code_hint_tip, pay_click_security_code_tip, pay_security_code_error,
		pay_find_password_tip, pay_iknow_btn, pay_username_or_password_null,

		/**
		 * The reg_* keys run through several groups below. They cover name and password checks and
		 * the server-side registration results, and they also take in the page titles and contract
		 * links.
		 */
		reg_phone_account, reg_phone_pwd, reg_phone_set_pwd_tip, security_code_tip,
		page_title_reg,page_title_contract,page_tile_experience, reg_btn, reg_cancle, reg_name_tab, reg_show_pwd,
		reg_user_contract, reg_approve_contract, reg_user_experience, reg_back_check,
		reg_back_login, reg_name_hint,

		reg_name_used, reg_name_vacant, reg_name_invalid,
		reg_name_empty, reg_name_too_short, reg_name_too_long,
		reg_name_only_digit, reg_name_start_360U, reg_name_with_special, reg_name_have_chinese,
		reg_mail_format, reg_mail_too_long, reg_mail_invalid,
		reg_account_process, reg_account_vacant, reg_account_type, reg_account_length,
		reg_account_invalid, reg_account_used,
		reg_pwd_hint, reg_pwd_invalid, reg_pwd_empty, reg_pwd_poor, reg_pwd_too_short, reg_pwd_too_long,
		reg_req_source, reg_encryption_invalid, reg_mid_invalid, reg_network_error,
		reg_success,

		reg_phone_tips1, reg_phone_invalid, reg_phone_inuse, reg_phone_no_sim, reg_phone_success,
		reg_start_game, reg_setpwd_start_game, reg_set_pwd_fail, reg_set_pwd_process,
		reg_phone_used_dlg_tip, reg_resetpwd_start_game,

		reg_verify_need, reg_verify_error,

		install_failed_cos_io, login_ongoing,
		switch_account, user360,
		mail_choice_title,
		kefu_email_tips, kefu_email,
		feedback_tips, feedback_label,
		real_name_reg_logo_tip_nodudai, real_name_reg_logo_tip_dudai, real_name_reg_btn, real_name_reg_tip,
		real_name_reg_name_tip, real_name_reg_id_number_tip, real_name_reg_name_hint, real_name_reg_id_number_hint,
		real_name_reg_name_input_right_name, real_name_reg_id_number_input_right_number,
		real_name_reg_account_process,reg_user_experience_join,


		/**
		 * Generic request-failure texts for timeout, I/O, SSL and access-point errors, together
		 * with the shared confirm prompt.
		 */
		time_out, io_exception, ssl_exception, confirm_tips, apn_wap_tips,

		phone_number, verify_phone_number_message, verify_phone_number_hint,
		verify_phone_number_action, verify_phone_number_progress,
		sms_code, verify_bind_phone_title, verify_unbind_phone_title,
		verify_phone_number_bind_current, verify_phone_number_bind_other,
		verify_phone_number_request_timeout, verify_phone_number_phone_has_bind,
		verify_phone_number_account_has_bind, verify_phone_number_other_tip,
		verify_phone_number_wrong,
		verify_sms_code_message, verify_sms_code_hint,
		verify_sms_code_action, verify_sms_code_progress, verify_sms_code_refresh,

		/**
		 * Client-side input checks for the phone number and SMS code, plus the login success
		 * notice.
		 */
		error_empty_phone_number,error_empty_sms_code,
		error_invaid_phone_number,error_invaid_phone_number_len,error_invaid_sms_code,
		error_invaid_sms_code_len,error_timeout,error_invaid_sms_code_server,
		error_try_sms_code_too_more_server,
		login_success,

		find_pwd_tip_1,
		find_pwd_url,
		find_pwd_tip_2,
		find_pwd_email,

		find_pwd_input_tip1_1,
		find_pwd_input_tip1_2,
		find_pwd_input_tip1_3,
		find_pwd_input_edit_hint,
		find_pwd_input_edit_txt,
		find_pwd_input_btn_txt,
		find_pwd_input_tip2,

		reg_wait_sms_edit_code_txt,
		reg_wait_sms_refetch_btn_txt,
		reg_wait_sms_btn_txt,

		reset_pwd_sms_send,
		reset_pwd_sms_code_input_hint,
		reset_pwd_refetch_btn_txt,
		reset_pwd_newpwd_txt,
		reset_pwd_newpwd_hint,
		reset_pwd_btn_txt,
		reset_pwd_sms_code_getted_txt,

		use_other_phone_tip,
		use_other_phone_tip2,
		use_other_phone_edit_txt,
		use_other_phone_edit_hint,
		use_ohter_phone_btn,
		use_other_phone_second_choice,

		/**
		 * The keys the server-result messages are looked up by. Their order carries no meaning.
		 */
		serverret_account_disabled, serverret_account_invalid,
		serverret_phonenum_empty, serverret_phone_length, serverret_login_failed, serverret_account_empty,
		serverret_account_length, serverret_account_not_exist, serverret_pwd_set_toomuch_times,serverret_smscode_empty,
		serverret_smscode_wrong, serverret_smscode_wrong_toomuch_times, serverret_phonenum_invilad,
		serverret_account_has_phonenum,serverret_phonenum_bind_other_account,serverret_resetpwd_toomuch_times,serverret_sms_send_toomuch_times,
		serverret_account_format_wronge,
		serverret_autch_wronge_toomuch_times,

		profile_modify_nickname_errtip_success,
		profile_modify_nickname_errtip_name_empty,
		profile_modify_nickname_errtip_name_no_user,
		profile_modify_nickname_errtip_name_invailed,
		profile_modify_nickname_errtip_name_used,
		profile_modify_nickname_errtip_name_alldigtal,
		profile_modify_nickname_errtip_name_360U,
		profile_modify_nickname_errtip_name_specialCode,
		profile_modify_nickname_errtip_authentication_fail,

		profile_modify_nickname_errtip_name_too_long,
		profile_modify_nickname_errtip_name_too_short,
		profile_modify_nickname_errtip_modified_fail,
		profile_modify_nickname_errtip_modified_more,

		profile_modify_headshot_errtip_success,
		profile_modify_headshot_errtip_authentication_fail,
		profile_modify_headshot_errtip_no_file,
		profile_modify_headshot_errtip_size_error,
		profile_modify_headshot_errtip_format_error,
		profile_modify_headshot_errtip_image_file_error,
		profile_modify_headshot_errtip_size_overflow,
		profile_modify_headshot_errtip_upload_fail,
		profile_modify_headshot_errtip_file_null,
		profile_modify_headshot_errtip_upload_more,
		profile_modify_headshot_toast_no_gallery,
		profile_modify_headshot_toast_no_thumbnail,

		profile_upload_ongoing,
		profile_take_picture, profile_native_album, profile_btn_save,
		profile_recommend_pic,

		login_onekey_second_title, login_onekey_other_account,
		phone_check_failed, reg_quick_register,
		serverret_phonenum_bind_phonenum_has_used,
		login_password_is, input_password_hint, next_step,
		modify_bind_text, set_user_name_note,
		pay_login_not_exist, suggest_name_none_tips, name_set_error,
		reinput_card_password, unbind_phone_input_pwd_too_times, error_card_password,
		unbind_fail_tips, unbind_success_tips, pls_login_to_continue,
		verify_sms_code_message_1, bind_phone_comment2,
		no_web_brower_tip, no_mail_client_tip,
		modify_nick_empty, modify_nick_too_short, modify_nick_too_long,
		modify_nick_360U_start, modify_nick_allnumber,

		onkeylogin_dlg_title, logininput_dlg_title, bindphone_dlg_title,
		checkphone_dlg_title, checkphone_resetpwd_dlg_title, nosimcard_dlg_title,
		findpwd_dlg_title, phonenumgetfailed_dlg_title, phonenumused_dlg_title,
		sethead_dlg_title, reg360account_dlg_title, resetpwd_dlg_title, setnick_dlg_title,

		/**
		 * The last group holds the format-only error-code key and three standalone tips.
		 * loading_tip ends the constant list with no trailing comma, so a new constant added after
		 * it needs a comma added to this line.
		 */
		login_errcode_tip_fmt,
		login_parent_guardianship_tip,
		soft_license_tip,
		loading_tip
	}
}
