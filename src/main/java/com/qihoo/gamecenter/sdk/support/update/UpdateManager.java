package com.qihoo.gamecenter.sdk.support.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.analytics.CommonConfig;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;

/**
 * The game update the server init announces (update_type 1 optional, 2 forced): a dialog offers
 * the update, which opens the game's page in the app store; a forced update cannot be put off.
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static UpdateManager instance;

    private AlertDialog dialog;

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Activity activity, final boolean force) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        SdkLog.logDebug(TAG, "checkUpdate force=", force);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put(CommonConfig.forceUpdate, String.valueOf(force));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(force ? "当前版本已停止使用，请更新后继续游戏" : "游戏有新版本，是否立即更新？")
                .setCancelable(!force)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        StatHelper.onEventWithParams(activity, CommonConfig.gameUpdateImmediatelyUpdateClick, params);
                        openStorePage(activity);
                        if (force) {
                            activity.finish();
                        }
                    }
                });
        if (!force) {
            builder.setNegativeButton("稍后再说", null);
        }
        dialog = builder.create();
        dialog.show();
        StatHelper.onEventWithParams(activity, CommonConfig.gameUpdateShow, params);
    }

    private void openStorePage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            SdkLog.logError(TAG, "no app store: ", e);
        }
    }
}
