/*
 * Receives plugin download broadcasts and drives a chain of blocking dialogs for a forced update
 * of the main plugin. Static helpers send three actions: begin download, a per-state status
 * report, and a force-UI broadcast that stores the retry limit and plugin version. onReceive
 * handles status broadcasts only after that force-UI broadcast has set a positive limit. It shows
 * a start prompt on the first BEGIN, then one lazily created progress dialog, then a finish dialog
 * or a retry dialog. Retries re-broadcast begin-download until the retry count reaches the limit;
 * a final failure dialog then stores the version in preferences, and onReceive compares against
 * that stored value. All dialogs and counters are instance fields, so they last only as long as
 * the same receiver instance handles the broadcasts.
 */
package com.qihoo.sdkplugging.host;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.common.PluginLibraryPrefUtils;

import java.util.HashMap;

/**
 * <pre>
 *     desc   : 接收插件下载状态广播，弹窗提示插件强制更新
 * </pre>
 */
public class PluggingDownloadReceiver extends BroadcastReceiver {
    private static final String TAG = "PluggingDownloadReceiver";

    public static final String ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN = "ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN";
    public static final String ACTION_PLUGIN_DOWNLOAD_STATUS = "ACTION_PLUGIN_DOWNLOAD_STATUS";
    public static final String ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI = "ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI";

    public static final String PLUGIN_DOWNLOAD_STATUS_CODE= "PLUGIN_DOWNLOAD_STATUS_CODE";
    public static final String PLUGIN_DOWNLOAD_STATUS_PROGRESS = "PLUGIN_DOWNLOAD_STATUS_PROGRESS";
    public static final String PLUGIN_DOWNLOAD_STATUS_ERRNO = "PLUGIN_DOWNLOAD_STATUS_ERRNO";
    public static final String PLUGIN_DOWNLOAD_STATUS_ERRMSG = "PLUGIN_DOWNLOAD_STATUS_ERRMSG";
    public static final String PLUGIN_DOWNLOAD_SHOW_FORCE_UI_LOOP_COUNTS= "PLUGIN_DOWNLOAD_SHOW_FORCE_UI_LOOP_COUNTS";
    public static final String PLUGIN_DOWNLOAD_SHOW_FORCE_MAIN_PLUGIN_VERSION= "PLUGIN_DOWNLOAD_SHOW_FORCE_MAIN_PLUGIN_VERSION";

    public static final int DOWN_STATUS_BEGIN = 1;
    public static final int DOWN_STATUS_PROGRESS = 2;
    public static final int DOWN_STATUS_SUCCESS = 3;
    public static final int DOWN_STATUS_ERROR = 4;

    /**
     * Created once by showUpgradingDialog and reused for every later progress update, including
     * after a retry resets it to 0.
     */
    private PluginApkDownloadDialog mDowningDialog = null;
    /**
     * Non-null while the start prompt is pending; PROGRESS and SUCCESS broadcasts leave the UI
     * alone until its confirm button sets this back to null.
     */
    private PluginApkDownloadDialog mDialogStart = null;

    /**
     * Last reported percentage, kept so that the start prompt's confirm button can open the
     * progress dialog at the right value, or the finish dialog if it already reached 100.
     */
    private int mDowningProgress ;
    /**
     * Number of error dialogs shown so far; incremented before each one is displayed, and 0 only
     * before the first error.
     */
    private int mRetryCount = 0;
    /**
     * Retry limit from the force-UI broadcast; while it is -1 or 0, every status broadcast is
     * ignored.
     */
    private int mLoopCtns = -1;
    /**
     * Version from the force-UI broadcast, written to preferences after the final failure and
     * compared with them at the top of onReceive.
     */
    private int mPluginVersion = -100;

    /**
     * send begin download main plugin broadcast
     */
    public static void beginDownloadMainPlugin(Context context) {
        if(context == null) {
            return;
        }
        // Handled by onReceive, which starts the download through ApkPluggingManager, so the retry
        // button reuses the same path.
        Intent intent = new Intent(ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN);
        context.sendBroadcast(intent);
    }

    /**
     * @param state one of {@link #DOWN_STATUS_BEGIN},{@link #DOWN_STATUS_PROGRESS},
     *              {@link #DOWN_STATUS_SUCCESS},{@link #DOWN_STATUS_ERROR}
     * @param progress state is {@link #DOWN_STATUS_PROGRESS} ,Need  it,(0~100)
     * @param errNo state is {@link #DOWN_STATUS_ERROR} ,Need  it
     * @param errMsg state is {@link #DOWN_STATUS_ERROR} ,Need  it
     */
    public static void sendMainPluginDownloadStatus(Context context, int state, int progress, int errNo, String errMsg) {
        if(context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_PLUGIN_DOWNLOAD_STATUS);
        intent.putExtra(PLUGIN_DOWNLOAD_STATUS_CODE, state);
        intent.putExtra(PLUGIN_DOWNLOAD_STATUS_PROGRESS, progress);
        intent.putExtra(PLUGIN_DOWNLOAD_STATUS_ERRNO, errNo);
        intent.putExtra(PLUGIN_DOWNLOAD_STATUS_ERRMSG, errMsg);
        context.sendBroadcast(intent);
    }

    public static void showMainPluginForceDownloadUI(Context context, int forceLoopAfterDownloaded, int mainPluginVersion) {
        if (context == null) {
            return;
        }
        // Must be sent before status broadcasts, because onReceive drops those until this one has
        // set a positive loop count.
        Intent intent = new Intent(ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI);
        intent.putExtra(PLUGIN_DOWNLOAD_SHOW_FORCE_UI_LOOP_COUNTS, forceLoopAfterDownloaded);
        intent.putExtra(PLUGIN_DOWNLOAD_SHOW_FORCE_MAIN_PLUGIN_VERSION,mainPluginVersion);
        context.sendBroadcast(intent);

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            return;
        }
        // After showUpgradeDialogError2 stores mPluginVersion, this matches and every later
        // broadcast is dropped, including the force-UI one, so the stored version and limit can no
        // longer change on this instance.
        if (PluginLibraryPrefUtils.getPluginDownFrequency(context) == mPluginVersion) {
            return;
        }
        if (ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN.equals(intent.getAction())) {
            ApkPluggingManager.getInstance().beginDownloadMainPluginApk();
        }
        else if(ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI.equals(intent.getAction())) {
            // Both extras default to 0 when absent; a loop count of 0 keeps status broadcasts
            // ignored.
            mLoopCtns = intent.getIntExtra(PLUGIN_DOWNLOAD_SHOW_FORCE_UI_LOOP_COUNTS, 0);
            mPluginVersion = intent.getIntExtra(PLUGIN_DOWNLOAD_SHOW_FORCE_MAIN_PLUGIN_VERSION, 0);
        }
        else if (ACTION_PLUGIN_DOWNLOAD_STATUS.equals(intent.getAction())) {
            if(mLoopCtns <= 0) {
                return;
            }
            int state = intent.getIntExtra(PLUGIN_DOWNLOAD_STATUS_CODE, 0);
            if(state == DOWN_STATUS_BEGIN) {
                // Retries broadcast BEGIN again, but by then mRetryCount is at least 1, so the
                // start prompt appears only once.
                if(mRetryCount == 0) {
                    showUpgradeDialogStart(context, "提示\n\n检测到新插件，请立即更新！");
                }
            }
            else if(state == DOWN_STATUS_PROGRESS) {
                mDowningProgress = intent.getIntExtra(PLUGIN_DOWNLOAD_STATUS_PROGRESS, 0);
                // While the start prompt is up, the value is only stored; the prompt's confirm
                // button shows it later.
                if (mDialogStart == null) {
                    showUpgradingDialog(context,
                        mDowningProgress);
                }
            }
            else if(state == DOWN_STATUS_SUCCESS) {
                // Forcing 100 lets a pending start prompt open the finish dialog instead of the
                // progress dialog when it is confirmed.
                mDowningProgress = 100;
                if (mDialogStart == null) {
                    if(mDowningDialog != null) {
                        mDowningDialog.dismiss();
                    }
                    showUpgradeDialogFinish(context);
                }
            }
            else if(state == DOWN_STATUS_ERROR) {
                int errNo = intent.getIntExtra(PLUGIN_DOWNLOAD_STATUS_ERRNO, 0);
                String errMsg = intent.getStringExtra(PLUGIN_DOWNLOAD_STATUS_ERRMSG);
                // The progress dialog stays open behind the error dialog, so a retry can reset it
                // to 0 instead of recreating it.
                showUpgradeDialogError(context);
            }
        }
    }

    private void showUpgradeDialogError(final Context context) {
        // Clearing the field here lets later PROGRESS and SUCCESS broadcasts from a retry update
        // the progress dialog directly.
        if (mDialogStart != null && mDialogStart.isShowing()) {
            mDialogStart.dismiss();
            mDialogStart = null;
        }
        final PluginApkDownloadDialog dialog = new PluginApkDownloadDialog(context);
        dialog.build(PluginApkDownloadDialog.TYPE_NORMAL);
        dialog.setMessage("网络异常\n\n点击重试，重新更新插件");
        dialog.setLeftButton("重试", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network, the button only shows a toast and leaves the dialog open,
                    // so an offline tap does not use up a retry.
                    if(!PluggingUtils.isNetAvailable(context)) {
                        ToastUtil.showToastDefault(context, "请检查网络连接");
                        return;
                    }
                    dialog.dismiss();
                    // Example with a limit of 3: the errors raise mRetryCount to 1, 2 and 3. The
                    // first two taps restart the download, and the third goes to the final failure
                    // dialog, so the limit equals the total number of attempts.
                    if(mRetryCount < mLoopCtns) {
                        if(mDowningDialog != null) {
                            mDowningDialog.setProgress(0);
                        }
                        beginDownloadMainPlugin(context);
                    }
                    else {
                        if(mDowningDialog != null) {
                            mDowningDialog.dismiss();
                        }
                        showUpgradeDialogError2(context);
                    }
                }
            });
        // Counted when the dialog is shown, not when the button is tapped, so the check above
        // already includes this error.
        mRetryCount++;
        dialog.show();
    }

    private void showUpgradeDialogError2(Context context) {
        final PluginApkDownloadDialog dialog = new PluginApkDownloadDialog(context);
        dialog.build(PluginApkDownloadDialog.TYPE_NORMAL);
        dialog.setMessage("更新失败\n\n请退出游戏，重新启动");
        dialog.setLeftButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ending the process is the only way out of this non-cancelable dialog.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        dialog.show();

        //当期当前版本的补丁，重试总次数达次数之后，本地记录，本版本的补丁，本次运行之多更新一次
        HashMap<String, String> map = new HashMap<>();
        // The retry count is sent with the statistics event so it records how many attempts were
        // made.
        map.put("times", "" + mRetryCount);
        ApkPluggingManager.getInstance().eventToHostQHStat(context, "774_download_plugin_fail_many_times",
            map);
        // Stores the version that onReceive compares at its top. Any receiver whose mPluginVersion
        // equals it then ignores all further broadcasts.
        PluginLibraryPrefUtils.setPluginDownFrequency(context, mPluginVersion);
    }

    private void showUpgradeDialogFinish(Context context) {
        PluginApkDownloadDialog dialog = new PluginApkDownloadDialog(context);
        dialog.build(PluginApkDownloadDialog.TYPE_NORMAL);
        dialog.setMessage("恭喜！\n\n更新完成，点击确认关闭游戏，重新启动");
        dialog.setLeftButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        dialog.show();
    }

    private void showUpgradeDialogStart(final Context context, String errMsg) {
        // Assigned before show so that the status branches in onReceive see the prompt as pending
        // at once.
        mDialogStart = new PluginApkDownloadDialog(context);
        mDialogStart.build(PluginApkDownloadDialog.TYPE_NORMAL);
        mDialogStart.setMessage(errMsg);
        mDialogStart.setLeftButton("确认", new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (mDialogStart != null) {
                    mDialogStart.dismiss();
                }
                // Nulled even if it was already dismissed elsewhere, which hands control of the UI
                // back to the status broadcasts.
                mDialogStart = null;
                if(mDowningProgress < 100) {
                    showUpgradingDialog(context, mDowningProgress);
                }
                else {
                    showUpgradeDialogFinish(context);
                }
            }
        });
        mDialogStart.show();
    }

    private void showUpgradingDialog(Context context, int progress) {
        // The dialog is built and shown only on the first call; later calls just move the ring.
        if(mDowningDialog == null) {
            mDowningDialog = new PluginApkDownloadDialog(context);
            mDowningDialog.build(PluginApkDownloadDialog.TYPE_PROGRESS);
            mDowningDialog.setMessage("插件更新中……");
            mDowningDialog.show();
        }
        mDowningDialog.setProgress(progress);
    }
}
