/*
 * Holds the logged-in user's state in static fields shared by the whole process. The session
 * cookie is the exception: it lives only in native storage, each read decrypts it with cryptKey
 * and each write encrypts it. Login data comes in through the setters or refreshFromJson, goes out
 * through toJsonString, and is wiped by clear and clearCookie. doGetUserPhone and doGetUserInfo
 * fetch extra profile data asynchronously, each keeping one live callback and a retry counter, and
 * store the results through the same setters. Cookies are decrypted with whatever key is current,
 * so init needs to run before the first cookie read or write for the key to stay consistent.
 */
package com.qihoo.gamecenter.sdk.common.user;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.request.SecurityInfoTask;
import com.qihoo.gamecenter.sdk.common.request.UserInfoTask;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
    public static final String EXTRA_KEY = "extra_current_user_data";
    private static final String TAG = "CurrentUser";
    private static final String COOKIE_SEPARATOR = ";";
    /**
     * Stored exactly as given, even when empty, unlike the fields whose setters turn empty into
     * null. setUserPhone overwrites it when the login type is 2.
     */
    private static String currentAccount = null;
    /**
     * Also sent as the argument of the security-info request in doGetUserPhone.
     */
    private static String qid = null;
    private static String userName = null;
    private static String userMail = null;
    private static String userPhone = null;
    private static String nickname = null;
    /**
     * Set true by any non-empty setUserPhone and by a successful security-info reply. clear resets
     * it.
     */
    private static boolean phoneChecked = false;
    /**
     * The value 2 makes setUserPhone mirror the phone into currentAccount. It is 0 before any set
     * and -1 after clear.
     */
    private static int loginType;
    /**
     * clear does not touch this flag; only setLoginFlag changes it.
     */
    private static boolean loginFlag = false;
    private static boolean sessionValid = false;
    /**
     * clear does not reset this flag either.
     */
    private static boolean thirdPartyLogin = false;
    /**
     * Whether the game itself called login (not an SDK-internal login) in this process.
     */
    private static boolean loginCalled = false;
    /**
     * Kept only in memory and reset by clear. toJsonString does not include them.
     */
    private static String loginTokenQ = null;
    private static String loginTokenT = null;
    /**
     * Defaults to an empty string, and clear restores that, whereas the other user fields reset to
     * null.
     */
    private static String refreshToken = "";
    private static String accessToken = "";
    /**
     * Read through isBindChecked. Within this class, only clear assigns it.
     */
    private static boolean bindChecked = false;
    /**
     * Counts the attempts made by the current doGetUserPhone chain. Once it reaches 2, the next
     * call reports failure and rewinds it to 0.
     */
    private static int phoneRetry = 0;
    private static final int MAX_PHONE_RETRY = 2;
    /**
     * Holds the callback of the newest phone request only. Starting another request cancels this
     * one, so its late reply is ignored.
     */
    private static CancelableCallback phoneCallback;
    private static int userInfoRetry = 0;
    private static final int MAX_USER_INFO_RETRY = 2;
    private static CancelableCallback userInfoCallback;
    /**
     * DES key for the native cookie data. init may replace it with a key derived from the seed
     * file.
     */
    private static String cryptKey = "[jb1f%v7";

    public CurrentUser() {
    }

    public static boolean isThirdPartyLogin() {
        return thirdPartyLogin;
    }

    /**
     * Writes the same keys that refreshFromJson reads back. The cookie is read from native storage
     * at call time, and JSONObject.put leaves out keys whose value is null.
     */
    public static String toJsonString() {
        JSONObject jObject = new JSONObject();

        try {
            jObject.put("cookie", getCookie());
            jObject.put("loginAccount", getCurrentAccount());
            jObject.put("loginType", getLoginType());
            jObject.put("qid", getQid());
            jObject.put("username", getUserName());
            jObject.put("usermail", getUserMail());
            jObject.put("userphone", getUserPhone());
            jObject.put("nickname", getNickname());
            jObject.put("isPhoneChecked", isPhoneChecked());
        } catch (JSONException e) {
            SdkLog.logError("CurrentUser", e.toString());
        }

        return jObject.toString();
    }

    /**
     * May return null when the native read or the decryption fails.
     */
    public static String getCookie() {
        String cookie = readCookiesSo();
        SdkLog.logDebug("CurrentUser", "getCookie=", cookie);
        return cookie;
    }

    /**
     * The string must contain at least one ';' to be saved; see saveCookieWithSeparator.
     */
    public static boolean saveCookie(String cookie) {
        return saveCookieWithSeparator(cookie, ";");
    }

    /**
     * Writes the string as is, with no Q=/T= filtering, unlike saveCookie.
     */
    public static void storeCookie(String cookie) {
        writeCookiesSo(cookie);
    }

    public static String getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(String currentAccount) {
        CurrentUser.currentAccount = currentAccount;
    }

    /**
     * Empty input is stored as null, as in setQid, setUserMail and setUserName, so those getters
     * never return an empty string.
     */
    public static void setNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            CurrentUser.nickname = null;
        } else {
            CurrentUser.nickname = nickname;
        }

    }

    public static void setQid(String qid) {
        if (TextUtils.isEmpty(qid)) {
            CurrentUser.qid = null;
        } else {
            CurrentUser.qid = qid;
        }

    }

    public static String getQid() {
        return qid;
    }

    public static String getLoginTokenQ() {
        return loginTokenQ;
    }

    public static void setUserMail(String email) {
        if (TextUtils.isEmpty(email)) {
            userMail = null;
        } else {
            userMail = email;
        }

    }

    public static void setUserName(String name) {
        SdkLog.logDebug("CurrentUser", "setUserName(String userName) --> userName = ", name);
        if (TextUtils.isEmpty(name)) {
            userName = null;
        } else {
            userName = name;
        }

    }

    public static String getUserMail() {
        return userMail;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    public static boolean hasUserName() {
        boolean hasUserName;
        // Names that begin with 360U in any letter case count as no name; "360u_abc" returns
        // false.
        if (!TextUtils.isEmpty(userName) && !userName.toUpperCase().startsWith("360U")) {
            hasUserName = true;
        } else {
            hasUserName = false;
        }

        return hasUserName;
    }

    public static boolean hasUserPhone() {
        boolean hasUserPhone;
        if (TextUtils.isEmpty(userPhone)) {
            hasUserPhone = false;
        } else {
            hasUserPhone = true;
        }

        return hasUserPhone;
    }

    public static boolean isPhoneChecked() {
        return phoneChecked;
    }

    public static boolean isLoginFlag() {
        return loginFlag;
    }

    public static boolean hasQAndTCookie() {
        String cookie = readCookiesSo();
        // A plain substring test on the whole decrypted cookie, so any text that contains both
        // "Q=" and "T=" passes.
        return !TextUtils.isEmpty(cookie) && cookie.contains("Q=") && cookie.contains("T=");
    }

    public static void resetUserInfoRetry() {
        userInfoRetry = 0;
    }

    public static void resetPhoneRetry() {
        phoneRetry = 0;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getRefreshToken() {
        return refreshToken;
    }

    public static boolean isSessionValid() {
        return sessionValid;
    }

    /**
     * Leaves the stored cookie, loginFlag, sessionValid, thirdPartyLogin, loginCalled and both
     * retry counters unchanged. clearCookie resets the cookie separately.
     */
    public static void clear() {
        currentAccount = null;
        // -1 here, which differs from the initial default of 0.
        loginType = -1;
        qid = null;
        userName = null;
        userMail = null;
        phoneChecked = false;
        userPhone = null;
        nickname = null;
        refreshToken = "";
        accessToken = "";
        loginTokenQ = null;
        loginTokenT = null;
        bindChecked = false;
    }

    /**
     * Drops one trailing ';' before splitting, so "Q=a;T=b;" yields ["Q=a", "T=b"]. Null or empty
     * input returns null, and entries keep any leading spaces.
     */
    public static String[] splitCookies(String cookie) {
        String[] split_cookies = null;
        if (!TextUtils.isEmpty(cookie)) {
            int len = cookie.length();
            if (cookie.endsWith(";")) {
                cookie = cookie.substring(0, len - 1);
            }

            split_cookies = cookie.split(";");
        }

        // This loop only logs the entries.
        if (split_cookies != null) {
            String[] cookies = split_cookies;
            int len = split_cookies.length;

            for (int i = 0; i < len; ++i) {
                String remoteCookie = cookies[i];
                SdkLog.logDebug("CurrentUser", "getCookieArray remoteCookie=", remoteCookie);
            }
        }

        return split_cookies;
    }

    /**
     * Same splitting as splitCookies, applied to the cookie read from native storage.
     */
    public static String[] getCookies() {
        String[] split_cookies = null;
        String cookies = readCookiesSo();
        if (!TextUtils.isEmpty(cookies)) {
            int len = cookies.length();
            if (cookies.endsWith(";")) {
                cookies = cookies.substring(0, len - 1);
            }

            split_cookies = cookies.split(";");
        }

        if (split_cookies != null) {
            String[] cks = split_cookies;
            int len = split_cookies.length;

            for (int i = 0; i < len; ++i) {
                String remoteCookie = cks[i];
                SdkLog.logDebug("CurrentUser", "getCookieArray=", remoteCookie);
            }
        }

        return split_cookies;
    }

    // Cookies are kept encrypted in native storage.
    protected static String readCookiesSo() {
        // Any failure in the native read or in the decryption is logged and yields null, so
        // callers must accept null.
        String cookies = null;
        try {
            SdkLog.logDebug("CurrentUser", "[getCookies_So]");
            String data_so = QHSdkJNI.getData_So();
            cookies = DesCrypto.decryptBase64(data_so, cryptKey);
        } catch (Exception e) {
            SdkLog.logError("CurrentUser", "getCookies_So error:" + e.toString());
        }

        return cookies;
    }

    /**
     * Failures are logged and dropped, and the caller gets no signal, so saveCookies still reports
     * true.
     */
    protected static void writeCookiesSo(String cookies) {
        try {
            SdkLog.logDebug("CurrentUser", "[setCookies_So]");
            String data = DesCrypto.encryptToBase64(cookies, cryptKey);
            QHSdkJNI.setData_So(data);
        } catch (Exception e) {
            SdkLog.logError("CurrentUser", "setCookies_So error:" + e.toString());
        }

    }

    public static int getLoginType() {
        return loginType;
    }

    public static void setLoginTokenQ(String loginTokenQ) {
        CurrentUser.loginTokenQ = loginTokenQ;
    }

    public static void setLoginTokenT(String loginTokenT) {
        CurrentUser.loginTokenT = loginTokenT;
    }

    /**
     * Strips a leading +86 and no other formatting, so "+8613800000000" is stored as
     * "13800000000". Empty input clears the phone but does not reset phoneChecked.
     */
    public static void setUserPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            userPhone = null;
        } else {
            if (phone.startsWith("+86")) {
                phone = phone.substring(3);
            }

            userPhone = phone;
            phoneChecked = true;
        }

        // Runs for empty input too, so with login type 2, clearing the phone also sets
        // currentAccount to null.
        if (getLoginType() == 2) {
            currentAccount = userPhone;
        }

    }

    public static void setAccessToken(String accessToken) {
        CurrentUser.accessToken = accessToken;
    }

    public static void setRefreshToken(String refreshToken) {
        CurrentUser.refreshToken = refreshToken;
    }

    /**
     * Order matters. setLoginType runs before setUserPhone so the phone can replace currentAccount
     * for type 2, and setPhoneChecked runs last, overriding the true that setUserPhone sets.
     * optString turns missing keys into empty strings; most setters store those as null, but
     * currentAccount keeps the empty string, and an empty cookie leaves the stored one as it was.
     */
    public static void refreshFromJson(String jsonStr) {
        SdkLog.logDebug("CurrentUser", "refreshWidthJsonString, jsonStr = ", jsonStr);
        JSONObject jsonObject = JsonUtils.parseJson(jsonStr);
        if (jsonObject != null) {
            saveCookie(jsonObject.optString("cookie"));
            setCurrentAccount(jsonObject.optString("loginAccount"));
            setLoginType(jsonObject.optInt("loginType"));
            setQid(jsonObject.optString("qid"));
            setUserName(jsonObject.optString("username"));
            setUserMail(jsonObject.optString("usermail"));
            setUserPhone(jsonObject.optString("userphone"));
            setNickname(jsonObject.optString("nickname"));
            setPhoneChecked(jsonObject.optBoolean("isPhoneChecked"));
        }

    }

    public static boolean isBindChecked() {
        return bindChecked;
    }

    public static String getNickname() {
        return nickname;
    }

    public static String getLoginTokenT() {
        return loginTokenT;
    }

    /**
     * Priority is account, mail, a name not starting with 360U (case-sensitive here, unlike
     * hasUserName), phone, any name, then a fixed placeholder. With only userName "360U123" and
     * phone "13800000000" set, the phone is shown.
     */
    public static String getDisplayName() {
        String displayName;
        if (!TextUtils.isEmpty(currentAccount)) {
            displayName = currentAccount;
        } else if (!TextUtils.isEmpty(userMail)) {
            displayName = userMail;
        } else if (!TextUtils.isEmpty(userName) && !userName.startsWith("360U")) {
            displayName = userName;
        } else if (!TextUtils.isEmpty(userPhone)) {
            displayName = userPhone;
        } else if (!TextUtils.isEmpty(userName)) {
            displayName = userName;
        } else {
            displayName = "无";
        }

        return displayName;
    }

    public static void clearCookie() {
        // Overwrites the native data with an encrypted empty string. The in-memory user fields are
        // left as they are.
        SdkLog.logDebug("CurrentUser", "clearCookie");
        writeCookiesSo("");
    }

    public static void setLoginType(int loginType) {
        CurrentUser.loginType = loginType;
    }

    public static void setPhoneChecked(boolean phoneChecked) {
        CurrentUser.phoneChecked = phoneChecked;
    }

    public static void setThirdPartyLogin(boolean thirdLogin) {
        thirdPartyLogin = thirdLogin;
    }

    /**
     * Set on each successful login: true when the game's own login call made it.
     */
    public static void setLoginFromSdkCall(boolean fromGameCall) {
        // This only ever raises the flag: a later call with false keeps an earlier true, and
        // nothing in this class resets it.
        if (fromGameCall) {
            loginCalled = true;
        }
    }

    /**
     * True once a login started by the game's own call has succeeded; the SDK's pages that need a
     * user check it first.
     */
    public static boolean isLoginCalled() {
        return loginCalled;
    }

    /**
     * Qiku accounts sign in only through the Qiku login plugin, which this SDK does not carry, so a
     * session here is never a Qiku one.
     */
    public static boolean isQiku() {
        return false;
    }

    /**
     * Each call spends one of two attempts: it cancels any pending request, then asks
     * SecurityInfoTask for the current qid's security info. A reply with rc 0 and errno 0 stores
     * phone and mail and calls onSuccess. Anything else retries, so after two failures the third
     * call rewinds the counter and calls onFailure. Success does not rewind the counter, so a new
     * chain needs resetPhoneRetry first to get both attempts.
     */
    public static void doGetUserPhone(final Context context, final String cookies, final CookieCallback callback) {
        if (phoneRetry < 2) {
            SdkLog.logDebug("CurrentUser", "doGetUserPhone mGetUserPhoneRetry=", phoneRetry);
            ++phoneRetry;
            if (phoneCallback != null) {
                // Canceling stops the superseded callback from touching state, because a canceled
                // onJsonResult does nothing.
                phoneCallback.cancel();
            }

            phoneCallback = new CancelableCallback() {
                @Override
                public void onJsonResult(int rc, String errorMsg, JSONObject result) {
                    // A canceled callback does nothing at all, not even a retry.
                    if (!this.isCanceled()) {
                        if (result != null) {
                            SdkLog.logDebug("CurrentUser", "mOnGetUserSecInfo=", result.toString());
                            if (rc == 0) {
                                try {
                                    int e = result.optInt("errno");
                                    if (e == 0) {
                                        String secMobile = result.optString("secmobile");
                                        String secEmail = result.optString("secemail");
                                        // An empty secmobile still marks the phone as checked,
                                        // with no phone stored.
                                        if (TextUtils.isEmpty(secMobile)) {
                                            CurrentUser.setUserPhone(null);
                                            CurrentUser.setPhoneChecked(true);
                                        } else {
                                            CurrentUser.setUserPhone(secMobile);
                                            CurrentUser.setPhoneChecked(true);
                                        }

                                        // An empty secemail keeps whatever mail is already known.
                                        if (!TextUtils.isEmpty(secEmail)) {
                                            CurrentUser.setUserMail(secEmail);
                                        }

                                        if (callback != null) {
                                            callback.onSuccess(cookies);
                                        }

                                        CurrentUser.phoneCallback = null;
                                        return;
                                    }
                                } catch (Exception ex) {
                                    SdkLog.logError("CurrentUser", ex.toString());
                                }
                            }
                        }

                        // failed: clear the phone and retry
                        CurrentUser.setUserPhone(null);
                        // phoneRetry bounds this recursion. This path is also reached when rc or
                        // errno is non-zero or when parsing throws.
                        CurrentUser.doGetUserPhone(context, cookies, callback);
                    }
                }
            };
            (new SecurityInfoTask(context)).executeWithCallback(phoneCallback, getQid());
        } else {
            // Limit reached: the counter is rewound so that a later chain starts afresh.
            phoneRetry = 0;
            if (callback != null) {
                callback.onFailure();
            }

            phoneCallback = null;
        }
    }

    public static void setLoginFlag(boolean loginFlag) {
        CurrentUser.loginFlag = loginFlag;
    }

    public static void setSessionValid(boolean sessionValid) {
        CurrentUser.sessionValid = sessionValid;
    }

    /**
     * Follows the same two-attempt pattern as doGetUserPhone, using UserInfoTask and
     * userInfoRetry. Only non-empty username, loginemail and nickname values in the data object
     * overwrite the stored ones, and onSuccess receives the full reply.
     */
    public static void doGetUserInfo(final Context context, final UserInfoCallback callback) {
        if (userInfoRetry < 2) {
            SdkLog.logDebug("CurrentUser", "doGetUserInfo mGetUserPhoneRetry=", userInfoRetry);
            ++userInfoRetry;
            if (userInfoCallback != null) {
                userInfoCallback.cancel();
            }

            userInfoCallback = new CancelableCallback() {
                @Override
                public void onJsonResult(int rc, String errorMsg, JSONObject result) {
                    if (!this.isCanceled()) {
                        if (result != null) {
                            SdkLog.logDebug("CurrentUser", "mOnGetUserInfo=", result.toString());
                            if (rc == 0) {
                                try {
                                    int e = result.optInt("errno");
                                    if (e == 0) {
                                        // getJSONObject throws when data is missing or is not an
                                        // object. That lands in the catch and leads to a retry, so
                                        // the null check below never sees null.
                                        JSONObject data = result.getJSONObject("data");
                                        if (data != null) {
                                            String userName = data.optString("username");
                                            if (!TextUtils.isEmpty(userName)) {
                                                CurrentUser.setUserName(userName);
                                            }

                                            String userMail = data.optString("loginemail");
                                            if (!TextUtils.isEmpty(userMail)) {
                                                CurrentUser.setUserMail(userMail);
                                            }

                                            String nickname = data.optString("nickname");
                                            if (!TextUtils.isEmpty(nickname)) {
                                                CurrentUser.setNickname(nickname);
                                            }
                                        }

                                        if (callback != null) {
                                            callback.onSuccess(result);
                                        }

                                        CurrentUser.userInfoCallback = null;
                                        return;
                                    }
                                } catch (Exception ex) {
                                    SdkLog.logError("CurrentUser", ex.toString());
                                }
                            }
                        }

                        CurrentUser.doGetUserInfo(context, callback);
                    }
                }
            };
            (new UserInfoTask(context)).executeWithCallback(userInfoCallback);
        } else {
            userInfoRetry = 0;
            if (callback != null) {
                callback.onFailure();
            }

            userInfoCallback = null;
        }
    }

    /**
     * Returns false for empty input or for input without the separator, so a lone "Q=abc" is not
     * saved. The separator is used as a regex by String.split, so characters such as '|' would
     * need escaping.
     */
    public static boolean saveCookieWithSeparator(String cookie, String separator) {
        SdkLog.logDebug("CurrentUser", "saveCookie(String cookie, String separator) -->", " separator=", separator, "， Cookie = ", cookie);
        boolean ret = false;
        if (!TextUtils.isEmpty(cookie)) {
            int index = cookie.indexOf(separator);
            if (index != -1) {
                String[] parts = cookie.split(separator);
                ret = saveCookies(parts);
            }
        }

        return ret;
    }

    // Keeps only the Q= and T= entries of the given cookies.
    public static boolean saveCookies(String[] cookies) {
        // Builds a string from the Q= and T= entries only, each ending in ';', and writes it only
        // if non-empty; ["Q=a", "x=1", "T=b; path=/"] becomes "Q=a;T=b;". Returns true whenever
        // something was handed to the native write, even if that write fails.
        boolean ret = false;
        if (cookies != null && cookies.length > 0) {
            StringBuilder cookieBuffer = new StringBuilder();
            String[] items = cookies;
            int count = cookies.length;

            for (int i = 0; i < count; ++i) {
                String cookie = items[i];
                if (!TextUtils.isEmpty(cookie)) {
                    // indexOf also matches inside longer names; "XQ=1" contributes "Q=1".
                    int index = cookie.indexOf("Q=");
                    int nextIndex;
                    if (index >= 0) {
                        nextIndex = cookie.indexOf(";", index);
                        // With no ';' after the entry, indexOf gives -1, and the increment turns
                        // it into 0, which means take the rest and append ';'. A positive value
                        // already includes the ';'.
                        if (++nextIndex <= 0) {
                            cookieBuffer.append(cookie.substring(index));
                            cookieBuffer.append(";");
                        } else {
                            cookieBuffer.append(cookie.substring(index, nextIndex));
                        }
                    }

                    // A single entry can contribute both Q and T, as in the joined string
                    // "Q=a;T=b".
                    index = cookie.indexOf("T=");
                    if (index >= 0) {
                        nextIndex = cookie.indexOf(";", index);
                        if (++nextIndex <= 0) {
                            cookieBuffer.append(cookie.substring(index));
                            cookieBuffer.append(";");
                        } else {
                            cookieBuffer.append(cookie.substring(index, nextIndex));
                        }
                    }
                }
            }

            String cookieString = cookieBuffer.toString();
            SdkLog.logDebug("CurrentUser", "saveCookie(String[] cookies) --> Cookie:", cookieString);
            if (!TextUtils.isEmpty(cookieString)) {
                writeCookiesSo(cookieString);
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Only the keys Q and T, in any case, are looked up. The value runs from after "KEY=" to the
     * next ';', so key "t" on "Q=a;T=b;" returns "b". An entry not followed by ';' gives null;
     * strings written by saveCookies always end each entry with ';'.
     */
    public static String getCookieValue(String key) {
        String finalCookie = null;
        if ("Q".equalsIgnoreCase(key) || "T".equalsIgnoreCase(key)) {
            String cookie = getCookie();
            if (!TextUtils.isEmpty(cookie)) {
                String headKey = key.toUpperCase();
                headKey = headKey.concat("=");
                int headIndex = cookie.indexOf(headKey);
                if (headIndex >= 0) {
                    int tailIndex = cookie.indexOf(";", headIndex);
                    if (tailIndex != -1) {
                        finalCookie = cookie.substring(headIndex + headKey.length(), tailIndex);
                    }
                }
            }
        }

        SdkLog.logDebug("CurrentUser", "getCookie finalCookie=", finalCookie);
        return finalCookie;
    }

    /**
     * Replaces cryptKey with a key built from a fixed two-character prefix and the first six
     * characters of the seed from FileUtils.readSeed. A missing seed or one shorter than six
     * characters keeps the current key. Cookies already stored are not re-encrypted.
     */
    public static void init(Context context) {
        if (context != null) {
            String soKey = FileUtils.readSeed(context);
            if (!TextUtils.isEmpty(soKey) && soKey.length() >= 6) {
                String key = "v7" + soKey.substring(0, 6);
                SdkLog.logDebug("CurrentUser", "[init] cryptKey set");
                cryptKey = key;
            }
        }

    }

    /**
     * onSuccess gets the whole server reply, not just its data object. onFailure comes only after
     * the last failed attempt.
     */
    public interface UserInfoCallback {
        void onFailure();

        void onSuccess(JSONObject result);
    }

    /**
     * onSuccess gets back, unchanged, the cookies string that was passed to doGetUserPhone.
     */
    public interface CookieCallback {
        void onFailure();

        void onSuccess(String cookies);
    }
}
