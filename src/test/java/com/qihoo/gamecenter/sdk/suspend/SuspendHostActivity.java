package com.qihoo.gamecenter.sdk.suspend;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalPageLauncher;
import com.qihoo.gamecenter.sdk.suspend.setting.SuspendSettingLauncher;

/**
 * The SDK container as the float's pages see it (the container activity itself comes with the SDK
 * spine): it runs the handler SocialDispatcher gives its intent's function code (2081 the personal
 * centre, 2087 the float settings) and drives the control the handler sets.
 */
public class SuspendHostActivity extends Activity implements CallbackActivity {

    private BaseActivityControl control;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionHandler.ActivityHandler handler = null;
        switch (getIntent().getIntExtra("function_code", 0)) {
            case 2081:
                handler = new PersonalPageLauncher();
                break;
            case 2087:
                handler = new SuspendSettingLauncher();
                break;
            default:
                break;
        }
        if (handler != null) {
            handler.run(this, getIntent());
        }
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        }
    }

    @Override
    public void setActivityControl(ActivityHost activityControl) {
        this.control = (BaseActivityControl) activityControl;
    }

    @Override
    public void execCallback(String result) {
    }

    @Override
    protected void onDestroy() {
        if (control != null) {
            control.onDestroyControl();
        }
        super.onDestroy();
    }
}
