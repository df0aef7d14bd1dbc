package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.task2.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportViews;
import com.qihoo.gamecenter.sdk.support.webview.WebViewLauncher;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The quit dialog: what the quit config and the exit ads fetched after login give (a picture ad,
 * news, notices with their button, the customer-service note), or a plain question, and the
 * buttons to quit (which 2) or go back to the game (which 0, as the back key and X give).
 */
public class QuitView extends FrameLayout {

    private static final String TAG = "QuitView";
    public static final int WHICH_CONTINUE = 0;
    public static final int WHICH_QUIT = 2;

    private final Activity activity;
    private final Intent intent;
    private boolean finished = false;

    public QuitView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setBackgroundColor(0x99000000);
        buildViews();
    }

    private int dp(float value) {
        return SupportViews.dp(getContext(), value);
    }

    private void buildViews() {
        LinearLayout panel = SupportViews.createCard(activity);

        TextView title = text("退出游戏", 18, 0xFF333333);
        title.setGravity(Gravity.CENTER);
        panel.addView(title);

        boolean hasContent = false;
        String adType = SupportConfig.getAdType();
        if (SupportConfig.isAdsLoaded()) {
            if ("pic".equals(adType)) {
                hasContent = addPicture(panel, SupportConfig.getCacheDir(), SupportConfig.getQuitUrl());
            } else if ("news".equals(adType)) {
                hasContent = addNews(panel);
            }
            String[] notices = SupportConfig.getQuitImageUrls();
            if (notices != null) {
                for (String notice : notices) {
                    if (!TextUtils.isEmpty(notice)) {
                        panel.addView(text(notice, 14, 0xFF555555));
                        hasContent = true;
                    }
                }
            }
            if (!"pic".equals(adType) && !TextUtils.isEmpty(SupportConfig.getQuitPicUrl())) {
                hasContent |= addPicture(panel, SupportConfig.getCacheDir(), SupportConfig.getQuitSubTitle());
            }
            final String buttonUrl = SupportConfig.getQuitSubTitle();
            if (!TextUtils.isEmpty(SupportConfig.getQuitTitle()) && !TextUtils.isEmpty(buttonUrl)) {
                Button action = new Button(activity);
                action.setText(SupportConfig.getQuitTitle());
                action.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAction();
                        openPage(buttonUrl);
                    }
                });
                panel.addView(action);
                hasContent = true;
            }
        }
        if (!hasContent) {
            TextView ask = text("确定要退出游戏吗？", 15, 0xFF555555);
            ask.setGravity(Gravity.CENTER);
            ask.setPadding(0, dp(16), 0, dp(16));
            panel.addView(ask);
        }
        if (!TextUtils.isEmpty(SupportConfig.getRequestMessage())) {
            panel.addView(text("客服：" + SupportConfig.getRequestMessage(), 12, 0xFF999999));
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button stay = new Button(activity);
        stay.setText("继续游戏");
        stay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish(activity, WHICH_CONTINUE, "继续游戏");
            }
        });
        Button quit = new Button(activity);
        quit.setText("退出游戏");
        quit.setTextColor(0xFFFF6600);
        quit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish(activity, WHICH_QUIT, "退出游戏");
            }
        });
        buttons.addView(stay, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(quit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);

        LayoutParams lp = new LayoutParams(dp(300), LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(panel, lp);
    }

    private TextView text(String s, int sp, int color) {
        TextView tv = new TextView(activity);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        tv.setPadding(0, dp(4), 0, dp(4));
        return tv;
    }

    private boolean addPicture(LinearLayout panel, String path, final String link) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            return false;
        }
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setAdjustViewBounds(true);
        image.setContentDescription("退出广告");
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
                openPage(link);
            }
        });
        panel.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(150)));
        return true;
    }

    private static Bitmap decode(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            SdkLog.logError(TAG, "decode ", path, " error: ", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // closed anyway
                }
            }
        }
    }

    private boolean addNews(LinearLayout panel) {
        QuitAdsTask.NewsItem[] news = SupportConfig.getNewsItems();
        boolean added = false;
        if (news != null) {
            for (final QuitAdsTask.NewsItem item : news) {
                if (item == null || TextUtils.isEmpty(item.getTitle())) {
                    continue;
                }
                TextView tv = text(item.getTitle(), 14, item.getColor() == 0 ? 0xFF333333 : item.getColor());
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addAction();
                        openPage(item.getUrl());
                    }
                });
                panel.addView(tv);
                added = true;
            }
        }
        final String bbsUrl = SupportConfig.getAdUrl();
        if (!TextUtils.isEmpty(bbsUrl)) {
            TextView more = text("进入论坛 >", 14, 0xFF2B8CE8);
            more.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    addAction();
                    openPage(bbsUrl);
                }
            });
            panel.addView(more);
            added = true;
        }
        return added;
    }

    private void openPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent extras = new Intent();
        extras.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", false));
        WebViewLauncher.open(activity, extras, url, "quit", null);
    }

    /**
     * Counts a user action on the shown entry (a click on its content, or closing it).
     */
    public void addAction() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("activityId", PreferenceUtils.getString2(activity, "quit_show_activity_id"));
        params.put("type", SupportConfig.getAdType());
        StatHelper.onEventWithParams(activity, "sdk_quit_action", params);
    }

    /**
     * Ends the dialog once: the shown entry is remembered (so the next one rotates in), the
     * caller gets {"which":which}, and the page closes.
     */
    public void onFinish(Activity activity, int which, String reason) {
        if (finished) {
            return;
        }
        finished = true;
        SdkLog.logDebug(TAG, "onFinish which=", which, " reason=", reason);
        SupportConfig.saveQuitState(activity);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("which", String.valueOf(which));
        params.put("reason", reason);
        StatHelper.onEventWithParams(activity, "sdk_quit_close", params);
        if (activity instanceof CallbackActivity) {
            ((CallbackActivity) activity).execCallback("{\"which\":" + which + "}");
        }
        activity.finish();
    }
}
