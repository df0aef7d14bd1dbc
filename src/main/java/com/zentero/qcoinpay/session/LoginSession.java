package com.zentero.qcoinpay.session;

/**
 * 当前用户会话, 由 QcoinUtil 的各入口写入, 请求时带给服务器
 */
public class LoginSession {
	/** T cookie(去掉了 "T=") */
	public static String tCookie;
	/** Q cookie(去掉了 "Q=") */
	public static String qCookie;
	public static String qid;
	/** "Y" 表示已设置手机支付密码 */
	public static String mobilePwdFlag;

	public static void set(String qid, String qCookie, String tCookie) {
		LoginSession.qid = qid;
		LoginSession.qCookie = qCookie;
		LoginSession.tCookie = tCookie;
	}
}
