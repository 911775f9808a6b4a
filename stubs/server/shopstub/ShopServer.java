/*
 * Stand-in for the shop's PHP server, NOT the real one: a small JDK HttpServer on
 * 127.0.0.1:8765 that answers the paths the app calls (R.string.endpoint + "area/name.php")
 * in the JSON shapes the app parses, computing every answer from the in-memory state
 * (Store, seeded from stubs/server/seed.json) and the request.
 *
 * Adding paths: write a routes class with a static register(ShopServer s) that calls
 * s.on("area/name.php", req -> ...), and call it from registerAll() below.
 * A route returns a JSONObject (or a String, or an image's bytes; null is 404) and reads its fields from Req.
 * A path that no route has goes to the route "*", where one is registered.
 *
 * The outside hosts that the code names and the shop's image storage (OutsideRoutes) are served over HTTPS on
 * 127.0.0.1:443 by a second ShopServer with only their paths, using the keystore that the build makes (javax.net.ssl.trustStore).
 */
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8765;
    public static final int HTTPS_PORT = 443;

    /** One path's work: read the request, change the Store, answer a JSONObject, a String or an image's bytes (null: 404). */
    public interface Route {
        Object handle(Req req) throws Exception;
    }

    /** Thrown (by Req.requireUser/user) when the path needs a user and id_user/token do not match. */
    public static class Unauthorized extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private static ShopServer running;
    /** True when the port is served by this stand-in loaded elsewhere (another class loader, e.g. a second Robolectric sandbox). */
    private static boolean elsewhere;
    private final Map<String, Route> routes = new HashMap<>();

    /**
     * Starts the server once; later calls do nothing. When the port is already served by this
     * stand-in from another class loader or process, that one is used (reset() then goes over HTTP).
     */
    public static synchronized void start() {
        if (running != null || elsewhere) {
            return;
        }
        Store.get().reset();
        ShopServer server = new ShopServer();
        server.registerAll();
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
            http.createContext("/", server::serve);
            http.start();
            running = server;
        } catch (BindException e) {
            elsewhere = call("shopstub/ping").equals("shopstub");
            if (!elsewhere) {
                throw new IllegalStateException(HOST + ":" + PORT + " is taken by something else", e);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (running != null) {
            startOutside();
        }
    }

    /**
     * The outside hosts' paths on HTTPS (127.0.0.1:443, which needs root): the build points their names here
     * (jdk.net.hosts.file) and makes the keystore, which the JVM trusts (javax.net.ssl.trustStore and its password).
     */
    private static void startOutside() {
        String keystore = System.getProperty("javax.net.ssl.trustStore");
        if (keystore == null) {
            System.err.println("shop stand-in: no javax.net.ssl.trustStore, so the outside hosts are not served");
            return;
        }
        ShopServer outside = new ShopServer();
        OutsideRoutes.register(outside);
        try {
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(KeyStore.getInstance(new File(keystore), pass), pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, HTTPS_PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", outside::serve);
            https.start();
        } catch (IOException e) {
            System.err.println("shop stand-in: the outside hosts are not served, " + HOST + ":" + HTTPS_PORT + " can't be had: " + e);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot use the keystore " + keystore, e);
        }
    }

    /** Reseeds the in-memory state from seed.json. */
    public static synchronized void reset() {
        if (elsewhere) {
            call("shopstub/reset");
        } else {
            Store.get().reset();
        }
    }

    /**
     * Changes one value of the state for a test that needs another shop than the seed's (Store.set:
     * a dotted path and a JSON value, e.g. set("setting.setting_aplikasi.toko_buka", "\"2\"")); reset() undoes it.
     */
    public static synchronized void set(String path, String json) {
        if (elsewhere) {
            call("shopstub/set?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8) + "&value=" + URLEncoder.encode(json, StandardCharsets.UTF_8));
        } else {
            Store.get().set(path, json);
        }
    }

    private static String call(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/" + path).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "";
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("shop stand-in server on http://" + HOST + ":" + PORT + "/" + (elsewhere ? " (already running)" : ""));
        if (running != null) {
            Thread.currentThread().join();
        }
    }

    private void registerAll() {
        on("shopstub/ping", r -> "shopstub");
        on("shopstub/reset", r -> {
            Store.get().reset();
            return "shopstub";
        });
        on("shopstub/set", r -> {
            Store.get().set(r.get("path"), r.get("value"));
            return "shopstub";
        });
        CatalogueRoutes.register(this);
        CheckoutRoutes.register(this);
        TransactionRoutes.register(this);
        AccountRoutes.register(this);
        MoneyRoutes.register(this);
        MessageRoutes.register(this);
    }

    /** Registers a path, written without the leading slash, e.g. "dashboard/get_setting.php". */
    public void on(String path, Route route) {
        if (routes.put(path, route) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    // ---- JSON helpers ----

    public static JSONObject status(String status) {
        return json("status", status);
    }

    public static JSONObject ok() {
        return status("ok");
    }

    /** json("a", 1, "b", "x") builds {"a":1,"b":"x"}. */
    public static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                o.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            // the raw target: a java.net.URI would read "//dashboard/get_domain.php" as a host
            String path = ex.getRequestURI().toString().replaceAll("[?#].*$", "").replaceAll("^/+", "");
            Route route = routes.getOrDefault(path, routes.get("*"));
            Object answer = null;
            if (route != null) {
                Req req = parse(ex, path);
                synchronized (Store.get()) {
                    answer = answer(route, req);
                }
            }
            if (answer == null) {
                reply(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                byte[] image = (byte[]) answer;
                reply(ex, 200, image[0] == (byte) 0x89 ? "image/png" : "image/jpeg", image);
            } else {
                String body = (String) answer;
                reply(ex, 200, (body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(Route route, Req req) {
        try {
            // the shop is registered for one app package (setting.package): the app sends its own as pkg
            if (req.has("pkg") && !req.get("pkg").equals(Store.get().setting().optString("package"))) {
                return status("no_package").toString();
            }
            Object answer = route.handle(req);
            return answer == null || answer instanceof byte[] ? answer : String.valueOf(answer);
        } catch (Unauthorized e) {
            return status("unauthorized").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return status("server_error").toString();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request parsing: query string, x-www-form-urlencoded and multipart/form-data ----

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, Req.Upload> files = new LinkedHashMap<>();
        String target = ex.getRequestURI().toString();
        parseUrlEncoded(target.contains("?") ? target.substring(target.indexOf('?') + 1) : null, fields);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            parseMultipart(body, boundary, fields, files);
        } else if (body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
        return new Req(path, fields, files);
    }

    private static void parseUrlEncoded(String raw, Map<String, String> fields) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Req.Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    byte[] data = new byte[contentEnd - contentStart];
                    System.arraycopy(body, contentStart, data, 0, data.length);
                    files.put(name, new Req.Upload(fileName, data));
                } else {
                    fields.put(name, new String(body, contentStart, contentEnd - contentStart, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("(?i)[;\\s]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
