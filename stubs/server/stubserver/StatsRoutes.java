package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Statistics paths: the QDAS activation/retention reports and event batches (stat.example/qdas/*),
 * the role reporter's address check and role upload (stats.example/7/*), and the connectivity
 * probe host (u.sdkhost.example).
 */
final class StatsRoutes {

    private StatsRoutes() {
    }

    static void register() {
        // Activation (activeType 1), retention (2) and re-reports (3): taken when they carry the app
        // and a device id.
        StubServer.route("stat.example/qdas/active", request -> {
            JSONObject json = new JSONObject(request.bodyText());
            boolean ok = json.has("activeType") && json.has("pkg") && json.optString("m2").length() > 0;
            return StubServer.Response.json("{\"errno\":" + (ok ? 0 : 1) + "}");
        });
        // Event batches: taken when every event has an id.
        StubServer.route("stat.example/qdas/upload", request -> {
            JSONArray events = new JSONObject(request.bodyText()).optJSONArray("events");
            boolean ok = events != null && events.length() > 0;
            for (int i = 0; ok && i < events.length(); i++) {
                ok = events.getJSONObject(i).optString("id").length() > 0;
            }
            return StubServer.Response.json("{\"errno\":" + (ok ? 0 : 1) + ",\"count\":"
                    + (events == null ? 0 : events.length()) + "}");
        });
        // The role reporter's address check: the upload hosts, DES-encrypted with the key derived
        // from the path and jdata.
        StubServer.route("stats.example/7/message/netcfg", request -> {
            String answer = "{\"errno\":0,\"data\":{\"hosts\":{\"next.gamebox.360.cn\":[\"stats.example\"]}}}";
            return StubServer.Response.text(encrypt(answer, key(request.path, request.param("jdata"))));
        });
        // Role upload: "role" is Base64 of the deflated role JSON; errno 0 when it unpacks to JSON.
        StubServer.route("stats.example/7/role/rolerecord", request -> {
            int errno = 0;
            try {
                new JSONObject(inflate(Base64.getMimeDecoder().decode(request.param("role"))));
            } catch (Exception e) {
                errno = 1;
            }
            return StubServer.Response.text(encrypt("{\"errno\":" + errno + "}", key(request.path, request.param("jdata"))));
        });
        // Connectivity probe (NetConnTestTask's default URL).
        StubServer.route("u.sdkhost.example/", request -> StubServer.Response.text("ok"));
    }

    /** First 8 characters of the lower-case MD5 of "path|jdata". */
    static String key(String path, String jdata) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((path + "|" + jdata).getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.substring(0, 8);
    }

    /** DES/CBC/PKCS5 with the key as IV, then Base64. */
    static String encrypt(String text, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && inflater.needsInput()) {
                break;
            }
            out.write(buffer, 0, n);
        }
        inflater.end();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
