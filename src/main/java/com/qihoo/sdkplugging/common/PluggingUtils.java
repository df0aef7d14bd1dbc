/*
 * Static helpers for the plugin loader. They build paths under the app's internal files directory
 * for the cached server reply and for downloaded and installed plugin archives, creating folders
 * as needed. They also read and write that reply, and answer checks on orientation, API level,
 * network and whether the device model starts with a listed prefix. The path helpers return an
 * empty string and the reply reader returns null instead of throwing, so callers test the result.
 */
package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;

import java.io.File;
import java.util.ArrayList;

public class PluggingUtils {
	private static final String TAG = "PluggingUtils";
	
	private static final String PLUGIN_APK_PATH = "qihoo_plugin_apk";//存放插件APK
	private static final String DOWN_PLUGIN_APK_PATH = "qihoo_plugin_apk_down";//存放下载下来的插件APK
	private static final String DOWN_PLUGIN_OTHER = "qihoo_plugin_other";//存放其他
	/**
	 * Name of the cached server reply inside the other-data folder; the reader and the writer
	 * below both build the same path from it.
	 */
	private static final String PLUGIN_CONFIG_FILE = "pnd620.data";
	
	/**
	 * Returns the text written by savePluginNetDataToLocal, or null when the context is null, the
	 * file is absent or reading throws (the error is logged).
	 */
	public static String getPluginNetDataToLocal(Context ctx) {
		String result = null;
		try{

			if(ctx == null){
				return result;
			}
			String savePath = ctx.getFilesDir().getAbsolutePath() + File.separator + PluggingUtils.DOWN_PLUGIN_OTHER + File.separator + PluggingUtils.PLUGIN_CONFIG_FILE;
			File file = new File(savePath);
			if(!file.exists()){
				return null;
			}
			
			result = FileUtils2.readFileToString(file);
		}catch(Exception e){
			SdkLog.logError(TAG, e.toString());
		}
		return result;
	}
	/**
	 * Replaces the cached reply with net_data; a null context or empty text leaves the old file as
	 * it is, and failures are logged, not thrown.
	 */
	public static void savePluginNetDataToLocal(Context ctx,String net_data) {
		try{
			if(ctx == null || TextUtils.isEmpty(net_data)){
				return;
			}
			String savePath = ctx.getFilesDir().getAbsolutePath() + File.separator + PluggingUtils.DOWN_PLUGIN_OTHER + File.separator + PluggingUtils.PLUGIN_CONFIG_FILE;
			File file = new File(savePath);
			// mkdirs creates the missing parent folders and also the full path as a folder; the
			// delete below removes that empty entry so the write can create a plain file there.
			file.mkdirs();
			file = new File(savePath);
			if(file.exists()){
				file.delete();
			}
			FileUtils2.writeStringToFile(file, net_data);
		}catch(Exception e){
			SdkLog.logError(TAG, e.toString());
		}
	}
	
	/**
	 * Returns the folder path with a trailing separator, so callers append a bare file name; an
	 * empty string on a null context or an exception.
	 */
	public static String getPluginApkDownloadPath(Context ctx) {
		if(ctx == null){
			return "";
		}
		try{
			String savePath = ctx.getFilesDir().getAbsolutePath() + File.separator + PluggingUtils.DOWN_PLUGIN_APK_PATH + File.separator;
			File file = new File(savePath);
			if(!file.exists()){
				file.mkdirs();
			}
			return savePath;
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * Same contract as getPluginApkDownloadPath, for the folder that PluginNetWork moves archives
	 * into after their md5 check passes.
	 */
	public static String getPluginApkSavePath(Context ctx) {
		if(ctx == null){
			return "";
		}
		try{
			String savePath = ctx.getFilesDir().getAbsolutePath() + File.separator + PluggingUtils.PLUGIN_APK_PATH + File.separator;
			File file = new File(savePath);
			if(!file.exists()){
				file.mkdirs();
			}
			return savePath;
		}catch(Exception e){
			return "";
		}
	}
	
	/**
	 * A null context or configuration gives false rather than an exception.
	 */
	public static boolean isScreenLandscape(Context pContext) {
		if (pContext == null)
			return false;
		final Configuration configuration = pContext.getResources().getConfiguration();
		if (configuration == null)
			return false;
		return (configuration.orientation == configuration.ORIENTATION_LANDSCAPE);
	}
	
	/**
	 * True only on API level 20 and below; from 21 on it is false.
	 */
	public static boolean isSupportCPU_ABI(){
		if (Build.VERSION.SDK_INT <= 20) {
			return true;
		}
		return false;
	}

	public static boolean isSupportPlugging(){
		if(android.os.Build.VERSION.SDK_INT >= 14){
			return true;
		}
		return false;
	}

	public static boolean isNetAvailable(Context ctx){
		return FileUtils.isNetworkAvailable(ctx);
	}
	
	/**
	 * Null, empty or an exception while checking all count as missing.
	 */
	public static boolean isFileExists(String path){
		if(path == null || path.length() <= 0){
			return false;
		}
		try{
			File f = new File(path);
			return f.exists();
		}catch(Exception e){
			return false;
		}
	}
	/**
	 * 判断curModel是否以机型列表中的某一项开头，优先使用配置中的列表，否则使用本地缓存的列表
	 */
	public static boolean isPushUnusualModel(String curModel, Context ctx,
			PluggingConfig mPluginConfig) {
		if (TextUtils.isEmpty(curModel)) {
			SdkLog.logDebug(TAG,"params is null or empty.so return false.");
			return false;
		}
		ArrayList<String> modelsList = null;
		// The config's list is used when it is non-empty; otherwise the list stored in preferences
		// is used, so an empty server list falls back to the cache instead of matching nothing.
		if (mPluginConfig != null && mPluginConfig.mPushUnusualModelList != null && mPluginConfig.mPushUnusualModelList.size() != 0) {
			modelsList = mPluginConfig.mPushUnusualModelList;
			SdkLog.logDebug(TAG, "mPushUnusualModelList.size():",modelsList.size());
		}else{
			modelsList = PluginLibraryPrefUtils.getPushUnusuaList(ctx);
		}
		if (modelsList == null) {
			SdkLog.logDebug(TAG,"modelsList is null or empty.so return false.");
			return false;
		}
		int size = modelsList.size();
		for (int index = 0; index < size; index++) {
			String strCur = modelsList.get(index);
			SdkLog.logDebug(TAG,"modelsList.get(i):",modelsList.get(index));
			// Prefix match: model "XY-100" matches entry "XY". Empty entries are skipped because
			// every string starts with the empty string and would always match.
			if (!TextUtils.isEmpty(strCur) && curModel.startsWith(strCur)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断curModel是否以本地缓存的机型列表中的某一项开头
	 */
	public static boolean isPushUnusualModel(String curModel, Context ctx) {
		if (TextUtils.isEmpty(curModel)) {
			SdkLog.logDebug(TAG,"params is null or empty.so return false.");
			return false;
		}
		ArrayList<String> modelsList = null;
			// Only the list stored in preferences is read; matching then uses the same prefix rule
			// as the overload above.
			modelsList = PluginLibraryPrefUtils.getPushUnusuaList(ctx);
		if (modelsList == null) {
			SdkLog.logDebug(TAG,"modelsList is null or empty.so return false.");
			return false;
		}
		SdkLog.logDebug(TAG, "mPushUnusualModelList.size():",(modelsList == null ? "null" : modelsList.size())) ;
		int size = modelsList.size();
		for (int index = 0; index < size; index++) {
			String strCur = modelsList.get(index);
			SdkLog.logDebug(TAG,"modelsList.get(i):",modelsList.get(index)) ;
			if (!TextUtils.isEmpty(strCur) && curModel.startsWith(strCur)) {
				return true;
			}
		}
		return false;
	}
}
