package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;

/**
 * Function code 2073: the bulletin page (page_url, else the bulletin fetched after login).
 */
public class BulletinLauncher implements ActionHandler.ActivityHandler {

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        BulletinPage.open(activityHost, intent, BulletinPrefetcher.getInstance().getBulletinUrl(), "暂无公告");
    }
}
