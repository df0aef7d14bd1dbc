/*
 * Checks whether the MD5 hex of a given string appears as a line in the asset file
 * dudai_res/dudai_ff.json and, if it does, stores that hash through DudaiPrefs. Each showTips call
 * first clears DudaiPrefs, so a stored tip lasts only until the next call, and a call that finds
 * no match leaves nothing stored. The asset directory listing and the parsed line set are cached
 * in static fields once loaded and reused; an empty cache is loaded again.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TipsManager {
	private static final String TAG = "dd_ff";

	private static final String RES_DIR = "dudai_res";
	private static final String TIPS_FILE = "dudai_ff.json";
	private static final String TIPS_PATH = RES_DIR + File.separator + TIPS_FILE;

	private static HashMap<String, String> tipsMap = null;
	private static List<String> resList = null;

	/**
	 * Reads the file as one entry per line, not as JSON: each non-empty line, with any leading BOM
	 * and surrounding whitespace removed, becomes both key and value. On error the trace is
	 * printed and the lines read so far are returned.
	 */
	private static HashMap<String, String> readTipsMap(Context context, String path) {
		HashMap<String, String> tmp = new HashMap<String, String>();
		if (context == null || TextUtils.isEmpty(path)) {
			return tmp;
		}

		try {
			InputStreamReader isr = new InputStreamReader(context.getResources().getAssets().open(path));
			BufferedReader br = new BufferedReader(isr);
			String line = "";
			while ((line = br.readLine()) != null) {
				if (!TextUtils.isEmpty(line)) {
					// 先去掉文件的UTF-8头,再去掉字符串中的空白字符
					if (line.startsWith("\uFEFF")) {
						line = line.substring(1);
					}
					line = line.trim();
					tmp.put(line, line);
				}
			}
			isr.close();
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tmp;
	}

	/**
	 * Lists RES_DIR once and caches the result; an empty listing is fetched again on later calls,
	 * so a directory that was empty at first is picked up once it has files. Returns false when
	 * the contains check throws.
	 */
	private static boolean isResExist(Context context, String res) {
		SdkLog.logDebug(TAG, "========isResExist========" + res);
		if (resList == null) {
			resList = new ArrayList<String>();
			try {
				resList = Arrays.asList(context.getAssets().list(RES_DIR));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (resList.size() <= 0) {
			try {
				resList = Arrays.asList(context.getAssets().list(RES_DIR));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (resList != null) {
			SdkLog.logDebug(TAG, "========resList size========" + resList.size());
		}

		try {
			return resList.contains(res);
		} catch (Exception e) {
		}

		return false;
	}

	public static void showTips(Context context, String tips) {
		SdkLog.logDebug(TAG, "tips:" + tips);

		// Clearing comes before the input checks, so even an empty tips string wipes the
		// previously stored tip.
		DudaiPrefs.clearAll(context);
		if (context == null || TextUtils.isEmpty(tips)) {
			return;
		}

		// Lines in the asset file must hold the MD5 hex of the tip text, because the lookup
		// compares hashes, not raw text.
		tips = StringUtils.md5Hex(tips);
		SdkLog.logDebug(TAG, "new tips:" + tips);
		if (TextUtils.isEmpty(tips)) {
			return;
		}
		if (!isResExist(context, TIPS_FILE)) {
			return;
		}
		// Loads again when the cache is empty, so an earlier failed or empty read is retried on
		// the next call.
		if (tipsMap == null || tipsMap.isEmpty()) {
			tipsMap = new HashMap<String, String>();
			tipsMap.putAll(readTipsMap(context, TIPS_PATH));
		}
		if (!tipsMap.containsKey(tips)) {
			return;
		}

		DudaiPrefs.setTip(context, tips);
		SdkLog.logDebug(TAG, "new tips2222:" + DudaiPrefs.getTip(context));
	}
}
