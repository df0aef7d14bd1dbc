/*
 * Reads this package's login record for the cloud-play environment from shared storage and uses it
 * to classify the payment mode, build a message URL and encrypt outgoing pay and heartbeat
 * payloads. getHmyLoginInfo is the only parser; every field getter calls it afresh, so each call
 * re-reads and re-decrypts the .info file and yields "" when no record is found. Outgoing text is
 * DES/CBC encrypted with the record's secret key, or DEFAULT_KEY when that key is empty, then
 * Base64-encoded.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HmyUtils {
	private static String TAG = "HmyUtils";

	/**
	 * Record versions: a missing version or 1.0.0 means fields are stored in plain text, 1.1.0 and
	 * 1.2.0 mean they are encrypted, and any other version rejects the record.
	 */
	public static final String VERSION_1_0 = "1.0.0";
	public static final String VERSION_1_1 = "1.1.0";
	public static final String VERSION_1_2 = "1.2.0";
	/**
	 * Fallback encryption key, used whenever the record's secret key is empty. Its 8 bytes also
	 * serve as the CBC IV in encryptDes.
	 */
	public static final String DEFAULT_KEY = "DES_KEY2";
	/**
	 * Key used by decryptToken to decode encrypted record fields.
	 */
	public static final String DECRYPT_KEY = "DES_KEY1";
	
	/**
	 * @param context
	 * @param isHost
	 * @param filePath
	 * @return -1,非海马云，0，后付费，1，预付费
	 */
	public static int checkHmyPayState(Context context, boolean isHost, String filePath) {
		// When not in the cloud-play environment this returns -1 without reading the .info file.
		if (!EmulatorUtils.isHostRuntimeFile(filePath, isHost)) {
			return -1;
		}
		String payAction = getHmyPayAction(context);
		getHmyVersion(context);
		// Only the exact string "1" means prepaid; null, empty or any other value gives 0, as does
		// a missing record.
		if ("1".equals(payAction)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Fields of one parsed record. After getHmyLoginInfo returns, the encrypted fields already
	 * hold decrypted text.
	 */
	public static class LoginInfo2 {
		public String token = null;
		public String version = null;
		public String channelId = null;
		public String secretKey = null;
		public String from = null;
		public String payAction = null;
		public String bid = null;
	}

	public static String getHmyBid(Context context) {
		String ret = null;
		DebugLog.log("start getHmyBid...");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		// For records with no version or version 1.0.0, the bid read from the file is replaced by
		// this constant, so the file's value is ignored.
		if (TextUtils.isEmpty(info.version) || VERSION_1_0.equalsIgnoreCase(info.version)) {
			info.bid = "YOUR_DEFAULT_BID";
		}
		ret = info.bid;
		DebugLog.log("start getHmyBid bid end =" + ret);
		return ret;
	}

	public static String getHmyChannelId(Context context) {
		String ret = null;
		DebugLog.log("getHmyChannelValue start");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		ret = info.channelId;
		DebugLog.log("getHmyChannelValue channelid=" + ret);
		return ret;
	}

	/**
	 * Example: package com.example.game gives /sdcard/hmcp-apkinfos/com.example.game-cid. If
	 * getPackageName throws, the package part is empty.
	 */
	private static String getHmyCidFilePath(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
		}
		String CidFilePath = "/sdcard/hmcp-apkinfos/" + packageName + "-cid";
		return CidFilePath;
	}

	public static String getHmyCid(Context context) {
		String ret = "";
		DebugLog.log("===========getHmyCidValue start=========" + context);
		try {
			String cidFilePath = getHmyCidFilePath(context);
			DebugLog.log("===========getHmyCidValue cidFilePath=========" + cidFilePath);
			String cidStr = FileUtils2.readFileToString(new File(cidFilePath));
			DebugLog.log("===========getHmyCidValue cidFilePath cidStr=========" + cidStr);
			// Only the text before the first comma is kept, trimmed. Example: " 12345 ,abc" gives
			// "12345". Any read or parse failure leaves "".
			String[] vlist = cidStr.split(",");
			if (vlist != null && vlist.length > 0) {
				ret = vlist[0].trim();
			}
		} catch (Exception e) {
		}
		DebugLog.log("===========getHmyCidValue cidFilePath cid value =========" + ret.trim());
		return ret.trim();
	}

	private static String getHmyExtJsonPath(Context context) {
		String ret = "";
		String bid = getHmyBid(context);
		DebugLog.log("start getHmyExtjsonPath bid=" + bid);
		// Combines the bid and cid, each of which re-reads its own file. Example: bid b1 and cid
		// c9 give /sdcard/hmcp-apkinfos/b1/c9-ext.json.
		ret = "/sdcard/hmcp-apkinfos/" + bid + "/" + getHmyCid(context) + "-ext.json";
		return ret;
	}

	public static String getHmyFrom(Context context) {
		String ret = null;
		DebugLog.log("getHmyFrom start");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		ret = info.from;
		DebugLog.log("getHmyFrom from=" + ret);
		return ret;
	}

	private static String getHmyInfoPath(Context context) {
		String packageName = "";
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
		}

		// 海马默认路径文件名apkinfos
		String MZInfoPath = "/sdcard/hmcp-apkinfos/" + packageName + ".info";
		DebugLog.log("pkg getHmyInfoPath hmyInfoPath =" + MZInfoPath);
		return MZInfoPath;
	}

	/**
	 * Returns the trimmed file contents, or "" when reading throws.
	 */
	private static String readHmyInfo(Context context) {
		String info = "";
		try {
			String cidFilePath = getHmyInfoPath(context);
			DebugLog.log("getHmyInfoValue cidFilePath=" + cidFilePath);
			info = FileUtils2.readFileToString(new File(cidFilePath));
			info = info.trim();
			DebugLog.log("getHmyInfoValue 11info=" + info);
		} catch (Exception e) {
		}
		return info;
	}

	public static LoginInfo2 getHmyLoginInfo(Context context) {
		LoginInfo2 ret = null;
		DebugLog.log("getHmyLoginInfo start ctx=" + context);
		// The do-while(false) lets each failure break out to the single return with ret still
		// null.
		do {
			if (context == null) {
				break;
			}
			String info = readHmyInfo(context);
			DebugLog.log("getHmyLoginInfo info=" + info);
			if (TextUtils.isEmpty(info)) {
				break;
			}
			try {
				ret = new LoginInfo2();
				JSONObject json = new JSONObject(info);
				ret.version = SafeJsonUtils.optString(json, "version");
				ret.token = SafeJsonUtils.optString(json, "token");
				ret.channelId = SafeJsonUtils.optString(json, "channelid");
				ret.secretKey = SafeJsonUtils.optString(json, "secretkey");
				ret.from = SafeJsonUtils.optString(json, "from");
				ret.payAction = SafeJsonUtils.optString(json, "payaction");
				ret.bid = SafeJsonUtils.optString(json, "bid");
				// Decryption applies only to version 1.1.0 or 1.2.0. A field that is empty or
				// fails to decrypt becomes "", because decryptBase64Legacy swallows errors.
				if (!TextUtils.isEmpty(ret.version) && !VERSION_1_0.equalsIgnoreCase(ret.version)) {
					if (VERSION_1_1.equalsIgnoreCase(ret.version) || VERSION_1_2.equalsIgnoreCase(ret.version)) {
						DebugLog.log("start szhmy version decry123...");
						ret.token = decryptToken(ret.token);
						DebugLog.log("info decry token 是否为空？" + TextUtils.isEmpty(ret.token));
						ret.channelId = decryptToken(ret.channelId);
						DebugLog.log("info decry channelid=" + ret.channelId);
						ret.secretKey = decryptToken(ret.secretKey);
						DebugLog.log("info decry secretkey 是否为空？" + TextUtils.isEmpty(ret.secretKey));
						ret.bid = decryptToken(ret.bid);
						DebugLog.log("info decry bid=" + ret.bid);
					} else {
						// An unrecognised version discards the whole record instead of returning
						// undecrypted fields.
						ret = null;
						break;
					}
				}

			} catch (Exception e) {
				// A JSON parse error returns null rather than a partly filled object.
				ret = null;
			}
		} while (false);
		return ret;
	}

	public static String getHmyLoginToken(Context context) {
		String ret = null;
		DebugLog.log("getHmyLoginToken start");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		ret = info.token;
		DebugLog.log("getHmyLoginToken tk 是否为空？" + TextUtils.isEmpty(ret));
		return ret;
	}

	private static String getHmyPayAction(Context context) {
		String ret = null;
		DebugLog.log("getHmyPayAction start");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		ret = info.payAction;
		DebugLog.log("getHmyPayAction payaction=" + ret);
		return ret;
	}

	public static String getHmySecretKey(Context context) {
		String ret = null;
		DebugLog.log("getHmySecretKey start");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		ret = info.secretKey;
		DebugLog.log("getHmySecretKey secretkey 是否为空？" + TextUtils.isEmpty(ret));
		return ret;
	}

	public static String getHmyVersion(Context context) {
		String ret = null;
		DebugLog.log("getHmyVersion start");
		LoginInfo2 info = getHmyLoginInfo(context);
		if (info == null) {
			return "";
		}
		ret = info.version;
		DebugLog.log("getHmyVersion end =" + ret);
		return ret;
	}

	public static String getEncryptedPayMsg(Context context) {
		String ret = "";
		do {
			// Inside the avatar environment no payload is built and "" is returned.
			if (EmulatorUtils.isAvatarEmulator()) {
				break;
			}
			DebugLog.log("上传支付心跳的 数据 postToHmyPayMsg start");
			String PayInfo = buildPayInfo(context);
			DebugLog.log("上传信息加密前：" + PayInfo);

			DebugLog.log("上传信息加密前length：" + PayInfo.length());
			String key = getHmySecretKey(context);
			if (TextUtils.isEmpty(key)) {
				key = DEFAULT_KEY;
			}
			DebugLog.log("上传信息加密的key length：" + key.length());
			String encStr = encryptText(PayInfo, key);
			DebugLog.log("上传信息加密后end：" + encStr);

			DebugLog.log("上传信息加密后length：" + encStr.length());
			ret = encStr;
		} while (false);
		return ret;
	}

	/**
	 * Rewrites the .info file with the token set to an empty string and every other parsed field
	 * kept. A missing file returns early, and any exception leaves the method silently.
	 */
	public static void clearHmyToken(Context context) {
		String info = "";
		try {
			info = readHmyInfo(context);
			if (TextUtils.isEmpty(info)) {
				return;
			}
			JSONObject parent = new JSONObject(info);
			parent.put("token", "");
			DebugLog.log("info parent =" + parent.toString());
			FileUtils2.writeStringToFile(new File(getHmyInfoPath(context)), parent.toString());
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Builds three sections: phone_assistant with pay=1, gameinfo and otherinfo. Each section is
	 * attached only after it is fully filled, so if gameinfo throws, the logged result holds only
	 * phone_assistant.
	 */
	private static String buildPayInfo(Context context) {
		// 支付心跳的参数
		JSONObject out = new JSONObject();
		try {
			JSONObject p = new JSONObject();
			// putOpt adds nothing when the value is null, so a getter returning null simply drops
			// its key.
			p.putOpt("pay", 1);
			out.put("phone_assistant", p);

			// gameinfo:
			JSONObject gameinfo = new JSONObject();
			gameinfo.putOpt("g_timestamps", System.currentTimeMillis());

			// packageName
			gameinfo.putOpt("g_pkgname", FileUtils.getPackageName(context));
			// AppName
			gameinfo.putOpt("g_appname", FileUtils.getAppName(context));
			// gameVerion
			gameinfo.putOpt("g_gamever", FileUtils.getGameVersion(context));
			// appkey
			gameinfo.putOpt("g_appkey", FileUtils.getAppKey(context));
			// sdkVersion
			gameinfo.putOpt("g_sdkver", FileUtils.getSdkVersion());
			out.put("gameinfo", gameinfo);
			// otherinfo:
			JSONObject otherinfo = new JSONObject();
			// m2
			otherinfo.putOpt("o_m2", FileUtils.getM2(context));
			// nettype
			otherinfo.putOpt("o_nettype", String.valueOf(FileUtils.getNetworkType(context)));
			out.put("otherinfo", otherinfo);
		} catch (Throwable e) {
			SdkLog.logError(TAG, e);
		}
		return out.toString();
	}

	/**
	 * Same gameinfo and otherinfo layout as buildPayInfo, without the phone_assistant section.
	 */
	private static String buildHeartbeatInfo(Activity context) {
		// 定时心跳的参数
		JSONObject out = new JSONObject();
		try {
			// gameinfo:
			JSONObject gameinfo = new JSONObject();
			gameinfo.putOpt("g_timestamps", System.currentTimeMillis());

			// packageName
			gameinfo.putOpt("g_pkgname", FileUtils.getPackageName(context));
			// AppName
			gameinfo.putOpt("g_appname", FileUtils.getAppName(context));
			// gameVerion
			gameinfo.putOpt("g_gamever", FileUtils.getGameVersion(context));
			// appkey
			gameinfo.putOpt("g_appkey", FileUtils.getAppKey(context));
			// sdkVersion
			gameinfo.putOpt("g_sdkver", FileUtils.getSdkVersion());
			out.put("gameinfo", gameinfo);
			// otherinfo:
			JSONObject otherinfo = new JSONObject();
			// m2
			otherinfo.putOpt("o_m2", FileUtils.getM2(context));
			// nettype
			otherinfo.putOpt("o_nettype", String.valueOf(FileUtils.getNetworkType(context)));
			out.put("otherinfo", otherinfo);
		} catch (Throwable e) {
			SdkLog.logError(TAG, e);
		}
		return out.toString();
	}

	// DES加密，工作模式CBC，填充类型PKCS5Padding
	public static byte[] encryptDes(byte[] src, byte[] key) {
		byte[] bytes = null;
		try {
			if (src != null && src.length > 0) {
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, zeroIv);
				bytes = cipher.doFinal(src);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return bytes;
	}

	// DES解密，工作模式CBC，填充类型PKCS5Padding
	public static byte[] decryptDes(byte[] src, byte[] key) {
		byte[] bytes = null;
		try {
			if (src != null && src.length > 0) {
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, zeroIv);
				bytes = cipher.doFinal(src);
			}
		} catch (Throwable t) {
		}
		return bytes;
	}

	/**
	 * Returns "" when either input is empty or encryption throws. Both strings are turned into
	 * bytes with the platform default charset.
	 */
	public static String encryptText(String srcTxt, String key) {
		String encryTxt = "";
		if (!TextUtils.isEmpty(srcTxt) && !TextUtils.isEmpty(key)) {
			try {
				encryTxt = new String(Base64Utils.encode(encryptDes(srcTxt.getBytes(), key.getBytes()), Base64.DEFAULT));
			} catch (Throwable t) {
				SdkLog.logError(TAG, "", t);
			}
		}
		return encryTxt;
	}

	/**
	 * Single Base64 decode followed by DES. If decryption returns null, new String throws and the
	 * result stays "".
	 */
	public static String decryptBase64(String srcBase64Txt, String key) {
		String encryTxt = "";
		if (!TextUtils.isEmpty(srcBase64Txt) && !TextUtils.isEmpty(key)) {
			try {
				encryTxt = new String(decryptDes(Base64Utils.decode(srcBase64Txt.getBytes(), Base64.DEFAULT), key.getBytes()));
			} catch (Throwable t) {
			}
		}
		return encryTxt;
	}

	/**
	 * Base64-decodes its input before DES, so callers that decode first end up decoding twice.
	 */
	public static byte[] decryptDesBase64(byte[] src, byte[] key) {
		byte[] bytes = null;
		try {
			if (src != null && src.length > 0) {
				byte[] newBytes = Base64Utils.decode(src, Base64.DEFAULT);
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec secretKeySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, zeroIv);
				bytes = cipher.doFinal(newBytes);
			}
		} catch (Throwable t) {
		}
		return bytes;
	}

	public static String decryptBase64Legacy(String srcBase64Txt, String key) {
		String encryTxt = "";
		if (!TextUtils.isEmpty(srcBase64Txt) && !TextUtils.isEmpty(key)) {
			try {
				// Base64 is decoded here and once more in decryptDesBase64
				encryTxt = new String(decryptDesBase64(Base64Utils.decode(srcBase64Txt.getBytes(), Base64.DEFAULT), key.getBytes()));
			} catch (Throwable t) {
			}
		}
		return encryTxt;
	}

	/**
	 * Empty input returns "" without attempting decryption; the stored value is expected to be DES
	 * ciphertext Base64-encoded twice.
	 */
	private static String decryptToken(String srcToken) {
		String decryTxt = "";
		if (TextUtils.isEmpty(srcToken)) {
			return "";
		}
		try {
			decryTxt = decryptBase64Legacy(srcToken, DECRYPT_KEY);
		} catch (Exception e) {
			decryTxt = "";
		}
		return decryTxt;
	}

	/**
	 * Same flow as getEncryptedPayMsg, using the heartbeat payload: "" in the avatar environment,
	 * otherwise the secret key or DEFAULT_KEY.
	 */
	public static String getEncryptedHeartbeat(Activity context) {
		String encryStr = "";
		if (EmulatorUtils.isAvatarEmulator()) {
			return encryStr;
		}
		String HMInfo = "";
		DebugLog.log(" 定时心跳 postToHmyMsg ");
		HMInfo = buildHeartbeatInfo(context);
		DebugLog.log("上传心跳信息加密前：" + HMInfo);

		String key = getHmySecretKey(context);
		if (TextUtils.isEmpty(key)) {
			key = DEFAULT_KEY;
		}
		String encStr = encryptText(HMInfo, key);
		DebugLog.log("上传信息加密后：" + encStr);
		return encStr;
	}

	/**
	 * Reads baseUrl from the ext.json file and appends the bid, the cid and the MD5 hex of the
	 * device id. Example: baseUrl X, bid b1 and cid c9 give X/messageService/send/b1/c9/<digest>.
	 * File.separator is "/" on Android. Any exception returns whatever baseUrl held at that point,
	 * trimmed.
	 */
	public static String getHmyBaseUrl(Context context) {
		String baseUrl = "";
		DebugLog.log("===========getHmyBaseUrl start=========" + context);
		try {
			String extPath = getHmyExtJsonPath(context);
			DebugLog.log("===========getHmyBaseUrl baseUrlFilePath=========" + extPath);
			String jsonStr = FileUtils2.readFileToString(new File(extPath));
			DebugLog.log("===========getHmyBaseUrl baseUrlFilePath jsonContent=========" + jsonStr);
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject parent = new JSONObject(jsonStr);
				baseUrl = SafeJsonUtils.optString(parent, "baseUrl");
				DebugLog.log("===jsonContent 解析 baseUrl=" + baseUrl);
				// Without a baseUrl nothing is appended and the result is "".
				if (TextUtils.isEmpty(baseUrl)) {
					return "";
				}
				String pn = FileUtils.getDeviceId(context);
				pn = StringUtils.md5Hex(pn);
				String bid = getHmyBid(context);
				DebugLog.log("getHmyBaseUrl bid=" + bid);
				baseUrl = baseUrl + "/messageService/send/" + bid + File.separator + getHmyCid(context) + File.separator + pn;
				DebugLog.log("getHmyBaseUrl final url temp = " + baseUrl);
			}
		} catch (Exception e) {
		}
		return baseUrl.trim();
	}
	
	/**
	 * Empty input returns "" before any file is read; otherwise the key falls back to DEFAULT_KEY
	 * as in the payload methods.
	 */
	public static String encryptWithHmyKey(Context context, String srcTxt) {
		DebugLog.log("加密前=" + srcTxt);
		if(TextUtils.isEmpty(srcTxt)){
			return "";
		}
		String key = getHmySecretKey(context);
		if (TextUtils.isEmpty(key)) {
			key = DEFAULT_KEY;
		}
		String encStr = encryptText(srcTxt, key);
		DebugLog.log("加密后=" + encStr);
		return encStr;
	}
}
