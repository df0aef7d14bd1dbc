/*
 * Runs a batch of setup work for a Context after login, with no UI of its own. run() sets the
 * stats QID, starts the SupportConfig fetches, syncs login status to the float window, queries
 * system messages and, only when the plugin is not working or its main version is below 900,
 * starts the five bulletin-related prefetchers itself. It then initialises third-party sharing,
 * asks the plugin manager to open the ShiMingZhi UI and reports the login, with each of those last
 * two steps wrapped so a failure there does not escape run().
 */
package com.qihoo.gamecenter.sdk.support.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.ConfigPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.MessagePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.NoticePrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.TaskPrefetcher;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.share3rd.Share3rdInit;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;

public class PrefetchTask implements ActionHandler.ContextHandler {

    private static final String TAG = "Prefetch";

    @Override
    public void run(Context context, Intent intent, IDispatcherCallback callback) {
        SdkLog.logDebug(TAG, "begin prefetch task... ");
        QHStatDo.set360Qid(CurrentUser.getQid(), "YOUR_QDAS_QID_KEY");

        int ori = context.getResources().getConfiguration().orientation;
        // Only landscape passes true to fetchAds below; every other orientation passes false.
        boolean isLandscape = ori == Configuration.ORIENTATION_LANDSCAPE;
        // The callback gets the user config (SupportConfig.prefetch); this handler never calls it
        // itself. The quit dialog's config and exit ads are fetched with it.
        SupportConfig.prefetch(context, CurrentUser.getQid(), true, callback);
        SupportConfig.fetchQuitConfig(context);
        SupportConfig.fetchAds(context, CurrentUser.getQid(), isLandscape);
        SettingsManager.getInstance(context.getApplicationContext()).syncLoginStatusToFloatWindow(true);
        // 查询Message
        SystemMessageManager.getInstance(context).startQuery();

        // Same version threshold as BbsLauncher; below it, or with no working plugin, the built-in
        // prefetchers run here.
        if (!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900){
            //竞赛公告
            BulletinPrefetcher.getInstance().prefetch(true, "登陆后");
            NoticePrefetcher.getInstance().prefetch(true);
            MessagePrefetcher.getInstance().prefetch(true);
            ConfigPrefetcher.getInstance().prefetch();
            TaskPrefetcher.getInstance().prefetch();
        }
        new Share3rdInit().init(context);

        // Exceptions from opening this UI are swallowed so the login report below still runs.
        try{
            ApkPluggingManager.openShiMingZhiUi(intent);
        }catch (Exception e){
        }

        // Catches Throwable, so even errors from the report are only logged under the qdas_ad tag.
        try{
            String qid = PluginUser.getQid();
            LoginStat.reportLogin(qid);

            SdkLog.logDebug("qdas_ad", "login success:" + qid);

        }catch(Throwable e1){
            SdkLog.logDebug("qdas_ad", "login success e:" + e1.toString());
        }
    }

    /**
     * Boots a process clear only when the float window is shown and memory clear is allowed; any
     * Throwable is printed and logged, not rethrown.
     */
    private void processClear(Context context){
        try {
            boolean isFloatWindowShow = FloatPrefs.isFloatWindowShow(context);
            if (isFloatWindowShow && SupportConfig.hasShowMemoryClear(context)) {
                new ProcessClearWrapper(context.getApplicationContext()).boot();
            }
        }catch(Throwable e){
            e.printStackTrace();
            SdkLog.logError(TAG, "processClear error: ", e);
        }

    }
}
