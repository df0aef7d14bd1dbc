package com.qihoo.gamecenter.sdk.common.account;

import com.qihoo.gamecenter.sdk.common.user.PluginUser;

/**
 * The profile of the signed-in account as this device keeps it.
 */
public class AccountStore {

	/**
	 * The passport keeps the avatar; the SDK stores none locally, so this is always null and the
	 * server's avatar stays.
	 */
	public static String getAvatar() {
		return null;
	}

	public static String getNickname() {
		return PluginUser.getNickname();
	}
}
