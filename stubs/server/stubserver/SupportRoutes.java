package stubserver;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.RsaCipher;
import com.qihoo.gamecenter.sdk.common.utils.RsaPublicCipher;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Paths of the support pages and messages:
 * - api.example/9/popup/onexit (and test.api.example): the quit dialog's entries for the signed-in
 *   user's access token, a signed SDK request answered DES-encrypted with its key
 *   (LoginRoutes.requestKey / encrypted); tests set the entries with {@link #setQuitEntries};
 * - ads.example/msdk/getexit/…: the exit ad ("default", "pic" or "news", {@link #setExitAd}), its
 *   picture under ads.example/msdk/pic/NAME.png (a small PNG coloured from the name);
 * - gameservice.example/feedback/faq.json (the common questions) and feedback/add_v2 (a feedback
 *   of the signed-in user: k is the DES key RSA-encrypted, d the form DES-encrypted; the answer is
 *   DES-encrypted with that key; tests read what arrived with {@link #feedbacks});
 * - /msg/get_latest.json, /msg/mark.json, /msg/get_list.json (the message host): the user's unread
 *   new messages with the service/welfare/gift/wallet marks, read marks, and the message list
 *   page by page (10, newest first); all signed with the app secret. Tests add messages with
 *   {@link #addMessage} and set the marks with {@link #setServiceReply} and {@link #setVersions};
 * - api.gamesdk.example/msdk/gethd/… (the activity popup, {@link #setActivityPopup}), getinit/… (the
 *   game's server init config, {@link #setInitConfig}), getbulletin/… (the bulletin and competition
 *   pages, {@link #setBulletin}) and gettask/… (the user's tasks);
 * - api.example/mobile/get_app_notice.json: the game notice ({@link #setNotice}), signed with the
 *   game's sign key;
 * - pay.example/mobile/user_config_v3: the signed-in user's module switches ({@link #setUserSwitch})
 *   and whether QcoinRoutes holds a Q-coin pay password for the user, k/d as for feedback, answered
 *   DES-encrypted;
 * - web pages (forum, service pages, bulletin and competition pages) as small HTML pages.
 * RSA: the SDK encrypts request keys with its built-in public key, whose private key the real
 * server keeps. The stand-in makes its own key pair and puts the public half into
 * RsaPublicCipher when it registers, so it can read those keys ({@link #rsaDecrypt}).
 */
public final class SupportRoutes {

    public static final String MSDK = "https://api.gamesdk.example/msdk/";

    private static final KeyPair RSA_KEYS = rsaKeys();

    private static final class Message {
        final String id;
        final String qid;
        final String title;
        final String content;
        final String url;
        final String time;
        boolean read;

        Message(String id, String qid, String title, String content, String url) {
            this.id = id;
            this.qid = qid;
            this.title = title;
            this.content = content;
            this.url = url;
            this.time = "2024-05-0" + (1 + Integer.parseInt(id) % 9);
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("id", id).put("title", title).put("content", content).put("time", time)
                    .put("status", read ? 3 : 2).put("url", url == null ? "" : url).put("type", "notice");
        }
    }

    private static final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());
    private static final Set<String> serviceReplies = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, String> switches = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private static final List<String[]> feedbacks = Collections.synchronizedList(new ArrayList<String[]>());
    private static int nextMessageId = 100;
    private static volatile JSONArray quitEntries;
    private static volatile String exitAdType = "default";
    private static volatile String[] activityPopup;
    private static volatile String[] notice;
    private static volatile JSONObject initConfig;
    private static volatile String bulletinUrl;
    private static volatile String competitionUrl;
    private static volatile String welfareVersion = "";
    private static volatile String giftVersion = "";
    private static volatile String walletVersion = "";

    private SupportRoutes() {
    }

    static void register() {
        installRsaKey();
        StubServer.route("api.example/9/popup/onexit", SupportRoutes::quitInfo);
        StubServer.route("test.api.example/9/popup/onexit", SupportRoutes::quitInfo);
        StubServer.route("ads.example/msdk/getexit/", SupportRoutes::exitAd);
        StubServer.route("ads.example/msdk/pic/", SupportRoutes::picture);
        StubServer.route("gameservice.example/feedback/faq.json", SupportRoutes::faq);
        StubServer.route("gameservice.example/feedback/add_v2", SupportRoutes::feedback);
        StubServer.route("/msg/get_latest.json", SupportRoutes::latestMessages);
        StubServer.route("/msg/mark.json", SupportRoutes::markRead);
        StubServer.route("/msg/get_list.json", SupportRoutes::messageList);
        StubServer.route("api.gamesdk.example/msdk/gethd/", SupportRoutes::activity);
        StubServer.route("api.gamesdk.example/msdk/getinit/", SupportRoutes::init);
        StubServer.route("api.gamesdk.example/msdk/getbulletin/", SupportRoutes::bulletin);
        StubServer.route("api.gamesdk.example/msdk/gettask/", SupportRoutes::tasks);
        StubServer.route("api.example/mobile/get_app_notice.json", SupportRoutes::notice);
        StubServer.route("pay.example/mobile/user_config_v3", SupportRoutes::userConfig);
        for (String page : new String[] { "bbs.forum.example/", "h5.kefu.example/", "h5.service.example/",
                "api.gamesdk.example/msdk/bulletin/", "api.gamesdk.example/msdk/competition/" }) {
            StubServer.route(page, SupportRoutes::page);
        }
    }

    // ---- test hooks -------------------------------------------------------------------------

    /** No messages, marks, feedbacks, ads, popups, notices or bulletins; default config. */
    public static synchronized void reset() {
        messages.clear();
        serviceReplies.clear();
        switches.clear();
        feedbacks.clear();
        quitEntries = null;
        exitAdType = "default";
        activityPopup = null;
        notice = null;
        initConfig = null;
        bulletinUrl = null;
        competitionUrl = null;
        welfareVersion = "";
        giftVersion = "";
        walletVersion = "";
    }

    /** A new unread message for the user; its id. */
    public static synchronized String addMessage(String qid, String title, String content, String url) {
        String id = String.valueOf(nextMessageId++);
        messages.add(new Message(id, qid, title, content, url));
        return id;
    }

    public static boolean isRead(String messageId) {
        synchronized (messages) {
            for (Message m : messages) {
                if (m.id.equals(messageId)) {
                    return m.read;
                }
            }
        }
        return false;
    }

    /** Whether customer service has answered the user (new_cnts.customer_service). */
    public static void setServiceReply(String qid, boolean pending) {
        if (pending) {
            serviceReplies.add(qid);
        } else {
            serviceReplies.remove(qid);
        }
    }

    /** The versions of the game's welfare and gift pages and of the user's wallet. */
    public static void setVersions(String welfare, String gift, String wallet) {
        welfareVersion = welfare;
        giftVersion = gift;
        walletVersion = wallet;
    }

    /** The quit dialog's entries (onexitList items); null for the default notice entry. */
    public static void setQuitEntries(JSONArray entries) {
        quitEntries = entries;
    }

    /** "default", "pic" or "news". */
    public static void setExitAd(String type) {
        exitAdType = type;
    }

    /** The activity of the day (null: none). */
    public static void setActivityPopup(String title, String description, String url, int perDay, int activityId) {
        activityPopup = title == null ? null
                : new String[] { title, description, url, String.valueOf(perDay), String.valueOf(activityId) };
    }

    public static void setNotice(String title, String content) {
        notice = title == null ? null : new String[] { title, content };
    }

    /** The game's init config (null: the default one). */
    public static void setInitConfig(JSONObject config) {
        initConfig = config;
    }

    public static void setBulletin(String bulletin, String competition) {
        bulletinUrl = bulletin;
        competitionUrl = competition;
    }

    /** One module switch of user_config_v3 (message, memory_clear, customer_service, forum) on or off. */
    public static void setUserSwitch(String module, boolean on) {
        switches.put(module, on ? "1" : "0");
    }

    /** The feedbacks that arrived: qid, contact, question. */
    public static List<String[]> feedbacks() {
        synchronized (feedbacks) {
            return new ArrayList<String[]>(feedbacks);
        }
    }

    public static String bulletinPage(String name) {
        return MSDK + "bulletin/" + name + ".html";
    }

    public static String competitionPage(String name) {
        return MSDK + "competition/" + name + ".html";
    }

    /** Decrypts what the SDK encrypted with its RSA public key (a request's k). */
    public static String rsaDecrypt(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, RSA_KEYS.getPrivate());
            int block = ((RSAKey) RSA_KEYS.getPrivate()).getModulus().bitLength() / 8;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < data.length; offset += block) {
                out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static KeyPair rsaKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void installRsaKey() {
        try {
            Field field = RsaPublicCipher.class.getDeclaredField("rsaCipher");
            field.setAccessible(true);
            field.set(null, new RsaCipher(RSA_KEYS.getPublic().getEncoded()));
        } catch (Exception e) {
            throw new IllegalStateException("rsa key not installed", e);
        }
    }

    private static String appKey() {
        return FileUtils.getAppKey(RuntimeEnvironment.getApplication());
    }

    /** FileUtils.signParams' signature: MD5 of the sorted non-empty values joined by '#', then the key. */
    private static boolean signed(Map<String, String> params, String key) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!"sign".equals(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder base = new StringBuilder();
        for (String value : sorted.values()) {
            base.append(value).append('#');
        }
        return StringUtils.md5Hex(base + key).equals(params.get("sign"));
    }

    /** name/value pairs of a path after the prefix: /a/1/b/2 gives a=1, b=2. */
    private static Map<String, String> pathParams(String path, String prefix) {
        Map<String, String> params = new HashMap<String, String>();
        String[] parts = path.substring(path.indexOf(prefix) + prefix.length()).split("/");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            params.put(parts[i], parts[i + 1]);
        }
        return params;
    }

    private static JSONObject ok() throws Exception {
        return PassportRoutes.ok();
    }

    private static StubServer.Response json(JSONObject json) {
        return StubServer.Response.json(json.toString());
    }

    private static JSONObject messageError(int code, String error) throws Exception {
        return new JSONObject().put("error_code", code).put("error", error);
    }

    // ---- quit dialog --------------------------------------------------------------------------

    private static StubServer.Response quitInfo(StubServer.Request request) throws Exception {
        String key = LoginRoutes.requestKey(request);
        if (key == null) {
            return StubServer.Response.status(403);
        }
        PassportRoutes.Account account = LoginRoutes.byAccessToken(request.param("access_token"));
        if (account == null) {
            return LoginRoutes.encrypted(PassportRoutes.error(4010201, "access_token无效"), key);
        }
        String appid = request.param("appid");
        JSONArray entries = quitEntries;
        if (entries == null) {
            entries = new JSONArray().put(new JSONObject().put("type", "notice").put("id", "quit_" + appid)
                    .put("url", "http://bbs.forum.example/forum-" + appid + ".html").put("pic", "").put("weight", 1)
                    .put("btn_txt", "进入论坛").put("btn_url", "")
                    .put("notice", new JSONArray().put("每日登录领取好礼，明天见！")));
        }
        JSONObject data = new JSONObject().put("kefu", "在线客服 9:00-21:00").put("onexitList", entries);
        return LoginRoutes.encrypted(ok().put("time", System.currentTimeMillis() / 1000).put("data", data), key);
    }

    private static StubServer.Response exitAd(StubServer.Request request) throws Exception {
        Map<String, String> p = pathParams(request.path, "/getexit/");
        if (!appKey().equals(p.get("app_key")) || p.get("qid") == null) {
            return json(PassportRoutes.error(1, "参数错误"));
        }
        String type = exitAdType;
        String orientation = p.get("screen_orientations");
        String bbs = "http://bbs.forum.example/forum-" + p.get("app_key") + ".html";
        JSONObject content = new JSONObject();
        if ("pic".equals(type)) {
            content.put("window_pic", "http://ads.example/msdk/pic/exit_" + orientation + ".png").put("bbs_url", bbs)
                    .put("pic_direct", "http://bbs.forum.example/event-" + p.get("qid") + ".html");
        } else if ("news".equals(type)) {
            content.put("window_pic", "http://ads.example/msdk/pic/news.png").put("bbs_url", bbs).put("news",
                    new JSONArray().put(new JSONObject().put("title", "新服开启").put("color", "#FF6600")
                            .put("url", "http://bbs.forum.example/news-1.html")));
        }
        JSONObject data = new JSONObject().put("window_type", type).put("window_content", content);
        return json(ok().put("data", data));
    }

    private static StubServer.Response picture(StubServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        BufferedImage image = new BufferedImage(64, 40, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(name.hashCode() & 0xFFFFFF);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 40; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    // ---- customer service -------------------------------------------------------------------

    private static StubServer.Response faq(StubServer.Request request) throws Exception {
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("question", "充值未到账怎么办？").put("answer", "请稍等几分钟，仍未到账请提交反馈并附上订单号。"))
                .put(new JSONObject().put("question", "忘记密码怎么办？").put("answer", "在登录页点击“忘记密码”，按提示找回。"));
        return json(ok().put("data", new JSONObject().put("list", list)));
    }

    private static StubServer.Response feedback(StubServer.Request request) throws Exception {
        String key = rsaDecrypt(request.param("k"));
        String plain = key == null ? null : DesCrypto.decryptBase64(request.param("d"), key);
        if (plain == null) {
            return StubServer.Response.status(400);
        }
        Map<String, String> form = new HashMap<String, String>();
        StubServer.parseForm(plain, form);
        PassportRoutes.Account account = PassportRoutes.signedIn(request);
        JSONObject answer;
        if (account == null || !account.qid.equals(form.get("user_id"))) {
            answer = PassportRoutes.error(4010201, "请重新登录");
        } else if (!appKey().equals(form.get("app_key"))) {
            answer = PassportRoutes.error(1, "app_key错误");
        } else if (form.get("question") == null || form.get("question").isEmpty()) {
            answer = PassportRoutes.error(2, "问题不能为空");
        } else {
            feedbacks.add(new String[] { account.qid, form.get("contact"), form.get("question") });
            answer = ok().put("errmsg", "提交成功");
        }
        return LoginRoutes.encrypted(answer, key);
    }

    // ---- messages -----------------------------------------------------------------------------

    private static boolean messageRequestValid(StubServer.Request request) {
        return appKey().equals(request.param("app_key")) && request.param("user_id") != null
                && signed(request.params, FileUtils.getAppSecret(RuntimeEnvironment.getApplication()));
    }

    private static StubServer.Response latestMessages(StubServer.Request request) throws Exception {
        if (!messageRequestValid(request)) {
            return json(messageError(1, "签名错误"));
        }
        String qid = request.param("user_id");
        JSONArray msgs = new JSONArray();
        synchronized (messages) {
            for (Message m : messages) {
                if (m.qid.equals(qid) && !m.read) {
                    msgs.put(m.toJson());
                }
            }
        }
        JSONObject answer = messageError(0, "").put("msgs", msgs)
                .put("new_cnts", new JSONObject().put("customer_service", serviceReplies.contains(qid) ? 1 : 0))
                .put("pkg_conf", new JSONObject().put("guide_ver", ""))
                .put("app_conf", new JSONObject().put("welfare", welfareVersion).put("gift", giftVersion))
                .put("user_conf", new JSONObject().put("wallet", walletVersion));
        return json(answer);
    }

    private static StubServer.Response markRead(StubServer.Request request) throws Exception {
        if (!messageRequestValid(request) || request.param("msg_ids") == null) {
            return json(messageError(1, "签名错误"));
        }
        Set<String> ids = new HashSet<String>();
        for (String id : request.param("msg_ids").split(",")) {
            ids.add(id.trim());
        }
        synchronized (messages) {
            for (Message m : messages) {
                if (m.qid.equals(request.param("user_id")) && ids.contains(m.id)) {
                    m.read = true;
                }
            }
        }
        return json(messageError(0, ""));
    }

    private static StubServer.Response messageList(StubServer.Request request) throws Exception {
        if (!messageRequestValid(request) || request.param("dir") == null) {
            return json(messageError(1, "签名错误"));
        }
        String qid = request.param("user_id");
        int lastId = request.param("last_id") == null ? 0 : Integer.parseInt(request.param("last_id"));
        List<Message> older = new ArrayList<Message>();
        synchronized (messages) {
            for (int i = messages.size() - 1; i >= 0; i--) {
                Message m = messages.get(i);
                if (m.qid.equals(qid) && (lastId == 0 || Integer.parseInt(m.id) < lastId)) {
                    older.add(m);
                }
            }
        }
        JSONArray msgs = new JSONArray();
        for (int i = 0; i < older.size() && i < 10; i++) {
            msgs.put(older.get(i).toJson());
        }
        return json(messageError(0, "").put("more", older.size() > 10 ? 1 : 0).put("msgs", msgs));
    }

    // ---- popups, notice, config ---------------------------------------------------------------

    private static StubServer.Response activity(StubServer.Request request) throws Exception {
        Map<String, String> p = pathParams(request.path, "/gethd/");
        if (!appKey().equals(p.get("app_key"))) {
            return json(PassportRoutes.error(1, "app_key错误"));
        }
        String[] a = activityPopup;
        JSONObject data = new JSONObject().put("has_hd", a != null);
        if (a != null) {
            data.put("hd", new JSONObject().put("title", a[0]).put("description", a[1]).put("direct_url", a[2])
                    .put("display_perday", Integer.parseInt(a[3])).put("activityid", Integer.parseInt(a[4])));
        }
        return json(ok().put("data", data));
    }

    private static StubServer.Response init(StubServer.Request request) throws Exception {
        Map<String, String> p = pathParams(request.path, "/getinit/");
        if (!appKey().equals(p.get("app_key"))) {
            return json(PassportRoutes.error(1, "app_key错误"));
        }
        JSONObject config = initConfig;
        if (config == null) {
            config = new JSONObject().put("register_sim_up", true).put("register_sim_down", true)
                    .put("register_random", true).put("register_user_pwd", true).put("register_wechat", false)
                    .put("register_qq", false).put("register_weibo", false).put("register_agreement", true)
                    .put("welcome_copy", "欢迎回来").put("update_type", 0)
                    .put("kefu", "https://h5.kefu.example/?src=sdk&app=" + p.get("app_key"))
                    .put("bbs", "http://bbs.forum.example/forum-" + p.get("app_key") + ".html")
                    .put("qtWhiteList", new JSONArray().put(".gamesdk.example"));
        }
        return json(ok().put("data", config));
    }

    private static StubServer.Response bulletin(StubServer.Request request) throws Exception {
        Map<String, String> p = pathParams(request.path, "/getbulletin/");
        if (!appKey().equals(p.get("app_key"))) {
            return json(PassportRoutes.error(1, "app_key错误"));
        }
        JSONObject data = new JSONObject();
        if (bulletinUrl != null) {
            data.put("bulletin", new JSONObject().put("title", "赛事公告").put("url", bulletinUrl));
        }
        if (competitionUrl != null) {
            data.put("competition", new JSONObject().put("title", "精彩赛事").put("url", competitionUrl));
        }
        return json(ok().put("data", data));
    }

    private static StubServer.Response tasks(StubServer.Request request) throws Exception {
        Map<String, String> p = pathParams(request.path, "/gettask/");
        if (!appKey().equals(p.get("app_key"))) {
            return json(PassportRoutes.error(1, "app_key错误"));
        }
        JSONArray tasks = new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "每日登录").put("status", 1))
                .put(new JSONObject().put("id", 2).put("title", "完成一局对战").put("status", 0));
        return json(ok().put("data", new JSONObject().put("qid", p.get("qid")).put("tasks", tasks)));
    }

    private static StubServer.Response notice(StubServer.Request request) throws Exception {
        if (!appKey().equals(request.param("app_key"))
                || !signed(request.params, FileUtils.getSignKey(RuntimeEnvironment.getApplication()))) {
            return json(new JSONObject().put("error_code", 1).put("error_msg", "签名错误"));
        }
        JSONObject answer = new JSONObject().put("error_code", 0);
        String[] n = notice;
        if (n != null) {
            answer.put("notice", new JSONObject().put("title", n[0]).put("content", n[1]));
        }
        return json(answer);
    }

    private static StubServer.Response userConfig(StubServer.Request request) throws Exception {
        String key = rsaDecrypt(request.param("k"));
        String plain = key == null ? null : DesCrypto.decryptBase64(request.param("d"), key);
        if (plain == null) {
            return StubServer.Response.status(400);
        }
        Map<String, String> form = new HashMap<String, String>();
        StubServer.parseForm(plain, form);
        PassportRoutes.Account account = PassportRoutes.signedIn(request);
        JSONObject answer;
        if (!signed(form, FileUtils.getSignKey(RuntimeEnvironment.getApplication()))) {
            answer = new JSONObject().put("error_code", 1).put("error_msg", "签名错误");
        } else if (account == null || !account.qid.equals(form.get("user_id")) || !account.q.equals(form.get("qcookie"))) {
            answer = new JSONObject().put("error_code", 4010201).put("error_msg", "请重新登录");
        } else {
            JSONObject sw = new JSONObject()
                    .put("message", new JSONObject().put("is_on", on("message")).put("min_interval", 60).put("max_interval", 120))
                    .put("memory_clear", new JSONObject().put("is_on", on("memory_clear")))
                    .put("customer_service", new JSONObject().put("is_on", on("customer_service")))
                    .put("forum", new JSONObject().put("is_on", on("forum"))
                            .put("url", "http://bbs.forum.example/forum-" + form.get("app_key") + ".html"))
                    .put("mobilepwd", new JSONObject().put("limit_switch", 1).put("hasmobilepwd", 0)
                            .put("hasqcoinpwd", QcoinRoutes.hasQcoinPwd(account.qid) ? 1 : 0));
            answer = new JSONObject().put("error_code", 0).put("credit_verify_amount", 30000)
                    .put("module_config", new JSONObject().put("switch", sw));
        }
        return LoginRoutes.encrypted(answer, key);
    }

    private static int on(String module) {
        String value = switches.get(module);
        return value == null ? 1 : Integer.parseInt(value);
    }

    private static StubServer.Response page(StubServer.Request request) {
        String html = "<html><head><title>" + request.host + "</title></head><body><h1>" + request.host
                + request.path + "</h1></body></html>";
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
