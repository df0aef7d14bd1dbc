/*
 * Stores the MD5 hex digest of a login account as a small JSON file in a hidden folder on external
 * storage. When the write fails or the file yields nothing, it falls back to plugin preferences.
 * readQtLoginAccount caches its result in a static field for the whole process, and
 * saveQtLoginAccount and clearQtEntry reset that field, so storage changes made outside these
 * methods are not seen while a value is cached. isQtLoginAccountMatch hashes a candidate account
 * and compares it with the stored digest. The other helpers return cache folder paths or delete
 * the separate info file.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.CharBuffer;

import org.json.JSONObject;

public class SDCardConfigManager{

	public static final String CACHE_DIR_NAME = ".360gamecentersdk";
	
	public static final String ENCODED_CONSTANT = "!o0\"1&_M";
	private static final String INFO_FILE_NAME = "config2";
	private static final String CONFIG_FILE_NAME = "config";
	public static final String SECONDARY_CONFIG_FILE_NAME = "config3";
	
	/**
	 * JSON key under which the digest is written and read back.
	 */
	private static final String ACCOUNT_JSON_KEY = "p";
	
	private static final String TAG = "SDCardCfgMgr";
	
	/**
	 * Process-wide cache filled by readQtLoginAccount; saveQtLoginAccount and clearQtEntry reset it.
	 */
	private static String cachedQtAccount = null;	
	
	/**
	 * Returns external-storage/.360gamecentersdk/package-name, or null when storage is not mounted
	 * or the lookup throws; the directory is not created.
	 */
	public static String getPackageCacheFolder(Context context){
		SdkLog.logDebug(TAG, "getUserCacheFolder Entry!");
		try{
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist){
				File sdDir = Environment.getExternalStorageDirectory();
				return sdDir + "/" + CACHE_DIR_NAME + File.separator + context.getPackageName();
			}
		} catch (Exception ex) {
			SdkLog.logError(TAG, "getUserCacheFolder exception", ex);
		}
		return null;
	}
	
	/**
	 * Same as getPackageCacheFolder without the package segment.
	 */
	public static String getExternalCacheFolder(Context context){
		SdkLog.logDebug(TAG, "getUserCacheFolder Entry!");
		try{
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist){
				File sdDir = Environment.getExternalStorageDirectory();
				return sdDir + "/" + CACHE_DIR_NAME;
			}
		} catch (Exception ex) {
			SdkLog.logError(TAG, "getUserCacheFolder exception", ex);
		}
		return null;
	}
	
	/**
	 * Hashes a non-empty account with MD5 hex before storing it; a null or empty account is stored
	 * as given. The file is deleted and recreated each time, so it holds one object such as
	 * {"p":"<32 hex chars>"}.
	 */
	public static void saveQtLoginAccount(Context context, String account){
		SdkLog.logDebug(TAG, "saveQTLoginAccount Entry account : " + account);
		// The cache is cleared first, so the next read reloads from storage even if this write
		// fails.
		cachedQtAccount = null;
		
		String input = account;
		
		if(!TextUtils.isEmpty(input)){
			input = StringUtils.md5Hex(input);
			SdkLog.logDebug(TAG, "encode: " + input);
		}
			
		boolean writeSucceed = false;
		try{
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist){
				File sdDir = Environment.getExternalStorageDirectory();
				String dir = sdDir + "/" + CACHE_DIR_NAME;
				
				File cacheDir = new File(dir);
				// Also covers a plain file that occupies the folder name; the mkdirs result is not
				// checked.
				if (!cacheDir.exists() || cacheDir.isFile()){
					cacheDir.mkdirs();
				}
				
				String path = dir + "/" + CONFIG_FILE_NAME;				
				File cacheFile = new File(path);				
				if(cacheFile.exists()){
					cacheFile.delete();
				}
				
				cacheFile.createNewFile();
				
				if(cacheFile.exists()){
					JSONObject obj = new JSONObject();
					obj.put(ACCOUNT_JSON_KEY, input);
					FileOutputStream out = new FileOutputStream(cacheFile, false);					
					String data = obj.toString();
					out.write(data.getBytes());					
					out.close();					
					writeSucceed = true;
					SdkLog.logDebug(TAG, "save qt account in sdcard ok!");
				}else{
					writeSucceed = false;
				}				
			}
		} catch (Exception ex) {
			SdkLog.logError(TAG, "", ex);
		}
		
		// Unmounted storage or any exception leaves writeSucceed false, so the digest goes to
		// preferences instead.
		if(!writeSucceed){
			SdkLog.logDebug(TAG, "save qt account in sdcard failed, save at preference!");
			PluginPrefs.savePluginString(context, "qt_login_account", input);
		}
	}
	
	/**
	 * Returns the cached value when it is non-empty. Otherwise it tries the file, then
	 * preferences, and caches whatever results, even null or empty. An empty cached value does not
	 * short-circuit, so a miss retries storage on every call.
	 */
	public static String readQtLoginAccount(Context context){
		SdkLog.logDebug(TAG, "get QT account entry");
		
		if(!TextUtils.isEmpty(cachedQtAccount)){
			SdkLog.logDebug(TAG, "get qt account from cache: " + cachedQtAccount);
			return cachedQtAccount;
		}
		
		String account = null;
		String content = null;
		FileReader in = null;
		char[] buf = null;

		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File sdDir = Environment.getExternalStorageDirectory();
				String path = sdDir + "/" + CACHE_DIR_NAME + "/" + CONFIG_FILE_NAME;
				
				File cacheFile = new File(path);
				if (cacheFile.exists()){
					long len = cacheFile.length();
					SdkLog.logDebug(TAG, "file len: " + Long.toString(len));
					
					// Files longer than 50 are skipped. A stored digest is 32 hex characters plus
					// the 8 characters of {"p":""}, which is 40 and fits.
					if(len <= 50){
						in = new FileReader(cacheFile);
						buf = CharBuffer.allocate( (int)cacheFile.length() ).array();
						in.read(buf);
						content = new String(buf);
											
						JSONObject obj = new JSONObject(content);
						account = obj.optString( ACCOUNT_JSON_KEY, "");
						SdkLog.logDebug(TAG, "read qt account: " + account);
					}else {
						SdkLog.logDebug(TAG, "file too long!");
					}
					
				}else{
					SdkLog.logDebug(TAG, "qt account not exist in sdcard");
				}
				
			}
  
		} catch (Exception e) {
			SdkLog.logError(TAG, "", e);
		}finally{
			if(in != null){
				try{
					in.close();
				}catch(Exception e){
					
				}
			}
		}

		// Also reached when the file read threw, so preferences back up both failed writes and
		// failed reads.
		if(TextUtils.isEmpty(account)){
			account = PluginPrefs.getPluginString(context, "qt_login_account");
			SdkLog.logDebug(TAG, "get from sdcard read preference: " + account);
		}

		cachedQtAccount = account;
		return account;
	}
	
	/**
	 * Hashes the candidate the same way saveQtLoginAccount does and compares ignoring case; an
	 * empty candidate or an empty store gives false.
	 */
	public static boolean isQtLoginAccountMatch(Context context, String account){
		if(TextUtils.isEmpty(account)){
			return false;
		}
		
		String encodeAccount = StringUtils.md5Hex(account);
		
		String store = readQtLoginAccount(context);
		
		if(TextUtils.isEmpty(store)){
			return false;
		}
		
		return encodeAccount.equalsIgnoreCase(store);
	}
	
	/**
	 * Resets the cache, deletes the file and blanks the preference entry, so neither source can
	 * return the old digest afterwards.
	 */
	public static void clearQtEntry(Context context){
		SdkLog.logDebug(TAG, "clear QT entry");
		cachedQtAccount = null;
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File sdDir = Environment.getExternalStorageDirectory();
				String path = sdDir + "/" + CACHE_DIR_NAME + "/" + CONFIG_FILE_NAME;
				
				File cacheFile = new File(path);
				if (cacheFile.exists()){
					cacheFile.delete();
				}				
			}
  
		} catch (Exception e) {
			SdkLog.logError(TAG, "", e);
		}		
		
		PluginPrefs.savePluginString(context, "qt_login_account", "");
	}

	
	/**
	 * Deletes only the config2 file; the account file, preferences and cache are left as they are.
	 */
	public static void clearInfoFile(){
		SdkLog.logDebug(TAG, "clear infos");
		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File sdDir = Environment.getExternalStorageDirectory();
				String path = sdDir + "/" + CACHE_DIR_NAME + "/" + INFO_FILE_NAME;
				
				File cacheFile = new File(path);
				if (cacheFile.exists()){
					cacheFile.delete();
				}				
			}
  
		} catch (Exception e) {
			SdkLog.logError(TAG, "clear info exception", e);
		}
	}
}
