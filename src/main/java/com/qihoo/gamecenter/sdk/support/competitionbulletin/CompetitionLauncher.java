package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;

/**
 * Function code 2072: the competition page (page_url, else the one the bulletin fetch named).
 */
public class CompetitionLauncher implements ActionHandler.ActivityHandler {

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        BulletinPage.open(activityHost, intent, BulletinPrefetcher.getInstance().getCompetitionUrl(), "暂无赛事");
    }
}
