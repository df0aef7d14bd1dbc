package com.qihoo.gamecenter.sdk.pay;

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
 * The SDK container as the pay screens see it (mirrors login's LoginHostActivity; the container
 * activity itself belongs to the spine): it hands its intent's function code to the pay dispatcher
 * (or runs the handler a test gives), drives the control the handler sets through every lifecycle
 * event, and delivers execCallback to the callback registered under callback_id.
 */
public class PayHostActivity extends Activity implements CallbackActivity {

    /** A handler to run instead of the dispatcher's (for handlers no pay code routes to). */
    public static ActionHandler.ActivityHandler handler;

    public final List<String> results = new ArrayList<String>();
    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (handler != null) {
            handler.run(this, getIntent());
        } else {
            new DispatcherPay().startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
        }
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (control != null) {
            control.onNewIntentControl(intent);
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
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (control != null) {
            control.onWindowFocusChangedControl(hasFocus);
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
