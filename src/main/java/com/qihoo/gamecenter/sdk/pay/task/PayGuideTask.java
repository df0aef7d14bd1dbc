/*
 * Downloads the payment guide JSON for one bank code through config.fetch and returns it as text.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.request.BaseTask;

public class PayGuideTask extends BaseTask
{
    private String bankCode;

    public PayGuideTask(Context context, Intent intent, String bankCode) {
        super(context, intent);
        this.bankCode = "";
        this.bankCode = bankCode;
    }

    @Override
    protected String doInBackground(String... arg) {
        // The bank code is appended to the query directly, so an empty code sends an empty
        // bank_code.
        String result = config.fetch("https://mgame.360.cn/page/mobile_pay_guide.json?bank_code=" + bankCode);
        return result;
    }
}
