/*
 * Reads a JSON file located through EmulatorUtils.getCloudJsonPath, parses its nested token entry
 * into a LoginInfo2 and exposes single fields through small getters. Every getter calls
 * getCloudLoginInfo again, so each call re-reads, re-parses and re-decrypts the file, and nothing
 * is cached between calls. The token, channel id and secret key are stored Base64-encoded and
 * DES/CBC encrypted and pass through decryptField, while version, from and payaction are returned
 * as stored. Read, parse and decrypt failures are swallowed and surface as null or empty strings.
 * clearToken writes the same file back with the inner token blanked.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class CloudConfigUtils {
	
	private static String tag = "CloudConfigUtils";
	private static final int DEFAULT_ERROR_CODE = 10001;
	
	/**
	 * Returns -1 when ctx is null, uinfo is empty or EmulatorUtils does not report a cloud
	 * environment. Otherwise it returns 1 only when payaction is exactly "1", and 0 for any other
	 * value, including "" from an unreadable file.
	 */
	public static int getHyPayActionState(Context ctx, boolean encode, String uinfo) {
		if (ctx != null && !TextUtils.isEmpty(uinfo) ) {
			boolean flag = EmulatorUtils.isCloudEnvironment(ctx);
			if (!flag) {
				return -1;
			} else {
				String action = getHyPayAction(ctx);
				if ("1".equals(action)) {
					return 1;
				}
				return 0;
			}	
		}
		return -1;
	}

	/**
	 * Gives "" when the file cannot be read or parsed; a non-null LoginInfo2 can still carry ""
	 * here when decrypting the channel id failed.
	 */
	public static String getChannelId(Context ctx) {
		
		TestLogger.logTestMessage(ctx, "getCloudChannelValue start");
		
		LoginInfo2 loginInfo = getCloudLoginInfo(ctx);
		if (loginInfo == null) {
			return "";
		} else {
			TestLogger.logTestMessage(ctx, "getCloudChannelValue channelid="+loginInfo.channelId);
			return loginInfo.channelId;	
		}
	}
	
	/**
	 * from is stored in plain text, so it is returned as read, with no decryption step.
	 */
	public static String getCloudFrom(Context ctx) {
		
		TestLogger.logTestMessage(ctx, "getCloudFrom start");
		
		LoginInfo2 loginInfo = getCloudLoginInfo(ctx);
		if (loginInfo == null) {
			return "";
		} else {
			TestLogger.logTestMessage(ctx, "getCloudFrom from="+loginInfo.from);
			return loginInfo.from;
		}
	}
	
	/**
	 * Returns the trimmed file text, or "" if the path lookup or the read throws; every caller
	 * treats "" as having no cloud config.
	 */
	private static String readCloudInfo(Context ctx) {
		String info = "";
		try {
			String jsonFilePath = getCloudFilePath(ctx);
			TestLogger.logTestMessage(ctx, "getCloudInfoValue jsonFilePath="+jsonFilePath);
			info = FileUtils2.readFileToString(new File(jsonFilePath));
			info = info.trim();
			TestLogger.logTestMessage(ctx, "getCloudInfoValue info="+info);
		} catch (Exception e) {
		}
		return info;
	}
	
	public static String getCloudFilePath(Context ctx) {
		String cloudPath = EmulatorUtils.getCloudJsonPath(ctx);
		return cloudPath;
	}
	
	/**
	 * Returns null for a null context, an empty file, an empty token entry or any JSON error. The
	 * token entry is a string holding a second JSON document that is parsed again, e.g.
	 * {"token":"{\"version\":\"..\",\"token\":\"..\"}"}. All six fields are read before three are
	 * decrypted; a field that fails to decrypt becomes "" and does not make the whole result null.
	 */
	public static LoginInfo2 getCloudLoginInfo(Context ctx) {
		
		TestLogger.logTestMessage(ctx, "getCloudLoginInfo start ctx="+ctx);
		
		if (ctx == null) {
			return null;
		}
		
		String info = readCloudInfo(ctx);
		TestLogger.logTestMessage(ctx, "getCloudLoginInfo info="+info);
		
		if (TextUtils.isEmpty(info)) {
			return null;
		}
		
		try {
			
			LoginInfo2 loginInfo = new LoginInfo2();
			
			JSONObject jsonInfo = new JSONObject(info);
			
			String tokenStr = SafeJsonUtils.optString(jsonInfo, "token");
			TestLogger.logTestMessage(ctx, "getCloudLoginInfo tokenStr="+tokenStr);
			if (TextUtils.isEmpty(tokenStr)) {
				TestLogger.logTestMessage(ctx, "getCloudLoginInfo tokenStr is null");
				return null;
			}
			
			JSONObject jsonTk = new JSONObject(tokenStr);
			
			loginInfo.version = SafeJsonUtils.optString(jsonTk, "version");
			loginInfo.token = SafeJsonUtils.optString(jsonTk, "token");
			loginInfo.channelId = SafeJsonUtils.optString(jsonTk, "channelid");
			loginInfo.secretKey = SafeJsonUtils.optString(jsonTk, "secretkey");
			loginInfo.from = SafeJsonUtils.optString(jsonTk, "from");
			loginInfo.payAction = SafeJsonUtils.optString(jsonTk, "payaction");
			
			TestLogger.logTestMessage(ctx, "start szhy version decry"+"123...");
			loginInfo.token = decryptField(loginInfo.token);
			// The decrypted token and secret key are logged only as *** or as an emptiness flag,
			// while the channel id below is logged in full.
			TestLogger.logTestMessage(ctx, "info decry token :" + (TextUtils.isEmpty(loginInfo.token) ? "" : "***"));
			TestLogger.logTestMessage(ctx, "info decry token 是否为空？" + TextUtils.isEmpty(loginInfo.token));

			loginInfo.channelId = decryptField(loginInfo.channelId);
			TestLogger.logTestMessage(ctx, "info decry channelid="+loginInfo.channelId);
			
			loginInfo.secretKey = decryptField(loginInfo.secretKey);
			TestLogger.logTestMessage(ctx, "info decry secretkey="+(TextUtils.isEmpty(loginInfo.secretKey) ? "" : "***"));			
			
			return loginInfo;
		} catch (Exception e) {
			TestLogger.logTestMessage(ctx, "getCloudLoginInfo e="+e.toString());
			return null;
		}
	}

	public static String getCloudLoginToken(Context ctx) {
		TestLogger.logTestMessage(ctx, "getCloudLoginToken start");
		
		LoginInfo2 loginInfo = getCloudLoginInfo(ctx);
		if (loginInfo == null) {
			return "";
		} else {
			TestLogger.logTestMessage(ctx, "getCloudLoginToken tk 是否为空？"+TextUtils.isEmpty(loginInfo.token));
			return loginInfo.token;
		}
	}
	
	private static String getHyPayAction(Context ctx) {
		TestLogger.logTestMessage(ctx, "getHYPayAction start");
		
		LoginInfo2 loginInfo = getCloudLoginInfo(ctx);
		if (loginInfo == null) {
			return "";
		} else {
			TestLogger.logTestMessage(ctx, "getHYPayAction payaction="+loginInfo.payAction);
			return loginInfo.payAction;
		}
	}
	
	public static String getCloudSecretKey(Context ctx) {
		TestLogger.logTestMessage(ctx, "getCloudSecretKey start");
		
		LoginInfo2 loginInfo = getCloudLoginInfo(ctx);
		if (loginInfo == null) {
			return "";
		} else {
			TestLogger.logTestMessage(ctx, "getCloudSecretKey secretkey="+(TextUtils.isEmpty(loginInfo.secretKey) ? "" : "***"));
			return loginInfo.secretKey;
		}
	}
	
	public static String getCloudVersion(Context ctx) {
		TestLogger.logTestMessage(ctx, "getCloudVersion start");
		
		LoginInfo2 loginInfo = getCloudLoginInfo(ctx);
		if (loginInfo == null) {
			return "";
		} else {
			TestLogger.logTestMessage(ctx, "getCloudVersion end ="+loginInfo.version);
			return loginInfo.version;
		}		
	}
	
	/**
	 * Sets the inner token to "" and writes the whole JSON back to the same path, keeping every
	 * other field. An empty file or a missing token object leaves the file untouched, and write
	 * errors are ignored.
	 */
	public static void clearToken(Context ctx) {
		try {
			String info = readCloudInfo(ctx);
			if (TextUtils.isEmpty(info)) {
				return;
			}
			JSONObject parent = new JSONObject(info);
			JSONObject child = SafeJsonUtils.optJsonObject(parent, "token");
			if (child == null) {
				return;
			}
			child.put("token", "");
			TestLogger.logTestMessage(ctx, "info parent ="+parent.toString());
			FileUtils2.writeStringToFile(new File(CloudConfigUtils.getCloudFilePath(ctx)), parent.toString());
		} catch (Exception e){
		}
	}
	
	/**
	 * Decrypts one field with the built-in key. Empty input and any decryption failure both give
	 * "", so callers cannot tell the two apart.
	 */
	private static String decryptField(String orgStr) {
		SdkLog.logDebug("hyunTest", "getDecryptMsg start:" + orgStr);
		if (TextUtils.isEmpty(orgStr))
			return "";
		
		try {
			return decryptString(orgStr, "********");
		} catch (Exception e) {
		}
		
		return "";
	}

	/**
	 * Base64-decodes orgStr, DES-decrypts it with the default-charset bytes of secKey and decodes
	 * the plain bytes with the default charset. When desDecrypt returns null, new String(null)
	 * throws a NullPointerException; it is caught, and "" is returned.
	 */
	public static String decryptString(String orgStr, String secKey)
	{
		if (TextUtils.isEmpty(orgStr) || TextUtils.isEmpty(secKey))
		{
			return "";
		}
		String t = "";
		try
		{
			t = new String(desDecrypt(Base64Utils.decode(orgStr.getBytes(), 0), secKey.getBytes()));
		} catch (Throwable e)
		{
		}
		return t;
	}
	
	/**
	 * secretKey serves as both the DES key and the CBC IV, so it must be exactly 8 bytes; any
	 * other length makes init throw and the method return null. Null is also returned for null or
	 * empty data and for bad padding.
	 */
	public static byte[] desDecrypt(byte[] data, byte[] secretKey)
	{
		try
		{
			if (data == null || data.length <= 0)
			{
				return null;
			}
			IvParameterSpec iv = new IvParameterSpec(secretKey);
			SecretKeySpec skeySpec = new SecretKeySpec(secretKey, "DES");
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");

			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			return cipher.doFinal(data);
		} catch (Throwable e)
		{
		}
		return null;
	}
	
	/**
	 * Holds one parse of the file: token, channelId and secretKey contain decrypted text, and the
	 * other three fields hold the raw values from the file.
	 */
	public static class LoginInfo2 {
		
		public String token = null;
		public String version = null;
		public String channelId = null;
		public String secretKey = null;
		public String from = null;
		public String payAction = null;
		
	}
}
