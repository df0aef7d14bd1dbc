package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.MessagePrefetcher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.task.SysMsgListTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportViews;
import com.qihoo.gamecenter.sdk.support.webview.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The message centre: the user's system messages page by page (get_list.json), newest first. A
 * message opens (shows its content and link) on a tap; the one named by setExpandMsg is open from
 * the start. Unread messages shown are reported read. While the list shows, polling pauses.
 */
public class SystemMessageWindow extends LinearLayout {

    private static final String TAG = "SystemMessageWindow";
    /** get_list.json's dir: the page after last_id (older messages) */
    private static final String DIR_OLDER = "1";

    /** Told when the user closes the window. */
    public interface OnWindowCloseListener {
        void onWindowCloseClick();
    }

    private final Activity activity;
    private final OnWindowCloseListener closeListener;
    private final boolean landscape;
    private final List<SystemMessage> messages = new ArrayList<SystemMessage>();
    private final Set<String> expanded = new HashSet<String>();
    private ListView listView;
    private TextView emptyView;
    private Button moreButton;
    private MessageAdapter adapter;
    private SysMsgListTask task;
    private String lastId;
    private boolean initialized = false;

    public SystemMessageWindow(Activity activity, OnWindowCloseListener listener, boolean landscape) {
        super(activity);
        this.activity = activity;
        this.closeListener = listener;
        this.landscape = landscape;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    private int dp(float value) {
        return SupportViews.dp(getContext(), value);
    }

    public void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        LinearLayout bar = SupportViews.createTitleBar(activity);
        TextView title = new TextView(activity);
        title.setText("消息中心");
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setPadding(dp(12), 0, 0, 0);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        SupportViews.addBarButton(bar, "关闭", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onWindowCloseClick();
                }
            }
        });
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(activity);
        emptyView.setText("正在加载...");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(0, dp(24), 0, dp(24));
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new ListView(activity);
        moreButton = new Button(activity);
        moreButton.setText("加载更多");
        moreButton.setVisibility(GONE);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                request(lastId);
            }
        });
        listView.addFooterView(moreButton);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < messages.size()) {
                    toggle(messages.get(position));
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // 列表显示期间暂停轮询
        SystemMessageManager.getInstance(activity).setListShowing(true);
    }

    public void setExpandMsg(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            expanded.add(msgId);
        }
    }

    /**
     * Shows the first page: the one fetched after login when there is one, else from the server.
     */
    public void loadData() {
        SysMsgListTask.SysMsgListResult first = MessagePrefetcher.getInstance().getFirstPage();
        if (first != null && first.isSuccess()) {
            onPage(first);
        } else {
            request(null);
        }
    }

    private void request(String fromId) {
        if (task != null) {
            return;
        }
        task = new SysMsgListTask(activity, new HttpAsyncTask.ResultListener2<SysMsgListTask.SysMsgListResult>() {
            @Override
            public void onResult(int res, String msg, SysMsgListTask.SysMsgListResult result) {
                task = null;
                if (result != null && result.isSuccess()) {
                    onPage(result);
                } else {
                    emptyView.setText(messages.isEmpty() ? "消息加载失败，请稍后再试" : "");
                    emptyView.setVisibility(messages.isEmpty() ? VISIBLE : GONE);
                }
            }
        });
        task.execute(CurrentUser.getQid(), fromId, DIR_OLDER);
    }

    private void onPage(SysMsgListTask.SysMsgListResult page) {
        for (SystemMessage m : page.getMessages()) {
            if (!messages.contains(m)) {
                messages.add(m);
            }
        }
        if (page.getLastMsgId() != null) {
            lastId = page.getLastMsgId();
        }
        moreButton.setVisibility(page.hasMore() ? VISIBLE : GONE);
        emptyView.setText("暂无消息");
        emptyView.setVisibility(messages.isEmpty() ? VISIBLE : GONE);
        adapter.notifyDataSetChanged();
        if (!page.getUnreadIds().isEmpty()) {
            SystemMessageManager.getInstance(activity).persistReadedIds(new HashSet<String>(page.getUnreadIds()));
        }
        SdkLog.logDebug(TAG, "messages shown: ", messages.size(), " landscape=", landscape);
    }

    private void toggle(SystemMessage m) {
        if (!expanded.remove(m.messageId)) {
            expanded.add(m.messageId);
        }
        m.read = true;
        adapter.notifyDataSetChanged();
    }

    public void onDestroy() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        if (initialized) {
            SystemMessageManager.getInstance(activity).setListShowing(false);
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SystemMessage m = messages.get(position);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(VERTICAL);
            row.setPadding(dp(12), dp(8), dp(12), dp(8));
            TextView title = new TextView(activity);
            title.setText(m.title);
            title.setTextColor(0xFF333333);
            title.setTypeface(null, m.read ? Typeface.NORMAL : Typeface.BOLD);
            row.addView(title);
            TextView time = new TextView(activity);
            time.setText(m.time);
            time.setTextColor(0xFF999999);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            row.addView(time);
            if (expanded.contains(m.messageId)) {
                TextView content = new TextView(activity);
                content.setText(m.content);
                content.setTextColor(0xFF555555);
                row.addView(content);
                if (!TextUtils.isEmpty(m.url)) {
                    TextView link = new TextView(activity);
                    link.setText("查看详情 >");
                    link.setTextColor(0xFF2B8CE8);
                    link.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent extras = new Intent();
                            extras.putExtra("screen_orientation", landscape);
                            WebViewLauncher.open(activity, extras, m.url, "sysmsg", null);
                        }
                    });
                    row.addView(link);
                }
            }
            return row;
        }
    }
}
