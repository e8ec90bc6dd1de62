// Stand-in for the app's backend server (which can't be had here): the JDK HTTP server on loopback, request parsing (query, form, multipart), the JSON envelope, served files, and the start/stop API.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small working replacement for the app's server. State lives in memory ({@link Handlers}),
 * loaded from the class path resource "backend-seed.json" at start and on {@link #reset()}.
 * Every reply to /app/... is HTTP 200 with the envelope {code, message, data}; files are served
 * under /files/, test hooks under /admin/ (reset, set, smsCode).
 */
public class BackendServer {
    public static final String IP_PROPERTY = "employee.api.ip";
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final Charset LATIN1 = Charset.forName("ISO-8859-1");

    private static volatile BackendServer last;

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    final Handlers api;

    /** Starts one server per JVM (unless the "employee.api.ip" property is already set) and returns the base URL. */
    public static synchronized String ensureStarted() {
        String ip = System.getProperty(IP_PROPERTY);
        if (ip != null && !ip.isEmpty()) return ip;
        final BackendServer[] box = new BackendServer[1];
        final RuntimeException[] err = new RuntimeException[1];
        // Started from a daemon thread, so the server's dispatcher thread is a daemon too and never keeps a test JVM alive.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try { box[0] = start(0); } catch (RuntimeException e) { err[0] = e; }
            }
        }, "backend-start");
        t.setDaemon(true);
        t.start();
        try { t.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        if (err[0] != null) throw err[0];
        System.setProperty(IP_PROPERTY, box[0].base());
        return box[0].base();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new RuntimeException("backend stand-in could not start: " + e, e);
        }
    }

    /** The server last started in this JVM (for tests: state()). */
    public static BackendServer instance() {
        return last;
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendServer s = start(port);
        System.out.println(s.base());
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        api = new Handlers(base);
        pool = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "backend-worker");
            th.setDaemon(true);
            return th;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        last = this;
    }

    public String base() { return base; }

    /** For tests: the live state (the loaded seed, mutated by requests). */
    public JSONObject state() { return api.db; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                Handlers.Part f;
                synchronized (api) { f = api.files.get(path.substring(7)); }
                if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
                else send(ex, 200, f.contentType, f.data);
                return;
            }
            Req r = parse(ex);
            if (path.startsWith("/invite/")) {
                String page;
                synchronized (api) { page = api.invitePage(path.substring(8)); }
                send(ex, 200, "text/html; charset=utf-8", page.getBytes(UTF8));
                return;
            }
            JSONObject out;
            synchronized (api) { out = api.dispatch(path, r); }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(UTF8));
        } catch (Exception e) {
            JSONObject err = new JSONObject();
            try {
                err.put("code", 500).put("message", "服务器错误：" + e).put("data", new JSONObject());
            } catch (Exception ignored) { }
            send(ex, 200, "application/json; charset=utf-8", err.toString().getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.flush();
        }
    }

    /** One request: its params (query and body), uploaded files and the token from Authorization. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Handlers.Part> files = new HashMap<>();
        String token = "";
        JSONObject acc;

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().contains("multipart/form-data")) parseMultipart(ct, body, r);
        else if (body.length > 0) parseForm(new String(body, UTF8), r.p);
        r.token = token(ex.getRequestHeaders().get("Authorization"));
        return r;
    }

    /** First non-empty part of Authorization after splitting on ';' and ',', without "Bearer ". */
    static String token(List<String> headers) {
        if (headers == null) return "";
        for (String h : headers) {
            for (String part : h.split("[;,]")) {
                String t = part.trim();
                if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
                if (!t.isEmpty()) return t;
            }
        }
        return "";
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** Splits a multipart/form-data body on its boundary: text parts become params, file parts files. */
    static void parseMultipart(String contentType, byte[] body, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        String delim = "--" + bm.group(1);
        String all = new String(body, LATIN1); // one char per byte, so indexes map back to bytes
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            if (part.endsWith("\r\n")) part = part.substring(0, part.length() - 2);
            int he = part.indexOf("\r\n\r\n");
            if (he >= 0) {
                String headers = new String(part.substring(0, he).getBytes(LATIN1), UTF8);
                byte[] content = part.substring(he + 4).getBytes(LATIN1);
                Matcher n = NAME.matcher(headers);
                String name = n.find() ? n.group(1) : "";
                Matcher fn = FILENAME.matcher(headers);
                if (fn.find()) {
                    Matcher t = PART_TYPE.matcher(headers);
                    r.files.put(name, new Handlers.Part(fn.group(1), t.find() ? t.group(1) : "application/octet-stream", content));
                } else {
                    r.p.put(name, new String(content, UTF8));
                }
            }
            pos = next;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
