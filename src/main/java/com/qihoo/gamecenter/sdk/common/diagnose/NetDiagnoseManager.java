/*
 * Eager singleton that forwards each diagnosis request to a replaceable NetDiagnoser, which is a
 * DomainProbeDiagnoser unless setListener swaps it.
 */
package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

public class NetDiagnoseManager implements NetDiagnoser {

	private static NetDiagnoseManager instance = new NetDiagnoseManager();

	// 所有可用的网络诊断容器需要以该Listener进行注册；默认是逐个域名探测的诊断
	private NetDiagnoser listener = new DomainProbeDiagnoser();

	private NetDiagnoseManager() {}

	public static NetDiagnoseManager getInstance() {
		return instance;
	}

	public boolean isReady() {
        return listener != null;
    }

	/**
	 * Passing null here makes isReady false and turns startDiagnose into a toast.
	 */
	public void setListener(NetDiagnoser listener) {
		this.listener = listener;
	}

	@Override
	public void startDiagnose(Activity ctx, DomainConfig.DomainList hosts, DiagnoseCallback callback) {
		// With no diagnoser set, only a toast is shown and the callback is never invoked.
		if (listener == null) {
			ToastUtil.showToastDefault(ctx, "网络诊断工具未初始化！");
			return;
		}

		listener.startDiagnose(ctx, hosts, callback);
	}
}
