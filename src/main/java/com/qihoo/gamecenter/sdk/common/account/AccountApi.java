/*
 * Holds the remote method names for account calls as string constants, each in the form
 * Service.method under the UserIntf, CommonAccount or Cooperate prefixes. As interface fields they
 * are implicitly public, static and final, so callers use them without an instance. No behavior
 * lives here; callers pass these names wherever a method name is sent.
 */
package com.qihoo.gamecenter.sdk.common.account;

public interface AccountApi
{
  static final String GET_CAPTCHA_METHOD = "UserIntf.getCaptcha";
  static final String GET_SECURITY_INFO_METHOD = "CommonAccount.getSecurityInfo";
  static final String ACCOUNT_BIND_METHOD = "CommonAccount.accountBind";
  static final String CHECK_SMS_OP_RES_METHOD = "CommonAccount.checkSmsOpRes";
  static final String LOGIN_TO_BROWSER_METHOD = "CommonAccount.loginToBrowser";
  static final String MOBILE_LOGIN_BY_TOKEN_METHOD = "CommonAccount.mobileLoginByToken";
  static final String OAUTH_LOGIN_METHOD = "CommonAccount.oauthLogin";
  static final String LOGIN_BY_ONCE_RD_METHOD = "CommonAccount.loginByOnceRd";
  static final String MOBILE_RESET_PASS_BY_TOKEN_METHOD = "CommonAccount.mobileResetPassByToken";
  static final String FIND_ACCOUNT_PWD_METHOD = "CommonAccount.findAccountPwd";
  /**
   * The only name under the Cooperate prefix; all others use UserIntf or CommonAccount.
   */
  static final String LOGIN_BY_Q_TOKEN_METHOD = "Cooperate.loginByQToken";
  static final String MODIFY_ACCOUNT_PWD_METHOD = "CommonAccount.modifyAccountPwd";
  static final String LOGIN_METHOD = "UserIntf.login";
  static final String GET_ACCOUNT_INFO_METHOD = "CommonAccount.getAccountInfo";
  static final String SEND_SMS_CODE_METHOD = "CommonAccount.sendSmsCode";
  static final String REGISTER_METHOD = "CommonAccount.register";
  static final String CHECK_ACCOUNT_EXIST_METHOD = "CommonAccount.checkAccountExist";
  static final String GET_USER_INFO_METHOD = "CommonAccount.getUserInfo";
  static final String MODIFY_USER_NAME_METHOD = "UserIntf.modifyUserName";
  static final String LOGIN_TO_SE_METHOD = "UserIntf.loginToSe";
  static final String REPORT_LOG_METHOD = "UserIntf.reportLog";
}
