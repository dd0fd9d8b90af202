/*
 * Stand-in for the school's API server, for the tests and the start command: a small working
 * replacement on the JDK's com.sun.net.httpserver, answering the paths the app calls from an
 * in-memory store seeded by stubs/server/seed.json.
 * The request's host is ignored; only the path and query matter.
 */
package com.selmerel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selmerel.stub.Json.*;

public final class SchoolServer {
    /** Session cookie set on sign-in; the XSRF cookie is set on any reply to a request without one. */
    static final String SESSION_COOKIE = "feen_session", XSRF_COOKIE = "XSRF-TOKEN";
    /** XSRF tokens handed out (by any stand-in of this process); another token is a stale page. */
    static final java.util.Set<String> XSRF_ISSUED = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private final HttpServer http;
    private final ExecutorService pool;
    final Store store;
    private final List<Route> routes = new ArrayList<>();

    interface Handler { Object handle(Req r) throws Exception; }

    private record Route(String method, Pattern path, Handler h) {}

    private SchoolServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        this.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-stub");
            t.setDaemon(true);
            return t;
        });
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 picks a free port) with a fresh copy of the seed. */
    public static SchoolServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            SchoolServer s = new SchoolServer(http, Store.load());
            AccountApi.routes(s);
            PortalApi.routes(s);
            TestApi.routes(s);
            TeacherApi.routes(s);
            GameApi.routes(s);
            http.createContext("/", s::serve);
            http.setExecutor(s.pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String origin() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The live data (seed plus what was posted), for tests that need to adjust a row. */
    public Map<String, Object> data() { return store.db; }

    public static void main(String[] args) throws InterruptedException {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School API stand-in listening on " + s.origin());
        Thread.currentThread().join();
    }

    void on(String method, String path, Handler h) {
        routes.add(new Route(method, Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)")), h));
    }

    // ---- replies and errors ----

    static final class Reply {
        final int status;
        final Object body;
        byte[] raw;
        String type = "application/json; charset=utf-8";

        Reply(int status, Object body) { this.status = status; this.body = body; }
    }

    static Reply created(Object body) { return new Reply(201, body); }

    static Reply file(String type, byte[] bytes) {
        Reply r = new Reply(200, null);
        r.type = type;
        r.raw = bytes;
        return r;
    }

    /** Thrown by handlers to answer at once with a status and a JSON body. */
    static final class Halt extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        Halt(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Halt halt(int status, String message) { return new Halt(status, obj("message", message)); }

    /** A 422 validation error: {message, errors:{field:[message]}}. */
    static Halt invalid(String field, String message) {
        return new Halt(422, obj("message", message, "errors", obj(field, arr(message))));
    }

    static Halt notFound() { return halt(404, "Not found."); }

    static Halt forbidden() { return halt(403, "This is not available for your account."); }

    // ---- the request as handlers see it ----

    static final class Req {
        final String method, path;
        final Map<String, String> query, cookies;
        final Object body;
        final Store st;
        final List<String> setCookies = new ArrayList<>();
        Matcher m;

        Req(String method, String path, Map<String, String> query, Map<String, String> cookies, Object body, Store st) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.cookies = cookies;
            this.body = body;
            this.st = st;
        }

        String p(int i) { return m.group(i); }

        /** Numeric path part; a non-number is an unknown id. */
        long id(int i) {
            try {
                return Long.parseLong(p(i));
            } catch (NumberFormatException e) {
                throw notFound();
            }
        }

        String q(String k) { return query.getOrDefault(k, ""); }

        Map<String, Object> json() {
            Map<String, Object> m = Json.map(body);
            return m != null ? m : new LinkedHashMap<>();
        }

        Store.Session session() { return st.sessions.get(cookies.get(SESSION_COOKIE)); }

        /** The signed-in user, or null (a pending two-step or ended session counts as none). */
        Map<String, Object> maybeUser() {
            Store.Session s = session();
            return s == null || s.pending || s.ended != null ? null : st.user(s.user);
        }

        /** The signed-in user, else 401. */
        Map<String, Object> user() {
            Store.Session s = session();
            if (s != null && s.ended != null)
                throw new Halt(401, obj("message", "You were signed out because your account signed in on another device.",
                        "logged_in", false, "signed_out_reason", s.ended, "reason", s.ended));
            Map<String, Object> u = maybeUser();
            if (u == null) throw new Halt(401, obj("message", "Please sign in.", "logged_in", false));
            return u;
        }

        /** The signed-in user when their role is one of roles, else 401/403. */
        Map<String, Object> as(String... roles) {
            Map<String, Object> u = user();
            for (String r : roles) if (r.equals(u.get("role"))) return u;
            throw forbidden();
        }

        void cookie(String name, String value, boolean httpOnly, int maxAge) {
            setCookies.add(name + "=" + value + "; Path=/" + (maxAge >= 0 ? "; Max-Age=" + maxAge : "")
                    + (httpOnly ? "; HttpOnly" : "") + "; SameSite=Lax");
        }
    }

    // ---- the HTTP side ----

    private void serve(HttpExchange ex) throws IOException {
        Reply out;
        Req req = null;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Map<String, String> cookies = new LinkedHashMap<>();
            for (String line : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            byte[] raw = readAll(ex.getRequestBody());
            Object body = null;
            if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8);
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (ct.contains("json") || text.trim().startsWith("{") || text.trim().startsWith("[")) {
                    try {
                        body = Json.parse(text);
                    } catch (IllegalArgumentException e) {
                        throw halt(400, "The request body is not valid JSON.");
                    }
                } else body = new LinkedHashMap<>(form(text));
            }
            req = new Req(method, path, query, cookies, body, store);
            // A token header that does not match the token cookie is a stale page: 419, as the
            // real site answers (the app re-posts once).
            String header = ex.getRequestHeaders().getFirst("X-XSRF-TOKEN");
            String cookie = cookies.get(XSRF_COOKIE);
            if (!method.equals("GET") && header != null && cookie != null
                    && (!header.equals(URLDecoder.decode(cookie, StandardCharsets.UTF_8)) || !XSRF_ISSUED.contains(header)))
                throw halt(419, "Page expired. Please try again.");
            out = dispatch(req);
        } catch (Halt h) {
            out = new Reply(h.status, h.body);
        } catch (Exception e) {
            e.printStackTrace();
            out = new Reply(500, obj("message", "Server error."));
        }
        // A fresh token goes with a request that had none, and with a 419 (the page reloads it).
        if (req != null && (!req.cookies.containsKey(XSRF_COOKIE) || out.status == 419)
                && req.setCookies.stream().noneMatch(c -> c.startsWith(XSRF_COOKIE))) {
            String token = Store.token();
            XSRF_ISSUED.add(token);
            req.cookie(XSRF_COOKIE, token, false, -1);
        }
        byte[] bytes = out.raw != null ? out.raw : Json.write(out.body == null ? obj() : out.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (req != null) for (String c : req.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(out.status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        ex.close();
    }

    private Reply dispatch(Req req) throws Exception {
        boolean pathKnown = false;
        String method = req.method.equals("HEAD") ? "GET" : req.method;
        for (Route r : routes) {
            Matcher m = r.path.matcher(req.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(method)) continue;
            req.m = m;
            Object res;
            synchronized (store) {
                res = r.h.handle(req);
            }
            return res instanceof Reply ? (Reply) res : new Reply(200, res);
        }
        throw pathKnown ? halt(405, "Method not allowed.") : notFound();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }
}
