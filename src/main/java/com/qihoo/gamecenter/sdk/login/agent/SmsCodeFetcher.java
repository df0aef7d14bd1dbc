/*
 * Requests an SMS code on a background thread and passes the service's result text to a callback.
 * fetchSmsCode builds the URL with LoginUtils.getSendSmsCodeUrl, sends it through
 * OkHttpServerAgentWrap, parses the reply with CryptoUtils.parseResponse, and posts the text
 * through a Handler created in the constructor.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.ResultPayload;

public class SmsCodeFetcher {

	private Context context;
	private String result;
	/**
	 * Handler() binds to the Looper of the thread running the constructor, which is where
	 * callbacks run.
	 */
	private Handler handler;
	/**
	 * Overwritten by each fetchSmsCode call, so a late result goes to the newest listener.
	 */
	private SmsCallback listener;
	private String appId;
	private static final String TAG = "SmsCodeFetcher";
	
	public SmsCodeFetcher(Context context, String appId) {
		this.appId = appId;
		this.context = context;
		
		handler = new Handler();

	}

	public void fetchSmsCode(final int actionType, final String account, final SmsSendType sendType, SmsCallback listener) {
		this.listener = listener;
		new Thread() {
			@Override
			public void run() {
				// With a null context or a null account the thread ends early and the listener is
				// never called.
				if (context == null) {
					return;
				}
				String params = LoginUtils.getSendSmsCodeUrl(context, account, sendType.getValue(), appId, actionType);
				if (params == null) {
					return;
				}
				String response = OkHttpServerAgentWrap.request(context, params, null);
				ResultPayload payload = CryptoUtils.parseResponse(TAG, context, response, params);
				result = payload.getResultText();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

						if (SmsCodeFetcher.this.listener != null) {
							SmsCodeFetcher.this.listener.onFetched(result);
						}
					}
				}, 0);
			}
		}.start();
	}

	/**
	 * Each constant carries the condition code passed to sendSmsCode.
	 */
	public enum SmsSendType{
		AccountExist("1"),
		AccountNotExist("2"),
		AlwaysSend("0");
		
		private SmsSendType(String value) {
			this.value = value;
		}
		private String value;
		
		public String getValue() {
			return value;
		}
	}
}
