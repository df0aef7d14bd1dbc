package com.zentero.qcoinpay.view;

/**
 * 接受返回和退出操作的View
 */
public interface ExitableView {
    //返回行为
    void goBack();
    
    //点击退出
    void handleExit();
}
