/*
 * Reads login data from a JSON file at a fixed external-storage path and hands out its fields.
 * Every public getter calls getAvatarLoginInfo, which rereads and reparses the file each time, so
 * nothing is cached and a change to the file shows on the next call. In records whose version is
 * not PLAIN_VERSION, the main token, access token and user name go through decryptString, a
 * DES/CBC decryption of Base64 text that encryptString reverses. Failed reads, bad JSON and failed
 * decryptions turn into null or empty strings instead of exceptions.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AvatarUtils {
    /**
     * Version value whose fields are stored unencrypted; any other version string triggers
     * decryption.
     */
    public static final String PLAIN_VERSION = "1.0.0";
    private static String logTag = AvatarUtils.class.getSimpleName();

    private static final String EMPTY = "";

    // -1 outside the avatar host runtime, 1 when the pay action is "1", otherwise 0
    public static int getAvatarStatus(Context context, boolean shellAdded, String apkPath) {
        // Returns -1 whenever EmulatorUtils.isHostRuntimeFile rejects the path, whatever the file
        // holds. Otherwise a payaction of "1" gives 1, while any other value, a null one, an
        // unreadable file or unparsable JSON gives 0.
        boolean avatarHostRuntime = EmulatorUtils.isHostRuntimeFile(apkPath, shellAdded);
        if (avatarHostRuntime) {
            String status = getAvatarPayAction(context);
            int ret = "1".equals(status) ? 1 : 0;
            return ret;
        } else {
            return -1;
        }
    }

    private static String getAvatarInfoPath(Context aCtx) {
        String aLoginToken = "/sdcard/avatar-data";
        SdkLog.logDebug("avatar_test", "pkg getAvatarInfoPath aInfoPath =" + aLoginToken);
        return aLoginToken;
    }


    private static String readAvatarInfo(Context aCtx) {
        // Stays empty when reading fails for any reason, and getAvatarLoginInfo treats an empty
        // result as no login info.
        String aInfoValue = "";
        try {
            String aInfoPath = getAvatarInfoPath(aCtx);
            SdkLog.logDebug("avatar_test", "getAvatarInfoValue filePath=" + aInfoPath);
            aInfoValue = FileUtils2.readFileToString(new File(aInfoPath));
            // Trimming strips surrounding whitespace and newlines before the text is parsed as
            // JSON.
            aInfoValue = aInfoValue.trim();
            SdkLog.logDebug("avatar_test", "getAvatarInfoValue 11info=" + aInfoValue);
        } catch (Exception e) {
        }
        return aInfoValue;
    }

    /**
     * Holder for one parsed record. Fields stay null until filled, and for encrypted versions
     * three of them end up holding decrypted text.
     */
    public static class AvatarLoginInfo {
        public String mainToken = null;
        public String version = null;
        public String channelId = null;
        public String payAction = null;
        public String userName = null;
        public String accessToken = null;

    }


    public static AvatarLoginInfo getAvatarLoginInfo(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarLoginInfo start ctx=" + aCtx);
        String aInfoValue = null;
        if (aCtx == null) {
            return null;
        }
        aInfoValue = readAvatarInfo(aCtx);
        SdkLog.logDebug("avatar_test", "getAvatarLoginInfo info=" + aInfoValue);
        if (TextUtils.isEmpty(aInfoValue)) {
            return null;
        }
        try {
            AvatarLoginInfo aLoginInfo = new AvatarLoginInfo();
            // A malformed file throws here, and the catch below turns that into a null return.
            JSONObject aJObj = new JSONObject(aInfoValue);
            aLoginInfo.version = SafeJsonUtils.optString(aJObj, "version");
            aLoginInfo.payAction = SafeJsonUtils.optString(aJObj, "payaction");
            aLoginInfo.mainToken = SafeJsonUtils.optString(aJObj, "");
            aLoginInfo.channelId = SafeJsonUtils.optString(aJObj, "channelid");
            aLoginInfo.userName = SafeJsonUtils.optString(aJObj, "username");
            aLoginInfo.accessToken = SafeJsonUtils.optString(aJObj, "atoken");
            // Plain records return exactly as read; version, payAction and channelId are never
            // decrypted in either branch.
            if (PLAIN_VERSION.equals(aLoginInfo.version)) {
                SdkLog.logDebug("avatar", "");
                return aLoginInfo;
            }
            SdkLog.logDebug("avatar", "version是:" + aLoginInfo.version);
            // other versions carry encrypted values
            SdkLog.logDebug("avatar_test", "start szhmy version decry123...");
            // Each encrypted field is decrypted on its own, so an empty or undecryptable field
            // becomes the empty string without failing the whole record.
            aLoginInfo.mainToken = decryptValue(aLoginInfo.mainToken);
            SdkLog.logDebug("avatar_test", "info decry main_token 是否为空？" + TextUtils.isEmpty(aLoginInfo.mainToken));

            aLoginInfo.accessToken = decryptValue(aLoginInfo.accessToken);
            SdkLog.logDebug("avatar_test", "info decry accesstoken=" + TextUtils.isEmpty(aLoginInfo.accessToken));

            aLoginInfo.userName = decryptValue(aLoginInfo.userName);
            SdkLog.logDebug("avatar_test", "info decry username=" + aLoginInfo.userName);

            return aLoginInfo;
        } catch (Exception e) {
            return null;
        }
    }


    private static final String CRYPT_KEY = "";


    private static String decryptValue(String enValue) {
        if (TextUtils.isEmpty(enValue)) {
            return "";
        }
        try {
            return decryptString(enValue, CRYPT_KEY);
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] encryptDes(byte[] data, byte[] key) {
        if ((data != null) && (data.length > 0)) {
            try {
                // The same key bytes serve as the DES key and the CBC IV. DES needs an 8-byte IV,
                // so a key of any other length fails in init and null is returned, as it is for
                // null or empty data.
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec sKeySpec = new SecretKeySpec(key, "DES");
                Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                enCipher.init(Cipher.ENCRYPT_MODE, sKeySpec, iv);
                return enCipher.doFinal(data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static byte[] decryptDes(byte[] data, byte[] key) {
        if ((data != null) && (data.length > 0)) {
            try {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec sKeySpec = new SecretKeySpec(key, "DES");
                // Uses the same key-as-IV setup as encryptDes. A wrong key or corrupt data makes
                // doFinal throw, and the method returns null without logging.
                Cipher enCipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                enCipher.init(Cipher.DECRYPT_MODE, sKeySpec, iv);
                return enCipher.doFinal(data);
            } catch (Throwable e) {
            }
        }
        return null;
    }

    public static String encryptString(String data, String key) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String en = "";
        try {
            // DES-encrypts the text's bytes in the platform default charset, then Base64-encodes
            // the result; any throwable is logged and leaves the empty string.
            en = new String(Base64Utils.encode(
                    encryptDes(data.getBytes(), key.getBytes()),
                    0));
        } catch (Throwable e) {
            SdkLog.logError(logTag, "", e);
        }
        return en;
    }

    public static String decryptString(String data, String key) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        String en = "";
        try {
            // Reverses encryptString by Base64-decoding and then DES-decrypting. A null from
            // decryptDes makes new String throw, which is caught, so any failure returns the empty
            // string.
            en = new String(decryptDes(Base64Utils.decode(data.getBytes(),
                    0), key.getBytes()));
        } catch (Throwable e) {
        }
        return en;
    }

    public static String getAvatarLoginMainToken(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarLoginMt start");
        AvatarLoginInfo aLoginInfo = getAvatarLoginInfo(aCtx);
        // Each getter rereads and reparses the file, so a caller needing several fields can call
        // getAvatarLoginInfo once instead.
        if (aLoginInfo == null) {
            return EMPTY;
        }
        SdkLog.logDebug("avatar_test", "getAvatarLoginMt tk 是否为空？" + TextUtils.isEmpty(aLoginInfo.mainToken));
        return aLoginInfo.mainToken;
    }

    public static String getAvatarLoginToken(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarLoginToken start");
        AvatarLoginInfo aLoginInfo = getAvatarLoginInfo(aCtx);
        if (aLoginInfo == null) {
            return EMPTY;
        }
        SdkLog.logDebug("avatar_test", "getAvatarLoginToken token 是否为空？" + TextUtils.isEmpty(aLoginInfo.accessToken));
        return aLoginInfo.accessToken;
    }

    private static String getAvatarPayAction(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarPayAction start");
        AvatarLoginInfo aLoginInfo = getAvatarLoginInfo(aCtx);
        if (aLoginInfo == null) {
            return EMPTY;
        }
        SdkLog.logDebug("avatar_test", "getAvatarPayAction payaction=" + aLoginInfo.payAction);
        return aLoginInfo.payAction;
    }

    public static String getAvatarChannelId(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarChannelValue start");
        AvatarLoginInfo aLoginInfo = getAvatarLoginInfo(aCtx);
        if (aLoginInfo == null) {
            return EMPTY;
        }
        SdkLog.logDebug("avatar_test", "getAvatarChannelValue channelid=" + aLoginInfo.channelId);

        return aLoginInfo.channelId;
    }

    public static String getAvatarUserName(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarUserName start");
        AvatarLoginInfo aLoginInfo = getAvatarLoginInfo(aCtx);
        if (aLoginInfo == null) {
            return EMPTY;
        }
        SdkLog.logDebug("avatar_test", "getAvatarUserName end =" + aLoginInfo.userName);
        // Unlike the other getters, this one turns a null field into the empty string.
        if (TextUtils.isEmpty(aLoginInfo.userName)) {
            return "";
        }
        return aLoginInfo.userName;
    }

    public static String getAvatarVersion(Context aCtx) {
        SdkLog.logDebug("avatar_test", "getAvatarVersion start");
        AvatarLoginInfo aLoginInfo = getAvatarLoginInfo(aCtx);
        if (aLoginInfo == null) {
            return EMPTY;
        }
        SdkLog.logDebug("avatar_test", "getAvatarVersion end =" + aLoginInfo.version);
        return aLoginInfo.version;
    }
}
