package com.qihoo.gamecenter.sdk.support;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK container as the support pages see it (mirrors login's LoginHostActivity): it runs the
 * handler SocialDispatcher would pick for the intent's function code, drives the control the
 * handler sets through every lifecycle event, and delivers execCallback to the callback
 * registered under callback_id.
 */
public class SupportHostActivity extends Activity implements CallbackActivity {

    /** The handler for the next opened host (set by the test as the dispatcher would pick it). */
    public static ActionHandler.ActivityHandler nextHandler;

    public final List<String> results = new ArrayList<String>();
    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionHandler.ActivityHandler handler = nextHandler;
        nextHandler = null;
        handler.run(this, getIntent());
        if (control != null && !isFinishing()) {
            control.onCreateControl(savedInstanceState);
        }
    }

    @Override
    public void setActivityControl(ActivityHost activityControl) {
        this.control = (BaseActivityControl) activityControl;
    }

    @Override
    public void execCallback(String result) {
        results.add(result);
        IDispatcherCallback callback = CallbackChecker.removeCallback(getIntent().getLongExtra("callback_id", 0L));
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        if (control != null) {
            control.onPauseControl();
        }
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (control != null) {
            control.onWindowFocusChangedControl(hasFocus);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (control != null) {
            control.onDestroyControl();
        }
        super.onDestroy();
    }
}
