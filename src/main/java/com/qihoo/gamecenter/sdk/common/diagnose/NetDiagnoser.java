package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

/**
 * 网络检测接口
 */
public interface NetDiagnoser {

	/**
	 * @param ctx
	 *            当前的Activity上下文
	 * @param domainList
	 *            进行网络探测的目标域名
	 * @param callback
	 *            执行完毕后的回调函数
	 */
	void startDiagnose(Activity ctx, DomainConfig.DomainList domainList, DiagnoseCallback callback);
}
