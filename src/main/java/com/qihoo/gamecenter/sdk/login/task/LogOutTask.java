/*
 * Logs the user out as an action handler: a background AsyncTask clears the login session, the
 * stored current user and the login flag, then on the main thread reports a JSON result to the
 * dispatcher callback and tells all plugins that the login status is now false.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

public class LogOutTask implements ActionHandler.ContextHandler {

    private static final String TAG = "Plugin.LogOutTask";
    private static final String LOGOUT_OK_JSON = "{\"errno\":0, " + "\"errmsg\":\"logout ok\"}";
    private static final String LOGOUT_FAIL_JSON = "{\"errno\":1, " + "\"errmsg\":\"logout failed\"}";
    private Context context;

    public LogOutTask(Context context) {
        this.context = context;
    }

    @Override
    public void run(Context context, Intent intent, IDispatcherCallback callback) {
        SdkLog.logDebug(TAG, "begin LogOutTask... ");

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                LoginSession.clear();
                LoginSession.setLoggedIn(false);
                // Uses the context given to the constructor, not the one passed to run.
                PluginPrefs.clearCurrentUser(LogOutTask.this.context);
                CurrentUser.setLoginFlag(false);
                return LOGOUT_OK_JSON;
            }

            @Override
            protected void onPostExecute(String result) {
                SdkLog.logDebug(TAG, "LogoutTask result is " + result);
                // A null callback skips the result report, but the plugin notification below still
                // runs.
                if (callback != null) {
                    if (result == null) {
                        result = LOGOUT_FAIL_JSON;
                    }
                    callback.onFinished(result);
                }
                SdkLog.logDebug("logout_from_apk", "LogouTask start:isSuccfalse");
				// Plugins are notified after the callback, on the main thread.
				ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(false);
			}
        };
        // Each call to run creates and executes a new task, so repeated logouts clear the state
        // again.
        task.execute();
    }
}
