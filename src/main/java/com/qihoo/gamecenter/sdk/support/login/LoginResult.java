/*
 * Plain result object for one login outcome: a code, a message, a toast text and the raw SDK
 * response. create fills all four fields in one call, and code stays CODE_NONE until something
 * sets it.
 */
package com.qihoo.gamecenter.sdk.support.login;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class LoginResult {

	public static final int CODE_NONE = 0;
	public static final int CODE_SUCCESS = 1;
	public static final int CODE_FAILURE = -1;
	public static final int CODE_OTHER = 2;

	public int code = CODE_NONE;
	public String message;
	public String toastText;
	public BaseResp baseResp;
	
	public static LoginResult create(BaseResp baseResp, int code, String message, String toastText) {
		LoginResult loginResult = new LoginResult();
		loginResult.baseResp = baseResp;
		loginResult.code = code;
		loginResult.message = message;
		loginResult.toastText = toastText;
		return loginResult;
	}
   
}
