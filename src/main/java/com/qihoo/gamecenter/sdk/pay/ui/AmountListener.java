package com.qihoo.gamecenter.sdk.pay.ui;

/**
 * 当需要实时修改当前充值面额时，需要实现该接口
 */
public interface AmountListener {
	/**
	 * 当前充值面额更改后，需要通知其他页面
	 *
	 * @param currentPayAmount 当前充值面额
	 */
	void currentPayAmountChanged(double currentPayAmount);
}
