package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;

/**
 * A bulletin or competition page (page_url) shown as a web page in the container activity.
 */
class BulletinPage extends BaseActivityControl {

    private static final String TAG = "BulletinPage";

    private final Activity activity;
    private final Intent intent;
    private BBSView view;

    private BulletinPage(ActivityHost host, Intent intent) {
        super(host);
        this.activity = (Activity) host;
        this.intent = intent;
    }

    /**
     * Shows page_url, else fallbackUrl; with neither the user is told emptyTip and the container
     * closes.
     */
    static void open(ActivityHost host, Intent intent, String fallbackUrl, String emptyTip) {
        String url = intent.getStringExtra("page_url");
        if (TextUtils.isEmpty(url)) {
            url = fallbackUrl;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showToastDefault((Activity) host, emptyTip);
            ((Activity) host).finish();
            return;
        }
        intent.putExtra("page_url", url);
        show(host, intent);
    }

    static void show(ActivityHost host, Intent intent) {
        try {
            ((CallbackActivity) host).setActivityControl(new BulletinPage(host, intent));
        } catch (Exception e) {
            SdkLog.logError(TAG, "", e);
        }
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        super.onCreateControl(savedInstanceState);
        view = new BBSView(activity, intent, false);
        activity.setContentView(view);
        view.init();
    }

    @Override
    public void onBackPressedControl() {
        if (view == null || !view.goBack()) {
            activity.finish();
        }
    }

    @Override
    public void onPauseControl() {
        super.onPauseControl();
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    public void onResumeControl() {
        super.onResumeControl();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public void onDestroyControl() {
        super.onDestroyControl();
        if (view != null) {
            view.onDestory();
        }
    }
}
