/*
 * Reports display and click statistics for the floating icon menu and turns a click on a menu
 * entry into an action: a live-room stat, the wallet page, the bulletin, or an explicit activity
 * launch. onFloatingIconClick stores the clicked entry in menuItem, and openWukong,
 * launchCurrentGame and the login callbacks read that field later, so they depend on a click
 * having set it first. The wallet and activity entries are gated on a login session. When the
 * session is incomplete, a login intent is dispatched through CryptoUtils, and its callback checks
 * the session again before going on.
 */
package com.qihoo.gamecenter.sdk.suspend.floatconfig;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.floatconfig.FloatInfoRequest.FloatInfoResponse;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.SuspendLocalService;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconListener;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ConfigEntity;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingMenuCallback implements FloatingIconListener {
	/**
	 * Holds the last clicked entry. A click whose objParam is not a ConfigEntity leaves the
	 * previous value in place.
	 */
	private ConfigEntity	menuItem;
	private final Context	context;
	/**
	 * Also sent as the "from" value in the wukong homepage stat events.
	 */
	private static final String TAG = "GameUnionFloatingIconCallbackImpl";
	/**
	 * KEY_PKG_NAME and KEY_PKG_QT are the extra keys that launchGame puts on the launch intent.
	 */
	public static final String KEY_PKG_NAME = "pkg_name";
	public static final String KEY_PKG_QT = "pkg_qt";
	public static final String KEY_MENU_CODE = "menu_code";

	public FloatingMenuCallback(Context context) {
		this.context = context;
	}

	/**
	 * 按事件类型上报菜单项的展示统计：
	 * [1]前4项（不超过5项时为全部）;<p>
	 * [4]超过5项时第4项以后的菜单项
	 * [5]浮窗菜单及全部菜单项
	 */
	@Override
	public void onMenuAction(int type) {
		// Type 1 reports the leading items: with 3 items all 3 are reported, with 5 all 5, and
		// with 7 only indices 0 to 3, because max drops to 4.
		if (1 == type) {
			List<ConfigEntity> mList = FloatWindowManager.getInstance().getMenuItems();
			SdkLog.logDebug(TAG, "mList is null : ", mList == null);
			if (mList != null && mList.size() > 0) {
				int max = mList.size();
				if (max > 5) {
					max = 4;
				}
				for (int i = 0; i < max; i++) {
					ConfigEntity configEntity = mList.get(i);
					FloatStat.report("360FloatSdk_show_after_click_" + configEntity.getKey(), configEntity.getName(), context);
				}
			}
		} else if (4 == type) {
			// Type 4 reports from index 4 onward, so 7 items give indices 4, 5 and 6. With 5 or
			// fewer items it returns, since type 1 has already reported all of them.
			List<ConfigEntity> mList = FloatWindowManager.getInstance().getMenuItems();
			if (mList != null && mList.size() > 0) {
				int max = mList.size();
				if (max <= 5) {
					return;
				} else {
					for (int i = 4; i < max; i++) {
						ConfigEntity configEntity = mList.get(i);
						FloatStat.report("360FloatSdk_show_after_click_" + configEntity.getKey(), configEntity.getName(), context);
					}
				}
			}
		} else if (5 == type) {
			FloatInfoResponse floatMenuConf = FloatWindowManager.getInstance().getMenuConf();
			// With no menu config, an empty icon URL is sent rather than skipping the event.
			String iconUrl = floatMenuConf != null ? floatMenuConf.iconUrl : "";
			HashMap<String, String> data = new HashMap<>();
			data.put("iconurl", iconUrl);
			StatHelper.onEventWithParams(context, "360sdk_support_base_floaticon_menu_show", data);
			StatHelper.onEventWithParams(context, EventNames.HOST_FLOATICON_MENU_SHOW, data);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("from", "base_icon");
			// Each menu show also counts as one icon click, tagged with from = base_icon.
			StatHelper.onEventWithParams(context, "360sdk_support_floaticon_click_total", hashMap);
			List<ConfigEntity> mList = FloatWindowManager.getInstance().getMenuItems();
			if (mList != null && mList.size() > 0) {
				int size = mList.size();
				SdkLog.logDebug(TAG, "mList size : " + size);
				// Each item yields two events, one named by its key and one shared total, and the
				// item's label is sent under "url".
				for (int i = 0; i < size; i++) {
					ConfigEntity configEntity = mList.get(i);
					String iconUrl1 = "";
					String label = "";
					if (configEntity != null) {
						iconUrl1 = configEntity.getMenuIcon();
						label = configEntity.getLabel();
					}
					HashMap<String, String> data1 = new HashMap<String, String>();
					data1.put("iconurl", iconUrl1);
					data1.put("url", label);
					StatHelper.onEventWithParams(context, "360sdk_support_base_floaticon_show_menu_item_" + configEntity.getKey(), data1);
					StatHelper.onEventWithParams(context, "360sdk_support_base_floaticon_show_menu_item_total", data1);
				}
			}
		}
	}

	/**
	 * When logged out, the game is launched from the login callback only if the session has become
	 * complete, so a cancelled login launches nothing. The Throwable catch keeps callback failures
	 * from reaching the dispatcher.
	 */
	void openActivityAfterLogin() {
		if (!isLoggedIn()) {
			final Intent i = new Intent();
			i.putExtra("function_code", 257);
			//判断是横竖屏
			final int orientation = context.getResources().getConfiguration().orientation;
			// Orientation goes out as a boolean that is true only for landscape, so square or
			// undefined counts as portrait.
			final boolean isLandScape = orientation == Configuration.ORIENTATION_LANDSCAPE;
			i.putExtra("screen_orientation", isLandScape);
			i.putExtra("is_in_sdk_call", true);
			CryptoUtils.dispatchIntent(context, i, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						if (isLoggedIn()) {
							launchCurrentGame();
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			});
		} else {
			launchCurrentGame();
		}
	}
	
	/**
	 * Follows the same login gate as openActivityAfterLogin but ends in openWalletPage.
	 */
	void openWalletAfterLogin() {
		if (!isLoggedIn()) {
			final Intent i = new Intent();
			i.putExtra("function_code", 257);
			//判断是横竖屏
			final int orientation = context.getResources().getConfiguration().orientation;
			final boolean isLandScape = orientation == Configuration.ORIENTATION_LANDSCAPE;
			i.putExtra("screen_orientation", isLandScape);
			i.putExtra("is_in_sdk_call", true);
			CryptoUtils.dispatchIntent(context, i, new IDispatcherCallback() {
				@Override
				public void onFinished(String data) {
					try {
						if (isLoggedIn()) {
							openWalletPage();
						}
					} catch(Throwable t) {
						t.printStackTrace();
					}
				}
			});
		} else {
			openWalletPage();
		}
	}

	protected boolean isLoggedIn() {
		String cookie, qid, token;
		cookie = LoginSession.getCookie();
		qid = LoginSession.getQid();
		token = LoginSession.getToken();
		// Logged in only when cookie, qid and token are all non-empty. Any null or empty value
		// counts as logged out.
		if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(qid) || TextUtils.isEmpty(token)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only records a stat event with the stored menu URL and opens nothing.
	 */
	protected void showWukongHomepage() {
		if (context == null) {
			return;
		}
		HashMap<String, String> data = new HashMap<>();
		data.put("from", TAG);
		data.put("url", FloatPrefs.getWukongMenuUrl(context));
		StatHelper.onEventWithParams(context, "360sdk_wukong_homepage_show", data);
	}

	/**
	 * Starts ContainerActivity inside the host's own package, passing one "params" extra whose
	 * JSON holds the orientation flag and a nested params object with function_code 1030 and empty
	 * url, app_name and sms.
	 */
	protected void openWalletPage() {
		if (context == null) {
			SuspendLog.info(TAG, "ivalided context. ");
			return;
		}
		HashMap<String, String> data = new HashMap<>();
		data.put("from", TAG);
		data.put("wallet", "wallet");
		StatHelper.onEventWithParams(context, "360sdk_wukong_homepage_show", data);
		JSONObject jsonObject = null;
		try {
			try {
				JSONObject paramsJson = new JSONObject();
				paramsJson.put("function_code", 1030);
				paramsJson.put("url", "");
				paramsJson.put("app_name", "");
				paramsJson.put("sms", "");
				jsonObject = new JSONObject();
				//判断是横竖屏
				final int orientation1 = context.getResources().getConfiguration().orientation;
				final boolean isLandScape = orientation1 == Configuration.ORIENTATION_LANDSCAPE;
				jsonObject.put("screen_orientation", isLandScape);
				jsonObject.put("params", paramsJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			SuspendLog.info(TAG, "JSON:[" + jsonObject.toString() + "]");
			SuspendLog.info(TAG, " paramJson:[" + jsonObject.toString() + "]");
			Intent intent = new Intent();
			// The new-task flag is needed because the context may not be an Activity, and Android
			// refuses to start an activity from a non-Activity context without it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("params", jsonObject.toString());
			intent.setComponent(new ComponentName(context.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
			context.startActivity(intent);
		} catch (Exception e) {
			// A launch failure, such as an unresolved component, is printed and swallowed, so the
			// menu click does not crash the caller.
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the clicked item's label as the room id for the stat, then clears the live-shown flag
	 * stored under the item's name and sets the remind flag.
	 */
	protected void openWukong() {
		if (context == null) {
			return;
		}
		String roomId = menuItem.getLabel();
		HashMap<String, String> data = new HashMap<>();
		data.put("from", TAG);
		data.put("roomid", roomId);
		StatHelper.onEventWithParams(context, "360sdk_wukong_homepage_show", data);
		SuspendLog.info(TAG, "[openWukong] roomId=" + roomId);
		FloatPrefs.setLiveShown(context, menuItem.getName(), false);
		FloatPrefs.setRemindFlag(context, true);
	}
	
	@Override
	public void onFloatingIconClick(FloatMenuItem menuData) {
		// Clicks with no context or no menu data are ignored.
		if (context == null || menuData == null) {
			return;
		}
		if (menuData.objParam != null && menuData.objParam instanceof ConfigEntity) {
			menuItem = (ConfigEntity) menuData.objParam;
		} else {
			SuspendLog.info(TAG, "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
			return;
		}
		boolean isNetworkOn = CryptoUtils.isNetworkAvailable(context);
		// 如果当前网络环境不通，只允许跳转到闹钟页面
		if (!("float_setting".equals(menuItem.getKey()))) {
			// The test asks whether the literal "alarm_clock" ends with the key. The key
			// "alarm_clock" passes offline, and so does any suffix of it.
			if (!isNetworkOn && !("alarm_clock").endsWith(menuItem.getKey())) {
				ToastUtil.showToastAt(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
				return;
			}
			String menuIcon = "";
			String onclick = "";
			if (menuItem != null) {
				menuIcon = menuItem.getMenuIcon();
				onclick = menuItem.getLabel();
			}
			
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("iconurl", menuIcon);
			data.put("url", onclick);
			StatHelper.onEventWithParams(context, "360sdk_support_base_floaticon_click_menu_item_" + menuItem.getKey(), data);
			// 统计菜单项点击总数
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("from", menuItem.getKey());
			hashMap.put("iconurl", menuIcon);
			StatHelper.onEventWithParams(context, "360sdk_support_base_floaticon_click_menu_item_total", hashMap);
			// Clicking the personal entry clears its shown flag under the item's name. A
			// RemoteException from the prefs call is printed and the click goes on.
			if ("float_personal".equals(menuItem.getKey())) {
				try {
					// 个人中心被点击，重置标记
					FloatPrefs.setPersonalShown(context, this.menuItem.getName(), false);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			// 按菜单项类型跳转
			if ("float_live".compareToIgnoreCase(menuItem.getKey()) == 0) {
				openWukong();
			} else if ("float_wallet".equals(menuItem.getKey())) {
				openWalletAfterLogin();
			} else if ("float_board".equals(menuItem.getKey())) {
				BulletinPrefetcher.getInstance().showBulletin(context, "fuchuang");
			} else if ("float_activity".compareToIgnoreCase(menuItem.getKey()) == 0) {
				openActivityAfterLogin();
				
				HashMap<String, String> data1 = new HashMap<String, String>();
				// This login-entrance stat is recorded on every activity click, whether or not a
				// login was actually needed.
				data1.put("ent_source", "浮窗调用登录-活动");
				StatHelper.onEventWithParams(context, "360sdk_login_entrance", data1);
			} else {

				launchCurrentGame();
			}
			// Reached for every key except float_setting and the offline rejections.
			FloatStat.report("360FloatSdk_click_" + menuItem.getKey(), menuItem.getName(), context);
		}
	}

	/**
	 * Builds the launch JSON from the orientation flag and the item's param string, parsed as an
	 * object, or "" when that string is empty. For example, itemParam {"a":1} gives
	 * {"screen_orientation":false,"params":{"a":1}} in portrait. A parse failure is printed and
	 * leaves params out.
	 */
	void launchCurrentGame() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			final int orientation2 = context.getResources().getConfiguration().orientation;
			final boolean isLandScape = orientation2 == Configuration.ORIENTATION_LANDSCAPE;
			json.put("screen_orientation", isLandScape);
			json.put("params", TextUtils.isEmpty(menuItem.getItemParam()) ? "" : new JSONObject(menuItem.getItemParam()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SuspendLog.info(TAG, "JSON:[" + json.toString() + "]");
		try {
			// The item's name becomes the pkg_name extra, while onclick and activityName name the
			// component that is started.
			launchGame(this.menuItem.getName(), this.menuItem.getOnclick(), this.menuItem.getActivityName(), json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts the given activity in a new task with no extras.
	 */
	public void startComponent(String targetPackageName, String targetActivityName) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setComponent(new ComponentName(targetPackageName, targetActivityName));
		context.startActivity(intent);
	}
	
	public void launchGame(String packageName, String onclick, String activityName, String paramJson) {
		// Returns silently if the extra package, the component package or the class is empty.
		// paramJson itself may be empty.
		if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(onclick) || TextUtils.isEmpty(activityName)) {
			return;
		}
		SuspendLog.info(TAG, "packgename:[" + packageName + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("params", paramJson);
		intent.putExtra(KEY_PKG_NAME, packageName);
		// The app id comes from SuspendLocalService and travels under KEY_PKG_QT next to the
		// package name.
		intent.putExtra(KEY_PKG_QT, SuspendLocalService.getInstance(context).getAppId());
		intent.setComponent(new ComponentName(onclick, activityName));
		context.startActivity(intent);
	}
}
