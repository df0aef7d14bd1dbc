/*
 * Shows an activity ("huodong") popup as a panel window over the game and limits how often it is
 * shown within a 24-hour window, keeping the record in SharedPreferences. Popup data comes either
 * from requestPlanning, through the PlanningTask callback, or from showPlanning, with JSON the
 * caller supplies. Both paths read "data.has_hd" and "hd", save display_perday and call
 * showPlanningView, which checks the limit and adds the view. When there is no activity, or when
 * OK is tapped, MSG_PROCESS_QUEUE starts the system message query 100 ms later. While the popup is
 * shown, a broadcast receiver hides or shows it as the app moves to the background or foreground.
 * A ConfigWatcher listener drops that receiver when the config changes. The singleton shares qid,
 * clickUrl, activityId, landscape and showing across these calls.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinUtils;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.ConfigPrefetcher;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionPlugin;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.planning2.PlanningTask;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.webview.WebViewLauncher;
import com.qihoo.stat.QHStatDo;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 浮窗
 *
 */
public class PlanningManager {
	private static final String TAG = "PlanningManager";
	
	/**
	 * 缓存，同时也是每日显示次数的键
	 */
	private static final String PREFS_NAME = "huodong_dispay_perday";
	/**
	 * The count of displays in the current window, plus the qid, app key and start time (ms) of
	 * that window.
	 */
	private static final String KEY_DISPLAY_COUNT = "huodong_dispay_count";
	private static final String KEY_QID = "huodong_display_qid";
	private static final String KEY_APP_KEY = "huodong_display_appkey";
	private static final String KEY_DISPLAY_TIME = "huodong_display_time";
	
	private static PlanningManager instance;
	/**
	 * Posted with a 100 ms delay when there is no activity to show and after OK is tapped; the
	 * handler then starts the SystemMessageManager query.
	 */
	private static final int MSG_PROCESS_QUEUE = 100;
    private Context context;
    private PlanningHandler handler;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PlanningView planningView;
    private String clickUrl;
    private String qid = "";
    private int activityId = 0;
    /**
     * True once planningView has been added to the window manager, so a second show does not add
     * it again; hidePlanningView2 resets it.
     */
    private boolean showing = false;
    private BroadcastReceiver receiver;
    
    private ConfigWatcher.ConfigListener mConfigListener;
    
    private final static int MSG_SKIP = 100;
    
    private boolean landscape;

    /**
     * Drops the message if the manager has been collected; otherwise it starts the system message
     * query.
     */
    private class PlanningHandler extends Handler {
        private WeakReference<PlanningManager> manager;

        public PlanningHandler(PlanningManager handler) {
            manager = new WeakReference<PlanningManager>(handler);
        }

        @Override
        public void handleMessage(Message msg) {
            PlanningManager handler = manager.get();

            if (handler == null) {
                return;
            }
            switch (msg.what) {
                case MSG_PROCESS_QUEUE:
                    SystemMessageManager.getInstance(context).startQuery();
                    break;
            }
        }
    }

    private PlanningManager(Context context) {
        this.context = context;
        handler = new PlanningHandler(this);
        initView(context);
    }

    /**
     * Runs from the constructor and again from showPlanning and showPlanningIgnoreDisplayCount
     * with the caller's context, each time building a new PlanningView and WindowManager. Those
     * callers call hidePlanningView2 first, so the old view is detached before it is replaced.
     */
    private void initView(Context ctx) {
        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        SdkLog.logDebug(TAG, "check Context:", ctx instanceof Activity);
        // Sized to its content, non-focusable and not touch-modal, so touches outside the panel's content
        // still reach the game underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, 
                WindowManager.LayoutParams.WRAP_CONTENT, 
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSPARENT);

        layoutParams.gravity = Gravity.CENTER;

        planningView = new PlanningView(ctx);
        planningView.setOnPlanningClickListener(new PlanningView.OnPlanningClickListener() {
            @Override
            public void onInfoClick() {
                // Routes the click: a bulletin URL opens the bulletin. Otherwise the game union
                // plugin handles the URL if it accepts it, which is logged. Otherwise a web view
                // opens in the stored orientation and reports the dismissal when it closes. The
                // popup is removed after every branch.
                if (BulletinUtils.isBulletinUrl(clickUrl)) {
                    BulletinUtils.openBulletin(context, clickUrl);
                } else if (GameUnionPlugin.tryOpen(context, clickUrl)) {
                	HashMap<String, String> map = new HashMap<String, String>();
                	map.put("url", clickUrl);
                	map.put("from", TAG);
            		
            		StatHelper.onEvent(context, "360sdk_support_gameunion_plugin_call", map);
            		
                	ConfigPrefetcher.getInstance().onPopupDismissed();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("screen_orientation", landscape);
                    WebViewLauncher.open(context, intent, clickUrl, "huodong", new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            SdkLog.logDebug(TAG, "huodong webview close data: ", data);
                            ConfigPrefetcher.getInstance().onPopupDismissed();
                        }
                    });
                }
                hidePlanningView2();
                QHStatDo.event("360sdk_huodong_info_btn_style2", null);
                StatHelper.onEvent(context, "360sdk_huodong_info_btn_style2");
            }

            @Override
            public void onOkClick() {
                hidePlanningView2();
                QHStatDo.event("360sdk_huodong_ok_btn_style2", null);
                StatHelper.onEvent(ctx, "360sdk_huodong_ok_btn_style2");
                // Same follow-up as the no-activity path: the system message query starts 100 ms
                // after the popup closes.
                handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
                ConfigPrefetcher.getInstance().onPopupDismissed();
            }
        });
    }
    
    // 判断是否还能显示活动浮窗，并更新显示记录
    private boolean isHuodongDisplay() {
		SdkLog.logDebug(TAG, "isHuodongDisplay");
		
		Context ctx = context;
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String sp_qid = sp.getString(KEY_QID, "");
		String sp_appkey = sp.getString(KEY_APP_KEY, "");
		Long sp_time = sp.getLong(KEY_DISPLAY_TIME, 0);
		int sp_count = sp.getInt(KEY_DISPLAY_COUNT, 0);
		// The limit last saved from display_perday, or 0 if none has been saved.
		int displayPerDay = getDisplayPerDay();
		
        SdkLog.logDebug(TAG, "sp_qid+sp_appkey = " + sp_qid + " " + sp_appkey);
        SdkLog.logDebug(TAG, "sp_count = " + sp_count);
		
        Long timestamp = System.currentTimeMillis();
		
		// No record yet: a new window starts with count 1 and the popup is allowed.
		if (TextUtils.isEmpty(sp_qid) || TextUtils.isEmpty(sp_appkey)) {
			saveDisplayRecord();
			saveDisplayCount(1);
			
			return true;
		}
		
		// Seconds since the window began; for example, 36,000,000 ms elapsed gives 36000, which is
		// below 86400, so the window is still open.
		Long farTime = (timestamp - sp_time)/1000;
        SdkLog.logDebug(TAG, "farTime = " + farTime);
		
		// Same user and app, within 24 hours and under the limit: the count rises and the popup
		// shows. With display_perday 3, the first three calls show (counts 1, 2, 3) and the fourth
		// returns false until 86400 s have passed.
		if (sp_qid.equals(qid) 
				&& sp_appkey.equals(FileUtils.getAppKey(ctx)) 
				&& farTime < 24*60*60 
				&& sp_count < displayPerDay) {
			saveDisplayCount(getDisplayCount() + 1);
			return true;
		} else if (sp_qid.equals(qid) && sp_appkey.equals(FileUtils.getAppKey(ctx))) {
			// Same user and app with the window over: the window restarts at count 1. On this path
			// and the other reset paths the popup shows once even when display_perday is 0.
			if (farTime >= 24*60*60) {
				saveDisplayRecord();
				saveDisplayCount(1);
				return true;
			} else {
				return false;
			}
		} else {
			// A different qid or app key replaces the record and starts a new window at 1.
			saveDisplayRecord();
			saveDisplayCount(1);
			return true;
		}
	}

    private void hidePlanningView2() {
        SdkLog.logDebug(TAG, " --> hidePlanningView()");
        // Removes the view only if it is attached, then drops the broadcast receiver;
        // mConfigListener stays registered.
        if ((planningView != null) && (planningView.getParent() != null)) {
            windowManager.removeView(planningView);
        }

        this.showing = false;
        unregisterListeners();
    }

    private void unregisterListeners() {
        // unregisterReceiver throws for a receiver that is not registered; any exception is logged
        // rather than passed on.
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                // Cleared so that registerListeners builds and registers a new receiver at the
                // next show.
                receiver = null;
            }
        } catch (Exception ex) {
            SdkLog.logError(TAG, ex.toString());
        }
    }

    private void registerListeners() {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    SdkLog.logDebug(TAG, "registerIntentReceivers = " + intent.getAction());
                    // Acts only on broadcasts that SystemMessageManager reports as its own; the
                    // view is toggled between GONE and VISIBLE but stays attached to the window.
                    if (planningView != null && SystemMessageManager.getInstance(context).isOwnBroadcast(intent)) {
                        if ("action_app_on_top".equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.GONE) {
                                planningView.setVisibility(View.VISIBLE);
                            }
                        } else if ("action_app_on_background".equals(intent.getAction())) {
                            if (planningView.getVisibility() == View.VISIBLE) {
                                planningView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            };
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction("action_app_on_top");
            localIntentFilter.addAction("action_app_on_background");
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps
            // cannot send it these actions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, localIntentFilter);
            }
        }
        
        if (mConfigListener == null) {
            mConfigListener = new ConfigWatcher.ConfigListener() {
				@Override
				public void onConfigChanged() {
					// Clearing the field lets the next registerListeners add a new listener; the
					// receiver is unregistered at the same time.
					mConfigListener = null;
					unregisterListeners();
				}
			};
            
            ConfigWatcher.getInstance().addListener(mConfigListener);
        }
    }

    public static PlanningManager getInstance(Context context) {
        // Only the first caller's context is kept by the singleton.
        if (instance == null) instance = new PlanningManager(context);
        return instance;
    }
    
    private void saveDisplayRecord() {
		Context ctx = context;
		
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// Starts a new window now for the current qid and app key; each commit writes
		// synchronously.
		sp.edit().putString(KEY_QID, qid).commit();
		sp.edit().putString(KEY_APP_KEY, FileUtils.getAppKey(ctx)).commit();
		sp.edit().putLong(KEY_DISPLAY_TIME, System.currentTimeMillis()).commit();
	}
	
	private void saveDisplayCount(int count) {
		Context ctx = context;
		
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		sp.edit().putInt(KEY_DISPLAY_COUNT, count).commit();
	}
	
	private int getDisplayCount() {
		Context ctx = context;
		
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		return sp.getInt(KEY_DISPLAY_COUNT, 0);
	}
	
	private void saveDisplayPerDay(int count) {
		Context ctx = context;
		
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		// The per-day limit is stored under PREFS_NAME itself as the key, in the same file;
		// getDisplayPerDay reads that key.
		sp.edit().putInt(PREFS_NAME, count).commit();
	}
	
	private int getDisplayPerDay() {
		Context ctx = context;
		
		SharedPreferences sp = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		
		return sp.getInt(PREFS_NAME, 0);
	}

    private void showPlanningView(String url, String title, String content, int id) {
    	// The receiver is registered before the limit check, so it stays registered even when the
    	// popup is refused.
    	registerListeners();
    	
    	if (!isHuodongDisplay()) {
    		return;
    	}
    	
        // The content is filled only with non-empty text while the app is on top; the addView
        // below still runs when this block is skipped.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            if (FileUtils.isAppOnTop(context)) {
                planningView.showView(title, content, url, id);
                ConfigPrefetcher.getInstance().onPopupShown();
            }
        }

        if (!this.showing) {
            windowManager.addView(planningView, layoutParams);
            this.showing = true;
        }
    }

    public void showPlanning(String qid, JSONObject planningObj, Context context) {
    	// Detaches the current popup and rebuilds the view from the given context before the new
    	// data is read.
    	this.hidePlanningView2();
    	this.initView(context);
        SdkLog.logDebug(TAG, "showPlanning entry data = ", planningObj, " qid = ", qid);
        this.qid = qid;
        
        // A null planningObj does nothing beyond hiding the popup; no message query is posted.
        if (planningObj != null) {
            landscape = planningObj.optBoolean("isLandscape");
            JSONObject planningData = planningObj.optJSONObject("data");
            if (planningData != null) {
                Boolean hasHd = Boolean.valueOf(planningData.optBoolean("has_hd"));
                if (hasHd.booleanValue()) {
                    JSONObject hdObj = planningData.optJSONObject("hd");
                    String title = hdObj.optString("title");
                    String desc = hdObj.optString("description");
                    this.clickUrl = hdObj.optString("direct_url");
                    int displayPerDay = hdObj.optInt("display_perday");
                    this.activityId = hdObj.optInt("activityid", 0);
                    // Saved before showPlanningView so that isHuodongDisplay checks against the
                    // new limit.
                    saveDisplayPerDay(displayPerDay);
                    this.showPlanningView(this.clickUrl, title, desc, activityId);
                } else {
                    this.handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
                }
            } else {
                this.handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
            }
        }
    }
    
    /**
     * Bypasses isHuodongDisplay, so the display record and count are left unchanged and qid is not
     * updated.
     */
    public void showPlanningIgnoreDisplayCount(String url, String title, String desc, int actId, Context context) {
    	this.hidePlanningView2();
    	this.initView(context);
    	clickUrl = url;
    	
    	SdkLog.logDebug(TAG, "showPlanningViewIgnoreDisplayCount, url: ", url, " title: ", title, " content: ", desc);
    	
    	registerListeners();
    	
    	if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(desc)) {
            if (FileUtils.isAppOnTop(this.context)) {
                planningView.showView(title, desc, clickUrl, actId);
                ConfigPrefetcher.getInstance().onPopupShown();
            }
        }

        if (!this.showing) {
            windowManager.addView(planningView, layoutParams);
            this.showing = true;
        }
    }
    
    public void requestPlanning(String qid) {
    	// Stored before the request so that isHuodongDisplay compares the saved record against
    	// this user.
    	this.qid = qid;
        Intent req = new Intent();
        if (!TextUtils.isEmpty(qid)) {
            req.putExtra("qid", qid);
        }
        PlanningTask task = new PlanningTask(context, req);
        
        task.executeWithCallback(new CancelableCallback() {

            @Override
            public void onResult(String result, Context context) {
                super.onResult(result, context);
            }

            @Override
            public void onJsonResult(int localErrCode, String localErrMsg, JSONObject remoteContent) {
                SdkLog.logDebug(TAG, " --> PlanningTask.callBack(Context ctx) -- > localErrCode = ", localErrCode, "> localErrMsg =", localErrMsg);
                SdkLog.logDebug(TAG, " --> PlanningTask.callBack(Context ctx) -- > remoteContent = ", remoteContent);
                
                // Any local error or missing content ends the callback with no popup and no
                // message query.
                if (localErrCode == 0 && remoteContent != null) {
                    JSONObject data = remoteContent.optJSONObject("data");
                    if (data != null) {
                        Boolean hasHd = Boolean.valueOf(data.optBoolean("has_hd"));
                        if (hasHd.booleanValue()) {
                            JSONObject hdObj = data.optJSONObject("hd");
                            String title = hdObj.optString("title");
                            String desc = hdObj.optString("description");
                            clickUrl = hdObj.optString("direct_url");
                            int displayPerDay = hdObj.optInt("display_perday");
                            // As in showPlanning, the limit is saved before showPlanningView
                            // checks it.
                            saveDisplayPerDay(displayPerDay);
                            activityId = hdObj.optInt("activityid", 0);
                            showPlanningView(clickUrl, title, desc, activityId);
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(MSG_PROCESS_QUEUE, 100);
                    }
                }
            }
        });
    }
}
