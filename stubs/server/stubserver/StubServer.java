package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SDK's servers, run inside the tests and the start on port 80 (http) and
 * :443 (https, self-signed keystore stubs/server.p12). stubs/hosts maps every host the code names to
 * this machine, so no URL in the code changes. Each area registers its paths in a Routes class, listed
 * in {@link #registerAll()}; a route answers from the request, in the form the code parses.
 */
public final class StubServer {

    /** Answers one request. */
    public interface Route {
        Response handle(Request request) throws Exception;
    }

    /** What reached the server: host, path, query and form parameters, headers, body. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            this.path = exchange.getRequestURI().getRawPath();
            this.query = exchange.getRequestURI().getRawQuery();
            this.headers = exchange.getRequestHeaders();
            this.body = body;
            parseForm(query, params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(bodyText(), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(bodyText(), type.substring(type.indexOf("boundary=") + 9), params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + host + path + (query == null ? "" : "?" + query);
        }
    }

    /** A reply: status, content type, body and extra headers. */
    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(String text) {
            return new Response(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int status) {
            return new Response(status, "text/plain", new byte[0]);
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final String KEYSTORE = "stubs/server.p12";
    private static final char[] PASSWORD = "stubpass".toCharArray();
    private static final String HTTP_KEY = "stubserver.http";
    private static final String HTTPS_KEY = "stubserver.https";

    /** Routes by "host/path" or by "/path" for any host; the longest matching prefix wins. */
    private static final Map<String, Route> routes = Collections.synchronizedMap(new LinkedHashMap<String, Route>());
    private static final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());
    private static boolean started;
    private static HttpServer ownHttp;

    private StubServer() {
    }

    private static void registerAll() {
        // Each area adds its Routes.register() here.
        LibsRoutes.register();
        PassportRoutes.register();
        StatsRoutes.register();
        QcoinRoutes.register();
        CoreRoutes.register();
        LoginRoutes.register();
        PayRoutes.register();
        SuspendRoutes.register();
        SupportRoutes.register();
    }

    /**
     * Starts the server once per class loader. A server left by another Robolectric sandbox (another
     * class loader) is stopped first, so the routes and state are always this loader's.
     */
    public static synchronized void start() {
        // Another sandbox may have taken the ports since: then this loader's server starts again.
        if (started && System.getProperties().get(HTTP_KEY) == ownHttp) {
            return;
        }
        try {
            stopOther(HTTP_KEY);
            stopOther(HTTPS_KEY);
            registerAll();
            HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
            http.createContext("/", StubServer::serve);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::serve);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            System.getProperties().put(HTTP_KEY, http);
            System.getProperties().put(HTTPS_KEY, https);
            ownHttp = http;
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void stopOther(String key) {
        Object other = System.getProperties().remove(key);
        if (other instanceof HttpServer) {
            ((HttpServer) other).stop(0);
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Registers a route for "host/path-prefix", or "/path-prefix" on any host. */
    public static void route(String key, Route route) {
        routes.put(key, route);
    }

    /** The requests that reached the server, oldest first. */
    public static List<Request> requests() {
        synchronized (received) {
            return new ArrayList<Request>(received);
        }
    }

    /** The last request whose path starts with the given prefix, or null. */
    public static Request last(String pathPrefix) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.startsWith(pathPrefix)) {
                return all.get(i);
            }
        }
        return null;
    }

    public static void clearRequests() {
        received.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            received.add(request);
            Route route = find(request.host, request.path);
            response = route == null ? Response.status(404) : route.handle(request);
        } catch (Throwable e) {
            e.printStackTrace();
            response = Response.status(500);
        }
        if (response.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        byte[] body = response.body == null ? new byte[0] : response.body;
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Route find(String host, String path) {
        Route best = null;
        int bestLength = -1;
        synchronized (routes) {
            for (Map.Entry<String, Route> entry : routes.entrySet()) {
                String key = entry.getKey();
                String target = key.startsWith("/") ? path : host + path;
                if (target.startsWith(key) && key.length() > bestLength) {
                    best = entry.getValue();
                    bestLength = key.length();
                }
            }
        }
        return best;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Puts the fields of a multipart/form-data body into the map. */
    private static void parseMultipart(String body, String boundary, Map<String, String> into) {
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name >= 0 && value >= 0) {
                into.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(value + 4, part.lastIndexOf("\r\n")));
            }
        }
    }

    /** Parses a query or form body into the map (later names win). */
    public static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                into.put(name, value);
            }
        }
    }
}
