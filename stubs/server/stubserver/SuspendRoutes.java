package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Paths of the floating menu, signed SDK requests answered DES-encrypted with the request's
 * key (LoginRoutes.requestKey / encrypted):
 * - api.box.example/10/popup/floatconf: the float's config for the game's appid: the icon
 *   (show_float, icon_url) and the menu's gates that the stand-in holds (none unless a test adds
 *   some, so the SDK shows its local items); tests set them with {@link #addGate}, {@link #setShowFloat}
 *   and {@link #setRedTip};
 * - api.box.example/10/popup/bbs: the game's forum address, built from its appid;
 * - api.box.example/10/popup/icon/NAME.png: a small PNG per name (the float's and the gates' icons),
 *   coloured from the name;
 * - the personal centre's modules and benefits, added to CoreRoutes' /user/profileex answer
 *   ({@link #addPersonalCentre}): the services every signed-in user gets, the forum among them, and
 *   the benefits a test adds with {@link #addBenefit}.
 */
public final class SuspendRoutes {

    public static final String HOST = "http://api.box.example";

    /** type, type_cn, target */
    private static final List<String[]> gates = Collections.synchronizedList(new ArrayList<String[]>());
    /** id, title, content, url */
    private static final List<String[]> benefits = Collections.synchronizedList(new ArrayList<String[]>());
    private static volatile int showFloat = 1;
    private static volatile int redTip = 1;

    private SuspendRoutes() {
    }

    static void register() {
        StubServer.route("api.box.example/10/popup/floatconf", SuspendRoutes::floatConf);
        StubServer.route("api.box.example/10/popup/bbs", SuspendRoutes::bbs);
        StubServer.route("api.box.example/10/popup/icon/", SuspendRoutes::icon);
    }

    /** Back to a game with no gates, the icon shown and red dots on, and no benefits. */
    public static void reset() {
        gates.clear();
        benefits.clear();
        showFloat = 1;
        redTip = 1;
    }

    /** A menu gate the config sends (type as float_speedup, float_wallet …). */
    public static void addGate(String type, String typeCn, String target) {
        gates.add(new String[] { type, typeCn, target });
    }

    public static void setShowFloat(int show) {
        showFloat = show;
    }

    public static void setRedTip(int tip) {
        redTip = tip;
    }

    public static void addBenefit(String id, String title, String content, String url) {
        benefits.add(new String[] { id, title, content, url });
    }

    /** The icon's address for a name, as the config gives it. */
    public static String iconUrl(String name) {
        return HOST + "/10/popup/icon/" + name + ".png";
    }

    /** The forum address of a game. */
    public static String bbsUrl(String appid) {
        return "http://bbs.forum.example/forum-" + appid + ".html";
    }

    /**
     * Adds the personal centre's modules (wallet, gift, service, the game's forum) and the held
     * benefits to a signed-in user's profile answer.
     */
    public static void addPersonalCentre(JSONObject answer, StubServer.Request request) throws Exception {
        String appid = request.param("appid");
        JSONArray modules = new JSONArray()
                .put(module("wallet", "钱包", 1030, ""))
                .put(module("gift", "我的礼包", 2049, "http://h5.service.example/gift?pname=" + request.param("pname")))
                .put(module("service", "贴心客服", 2057, ""));
        if (appid != null && !appid.isEmpty()) {
            modules.put(module("bbs", "游戏论坛", 2049, bbsUrl(appid)));
        }
        answer.put("module", modules);
        JSONArray list = new JSONArray();
        synchronized (benefits) {
            for (String[] b : benefits) {
                list.put(new JSONObject().put("id", b[0]).put("title", b[1]).put("content", b[2]).put("url", b[3])
                        .put("type", "1").put("super", "0").put("icon", iconUrl("benefit_" + b[0])));
            }
        }
        answer.put("benefit", list);
    }

    private static JSONObject module(String key, String name, int functionCode, String value) throws Exception {
        return new JSONObject().put("key", key).put("name", name).put("function_code", functionCode)
                .put("value", value).put("icon", iconUrl("module_" + key));
    }

    private static StubServer.Response floatConf(StubServer.Request request) throws Exception {
        String key = LoginRoutes.requestKey(request);
        if (key == null) {
            return StubServer.Response.status(403);
        }
        String appid = request.param("appid");
        if (appid == null || appid.isEmpty()) {
            return LoginRoutes.encrypted(PassportRoutes.error(1, "appid为空"), key);
        }
        JSONArray gate = new JSONArray();
        synchronized (gates) {
            for (String[] g : gates) {
                gate.put(new JSONObject().put("type", g[0]).put("type_cn", g[1]).put("target", g[2])
                        .put("icon_url", iconUrl(g[0])));
            }
        }
        JSONObject icon = new JSONObject().put("show_float", showFloat).put("icon_url", iconUrl("float_" + appid));
        JSONObject data = new JSONObject().put("redtip", redTip).put("icon", icon).put("gate", gate);
        return LoginRoutes.encrypted(PassportRoutes.ok().put("data", data), key);
    }

    private static StubServer.Response bbs(StubServer.Request request) throws Exception {
        String key = LoginRoutes.requestKey(request);
        if (key == null) {
            return StubServer.Response.status(403);
        }
        String appid = request.param("appid");
        if (appid == null || appid.isEmpty()) {
            return LoginRoutes.encrypted(PassportRoutes.error(1, "appid为空"), key);
        }
        JSONObject data = new JSONObject().put("bbs", bbsUrl(appid));
        return LoginRoutes.encrypted(PassportRoutes.ok().put("data", data), key);
    }

    private static StubServer.Response icon(StubServer.Request request) throws Exception {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (!name.endsWith(".png")) {
            return StubServer.Response.status(404);
        }
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Color color = new Color(0xFF000000 | (name.hashCode() & 0xFFFFFF), true);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StubServer.Response(200, "image/png", out.toByteArray());
    }

    /** The colour the icon of a name is drawn in (ARGB). */
    public static int iconColor(String name) {
        return 0xFF000000 | ((name + ".png").hashCode() & 0xFFFFFF);
    }
}
