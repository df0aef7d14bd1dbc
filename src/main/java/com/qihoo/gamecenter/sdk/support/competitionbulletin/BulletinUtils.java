package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

/**
 * The bulletin pages: which links are the bulletin's (the pages the bulletin fetch named), and
 * how they open (in the current container, or in a new one with function code 2073).
 */
public class BulletinUtils {

    public static boolean isBulletinUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        BulletinPrefetcher prefetcher = BulletinPrefetcher.getInstance();
        return url.equals(prefetcher.getBulletinUrl()) || url.equals(prefetcher.getCompetitionUrl());
    }

    /**
     * Shows the bulletin page in the container activity that is opening now.
     */
    public static void showBulletin(Activity activity, String url) {
        Intent intent = new Intent(activity.getIntent());
        intent.putExtra("page_url", url);
        BulletinPage.show((ActivityHost) activity, intent);
    }

    /**
     * Opens the bulletin page in a new container.
     */
    public static void openBulletin(Context context, String url) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2073);
        intent.putExtra("page_url", url);
        intent.putExtra("is_in_sdk_call", true);
        CryptoUtils.dispatchIntent(context, intent, null);
    }
}
