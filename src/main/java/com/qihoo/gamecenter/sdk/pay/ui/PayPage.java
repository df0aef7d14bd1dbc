package com.qihoo.gamecenter.sdk.pay.ui;

import android.content.Intent;
import android.view.View;

/**
 * 各个支付页面都必须实现的接口
 */
public interface PayPage {
    /**
     * 获取整个支付流程的的内容View
     */
    View getContetView();

    /**
     * 后退时，需要支付页面自己处理
     */
    boolean onBackPressed();

    /**
     * 释放资源时调用
     */
    void onFinish();

    /**
     * 对应Activity的OnResume
     */
    void onResume();

    /**
     * 支付业务处理完成，可以获取到返回码
     */
    void onResult(int requestCode, int resultCode, Intent data);
}
