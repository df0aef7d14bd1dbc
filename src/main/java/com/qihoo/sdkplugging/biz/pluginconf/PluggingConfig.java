/*
 * Turns the plugin configuration JSON sent by the server into a PluggingConfig. The config holds
 * plugin download entries, sidebar tab lists, a link whitelist, real-name and login/pay routing
 * switches and several UI flags. getPluginConfigFromLocal reads the last stored network string
 * through PluggingUtils and parses it with the snake_case parser. It then clears every entry's
 * upgrade flag and reports an analytics event, falling back to a default instance when nothing
 * usable is stored. The two static parsers read the same concepts under two key schemes
 * (snake_case with booleans, and camelCase with 0/1 integers). Both return null on empty or
 * unparsable input and record the raw string and its source only on success.
 */
package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.utils.SafeJsonUtils;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Field initializers are the values a caller sees when no config was stored or the parse failed.
 * Some of them differ from what a parser writes when a key is absent, so a missing key and a
 * missing config are not the same thing.
 */
public class PluggingConfig {
	
	//侧边栏tab类型ID

	public static final int SUB_LOCKER_MAX_VIEW_ID = 23;
	/**
	 * Tab types 8, 9 and 10 are kept only when the entry carries a non-empty url; without one the
	 * parsers skip them with continue.
	 */
	public static final int SUB_LOCKER_VIEW_ID_WEBVIEW_1 = 8;
	public static final int SUB_LOCKER_VIEW_ID_WEBVIEW_2 = 9;
	public static final int SUB_LOCKER_VIEW_ID_WEBVIEW_3 = 10;
	
	/**
	 * Five seconds in milliseconds, used when the login or pay log timeout keys are missing.
	 */
	public static final int LOGIN_PAY_TIMEOUT = 5 * 1000;
	/**
	 * Bit 0 of the ab_test value means login runs in the plugin (1), and bit 1 means pay runs in
	 * the plugin (2). The parsers test the same bits with literal numbers.
	 */
	private static final int DO_LOGIN_IN_PLUGIN = 0x1;
	private static final int DO_PAY_IN_PLUGIN = 0x1 << 1;
	

	
	//插件的运营配置
	public static class DownLoadPluginItem {
		/**
		 * Both parsers default the id and version to 0 when their keys are missing.
		 */
		public int pluginId = 0;
		public int pluginVersion = 0;
		public String downloadUrl = "";
		public String md5 = "";
		public boolean isUpgrade = false;
		/**
		 * In the snake_case schema this is the inverse of plugin_status, so a missing
		 * plugin_status reads as closed.
		 */
		public boolean isClose = false;
		/**
		 * Defaults differ by schema: a missing key gives true in the snake_case parser and false
		 * in the camelCase one.
		 */
		public boolean isPreLoad = false;
		public int upgradeStatus = 0;
		public int signCheck = 0;
		/**
		 * Only the snake_case parser sets the force-upgrade flag and its retry count.
		 */
		public boolean isForceUpdate = false;
		public int forceDownCtns = 0;
	}
	/**
	 * Entries keep the JSON array order; array elements that are not objects are skipped rather
	 * than failing the parse.
	 */
	public ArrayList<DownLoadPluginItem> mDownPluginList = new ArrayList<DownLoadPluginItem>();
	
	
	/**
	 * Both parsers write 2 here when the sidebar default key is missing, matching this
	 * initializer.
	 */
	public int mDefaultSidebar = 2;
	public static final String PUSH_SEP_STRING = "#";
	//网络数据
	public String mNetConfString = null;
	//网络数据来源
	public int mNetConfStrFrom = 1;
	/**
	 * Filled with optString, so a missing key yields an empty string, not null.
	 */
	public String mHmyFileName = null;
	
	/**
	 * The initializer is 3, but either parser writes 0 when its authentication key is absent.
	 */
	public int mSmzConf = 3;
	public int mPaySmzConfig = 0;
	
	/**
	 * Overwritten only when register_guest_pay_login is present, so otherwise it keeps false.
	 */
	public boolean mGuestPayForceLogin = false; 	//游客注册支付一起登录
	
	public boolean mRegisterISPSimUp = false; 	//注册时让用户输入手机号
	
	public boolean mForceBindPhone = false;       //首次支付前,强制绑定手机号
	/**
	 * No shown parser writes this field, so it stays null.
	 */
	public String mISPAutoLoginArg = null;
    /**
     * The four operator auto-login values are read from the isp_autologin_arg object by the
     * snake_case parser only.
     */
    public String mIspaulnCtAppkey = null;
    public String mIspaulnCtAppId = null;
    public String mIspaulnCmAppkey = null;
    public String mIspaulnCmAppId = null;
	
	//Tab个数的列表
	public MainPluginTabItem mEnterImage = new MainPluginTabItem();  //悬浮窗的中间按钮
	/**
	 * Main tab row, holding at most five automatic entries plus, in the snake_case schema, the
	 * "更多" tab itself.
	 */
	public ArrayList<MainPluginTabItem> mTabItemList = new ArrayList<PluggingConfig.MainPluginTabItem>();
	/**
	 * Overflow tabs that did not fit in the main row, in JSON order.
	 */
	public ArrayList<MainPluginTabItem> mMoreTabItemList = new ArrayList<PluggingConfig.MainPluginTabItem>();
	/**
	 * Whitelisted links, with empty strings filtered out; getHookWhilteList exposes this list.
	 */
	public ArrayList<String> mNetHttpList = new ArrayList<String>();
	
	//是否可以取到手机号
	public boolean mCanGetPhoneNum = true;
	//开启时是否弹出悬浮窗 0为不弹出，1为弹出，默认是弹出
	public boolean mCanShowFloatWnd = true; 
	/**
	 * Filled from the push model key when it is present, even with nothing in it. Only when the
	 * key is absent do the parsers add two built-in entries.
	 */
	public ArrayList<String> mPushUnusualModelList = new ArrayList<String>();
	
	//是否在插件中执行登陆和支付
	public int mDoPayInPlugin = 1;
	/**
	 * Set to 1 through the constant; the ab_test bits can overwrite it with 0 or 1.
	 */
	public int mDoLoginInPlugin = DO_LOGIN_IN_PLUGIN;
	/**
	 * Changed only when realname_plugin_switch exists, and only by the snake_case parser.
	 */
	public int mDoRealNameInPlugin = 1;
	
	/**
	 * These personal-center switches default to true both here and in the parser when their keys
	 * are missing.
	 */
	public boolean mPersonal_hide_float = true;//个人中心悬浮球隐藏
	public boolean mPersonal_switch_account = true;//个人中心切换账号
	public boolean mPersonal_security_center = true;//个人中心安全中心
	public String mPersonal_security_center_link = "";//安全中心地址链接
	/**
	 * The field starts at 0, but the snake_case parser writes 1 when activity_occasion is missing.
	 */
	public int mActivity_occasion = 0;//活动启动场景

	
	/**
	 * Both timeouts stay in milliseconds as delivered by the server and fall back to
	 * LOGIN_PAY_TIMEOUT.
	 */
	public int mLoginLogTimeout = LOGIN_PAY_TIMEOUT;
	public int mPayLogTimeout = LOGIN_PAY_TIMEOUT;
	
	/**
	 * Only the snake_case parser reads the privacy keys; a missing version stays null because null
	 * is passed as the fallback.
	 */
	public boolean isPrivacyPolicy = false;//是否显示隐私政策
	public String privacy_policy_version = null;//隐私政策版本号

    // for plugin socket connect
    public ArrayList<String> mSocketIpArray = new ArrayList<String>();
	
	/**
	 * Never returns null. A stored but unparsable string and a missing string both end in a fresh
	 * default instance and the same "new conf" analytics event.
	 */
	public static PluggingConfig getPluginConfigFromLocal(Context cxt) {
		String pluginNetDataLocalStr = PluggingUtils.getPluginNetDataToLocal(cxt);
		if (!TextUtils.isEmpty(pluginNetDataLocalStr)) {
			// Stored data is always read with the snake_case parser, and 2 marks the local origin.
			PluggingConfig pluginConf = getPluginConfigFromString_From620(pluginNetDataLocalStr, 2);
			if (pluginConf != null) {
				//获取到的插件配置发现插件下载标志一直存在,为了下次启动不重复下载,执行重置操作
				if (pluginConf.mDownPluginList != null && pluginConf.mDownPluginList.size() > 0) {
					for (int i = 0; i < pluginConf.mDownPluginList.size(); i++) {
						DownLoadPluginItem downPluginItem = pluginConf.mDownPluginList.get(i);
						if (downPluginItem != null) {
							// Clearing isUpgrade on every reloaded entry stops a stale upgrade
							// flag from triggering the same download again on the next start.
							downPluginItem.isUpgrade = false;
						}
					}
				}
				HashMap<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("conf_str", pluginConf.mNetConfString);
				// Reports that the config came from local storage and attaches the raw string.
				LoginStat.onEvent(cxt, EventNames.H590_PLUGIN_CONF_LOCAL, paramMap);
				SdkLog.logDebug("ApkPluggingManager", "从本地存储的上次初始化插件网络数据中解析出了插件配置");
				return pluginConf;
			} else {
				SdkLog.logDebug("ApkPluggingManager", "本地存储的上次初始化插件网络数据是错误的");
				LoginStat.onEvent(cxt, EventNames.H590_PLUGIN_CONF_NEW, null);
				return new PluggingConfig();
			}
		} else {
			SdkLog.logDebug("ApkPluggingManager", "本地没有存储上次初始化插件网络数据");
			LoginStat.onEvent(cxt, EventNames.H590_PLUGIN_CONF_NEW, null);
			return new PluggingConfig();
		}

	}
	
	/**
	 * Parses the snake_case schema. It returns null for null or empty input and for any parse
	 * error, so callers must null-check the result.
	 */
	public static PluggingConfig getPluginConfigFromString_From620(String pluginConStr, int from) {
		if (pluginConStr != null && pluginConStr.length() > 0) {
			PluggingConfig pluginConf = new PluggingConfig();
			try {
				JSONObject rootObj = new JSONObject(pluginConStr);
				JSONArray pluginJsonArray = rootObj.optJSONArray("plugin");
				if (pluginJsonArray != null && pluginJsonArray.length() > 0) {
					for (int i = 0; i < pluginJsonArray.length(); i++) {
						JSONObject tmpObj = pluginJsonArray.optJSONObject(i);
						if (tmpObj != null) {
							DownLoadPluginItem item = new DownLoadPluginItem();
							item.md5 = tmpObj.optString("plugin_md5");
							item.pluginId = tmpObj.optInt("module_id", 0);
							item.downloadUrl = tmpObj.optString("plugin_url");
							item.pluginVersion = tmpObj.optInt("version", 0);
							item.isUpgrade = tmpObj.optBoolean("is_upgrade", false);
							// plugin_status true means the plugin is open; a false or missing
							// status marks it closed.
							item.isClose = tmpObj.optBoolean("plugin_status", false) ? false: true;
							item.signCheck = tmpObj.optInt("sign_check", 0);
							item.isPreLoad = tmpObj.optBoolean("is_preLoad", true) ? true: false;
							item.isForceUpdate = tmpObj.optBoolean("force_upgrade", false); //强制更新
							item.forceDownCtns = tmpObj.optInt("force_upgrade_try_times", 0); //强制更新次数
							pluginConf.mDownPluginList.add(item);
						}
					}
				}
				
				//tab列表 begin
				boolean hasMove = false;
                JSONArray tabJsonArray = rootObj.optJSONArray("side_bar");
                if (tabJsonArray != null && tabJsonArray.length() > 0) {
                    // Fresh lists replace the initializer lists whenever side_bar has entries.
                    pluginConf.mTabItemList = new ArrayList<MainPluginTabItem>();
                    pluginConf.mMoreTabItemList = new ArrayList<MainPluginTabItem>();
                    for (int i = 0; i < tabJsonArray.length(); i++) {
                        JSONObject tmpObj = tabJsonArray.optJSONObject(i);
                        if (tmpObj != null) {
                            MainPluginTabItem item = new MainPluginTabItem();
                            item.tabId = tmpObj.optInt("type", 0);
                            item.imageUrl = tmpObj.optString("normal_image");
                            item.imageUrlSel = tmpObj.optString("select_image");
                            item.tabName = tmpObj.optString("name");
                            item.openUrl = tmpObj.optString("url");
                            item.redPointCtns = tmpObj.optBoolean("red_point", false)? 1:0;
                            item.urlFullScreen = tmpObj.optBoolean("is_full_screen", false);
                            item.roomId = tmpObj.optString("roomId");
                            // Applies the type filter first, then the webview-url rule, and only
                            // then places the tab.
                            if (item.tabId <= PluggingConfig.SUB_LOCKER_MAX_VIEW_ID) {
                                if (item.tabId == PluggingConfig.SUB_LOCKER_VIEW_ID_WEBVIEW_1
                                        || item.tabId == PluggingConfig.SUB_LOCKER_VIEW_ID_WEBVIEW_2
                                        || item.tabId == PluggingConfig.SUB_LOCKER_VIEW_ID_WEBVIEW_3) {
                                    if (item.openUrl != null && item.openUrl.length() > 0) {
                                        // 类型8，9，10等webview tab有url时保留
                                    } else {
                                        continue;
                                    }
                                }
                                // The tab named "更多" stays in the main row and switches all later
                                // tabs into the overflow list. Example: A, B, 更多, C, D gives main
                                // [A, B, 更多] and overflow [C, D]. Without that tab, seven tabs
                                // give five in the main row and two in overflow.
                                if (!TextUtils.isEmpty(item.tabName) && item.tabName.equals("更多")) {
                                    pluginConf.mTabItemList.add(item);
                                    // 更多按钮之后的按钮都需要放置在更多弹窗中
                                    hasMove = true;
                                } else if (hasMove) {
                                    // 已经存在更多按钮，当前按钮放入更多弹窗中
                                    pluginConf.mMoreTabItemList.add(item);
                                } else if (pluginConf.mTabItemList.size() >= 5) {
                                    pluginConf.mMoreTabItemList.add(item);
                                } else {
                                    pluginConf.mTabItemList.add(item);
                                }
                            }
                        }
                    }
                }
                //tab列表 end
				
				JSONArray urlArray = rootObj.optJSONArray("link_white_list");
				// Non-string elements become empty strings through optString and are dropped by
				// the length check.
				if (urlArray != null && urlArray.length() > 0) {
					for (int i = 0; i < urlArray.length(); i++) {
						String urlStr = urlArray.optString(i);
						if (urlStr != null && urlStr.length() > 0) {
							pluginConf.mNetHttpList.add(urlStr);
						}
					}
				}
				
				// Missing authentication keys become 0, overriding the field initializers.
				pluginConf.mSmzConf = rootObj.optInt("authentication_login", 0);
				pluginConf.mPaySmzConfig = rootObj.optInt("authentication_pay", 0);
				if(rootObj.has("register_guest_pay_login")){
				    pluginConf.mGuestPayForceLogin = rootObj.optBoolean("register_guest_pay_login", false);
				}
				if(rootObj.has("realname_plugin_switch")) {
				    // Falls back to 1 only when the key exists but holds a non-integer value.
				    pluginConf.mDoRealNameInPlugin = rootObj.optInt("realname_plugin_switch", 1);
				}
				SdkLog.logDebug("main_query_antandition", "云控字段展示：pluginConf.mGuestPayForceLogin:" + pluginConf.mGuestPayForceLogin + ",pluginConf.mDoRealNameInPlugin:" + pluginConf.mDoRealNameInPlugin );
				
				// ispauln auto login args
				JSONObject ispaulnArgJsonObject = SafeJsonUtils.optJsonObject(rootObj, "isp_autologin_arg");
			    // The four values are read through SafeJsonUtils from the possibly absent
			    // isp_autologin_arg object.
			    pluginConf.mIspaulnCtAppId = SafeJsonUtils.optString(ispaulnArgJsonObject, "ispauln_ct_appid");
			    pluginConf.mIspaulnCtAppkey = SafeJsonUtils.optString(ispaulnArgJsonObject, "ispauln_ct_appkey");
			    pluginConf.mIspaulnCmAppId = SafeJsonUtils.optString(ispaulnArgJsonObject, "ispauln_cm_appid");
			    pluginConf.mIspaulnCmAppkey = SafeJsonUtils.optString(ispaulnArgJsonObject, "ispauln_cm_appkey");
			    
			    pluginConf.mActivity_occasion = rootObj.optInt("activity_occasion", 1);//活动启动场景
			    pluginConf.mPersonal_hide_float = rootObj.optBoolean("personal_hide_float", true);//个人中心悬浮球隐藏
			    pluginConf.mPersonal_switch_account = rootObj.optBoolean("personal_switch_account", true);//个人中心切换账号
			    pluginConf.mPersonal_security_center = rootObj.optBoolean("personal_security_center", true);//个人中心安全中心

                //安全中心地址链接
                String link = rootObj.optString("personal_security_center_link", "http://account.example/profile/accountCheck?src=mpc_yxhezi_and_#appid#&show_index=0&hide_back=1");

			    // A missing key stores the built-in default link, which still carries its #appid#
			    // token; this class does not replace it.
			    pluginConf.mPersonal_security_center_link = link;//安全中心地址链接
				
				pluginConf.mEnterImage.imageUrl = rootObj.optString("float_icon");
				// optBoolean without a fallback gives false when float_switch is missing, unlike
				// the initializer, which is true.
				pluginConf.mCanShowFloatWnd = rootObj.optBoolean("float_switch");
				
				pluginConf.mDefaultSidebar = rootObj.optInt("default_sidebar", 2);
				pluginConf.mHmyFileName = rootObj.optString("haima_cloud");
				
				// LOGIN_PAY_TIMEOUT is static, so reaching it through the instance reads the same
				// 5000 constant.
				pluginConf.mLoginLogTimeout = rootObj.optInt("loginL_log_time", pluginConf.LOGIN_PAY_TIMEOUT);
				pluginConf.mPayLogTimeout = rootObj.optInt("pay_log_time", pluginConf.LOGIN_PAY_TIMEOUT);

				pluginConf.isPrivacyPolicy = rootObj.optBoolean("privacy_policy", false);//是否显示隐私政策
				pluginConf.privacy_policy_version = rootObj.optString("privacy_policy_version", null);//隐私政策版本号
				
				//abTest
				if(rootObj.has("ab_test")) {
				    // The bits of ab_test decide routing. For example, 3 sets login and pay to 1,
				    // 1 sets only login, 2 sets only pay, and 0 sets both to 0. Without the key,
				    // both keep their initial value of 1.
				    int abTestConfig = rootObj.optInt("ab_test", 0x3);
				    if(abTestConfig == 0) {
				        pluginConf.mDoLoginInPlugin = 0;
				        pluginConf.mDoPayInPlugin = 0;
				    }
				    if((0x1 & abTestConfig) == 0x1 ) {
				        pluginConf.mDoLoginInPlugin = 1;
				    } else {
				        pluginConf.mDoLoginInPlugin = 0;
				    }
				    if ((2 & abTestConfig) == 2) {
				        pluginConf.mDoPayInPlugin = 1;
				    } else {
				        pluginConf.mDoPayInPlugin = 0;
				    }
				    	
				}
				SdkLog.logDebug("pluginConf.mDoPayInPlugin", pluginConf.mDoPayInPlugin, "");
				SdkLog.logDebug("pluginConf.mDoLoginInPlugin", pluginConf.mDoLoginInPlugin);
				// A present but empty push_phone_model array leaves the list empty; only an absent
				// key adds the two built-in entries.
				if(rootObj.has("push_phone_model")) {
				    JSONArray jsonArray = rootObj.optJSONArray("push_phone_model");
				    if (jsonArray != null && jsonArray.length() > 0) {
				        for (int i = 0; i < jsonArray.length(); i++) {
				            String phoneStr = jsonArray.optString(i);
				            if (phoneStr != null && phoneStr.length() > 0) {
				                pluginConf.mPushUnusualModelList.add(phoneStr);
				            }
				        }
				    }
				} else {
				    pluginConf.mPushUnusualModelList.add("OPPO R9");
				    pluginConf.mPushUnusualModelList.add("mha-al00");
				}
				
                // Logs the whole root object, including any operator app keys it contains.
                SdkLog.logDebug("socket_ips", "INIT RESULT:"+rootObj.toString());
				// parse for socket ips
				if(rootObj.has("socket_ips")) {
				    JSONArray jsonArray = rootObj.optJSONArray("socket_ips");
				    if (jsonArray != null && jsonArray.length() > 0) {
				        for (int i = 0; i < jsonArray.length(); i++) {
				            String ipStr = jsonArray.optString(i);
				            if (ipStr != null && ipStr.length() > 0) {
				                pluginConf.mSocketIpArray.add(ipStr);
				            }
				        }
				    }
				} 
				// The source and the raw string are assigned last, so a half-parsed object is
				// never returned with them set.
				pluginConf.mNetConfStrFrom = from;
				pluginConf.mNetConfString = pluginConStr;
				return pluginConf;
			} catch (Throwable e) {
				SdkLog.logError("getPluginConfigFromString_From620", e.toString());
				e.printStackTrace();
				ApkPluggingManager
						.setInitErrorInfo("JSON解析异常-1：【"
								+ pluginConStr + "】【" + e.toString() + "】");
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Parses the camelCase schema, where flags are 0/1 integers and only the value 1 counts as
	 * true. It has no "更多" handling and does not read the real-name, operator, personal-center,
	 * privacy or socket keys. It fills mCanGetPhoneNum, which the other parser leaves untouched.
	 */
	public static PluggingConfig getPluginConfigFromString_End610(String pluginConStr, int from) {
		if (pluginConStr != null && pluginConStr.length() > 0) {
			PluggingConfig pluginConf = new PluggingConfig();
			try {
				JSONObject rootObj = new JSONObject(pluginConStr);
				JSONArray pluginJsonArray = rootObj.optJSONArray("plugin");
				if (pluginJsonArray != null && pluginJsonArray.length() > 0) {
					for (int i = 0; i < pluginJsonArray.length(); i++) {
						JSONObject tmpObj = pluginJsonArray.optJSONObject(i);
						if (tmpObj != null) {
							DownLoadPluginItem item = new DownLoadPluginItem();
							item.md5 = tmpObj.optString("md5");
							item.pluginId = tmpObj.optInt("moduleId", 0);
							item.downloadUrl = tmpObj.optString("url");
							item.pluginVersion = tmpObj.optInt("version", 0);
							// Any value other than 1, such as 2, reads as false.
							item.isUpgrade = tmpObj.optInt("isUpgrade", 0) == 1 ? true: false;
							item.isClose = tmpObj.optInt("isClose", 0) == 1 ? true: false;
							item.signCheck = tmpObj.optInt("signCheck", 0);
							item.isPreLoad = tmpObj.optInt("isPreLoad", 0) == 1 ? true: false;
							
							pluginConf.mDownPluginList.add(item);
						}
					}
				}
				
				//tab列表 begin
                JSONArray tabJsonArray = rootObj.optJSONArray("sidebar");
                if (tabJsonArray != null && tabJsonArray.length() > 0) {
                    for (int i = 0; i < tabJsonArray.length(); i++) {
                        JSONObject tmpObj = tabJsonArray.optJSONObject(i);
                        if (tmpObj != null) {
                            MainPluginTabItem item = new MainPluginTabItem();
                            item.tabId = tmpObj.optInt("type", 0);
                            item.imageUrl = tmpObj.optString("normalImage");
                            item.imageUrlSel = tmpObj.optString("selectedImage");
                            item.tabName = tmpObj.optString("name");
                            item.openUrl = tmpObj.optString("url");
                            item.redPointCtns = tmpObj.optInt("redPoint", 0);
                            item.urlFullScreen = tmpObj.optInt("isFullScreen", 0) == 1 ? true
                                    : false;
                            item.roomId = tmpObj.optString("roomId");
                            
                            if (item.tabId <= PluggingConfig.SUB_LOCKER_MAX_VIEW_ID) {
                                if (item.tabId == PluggingConfig.SUB_LOCKER_VIEW_ID_WEBVIEW_1
                                        || item.tabId == PluggingConfig.SUB_LOCKER_VIEW_ID_WEBVIEW_2
                                        || item.tabId == PluggingConfig.SUB_LOCKER_VIEW_ID_WEBVIEW_3) {
                                    if (item.openUrl != null && item.openUrl.length() > 0) {
                                        // 类型8，9，10等webview tab有url时保留
                                    } else {
                                        continue;
                                    }
                                }
                                // Fills the main row first: the first five kept tabs go into it
                                // and the rest into overflow.
                                if (pluginConf.mTabItemList.size() < 5) {
                                    pluginConf.mTabItemList.add(item);
                                } else {
                                    pluginConf.mMoreTabItemList.add(item);
                                }
                            }
                        }
                    }
                }
                //tab列表 end
				
				JSONArray urlArray = rootObj.optJSONArray("linkWhiteList");
				if (urlArray != null && urlArray.length() > 0) {
					for (int i = 0; i < urlArray.length(); i++) {
						String urlStr = urlArray.optString(i);
						if (urlStr != null && urlStr.length() > 0) {
							pluginConf.mNetHttpList.add(urlStr);
						}
					}
				}
				
				pluginConf.mSmzConf = rootObj.optInt("authentication", 0);
				pluginConf.mPaySmzConfig = rootObj.optInt("payAuthentication", 0);
				// Defaults to false when isGetNumber is missing, although the field initializer is
				// true.
				pluginConf.mCanGetPhoneNum = rootObj.optInt("isGetNumber",0) == 1 ? true: false;
				
				pluginConf.mEnterImage.imageUrl = rootObj.optString("suspensionIcon");
				// A missing isDisplaySuspension reads as 1, so the floating window stays enabled.
				pluginConf.mCanShowFloatWnd = (rootObj.optInt("isDisplaySuspension", 1) == 1) ? true: false;
				
				pluginConf.mDefaultSidebar = rootObj.optInt("defaultSidebar", 2);
				pluginConf.mHmyFileName = rootObj.optString("htmlGameFile");
				
				pluginConf.mLoginLogTimeout = rootObj.optInt("loginLogTime", pluginConf.LOGIN_PAY_TIMEOUT);
				pluginConf.mPayLogTimeout = rootObj.optInt("payLogTime", pluginConf.LOGIN_PAY_TIMEOUT);
				
				//abTest
				if(rootObj.has("abTest")) {
				    // Same bit decoding as the snake_case parser: bit 0 controls login and bit 1
				    // controls pay.
				    int abTestConfig = rootObj.optInt("abTest", 0x3);
				    if(abTestConfig == 0) {
				        pluginConf.mDoLoginInPlugin = 0;
				        pluginConf.mDoPayInPlugin = 0;
				    }
				    if((0x1 & abTestConfig) == 0x1 ) {
				        pluginConf.mDoLoginInPlugin = 1;
				    } else {
				        pluginConf.mDoLoginInPlugin = 0;
				    }
				    if ((2 & abTestConfig) == 2) {
				        pluginConf.mDoPayInPlugin = 1;
				    } else {
				        pluginConf.mDoPayInPlugin = 0;
				    }
				    	
				}
				SdkLog.logDebug("pluginConf.mDoPayInPlugin", pluginConf.mDoPayInPlugin, "");
				SdkLog.logDebug("pluginConf.mDoLoginInPlugin", pluginConf.mDoLoginInPlugin);
				if(rootObj.has("pushPhoneModel")) {
				    JSONArray jsonArray = rootObj.optJSONArray("pushPhoneModel");
				    if (jsonArray != null && jsonArray.length() > 0) {
				        for (int i = 0; i < jsonArray.length(); i++) {
				            String phoneStr = jsonArray.optString(i);
				            if (phoneStr != null && phoneStr.length() > 0) {
				                pluginConf.mPushUnusualModelList.add(phoneStr);
				            }
				        }
				    }
				} else {
				    pluginConf.mPushUnusualModelList.add("OPPO R9");
				    pluginConf.mPushUnusualModelList.add("mha-al00");
				}
				// As in the other parser, these are set only after all fields parsed.
				pluginConf.mNetConfStrFrom = from;
				pluginConf.mNetConfString = pluginConStr;
				return pluginConf;
			} catch (Throwable e) {
				// Logs under this parser's name and records a "-2" tagged init error with the raw
				// input.
				SdkLog.logError("getPluginConfigFromString_End610", e.toString());
				e.printStackTrace();
				ApkPluggingManager
						.setInitErrorInfo("JSON解析异常-2：【"
								+ pluginConStr + "】【" + e.toString() + "】");
				return null;
			}
		}
		return null;
	}

	/**
	 * Returns mNetHttpList itself, so any change a caller makes to the list changes this config.
	 */
	public ArrayList<String> getHookWhilteList() {
		return mNetHttpList;
	}
	
	/**
	 * 主插件tab页的配置
	 *
	 */
	public static class MainPluginTabItem {
		//唯一标识，确保和服务器数据一致
		public int tabId = 0; 
		/**
		 * Neither parser leaves this null: optString gives an empty string when the name key is
		 * missing.
		 */
		public String tabName = null; 
		public String imageUrl = ""; 
		public String imageUrlSel = "";  
		/**
		 * Neither parser sets the drawables; they start null and only code outside the parsers can
		 * fill them.
		 */
		public Drawable netImage = null; 
		public Drawable netSelImage = null; 
		
		//如果服务器没有给图标，则设置其他默认图标
		public int defaultImage = 0;
		/**
		 * The default image ids start at 0 and are not set by either parser.
		 */
		public int defaultSelImage = 0;
		public int bigDefaultImage = 0;
		public int bigDefaultSelImage = 0;
		
		/**
		 * Holds 0 or 1 from the snake_case boolean, but the raw integer from the camelCase
		 * redPoint key.
		 */
		public int redPointCtns = 0;
		public String openUrl = null;
		/**
		 * Set from is_full_screen or from isFullScreen equal to 1, depending on the schema.
		 */
		public boolean urlFullScreen = false;
		public String roomId = null;

		/**
		 * Lists every field, including the drawables and default image ids, for logging.
		 */
		@Override
		public String toString() {
			return "MainPluginTabItem [tabId=" + tabId + ", tabName=" + tabName + ", imageUrl="
					+ imageUrl + ", imageUrlSel=" + imageUrlSel + ", netImage=" + netImage
					+ ", netSelImage=" + netSelImage + ", defaultImage=" + defaultImage
					+ ", defaultSelImage=" + defaultSelImage + ", bigDefaultImage="
					+ bigDefaultImage + ", bigDefaultSelImage=" + bigDefaultSelImage
					+ ", redPointCtns=" + redPointCtns + ", openUrl=" + openUrl + ", urlFullScreen="
					+ urlFullScreen + ", roomId=" + roomId + "]";
		}
	}
}
