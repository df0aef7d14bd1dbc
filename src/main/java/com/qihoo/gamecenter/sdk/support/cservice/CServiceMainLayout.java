package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.cservice.task.FaqTask;
import com.qihoo.gamecenter.sdk.support.cservice.task.PostFeedbackTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportViews;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer-service centre: tabs for the common questions (faq.json), the feedback form
 * (contact and question, sent to add_v2, which takes no picture; a picked picture is only shown)
 * and the online service page (kefu_url). The tab given by custom_service_default_tab opens first.
 */
public class CServiceMainLayout extends LinearLayout {

    private static final String TAG = "CServiceMainLayout";

    public static final int TAB_FAQ = 0;
    public static final int TAB_FEEDBACK = 1;
    public static final int TAB_ONLINE = 2;
    /** Request code of the feedback form's picture picker (the host hands the path back). */
    public static final int REQUEST_FEEDBACK_ATTACHMENT = 8194;

    private static final String[] TAB_NAMES = { "常见问题", "意见反馈", "在线客服" };

    private final Activity activity;
    private final Intent intent;
    private final FrameLayout content;
    private final Button[] tabs = new Button[TAB_NAMES.length];
    private final View[] panels = new View[TAB_NAMES.length];
    private int currentTab = -1;
    private int fileChooserCode = 1;

    private LinearLayout faqList;
    private TextView faqState;
    private boolean faqLoaded = false;

    private EditText contactEdit;
    private EditText questionEdit;
    private TextView attachmentView;
    private TextView formTip;
    private Button submitButton;
    private String attachmentPath;

    private BBSView onlineView;

    public CServiceMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout tabBar = new LinearLayout(activity);
        tabBar.setOrientation(HORIZONTAL);
        tabBar.setBackgroundColor(0xFF2B8CE8);
        for (int i = 0; i < TAB_NAMES.length; i++) {
            final int index = i;
            Button tab = new Button(activity);
            tab.setText(TAB_NAMES[i]);
            tab.setBackgroundColor(Color.TRANSPARENT);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
            tabs[i] = tab;
            tabBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(tabBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        content = new FrameLayout(activity);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        int tab = intent == null ? TAB_FAQ : intent.getIntExtra("custom_service_default_tab", TAB_FAQ);
        showTab(tab >= 0 && tab < TAB_NAMES.length ? tab : TAB_FAQ);
    }

    private int dp(float value) {
        return SupportViews.dp(getContext(), value);
    }

    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.WHITE : 0xB3FFFFFF);
            if (panels[i] != null) {
                panels[i].setVisibility(i == index ? VISIBLE : GONE);
            }
        }
        if (panels[index] == null) {
            panels[index] = index == TAB_FAQ ? buildFaq() : index == TAB_FEEDBACK ? buildFeedback() : buildOnline();
            content.addView(panels[index], new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (index == TAB_FAQ && !faqLoaded) {
            loadFaq();
        }
    }

    // ------------------------------------------------------------------ 常见问题

    private View buildFaq() {
        ScrollView scroll = new ScrollView(activity);
        faqList = new LinearLayout(activity);
        faqList.setOrientation(VERTICAL);
        faqList.setPadding(dp(12), dp(8), dp(12), dp(8));
        faqState = new TextView(activity);
        faqState.setText("正在加载...");
        faqList.addView(faqState);
        scroll.addView(faqList);
        return scroll;
    }

    private void loadFaq() {
        faqLoaded = true;
        new FaqTask(activity, intent).executeWithCallback(new CancelableCallback() {
            @Override
            public void onJsonResult(int errorCode, String errorMsg, JSONObject body) {
                JSONObject data = body == null || body.optInt("errno", -1) != 0 ? null : body.optJSONObject("data");
                JSONArray list = data == null ? null : data.optJSONArray("list");
                if (list == null) {
                    faqLoaded = false;
                    faqState.setText("常见问题加载失败，请稍后再试");
                    return;
                }
                faqState.setText(list.length() == 0 ? "暂无常见问题" : "");
                faqState.setVisibility(list.length() == 0 ? VISIBLE : GONE);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    TextView q = new TextView(activity);
                    q.setText(item.optString("question"));
                    q.setTypeface(null, Typeface.BOLD);
                    q.setTextColor(0xFF333333);
                    q.setPadding(0, dp(8), 0, 0);
                    faqList.addView(q);
                    TextView a = new TextView(activity);
                    a.setText(item.optString("answer"));
                    a.setTextColor(0xFF666666);
                    faqList.addView(a);
                }
            }
        });
    }

    // ------------------------------------------------------------------ 意见反馈

    private View buildFeedback() {
        ScrollView scroll = new ScrollView(activity);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(VERTICAL);
        form.setPadding(dp(12), dp(8), dp(12), dp(8));

        contactEdit = new EditText(activity);
        contactEdit.setHint("联系方式（QQ/手机号）");
        form.addView(contactEdit);

        questionEdit = new EditText(activity);
        questionEdit.setHint("请描述您遇到的问题");
        questionEdit.setMinLines(4);
        form.addView(questionEdit);

        Button picture = new Button(activity);
        picture.setText("添加图片");
        picture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    activity.startActivityForResult(pick, REQUEST_FEEDBACK_ATTACHMENT);
                } catch (Exception e) {
                    SdkLog.logError(TAG, "no picture picker: ", e);
                }
            }
        });
        form.addView(picture);

        attachmentView = new TextView(activity);
        attachmentView.setTextColor(0xFF777777);
        form.addView(attachmentView);

        formTip = new TextView(activity);
        formTip.setTextColor(0xFFE04040);
        form.addView(formTip);

        submitButton = new Button(activity);
        submitButton.setText("提交");
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        form.addView(submitButton);
        scroll.addView(form);
        return scroll;
    }

    private void submitFeedback() {
        String contact = contactEdit.getText().toString().trim();
        String question = questionEdit.getText().toString().trim();
        if (TextUtils.isEmpty(question)) {
            formTip.setText("请填写问题描述");
            return;
        }
        formTip.setText("正在提交...");
        submitButton.setEnabled(false);
        new PostFeedbackTask(activity, intent).executeWithCallback(new CancelableCallback() {
            @Override
            public void onJsonResult(int errorCode, String errorMsg, JSONObject body) {
                submitButton.setEnabled(true);
                if (body != null && body.optInt("errno", -1) == 0) {
                    formTip.setText("提交成功，感谢您的反馈");
                    questionEdit.setText("");
                    setAttachment(null);
                } else {
                    String msg = body == null ? null : body.optString("errmsg");
                    formTip.setText(TextUtils.isEmpty(msg) ? "提交失败，请稍后再试" : msg);
                }
            }
        }, contact, question);
    }

    private void setAttachment(String path) {
        attachmentPath = path;
        if (attachmentView != null) {
            attachmentView.setText(TextUtils.isEmpty(path) ? "" : "图片：" + new File(path).getName());
        }
    }

    /** A picture picked for the current form (the feedback form takes pictures). */
    public void onSeletedAttachment(String path) {
        showTab(TAB_FEEDBACK);
        setAttachment(path);
    }

    /** The picture picked with the feedback form's button. */
    public void onFeedbackAttachmentSelected(String path) {
        showTab(TAB_FEEDBACK);
        setAttachment(path);
    }

    // ------------------------------------------------------------------ 在线客服

    private View buildOnline() {
        Intent page = new Intent(intent == null ? new Intent() : intent);
        page.putExtra("page_url", SupportConfig.getKefuUrl(activity));
        onlineView = new BBSView(activity, page, false);
        onlineView.setFileChooserActivityCode(fileChooserCode);
        onlineView.init();
        return onlineView;
    }

    public void setFileChooserActivityCode(int code) {
        this.fileChooserCode = code;
        if (onlineView != null) {
            onlineView.setFileChooserActivityCode(code);
        }
    }

    public ValueCallback<Uri> getUploadtMsg() {
        return onlineView == null ? null : onlineView.getUploadtMsg();
    }

    public ValueCallback<Uri[]> getUploadtMsg2() {
        return onlineView == null ? null : onlineView.getUploadtMsg2();
    }

    public void setUploadMsg(ValueCallback<Uri> msg) {
        if (onlineView != null) {
            onlineView.setUploadMsg(msg);
        }
    }

    public void setUploadMsg2(ValueCallback<Uri[]> msg) {
        if (onlineView != null) {
            onlineView.setUploadMsg2(msg);
        }
    }

    /** Back inside the online page first; false when there is nothing to go back to. */
    public boolean goBack() {
        return currentTab == TAB_ONLINE && onlineView != null && onlineView.goBack();
    }

    public void onPause() {
        if (onlineView != null) {
            onlineView.onPause();
        }
    }

    public void onResume() {
        if (onlineView != null) {
            onlineView.onResume();
        }
    }

    public void onDestory() {
        if (onlineView != null) {
            onlineView.onDestory();
        }
    }
}
