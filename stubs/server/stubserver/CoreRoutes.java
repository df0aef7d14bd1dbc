package stubserver;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Paths of the common layer:
 * - pay.games.example/mobile/misc_config.json: the DNS-hijack table (every host of stubs/hosts at
 *   the address it maps to, unless a test set another with {@link #setHostAddress}), the channel
 *   list and the no-password-pay list;
 * - openapi.account.example/oauth2/authorize.json: OAuth for the account the Q/T cookies name,
 *   answered with a 302 whose out-of-band Location carries the token (response_type=token) or the
 *   code (response_type=code);
 * - pay.games.example/user/check_authentication.json: the real-name status of the signed-in qid,
 *   for its access token, sent plain or encrypted (AntiAddictionApi.postSignedRequest); tests set a
 *   status with {@link #setRealNameStatus};
 * - api.box.example/10/user/profileex: the personal centre, signed with the game's signing key
 *   (FileUtils.getSignKey) and answered DES-encrypted with the same key (modules and benefits from
 *   SuspendRoutes).
 * Accounts are PassportRoutes'.
 */
public final class CoreRoutes {

    private static final String HOSTS_FILE = "stubs/hosts";
    private static final Map<String, String> hostAddresses = Collections.synchronizedMap(new HashMap<String, String>());
    private static final Map<String, String> realNameStatus = Collections.synchronizedMap(new HashMap<String, String>());

    private CoreRoutes() {
    }

    static void register() {
        StubServer.route("pay.games.example/mobile/misc_config.json", CoreRoutes::miscConfig);
        StubServer.route("openapi.account.example/oauth2/authorize.json", CoreRoutes::authorize);
        StubServer.route("pay.games.example/user/check_authentication.json", CoreRoutes::checkAuthentication);
        StubServer.route("api.box.example/10/user/profileex", CoreRoutes::profile);
    }

    /**
     * The address the table gives a host instead of its stubs/hosts one (null to drop the
     * override), as when the SDK's DNS answer differs from the server's table.
     */
    public static void setHostAddress(String host, String address) {
        if (address == null) {
            hostAddresses.remove(host);
        } else {
            hostAddresses.put(host, address);
        }
    }

    /** The real-name status the check answers for the qid ("0" 未实名 when never set). */
    public static void setRealNameStatus(String qid, String status) {
        realNameStatus.put(qid, status);
    }

    /** The access token the OAuth path gives the account. */
    public static String accessToken(PassportRoutes.Account account) {
        return StringUtils.md5Hex("token:" + account.qid + ":" + account.t);
    }

    private static StubServer.Response miscConfig(StubServer.Request request) throws Exception {
        if (request.param("app_key") == null || request.param("app_key").isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("error_code", 1).put("error_msg", "app_key为空").toString());
        }
        JSONObject dns = new JSONObject();
        for (String line : Files.readAllLines(Paths.get(HOSTS_FILE))) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            String address = hostAddresses.containsKey(parts[1]) ? hostAddresses.get(parts[1]) : parts[0];
            JSONObject carriers = new JSONObject();
            for (String carrier : new String[] { "1", "2", "3", "4" }) {
                carriers.put(carrier, new JSONArray().put(address));
            }
            dns.put(parts[1], carriers);
        }
        JSONObject answer = new JSONObject().put("error_code", 0).put("dns", dns)
                .put("channel", new JSONArray()).put("no_pwd_pay", new JSONArray());
        return StubServer.Response.json(answer.toString());
    }

    private static StubServer.Response authorize(StubServer.Request request) throws Exception {
        PassportRoutes.Account account = PassportRoutes.signedIn(request);
        if (account == null) {
            return StubServer.Response.json(PassportRoutes.error(4010201, "请重新登录").toString());
        }
        String state = request.param("state") == null ? "" : request.param("state");
        String location;
        if ("code".equals(request.param("response_type"))) {
            location = "urn:ietf:wg:oauth:2.0:oob?code=" + StringUtils.md5Hex("code:" + accessToken(account))
                    + "&state=" + state;
        } else {
            location = "urn:ietf:wg:oauth:2.0:oob#access_token=" + accessToken(account) + "&state=" + state
                    + "&expires_in=36000&refresh_token=" + StringUtils.md5Hex("refresh:" + accessToken(account));
        }
        return new StubServer.Response(302, "text/plain", new byte[0]).header("Location", location);
    }

    private static StubServer.Response checkAuthentication(StubServer.Request request) throws Exception {
        // An encrypted POST (k: the RSA-encrypted DES key, d: the DES-encrypted form) is answered
        // DES-encrypted with its key.
        String key = PayRoutes.requestKey(request);
        Map<String, String> form = PayRoutes.params(request, key);
        String qid = form.get("qids");
        String token = form.get("access_token");
        PassportRoutes.Account account = PassportRoutes.signedIn(request);
        JSONObject answer;
        if (account == null || !account.qid.equals(qid) || token == null || !token.equals(accessToken(account))) {
            answer = PassportRoutes.error(4010201, "access_token无效");
        } else {
            String status = realNameStatus.get(qid);
            JSONObject ret = new JSONObject().put("qid", qid).put("status", status == null ? "0" : status);
            answer = new JSONObject().put("ret", new JSONArray().put(ret));
        }
        return key == null ? StubServer.Response.json(answer.toString())
                : StubServer.Response.text(DesCrypto.encryptToBase64(answer.toString(), key));
    }

    private static StubServer.Response profile(StubServer.Request request) throws Exception {
        String key = FileUtils.getSignKey(RuntimeEnvironment.getApplication());
        TreeMap<String, String> signed = new TreeMap<String, String>(request.params);
        String sign = signed.remove("sign");
        StringBuilder base = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            if (entry.getValue().isEmpty()) {
                continue;
            }
            if (base.length() > 0) {
                base.append('&');
            }
            base.append(entry.getKey()).append('=').append(entry.getValue());
        }
        JSONObject answer;
        PassportRoutes.Account account = PassportRoutes.signedIn(request);
        if (sign == null || !sign.equals(StringUtils.md5Hex(base + key))) {
            answer = PassportRoutes.error(1, "签名错误");
        } else if (account == null) {
            answer = PassportRoutes.error(4010201, "请重新登录");
        } else {
            JSONObject user = new JSONObject().put("qid", account.qid)
                    .put("nick", account.nickname == null ? account.username : account.nickname)
                    .put("mobile", account.phone == null ? "" : account.phone);
            answer = PassportRoutes.ok().put("hasrank", 0).put("user", user);
            SuspendRoutes.addPersonalCentre(answer, request);
        }
        return StubServer.Response.text(DesCrypto.encryptToBase64(answer.toString(), key));
    }
}
