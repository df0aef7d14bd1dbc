package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The competition bulletin of the game (竞赛公告): fetched after login (getbulletin: the bulletin
 * page and the competition page), kept for the float menu's bulletin item and the bulletin pages,
 * and dropped when the user is gone.
 */
public class BulletinPrefetcher {

    private static final String TAG = "BulletinPrefetcher";

    private static BulletinPrefetcher instance;

    private boolean loggedIn = false;
    private String bulletinUrl;
    private String competitionUrl;
    private CancelableCallback pending;

    public static synchronized BulletinPrefetcher getInstance() {
        if (instance == null) {
            instance = new BulletinPrefetcher();
        }
        return instance;
    }

    public void prefetch(boolean loggedIn, String reason) {
        SdkLog.logDebug(TAG, "prefetch ", loggedIn, " ", reason);
        this.loggedIn = loggedIn;
        if (!loggedIn) {
            clear();
            return;
        }
        fetch(LoginStat.getAppContext(), null);
    }

    public void reset(boolean loggedIn, String reason) {
        SdkLog.logDebug(TAG, "reset ", loggedIn, " ", reason);
        this.loggedIn = loggedIn;
        clear();
    }

    public void onLoginResult(boolean success, String reason) {
        if (success) {
            prefetch(true, reason);
        } else {
            reset(false, reason);
        }
    }

    /**
     * Opens the bulletin (from the float menu): the kept one, else a fresh fetch, else the user
     * hears there is none.
     */
    public void showBulletin(final Context context, final String from) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("from", from);
        StatHelper.onEventWithParams(context, "sdk_bulletin_show", params);
        if (!TextUtils.isEmpty(bulletinUrl)) {
            BulletinUtils.openBulletin(context, bulletinUrl);
            return;
        }
        if (!loggedIn) {
            ToastUtil.showToastDefault(context, "暂无公告");
            return;
        }
        fetch(context, new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(bulletinUrl)) {
                    ToastUtil.showToastDefault(context, "暂无公告");
                } else {
                    BulletinUtils.openBulletin(context, bulletinUrl);
                }
            }
        });
    }

    public void clear() {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        bulletinUrl = null;
        competitionUrl = null;
    }

    String getBulletinUrl() {
        return bulletinUrl;
    }

    String getCompetitionUrl() {
        return competitionUrl;
    }

    private void fetch(Context context, final Runnable then) {
        if (context == null) {
            return;
        }
        if (pending != null) {
            pending.cancel();
        }
        pending = new CancelableCallback() {
            @Override
            public void onJsonResult(int errorCode, String errorMsg, JSONObject body) {
                pending = null;
                JSONObject data = body == null || body.optInt("errno", -1) != 0 ? null : body.optJSONObject("data");
                JSONObject bulletin = data == null ? null : data.optJSONObject("bulletin");
                JSONObject competition = data == null ? null : data.optJSONObject("competition");
                bulletinUrl = bulletin == null ? null : bulletin.optString("url", null);
                competitionUrl = competition == null ? null : competition.optString("url", null);
                SdkLog.logDebug(TAG, "bulletin ", bulletinUrl, " competition ", competitionUrl);
                if (then != null) {
                    then.run();
                }
            }
        };
        new ApiRequest(context, "getbulletin").executeWithCallback(pending);
    }
}
