/*
 * Parses the JSON that the server returns at game init and stores each setting. Settings go to
 * preferences, to SwitchUtils as 1/0 flags, to PluginPrefs, and to LoginLogicConfigHelper. When
 * update_type asks for it, the update check starts, and a non-empty package list is handed to
 * PackageHelper. Each step writes its value at once. A failure partway through therefore leaves
 * the earlier settings saved and the later ones unchanged.
 */
package com.qihoo.gamecenter.sdk.support.init;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.SwitchUtils;
import com.qihoo.gamecenter.sdk.login.logic.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.gamecenter.sdk.support.update.UpdateManager;
import com.qihoo.gamecenter.sdk.support.utils.PackageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerInitParser {

    private final static String TAG = "GameInit";

    /**
     * 解析初始化接口返回的json，并把各项配置保存下来
     *
     * @param activity
     * @param httpString
     */
    public static void parseInitResponse(Activity activity, String httpString) {
        // A null activity returns before anything is stored.
        if (activity == null) {
            SdkLog.logDebug(TAG, "【parseResJson】  context  is null,so return. ");
            return;
        }

        // A null or empty response leaves all previously stored settings untouched.
        if (TextUtils.isEmpty(httpString))
            return;

        try {
            SdkLog.logDebug(TAG, "httpResult.content: ", httpString);
            // The raw text is saved before parsing, so even malformed JSON is stored before the
            // JSONObject constructor throws into the catch below.
            PreferenceUtils.putString(activity, "game_base_init_data_json", httpString);
            JSONObject object = new JSONObject(httpString);
            String qt_cookie_group = "";
            // String concatenation turns a missing array into the text "null". A present array
            // becomes its JSON text, for example ["a.com"].
            qt_cookie_group += object.optJSONArray("qtWhiteList");  //转为  string string
            SdkLog.logDebug(TAG, "cookie域名云控白名单 :", qt_cookie_group);
            PreferenceUtils.putString(activity, "qtWhiteList", qt_cookie_group);

            // When these registration flags are absent they default to enabled, while the wechat,
            // qq, weibo and agreement flags further down default to disabled.
            boolean bReguper_sim = object.optBoolean("register_sim_up", true);
            boolean bReguper_sim_down = object.optBoolean("register_sim_down", true);
            boolean bReguper_random = object.optBoolean("register_random", true);
            SwitchUtils.setPhonePwdOpen(activity, object.optBoolean("register_user_pwd", true) ? 1 : 0);

            // Absent register_sim_type defaults to 1 and absent register_no_sim_type to 0. The
            // setters below treat only 0 as true, so by default the SIM case is false and the
            // no-SIM case is true.
            int bQuickRegisterRandomAccountSim = object.optInt("register_sim_type", 1);

            int bQuickRegisterRandomAccountNoSim = object.optInt("register_no_sim_type", 0);

            // Each boolean is stored as 1 or 0. The log line reads it back with default 0, which
            // shows what was actually saved.
            SwitchUtils.setOnekeyOpen(activity, bReguper_sim ? 1 : 0);
            SdkLog.logDebug(TAG, "pluginOnekeyLogin=", (SwitchUtils.getOnekeyOpen(activity, 0)));
            SwitchUtils.setDownloginOpen(activity, bReguper_sim_down ? 1 : 0);
            SdkLog.logDebug(TAG, "pluginDownLogin=", (SwitchUtils.getDownloginOpen(activity, 0)));
            SwitchUtils.setRandomOpen(activity, bReguper_random ? 1 : 0);
            SdkLog.logDebug(TAG, "pluginRegWithRandom=", (SwitchUtils.getRandomOpen(activity, 0)));

            boolean wechatLogin = object.optBoolean("register_wechat", false);
            SwitchUtils.setWechatOpen(activity, wechatLogin ? 1 : 0);
            SdkLog.logDebug(TAG, "wechalogin=", (SwitchUtils.getWechatOpen(activity, 0)));

            String pid = object.optString("wechat_appid");
            if (TextUtils.isEmpty(pid))
                pid = "";

            PluginPrefs.savePluginString(activity, "share_weixin_appid", pid);

            boolean qq = object.optBoolean("register_qq", false);
            SwitchUtils.setQqOpen(activity, qq ? 1 : 0);
            SdkLog.logDebug(TAG, "register_qq" + " =", (SwitchUtils.getQqOpen(activity, 0)));

            boolean weibo = object.optBoolean("register_weibo", false);
            SwitchUtils.setWeiboOpen(activity, weibo ? 1 : 0);
            SdkLog.logDebug(TAG, "register_weibo" + " =", (SwitchUtils.getWeiboOpen(activity, 0)));

            boolean stati = object.optBoolean("register_agreement", false);
            SwitchUtils.setAgreementOpen(activity, stati ? 1 : 0);
            SdkLog.logDebug(TAG, "register_agreement" + " =", (SwitchUtils.getAgreementOpen(activity, 0)));
            SdkLog.logDebug("654okhttp", "register_agreement" + ":" + stati);

            // The fallback URL is used only when the qiku key is absent.
            String url = object.optString("qiku", "http://passport.handset.example/update/game.html");
            // 监控开关目前只读取，不使用
            object.optBoolean("monitor_activity", true);
            object.optBoolean("monitor_webview", false);
            boolean outAdShow = object.optBoolean("out_ad_show", false);
            // 从网络配置里读取出广告显示设置
            PreferenceUtils.putBoolean(activity, "out_ad_show", outAdShow);

            String greeting = object.optString("welcome_copy", "");
            SdkLog.logDebug(TAG, "greeting=", greeting);
            LoginLogicConfigHelper.setLoginSuccessTips(activity, greeting);

            LoginLogicConfigHelper.setQiKuLoginUrl(activity, url);
            // One-key login is passed the same register_sim_up value that setOnekeyOpen stored
            // above.
            LoginLogicConfigHelper.setOneKeyLoginOff(activity, bReguper_sim ? true : false);
            LoginLogicConfigHelper.setQuickRegisterRandomAccountSim(activity, bQuickRegisterRandomAccountSim == 0 ? true : false);
            LoginLogicConfigHelper.setQuickRegisterRandomAccountNoSim(activity, bQuickRegisterRandomAccountNoSim == 0 ? true : false);
            //sms_number
            String outUpLineNumber;
            // The has() check means a key that is present is used as sent, even if it is empty.
            // Only a missing key falls back to the default number.
            if (object.has("sms_number"))
                outUpLineNumber = object.optString("sms_number");
            else
                outUpLineNumber = "106900000000000";
            LoginLogicConfigHelper.setUplineNumber(activity, outUpLineNumber);
            SdkLog.logDebug("PHONE_NUMBER", "number=", LoginLogicConfigHelper.getUplineNumber(activity, "0"));
            // With 0 or a missing value, the update check is skipped. Any non-zero value starts
            // it, and only 2 passes true, so 1 gives checkUpdate(activity, false) and 2 gives
            // checkUpdate(activity, true).
            int game_update = object.optInt("update_type", 0);
            SdkLog.logDebug(TAG, "----------------------game_update=" + game_update);
            if (game_update != 0) {
                SdkLog.logDebug(TAG, "before update:game_update=" + game_update);
                UpdateManager.getInstance().checkUpdate(activity, 2 == game_update);
            }
            // optString returns these defaults only when a key is absent. A key that is present
            // but empty skips the saves below and keeps the earlier stored URL.
            String kefu_url = object.optString("kefu", "https://h5.service.example/?src=sdk");
            String bbs_url = object.optString("bbs", "http://bbs.forum.example/forum-1163-1.html");

            // 保存论坛和客服的配置
            if(!TextUtils.isEmpty(bbs_url)) {
                PreferenceUtils.putString(activity, "bbs_url", bbs_url);
                SdkLog.logDebug(TAG, "saved bbsUrl [" + bbs_url + "] into preference.");
            }

            if(!TextUtils.isEmpty(kefu_url)) {
                PreferenceUtils.putString(activity, "kefu_url", kefu_url);
                SdkLog.logDebug(TAG, "saved kefuUrl [" + kefu_url + "] into preference.");
            }
            // 保存拉起第三方跳转应用的链接
            if (object.has("deep_link")) {
                // getJSONArray throws when deep_link is not an array. That jumps to the catch and
                // skips the packages step.
                JSONArray deeplinkArray = object.getJSONArray("deep_link");
                PreferenceUtils.putString(activity, "deeplink_white_list", deeplinkArray == null ? "" : deeplinkArray.toString());
                SdkLog.logDebug(TAG, "saved deeplinkArray [" + (deeplinkArray == null ? "" : deeplinkArray.toString()) + "] into preference.");
            }
            // 保存支持的应用数据
            if (object.has("packages")) {
                JSONArray packages = object.getJSONArray("packages");
                // An empty array does not call updatePackages. Each element goes through
                // optString, so a non-string entry is stored in its string form.
                if (packages != null && packages.length() > 0) {
                    String[] packageArray = new String[packages.length()];
                    int len = packages.length();
                    for (int i = 0; i < len; i++) {
                        packageArray[i] = packages.optString(i);
                    }
                    new PackageHelper().updatePackages(packageArray, activity);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logError(TAG, "parse server ret error: ", e);
        }
    }
}
