/*
 * Keeps one process-wide instance that wires the floating menu into the host app. onActivityCreate
 * registers a statistics receiver and a message receiver, subscribes to config changes and
 * initialises FloatWindowManager. A config change calls resetState, which releases the window
 * manager and unregisters both receivers through destroy2. Incoming message broadcasts become
 * MessageEvent objects, which dispatchMessage turns into in-memory per-user flags, read back by
 * the is...Enabled checks, and into persisted FloatPrefs values, and for new-message actions it
 * asks the window manager to show the float. isInPaymentActivity inspects the top task to tell
 * whether a payment screen of this app is in front.
 */
package com.qihoo.gamecenter.sdk.suspend.floatmenu;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.http.HttpUtils2;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.MessageActions;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

/**
 * sdk运行中本地常驻服务
 *
 */
public class SuspendLocalService {

	/**
	 * TAG
	 */
	private static final String TAG = "QLocalService";


	/**
	 * QLocalService单例实例
	 */
	private static SuspendLocalService instance;

	/**
	 * 状态值
	 */
	public static int mState = -2; 

    /**
     * MIUI的属性
     */
    private static final String MIUI_VERSION_PROP = "ro.miui.ui.version.name";

    /**
     * 缓存值
     */
    public static String sCachedValue = null;

	/**
	 * 用来存放各个消息的状态（有无更新，是否需要更新消息提醒）
	 */
	private final Map<String, Boolean> mMessageFlags = new HashMap<String, Boolean>();

	int mCount = 0;

	/**
	 * 应用上下文
	 */
	private final Context mAppContext;

	public Context mContext;
	
	/**
	 * Lazily creates the single instance under the class lock; only the first caller's context is
	 * used, and context arguments on later calls are ignored.
	 */
	public static synchronized SuspendLocalService getInstance(Context context) {
		if (instance == null) {
			instance = new SuspendLocalService(context);
		}
		return instance;
	}

	/**
	 * 构造函数
	 */
	private SuspendLocalService(Context context) {
		// mAppContext is used for every receiver registration and prefs access, while mContext
		// keeps the context exactly as it was passed.
		mAppContext = context.getApplicationContext();
		this.mContext = context;
	}

	/**
	 * 统计广播接收者
	 */
	private final BroadcastReceiver mStatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String pkgName = intent.getStringExtra(StatBroadcastHelper.EXTRA_PKGNAME);
			String eventName = intent
					.getStringExtra(StatBroadcastHelper.EXTRA_EVENT);
			if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(eventName)) {
				SuspendLog.info(TAG, "pkgname:" + pkgName + " ---- event:"
						+ eventName);
				// Events are recorded only when the broadcast names this app's own package; events
				// for other packages are logged above and then dropped.
				if (context.getApplicationContext().getPackageName()
						.equals(pkgName)) {
					QHStatDo.event(context.getApplicationContext(), eventName,
							null);
				}
			}
		}
	};

	/**
	 * 消息广播接收者
	 */
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || context == null) {
				return;
			}
			String act = intent.getAction();
			if (TextUtils.isEmpty(act)) {
				return;
			}
			// The package name travels in the "packagename" extra, not in
			// StatBroadcastHelper.EXTRA_PKGNAME; broadcasts without it are dropped after logging.
			String packageName = intent
					.getStringExtra("packagename");
			SuspendLog.info(TAG, "packname:" + packageName
					+ "  ------action-----  " + act);
			if (packageName == null || TextUtils.isEmpty(packageName)) {
				return;
			}
			// The action string itself selects the handling in dispatchMessage; nothing here
			// filters actions beyond the filter used when registering.
			MessageEvent event = new MessageEvent();
			event.setAction(act);
			event.setPackageName(packageName);
			dispatchMessage(event);
		}
	};

	/**
	 * mMessageReceiver注册
	 */
	private void registerMessageReceiver() {
		MessageActions.registerMessageReceiver(mAppContext, mMessageReceiver);
	}

    private ConfigWatcher.ConfigListener mUpdateListener;
    /**
     * 注册mUpdateListener
     */
    private void registerUpdateListener() {
        // The guard keeps repeated onActivityCreate calls from adding a second listener while one
        // is held.
        if(mUpdateListener == null) {
            mUpdateListener = new ConfigWatcher.ConfigListener() {
                @Override
                public void onConfigChanged() {
                    // The field is cleared before resetState, so the next onActivityCreate creates
                    // and adds a new listener.
                    mUpdateListener = null;
                    resetState();
                }
            };
           ConfigWatcher.getInstance().addListener(mUpdateListener);
        }
    }

	/**
	 * mMessageReceiver反注册
	 */
	private void unregisterMessageReceiver() {
		MessageActions.unregisterMessageReceiver(mAppContext, mMessageReceiver);
	}

	/**
	 * <p/>
	 * 销毁资源
	 */
    public void destroy2() {
		SuspendLog.info(TAG, "destroy().");
		// destroy2 does not touch mUpdateListener; that field is cleared only inside
		// onConfigChanged.
		FloatWindowManager.getInstance().destroy();
		// 统计广播反注册
		StatBroadcastHelper.unregisterReceiver(mAppContext, mStatReceiver);
		// 消息广播反注册
		unregisterMessageReceiver();
	}

	public String getUid() {
		// Every per-user flag key is a prefix plus this value, so after a user switch the earlier
		// flags are no longer found rather than removed.
		return CurrentUser.getQid();
	}

	/**
	 * 获取AppId
	 */
	public String getAppId() {
		return FileUtils.getAppId(mAppContext);
	}

	/**
	 * 判断浮标消息开关是否打开
	 * 
	 * @return true：可以显示浮标消息，false:不能显示浮标消息
	 */
	public boolean isFloatMsgEnabled() {
		// The key is "float_msg" plus the current qid, e.g. qid 123 reads "float_msg123"; an
		// absent key means false.
		if (mMessageFlags != null
				&& mMessageFlags.containsKey("float_msg"
						+ getUid())) {
			return mMessageFlags.get("float_msg" + getUid())
					.booleanValue();
		}
		return false;
	}

	/**
	 * 判断玩家中心tab消息开关是否打开
	 * 
	 * @return true：可以显示浮标消息，false:不能显示浮标消息
	 */
	public boolean isFloatMygiftMoreEnabled() {
		if (mMessageFlags != null
				&& mMessageFlags.containsKey("float_mygift_more"
						+ getUid())) {
			return mMessageFlags.get("float_mygift_more"
					+ getUid()).booleanValue();
		}
		return false;
	}

	/**
	 * 判断礼包消息开关是否打开
	 */
	public boolean isGiftEnabled() {

		if (mMessageFlags != null
				&& mMessageFlags.containsKey("gift"
						+ getUid())) {
			return mMessageFlags.get("gift" + getUid())
					.booleanValue();
		}
		return false;
	}

	/**
	 * 判断钱包消息开关是否打开
	 */
	public boolean isWalletEnabled() {
		if (mMessageFlags != null
				&& mMessageFlags.containsKey("wallet"
						+ getUid())) {
			return mMessageFlags.get("wallet" + getUid())
					.booleanValue();
		}
		return false;
	}

	/**
	 * 判断客服消息开关是否打开
	 */
	public boolean isServiceEnabled() {
		if (mMessageFlags != null
				&& mMessageFlags.containsKey("service"
						+ getUid())) {
			return mMessageFlags.get("service" + getUid())
					.booleanValue();
		}
		return false;
	}

	/**
	 * 判断浮标攻略是否打开
	 */
	public boolean isFloatGuidesEnabled() {
		// Unlike the other checks, this key carries no user id, so the flag is shared by all users
		// of the process.
		if (mMessageFlags != null
				&& mMessageFlags
						.containsKey("float_guides")) {
			return mMessageFlags.get("float_guides")
					.booleanValue();
		}
		return false;
	}

	public boolean isInPaymentActivity(Context context) {
		if (context != null) {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task's top activity is read; getRunningTasks(1) returns at most one
			// entry.
			ComponentName top = am.getRunningTasks(1).get(0).topActivity;
			String packName = top.getPackageName();
			String actName = top.getClassName();

			// True only when the top activity belongs to this app's own package and its class
			// either equals one of the exact names, is accepted by
			// FloatWindowManager.isAllowedPackage, or contains one of the listed texts; the
			// contains tests accept any class name that includes the text, while the equals tests
			// need the full name.
			if (context.getPackageName().equals(packName)
					&& ("com.qihoo.gamecenter.sdk.activity.ContainerActivity"
							.equals(actName)
							|| "com.qihoopay.insdk.activity.ContainerActivity"
									.equals(actName)
							|| "com.alipay.sdk.app.H5PayActivity"
									.equals(actName)
							|| "com.zentero.qcoinpay.QcoinActivity"
									.equals(actName)
							|| FloatWindowManager.getInstance()
									.isAllowedPackage(actName)
							|| actName.contains("com.zentero.qcoinpay.")
							/* 边充边玩 */
							|| actName.contains("com.coolcloud.uac.android")
							/* 边充边玩-酷派支付 */
							|| (actName
									.contains("com.iapppay.pay.channel.weixinpay.WeixinWapPayActivity"))
							/* 边充边玩—爱贝云支付 */
							|| (actName
									.contains("com.junnet.heepay.ui.activity.WelcomeActivity"))
							/* 边充边玩—汇付天下 */
							|| (actName
									.contains("com.junnet.heepay.ui.activity.WechatPaymentActivity"))
							|| (actName
									.contains("com.ipaynow.plugin.activity.PayMethodActivity"))
							|| (actName
									.contains("com.ipaynow.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity"))
					)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 重置浮标服务状态
	 */
	public void resetState() {
		// Releases window resources and restores mState to its initial -2. destroy2 then destroys
		// the window manager and unregisters both receivers, so onActivityCreate must run again to
		// restore them.
		FloatWindowManager.getInstance().releaseResources();
		mState = -2;
		destroy2();
	}
	
    public void onActivityCreate(Activity a) {
        // Any Throwable from a step is logged and the later steps are skipped; a failure in
        // registerMessageReceiver, for example, leaves the float window uninitialised.
        try {
            SuspendLog.info(TAG, " come to  onCreate.");
            // 手动初始化悬浮框
            // 注册统计广播
            StatBroadcastHelper.registerReceiver(mAppContext, mStatReceiver);
            // 注册消息广播
            registerMessageReceiver();
            registerUpdateListener();
            HttpUtils2.getInstance(mAppContext);
            // The window manager receives both the application context and the activity that
            // triggered this call.
            FloatWindowManager.getInstance().init(mAppContext, a);
        } catch (Throwable t) {
            SuspendLog.logThrowable(TAG, t);
        }
    }

	/**
	 * 消息分发函数，根据Action将消息分发到各个处理函数
	 * 
	 * @param event
	 */
	public void dispatchMessage(MessageEvent event) {
		if (event == null) {
			return;
		}
		if (TextUtils.isEmpty(event.getAction())
				|| TextUtils.isEmpty(event.getPackageName())) {
			return;
		}
		// Flags are updated before the prefs branches, so the is...Enabled checks already reflect
		// the event even when a prefs call below throws; the strategy action only sets a flag and
		// has no branch below.
		updateFlag(event.getPackageName(), event.getAction());
		try {
			if ("action_receive_new_service_message"
					.equals(event.getAction())) {
				// New-message actions follow one pattern: mark the category shown for the sender
				// package, set the show-float flag, enable auto login for the host app's own
				// package rather than the sender's, then show the float for the sender.
				FloatPrefs.setServiceShown(mAppContext, event.getPackageName(), true);
				FloatPrefs.setFlagShowFloat(mAppContext, event.getPackageName(), true);
				FloatPrefs.setAutoLogin(mAppContext,FloatWindowManager
								.getInstance().getAppPackageName(), true);
				FloatWindowManager.getInstance().showFloatFor(
						event.getPackageName());
			} else if ("action_receive_new_system_message"
					.equals(event.getAction())) {
				FloatPrefs.setMsgShown(mAppContext, event.getPackageName(), true);
				FloatPrefs.setFlagShowFloat(mAppContext, event.getPackageName(), true);
				FloatPrefs.setAutoLogin(mAppContext,FloatWindowManager
								.getInstance().getAppPackageName(), true);
				FloatWindowManager.getInstance().showFloatFor(
						event.getPackageName());
			} else if ("action_receive_new_benefit_message".equals(event.getAction())) {
				FloatPrefs.setFlagShowFloat(mAppContext, event.getPackageName(), true);
				FloatPrefs.setAutoLogin(mAppContext,FloatWindowManager
								.getInstance().getAppPackageName(), true);
				FloatWindowManager.getInstance().showFloatFor(
						event.getPackageName());
			}else if ("action_no_new_service_message"
					.equals(event.getAction())) {
				// The no-new actions only clear the persisted shown mark; they neither hide the
				// float nor touch the show-float flag.
				FloatPrefs.setServiceShown(mAppContext, event.getPackageName(), false);
			} else if ("action_no_new_system_message"
					.equals(event.getAction())) {
				FloatPrefs.setMsgShown(mAppContext, event.getPackageName(), false);
			} else if ("action_receive_new_paysale_message"
					.equals(event.getAction())) {
				FloatPrefs.setPaysaleShown(mAppContext, event.getPackageName(),
						true);
				FloatPrefs.setFlagShowFloat(mAppContext, event.getPackageName(), true);
				FloatPrefs.setAutoLogin(mAppContext,FloatWindowManager
								.getInstance().getAppPackageName(), true);
				FloatWindowManager.getInstance().showFloatFor(
						event.getPackageName());
			} else if ("action_receive_new_mygift_message"
					.equals(event.getAction())) {
				// A new gift message sets both the gift and the gift-more marks, matching the two
				// flags updateFlag sets for it, while each mark has its own no-new action to clear
				// it.
				FloatPrefs.setMygiftShown(mAppContext, event.getPackageName(),
						true);
				FloatPrefs.setMygiftMoreShown(mAppContext, event.getPackageName(),
						true);
				FloatPrefs.setFlagShowFloat(mAppContext, event.getPackageName(), true); 
				FloatPrefs.setAutoLogin(mAppContext,FloatWindowManager
								.getInstance().getAppPackageName(), true);
				FloatWindowManager.getInstance().showFloatFor(
						event.getPackageName());
			} else if ("action_no_new_paysale_message"
					.equals(event.getAction())) {
				FloatPrefs.setPaysaleShown(mAppContext, event.getPackageName(),
						false);
			} else if ("action_no_new_mygift_message"
					.equals(event.getAction())) {
				FloatPrefs
						.setMygiftShown(mAppContext, event.getPackageName(), false);
			} else if ("action_no_new_mygift_message_more"
					.equals(event.getAction())) { 
				FloatPrefs.setMygiftMoreShown(mAppContext, event.getPackageName(),
						false);
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
			SuspendLog.logException(TAG, ex);
		}
	}

	/**
	 * 根据消息事件更新标记值
	 * 
	 * @param packageName
	 * @param act
	 */
	private void updateFlag(String packageName, String act) {
		// Each action maps to one flag key, or two for a new gift message, and unknown actions
		// leave the map unchanged. Values are overwritten, so the latest event for a key wins.
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(act)) {
			return;
		}
		if ("action_receive_new_service_message".equals(act)) {
			// Keys are built as prefix plus qid, e.g. qid 42 gives "service42"; a null qid becomes
			// the text "null" through string concatenation.
			mMessageFlags.put("service" + getUid(),
					Boolean.valueOf(true));
		} else if ("action_receive_new_system_message"
				.equals(act)) {
			mMessageFlags.put("float_msg" + getUid(),
					Boolean.valueOf(true));
		} else if ("action_receive_new_strategy_message"
				.equals(act)) {
			mMessageFlags.put("float_guides",
					Boolean.valueOf(true));
		} else if ("action_no_new_service_message".equals(act)) {
			mMessageFlags.put("service" + getUid(),
					Boolean.valueOf(false));
		} else if ("action_no_new_system_message".equals(act)) {
			mMessageFlags.put("float_msg" + getUid(),
					Boolean.valueOf(false));
		} else if ("action_receive_new_paysale_message"
				.equals(act)) {
			mMessageFlags.put("wallet" + getUid(),
					Boolean.valueOf(true));
		} else if ("action_no_new_paysale_message".equals(act)) {
			mMessageFlags.put("wallet" + getUid(),
					Boolean.valueOf(false));
		} else if ("action_receive_new_mygift_message"
				.equals(act)) {
			mMessageFlags.put("gift" + getUid(),
					Boolean.valueOf(true));
			mMessageFlags.put("float_mygift_more"
					+ getUid(), Boolean.valueOf(true)); // 礼包中心消息点分离消息开关
		} else if ("action_no_new_mygift_message".equals(act)) {
			mMessageFlags.put("gift" + getUid(),
					Boolean.valueOf(false));
		} else if ("action_no_new_mygift_message_more"
				.equals(act)) {
			mMessageFlags.put("float_mygift_more" + getUid(),
					Boolean.valueOf(false));
		}
	}
}
