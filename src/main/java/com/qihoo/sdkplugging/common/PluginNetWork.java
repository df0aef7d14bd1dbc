/*
 * Fetches the plugin configuration from the update server and downloads single plugin archives.
 * getPluginConfigInfomation sends the installed plugins as id|version pairs and parses the reply
 * into a PluggingConfig. It caches the raw reply through PluggingUtils and the model list through
 * PluginLibraryPrefUtils. downLoadPluginItemApk fetches one item into a temporary file, retrying
 * with a second downloader on failure, checks its md5 and moves it into the save folder through
 * modifyDownloadApkPath. Progress is kept in the item's upgradeStatus and reported to the caller's
 * listener and, with one shared parameter map, as stats events through ApkPluggingManager.
 */
package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.download.common.file.DownloadUtils;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.http.HttpSession;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpResult;
import com.qihoo.http.download.FileDownloader;
import com.qihoo.http.download.DownloadListener;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载插件
 */
public class PluginNetWork {
	
	private static String TAG = "DownLoadPlugin";
	
	private static final String PLUGIN_DOWNLOAD_FAIL = "360sdk_new_plugin_download_fail";
	private static final String PLUGIN_DOWNLOAD_FAIL_OKHTTP = "656_download_plugin_fail";

	private static final String PLUGIN_UPDATE_FAIL = "360sdk_new_plugin_update_fail";
	private static final String PLUGIN_UPDATE_SUCCESS = "360sdk_new_plugin_update_success";
	private static final String PLUGIN_DOWNLOAD_START = "360sdk_new_plugin_download_start";
	private static final String PLUGIN_DOWNLOAD_SUCCESS = "360sdk_new_plugin_download_success";
	private static final String STAT_PLUGIN = "360sdk_new_plugin_";
	private static final String PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_OKHTTP = "774_download_main_plugin_fail_okhttp";//下载主插件失败
	private static final String PLUGIN_DOWNLOAD_PLUGIN_FAIL_OKHTTP = "774_download_plugin_fail_okhttp";//使用老的下载方式再次下载插件失败
	private static final String PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_OKHTTP = "774_download_plugin_success_okhttp";//使用老的下载方式再次下载插件成功
	private static final String PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_BASEHTTP = "774_download_main_plugin_fail_basehttp";//下载主插件失败
	private static final String PLUGIN_DOWNLOAD_PLUGIN_FAIL_BASEHTTP = "774_download_plugin_fail_basehttp";//基础框架下载插件失败
	private static final String PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_BASEHTTP = "774_download_plugin_success_basehttp";//基础框架下载插件成功
	public static final String PLUGIN_DOWNLOAD_PLUGIN_FAIL_MANY_TIMES = "774_download_plugin_fail_many_times";

	/**
	 * Chosen once, when the class loads, from the sandbox toggle; changing the toggle later leaves
	 * this value unchanged.
	 */
	private static String UPDATE_PLUGIN_URL_620 = (QhSdkToggle.getInstance().isSandBox()?"http://test.plugin-server.example":"https://plugin-server.example")+ "/base/init?";

	// 合并同一插件Id的条目，只保留版本号最高的，再从网络获取插件配置
	public static PluggingConfig getPluginConfigInfomation(Context ctx,
			ArrayList<ApkPluggingNameItem> arrayList) {

		// Without a network the reason is stored through setInitErrorInfo and null is returned
		// before the cache is touched.
		if (ctx == null || !PluggingUtils.isNetAvailable(ctx)) {
			ApkPluggingManager.setInitErrorInfo("网络不通");
			return null;
		}
		ArrayList<ApkPluggingNameItem> _v_arrayList = null;
		// Merges entries with the same plugin id into one copy that keeps the highest version:
		// input (1,100),(2,5),(1,120) gives (1,120),(2,5). Copies are made, so the caller's items
		// stay unchanged.
		if(arrayList != null && arrayList.size() > 0){
			for (int index = 0; index < arrayList.size();index++){
				ApkPluggingNameItem arrayitem = arrayList.get(index);
				if(_v_arrayList == null){
					_v_arrayList = new ArrayList<ApkPluggingNameItem>();
				}
				ApkPluggingNameItem item = new ApkPluggingNameItem();
				item.mPluginId = arrayitem.mPluginId;
				item.mPluginVersion = arrayitem.mPluginVersion;
				item.mApkPath = arrayitem.mApkPath;
				boolean isChange = false;
				for (int i = 0; i < _v_arrayList.size(); i++) {
					ApkPluggingNameItem temp= _v_arrayList.get(i);
					if (temp != null &&  temp.mPluginId == item.mPluginId) {
						if(temp.mPluginVersion < item.mPluginVersion){
							//更换version
							temp.mPluginId = item.mPluginId;
							temp.mPluginVersion = item.mPluginVersion;
							temp.mApkPath = item.mApkPath;
						}
						// Set whether or not the version was replaced, so a duplicate with a lower
						// or equal version is dropped instead of appended.
						isChange = true;
						break;
						
					}
				}
				if(!isChange){
					_v_arrayList.add(item);
				}

			}
		}

		try{
			HashMap<String, String> dataRequest = new HashMap<String, String>();
			dataRequest.put("appkey",FileUtils.getAppKey(ctx));
			dataRequest.put("appid", FileUtils.getAppId(ctx)+"");
			String pluginstr = "";
			// Joins the pairs with commas, so the example above is sent as "1|120,2|5"; with no
			// items a fixed default pair is sent instead.
			if(_v_arrayList != null && _v_arrayList.size() > 0){
				for(int i = 0 ; i < _v_arrayList.size();i++){
					ApkPluggingNameItem item = _v_arrayList.get(i);
					if(item == null){
						continue;
					}
					if(pluginstr.length() > 0){
						pluginstr+=",";
					}
					pluginstr+=(item.mPluginId+"|"+item.mPluginVersion);
				}
				dataRequest.put("plugin", pluginstr);
			}else{
				// 在没有加载过插件情况下
				dataRequest.put("plugin", "1|100");
			}

			HttpSession http = new HttpSession(ctx,null);
			http.setShowProgress(false);
			
			HttpResult r = http.request(UPDATE_PLUGIN_URL_620, dataRequest, null);
			if(r != null){
				// Only code 0 is parsed; any other code stores the code, URL and server message as
				// the init error and returns null.
				if (r.code == 0) {
					PluggingConfig _v_pc = PluggingConfig.getPluginConfigFromString_From620(r.data,3);
					if(_v_pc == null){
						ApkPluggingManager.setInitErrorInfo("解析网络数据错误："+r.data);
						return null;
					}
					// The raw reply is cached only after it parses, so a reply that fails to parse
					// never replaces the last good copy; the stored model list is what
					// isPushUnusualModel falls back to.
					PluggingUtils.savePluginNetDataToLocal(ctx, r.data);
					//记录机型列表
					PluginLibraryPrefUtils.setPushModelsList2Prefs(ctx,_v_pc.mPushUnusualModelList);
					return _v_pc;
				}else{
					ApkPluggingManager.setInitErrorInfo("网络请求错误："+r.code+",UPDATE_PLUGIN_URL:"+UPDATE_PLUGIN_URL_620+",result:"+(TextUtils.isEmpty(r.message)?"empty":r.message));
					return null;
				}
			}else{
				// A null result and any exception both store a message and end in the final null
				// return.
				ApkPluggingManager.setInitErrorInfo("连接服务器失败");
			}
		
		} catch (Exception e) {
			ApkPluggingManager.setInitErrorInfo("网络加载或JSON解析异常："+e.toString());
		}
		return null;

	}

	/**
	 * Downloads, verifies and installs one archive, returning true only when the md5 matches and
	 * the move into the save folder succeeds. It returns false at once, with no callback, for a
	 * missing context, item, URL or md5, a plugin id outside 1 to 31, a version of zero or less,
	 * or an item not marked for upgrade.
	 */
	public static boolean downLoadPluginItemApk(final Context ctx, final PluggingConfig.DownLoadPluginItem downLoadPluginItem,final DownloadListener downLoadCallBack) {
		if (ctx == null || downLoadPluginItem == null) {
			return false;
		}
		if (downLoadPluginItem.downloadUrl == null || downLoadPluginItem.downloadUrl.length() <= 0) {
			return false;
		}
		if (downLoadPluginItem.md5 == null || downLoadPluginItem.md5.length() <= 0) {
			return false;
		}
		
		if (downLoadPluginItem.pluginId < 1 || downLoadPluginItem.pluginId > 31) {
			return false;
		}
		
		if (downLoadPluginItem.pluginVersion <= 0) {
			return false;
		}

		if (downLoadPluginItem.isUpgrade == false) {
			return false;
		}

		String errMsg = "";
		// Default code; it becomes -902 on an md5 mismatch or -903 on an exception before the
		// listener hears of the error.
		int errCode = -901;
		try {
		    
			// upgradeStatus is 1 here, becomes 4 on a mismatch or exception, and
			// modifyDownloadApkPath sets it to 2 or 3.
			downLoadPluginItem.upgradeStatus = 1;
			// Shared by every stats event of this download and by the listener below; later steps
			// add baseHttpErrMsg and errMsg keys, so events sent after a failure carry that text
			// too.
			final HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.clear();
			paramMap.put("pluginid", String.valueOf(downLoadPluginItem.pluginId));
			paramMap.put("pluginversion", String.valueOf(downLoadPluginItem.pluginVersion));
			paramMap.put("url", downLoadPluginItem.downloadUrl);
			paramMap.put("md5", downLoadPluginItem.md5);
			paramMap.put("close", downLoadPluginItem.isClose?"1":"0");
			paramMap.put("preload", downLoadPluginItem.isPreLoad?"1":"0");
			ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_START , paramMap);
			
	
			String fileName = PluggingUtils.getPluginApkDownloadPath(ctx);
			// Temporary name built from id and version, e.g. id 3, version 120 ends in
			// _3_120.zip.tmp; modifyDownloadApkPath later moves it to the same name without .tmp.
			fileName += "360SDK_" + downLoadPluginItem.pluginId + "_" + downLoadPluginItem.pluginVersion + ".zip.tmp";
			SdkLog.logDebug(TAG, "downLoadPluginItemApk = "
					+ fileName); 
			// 防止上次异常失败以后，下次经过校验出错
			File _v_f = new File(fileName);
			if (_v_f.exists()) {
				_v_f.delete();
			}
			//基础框架里下载的回调函数
			DownloadListener downloadListener1 = new DownloadListener() {
				// Last progress seen. This listener only forwards progress to the caller and sends
				// stats; the caller's success or error comes later from the md5 and move steps.
				int nDownProgress = 0;
				@Override
				public void onDownloadSuccess() {
					// 下载成功
					nDownProgress = 100;
					ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_BASEHTTP , paramMap);
				}

				@Override
				public void onDownloadError(int i, String s) {
					// Records how far the transfer got before the error, so the stats event shows
					// the progress at failure.
					paramMap.put("baseHttpErrMsg","DownProgress=["+nDownProgress+"], errMsg=["+s+"]");
					// Plugin id 1 also sends a separate event in addition to the general failure
					// event.
					if(downLoadPluginItem.pluginId == 1){
						ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_BASEHTTP , paramMap);
					}
					ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_PLUGIN_FAIL_BASEHTTP , paramMap);
				}

				@Override
				public void onDownloadBegin() {
					nDownProgress = 0;
				}

				@Override
				public void onDownloadProgress(int progress) {
					nDownProgress = progress;
					if(downLoadCallBack != null){
						downLoadCallBack.onDownloadProgress(progress);
					}
				}
			};
			if (downLoadCallBack != null) {
				downLoadCallBack.onDownloadBegin();
			}

			// First attempt. On failure the partial file is deleted and HttpExecutor downloads
			// again into the same path.
			boolean isSuccess = FileDownloader.downloadFile(downLoadPluginItem.downloadUrl, fileName, downloadListener1);
			if (isSuccess) {
				SdkLog.logDebug("654okhttp", "下载插件 SUCCESS："+ "【" + downLoadPluginItem.downloadUrl + "】【" + fileName + "】");
			}else {
				ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_FAIL_OKHTTP, paramMap);
				SdkLog.logDebug("654okhttp", "下载插件 ERROR："+ "【" + downLoadPluginItem.downloadUrl + "】会使用老的下载方式再次下载");
				_v_f = new File(fileName);
				if (_v_f.exists()) {
					_v_f.delete();
				}

				final String file = HttpExecutor.downloadToFile(downLoadPluginItem.downloadUrl,fileName);
				// The retry counts as good only with a returned path to a valid, non-empty file;
				// in every case the md5 check below decides the result.
				boolean flag = !TextUtils.isEmpty(file) && DownloadUtils.isValidFile(file) && DownloadUtils.getFileSize(file) > 0;
				if (flag) {
					SdkLog.logDebug("774-okhttp", "下载插件 SUCCESS："+ "【" + downLoadPluginItem.downloadUrl + "】使用老的下载方式再次下载成功");
					ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_OKHTTP , paramMap);
					if (downLoadCallBack != null) {
						downLoadCallBack.onDownloadProgress(100);
					}
				}else {
					SdkLog.logDebug("774-okhttp", "下载插件 ERROR："+ "【" + downLoadPluginItem.downloadUrl + "】使用老的下载方式再次下载还是失败");
					if (downLoadPluginItem.pluginId == 1) {
						ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_OKHTTP, paramMap);
					}
					ApkPluggingManager.getInstance().eventToHostQHStat(ctx, PLUGIN_DOWNLOAD_PLUGIN_FAIL_OKHTTP, paramMap);
				}
			}
	
			// Hashes whatever lies at the temp path, so a failed or cut-short download ends in the
			// mismatch branch or, if anything throws, in the catch.
			String downfilemd5 = StringUtils.md5Hex(new File(fileName));
			SdkLog.logDebug(TAG, "downLoadPluginItemApk downfilemd5 = "
					+ downfilemd5);
			// Compared ignoring case, so the expected md5 may be given in upper or lower case hex.
			if (downLoadPluginItem.md5.equalsIgnoreCase(downfilemd5)) {
				ApkPluggingManager.getInstance().eventToHostQHStat(ctx,
						PLUGIN_DOWNLOAD_SUCCESS, paramMap);
			} else {
				errMsg = "md5不匹配."+"downloadInfo.md5:"+(TextUtils.isEmpty(downLoadPluginItem.md5)?"null":downLoadPluginItem.md5)+",downfilemd5:"+(TextUtils.isEmpty(downfilemd5)?"null":downfilemd5);
				paramMap.put("errMsg", errMsg);
				ApkPluggingManager.getInstance().eventToHostQHStat(ctx,
						PLUGIN_DOWNLOAD_FAIL, paramMap);
				errCode = -902;
				downLoadPluginItem.upgradeStatus = 4;
				if (downLoadCallBack != null) {
					downLoadCallBack.onDownloadError(errCode, errMsg);
				}
				return false;
			}
			// A failed move returns false without calling onDownloadError; modifyDownloadApkPath
			// has already set the status to 3.
			if(modifyDownloadApkPath(ctx, downLoadPluginItem, fileName,paramMap)){
				if (downLoadCallBack != null) {
					downLoadCallBack.onDownloadSuccess();
				}
				return true;
			}
			return false;
		} catch (Exception e) {
			errCode = -903;
			errMsg = e.toString();
			SdkLog.logError(TAG, errMsg);
		}

		// Reached only through the catch: status 4 and code -903 with the exception text go to the
		// listener.
		downLoadPluginItem.upgradeStatus = 4;
		if (downLoadCallBack != null) {
			downLoadCallBack.onDownloadError(errCode, errMsg);
		}
		return false;
	}
	
	/**
	 * Moves the checked temp file into the save folder under the same name without .tmp, setting
	 * upgradeStatus to 2 on success and 3 on any failure, and sends the update success or failure
	 * event with paramMap.
	 */
	private static boolean modifyDownloadApkPath(Context ctx,PluggingConfig.DownLoadPluginItem downLoadPluginItem,final String fileName,HashMap<String, String> paramMap){
		if (ctx == null || downLoadPluginItem == null) {
			if (downLoadPluginItem != null) {
				downLoadPluginItem.upgradeStatus = 3;
			}
			return false;
		}
		// Same field checks as the caller, each one setting status 3 before returning false.
		if (downLoadPluginItem.downloadUrl == null || downLoadPluginItem.downloadUrl.length() <= 0) {
			downLoadPluginItem.upgradeStatus = 3;
			return false;
		}
		if (downLoadPluginItem.md5 == null || downLoadPluginItem.md5.length() <= 0) {
			downLoadPluginItem.upgradeStatus = 3;
			return false;
		}
		
		String destPath = "";
		boolean isRenameDikSuccess = false;
		try{
			File srcF = new File(fileName);
			if(!srcF.exists()){
				downLoadPluginItem.upgradeStatus = 3;
				return false;
			}
			destPath = PluggingUtils.getPluginApkSavePath(ctx)
					+ "360SDK_" + downLoadPluginItem.pluginId + "_" + downLoadPluginItem.pluginVersion + ".zip";
			File desF = new File(destPath);
			// Any older archive with the same id and version is deleted first so the renamed file
			// can take its place.
			if(desF.exists()){
				desF.delete();
			}
			isRenameDikSuccess = srcF.renameTo(desF);
			SdkLog.logDebug(TAG, "srcF.renameTo = "
					+ isRenameDikSuccess);
			if(!isRenameDikSuccess){
				
				paramMap.put("errMsg", "客户端拷贝重命名失败，srcPath:"+fileName+",desPath:"+destPath);
				ApkPluggingManager.getInstance().eventToHostQHStat(ctx,
						PLUGIN_UPDATE_FAIL, paramMap);
			}
		}catch(Exception e){
		}
	
		// An exception above is swallowed and leaves the flag false, so that case also ends with
		// status 3.
		if(isRenameDikSuccess){
			ApkPluggingManager.getInstance().eventToHostQHStat(ctx,
					PLUGIN_UPDATE_SUCCESS, paramMap);
			downLoadPluginItem.upgradeStatus = 2;
			return true;
		}
		downLoadPluginItem.upgradeStatus = 3;
		return false;
	}
	
}
