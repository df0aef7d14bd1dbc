package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.task.SysMsgListTask;

/**
 * The first page of the user's system messages, fetched after login (get_list.json) and kept for
 * the message centre; unread ones light the float menu's message mark at once. Dropped at
 * logout.
 */
public class MessagePrefetcher {

    private static final String TAG = "MessagePrefetcher";
    /** get_list.json's dir: the page after last_id (older messages) */
    private static final String DIR_OLDER = "1";

    private static MessagePrefetcher instance;

    private SysMsgListTask task;
    private SysMsgListTask.SysMsgListResult firstPage;

    public static synchronized MessagePrefetcher getInstance() {
        if (instance == null) {
            instance = new MessagePrefetcher();
        }
        return instance;
    }

    public void prefetch(boolean loggedIn) {
        if (!loggedIn) {
            reset(false);
            return;
        }
        final Context context = LoginStat.getAppContext();
        String qid = CurrentUser.getQid();
        if (context == null || TextUtils.isEmpty(qid) || task != null) {
            return;
        }
        task = new SysMsgListTask(context, new HttpAsyncTask.ResultListener2<SysMsgListTask.SysMsgListResult>() {
            @Override
            public void onResult(int res, String msg, SysMsgListTask.SysMsgListResult result) {
                task = null;
                if (result == null || !result.isSuccess()) {
                    return;
                }
                firstPage = result;
                SdkLog.logDebug(TAG, "first page kept, unread ", result.getUnreadCount());
                if (result.getUnreadCount() > 0) {
                    Intent intent = new Intent("action_receive_new_system_message");
                    intent.putExtra("packagename", context.getPackageName());
                    context.sendBroadcast(intent);
                }
            }
        });
        task.execute(qid, "0", DIR_OLDER);
    }

    public void reset(boolean loggedIn) {
        SdkLog.logDebug(TAG, "reset ", loggedIn);
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        firstPage = null;
    }

    public void onLoginResult(boolean success) {
        if (success) {
            prefetch(true);
        } else {
            reset(false);
        }
    }

    /** The kept first page, null when none was fetched. */
    public SysMsgListTask.SysMsgListResult getFirstPage() {
        return firstPage;
    }
}
