package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

/**
 * Function code 2073: the bulletin page (page_url, else the bulletin fetched after login).
 */
public class BulletinLauncher implements ActionHandler.ActivityHandler {

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        Activity activity = (Activity) activityHost;
        String url = intent.getStringExtra("page_url");
        if (TextUtils.isEmpty(url)) {
            url = BulletinPrefetcher.getInstance().getBulletinUrl();
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToastDefault(activity, "暂无公告");
            activity.finish();
            return;
        }
        intent.putExtra("page_url", url);
        BulletinPage.show(activityHost, intent);
    }
}
