package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

/**
 * Function code 2072: the competition page (page_url, else the one the bulletin fetch named).
 */
public class CompetitionLauncher implements ActionHandler.ActivityHandler {

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        Activity activity = (Activity) activityHost;
        String url = intent.getStringExtra("page_url");
        if (TextUtils.isEmpty(url)) {
            url = BulletinPrefetcher.getInstance().getCompetitionUrl();
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToastDefault(activity, "暂无赛事");
            activity.finish();
            return;
        }
        intent.putExtra("page_url", url);
        BulletinPage.show(activityHost, intent);
    }
}
