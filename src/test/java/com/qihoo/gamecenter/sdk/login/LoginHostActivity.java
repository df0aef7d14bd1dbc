package com.qihoo.gamecenter.sdk.login;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK container as the login screens see it (the container activity itself belongs to a later
 * issue): it hands its intent's function code to the login dispatcher, drives the control the
 * handler sets, and delivers execCallback to the callback registered under callback_id.
 */
public class LoginHostActivity extends Activity implements CallbackActivity {

    public final List<String> results = new ArrayList<String>();
    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoginDispatcher().startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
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
