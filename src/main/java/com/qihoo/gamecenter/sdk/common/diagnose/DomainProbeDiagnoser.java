package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

/**
 * 网络诊断：逐个域名做DNS解析和HTTP连通性探测，结果写入日志并提示，完成后回调
 */
public class DomainProbeDiagnoser implements NetDiagnoser {

	private static final String TAG = "DomainProbeDiagnoser";
	private static final int TIMEOUT_MS = 5000;

	@Override
	public void startDiagnose(final Activity ctx, final DomainConfig.DomainList domainList, final DiagnoseCallback callback) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] domains = domainList == null ? null : domainList.getDomains();
				int total = domains == null ? 0 : domains.length;
				int reachable = 0;
				for (int i = 0; i < total; i++) {
					if (probe(domains[i])) {
						reachable++;
					}
				}
				final String summary = "网络诊断完成：" + reachable + "/" + total + " 个域名可以访问";
				SdkLog.logDebug(TAG, summary);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (ctx != null && !ctx.isFinishing()) {
							ToastUtil.showToastDefault(ctx, summary);
						}
						if (callback != null) {
							callback.onDone();
						}
					}
				});
			}
		}, "net-diagnose").start();
	}

	/**
	 * Resolves the domain and opens http://domain/; any HTTP answer counts as reachable.
	 */
	private static boolean probe(String domain) {
		long start = System.currentTimeMillis();
		StringBuilder ips = new StringBuilder();
		try {
			for (InetAddress address : InetAddress.getAllByName(domain)) {
				if (ips.length() > 0) {
					ips.append(',');
				}
				ips.append(address.getHostAddress());
			}
		} catch (Exception e) {
			SdkLog.logError(TAG, domain + " dns失败:" + e);
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + domain + "/").openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			int code = conn.getResponseCode();
			SdkLog.logDebug(TAG, domain + " ip:" + ips + " http:" + code + " 耗时:" + (System.currentTimeMillis() - start) + "ms");
			return code > 0;
		} catch (Exception e) {
			SdkLog.logError(TAG, domain + " ip:" + ips + " 连接失败:" + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
