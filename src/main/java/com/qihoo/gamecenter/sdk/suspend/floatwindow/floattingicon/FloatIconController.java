package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatInfoRequest;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.ui.SuspendViews;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面上的浮标：一个浮标和点开后的菜单（菜单项的图标与文字），放在游戏 Activity 的内容之上。
 * 浮标与菜单项的红点来自 FloatPrefs 的消息标记，标记变化时随之刷新。
 * 图标由 ImageLoader 加载，没有图标或尚未加载时显示默认图标。
 */
public class FloatIconController {

    private static final String TAG = "FloatIconController";

    /** 浮标位置（Matrix.setFloatWindowPosition）：左上、右上、左下、右下 */
    public static final int POSITION_LEFT_TOP = 1;
    public static final int POSITION_RIGHT_TOP = 2;
    public static final int POSITION_LEFT_BOTTOM = 3;
    public static final int POSITION_RIGHT_BOTTOM = 4;

    /** 菜单项多于此数时只显示前 4 项和"更多" */
    private static final int MAX_SHOWN_ITEMS = 5;

    /** 红点的无障碍描述，也用来找到红点 */
    public static final String DOT_DESCRIPTION = "新消息";
    public static final String ICON_DESCRIPTION = "悬浮窗";

    private static FloatIconController instance;

    private static int position = POSITION_LEFT_TOP;

    private final Activity activity;
    private final Context appContext;

    private FrameLayout rootView;
    private LinearLayout barView;
    private ImageView iconView;
    private View iconDot;
    private LinearLayout menuView;

    private final List<FloatMenuItem> items = new ArrayList<FloatMenuItem>();
    private FloatMenuItem moreItem;
    private FloatingIconListener listener;
    private FloatInfoRequest.FloatInfoResponse conf;
    private boolean visible = true;
    private boolean expanded = false;

    private final SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    refreshDots();
                }
            };

    private FloatIconController(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * 当前游戏 Activity 的浮标；Activity 为 null（尚未初始化）时返回 null。换了 Activity 时，
     * 原来的浮标先被移除。
     */
    public static synchronized FloatIconController getInstance(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                instance.destroyAndHide();
            }
            instance = new FloatIconController(activity);
        }
        return instance;
    }

    /**
     * 浮标所在的角（1 左上、2 右上、3 左下、4 右下），其它值不改变位置。之后显示的浮标都在这里。
     */
    public static void setFloatWindowPosition(int pos) {
        if (pos < POSITION_LEFT_TOP || pos > POSITION_RIGHT_BOTTOM) {
            return;
        }
        position = pos;
        FloatIconController current = instance;
        if (current != null && current.barView != null) {
            current.placeBar();
        }
    }

    /**
     * 显示浮标和它的菜单：items 依次为菜单项，more 为"更多"项，listener 接收菜单事件，
     * conf 为服务端的浮标配置（浮标图标、是否显示红点；可为 null）。
     */
    public void show(List<FloatMenuItem> items, FloatMenuItem more, FloatingIconListener listener,
            FloatInfoRequest.FloatInfoResponse conf) {
        if (activity.isFinishing()) {
            return;
        }
        destroyAndHide();
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.moreItem = more;
        this.listener = listener;
        this.conf = conf;
        this.expanded = false;
        this.visible = FloatPrefs.isFloatWindowShow(appContext);

        ResourceIds.init(appContext);
        ImageCache.init(appContext);

        rootView = new FrameLayout(activity);
        barView = new LinearLayout(activity);
        barView.setOrientation(LinearLayout.HORIZONTAL);
        barView.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout ball = new FrameLayout(activity);
        iconView = new ImageView(activity);
        iconView.setContentDescription(ICON_DESCRIPTION);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        SuspendViews.showIcon(iconView, "suspend_float_icon", conf == null ? null : conf.iconUrl);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIconClick();
            }
        });
        int ballSize = dp(48);
        ball.addView(iconView, new FrameLayout.LayoutParams(ballSize, ballSize));
        iconDot = createDot();
        ball.addView(iconDot, new FrameLayout.LayoutParams(dp(10), dp(10), Gravity.TOP | Gravity.RIGHT));

        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        menuView.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setColor(Color.parseColor("#E6222222"));
        menuBg.setCornerRadius(dp(8));
        menuView.setBackgroundDrawable(menuBg);
        menuView.setPadding(dp(4), dp(4), dp(4), dp(4));
        menuView.setVisibility(View.GONE);

        barView.addView(ball, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        barView.addView(menuView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(barView);
        placeBar();

        activity.addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        FloatPrefs.registerListener(appContext, prefsListener);
        refreshDots();
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        SuspendLog.info(TAG, "show " + this.items.size() + " items, position " + position);
    }

    /**
     * 移除浮标和菜单
     */
    public void destroyAndHide() {
        FloatPrefs.unregisterListener(appContext, prefsListener);
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        rootView = null;
        barView = null;
        iconView = null;
        iconDot = null;
        menuView = null;
    }

    /**
     * 有新消息的应用：是本游戏时刷新红点，并在用户允许时显示浮标
     */
    public void showFor(String packageName) {
        if (rootView == null || TextUtils.isEmpty(packageName) || !packageName.equals(appContext.getPackageName())) {
            return;
        }
        refreshDots();
        setVisible(FloatPrefs.isFloatWindowShow(appContext));
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (rootView == null) {
            return;
        }
        if (!visible) {
            hideMenu();
        }
        rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void placeBar() {
        int gravity;
        switch (position) {
            case POSITION_RIGHT_TOP:
                gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case POSITION_LEFT_BOTTOM:
                gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case POSITION_RIGHT_BOTTOM:
                gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                gravity = Gravity.TOP | Gravity.LEFT;
                break;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        int margin = dp(8);
        lp.setMargins(margin, margin, margin, margin);
        barView.setLayoutParams(lp);
        // 菜单在浮标朝屏幕内的一侧
        boolean right = (gravity & Gravity.RIGHT) == Gravity.RIGHT;
        barView.removeView(menuView);
        barView.addView(menuView, right ? 0 : barView.getChildCount());
    }

    private void onIconClick() {
        if (menuView == null) {
            return;
        }
        if (menuView.getVisibility() == View.VISIBLE) {
            hideMenu();
            return;
        }
        expanded = false;
        buildMenu();
        menuView.setVisibility(View.VISIBLE);
        // 打开菜单即看到了新内容
        String pkg = appContext.getPackageName();
        if (FloatPrefs.isFlagShowFloat(appContext, pkg)) {
            FloatPrefs.setFlagShowFloat(appContext, pkg, false);
        }
        if (listener != null) {
            listener.onMenuAction(FloatingIconListener.MENU_OPENED);
            listener.onMenuAction(FloatingIconListener.MENU_SHOWN);
        }
    }

    private void hideMenu() {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
    }

    private void onItemClick(FloatMenuItem item) {
        if (item.isMore) {
            expanded = true;
            buildMenu();
            if (listener != null) {
                listener.onMenuAction(FloatingIconListener.MENU_MORE_SHOWN);
            }
            return;
        }
        hideMenu();
        if (listener != null) {
            listener.onFloatingIconClick(item);
        }
    }

    /**
     * 菜单项：不多于 5 项时全部显示；更多时先显示前 4 项和"更多"，点"更多"后显示全部
     */
    private void buildMenu() {
        menuView.removeAllViews();
        List<FloatMenuItem> shown = new ArrayList<FloatMenuItem>();
        if (expanded || items.size() <= MAX_SHOWN_ITEMS || moreItem == null) {
            shown.addAll(items);
        } else {
            shown.addAll(items.subList(0, MAX_SHOWN_ITEMS - 1));
            shown.add(moreItem);
        }
        for (final FloatMenuItem item : shown) {
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(dp(6), dp(2), dp(6), dp(2));
            cell.setTag(item);

            FrameLayout iconBox = new FrameLayout(activity);
            ImageView icon = new ImageView(activity);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            SuspendViews.showIcon(icon, "suspend_float_item", item.icon);
            int iconSize = dp(36);
            iconBox.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize));
            View dot = createDot();
            dot.setVisibility(redTipEnabled() && hasNews(item) ? View.VISIBLE : View.GONE);
            iconBox.addView(dot, new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.RIGHT));
            cell.addView(iconBox);

            TextView label = new TextView(activity);
            label.setText(item.text);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setGravity(Gravity.CENTER);
            cell.addView(label);

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(item);
                }
            });
            menuView.addView(cell);
        }
    }

    /**
     * 浮标和已打开菜单的红点按当前标记刷新
     */
    private void refreshDots() {
        if (iconDot == null) {
            return;
        }
        boolean any = false;
        try {
            any = FloatPrefs.isRedPointShown(appContext, appContext.getPackageName())
                    || FloatPrefs.isFlagShowFloat(appContext, appContext.getPackageName());
        } catch (RemoteException e) {
            SuspendLog.logException(TAG, e);
        }
        for (FloatMenuItem item : items) {
            any = any || hasNews(item);
        }
        iconDot.setVisibility(redTipEnabled() && any ? View.VISIBLE : View.GONE);
        if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
            buildMenu();
        }
    }

    /**
     * 服务端可关闭红点（redtip）；没有配置时显示
     */
    private boolean redTipEnabled() {
        return conf == null || conf.redTip > 0;
    }

    /**
     * 菜单项是否有新内容：福利（个人中心）看个人中心、系统消息、客服和礼包标记，钱包看优惠标记，直播看直播标记
     */
    private boolean hasNews(FloatMenuItem item) {
        if (item == null || !(item.objParam instanceof ConfigEntity)) {
            return false;
        }
        String key = ((ConfigEntity) item.objParam).getKey();
        String pkg = appContext.getPackageName();
        try {
            if ("float_personal".equals(key)) {
                return FloatPrefs.isPersonalShown(appContext, pkg) || FloatPrefs.isMsgShown(appContext, pkg)
                        || FloatPrefs.isServiceShown(appContext, pkg) || FloatPrefs.isMygiftShown(appContext, pkg)
                        || FloatPrefs.isMygiftMoreShown(appContext, pkg);
            }
            if ("float_wallet".equals(key)) {
                return FloatPrefs.isPaysaleShown(appContext, pkg);
            }
            if ("float_live".equals(key)) {
                return FloatPrefs.isLiveShown(appContext, pkg);
            }
        } catch (RemoteException e) {
            SuspendLog.logException(TAG, e);
        }
        return false;
    }

    private View createDot() {
        View dot = new View(activity);
        GradientDrawable red = new GradientDrawable();
        red.setShape(GradientDrawable.OVAL);
        red.setColor(Color.parseColor("#E53935"));
        dot.setBackgroundDrawable(red);
        dot.setContentDescription(DOT_DESCRIPTION);
        dot.setVisibility(View.GONE);
        return dot;
    }

    private int dp(float value) {
        return FileUtils.dip2px(activity, value);
    }
}
