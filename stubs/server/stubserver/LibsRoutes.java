package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Paths of the library parts:
 * <ul>
 * <li>the plugin server's {@code /base/init} (PluginNetWork): the plugin configuration in the 620
 * format, each plugin of the catalog marked for upgrade when it is newer than the version the
 * request names in {@code plugin=id|version,...};</li>
 * <li>served files under {@code cdn.gamesdk.example/libs/} (downloads, plugin zips, patches,
 * .so files, full APKs), with HEAD and byte ranges so that downloads resume.</li>
 * </ul>
 * The statistics a plugin stat sends (UsePluginWebSocket) reach the stats routes.
 */
public final class LibsRoutes {
    public static final String FILE_HOST = "cdn.gamesdk.example";
    public static final String FILE_PREFIX = "/libs/";

    /** Served files by path, e.g. "/libs/so/libgame.so"; tests put the files they download. */
    public static final Map<String, byte[]> FILES = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** The plugin server's catalog by plugin id. */
    public static final Map<Integer, Plugin> PLUGINS = Collections.synchronizedMap(new LinkedHashMap<Integer, Plugin>());

    /** The config's authentication_pay: the real name before pay (0 no, 1 once, 2 every pay, 3 can't skip). */
    private static volatile int authenticationPay = 0;

    /** A plugin the server offers: its version, its zip (served under /libs/plugin/) and update flags. */
    public static final class Plugin {
        final int id;
        final int version;
        final byte[] zip;
        final boolean forceUpgrade;
        final int forceTryTimes;
        final boolean open;

        public Plugin(int id, int version, byte[] zip, boolean forceUpgrade, int forceTryTimes, boolean open) {
            this.id = id;
            this.version = version;
            this.zip = zip;
            this.forceUpgrade = forceUpgrade;
            this.forceTryTimes = forceTryTimes;
            this.open = open;
        }

        public String path() {
            return FILE_PREFIX + "plugin/360SDK_" + id + "_" + version + ".zip";
        }
    }

    private LibsRoutes() {
    }

    static void register() {
        offerPlugin(new Plugin(1, 2200, "main plugin 2200".getBytes(StandardCharsets.UTF_8), false, 0, true));
        StubServer.route("plugin-server.example/base/init", LibsRoutes::pluginInit);
        StubServer.route("test.plugin-server.example/base/init", LibsRoutes::pluginInit);
        StubServer.route(FILE_HOST + FILE_PREFIX, LibsRoutes::file);
    }

    /** Puts a plugin in the catalog and serves its zip. */
    public static void offerPlugin(Plugin plugin) {
        PLUGINS.put(plugin.id, plugin);
        FILES.put(plugin.path(), plugin.zip);
    }

    /** What the plugin config answers as authentication_pay from now on. */
    public static void setAuthenticationPay(int code) {
        authenticationPay = code;
    }

    public static String url(String path) {
        return "http://" + FILE_HOST + path;
    }

    private static StubServer.Response pluginInit(StubServer.Request request) throws Exception {
        if (request.param("appkey") == null || request.param("plugin") == null) {
            return StubServer.Response.json("{\"errno\":1,\"errmsg\":\"missing appkey or plugin\"}");
        }
        Map<Integer, Integer> have = new LinkedHashMap<Integer, Integer>();
        for (String item : request.param("plugin").split(",")) {
            String[] idVersion = item.split("\\|");
            if (idVersion.length == 2) {
                have.put(Integer.valueOf(idVersion[0].trim()), Integer.valueOf(idVersion[1].trim()));
            }
        }
        JSONArray plugins = new JSONArray();
        synchronized (PLUGINS) {
            for (Plugin plugin : PLUGINS.values()) {
                Integer version = have.get(plugin.id);
                JSONObject json = new JSONObject();
                json.put("module_id", plugin.id);
                json.put("version", plugin.version);
                json.put("plugin_url", url(plugin.path()));
                json.put("plugin_md5", md5(plugin.zip));
                json.put("is_upgrade", version == null || version < plugin.version);
                json.put("plugin_status", plugin.open);
                json.put("sign_check", 0);
                json.put("is_preLoad", true);
                json.put("force_upgrade", plugin.forceUpgrade);
                json.put("force_upgrade_try_times", plugin.forceTryTimes);
                plugins.put(json);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("plugin", plugins);
        reply.put("side_bar", new JSONArray());
        reply.put("link_white_list", new JSONArray().put("https://plugin-server.example/"));
        reply.put("authentication_login", 0);
        reply.put("authentication_pay", authenticationPay);
        reply.put("realname_plugin_switch", 1);
        reply.put("float_switch", true);
        reply.put("ab_test", 3);
        reply.put("push_phone_model", new JSONArray().put("OPPO R9").put("mha-al00"));
        reply.put("socket_ips", new JSONArray());
        return StubServer.Response.json(reply.toString());
    }

    /** A served file; HEAD gives its length, "Range: bytes=N-" the rest from N (206). */
    private static StubServer.Response file(StubServer.Request request) {
        byte[] content = FILES.get(request.path);
        if (content == null) {
            return StubServer.Response.status(404);
        }
        String type = "application/octet-stream";
        if ("HEAD".equals(request.method)) {
            return new StubServer.Response(200, type, new byte[0])
                    .header("Content-Length", String.valueOf(content.length))
                    .header("Accept-Ranges", "bytes");
        }
        String range = request.header("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= content.length) {
                return StubServer.Response.status(416).header("Content-Range", "bytes */" + content.length);
            }
            return new StubServer.Response(206, type, Arrays.copyOfRange(content, from, content.length))
                    .header("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length)
                    .header("Accept-Ranges", "bytes");
        }
        return new StubServer.Response(200, type, content).header("Accept-Ranges", "bytes");
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
