/*
 * Declares one callback that hands a listener the PayType of a newly received order.
 */
package com.qihoo.gamecenter.sdk.pay.ui;

import com.qihoo.gamecenter.sdk.pay.PayType;

public interface PayDataListener {
    /**
     * 获取订单时回调
     *
     * @param payType 当前支付的订单信息
     */
    void onOrderReceived(PayType payType);
}
