package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;

import org.json.JSONObject;

/**
 * The SDK's host activity: it hands its intent's function code to the dispatcher, drives the
 * control that the handler installs through its lifecycle, and delivers execCallback to the
 * callback registered under the intent's callback_id.
 */
public class ContainerActivity extends Activity implements CallbackActivity {

    private static final String TAG = "ContainerActivity";

    /** Switch account: asked from inside the SDK, it is handed to the game as this event. */
    private static final int FC_SWITCH_ACCOUNT = 258;

    private static SocialDispatcher dispatcher = null;

    private BaseActivityControl activityControl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        readMenuParams(intent);
        int functionCode = intent.getIntExtra("function_code", 0);
        SdkLog.logDebug(TAG, "onCreate function_code = ", functionCode);

        // A switch asked inside the SDK (float menu, a page's link) has no caller waiting for the
        // new account: the game is told (258) and switches with its own callback.
        if (functionCode == FC_SWITCH_ACCOUNT && CPCallBackMgr.getMatrixCallBack() != null
                && !CallbackChecker.isValidCallback(intent.getLongExtra("callback_id", 0L))) {
            CPCallBackMgr.notifyEvent(this, FC_SWITCH_ACCOUNT, "switch account");
            finish();
            return;
        }

        getDispatcher().startOutSDK(this, functionCode, intent);
        if (activityControl != null && !isFinishing()) {
            activityControl.onCreateControl(savedInstanceState);
        }
    }

    /**
     * The float menu sends its item as the extra "params":
     * {"screen_orientation":bool,"params":{"function_code":…,"url":…}}; it becomes the extras the
     * handlers read.
     */
    private static void readMenuParams(Intent intent) {
        String params = intent.getStringExtra("params");
        if (TextUtils.isEmpty(params) || intent.hasExtra("function_code")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            intent.putExtra("screen_orientation", json.optBoolean("screen_orientation", true));
            JSONObject item = json.optJSONObject("params");
            if (item != null) {
                intent.putExtra("function_code", item.optInt("function_code", 0));
                String url = item.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("page_url", url);
                }
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "bad params: " + params, e);
        }
    }

    private static synchronized SocialDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new SocialDispatcher();
        }
        return dispatcher;
    }

    /**
     * Declared here (not only inherited) because the handlers look it up with getDeclaredMethod.
     */
    @Override
    public void setActivityControl(ActivityHost control) {
        activityControl = (BaseActivityControl) control;
    }

    @Override
    public void execCallback(String result) {
        long callbackId = getIntent().getLongExtra("callback_id", 0L);
        IDispatcherCallback callback = CallbackChecker.removeCallback(callbackId);
        SdkLog.logDebug(TAG, "execCallback id = ", callbackId, " found = ", callback != null);
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (activityControl != null) {
            activityControl.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        if (activityControl != null) {
            activityControl.onPauseControl();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (activityControl != null) {
            activityControl.onNewIntentControl(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityControl != null) {
            activityControl.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (activityControl != null) {
            activityControl.onWindowFocusChangedControl(hasFocus);
        }
    }

    @Override
    public void onBackPressed() {
        if (activityControl != null) {
            activityControl.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (activityControl != null) {
            activityControl.onDestroyControl();
        }
        super.onDestroy();
    }
}
