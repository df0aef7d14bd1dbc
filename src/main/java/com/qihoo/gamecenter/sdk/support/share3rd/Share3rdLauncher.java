package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.share3rd.core.ShareController;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function code 2069: shares what the intent describes (share_type, share_method, share_url …)
 * through ShareController, and gives the caller {"errno":code,"errmsg":…,"sub_errno":…} (errno 0
 * shared, 1 cancelled, 3 failed) before the page closes.
 */
public class Share3rdLauncher implements ActionHandler.ActivityHandler {

    private static final String TAG = "Share3rdLauncher";

    private Activity activity;
    private Intent intent;
    private ShareController controller;
    private boolean answered = false;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        this.activity = (Activity) activityHost;
        this.intent = intent;
        try {
            ((CallbackActivity) activity).setActivityControl(new ShareControl(activityHost));
        } catch (Exception e) {
            SdkLog.logError(TAG, "", e);
        }
    }

    private void answer(int code, String s, String msg) {
        if (answered) {
            return;
        }
        answered = true;
        controller.reportShareResult(String.valueOf(code), msg);
        JSONObject json = new JSONObject();
        try {
            json.put("errno", code);
            json.put("errmsg", msg == null ? "" : msg);
            json.put("sub_errno", s == null ? "" : s);
            json.put("share_type", controller.getShareType() == null ? "" : controller.getShareType());
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.toString());
        }
        ((CallbackActivity) activity).execCallback(json.toString());
        activity.finish();
    }

    private class ShareControl extends BaseActivityControl {

        public ShareControl(ActivityHost host) {
            super(host);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            controller = new ShareController(activity);
            controller.setIntent(intent);
            String shareKey = intent.getStringExtra("share_key");
            controller.startShare(TextUtils.isEmpty(shareKey) ? String.valueOf(System.currentTimeMillis()) : shareKey,
                    new BaseSharer.ShareCallback() {
                        @Override
                        public void onResult(int code, String s, String msg) {
                            answer(code, s, msg);
                        }
                    });
            // The first resume comes right after this; only a later one (back from WeChat) may
            // time the share out.
            controller.pendingSharing = true;
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            if (controller != null && !answered) {
                controller.onResume(activity);
            }
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            if (controller != null) {
                controller.onActivityResult2(requestCode, resultCode, data);
            }
        }

        @Override
        public void onBackPressedControl() {
            answer(BaseSharer.RESULT_CANCEL, "-2", "分享已取消");
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (controller != null) {
                controller.onDestroy();
            }
        }
    }
}
