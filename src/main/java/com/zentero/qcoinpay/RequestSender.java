package com.zentero.qcoinpay;

import android.content.Context;

import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.utils.VersionInfo;

import java.util.Map;

/**
 * 向青币服务器发 POST 请求, 带上当前会话(qid 及 Q/T cookie); 结果在主线程回调
 */
public class RequestSender {
	/** 连接超时(毫秒) */
	public static final int CONNECT_TIMEOUT = 15 * 1000;
	/** 整个请求的超时(毫秒) */
	public static final int READ_TIMEOUT = 30 * 1000;

	private Context context;

	public RequestSender(Context context) {
		this.context = context;
	}

	public void post(String url, RequestParams params, QcoinBaseResponseHandler handler) {
		postWithExtra(url, null, params, handler);
	}

	/**
	 * @param headers 额外的请求头, 可为null
	 */
	public void postWithExtra(String url, Map<String, String> headers, RequestParams params, QcoinBaseResponseHandler handler) {
		if (params == null) {
			params = new RequestParams();
		}
		params.putParam("qid", LoginSession.qid);
		params.putParam("q", LoginSession.qCookie);
		params.putParam("t", LoginSession.tCookie);
		params.putParam("ts", String.valueOf(System.currentTimeMillis()));
		params.putParam("version", VersionInfo.VERSION);
		AsyncHttpClient client = new AsyncHttpClient(context);
		client.setTimeout(CONNECT_TIMEOUT);
		client.setPriority(READ_TIMEOUT);
		client.post(url, headers, params, handler);
	}
}
