/*
 * Shows a forum page inside a host activity, choosing among several ways to open the URL given in
 * the "page_url" extra. run() requires a network, then tries the game-union plugin, then the
 * bulletin view, then the plugin's full-screen webview when the plugin manager can work at main
 * version 900 or above. Only when all of these decline does it install a BbsActivityControl into
 * the activity by reflection. That control builds a BBSView in onCreate, forwards pause, resume,
 * destroy and back to it, and answers file-chooser results for the page. The activity and intent
 * fields are set by run() and read by the control afterwards.
 */
package com.qihoo.gamecenter.sdk.support.handlers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinUtils;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class BbsLauncher implements ActionHandler.ActivityHandler {
    private static final String TAG = "BBS";

    /**
     * Host activity cast from the ActivityHost in run(); the inner control only exists after
     * run(), so this is always set when its callbacks use it.
     */
    private Activity activity;

    private Intent intent;

    /**
     * Passed both to AppUtils.applyScreenMode and to the BBSView, so the window mode and the view
     * are built with the same value.
     */
    private boolean fullScreen = false;    //表示是否全屏显示

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        this.activity = (Activity) activityHost;
        this.intent = intent;

        // With no network the activity closes at once with a toast, before any plugin or view is
        // tried.
        if (!ConnectionTools.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
            activity.finish();
            return;
        }
        // Read here only for the bulletin check; startGameUnionPlugin reads the same extra again
        // itself.
        String url = intent.getStringExtra("page_url");
        SdkLog.logDebug(TAG, "start  bbs!!!!!!");

        // When the game-union plugin accepts the URL, this host activity has nothing of its own to
        // show and is finished.
        if(startGameUnionPlugin(intent)){
            activity.finish();
            return;
        }

        //判断是否竞赛公告窗口
        if(BulletinUtils.isBulletinUrl(url)){
            // Unlike the two plugin paths, the bulletin path returns without finishing the
            // activity.
            BulletinUtils.showBulletin(this.activity,url);
            return;
        }
        // A working plugin at main version 900 or higher takes the page instead of the built-in
        // BBSView.
        if(ApkPluggingManager.getInstance().isPluginCanWork() && ApkPluggingManager.getInstance().getMainPluginV() >= 900){

            SdkLog.logDebug(TAG, "打开的是插件的webview");
            ApkPluggingManager.getInstance().startPluginFullScreenWebview(intent, activity, new IDispatcherCallback() {
                @Override
                public void onFinished(String result) {
                    SdkLog.logDebug(TAG, "关闭了插件webview");
                    // Closing waits 100 ms on a Handler bound to the looper of the thread running
                    // onFinished; the host callback then gets a null result and the activity
                    // finishes.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            SdkLog.logDebug(TAG, "关闭ContainerActivity");
                            ((CallbackActivity) activity).execCallback(null);
                            activity.finish();
                        }
                    }, 100);

                }
            });
            return;

        }
        AppUtils.applyScreenMode(fullScreen, activity);
        try {
            // getDeclaredMethod searches only the concrete class, not its superclasses, so
            // setActivityControl(ActivityHost) must be declared there; any reflection failure is
            // only logged and the activity is left without a control.
            Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
            m.invoke(activity, new BbsActivityControl(activityHost));
        } catch (SecurityException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    /**
     * 打开帖子，用联运插件webview加载
     */
    public boolean startGameUnionPlugin(Intent intent) {
        // Returns true only when both intent and activity are non-null and GameUnionPlugin.loadUrl
        // accepts the URL; every other case returns false so run() falls through to the next way
        // of showing the page.
        if( (null!=intent) && (null!=this.activity) ){
            String url = intent.getStringExtra("page_url");
            final String from = intent.getStringExtra("page_from");
            SdkLog.logDebug(TAG, "[startGameUnionPlugin] url = " + url + ", from=" + from);
            if (GameUnionPlugin.loadUrl(this.activity, url)) {
                SdkLog.logDebug(TAG, "[startGameUnionPlugin] GameUnionPlugin.loadUrl");
                if(null != activity){
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("url", url);
                    map.put("from", from);
                    // Sent only after a successful load, with the url and from extras (either may
                    // be null), so failed attempts are not counted.
                    StatHelper.onEventWithParams(activity, "360sdk_support_gameunion_plugin_call", map);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Lifecycle delegate that owns one BBSView for the host activity and passes the activity's
     * callbacks on to it.
     */
    private class BbsActivityControl extends BaseActivityControl {

        /**
         * Null until onCreateControl; each callback that touches it checks for null first.
         */
        private BBSView bbsView;

        /**
         * Given to the BBSView for its file chooser; bbsStr only handles results carrying this
         * request code.
         */
        private static final int REQUEST_FILE_CHOOSER = 1;

        /**
         * Makes bbsView.init() run on the first focus change after the view exists and never
         * again.
         */
        private boolean initialized = false;

        public BbsActivityControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            bbsStr(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressedControl() {
            SdkLog.logDebug(TAG, "onBackPressedControl");
            // Back first walks the view's own history; only when goBack() returns false is the
            // activity finished. With no view, back does nothing and super is not called.
            if (bbsView != null && !bbsView.goBack()) {
                SdkLog.logDebug(TAG, "onBackPressedControl  do finish.");
                if (activity != null) {
                    activity.finish();
                }
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Without the background picture extra the window background is cleared before the
            // view is set.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            bbsView = new BBSView(activity, intent, fullScreen);
            bbsView.setFileChooserActivityCode(REQUEST_FILE_CHOOSER);
            activity.setContentView(bbsView);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (bbsView != null) {
                bbsView.onDestory();
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
            if (bbsView != null) {
                bbsView.onPause();
            }
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (bbsView != null) {
                bbsView.onResume();
            }
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (initialized) {
                return;
            }
            if (bbsView != null) {
                bbsView.init();
                initialized = true;
            }
        }

        /**
         * Hands a file-chooser result to whichever upload callback the view holds, the single-Uri
         * one first, then the Uri-array one, and clears that callback so it is answered once.
         * Result codes other than -1 and 0 leave both callbacks pending.
         */
        private void bbsStr(int requestCode, int resultCode, Intent data){
            if (REQUEST_FILE_CHOOSER == requestCode && bbsView != null) {
                ValueCallback<Uri> uploadMsg=bbsView.getUploadtMsg();
                ValueCallback<Uri[]> uploadMsg2=bbsView.getUploadtMsg2();
                // -1 is RESULT_OK; a missing data intent or Uri is sent as null.
                if (resultCode == -1) {
                    if(uploadMsg!=null){
                        SdkLog.logDebug(TAG, "5.0以下调用");
                        uploadMsg.onReceiveValue(data == null ? null : data.getData());
                        bbsView.setUploadMsg(null);
                    }else if(uploadMsg2!=null){
                        SdkLog.logDebug(TAG, "5.0及以上调用");
                        uploadMsg2.onReceiveValue(data == null || data.getData() == null ? null : new Uri[]{data.getData()});
                        bbsView.setUploadMsg2(null);
                    }

                } else if(resultCode == 0){
                    if(uploadMsg!=null){
                        uploadMsg.onReceiveValue(Uri.EMPTY);
                        bbsView.setUploadMsg(null);
                    }else if(uploadMsg2!=null){
                        uploadMsg2.onReceiveValue(new Uri[]{Uri.EMPTY});
                        bbsView.setUploadMsg2(null);
                    }
                }
            }
        }

    }

}
