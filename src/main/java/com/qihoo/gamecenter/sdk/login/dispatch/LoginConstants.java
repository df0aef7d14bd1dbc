/*
 * Holds shared string and integer constants for the login flow: extra keys, registration types,
 * error and action codes, mock JSON replies and the cancel reply. CANCEL_JSON is picked from two
 * cancel strings by SdkUrls.errnoJsonFormat when the nested ExtraKeys class initialises.
 */
package com.qihoo.gamecenter.sdk.login.dispatch;

import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;

/**
 * 常量类
 *
 */
public class LoginConstants {

    // ========== 通用常量 ==========
    
    public static final String TRUE_STR = "true";
    /**
     * Same text as ExtraKeys.FALSE_VALUE; TRUE_STR likewise matches TRUE_VALUE.
     */
    public static final String FALSE_STR = "false";
    
    // ========== 动作代号 ==========
    
    public static class ActionCodes {
        public static final int ACTION_CODE_14 = 14;
        public static final int ACTION_CODE_2 = 2;
    }
    
    // ========== 错误码 ==========
    
    public static class ErrorCodes {
        /**
         * Negative codes named only by their value; this class attaches no meaning to them.
         */
        public static final int ERROR_CODE_NEG2 = -2;
        public static final int ERROR_CODE_NEG3 = -3;
        public static final int ERROR_CODE_NEG4 = -4;
        public static final int ERROR_CODE_NEG5 = -5;
        public static final int ERROR_CODE_NEG6 = -6;
        public static final int ERROR_CODE_NEG7 = -7;
        public static final int ERROR_CODE_NEG8 = -8;
        public static final int ERROR_CODE_NEG9 = -9;
    }
    
    /**
     * Mock login reply with errno -1, an empty access_token and a fixed state value.
     */
    public static final String MOCK_LOGIN_JSON = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
	/**
	 * Same shape as MOCK_LOGIN_JSON, but with errno 1 and a mode field set to offline.
	 */
	public static final String MOCK_OFFLINE_JSON = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";

    public static class ResponseConfig {
        public static final int RETRY_LIMIT = 30;
        public static final int TIMEOUT_SECONDS = 70;
        /**
         * Mock success reply: errno 0, with empty access_token and qt fields.
         */
        public static final String MOCK_RESPONSE_JSON = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\", \"qt\":\"\"},\"errno\":0}";
    }

    public static class ServerParamKeys {
        public static final String SERVER_CODE_KEY = "server_code";     // server code
        public static final String PARAM_KEY_A = "a";
        public static final String PARAM_KEY_B = "b";
        public static final String PARAM_KEY_C = "c";
        public static final String PARAM_KEY_D = "d";
        public static final String PARAM_KEY_E = "e";
    }

	public static class ExtraKeys {
        /**
         * The keys below are Intent extra names; TRUE_VALUE and FALSE_VALUE give string forms for
         * flag values.
         */
        public static final String KEY_LOGIN_JUST_DOAUTH = "login_just_doauth";

        public static final String KEY_LOGIN_RANDOM_ACCOUNT = "login_random_account";
		
		public static final String TRUE_VALUE = "true";
		public static final String FALSE_VALUE = "false";

        public static final String KEY_REGISTER_TYPE = "register_type";                 // 注册类型

        public static final String KEY_PHONE_NUMBER = "phone_number";                   // 手机号码

        public static final String KEY_LOGIN_ACCOUNT = "login_account";                 // 登录账号

        public static final String KEY_SMS_WAIT_COST = "sms_wait_cost";

        public static final String KEY_FROM_BACK_PRESS = "from_back_press";             // 是否由返回键退出

        public static final String KEY_GO_ON = "go_on";

        public static final String KEY_TOKEN_LOGIN_TOKEN = "token_login_token";         // token_login token

        public static final String KEY_TOKEN_LOGIN_ACCOUNT = "token_login_account";

        public static final String KEY_TOKEN_LOGIN_NEW_PASSWORD = "token_login_new_password";     // new password token login

        public static final String KEY_SHOW_ERROR_MSG = "show_error_msg";               // 显示错误消息

        public static final String KEY_SHOW_ERROR_CODE = "show_error_code";             // 显示错误代号

        public static final String KEY_SHOW_ONE_KEY_REG = "show_one_key_reg";           // 显示一键注册

        public static final String KEY_FIND_PWD_ACCOUNT = "find_pwd_account";           // 找回密码用的账号名

        public static final String KEY_MOBILE_PHONE_NUMBER = "mobile_phone_number";     // 手机号

        public static final String KEY_MOBILE_PASSWORD = "mobile_password";             // 手机号密码

        public static final String KEY_DIALOG_TYPE = "dlgtype";                         // dlgtype

        public static final String KEY_IS_LOCAL_PHONE_ACCOUNT = "is_local_phone_account";     // 是否是本机号码

        public static final String KEY_SHOW_AUTO_LOGIN_PROGRESS = "show_auto_login_progress";   // 自动登录中
        
        public static final String KEY_LOGIN_PROGRESS_MSG = "login_progress_msg";        
        public static final String KEY_LOGIN_PROGRESS_USERNAME = "login_progress_username";      
		
		/**
		 * Cancel reply that uses the errno and errmsg keys, with code -1.
		 */
		public static final String CANCEL_JSON_ERRNO =
				"{\"errno\":-1, \"errmsg\":\"登录取消\"}";
		
		/**
		 * The same cancel reply, using the error_code and error_msg keys instead.
		 */
		public static final String CANCEL_JSON_ERROR_CODE =
				"{\"error_code\":-1, \"error_msg\":\"登录取消\"}";
		
		/**
		 * Read once when ExtraKeys is initialised, so a later change to SdkUrls.errnoJsonFormat
		 * does not change this value.
		 */
		public static final String CANCEL_JSON = SdkUrls.errnoJsonFormat ? CANCEL_JSON_ERRNO : CANCEL_JSON_ERROR_CODE;
	}
	
	/** Activity 名称 */
	public static class ActivityNames {
		
		/**
		 * A fully qualified class name held as a string, not a Class reference, so renaming that
		 * class does not update it.
		 */
		public static final String CONTAINER_ACTIVITY = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

	}

    public static class BindPhoneConfig {

        public static final String BIND_PHONE_ACTION = "bind_phone";

    }

    public static class RegTypes {
        public static final String REG_UPLINE_SMS = "uplinesmsreg";

        public static final String REG_SMS_CODE = "smscodereg";

        public static final String REG_NAME = "namereg";

    }
}
