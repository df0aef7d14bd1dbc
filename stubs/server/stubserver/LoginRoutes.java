package stubserver;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Paths of the login area, on PassportRoutes' decoding and account table:
 * - passport methods (auth.example/api.php): UserIntf.login (account and password; a wrong password
 *   gets 5009 密码错误, an unknown account 5007), CommonAccount.getUserInfo with ckey (the QT login:
 *   the Q/T cookies name the account), CommonAccount.register (SMS-code login or registration of a
 *   phone), mobileLoginByToken, sendSmsCode, accountBind, checkSmsOpRes (the uplink bind SMS),
 *   getAccountInfo (with the secure mobile), findAccountPwd, mobileResetPassByToken,
 *   UserIntf.getCaptcha and UserIntf.modifyUserName. A sign-in answers the user with
 *   qoauth_token (the OAuth token of CoreRoutes.accessToken) and sets the Q/T cookies;
 * - api.box.example/10/user/chkinvitecode and betainfo: the activation code. These signed SDK
 *   requests carry their one-time DES key as k (DES-encrypted with the passport key) and
 *   sign = MD5(sorted name=value&… + key); the answer is DES-encrypted with that key
 *   ({@link #requestKey}, {@link #encrypted});
 * - pay.games.example/internal/authentication_v2.json: real-name verification of the signed-in
 *   account (name and ID number); a valid one sets CoreRoutes' real-name status;
 * - stat.example/system/login, stats.example/gamecenter/failedreport and timestat: login
 *   statistics; static.example/html/gamecenter/zssdkver.json: the app store's minimum version.
 * Tests read the SMS codes sent ({@link #lastSmsCode}), deliver the uplink SMS
 * ({@link #receiveUplinkSms}) and add activation codes ({@link #addInviteCode}).
 */
public final class LoginRoutes {

    public static final int ERRNO_ACCOUNT_NOT_EXIST = 5007;
    public static final int ERRNO_WRONG_PASSWORD = 5009;
    public static final int ERRNO_WRONG_SMS_CODE = 1351;
    /** checkSmsOpRes: the uplink SMS has not arrived yet */
    public static final int ERRNO_SMS_PENDING = 1020302;
    /** The app store's minimum service version served by zssdkver.json */
    public static final int APPSTORE_MIN_VERSION = 3001;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** Account (phone) -> last SMS code sent to it */
    private static final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    /** qid -> password set through a reset */
    private static final Map<String, String> passwords = Collections.synchronizedMap(new HashMap<String, String>());
    /** Uplink bind SMS received: random code -> phone it came from */
    private static final Map<String, String> uplinkSms = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Set<String> inviteCodes = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> activatedQids = Collections.synchronizedSet(new HashSet<String>());
    /** The account whose Q/T cookies the passport answer of this thread sets */
    private static final ThreadLocal<PassportRoutes.Account> signedInNow = new ThreadLocal<PassportRoutes.Account>();
    /** A passport answer that is not JSON (the captcha image) */
    private static final ThreadLocal<StubServer.Response> rawAnswer = new ThreadLocal<StubServer.Response>();

    private LoginRoutes() {
    }

    static void register() {
        PassportRoutes.method("UserIntf.login", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.findByUsername(params.get("username"));
            if (account == null) {
                return PassportRoutes.error(ERRNO_ACCOUNT_NOT_EXIST, "账号不存在");
            }
            if (!passwordOf(account).equals(params.get("password"))) {
                return PassportRoutes.error(ERRNO_WRONG_PASSWORD, "密码错误");
            }
            return signIn(account);
        });
        // Replaces PassportRoutes' answer with the same data; with ckey (the QT login) it also
        // carries the OAuth token for the client.
        PassportRoutes.method("CommonAccount.getUserInfo", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.signedIn(request);
            if (account == null) {
                return PassportRoutes.error(5010, "未登录");
            }
            JSONObject data = user(account);
            if (params.get("ckey") == null) {
                data.remove("qoauth_token");
            }
            return PassportRoutes.ok().put("data", data);
        });
        PassportRoutes.method("CommonAccount.sendSmsCode", (params, request) -> {
            String account = params.get("account");
            if (account == null || account.isEmpty()) {
                return PassportRoutes.error(1030, "手机号不能为空");
            }
            boolean exists = PassportRoutes.findByUsername(account) != null;
            if ("1".equals(params.get("condition")) && !exists) {
                return PassportRoutes.error(ERRNO_ACCOUNT_NOT_EXIST, "账号不存在");
            }
            if ("2".equals(params.get("condition")) && exists) {
                return PassportRoutes.error(1037, "账号已存在");
            }
            String code = String.valueOf(100000 + RANDOM.nextInt(900000));
            smsCodes.put(account, code);
            return PassportRoutes.ok().put("errmsg", "验证码已发送");
        });
        PassportRoutes.method("CommonAccount.register", (params, request) -> {
            String phone = params.get("account");
            if (!smsCodeValid(phone, params.get("smscode"))) {
                return PassportRoutes.error(ERRNO_WRONG_SMS_CODE, "短信验证码错误");
            }
            PassportRoutes.Account account = PassportRoutes.findByUsername(phone);
            if (account == null) {
                account = PassportRoutes.addAccount(phone, StringUtils.md5Hex(phone + RANDOM.nextLong()).substring(0, 10),
                        null, null, phone);
            } else if (!"1".equals(params.get("login_exist_acc"))) {
                return PassportRoutes.error(1037, "账号已存在");
            }
            smsCodes.remove(phone);
            return signIn(account);
        });
        PassportRoutes.method("CommonAccount.mobileLoginByToken", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.findByUsername(params.get("account"));
            if (account == null) {
                return PassportRoutes.error(ERRNO_ACCOUNT_NOT_EXIST, "账号不存在");
            }
            if (!smsCodeValid(account.username, params.get("token"))) {
                return PassportRoutes.error(4010207, "token无效");
            }
            return signIn(account);
        });
        PassportRoutes.method("CommonAccount.accountBind", (params, request) -> {
            String phone = params.get("account");
            PassportRoutes.Account account = byQid(params.get("qid"));
            if (account == null) {
                return PassportRoutes.error(5010, "未登录");
            }
            if (!smsCodeValid(phone, params.get("smscode"))) {
                return PassportRoutes.error(ERRNO_WRONG_SMS_CODE, "短信验证码错误");
            }
            smsCodes.remove(phone);
            account.phone = phone;
            return PassportRoutes.ok().put("mobile", phone);
        });
        PassportRoutes.method("CommonAccount.checkSmsOpRes", (params, request) -> {
            String phone = uplinkSms.get(params.get("randCode"));
            if (phone == null) {
                return PassportRoutes.error(ERRNO_SMS_PENDING, "等待短信");
            }
            PassportRoutes.Account account = PassportRoutes.signedIn(request);
            if (account != null) {
                account.phone = phone;
            }
            return PassportRoutes.ok().put("mobile", phone);
        });
        PassportRoutes.method("CommonAccount.getAccountInfo", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.findByUsername(params.get("account"));
            if (account == null) {
                return PassportRoutes.error(ERRNO_ACCOUNT_NOT_EXIST, "账号不存在");
            }
            JSONObject data = new JSONObject().put("qid", account.qid).put("username", account.username)
                    .put("secmobile", new JSONObject().put("number", account.phone == null ? "" : account.phone))
                    .put("secemail", account.mail == null ? "" : account.mail);
            return PassportRoutes.ok().put("data", data);
        });
        PassportRoutes.method("CommonAccount.findAccountPwd", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.findByUsername(params.get("account"));
            if (account == null) {
                return PassportRoutes.error(ERRNO_ACCOUNT_NOT_EXIST, "账号不存在");
            }
            if (!smsCodeValid(account.username, params.get("smscode"))) {
                return PassportRoutes.error(ERRNO_WRONG_SMS_CODE, "短信验证码错误");
            }
            smsCodes.remove(account.username);
            passwords.put(account.qid, params.get("newpwd"));
            return PassportRoutes.ok();
        });
        PassportRoutes.method("CommonAccount.mobileResetPassByToken", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.findByUsername(params.get("account"));
            if (account == null) {
                return PassportRoutes.error(ERRNO_ACCOUNT_NOT_EXIST, "账号不存在");
            }
            if (!smsCodeValid(account.username, params.get("token"))) {
                return PassportRoutes.error(4010207, "token无效");
            }
            smsCodes.remove(account.username);
            passwords.put(account.qid, params.get("password"));
            return PassportRoutes.ok();
        });
        PassportRoutes.method("UserIntf.modifyUserName", (params, request) -> {
            PassportRoutes.Account account = PassportRoutes.signedIn(request);
            if (account == null) {
                return PassportRoutes.error(5010, "未登录");
            }
            String name = params.get("username");
            if (name == null || name.length() < 2 || name.matches("\\d+")) {
                return PassportRoutes.error(1036, "用户名不合法");
            }
            return PassportRoutes.ok().put("username", name);
        });
        // The captcha is an image: the session id goes in the "sc" header (URL-encoded twice).
        PassportRoutes.method("UserIntf.getCaptcha", (params, request) -> {
            String sc = StringUtils.md5Hex("captcha:" + RANDOM.nextLong()).substring(0, 16);
            rawAnswer.set(new StubServer.Response(200, "image/png", captchaPng()).header("sc", sc));
            return PassportRoutes.ok();
        });
        StubServer.route("auth.example/api.php", LoginRoutes::passport);

        StubServer.route("api.box.example/10/user/chkinvitecode", LoginRoutes::checkInviteCode);
        StubServer.route("api.box.example/10/user/betainfo", LoginRoutes::betaInfo);
        StubServer.route("pay.games.example/internal/authentication_v2.json", LoginRoutes::realName);
        StubServer.route("stat.example/system/login", request ->
                StubServer.Response.json("{\"status\":" + (request.param("pagetype") == null ? 0 : 1) + "}"));
        StubServer.route("stats.example/gamecenter/failedreport", request ->
                StubServer.Response.json("{\"errno\":" + (request.param("errcode") == null ? 1 : 0) + "}"));
        StubServer.route("stats.example/gamecenter/timestat", request ->
                StubServer.Response.json("{\"errno\":" + (request.param("timecost") == null ? 1 : 0) + "}"));
        StubServer.route("static.example/html/gamecenter/zssdkver.json", request ->
                StubServer.Response.json("{\"minver\":" + APPSTORE_MIN_VERSION + "}"));
    }

    /** The last SMS code the passport sent to the account (phone), or null. */
    public static String lastSmsCode(String account) {
        return smsCodes.get(account);
    }

    /** Delivers an uplink bind SMS ("BDSJ##code##from") sent from the phone. */
    public static void receiveUplinkSms(String text, String fromPhone) {
        String[] parts = text.split("##");
        if (parts.length >= 2 && "BDSJ".equals(parts[0])) {
            uplinkSms.put(parts[1], fromPhone);
        }
    }

    /** An activation code that activates whoever submits it. */
    public static void addInviteCode(String code) {
        inviteCodes.add(code);
    }

    /** Marks the account activated, as a code submitted earlier would. */
    public static void activate(String qid) {
        activatedQids.add(qid);
    }

    /**
     * The one-time DES key of a signed SDK request (its k parameter), or null when the signature does
     * not match.
     */
    public static String requestKey(StubServer.Request request) {
        String key = DesCrypto.decryptBase64(request.param("k"), PassportUrlBuilder.getSignKey());
        if (key == null) {
            return null;
        }
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(request.params).entrySet()) {
            if ("k".equals(entry.getKey()) || "sign".equals(entry.getKey())) {
                continue;
            }
            if (base.length() > 0) {
                base.append('&');
            }
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return StringUtils.md5Hex(base + key).equals(request.param("sign")) ? key : null;
    }

    /** The answer of a signed SDK request, DES-encrypted with its key. */
    public static StubServer.Response encrypted(JSONObject answer, String key) {
        return StubServer.Response.text(DesCrypto.encryptToBase64(answer.toString(), key));
    }

    /** The account an OAuth access token was given to, or null. */
    public static PassportRoutes.Account byAccessToken(String token) {
        if (token == null) {
            return null;
        }
        for (PassportRoutes.Account account : allAccounts()) {
            if (token.equals(CoreRoutes.accessToken(account))) {
                return account;
            }
        }
        return null;
    }

    private static JSONObject signIn(PassportRoutes.Account account) throws Exception {
        signedInNow.set(account);
        return PassportRoutes.ok().put("user", user(account));
    }

    private static JSONObject user(PassportRoutes.Account account) throws Exception {
        String token = CoreRoutes.accessToken(account);
        JSONObject oauth = new JSONObject().put("access_token", token).put("expires_in", "36000")
                .put("refresh_token", StringUtils.md5Hex("refresh:" + token)).put("scope", "basic")
                .put("state", "test_state111");
        return new JSONObject().put("qid", account.qid).put("username", account.username)
                .put("nickname", account.nickname == null ? "" : account.nickname)
                .put("loginemail", account.mail == null ? "" : account.mail)
                .put("qoauth_token", oauth.toString());
    }

    private static String passwordOf(PassportRoutes.Account account) {
        String reset = passwords.get(account.qid);
        return reset != null ? reset : account.password;
    }

    private static boolean smsCodeValid(String account, String code) {
        return account != null && code != null && code.equals(smsCodes.get(account));
    }

    private static PassportRoutes.Account byQid(String qid) {
        for (PassportRoutes.Account account : allAccounts()) {
            if (account.qid.equals(qid)) {
                return account;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Iterable<PassportRoutes.Account> allAccounts() {
        try {
            java.lang.reflect.Field field = PassportRoutes.class.getDeclaredField("accounts");
            field.setAccessible(true);
            java.util.List<PassportRoutes.Account> list = (java.util.List<PassportRoutes.Account>) field.get(null);
            synchronized (list) {
                return new java.util.ArrayList<PassportRoutes.Account>(list);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PassportRoutes answers the call; a sign-in adds the account's Q/T cookies, and the captcha is
     * served as its image.
     */
    private static StubServer.Response passport(StubServer.Request request) throws Exception {
        signedInNow.remove();
        rawAnswer.remove();
        Method serve = PassportRoutes.class.getDeclaredMethod("serve", StubServer.Request.class);
        serve.setAccessible(true);
        StubServer.Response response = (StubServer.Response) serve.invoke(null, request);
        StubServer.Response raw = rawAnswer.get();
        if (raw != null) {
            return raw;
        }
        PassportRoutes.Account account = signedInNow.get();
        if (account != null) {
            // Two Set-Cookie headers; the map keys differ only in case, HTTP header names do not.
            response.header("Set-Cookie", "Q=" + account.q + "; path=/; domain=.auth.example");
            response.header("set-cookie", "T=" + account.t + "; path=/; domain=.auth.example");
        }
        return response;
    }

    private static StubServer.Response checkInviteCode(StubServer.Request request) throws Exception {
        String key = requestKey(request);
        if (key == null) {
            return StubServer.Response.status(403);
        }
        PassportRoutes.Account account = byAccessToken(request.param("access_token"));
        if (account == null) {
            return encrypted(PassportRoutes.error(4010201, "access_token无效"), key);
        }
        String code = request.param("invitecode");
        JSONObject data = new JSONObject();
        if (code != null && !activatedQids.contains(account.qid)) {
            if (inviteCodes.contains(code)) {
                activatedQids.add(account.qid);
            } else {
                data.put("errmsg", "激活码无效");
            }
        }
        data.put("result", activatedQids.contains(account.qid) ? 1 : 0);
        return encrypted(PassportRoutes.ok().put("data", data), key);
    }

    private static StubServer.Response betaInfo(StubServer.Request request) throws Exception {
        String key = requestKey(request);
        if (key == null) {
            return StubServer.Response.status(403);
        }
        JSONObject info = new JSONObject().put("dlglink", "http://gamesdk.example/jihuoma.html").put("dlgtype", "1");
        return encrypted(PassportRoutes.ok().put("data", new JSONObject().put("info", info)), key);
    }

    private static StubServer.Response realName(StubServer.Request request) throws Exception {
        PassportRoutes.Account account = byAccessToken(request.param("access_token"));
        JSONObject answer;
        String name = request.param("realname");
        String idNumber = request.param("idcard");
        if (account == null || !account.qid.equals(request.param("qid"))) {
            answer = PassportRoutes.error(4010201, "access_token无效");
        } else if (name == null || name.length() < 2 || idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            answer = PassportRoutes.error(2001, "身份信息不正确");
        } else {
            // 1: verified adult, 2: verified minor (born less than 18 years ago)
            int birthYear = Integer.parseInt(idNumber.substring(6, 10));
            String status = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - birthYear >= 18 ? "1" : "2";
            CoreRoutes.setRealNameStatus(account.qid, status);
            answer = PassportRoutes.ok().put("data", new JSONObject().put("qid", account.qid).put("status", status));
        }
        return StubServer.Response.json(answer.toString());
    }

    /** A 1x1 grey PNG. */
    private static byte[] captchaPng() {
        return java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGO4BwAA3QDcVQ4LqAAAAABJRU5ErkJggg==");
    }
}
