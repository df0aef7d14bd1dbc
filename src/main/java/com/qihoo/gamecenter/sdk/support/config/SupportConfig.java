/*
 * Holds process-wide static state for the SDK's quit dialog and support entries, filled by
 * asynchronous network tasks, plus getters over preference-stored user settings. prefetch runs
 * UserConfigTask and writes flags and intervals into preferences, which the hasShow* and interval
 * getters read back with defaults. fetchQuitConfig and fetchAds each reset cacheDir, newsCacheDir
 * and adsLoaded, then start a task whose callback fills the quit fields and starts image
 * downloads. A failed fetch does not clear fields set by an earlier success, so readers should
 * check isAdsLoaded first; both fetch methods write the same directory fields, so the last call
 * decides them.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.login.realname.SDCardConfigManager;
import com.qihoo.gamecenter.sdk.support.task2.DownloadImageTask;
import com.qihoo.gamecenter.sdk.support.task2.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.task2.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.task2.UserConfigTask;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportConfig {
	private static final String TAG = "SupportConfig";

	/**
	 * 联网拉取到的广告类型
	 */
	private static String adType = "default";
	/**
	 * 联网拉取到的广告中图片缓存到本地的目录
	 */
	private static String cacheDir = "";
	/**
	 * 联网拉取到的广告的图片URL
	 */
	private static String quitPicUrl = "";
	/**
	 * 联网拉取到的新闻中图片缓存到本地的目录
	 */
	private static String newsCacheDir = "";
	/**
	 * 联网拉取到的广告的真正的推广链接
	 */
	private static String quitUrl;
	/**
	 * 联网拉取到的广告链接
	 */
	private static String adUrl;
	/**
	 * 是否已经成功请求获取过广告的的标记
	 */
	private static boolean adsLoaded;
	/**
	 * 联网拉取到的退出弹窗公告列表
	 */
	private static String[] quitImageUrls;

	/**
	 * Only setQuitCode writes this; neither fetch method touches it.
	 */
	private static String quitCode;
	/**联网拉取到的客服信息*/
	private static String requestMessage;
	/**退出弹窗的按钮文字*/
	private static String quitTitle;
	/**
	 * Filled by fetchQuitConfig from the item's button URL, falling back to its main URL when that
	 * is empty.
	 */
	private static String quitSubTitle;
	/**
	 * Filled by fetchQuitConfig from the shown item's room id.
	 */
	private static String quitDesc;

	/**联网拉取到的广告新闻列表*/
	private static QuitAdsTask.NewsItem[] newsItems;
	/**
	 * The item after the one being shown, chosen by fetchQuitConfig's rotation; saveQuitState
	 * persists it so the next fetch starts from it.
	 */
	private static QuitInfoTask.QuitInfoItem currentQuitInfo;

	public static QuitAdsTask.NewsItem[] getNewsItems(){
		return newsItems;
	}
	public static String getNewsCacheDir(){
		return newsCacheDir;
	}

	/**
	 * Writes under the same keys fetchQuitConfig reads, so calling this after a fetch advances the
	 * rotation by one item; nothing is written while no fetch has succeeded.
	 */
	public static void saveQuitState(Context context)
	{
		if (currentQuitInfo != null) {
			PreferenceUtils.putString(context, "quit_show_activity_id", currentQuitInfo.getId());
			PreferenceUtils.putInt(context, "quit_show_current_weight", currentQuitInfo.getWeight());
		}
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	public static String getQuitPicUrl() {
		return quitPicUrl;
	}

	public static String getQuitCode()
	{
		return quitCode;
	}

	public static String getQuitSubTitle()
	{
		return quitSubTitle;
	}
	public static String getQuitTitle()
	{
		return quitTitle;
	}
	public static String getQuitDesc()
	{
		return quitDesc;
	}

	/**
	 * 获取广告拉取成功的标记
	 * 
	 * @return 设置好的标记
	 */
	public static boolean isAdsLoaded() {
		return adsLoaded;
	}

	public static String getRequestMessage(){
		return requestMessage;
	}

	public static String getAdUrl() {
		return adUrl;
	}

	public static String getAdType() {
		return adType;
	}

	public static String getQuitUrl() {
		return quitUrl;
	}

	public static String[] getQuitImageUrls() {
		return quitImageUrls;
	}

	public static void setQuitCode(String code)
	{
		quitCode = code;
	}

	public static boolean hasShowService(Context context) {
		// Defaults to true until prefetch has stored a value.
		return PreferenceUtils.getBoolean(context, "has_show_service", true);
	}

	public static void setAdsLoaded(boolean loaded) {
		adsLoaded = loaded;
	}

	public static HashMap<String, String> getDeeplinkWhitelist(Context context) {
		// Expects a JSON array of objects with "scheme" and "package"; returns null when nothing
		// is stored.
		String whitelistJson = PreferenceUtils.getString3(context, "deeplink_white_list", "");

		if (TextUtils.isEmpty(whitelistJson)) {
			return null;
		}
		HashMap<String, String> deeplinkWhitelist = new HashMap<String, String>();
		SdkLog.logDebug(TAG, "getDeeplinkWhitelist:", whitelistJson);
		try {
			JSONArray array = new JSONArray(whitelistJson);
			int len = array.length();
			// Declared outside the loop, so an item missing a key reuses the previous item's
			// value: [{"scheme":"a","package":"p"},{"scheme":"b"}] gives a->p and b->p.
			String scheme = "";
			String pkg = "";
			for (int i = 0; i < len; i++) {
				JSONObject item = array.getJSONObject(i);
				if (item.has("scheme")) {
					scheme = item.optString("scheme");
				}
				if (item.has("package")) {
					pkg = item.optString("package");
				}
				SdkLog.logDebug(TAG, "scheme: ", FileUtils.toLogText(scheme), ",pkgName:", FileUtils.toLogText(pkg));
				// Entries with an empty scheme or package are skipped; a repeated scheme keeps the
				// later package.
				if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pkg)){
					deeplinkWhitelist.put(scheme, pkg);
				}
			}
		} catch (JSONException e) {
			// Entries parsed before the malformed element are kept and the partial map is
			// returned.
			SdkLog.logError(TAG, e);
		}
		return deeplinkWhitelist;
	}

	public static final String KEFU_URL = "https://h5.kefu.example/?src=sdk";
	
	private static final String BBS_URL = "http://bbs.forum.example/forum-1163-1.html";

	public static String getKefuUrl(Context context) {
		// A stored "kefu_url" overrides the built-in address.
		return PreferenceUtils.getString3(context, "kefu_url", KEFU_URL);
	}

	public static int getMessageMaxInterval(Context context) {
		int maxI = PreferenceUtils.getInt2(context, "message_max_interval");
		// A stored zero is treated as unset and falls back to 15 * 60 * 1000 = 900000.
		return maxI == 0 ? 15 * 60 * 1000 : maxI;
	}

	public static int getMessageMinInterval(Context context) {
		int minI = PreferenceUtils.getInt2(context, "message_min_interval");
		// Same rule as the maximum, with a fallback of 10 * 60 * 1000 = 600000.
		return minI == 0 ? 10 * 60 * 1000 : minI;
	}

	public static boolean hasShowBbs(Context context) {
		return PreferenceUtils.getBoolean(context, "has_show_bbs", true);
	}

	public static boolean hasShowMemoryClear(Context context) {
		return PreferenceUtils.getBoolean(context, "has_show_memory_clear", true);
	}

	public static boolean hasShowMessage(Context context) {
		return PreferenceUtils.getBoolean(context, "has_show_message", true);
	}

	
	public static String getBbsUrl(Context context) {
		return PreferenceUtils.getString3(context, "bbs_url", BBS_URL);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////   从配置中心拉取配置时需要用到的类和方法    ////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 拉取用户配置并保存到本地
	 * @param context
	 * @param qid	为空时不发起请求
	 * @param needCache
	 * @param dispatcherCallback	成功时回调原始数据，失败时回调null
	 */
	public static void prefetch(final Context context, final String qid, boolean needCache, final IDispatcherCallback dispatcherCallback) {
		SdkLog.logDebug(TAG, "doPrefetch, qid=" + qid);
		// An empty qid returns without invoking dispatcherCallback at all, so a caller waiting on
		// it gets no reply.
		if( TextUtils.isEmpty(qid)){
			return;
		}

		UserConfigTask userConfigTask = new UserConfigTask(context, new BaseTask.ResponseCallback<UserConfigTask.UserConfig>(){
			@Override
			public void onResponse(int resultCode, String msg, UserConfigTask.UserConfig userConfig) {
				if (resultCode == 0 && userConfig != null) {
					if(dispatcherCallback != null){
						// The callback runs before the preferences below are written, so getters
						// called inside it still see the old values.
						dispatcherCallback.onFinished(userConfig.getRawJson());
					}
					// Each key here is the one read by the matching getter above.
					PreferenceUtils.putBoolean(context, "has_show_message", userConfig.isShowMessage());
					PreferenceUtils.putInt(context, "message_min_interval", userConfig.getMinInterval());
					PreferenceUtils.putInt(context, "message_max_interval", userConfig.getMaxInterval());
					PreferenceUtils.putBoolean(context, "has_show_memory_clear", userConfig.isShowMemoryClear());
					PreferenceUtils.putBoolean(context, "has_show_service", userConfig.isShowPayService());
					PreferenceUtils.putBoolean(context, "has_show_bbs", userConfig.isShowBBS());
					PreferenceUtils.putBoolean(context, "pay_pwd_limit_switch", userConfig.isLimitSwitch());
					PreferenceUtils.putInt(context, "pay_pwd_switch", userConfig.getHasMobilePwd());
					PreferenceUtils.putInt(context, "qcoin_pwd_switch", userConfig.getHasQcoinPwd());
					PreferenceUtils.putLong(context, "pay_pwd_limit", userConfig.getCreditVerifyAmount());
				} else {
					if(dispatcherCallback != null){
						dispatcherCallback.onFinished(null);
					}
				}
			}
		});
		userConfigTask.execute(qid);
	}

	/**
	 * 拉取退出弹窗的配置，并轮换当前展示的条目
	 */
	public static void fetchQuitConfig(final Context context) {
		// Under this toggle no request is made and every quit field keeps its previous value.
		if(QhSdkToggle.getInstance().isDudai()){
			return;
		}

		final String targetDir;
		// More than 1048576 bytes free on the SD card picks the external cache folder, otherwise
		// the internal files dir; both end in QuitView/<md5 of package name>, and the news dir is
		// the same path plus "_news".
		if (StorageUtils.getSdCardAvailableSize() > 1048576L) {
			targetDir = SDCardConfigManager.getExternalCacheFolder(context)
					+ File.separator + "QuitView" + File.separator
					+ StringUtils.md5Hex(context.getPackageName());
		} else {
			targetDir = context.getFilesDir()
					+ File.separator + "QuitView" + File.separator
					+ StringUtils.md5Hex(context.getPackageName());
		}
		cacheDir = targetDir + "";
		newsCacheDir = targetDir + "_news";
		// Cleared before the request so isAdsLoaded reads false until the callback succeeds.
		adsLoaded = false;

		QuitInfoTask quitInfoTask = new QuitInfoTask(context, new BaseTask.ResponseCallback<QuitInfoTask.QuitInfoResult>(){

			@Override
			public void onResponse(int resultCode, String msg, QuitInfoTask.QuitInfoResult result) {
				// Success needs a result with error code 0 and at least one item; resultCode is
				// not checked.
				if (result != null && result.getErrorCode() == 0 && result.getItems().size() > 0) {
					adsLoaded = true;
					List<QuitInfoTask.QuitInfoItem> items = result.getItems();
					int size = items.size();
					QuitInfoTask.QuitInfoItem currentInfo = null;
					// Rotation: with items [A,B,C] and B stored, currentInfo is B and
					// currentQuitInfo is C; if the stored id and weight match no item, A is used.
					String currentId = PreferenceUtils.getString2(context, "quit_show_activity_id");
					int currentWeight = PreferenceUtils.getInt2(context, "quit_show_current_weight");
					SdkLog.logDebug(TAG, "本地current currentID："
							+ (TextUtils.isEmpty(currentId) ? "null" : currentId));
					SdkLog.logDebug(TAG, "本地current currentWeight：" + currentWeight);
					if (TextUtils.isEmpty(currentId)) {
						currentInfo = items.get(0);
					} else {
						for (QuitInfoTask.QuitInfoItem quitInfo : items) {
							SdkLog.logDebug(TAG, "quitInfo.getWeight:"
									+ quitInfo.getWeight());
							// With several matches the loop keeps the last one.
							if ((currentId.equals(quitInfo.getId()))
									&& (currentWeight == quitInfo.getWeight())) {
								currentInfo = quitInfo;
							}
						}
					}
					if (currentInfo == null) {
						currentInfo = items.get(0);
					}
					// A single item is both shown and next.
					if (size == 1) {
						currentQuitInfo = currentInfo;
					} else {
						int index = items.indexOf(currentInfo);
						if (index == size - 1) {
							currentQuitInfo = items.get(0);
						} else {
							currentQuitInfo = items.get(index + 1);
						}
					}
					// Stores the item being shown, not the next one; the rotation only advances
					// when saveQuitState writes currentQuitInfo.
					PreferenceUtils.putString(context, "quit_show_activity_id",
							currentInfo.getId());
					PreferenceUtils.putInt(context, "quit_show_current_weight",
							currentInfo.getWeight());

					// The fields below come from currentInfo, so the dialog shows the stored item
					// while currentQuitInfo waits for the next round.
					adType = currentInfo.getType();
					quitUrl = currentInfo.getUrl();
					adUrl = currentInfo.getUrl();
					quitImageUrls = currentInfo.getNotices();
					quitTitle = currentInfo.getBtnTxt();
					quitSubTitle = TextUtils.isEmpty(currentInfo.getBtnUrl()) ? currentInfo.getUrl()
							: currentInfo.getBtnUrl();
					quitDesc = currentInfo.getRoomId();

					// An empty picture leaves quitPicUrl at its earlier value.
					if (!TextUtils.isEmpty(currentInfo.getPic())) {
						downloadPic(currentInfo.getPic(), cacheDir);
						quitPicUrl = currentInfo.getPic();
					}
					// The customer-service text is taken on success and also on a failed result
					// that is not null.
					requestMessage = result.getCustomerService();
				} else {
					adsLoaded = false;
					if (result != null) {
						requestMessage = result.getCustomerService();
					}
				}
				SdkLog.logDebug(TAG, "sGetAdsSuccess :" + adsLoaded
						+ " [doGetGCQuit  callback]");
			}


			// cacheDir is read when the callback runs, so a fetch started in between sends the
			// image to that fetch's directory.
			public void downloadPic(String picUrl, String picPath) {
				if (TextUtils.isEmpty(picUrl)) {
					return;
				}
				SdkLog.logDebug(TAG, new Object[] { "quit window picture Path: ",
						picPath });

				DownloadImageTask downloadImageTask = new DownloadImageTask(
						context);
				downloadImageTask.execute(new String[] { picUrl, picPath });
			}
		});

		// The task is started with one empty-string parameter.
		quitInfoTask.execute("");

	}

	public static void fetchAds(final Context context, String page, boolean check) {
		// Unlike fetchQuitConfig, the path has no QuitView segment, the internal fallback is the
		// cache dir rather than the files dir, and there is no toggle check.
		final String targetDir;
		if (StorageUtils.getSdCardAvailableSize() > 1048576L) {
			targetDir = SDCardConfigManager.getExternalCacheFolder(context)
					+ File.separator + StringUtils.md5Hex(context.getPackageName());
		} else {
			targetDir = context.getCacheDir()
					+ File.separator + StringUtils.md5Hex(context.getPackageName());
		}

		cacheDir = targetDir + "";
		newsCacheDir = targetDir + "_news";
		adsLoaded = false;

		QuitAdsTask quitAdsTask = new QuitAdsTask(context, new BaseTask.ResponseCallback<QuitAdsTask.QuitAdsResult>() {

			@Override
			public void onResponse(int resultCode, String msg, QuitAdsTask.QuitAdsResult result) {
				// A window type other than "pic" or "news" still sets adType and adsLoaded but
				// leaves quitUrl, adUrl and newsItems unchanged.
				if (result != null && result.isSuccess()) {
					adsLoaded = true;
					adType = result.getWindowType();
					if ("pic".equals(adType)) {
						downloadPic(result.getWindowPic(), cacheDir);
						quitUrl = result.getPicDirect();
						adUrl = result.getBbsUrl();
					} else if ("news".equals(adType)) {
						// A "pic" result leaves newsItems from an earlier "news" result in place.
						downloadPic(result.getWindowPic(), newsCacheDir);
						adUrl = result.getBbsUrl();
						newsItems = result.getNews();
					}
				} else {
					adsLoaded = false;
				}
				SdkLog.logDebug(TAG, "sGetAdsSuccess :" + adsLoaded
						+ " [doGetGCAds  callback]");
			}
			
			public void downloadPic(String picUrl, String picPath) {
				if (TextUtils.isEmpty(picUrl)) {
					return;
				}
				SdkLog.logDebug(TAG, new Object[] { "quit window picture Path: ",
						picPath });

				DownloadImageTask downloadImageTask = new DownloadImageTask(
						context);
				downloadImageTask.execute(new String[] { picUrl, picPath });
			}
		});

		// check is sent as the string "true" or "false".
		quitAdsTask.execute(page, check+"");
	}
	
}
