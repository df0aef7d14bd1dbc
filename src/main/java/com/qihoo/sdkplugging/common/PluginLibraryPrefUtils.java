package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;

import java.util.ArrayList;

/**
 * 插件库的本地记录：云控下发的推送异常机型列表，以及强制更新多次失败后记下的主插件版本号
 */
public class PluginLibraryPrefUtils {
	private static final String PREFS_NAME = "qihoo_plugin_library";
	private static final String KEY_PUSH_MODELS = "push_unusual_models";
	private static final String KEY_PLUGIN_DOWN_FREQUENCY = "plugin_down_frequency";

	/**
	 * 没有记录时为 -1，不会与任何插件版本号相同
	 */
	public static final int NO_FREQUENCY = -1;

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 机型列表以 PluggingConfig.PUSH_SEP_STRING 分隔保存
	 */
	public static void setPushModelsList2Prefs(Context ctx, ArrayList<String> models) {
		if (ctx == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (models != null) {
			for (String model : models) {
				if (TextUtils.isEmpty(model)) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append(PluggingConfig.PUSH_SEP_STRING);
				}
				sb.append(model);
			}
		}
		getPrefs(ctx).edit().putString(KEY_PUSH_MODELS, sb.toString()).apply();
	}

	/**
	 * 没有保存过时返回 null
	 */
	public static ArrayList<String> getPushUnusuaList(Context ctx) {
		if (ctx == null) {
			return null;
		}
		String saved = getPrefs(ctx).getString(KEY_PUSH_MODELS, null);
		if (saved == null) {
			return null;
		}
		ArrayList<String> models = new ArrayList<String>();
		for (String model : TextUtils.split(saved, PluggingConfig.PUSH_SEP_STRING)) {
			if (!TextUtils.isEmpty(model)) {
				models.add(model);
			}
		}
		return models;
	}

	public static int getPluginDownFrequency(Context ctx) {
		return getPrefs(ctx).getInt(KEY_PLUGIN_DOWN_FREQUENCY, NO_FREQUENCY);
	}

	public static void setPluginDownFrequency(Context ctx, int pluginVersion) {
		getPrefs(ctx).edit().putInt(KEY_PLUGIN_DOWN_FREQUENCY, pluginVersion).apply();
	}
}
