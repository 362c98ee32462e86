/*
 * Stands in for the app's own servers: the web services (KJPCServerURL), the log server
 * (KJPCLogServerURL), the file host (KHeadImageURL / KJPCFileServerURL) and the HOMEURL web site,
 * all on one port. It is not the real server: state lives in memory, the catalogue comes from a
 * JSON data file given at start, and SMS codes are written to the log instead of being sent.
 */
package com.allemex.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StubServer {

    /** One request: the path segments past the route, the query and the raw body. */
    interface Handler {
        Reply handle(Call call) throws Exception;
    }

    static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    static final String JSON_TYPE = "application/json; charset=utf-8";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new HashMap<>();
    final JSONObject data;
    final Accounts accounts;
    final Catalogue catalogue;
    final Pages pages;

    private StubServer(int port, JSONObject data) throws IOException {
        this.data = data;
        accounts = new Accounts(this);
        catalogue = new Catalogue(this);
        pages = new Pages(this);
        accounts.register();
        catalogue.register();
        pages.register();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the catalogue in dataPath. */
    public static StubServer start(int port, String dataPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8);
        JSONObject data;
        try {
            data = new JSONObject(text);
        } catch (Exception e) {
            throw new IOException("bad data file " + dataPath + ": " + e.getMessage(), e);
        }
        StubServer server = new StubServer(port, data);
        server.http.start();
        System.out.println("stub server on " + server.url() + " with " + dataPath);
        return server;
    }

    /** Base address with a trailing slash, e.g. http://127.0.0.1:8123/ (for KJPCServerURL, KJPCLogServerURL). */
    public String url() {
        return origin() + "/";
    }

    /**
     * The same without the slash, for KHeadImageURL and HOMEURL, which the app joins with paths
     * that start with "/": the JDK server refuses a request target that starts with "//".
     */
    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code sent to this phone, or null when none was sent. */
    public String lastCode(String phone) {
        synchronized (this) {
            return accounts.lastCode(phone);
        }
    }

    /**
     * Stands for the customer app: the customer starts following the planner, so the planner's
     * next GetPlannerAttentionCustomer lists them. False when either id is unknown.
     */
    public boolean follow(String plannerId, String customerId) {
        synchronized (this) {
            return accounts.follow(plannerId, customerId);
        }
    }

    /** A copy of the planner's record as the server keeps it, or null when the id is unknown. */
    public JSONObject planner(String id) {
        synchronized (this) {
            JSONObject p = accounts.planners.get(id);
            return p == null ? null : copy(p);
        }
    }

    /** Puts a planner's record back as a copy from planner(id) had it (tests undo their edits with it). */
    public void restorePlanner(JSONObject record) {
        synchronized (this) {
            accounts.planners.put(record.optString("Id"), copy(record));
        }
    }

    /** The texts of the feedback (SaveSuggestInfo) received so far, oldest first. */
    public List<String> suggestions() {
        synchronized (this) {
            List<String> out = new ArrayList<>();
            for (JSONObject s : accounts.suggestions) out.add(s.optString("Content"));
            return out;
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer <port> <data.json>");
            System.exit(2);
        }
        start(Integer.parseInt(args[0]), args[1]);
        Thread.currentThread().join();
    }

    /** Routes are matched case-insensitively on the whole path; trailing segments become args. */
    void route(String path, Handler handler) {
        routes.put(path.toLowerCase(), handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String raw = ex.getRequestURI().getRawPath();
        try {
            byte[] body = readAll(ex.getRequestBody());
            List<String> segments = new ArrayList<>();
            for (String s : raw.split("/")) {
                if (!s.isEmpty()) segments.add(URLDecoder.decode(s, "UTF-8"));
            }
            synchronized (this) {
                reply = dispatch(ex, segments, body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, obj("ExceptionStatus", String.valueOf(e)));
        }
        System.out.println("stub " + ex.getRequestMethod() + " " + raw + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.bytes.length == 0) {
            ex.sendResponseHeaders(reply.status, -1);
        } else {
            ex.sendResponseHeaders(reply.status, reply.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.bytes);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex, List<String> segments, byte[] body) throws Exception {
        String path = "/" + String.join("/", segments);
        if (ex.getRequestMethod().equals("GET")) {
            Reply file = pages.file(path, new Call(ex, segments, body).origin());
            if (file != null) return file;
        }
        for (int n = segments.size(); n >= (segments.isEmpty() ? 0 : 1); n--) {
            Handler h = routes.get(String.join("/", segments.subList(0, n)).toLowerCase());
            if (h != null) {
                Call call = new Call(ex, segments.subList(n, segments.size()), body);
                return h.handle(call);
            }
        }
        return Reply.status(404, obj("ExceptionStatus", "no such method " + path));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- shared helpers

    /** .NET JSON date as the app's DateFormatUtils reads it: /Date(ms+0800)/ */
    static String netDate(long ms) {
        return "/Date(" + ms + "+0800)/";
    }

    static String format(long ms, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(ZONE);
        return f.format(new Date(ms));
    }

    /** Parses "yyyy-MM-dd" or "yyyy-MM-dd HH:mm" (Beijing time); 0 when empty or bad. */
    static long parseDate(String text) {
        if (text == null || text.isEmpty()) return 0;
        for (String pattern : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                f.setTimeZone(ZONE);
                f.setLenient(false);
                if (text.length() == pattern.length()) return f.parse(text).getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) out.add(o);
            }
        }
        return out;
    }

    /** The items of one data-file array, e.g. "Funds". */
    List<JSONObject> items(String key) {
        return list(data.optJSONArray(key));
    }

    static JSONArray array(List<?> items) {
        JSONArray out = new JSONArray();
        for (Object o : items) out.put(o);
        return out;
    }

    /** Page 1-based; a size of 0 or less means no paging. */
    static <T> List<T> page(List<T> all, int size, int index) {
        if (size <= 0) return all;
        int from = Math.max(0, (Math.max(index, 1) - 1) * size);
        if (from >= all.size()) return new ArrayList<>();
        return all.subList(from, Math.min(all.size(), from + size));
    }

    // ---------------------------------------------------------------- request and reply

    static final class Call {
        final HttpExchange ex;
        final List<String> args;
        final byte[] body;
        final Map<String, String> query = new LinkedHashMap<>();

        Call(HttpExchange ex, List<String> args, byte[] body) throws IOException {
            this.ex = ex;
            this.args = args;
            this.body = body;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = eq < 0 ? pair : pair.substring(0, eq);
                    String v = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(k, "UTF-8").toLowerCase(), decode(v));
                }
            }
        }

        /** Query values are decoded, but a value the app did not encode keeps its '+' and '%'. */
        private static String decode(String v) {
            try {
                return URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return v;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8).trim();
        }

        /** The raw body as a bare value: a JSON string loses its quotes, other text stays. */
        String value() {
            String t = text();
            if (t.startsWith("\"")) {
                try {
                    Object v = new JSONTokener(t).nextValue();
                    if (v instanceof String) return (String) v;
                } catch (Exception ignored) {
                }
            }
            return t;
        }

        /** The body as a JSON object, or an empty one when it is not an object. */
        JSONObject json() {
            try {
                Object v = new JSONTokener(text()).nextValue();
                if (v instanceof JSONObject) return (JSONObject) v;
            } catch (Exception ignored) {
            }
            return new JSONObject();
        }

        Object jsonValue() {
            try {
                return new JSONTokener(text()).nextValue();
            } catch (Exception e) {
                return null;
            }
        }

        String q(String key) {
            String v = query.get(key.toLowerCase());
            return v == null ? "" : v;
        }

        /** "http://host:port" as the app addressed this server. */
        String origin() {
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            return "http://" + host;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        /** A JSON object, array or string (sent as JSON text), or raw text for anything else. */
        static Reply json(Object value) {
            String text = value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
            return new Reply(200, JSON_TYPE, text.getBytes(StandardCharsets.UTF_8));
        }

        /** Bare text (a number, "true", "1") with the JSON content type the app expects. */
        static Reply text(String text) {
            return new Reply(200, JSON_TYPE, text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply ok(boolean value) {
            return json(obj("BoolValue", value));
        }

        static Reply status(int status, JSONObject body) {
            return new Reply(status, JSON_TYPE, body.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(byte[] bytes, String type) {
            return new Reply(200, type, bytes);
        }
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    /** JSONObject.put without the checked exception; a null value leaves the key out. */
    static JSONObject put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    static List<String> split(String text, String regex) {
        List<String> out = new ArrayList<>();
        if (text != null) {
            for (String s : text.split(regex)) {
                if (!s.trim().isEmpty()) out.add(s.trim());
            }
        }
        return out;
    }

    static boolean same(String a, String b) {
        return a != null && a.equals(b);
    }

    static List<String> listOf(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
