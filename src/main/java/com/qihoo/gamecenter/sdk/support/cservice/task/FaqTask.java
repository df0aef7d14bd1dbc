/*
 * Background task that fetches text from a fixed FAQ address through its own HttpExecutor and
 * returns that text unchanged as the task result.
 */
package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;

public class FaqTask extends BaseTask{

    private HttpExecutor client;
    public FaqTask(Context context, Intent intent) {
        super(context, intent);
        client = new HttpExecutor(context);
    }

    @Override
    protected String doInBackground(String... params) {
        String faqUrl = "https://gameservice.example/feedback/faq.json";
        return client.getText(faqUrl);
    }
}
