package com.qihoo.sdkplugging.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.download.DownloadListener;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.common.PluginNetWork;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dalvik.system.DexClassLoader;

/**
 * <pre>
 *     desc   : 宿主的插件管理：
 *              本地有哪些插件 APK（filesDir/qihoo_plugin_apk/360SDK_<id>_<version>.zip），哪些已加载；
 *              云控配置（先读本地 pnd620.data，再从插件服务器取）决定登录、实名是否走插件；
 *              插件下载（主插件强制更新时注册 PluggingDownloadReceiver 弹出更新对话框）；
 *              把宿主的命令交给已加载的插件。
 * </pre>
 * A plugin is loaded from its APK with a DexClassLoader: its entry class {@link #PLUGIN_ENTRY_CLASS}
 * takes the commands through a method doPluggingCommand(int, int, int, Object), which gets the four
 * arguments of {@link #doPluggingCommand} as they are. A plugin reaches the host through this
 * manager (e.g. it sets {@link #getDCommand()}.paramObj before it asks the host to log in again).
 * With no plugin APK loaded every check answers that no plugin works, and callers take their own
 * path.
 */
public class ApkPluggingManager {
    private static final String TAG = "ApkPluggingManager";

    /** 主插件的 id */
    public static final int MAIN_PLUGIN_ID = 1;
    /** 宿主作为命令发送方的 id */
    private static final int FROM_HOST = 1;
    /** 插件 APK 里接收命令的类 */
    public static final String PLUGIN_ENTRY_CLASS = "com.qihoo.sdkplugging.plugin.PluggingEntry";

    // The host's own commands; the numbers are the host's choice.
    public static final int CMD_LOGIN_STATUS_CHANGE = 50031;
    public static final int CMD_FULL_SCREEN_WEBVIEW = 50032;
    public static final int CMD_OPEN_SHIMING_UI = 50033;

    private static final Pattern PLUGIN_FILE = Pattern.compile("360SDK_(\\d+)_(\\d+)\\.zip");

    private static final ApkPluggingManager instance = new ApkPluggingManager();
    private static volatile String sInitErrorInfo = null;

    /**
     * 插件请宿主做的事（如插件里的切换账号），宿主处理登录结果时读取
     */
    public static class HostSdkDoCommand {
        public Object paramObj = null;
    }

    /** 已加载的插件 */
    private static class LoadedPlugin {
        final ApkPluggingNameItem item;
        final Object entry;
        final Method command;

        LoadedPlugin(ApkPluggingNameItem item, Object entry, Method command) {
            this.item = item;
            this.entry = entry;
            this.command = command;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HostSdkDoCommand mDCommand = new HostSdkDoCommand();
    private final LinkedHashMap<Integer, ApkPluggingNameItem> mLocalPlugins = new LinkedHashMap<Integer, ApkPluggingNameItem>();
    private final LinkedHashMap<Integer, LoadedPlugin> mLoadedPlugins = new LinkedHashMap<Integer, LoadedPlugin>();
    private volatile PluggingConfig mPluginConfig = new PluggingConfig();
    private Context mContext;
    private Activity mForceUpdateActivity;
    private PluggingDownloadReceiver mDownloadReceiver;
    private boolean mInited = false;
    private volatile boolean mMainDownloading = false;
    private int mCurPluginId = MAIN_PLUGIN_ID;

    public static ApkPluggingManager getInstance() {
        return instance;
    }

    /**
     * 记录插件初始化（配置、下载、加载）最后一次出错的原因
     */
    public static void setInitErrorInfo(String info) {
        sInitErrorInfo = info;
        SdkLog.logError(TAG, "插件初始化错误：", info);
    }

    /**
     * 主插件已加载且未被云控关闭
     */
    public static boolean apkPluginIsWork() {
        return getInstance().isPluginCanWork();
    }

    /**
     * 打开插件里的实名制界面；插件不可用时什么也不做（宿主自己的实名流程处理）
     */
    public static void openShiMingZhiUi(Intent intent) {
        if (!apkPluginIsWork()) {
            SdkLog.logDebug(TAG, "openShiMingZhiUi: 插件不可用");
            return;
        }
        getInstance().doPluggingCommand(FROM_HOST, MAIN_PLUGIN_ID, CMD_OPEN_SHIMING_UI, intent);
    }

    /**
     * 启动插件管理：读取本地插件和本地配置、加载插件，然后在后台取网络配置并下载需要更新的插件。
     * 传入 Activity 时，主插件的强制更新在它上面弹出对话框。
     */
    public synchronized void init(Context context) {
        if (context == null || mInited) {
            return;
        }
        mInited = true;
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (context instanceof Activity) {
            mForceUpdateActivity = (Activity) context;
        }
        scanLocalPlugins();
        mPluginConfig = PluggingConfig.getPluginConfigFromLocal(mContext);
        if (PluggingUtils.isSupportPlugging()) {
            loadLocalPlugins();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, "plugin_init").start();
    }

    /**
     * 取插件服务器的配置，按配置下载新版本插件；主插件强制更新时弹出更新对话框
     */
    void checkUpdate() {
        ArrayList<ApkPluggingNameItem> local;
        synchronized (this) {
            local = new ArrayList<ApkPluggingNameItem>(mLocalPlugins.values());
        }
        PluggingConfig netConfig = PluginNetWork.getPluginConfigInfomation(mContext, local);
        if (netConfig == null) {
            SdkLog.logDebug(TAG, "插件网络配置获取失败，使用本地配置：", sInitErrorInfo);
            return;
        }
        mPluginConfig = netConfig;
        for (PluggingConfig.DownLoadPluginItem item : netConfig.mDownPluginList) {
            if (item == null || !item.isUpgrade || item.isClose) {
                continue;
            }
            ApkPluggingNameItem have = getLocalPlugin(item.pluginId);
            if (have != null && have.mPluginVersion >= item.pluginVersion) {
                continue;
            }
            if (item.pluginId == MAIN_PLUGIN_ID && item.isForceUpdate && mForceUpdateActivity != null) {
                startForceUpdate(mForceUpdateActivity, item);
            } else if (PluginNetWork.downLoadPluginItemApk(mContext, item, null)) {
                scanLocalPlugins();
            }
        }
    }

    /**
     * 主插件强制更新：注册下载状态广播接收者（它弹出对话框），再发出显示强制更新和开始下载的广播
     */
    private void startForceUpdate(final Activity activity, final PluggingConfig.DownLoadPluginItem item) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadReceiver == null) {
                    mDownloadReceiver = new PluggingDownloadReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(PluggingDownloadReceiver.ACTION_PLUGIN_DOWNLOAD_BEGIN_DOWNLOAD_MAIN);
                    filter.addAction(PluggingDownloadReceiver.ACTION_PLUGIN_DOWNLOAD_STATUS);
                    filter.addAction(PluggingDownloadReceiver.ACTION_PLUGIN_DOWNLOAD_SHOW_FORCE_UI);
                    if (Build.VERSION.SDK_INT >= 33) {
                        activity.registerReceiver(mDownloadReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        activity.registerReceiver(mDownloadReceiver, filter);
                    }
                }
                PluggingDownloadReceiver.showMainPluginForceDownloadUI(activity, item.forceDownCtns, item.pluginVersion);
                PluggingDownloadReceiver.beginDownloadMainPlugin(activity);
            }
        });
    }

    /**
     * 下载主插件（强制更新和重试时由 PluggingDownloadReceiver 调用），下载状态以广播发出
     */
    public void beginDownloadMainPluginApk() {
        final Context ctx = mForceUpdateActivity != null ? mForceUpdateActivity : mContext;
        final PluggingConfig.DownLoadPluginItem item = findConfigItem(MAIN_PLUGIN_ID);
        if (ctx == null || item == null || mMainDownloading) {
            SdkLog.logDebug(TAG, "beginDownloadMainPluginApk: 没有可下载的主插件或正在下载");
            return;
        }
        mMainDownloading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean[] reported = {false};
                PluggingDownloadReceiver.sendMainPluginDownloadStatus(ctx, PluggingDownloadReceiver.DOWN_STATUS_BEGIN, 0, 0, null);
                boolean ok = PluginNetWork.downLoadPluginItemApk(ctx, item, new DownloadListener() {
                    @Override
                    public void onDownloadBegin() {
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        PluggingDownloadReceiver.sendMainPluginDownloadStatus(ctx, PluggingDownloadReceiver.DOWN_STATUS_PROGRESS, progress, 0, null);
                    }

                    @Override
                    public void onDownloadSuccess() {
                        reported[0] = true;
                        PluggingDownloadReceiver.sendMainPluginDownloadStatus(ctx, PluggingDownloadReceiver.DOWN_STATUS_SUCCESS, 100, 0, null);
                    }

                    @Override
                    public void onDownloadError(int errNo, String errMsg) {
                        reported[0] = true;
                        PluggingDownloadReceiver.sendMainPluginDownloadStatus(ctx, PluggingDownloadReceiver.DOWN_STATUS_ERROR, 0, errNo, errMsg);
                    }
                });
                mMainDownloading = false;
                if (ok) {
                    scanLocalPlugins();
                } else if (!reported[0]) {
                    PluggingDownloadReceiver.sendMainPluginDownloadStatus(ctx, PluggingDownloadReceiver.DOWN_STATUS_ERROR, 0, -904, "插件保存失败");
                }
            }
        }, "plugin_download_main").start();
    }

    /**
     * 插件统计打点，交给宿主的统计
     */
    public void eventToHostQHStat(Context ctx, String event, HashMap<String, String> paramMap) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        HashMap<String, String> params = paramMap == null ? null : new HashMap<String, String>(paramMap);
        LoginStat.onEvent(ctx, event, params);
    }

    /**
     * 主插件已加载且未被云控关闭
     */
    public boolean isPluginCanWork() {
        if (!PluggingUtils.isSupportPlugging()) {
            return false;
        }
        synchronized (this) {
            if (!mLoadedPlugins.containsKey(MAIN_PLUGIN_ID)) {
                return false;
            }
        }
        PluggingConfig.DownLoadPluginItem conf = findConfigItem(MAIN_PLUGIN_ID);
        return conf == null || !conf.isClose;
    }

    /**
     * 把命令交给已加载的插件：参数原样传给插件的 doPluggingCommand，由插件按 to 判断是否处理。
     */
    public void doPluggingCommand(int from, int to, int command, Object param) {
        ArrayList<LoadedPlugin> plugins;
        synchronized (this) {
            plugins = new ArrayList<LoadedPlugin>(mLoadedPlugins.values());
        }
        if (plugins.isEmpty()) {
            SdkLog.logDebug(TAG, "doPluggingCommand ", command, ": 没有已加载的插件");
            return;
        }
        for (LoadedPlugin plugin : plugins) {
            if (send(plugin, from, to, command, param) && plugin.item.mPluginId == to) {
                mCurPluginId = plugin.item.mPluginId;
            }
        }
    }

    /**
     * 登录状态变化通知所有已加载的插件
     */
    public void notifyAllWorkPluginLoginStatusChange(boolean isLogin) {
        ArrayList<LoadedPlugin> plugins;
        synchronized (this) {
            plugins = new ArrayList<LoadedPlugin>(mLoadedPlugins.values());
        }
        for (LoadedPlugin plugin : plugins) {
            send(plugin, FROM_HOST, plugin.item.mPluginId, CMD_LOGIN_STATUS_CHANGE, Boolean.valueOf(isLogin));
        }
    }

    public HostSdkDoCommand getDCommand() {
        return mDCommand;
    }

    /**
     * 已加载主插件的版本号，没有时为 -1
     */
    public int getMainPluginV() {
        synchronized (this) {
            LoadedPlugin main = mLoadedPlugins.get(MAIN_PLUGIN_ID);
            return main == null ? -1 : main.item.mPluginVersion;
        }
    }

    /**
     * 把宿主的结果（如支付宝签约结果）交给当前插件（最后处理过以它为目标的命令的插件）
     */
    public void doPluginCommandFormHostToCurPlugin(int command, String data) {
        LoadedPlugin plugin;
        synchronized (this) {
            plugin = mLoadedPlugins.get(mCurPluginId);
        }
        if (plugin == null) {
            SdkLog.logDebug(TAG, "doPluginCommandFormHostToCurPlugin ", command, ": 没有当前插件");
            return;
        }
        send(plugin, FROM_HOST, plugin.item.mPluginId, command, data);
    }

    /**
     * 在插件里打开全屏 webview；插件关闭它时回调 callback。没有可用的插件时直接回调。
     */
    public void startPluginFullScreenWebview(Intent intent, Activity activity, IDispatcherCallback callback) {
        ArrayList<Object> args = new ArrayList<Object>();
        args.add(intent);
        args.add(activity);
        args.add(callback);
        LoadedPlugin plugin;
        synchronized (this) {
            plugin = mLoadedPlugins.get(MAIN_PLUGIN_ID);
        }
        if (plugin == null || !send(plugin, FROM_HOST, MAIN_PLUGIN_ID, CMD_FULL_SCREEN_WEBVIEW, args)) {
            SdkLog.logDebug(TAG, "startPluginFullScreenWebview: 插件不可用");
            if (callback != null) {
                callback.onFinished(null);
            }
        }
    }

    /**
     * 云控：登录是否走插件
     */
    public boolean isDoLoginWithPlugin() {
        return mPluginConfig.mDoLoginInPlugin == 1;
    }

    /**
     * 云控：实名制、防沉迷是否走插件
     */
    public boolean isDoRealNameWithPlugin() {
        return mPluginConfig.mDoRealNameInPlugin == 1;
    }

    /**
     * 云控：个人中心是否显示切换账号
     */
    public boolean isPersonalSwitchAccount() {
        return mPluginConfig.mPersonal_switch_account;
    }

    /**
     * 云控：支付前的实名制要求，0 不需要，1 只提示一次，2 每次，3 不可跳过
     */
    public int getPaySMZcode() {
        return mPluginConfig.mPaySmzConfig;
    }

    // ------------------------------------------------------------------ plugin files

    private synchronized ApkPluggingNameItem getLocalPlugin(int pluginId) {
        return mLocalPlugins.get(pluginId);
    }

    private PluggingConfig.DownLoadPluginItem findConfigItem(int pluginId) {
        for (PluggingConfig.DownLoadPluginItem item : mPluginConfig.mDownPluginList) {
            if (item != null && item.pluginId == pluginId) {
                return item;
            }
        }
        return null;
    }

    /**
     * 找出本地插件 APK，每个插件 id 取版本最高的一个
     */
    synchronized void scanLocalPlugins() {
        mLocalPlugins.clear();
        File dir = new File(PluggingUtils.getPluginApkSavePath(mContext));
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            Matcher m = PLUGIN_FILE.matcher(file.getName());
            if (!file.isFile() || !m.matches()) {
                continue;
            }
            ApkPluggingNameItem item = new ApkPluggingNameItem();
            item.mPluginId = Integer.parseInt(m.group(1));
            item.mPluginVersion = Integer.parseInt(m.group(2));
            item.mApkPath = file.getAbsolutePath();
            ApkPluggingNameItem have = mLocalPlugins.get(item.mPluginId);
            if (have == null || have.mPluginVersion < item.mPluginVersion) {
                mLocalPlugins.put(item.mPluginId, item);
            }
        }
        SdkLog.logDebug(TAG, "本地插件：", mLocalPlugins.values());
    }

    /**
     * 加载本地插件（云控关闭的除外）；加载不了的插件不可用
     */
    private synchronized void loadLocalPlugins() {
        File dexDir = mContext.getDir("qihoo_plugin_dex", Context.MODE_PRIVATE);
        for (ApkPluggingNameItem item : mLocalPlugins.values()) {
            PluggingConfig.DownLoadPluginItem conf = findConfigItem(item.mPluginId);
            if (conf != null && conf.isClose) {
                continue;
            }
            try {
                DexClassLoader loader = new DexClassLoader(item.mApkPath, dexDir.getAbsolutePath(), null,
                        ApkPluggingManager.class.getClassLoader());
                Class<?> entryClass = loader.loadClass(PLUGIN_ENTRY_CLASS);
                Method command = entryClass.getMethod("doPluggingCommand", int.class, int.class, int.class, Object.class);
                Object entry = entryClass.newInstance();
                mLoadedPlugins.put(item.mPluginId, new LoadedPlugin(item, entry, command));
                if (item.mPluginId == MAIN_PLUGIN_ID) {
                    LoginStat.setPlugin(item.mPluginId, item.mPluginVersion);
                }
                SdkLog.logDebug(TAG, "插件已加载：", item);
            } catch (Throwable e) {
                setInitErrorInfo("插件加载失败：" + item + "，" + e);
            }
        }
    }

    private boolean send(LoadedPlugin plugin, int from, int to, int command, Object param) {
        try {
            plugin.command.invoke(plugin.entry, from, to, command, param);
            return true;
        } catch (Throwable e) {
            SdkLog.logError(TAG, "插件命令失败 ", command, " ", plugin.item, " ", e);
            return false;
        }
    }
}
