/*
 * Builds the floating-menu entries for a game package and hands them to the float icon view and
 * the window manager. One shared instance keeps the view and context stored by initFloatWindow,
 * the server response stored by setServerConfig, and a lazily made thread pool for icon downloads.
 * Control runs from initFloatWindow to loadFloatConf to showMenu, which uses server entries when
 * the response holds at least one gate and built-in defaults otherwise. The response is read when
 * showMenu runs, so setServerConfig must come first for server entries to appear.
 */
package com.qihoo.gamecenter.sdk.suspend.floatconfig;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.image.ImageDownloadTask;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoadCallback;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatRequest;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatIconView;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ConfigEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责管理悬浮菜单菜单项的初始化配置
 */

public class FloatConfig {
    public static final String TAG = "FloatInitConf";

    /**
     * 悬浮窗显示模式
     */
    public static int displayMode = 1;
    public static String currentPackage;

    /**
     * Created by getInstance on its first call; every later call returns this same object and its
     * stored state.
     */
    private static FloatConfig instance;

    private FloatConfig() {
    }

    public static FloatConfig getInstance() {
        if (instance == null) {
            instance = new FloatConfig();
        }

        return instance;
    }

    public static void resetState() {
    }

    private FloatIconView floatIconView;
    private ScheduledExecutorService executor;
    /**
     * Null until setServerConfig runs; while null, the icon counts as visible and the built-in
     * entries are used.
     */
    private FloatInfoRequest.FloatInfoResponse serverConfig = null; //全局配置
    /**
     * Set only by initFloatWindow; the third default entry, the download tasks and the show
     * reports all read this field rather than their own context arguments.
     */
    private Context context;
    /**
     * A download counts as successful only when the code is 0 and the info string is non-empty;
     * every other case yields false.
     */
    ImageLoadCallback configFilter = new ImageLoadCallback() {
        @Override
        public boolean onResult(String info, String result, int code) {
            if (code == 0 && !TextUtils.isEmpty(info)) {//code = 0是下载图片成功
                return true;
            }

            return false;
        }
    };

    /**
     * Two fixed entries are always built, and a third only once initFloatWindow has stored a
     * context. Each of the first two carries a JSON parameter with empty sms, app_name and url and
     * its own function code; a parse failure is only printed, leaving that entry without a
     * parameter.
     */
    public List<ConfigEntity> getLocalConfigEntities(String packageName) {
        SuspendLog.info(TAG, "getLocalConfigEntity");
        List<ConfigEntity> entities = new ArrayList<ConfigEntity>();

        ConfigEntity entity = new ConfigEntity();
        entity.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        entity.setKey("float_speedup");
        try {
            String itemParam = "{\"sms\":\"\",\"app_name\":" + "\"\"" + ",\"url\":" + "\"\"" + ",\"function_code\":" + 2068 + "}";
            JSONObject it = new JSONObject(itemParam);
            itemParam = it.toString();
            entity.setItemParam(itemParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        entity.setValue("\u52a0\u901f");
        entity.setIndex(264);
        entity.setMenuName("\u52a0\u901f");
        entity.setName(packageName);
        entity.setOnclick(packageName);
        entity.setOrder(67109239);
        entities.add(entity);

        entity = new ConfigEntity();

        entity.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        entity.setKey("float_personal");
        try {
            String itemParam = "{\"sms\":\"\",\"app_name\":" + "\"\"" + ",\"url\":" + "\"\"" + ",\"function_code\":" + 2081 + "}";
            JSONObject it = new JSONObject(itemParam);
            itemParam = it.toString();
            entity.setItemParam(itemParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        entity.setValue("\u798f\u5229");
        entity.setIndex(269);
        entity.setMenuName("\u798f\u5229");
        entity.setName(packageName);
        entity.setOnclick(packageName);
        entity.setOrder(67109234);
        entities.add(entity);

        if (context != null) {
            entity = new ConfigEntity();

            entity.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            entity.setKey("float_board");
            entity.setValue("\u6d3b\u52a8");
            entity.setIndex(261);
            entity.setMenuName("\u6d3b\u52a8");
            entity.setName(packageName);
            entity.setOnclick(packageName);
            entity.setOrder(67109230);
            entities.add(entity);
        }

        return entities;
    }

    /**
     * 判断登录信息是否完整
     */
    boolean isLoginInfoComplete() {
        String name = LoginSession.getUserName();
        String id = LoginSession.getUserId();
        String token = LoginSession.getAccessToken();
        // True only when user name, user id and access token are all non-empty; TextUtils.isEmpty
        // treats null as empty.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(token);
    }

    /**
     * 是否显示悬浮按钮
     */
    public boolean isFloatVisible() {
        // No response yet counts as visible; a response whose showFloat is 0 or below hides the
        // icon.
        return (serverConfig == null) || (serverConfig.showFloat > 0);
    }

    public boolean isServerConfigEmpty() {
        // True when there is no response, its gate list is null, or that list is empty; a single
        // gate makes it false.
        return !((serverConfig != null) && (serverConfig.gates != null) && (serverConfig.gates.size() > 0));
    }

    /**
     * 关闭当前线程池
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
    }

    /**
     * 批量添加图片下载任务
     */
    public void submitConfigTasks(ArrayList<String> list) {
        // Null or empty URLs are skipped; each other URL becomes one download task on the stored
        // context.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                submitConfigTask(list.get(i), context);
            }
        }
    }

    /**
     * Returns null when there is no response or no gate list. Null gates and gates whose hasType
     * is false are skipped, and the size check after each add stops at five, so seven typed gates
     * give entries for the first five in list order.
     */
    public List<ConfigEntity> getServerConfigEntities(String packageName) {
        if (serverConfig == null) {
            return null;
        }
        SuspendLog.info(TAG, "getServerConfigEntity");
        List<ConfigEntity> entities = new ArrayList<ConfigEntity>();
        List<FloatInfoRequest.FloatGate> gates = serverConfig.gates;
        if (gates == null) {
            return null;
        }
        for (FloatInfoRequest.FloatGate gate : gates) {
            if (gate == null || !gate.hasType()) {
                continue;
            }
            ConfigEntity entity = new ConfigEntity();
            entity.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            entity.setKey(gate.type);
            entity.setLabel(gate.target);
            entity.setMenuName(gate.typeCn);
            entity.setName(packageName);
            entity.setOnclick(packageName);
            entity.setOrder(gate.getActionId());
            entity.setMenuIcon(gate.iconUrl);
            try {
                int navCode = gate.getIconResId();
                JSONObject it = new JSONObject();
                it.put("function_code", navCode);
                it.put("url", gate.target);
                entity.setItemParam(it.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            entities.add(entity);

            if (entities.size() >= 5) { //最多支持5个
                break; //直接返回
            }
        }
        return entities;
    }

    /**
     * 根据游戏包名返回其配置项
     * <p>
     * 如果serverConfig为空或无效时，生成本地默认配置项：加速、福利、活动
     * <p>
     * 如果serverConfig存在并且有效，生成具体配置项
     */
    public List<ConfigEntity> getConfigEntities(String packageName) {
        // When this is false the gate list is non-null, so the server path returns a list, empty
        // if no gate has a type, rather than null.
        if (isServerConfigEmpty()) {
            return getLocalConfigEntities(packageName);
        } else {
            return getServerConfigEntities(packageName);
        }
    }

    public void initFloatWindow(Context context, FloatRequest pbean, FloatIconView view) {
        // Any missing argument leaves the stored view and context unchanged and shows nothing.
        if (context == null || pbean == null || TextUtils.isEmpty(pbean.getPackageName()) || view == null) {
            return;
        }

        this.floatIconView = view;
        this.context = context;

        loadFloatConf(context, pbean);
    }

    public void loadFloatConf(Context context, FloatRequest pbean) {
        if (pbean != null) {
            SuspendLog.info(TAG, "[loadFloatConf] pbean.getPkgname() = " + pbean.getPackageName());
        }

        boolean isShow = isFloatVisible();
        if (isShow) {
            SuspendLog.info(TAG, "[loadFloatConf] isShow:true");
            // Passes 1 as the result, the only value showMenu accepts.
            showMenu(1, pbean, context);
        } else {
            SuspendLog.info(TAG, "[loadFloatConf] isShow:false");
        }
    }

    /**
     * 显示悬浮按钮
     */
    public void showMenu(int result, FloatRequest pbean, Context activity) {
        if (floatIconView == null || 1 != result || pbean == null || TextUtils.isEmpty(pbean.getPackageName())) {
            SuspendLog.info(TAG, "Server result code:" + result);
            return;
        }

        // Nothing is built while the window manager reports its UI as not shown.
        if (!FloatWindowManager.getInstance().isUiShown()) {
            SuspendLog.info(TAG, "in localMenuItem need show ui is false!");
            return;
        }

        List<FloatMenuItem> menuItems = new ArrayList<FloatMenuItem>();
        // Each entry's name is overwritten with the request's package, and entries keyed
        // float_setting are left out of the menu items.
        List<ConfigEntity> entities = getConfigEntities(pbean.getPackageName());
        int size = entities.size();
        for (int i = 0; i < size; i++) {
            ConfigEntity entity = entities.get(i);
            entity.setName(pbean.getPackageName());

            //去掉浮标中的设置菜单项
            if ("float_setting".equals(entity.getKey())) {
                continue;
            }

            FloatMenuItem menuItem = new FloatMenuItem();
            menuItem.key = entity.getIndex();
            menuItem.icon = entity.getMenuIcon();
            menuItem.order = entity.getOrder();
            menuItem.objParam = entity;
            menuItem.text = entity.getMenuName();
            SuspendLog.info(TAG, "menuItem.key:" + menuItem.key + "------------menuItem.text=" + menuItem.text);

            menuItem.status = entity.getStatus();
            menuItems.add(menuItem);
            FloatStat.report("360FloatSdk_show_" + entity.getKey(), entity.getName(), context);
        }

        // Receives the full entity list, including any float_setting entries skipped above.
        FloatWindowManager.getInstance().setMenuItems(entities);

        if (floatIconView != null) {
            // The current server response is passed along and is null when the defaults were used
            // because no response was set.
            floatIconView.showMenuItems(menuItems, pbean, serverConfig);
        }
    }

    /**
     * 增加图片下载任务
     */
    public void submitConfigTask(String url, Context activity) {
        // Two threads are created on first use; after shutdownExecutor the field stays non-null
        // and shut down, so later URLs get no task.
        if (executor == null) {
            executor = Executors.newScheduledThreadPool(2);
        }

        if (!executor.isShutdown()) {
            executor.submit(new ImageDownloadTask(activity, url, configFilter));
        }
    }

    /**
     * 设置全局配置项目
     */
    public void setServerConfig(FloatInfoRequest.FloatInfoResponse resp) {
        // Takes effect at the next isFloatVisible or getConfigEntities call; passing null brings
        // back the default entries and a visible icon.
        this.serverConfig = resp;
    }
}
