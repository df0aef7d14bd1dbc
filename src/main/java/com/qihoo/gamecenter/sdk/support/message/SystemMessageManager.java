/*
 * Runs a singleton that polls a server for system messages, queues the unread ones as popups shown
 * one at a time, and sends package-tagged broadcasts when messages, customer-service flags or
 * benefit, wallet and gift versions change. A QueryThread checks once a second whether one of the
 * app's own activities is on top and broadcasts that with a per-instance token. The receiver set
 * up by registerTaskOnTopReceiver turns those broadcasts into query or popup work, or stops the
 * work and dismisses the popup. All query and popup steps run through one Handler with two message
 * codes, and the flags querying and listShowing gate when a new round may start. Read message ids
 * live in an in-memory set mirrored to SharedPreferences under a per-qid key; they are reported to
 * the server, dropped on success and kept on failure. startQuery registers the receiver and starts
 * the thread before it schedules anything, so callers only need getInstance and startQuery.
 */
package com.qihoo.gamecenter.sdk.support.message;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.callback.ResultCallback;
import com.qihoo.gamecenter.sdk.support.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.task.OkHttpRecentSysMsgTask;
import com.qihoo.gamecenter.sdk.support.task.ReadMarkTask;
import com.qihoo.gamecenter.sdk.support.task.RecentSysMsgTask;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessagePopupManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * 系统消息管理器
 */
public class SystemMessageManager {
    private static final String TAG = "SystemMessageMgr";

    /**
     * Handler message codes. scheduleMessage removes any pending message with the same code first,
     * so at most one query and one popup step are ever queued.
     */
    private static final int MSG_QUERY = 1;
    private static final int MSG_POPUP = 2;

    /**
     * Used only by popupListener, so the gap is measured from when a popup closes, not from when
     * it opened.
     */
    private static final int POPUP_DELAY_MS = 3000;		// 弹框关闭后，等待3秒钟再弹下一个
    private static final int CACHE_LIMIT = 15;
    private static final int RETRY_LIMIT = 3;

    // 是否已报告客服待办标志
    private static boolean serviceMessagePending = false;

    /**
     * Created lazily by getInstance under the class lock. The Context passed on that first call is
     * the only one ever stored.
     */
    private static SystemMessageManager instance = null;

    /**
     * Registered with ConfigWatcher once per receiver registration. Its callback is treated as SDK
     * teardown.
     */
    private ConfigWatcher.ConfigListener sdkDestroyListener;
    /**
     * The stored key is this prefix plus "_" plus the current qid, so each user keeps a separate
     * list of read ids.
     */
    public static final String READED_MESSAGE_ID_KEY = "readed_message_id";
    private static final String PREF_NAME = "qihoo_sdk_sysmsg_pre"; // 偏好设置文件
    /**
     * Static, so it is shared by every instance. getPreferences loads it on first use.
     */
    private static SharedPreferences prefs = null;

    private Context context; // 不可存activity等生命周期短的实例,避免内存泄漏
    private QueryThread queryThread;

    /**
     * FIFO queue of unread messages waiting to pop up. onMessagesLoaded fills it, pollPendingPopup
     * drains it, and only doStopQuery2(true) clears it as a whole.
     */
    private List<SystemMessage> pendingPopups = new ArrayList<SystemMessage>();
    /**
     * Set to true when a query returns a non-empty list. Reset when the popup queue is empty after
     * a query, and by showMessage.
     */
    private boolean newMessageFlag = false;

    /**
     * The Handler is created during construction, so it uses the looper of the thread that first
     * calls getInstance. Both codes act on the stored application context and ignore msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (MSG_QUERY == what) {
                querySystemMessage(context);
            } else if (MSG_POPUP == what) {
                popupMessageWindow(context);
            }
        }
    };

    private SystemMessagePopupManager popupManager = new SystemMessagePopupManager();

    /**
     * Closing a popup starts the next popup step 3 s later. That chain keeps going until
     * popupMessageWindow finds the queue empty and schedules the next query.
     */
    private SystemMessagePopupManager.OnCloseListener popupListener = new SystemMessagePopupManager.OnCloseListener() {
        @Override
        public void onClose(SystemMessage msg) {
            // 延迟3s弹出下一个消息框
            Message message = new Message();
            message.what = MSG_POPUP;
            scheduleMessage(message, POPUP_DELAY_MS);
        }

    };

    /**
     * -1 means no query result has come back yet, and startQuery then queries with no delay. Both
     * result callbacks set it, even when the result is null.
     */
    private long lastQueryTime = -1L;

    /**
     * Null until getReadedMessageIds first loads it. cacheAndPersistIds replaces it, and callers
     * change the returned set in place.
     */
    private Set<String> readedMessageIds = null; // 缓存的已阅读的消息ID

    private Random random = null;

    private BroadcastReceiver receiver = null;

    // 运行状态广播的校验值，仅本实例的查询线程持有
    private final String broadcastToken = UUID.randomUUID().toString();

    /**
     * A null intent, or an intent without the extra, yields false, because equals(null) is false.
     */
    public boolean isOwnBroadcast(Intent intent) {
        return intent != null && broadcastToken.equals(intent.getStringExtra("monitor_token"));
    }

    // 列表页是否显示
    private boolean listShowing = false;

    // 正在查询标志
    private boolean querying = false;

    // 查询消息任务类
    private RecentSysMsgTask queryTask = null;

    // 查询最近消息
    private OkHttpRecentSysMsgTask recentQueryTask = null;

    // /////////////////////////////////////////////////
    /**
     * 构造方法
     * 
     * 本方法私有，防止直接通过new创建对象
     * 
     * @param context
     */
    private SystemMessageManager(final Context context) {
        // Keeps only the application context, so the long-lived singleton never holds an Activity.
        this.context = context.getApplicationContext();
        // Links popup closing to the popup chain that popupListener drives.
        popupManager.setOnCloseListener(popupListener);
    }

    /**
     * start query thread if not yet started
     */
    private void startQueryThread() {
        // The thread is created once and started only if it is not already alive. stopQueryThread
        // clears the reference so the next call builds a new thread.
        if (queryThread == null) {
            queryThread = new QueryThread();
        }

        if (!queryThread.isAlive()) {
            queryThread.start();
        }
    }

    /**
     * stop query thread
     */
    private void stopQueryThread() {
        if (queryThread != null) {
            try {
                // requestStop only sets the exit flag. The thread ends after its current
                // one-second sleep, so a broadcast may still arrive shortly after this call.
                queryThread.requestStop();
                queryThread = null;
            } catch (Exception ex) {
                SdkLog.logError(TAG, ex.toString());
            }
        }
    }


    /**
     * 启动查询
     * 
     */
    public void startQuery() {
        SdkLog.logDebug(TAG, "startQuerySysMsg Entry!");

        // 发广播和开始查询之前，先注册监视程序是否在最顶部的receiver；
        registerTaskOnTopReceiver();

        startQueryThread();

        // While the list is visible no polling is scheduled. setListShowing(false) calls
        // startQuery again to resume it.
        if (listShowing) {
            SdkLog.logDebug(TAG, "startQuerySysMsg list showing return!");
            return;
        }

        // querying stays true until doStopQuery2 runs. Later rounds are chained by the result
        // callbacks, so a repeat call would only reset the timer.
        if (querying) {
            SdkLog.logDebug(TAG, "startQuerySysMsg already started return!");
            return;
        }

        if (!SupportConfig.hasShowMessage(context)) {
            // 根据配置决定是否显示
            return;
        }

        long queryIntervalMs = 0L;

        // 是否已经过了初次查询，2次查询需要间隔一段时间
        if (lastQueryTime != -1) {
            long costTime = System.currentTimeMillis() - lastQueryTime;
            long maxInterval = getQueryIntervalMs();
            if (costTime < maxInterval) {
                queryIntervalMs = maxInterval - costTime;
            }
        }

        // 开始查询
        SdkLog.logDebug(TAG, "call stop query in startQuerySysMsg() line184.");
        // Removes any queued query and popup steps without dropping pending popups. The call also
        // sets querying to false, which the assignment just below sets back to true.
        doStopQuery2(false);
        Message msg = new Message();
        msg.what = MSG_QUERY;
        scheduleMessage(msg, queryIntervalMs);
        querying = true;
    }

    /**
     * 停止查询
     * 
     */
    public void stopQuery() {doStopQuery2(true);
    }

    /**
     * Unregister run status receiver
     * 
     * call this method when no need to receive intents from this receiver.
     */
    public void unregisterTaskOnTopReceiver() {
        // Failures such as unregistering a receiver that is not registered are caught and printed,
        // so teardown keeps going.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Single instance
     * 
     * @param context
     * @return
     */
    public static synchronized SystemMessageManager getInstance(Context context) {
        // The argument is only read on the first call. Later calls return the existing instance
        // and ignore the Context passed in.
        if (instance == null) {
            instance = new SystemMessageManager(context);
        }
        return instance;
    }

    /**
     * 获取配置文件
     * 
     * @param context
     * @return
     */
    private SharedPreferences getPreferences(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Check whether application is on top
     * 
     * @return
     */
    private boolean isAppOnTop() {
        // Looks at the top activity of the most recent task. The result is true only when that
        // activity belongs to this package and is neither the SDK's container activity nor a class
        // under the two payment-related prefixes.
        boolean result = false;

        // Check appliction on top
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
                if (runningTasks != null && runningTasks.size() > 0) {
                    ActivityManager.RunningTaskInfo cinfo = runningTasks.get(0);
                    if (cinfo != null) {
                        ComponentName comp = cinfo.topActivity;
                        String currentPackage = comp.getPackageName();
                        String currentClass = comp.getClassName();
                        if (!context.getPackageName().equals(currentPackage)) {
                            result = false;
                        } else if ("com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(currentClass)
                                // 支付相关页面也视为不在顶部
                                || currentClass.contains("com.zentero.qcoinpay.") || currentClass.contains("com.coolcloud.uac.android")) {
                            result = false;
                        } else {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取已阅读消息id列表
     * 
     * @return
     */
    private Set<String> getReadedMessageIds() {
        // Returns the cached set itself, not a copy. cacheReadedMessageIds and
        // removeReadedMessageIds change it in place and then persist it.
        SdkLog.logDebug(TAG, "loadCachedReadedMsgId Entry!");

        // 优先从内存缓存中加读取
        if (readedMessageIds != null) {
            return readedMessageIds;
        }

        Set<String> set = new HashSet<String>();
        String ids = this.getPreference(READED_MESSAGE_ID_KEY + "_" + CurrentUser.getQid());
        SdkLog.logDebug(TAG, "loadCachedReadedMsgId load from file ids = ", ids);
        // Example: the stored string "a,b,,c," splits into "a","b","","c". Java's split drops the
        // trailing empty string, and the empty entry is skipped, giving {a,b,c}. An empty stored
        // value gives an empty set.
        if (!TextUtils.isEmpty(ids)) {
            String[] idArray = ids.split(",");
            if (idArray != null && idArray.length > 0) {
                for (String id : idArray) {
                    if (!TextUtils.isEmpty(id)) {
                        set.add(id);
                    }
                }
            }
        }

        readedMessageIds = set; // 设置到缓存中
        return set;
    }

    /**
     * 设置列表是否显示的标志位,更新后重新进行消息查询.
     * 
     * @param showing
     *            列表是否显示.
     */
    public void setListShowing(boolean showing) {
        // Showing the list stops polling and clears pending popups through stopQuery. Hiding it
        // restarts polling through startQuery.
        this.listShowing = showing;
        if (showing) {
            stopQuery();
        } else {
            startQuery();
        }
    }

    /** 是否有待办客服消息 */
    public boolean hasServiceMessage() {
        return serviceMessagePending;
    }

    /**
     * Register checking app on top status BroadcastReceiver.
     */
    public void registerTaskOnTopReceiver() {
        // Does all its work only while receiver is null. startQuery calls it every time, so repeat
        // calls do nothing until unregisterTaskOnTopReceiver clears the field.
        SdkLog.logDebug(TAG, "regiterTaskOnTopReceiver entry!");

        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (!isOwnBroadcast(intent)) {
                        return;
                    }

                    String action = intent.getAction();
                    // The thread sends this every second while the app is on top, so the querying
                    // check keeps the work from restarting each time.
                    if ("action_app_on_top".equals(action)) {
                        // 判断没有在发送消息，则启动请求
                        if (!querying && !listShowing) {
                            // Any popups left from before a move to background are shown before a
                            // new query starts. querying is set here because this path does not go
                            // through startQuery.
                            if (!pendingPopups.isEmpty()) { // 有待弹框，则进行堆栈弹框处理
                                Message msg = new Message();
                                msg.what = MSG_POPUP;
                                scheduleMessage(msg, 0L);
                                querying = true;
                            } else {
                                startQuery(); // 空闲立刻启动检查消息
                            }
                        }
                    } else if ("action_app_on_background".equals(action)) {
                        SdkLog.logDebug(TAG, "call doStopQuery(false)  in line 656.");

                        // Passing false removes the scheduled steps but keeps pendingPopups, so
                        // the next on-top broadcast resumes showing them.
                        doStopQuery2(false);
                        // 执行UI关闭方法，防止app切换到后台了弹框未关闭依旧显示
                        popupManager.dismiss();
                    }
                }
            };

            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_app_on_top");
                filter.addAction("action_app_on_background");
                // RECEIVER_NOT_EXPORTED exists from API 33. It keeps out broadcasts from other
                // apps, while the thread's own intents, which are aimed at this package, still
                // arrive.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(receiver, filter);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (sdkDestroyListener == null) {
                sdkDestroyListener = new ConfigWatcher.ConfigListener() {

                    @Override
                    public void onConfigChanged() {
                        SdkLog.logDebug(TAG, "=== SDK destory ===");
                        // Clearing the field lets a later registerTaskOnTopReceiver attach a new
                        // listener. That becomes possible once the unregister call below has
                        // cleared receiver.
                        sdkDestroyListener = null;

                        SettingsManager.getInstance(context).syncLoginStatusToFloatWindow(false);
                        // Steps run in this order: the thread stops, then queued work and pending
                        // popups are dropped, then the login flag is cleared and the receiver is
                        // removed.
                        stopQueryThread();

                        SdkLog.logDebug(TAG, "call doStopQuery(false)  in line 698.");

                        doStopQuery2(true);
                        CurrentUser.setLoginFlag(false);
                        unregisterTaskOnTopReceiver();
                    }
                };
                ConfigWatcher.getInstance().addListener(sdkDestroyListener);
            }
        }
    }

    /**
     * 手动调用弹出消息窗口
     * 
     * @param context
     * @param msg
     */
    public void showMessage(Context context, String msg) {
        // Shows the given text directly through the popup manager, outside the queue and the 3 s
        // chain.
        popupManager.showMessage(context, msg);
        // 重置新消息标志
        newMessageFlag = false;
    }

    /**
     * 初始化随机数生成器
     */
    private void initRandom() {
        // Runs once. Every later call reuses the same generator.
        if (random != null) {
            return;
        }

        int seed = 0;
        // 根据随机数文件生成Random的seed
        try {
            // Uses the last six or fewer characters of the digit string as an int. For example,
            // "12345678" gives 345678. Any exception, such as an empty string failing parseInt,
            // leaves the seed at 0.
            String str = StringUtils.toDigitString(FileUtils.readSeed(context));
            int len = Math.min(str.length(), 6);
            String lastNum = str.substring(str.length() - len, str.length());
            seed = Integer.parseInt(lastNum);
        } catch (Exception e) {}

        // The current time and the identity hash are added to the seed, so a seed of 0 still gives
        // different sequences.
        random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + seed);
    }

    /**
     * 设置是否有待办客服消息
     * @param flag
     */
    public void setServiceMessagePending(boolean flag) {
        // Static, so the flag is shared by every instance. A query that reports customer service
        // also sets it.
        serviceMessagePending = flag;
    }

    /**
     * 上报已阅读的消息id
     * 
     * @param messageIds
     */
    public void persistReadedIds(Set<String> messageIds) {
        if (context == null) {
            return;
        }

        if (messageIds == null || messageIds.isEmpty()) {
            return;
        }

        // Builds a comma-joined string with a trailing comma and skips empty ids. For example,
        // {a,b} gives "a,b," or "b,a,", depending on the set's iteration order.
        StringBuilder sb = new StringBuilder();
        // 组装唯一ID
        for (String id : messageIds) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }

            sb.append(id);
            sb.append(",");
        }

        // If every id was empty, no request is sent.
        if (sb.length() > 0) {
            String msgids = sb.toString();
            reportReadedMessageIds(context, msgids);
        }
    }

    /**
     * 判断消息是否已阅读
     * 
     * @param messageId
     * @return
     */
    public boolean isMessageReaded(String messageId) {
        // On first use this loads the cache from preferences. The lookup is exact and
        // case-sensitive.
        Set<String> readedMessageIds = getReadedMessageIds();
        return readedMessageIds.contains(messageId);
    }

    /**
     * 查询是否有新消息
     * @return the newMessageFlag
     */
    public boolean hasNewMessage() {
        return newMessageFlag;
    }

    /**
     * 从已经阅读的Map中删除消息信息
     * 
     * @param ids
     *            消息id
     */
    private void removeReadedMessageIds(String ids) {
        // Runs after a successful report. Preferences are rewritten only when at least one
        // reported id was in the cache.
        SdkLog.logDebug(TAG, "removeReadedMsgId entry! ids = ", ids);

        if (TextUtils.isEmpty(ids)) {
            return;
        }

        String[] idArray = ids.split(",");
        if (idArray == null || idArray.length <= 0) {
            return;
        }

        Set<String> cachedIds = this.getReadedMessageIds(); // 加载缓存
        boolean needPersist = false;

        // Ids absent from the cache, including the empty string left over from a trailing comma,
        // are simply ignored.
        for (String id : idArray) {
            if (cachedIds.contains(id)) {
                cachedIds.remove(id);
                needPersist = true;
            }
        }

        if (needPersist) { // 重新持久化
            cacheAndPersistIds(cachedIds);
        }
    }

    /**
     * 查询最近消息
     * 
     * @param context
     */
    private void queryRecentMessages(final Context context) {
        // Mirrors querySystemMessage but sends the request through
        // OkHttpRecentSysMsgTask.requestLatest. recentQueryTask marks a request in flight.
        if (!ConnectionTools.isNetworkAvailable(context)) {
            // 网络不可用时不停止查询，等待下一个间隔重试
            SdkLog.logDebug(TAG, "doQuerySystemMessage net work not available or already send a query");

            Message message = new Message();
            message.what = MSG_QUERY;
            final long confInterval = getQueryIntervalMs();

            SdkLog.logDebug(TAG, "new query sysmsg interval = ", confInterval);
            scheduleMessage(message, confInterval);
            return;
        }

        // A request is already pending, so this only pushes the next attempt out by a fresh random
        // interval.
        if (recentQueryTask != null) { // 已经在发送消息
            SdkLog.logDebug(TAG, "doQuerySystemMessage net work not available or already send a query");
            Message message = new Message();
            message.what = MSG_QUERY;
            final long confInterval = getQueryIntervalMs();

            SdkLog.logDebug(TAG, "new query sysmsg interval = ", confInterval);
            scheduleMessage(message, confInterval);
            return;
        }

        // 发送用户查询请求
        recentQueryTask = new OkHttpRecentSysMsgTask(context, new ResultCallback<OkHttpRecentSysMsgTask.OkHttpRecentSysMsgResult>() {
            @Override
            public void onResult(int resultCode, String msg, OkHttpRecentSysMsgTask.OkHttpRecentSysMsgResult result) {
                SdkLog.logDebug(TAG, "query recent msg resutl entry!");
                // Set before anything else, so the next interval is measured from when the
                // response arrived.
                lastQueryTime = System.currentTimeMillis();

                if (result != null) {
                    List<SystemMessage> msgList = result.getMessages();
                    if (msgList != null && msgList.size() > 0) {
                        newMessageFlag = true;
                        // The unread new messages are queued as popups for the MSG_POPUP below.
                        onMessagesLoaded(msgList);

                        Message msg1 = new Message();
                        msg1.what = MSG_POPUP;
                        scheduleMessage(msg1, 0);

                        // 发送新系统消息广播
                        Intent intent = new Intent("action_receive_new_system_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);

                        SdkLog.logDebug(TAG, "new system message, send broadcast");
                    }

                    // 是否有新客服消息
                    if (result.hasCustomerService()) {
                        Intent intent = new Intent("action_receive_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);

                        serviceMessagePending = true;

                        SdkLog.logDebug(TAG, "new customer service, send broadcast");
                    }

                    // 福利版本号检查
                    String benefitVersion = result.getWelfare();
                    if (!TextUtils.isEmpty(benefitVersion)) {
                        String lastBenefitVersion = PreferenceUtils.getString3(context, "last_benefit_ver", "");
                        if (!lastBenefitVersion.equalsIgnoreCase(benefitVersion)) {
                            // 发送广播通知有新的福利消息
                            Intent intent = new Intent("action_receive_new_benefit_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);

                            SdkLog.logDebug(TAG, "new benefit message, send broadcast");
                        }
                    }

                    // 保存本次接口返回的数据，给下一次查询发送广播用
                    SdkLog.logDebug(TAG, "save new benefit version: ", benefitVersion);
                    PreferenceUtils.putString(context, "last_benefit_ver", benefitVersion != null ? benefitVersion
                            : "");

                    String walletVersion = result.getWallet();
                    // 在此发送充值和积分的广播通知
                    if (!TextUtils.isEmpty(walletVersion)) { // 版本变化时发广播
                        String lastWalletVersion = PreferenceUtils.getString3(context, "last_wallet_ver"
                                + CurrentUser.getQid(), "");
                        if (!lastWalletVersion.equalsIgnoreCase(walletVersion)) {
                            // 发送广播通知有新的充值点币或者积分消息
                            Intent intent = new Intent("action_receive_new_paysale_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            SdkLog.logDebug(TAG, "new wallet message, send broadcast");
                        }
                    }
                    // 保存本次接口返回的数据，给下一次查询发送广播用
                    SdkLog.logDebug(TAG, "save new wallet version: ", walletVersion);
                    PreferenceUtils.putString(context, "last_wallet_ver" + CurrentUser.getQid(),
                            walletVersion != null ? walletVersion : "");

                    // 发送我的礼包广播通知
                    String geftVersion = result.getGift();
                    if (!TextUtils.isEmpty(geftVersion)) {
                        String lastGiftVersion = PreferenceUtils.getString3(context, "last_gift_ver"
                                + CurrentUser.getQid(), "");
                        if (!lastGiftVersion.equalsIgnoreCase(geftVersion)) {
                            // 发送广播通知有新的MyGift礼包消息
                            Intent intent = new Intent("action_receive_new_mygift_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            SdkLog.logDebug(TAG, "new gift message, send broadcast");
                        }
                    }
                    // 保存本次接口返回的数据，给下一次查询发送广播用
                    SdkLog.logDebug(TAG, "save new gift version: ", geftVersion);
                    PreferenceUtils.putString(context, "last_gift_ver" + CurrentUser.getQid(), geftVersion != null ? geftVersion
                            : "");
                }

                // 只有当之前没有弹框时才发下一次查询消息
                if (pendingPopups.isEmpty()) {
                    newMessageFlag = false;
                    // 发起下一次的查询
                    Message msg1 = new Message();
                    msg1.what = MSG_QUERY;

                    final long maxInterval = getQueryIntervalMs();

                    SdkLog.logDebug(TAG, "new query sysmsg interval = ", maxInterval);
                    scheduleMessage(msg1, maxInterval);
                }

                // 最后一次缓存的value持久化
                SdkLog.logDebug(TAG, "check readed msg id cache!");
                Set<String> set = getReadedMessageIds();
                // 当缓存有数据，直接触发一次持久化
                if (set != null && !set.isEmpty()) {
                    persistReadedIds(set);
                }

                // 查询结束，清除任务引用
                recentQueryTask = null;
            }
        });
        // The task reference is cleared at the end of the callback, which lets the next round send
        // a new request.
        recentQueryTask.requestLatest(CurrentUser.getQid());
    }

    /**
     * 弹框
     * 
     * @param context
     */
    private void popupMessageWindow(Context context) {
        SdkLog.logDebug(TAG, "doPopupMessageWindow Entry!");

        // If a message is present it is shown, and its close listener starts the next step 3 s
        // later. Otherwise polling resumes.
        SystemMessage nmsg = pollPendingPopup();
        if (nmsg != null) {
            popupManager.showPopup(context, nmsg);
        } else {
            // 需要继续查询，根据查询间隔
            Message msg = new Message();
            msg.what = MSG_QUERY;
            // The Handler ignores obj, so this has no effect on dispatch.
            msg.obj = context;

            // Example: the result arrived 50 s ago and the new random interval is 30 s, so the
            // query runs now. With an interval of 80 s, it waits 30 s. scheduleMessage replaces
            // any query already queued.
            long costTime = System.currentTimeMillis() - lastQueryTime;
            final long maxInterval = getQueryIntervalMs();

            SdkLog.logDebug(TAG, "pop msg wnd cost = ", costTime, " config interval = ", maxInterval);
            if (costTime >= maxInterval) {
                scheduleMessage(msg, 0);
            } else {
                long queryIntervalMs = maxInterval - costTime;

                SdkLog.logDebug(TAG, "next query sysmsg interval = ", queryIntervalMs);

                scheduleMessage(msg, queryIntervalMs);
            }
        }
    }

    /**
     * 清除待弹框消息
     */
    private void clearPendingPopups() {
        pendingPopups.clear();
    }

    /**
     * 实际查询方法
     * 
     * @param context
     */
    private void querySystemMessage(Context context) {
        // Without network the round does not end. It retries after a fresh random interval and
        // leaves querying true.
        if (!ConnectionTools.isNetworkAvailable(context)) {
            // 网络不可用时不停止查询，等待下一个间隔重试
            SdkLog.logDebug(TAG, "doQuerySystemMessage net work not available or already send a query");

            Message message = new Message();
            message.what = MSG_QUERY;
            final long confInterval = getQueryIntervalMs();

            SdkLog.logDebug(TAG, "new query sysmsg interval = ", confInterval);
            scheduleMessage(message, confInterval);
            return;
        }

        // queryTask is non-null while a request is in flight, so a second request is never sent at
        // the same time.
        if (queryTask != null) { // 已经在发送消息
            SdkLog.logDebug(TAG, "doQuerySystemMessage net work not available or already send a query");
            Message message = new Message();
            message.what = MSG_QUERY;
            final long confInterval = getQueryIntervalMs();

            SdkLog.logDebug(TAG, "new query sysmsg interval = ", confInterval);
            scheduleMessage(message, confInterval);
            return;
        }

        // 发送用户查询请求
        queryTask = new RecentSysMsgTask(context, new HttpAsyncTask.ResultListener2<RecentSysMsgTask.RecentSysMsgResult>() {
            @Override
            public void onResult(int resultCode, String msg, RecentSysMsgTask.RecentSysMsgResult result) {
                SdkLog.logDebug(TAG, "query recent msg resutl entry!");
                lastQueryTime = System.currentTimeMillis();

                if (result != null) {
                    List<SystemMessage> msgList = result.getMessages();
                    // A non-empty list sets the flag even when every message is already read. In
                    // that case the queue stays empty, the flag is reset below, and the immediate
                    // popup step just reschedules the query.
                    if (msgList != null && msgList.size() > 0) {
                        newMessageFlag = true;
                        onMessagesLoaded(msgList);

                        Message msg1 = new Message();
                        msg1.what = MSG_POPUP;
                        scheduleMessage(msg1, 0);

                        // 发送新系统消息广播
                        Intent intent = new Intent("action_receive_new_system_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);

                        SdkLog.logDebug(TAG, "new system message, send broadcast");
                    }

                    // 是否有新客服消息
                    if (result.hasCustomerService()) {
                        Intent intent = new Intent("action_receive_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);

                        serviceMessagePending = true;

                        SdkLog.logDebug(TAG, "new customer service, send broadcast");
                    }

                    // 福利版本号检查
                    String benefitVersion = result.getWelfare();

                    // 福利有更新时发广播，并且更新PreferenceUtils里存储的福利值
                    if (!TextUtils.isEmpty(benefitVersion)) { // 版本变化时发广播
                        String lastBenefitVersion = PreferenceUtils.getString3(context, "last_benefit_ver", "");
                        if (!lastBenefitVersion.equalsIgnoreCase(benefitVersion)) {
                            // 发送广播通知有新的福利消息
                            Intent intent = new Intent("action_receive_new_benefit_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            SdkLog.logDebug(TAG, "new benefit message, send broadcast");
                        }
                    }
                    // 保存本次接口返回的数据，给下一次查询发送广播用
                    SdkLog.logDebug(TAG, "save new benefit version: ", benefitVersion);
                    // The value is always stored, with null saved as "". A missing value therefore
                    // makes the next non-empty value count as new.
                    PreferenceUtils.putString(context, "last_benefit_ver", benefitVersion != null ? benefitVersion
                            : "");

                    String walletVersion = result.getWallet();
                    // 在此发送充值和积分的广播通知
                    if (!TextUtils.isEmpty(walletVersion)) { // 版本变化时发广播
                        // Wallet and gift keys have the qid appended, so each user tracks their
                        // own last version.
                        String lastWalletVersion = PreferenceUtils.getString3(context, "last_wallet_ver"
                                + CurrentUser.getQid(), "");
                        if (!lastWalletVersion.equalsIgnoreCase(walletVersion)) {
                            // 发送广播通知有新的充值点币或者积分消息
                            Intent intent = new Intent("action_receive_new_paysale_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            SdkLog.logDebug(TAG, "new wallet message, send broadcast");
                        }
                    }
                    // 保存本次接口返回的数据，给下一次查询发送广播用
                    SdkLog.logDebug(TAG, "save new wallet version: ", walletVersion);
                    PreferenceUtils.putString(context, "last_wallet_ver" + CurrentUser.getQid(), walletVersion != null ? walletVersion
                            : "");

                    // 发送我的礼包广播通知
                    String geftVersion = result.getGift();
                    if (!TextUtils.isEmpty(geftVersion)) { // 版本变化时发广播
                        String lastGiftVersion = PreferenceUtils.getString3(context, "last_gift_ver"
                                + CurrentUser.getQid(), "");
                        if (!lastGiftVersion.equalsIgnoreCase(geftVersion)) {
                            // 发送广播通知有新的MyGift礼包消息
                            Intent intent = new Intent("action_receive_new_mygift_message");
                            intent.putExtra("packagename", context.getPackageName());
                            context.sendBroadcast(intent);
                            SdkLog.logDebug(TAG, "new gift message, send broadcast");
                        }
                    }
                    // 保存本次接口返回的数据，给下一次查询发送广播用
                    SdkLog.logDebug(TAG, "save new gift version: ", geftVersion);
                    PreferenceUtils.putString(context, "last_gift_ver" + CurrentUser.getQid(), geftVersion != null ? geftVersion
                            : "");
                }

                // 只有当之前没有弹框时才发下一次查询消息
                if (pendingPopups.isEmpty()) {
                    newMessageFlag = false;
                    // 发起下一次的查询
                    Message message = new Message();
                    message.what = MSG_QUERY;

                    final long maxInterval = getQueryIntervalMs();

                    SdkLog.logDebug(TAG, "new query sysmsg interval = ", maxInterval);
                    scheduleMessage(message, maxInterval);
                }

                // 最后一次缓存的value持久化
                SdkLog.logDebug(TAG, "check readed msg id cache!");
                // Any ids still cached, for example from earlier failed reports, are sent again
                // after every query. A success removes them from the cache.
                Set<String> set = getReadedMessageIds();
                // 当缓存有数据，直接触发一次持久化
                if (set != null && !set.isEmpty()) {
                    persistReadedIds(set);
                }

                // 查询结束，清除任务引用
                queryTask = null;
            }
        });
        // The current qid is read when the request starts, not when the result comes back.
        queryTask.execute(CurrentUser.getQid());
    }

    /**
     * 上报消息阅读
     * 
     * @param context
     * @param messageIds
     */
    private void reportReadedMessageIds(final Context context, final String messageIds) {
        ReadMarkTask reportTask = new ReadMarkTask(context, new HttpAsyncTask.ResultListener2<ReadMarkTask.ReadMarkResult>() {
            @Override
            public void onResult(int resultCode, String msg, ReadMarkTask.ReadMarkResult result) {
                // A null result or a non-zero error code counts as failure. The ids are then kept
                // in the cache for the next query's retry.
                boolean success = result != null && result.getErrorCode() == 0;
                if (!success) { // 上报失败，加入缓存
                    cacheReadedMessageIds(messageIds);
                } else { // 上报成功，去除上报部分
                    removeReadedMessageIds(messageIds);
                }
            }
        });
        reportTask.execute(CurrentUser.getQid(), messageIds);
    }

    /**
     * 消息加入缓存
     * 
     * @param ids
     * 		消息ID
     */
    private void cacheReadedMessageIds(String ids) {
        SdkLog.logDebug(TAG, "cacheReadedMsgId Entry! ids = ", ids);

        if (TextUtils.isEmpty(ids)) {
            return;
        }

        // The string came from persistReadedIds and has a trailing comma. split drops that
        // trailing empty entry, and empty ids are skipped below.
        String[] array = ids.split(",");
        if (array == null || array.length <= 0) {
            return;
        }

        Set<String> readedIds = this.getReadedMessageIds(); // 加载缓存

        boolean needPersist = false;

        // 加入缓存,必要时进行持久化.
        for (String id : array) {
            if (TextUtils.isEmpty(id)) {
                continue;
            }

            // Preferences are rewritten only when at least one new id was added, so repeat
            // failures with the same ids cause no write.
            if (!readedIds.contains(id)) { // 未存在才做一次持久化
                readedIds.add(id);
                needPersist = true;
            }
        }

        if (needPersist) {
            cacheAndPersistIds(readedIds);
        }
    }

    /**
     * convert a set to string and persist into file.
     * 
     * @param ids
     */
    private void cacheAndPersistIds(Set<String> ids) {
        // A null argument becomes an empty set, and the stored value is then "".
        if (ids == null) {
            ids = new HashSet<String>();
        }

        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            sb.append(id);
            sb.append(",");
        }

        // The cache is replaced before writing, so readers see the new set even if the write
        // fails.
        readedMessageIds = ids; // 覆盖缓存
        // The key uses the qid at the moment of writing. The value is comma-joined with a trailing
        // comma, in the form getReadedMessageIds parses.
        putPreference(READED_MESSAGE_ID_KEY + "_" + CurrentUser.getQid(), sb.toString());
    }

    ////////////////////////////配置文件读写方法
    /**
     * 写字符串值到偏好文件
     * 
     * @param key
     *            键名
     * @param value
     *            值
     */
    private void putPreference(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the write finishes.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    ///////////////////////////////////////////////////////////////////////////////////

    /**
     * 用于发送消息
     * 
     * @param message
     *            消息
     * @param delayMillis
     *            延迟发送毫秒数
     */
    private void scheduleMessage(Message message, long delayMillis) {
        // The removal comes first, so a new schedule always replaces a pending one with the same
        // code, even if the pending one was due sooner.
        handler.removeMessages(message.what);
        handler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * 查询时间随机计算，根据最大和最小查询间隔
     * 
     * @return
     */
    private long getQueryIntervalMs() {
        // Returns a value from min up to but not including max. Example: min 30000, max 90000
        // gives range 60000 and a result in [30000, 90000). If the two are equal, the range is 1
        // and the result is always min. Swapped bounds give the same range.
        long max = SupportConfig.getMessageMaxInterval(context);
        long min = SupportConfig.getMessageMinInterval(context);

        initRandom();

        long range = Math.max(1, Math.abs(max - min));
        long num = Math.abs(random.nextLong()) % range;
        num += Math.min(max, min);

        return num;
    }

    /**
     * 停止查询
     * 
     * @param isUserLogout
     * 		是否清空待弹列表
     */
    private void doStopQuery2(boolean isUserLogout) {
        SdkLog.logDebug(TAG, "doStopQuery Entry! clear = ", isUserLogout);

        // Both codes are removed, so neither a popup step nor a query fires after this call.
        handler.removeMessages(MSG_QUERY);
        handler.removeMessages(MSG_POPUP);

        // Only a true argument drops the queue. A false one keeps the popups to show once the app
        // is back on top.
        if (isUserLogout) {
            clearPendingPopups();
        }

        // The next startQuery, or an on-top broadcast with the list hidden, can begin a new round.
        querying = false;
    }

    /**
     * 从待弹框列表中获取系统消息，用于堆栈方式展示系统消息框
     */
    private SystemMessage pollPendingPopup() {
        if (pendingPopups.isEmpty()) {
            return null;
        }

        // 先进先弹
        SystemMessage nmsg = pendingPopups.get(0);
        pendingPopups.remove(0);

        return nmsg;
    }

    /**
     * 获取偏好配置
     * 
     * @param key
     *            键名
     * @return 指定偏好值
     */
    private String getPreference(String key) {
        // A missing key returns "", and callers treat that as no stored ids.
        return getPreferences(context).getString(key, "");
    }

    /**
     * 当消息载入完毕调用
     * 
     * @param messages
     *            系统消息列表
     */
    private void onMessagesLoaded(List<SystemMessage> messages) {
        for (SystemMessage message : messages) {
            // Only messages whose read field is false are queued. The duplicate check uses
            // contains, so it depends on how SystemMessage defines equals.
            if (!message.read && !pendingPopups.contains(message)) {
                pendingPopups.add(message);
            }
        }
    }

    /**
     *
     * running state monitor task
     */
    private class QueryThread extends Thread {

        // 为true时线程退出
        private boolean running = false;

        public void requestStop() {
            // Despite its name, the running field set to true makes the loop exit at its next
            // check.
            running = true;
        }

        @Override
        public void run() {
            // Loops once a second until stopped. It only sends broadcasts and changes no shared
            // state, so the queries themselves run through the receiver.
            while (!running) {
                if (context == null) {
                    break;
                }

                try {
                    if (isAppOnTop()) {
                        Intent intent = new Intent("action_app_on_top");
                        // Each intent is limited to this package and carries the token, which
                        // isOwnBroadcast checks.
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("monitor_token", broadcastToken);
                        context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("action_app_on_background");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("monitor_token", broadcastToken);
                        context.sendBroadcast(intent);
                    }
                } catch (Throwable t) {
                    SdkLog.logError(TAG, t.getLocalizedMessage());
                }

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    SdkLog.logError(TAG, e.toString());
                }
            }
        }
    }


}
