package stubserver;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The sign-in server (passport): https://auth.example/api.php?parad=…&from=… (and its http twin).
 * "parad" is the call's parameters, signed and DES-encrypted by the SDK's PassportUrlBuilder; they
 * are decrypted and checked here with the same classes. A call names its "method"; the answer is
 * JSON {errno, errmsg, …}, DES-encrypted with the passport key when the call asked res_mode=1.
 * Accounts live in an in-memory table that tests fill with {@link #addAccount}; the user of a call is
 * found by the Q cookie the SDK sends.
 */
public final class PassportRoutes {

    /** One passport method: the call's decrypted parameters in, the JSON answer out. */
    public interface PassportMethod {
        JSONObject handle(Map<String, String> params, StubServer.Request request) throws Exception;
    }

    /** A registered account and the session cookies (Q, T) it was given. */
    public static final class Account {
        public final String qid;
        public final String username;
        public final String password;
        public String nickname;
        public String mail;
        public String phone;
        public final String q;
        public final String t;

        Account(String qid, String username, String password, String nickname, String mail, String phone) {
            this.qid = qid;
            this.username = username;
            this.password = password;
            this.nickname = nickname;
            this.mail = mail;
            this.phone = phone;
            this.q = "u%3D" + username + "%26qid%3D" + qid;
            this.t = StringUtils.md5Hex(qid + ":" + username + ":" + password);
        }
    }

    private static final List<Account> accounts = Collections.synchronizedList(new ArrayList<Account>());
    private static final Map<String, PassportMethod> methods = Collections.synchronizedMap(new LinkedHashMap<String, PassportMethod>());
    private static long nextQid = 2000000001L;

    private PassportRoutes() {
    }

    static void register() {
        method("CommonAccount.getUserInfo", (params, request) -> {
            Account account = signedIn(request);
            if (account == null) {
                return error(5010, "未登录");
            }
            JSONObject data = new JSONObject();
            data.put("qid", account.qid);
            data.put("username", account.username);
            data.put("nickname", account.nickname == null ? "" : account.nickname);
            data.put("loginemail", account.mail == null ? "" : account.mail);
            return ok().put("data", data);
        });
        method("CommonAccount.getSecurityInfo", (params, request) -> {
            Account account = signedIn(request);
            if (account == null || !account.qid.equals(params.get("qid"))) {
                return error(5010, "未登录");
            }
            return ok().put("secmobile", account.phone == null ? "" : account.phone)
                    .put("secemail", account.mail == null ? "" : account.mail);
        });
        StubServer.route("auth.example/api.php", PassportRoutes::serve);
    }

    /** Adds (or replaces) the handler of a passport method. */
    public static void method(String name, PassportMethod handler) {
        methods.put(name, handler);
    }

    /** Registers an account; its qid and cookies are made here. */
    public static synchronized Account addAccount(String username, String password, String nickname, String mail,
                                                  String phone) {
        Account account = new Account(String.valueOf(nextQid++), username, password, nickname, mail, phone);
        accounts.add(account);
        return account;
    }

    public static Account findByUsername(String username) {
        synchronized (accounts) {
            for (Account account : accounts) {
                if (account.username.equals(username)) {
                    return account;
                }
            }
        }
        return null;
    }

    /** The account whose Q cookie the request carries, or null. */
    public static Account signedIn(StubServer.Request request) {
        String q = cookie(request, "Q");
        if (q == null) {
            return null;
        }
        synchronized (accounts) {
            for (Account account : accounts) {
                if (account.q.equals(q) && account.t.equals(cookie(request, "T"))) {
                    return account;
                }
            }
        }
        return null;
    }

    public static JSONObject ok() throws Exception {
        return new JSONObject().put("errno", 0).put("errmsg", "");
    }

    public static JSONObject error(int errno, String errmsg) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg);
    }

    private static StubServer.Response serve(StubServer.Request request) throws Exception {
        String plain = DesCrypto.decryptBase64(request.param("parad"), PassportUrlBuilder.getSignKey());
        if (plain == null) {
            return StubServer.Response.status(400);
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        StubServer.parseForm(plain, params);
        JSONObject answer;
        if (!signatureValid(params)) {
            answer = error(1010, "签名错误");
        } else if (!String.valueOf(params.get("from")).equals(request.param("from"))) {
            answer = error(1011, "来源错误");
        } else {
            PassportMethod handler = methods.get(params.get("method"));
            answer = handler == null ? error(1020, "方法不存在") : handler.handle(params, request);
        }
        String body = answer.toString();
        if ("1".equals(params.get("res_mode"))) {
            body = DesCrypto.encryptToBase64(body, PassportUrlBuilder.getSignKey());
        }
        return StubServer.Response.text(body);
    }

    /**
     * sig is the MD5 of "key=value" of every other parameter in key order, values as sent, followed
     * by PassportUrlBuilder's signing salt.
     */
    private static boolean signatureValid(Map<String, String> params) throws Exception {
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!"sig".equals(entry.getKey())) {
                base.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Method salt = PassportUrlBuilder.class.getDeclaredMethod("getSecondarySignKey");
        salt.setAccessible(true);
        base.append((String) salt.invoke(null));
        return StringUtils.md5Hex(base.toString()).equals(params.get("sig"));
    }

    private static String cookie(StubServer.Request request, String name) {
        String header = request.header("Cookie");
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String item = part.trim();
            if (item.startsWith(name + "=")) {
                return item.substring(name.length() + 1);
            }
        }
        return null;
    }
}
