package com.qihoo.gamecenter.sdk.login.plugin.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONArray;

/**
 * 登录相关的云控配置。
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";

    /** DomainHostConfigUpdateTask 把开启酷云登录的渠道列表存在这个配置文件的 channels 下 */
    private static final String COOLCLOUD_CONFIG_FILE = "coolcloud_config";
    private static final String KEY_CHANNELS = "channels";

    private static final ConfigManager INSTANCE = new ConfigManager();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * 游戏的渠道在服务端下发的酷云渠道列表里时，登录走酷云账号体系（不做无界面的静默登录）。
     */
    public boolean isCoolCloudEnabled() {
        Context context = LoginStat.getAppContext();
        if (context == null) {
            return false;
        }
        String channels = PreferenceUtils.getStringInFile(context, KEY_CHANNELS, "", COOLCLOUD_CONFIG_FILE);
        if (TextUtils.isEmpty(channels)) {
            return false;
        }
        String channel = FileUtils.getChannel(context);
        try {
            JSONArray array = new JSONArray(channels);
            for (int i = 0; i < array.length(); i++) {
                if (TextUtils.equals(channel, array.optString(i))) {
                    return true;
                }
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "parse coolcloud channels error!", e);
        }
        return false;
    }
}
