/*
 * The app's HTTP client for its own server: JSON GET/POST/DELETE with the WebView's session
 * cookies and XSRF token, replies delivered on the main thread, and small image loading.
 * The transport itself is TaskRunnable kind 5. When the system property feen.server is set
 * (for example http://127.0.0.1:8080), requests for the app's own hosts go to that origin
 * instead, keeping the path and query.
 */
package com.selmerel.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.webkit.CookieManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONObject;

public abstract class Net {

    public interface Result {
        void done(int status, JSONObject body);
    }

    // ==== transport ====

    /** Background threads for requests and images. */
    public static final ExecutorService IO = Executors.newFixedThreadPool(4);
    /** Replies are delivered here. */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** GET replies of the last half minute, by URL; cleared on sign-in/out and after any change. */
    public static final Recent RECENT = new Recent();
    static final long RECENT_MS = 30_000L;

    /** A small cache of recent GET replies (URL → time and body). */
    public static final class Recent {
        private final LinkedHashMap<String, Object[]> map = new LinkedHashMap<>();

        public synchronized void clear() { map.clear(); }

        synchronized JSONObject get(String url) {
            Object[] e = map.get(url);
            if (e == null) return null;
            if (System.currentTimeMillis() - (Long) e[0] > RECENT_MS) { map.remove(url); return null; }
            return (JSONObject) e[1];
        }

        synchronized void put(String url, JSONObject body) {
            map.put(url, new Object[]{System.currentTimeMillis(), body});
            while (map.size() > 40) map.remove(map.keySet().iterator().next());
        }
    }

    /** The origin set by -Dfeen.server (no trailing slash), or null. */
    static String server() {
        String s = System.getProperty("feen.server");
        if (s == null || s.trim().isEmpty()) return null;
        s = s.trim();
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** The address a request really goes to: own hosts move to feen.server when it is set. */
    public static String target(String url) {
        String srv = server();
        if (srv == null || url == null) return url;
        Uri u = Uri.parse(url);
        if (!MainActivity.isOwn(u)) return url;
        String rest = u.getEncodedPath() == null ? "/" : u.getEncodedPath();
        if (u.getEncodedQuery() != null) rest += "?" + u.getEncodedQuery();
        return srv + rest;
    }

    /** True for https addresses on the app's own hosts (and for the feen.server origin). */
    public static boolean ownHost(String url) {
        if (url == null) return false;
        String srv = server();
        if (srv != null && (url.equals(srv) || url.startsWith(srv + "/"))) return true;
        return MainActivity.isOwn(Uri.parse(url));
    }

    /** The XSRF-TOKEN value in a Cookie header, or null. */
    public static String cookie(String cookieHeader) {
        if (cookieHeader == null) return null;
        for (String part : cookieHeader.split(";")) {
            String p = part.trim();
            if (p.startsWith("XSRF-TOKEN=")) return p.substring("XSRF-TOKEN=".length());
        }
        return null;
    }

    /** Reads up to max characters of UTF-8 text and closes the stream. */
    public static String read(InputStream in, int max) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            char[] buf = new char[8192];
            int n;
            while (sb.length() < max && (n = r.read(buf, 0, Math.min(buf.length, max - sb.length()))) > 0) {
                sb.append(buf, 0, n);
            }
        }
        return sb.toString();
    }

    /**
     * Blocking call (run it on IO): the method, an optional JSON body; the reply is posted to the
     * main thread. -1 = no connection (or not an own host); body null unless a JSON object came back.
     */
    public static void request(String url, String method, JSONObject body, Result cb) {
        new TaskRunnable(target(url), method, body, cb, 5).run();
    }

    public static void getJson(String url, Result cb) {
        JSONObject cached = RECENT.get(url);
        if (cached != null) {
            MAIN.post(() -> cb.done(200, cached));
            return;
        }
        IO.execute(() -> request(url, "GET", null, (code, body) -> {
            if (code == 200 && body != null) RECENT.put(url, body);
            cb.done(code, body);
        }));
    }

    public static void postJson(String url, JSONObject body, Result cb) {
        send(url, "POST", body, cb);
    }

    /** Any method; a change drops the cached GET replies. */
    public static void send(String url, String method, JSONObject body, Result cb) {
        RECENT.clear();
        IO.execute(() -> request(url, method, body, cb));
    }

    /** One-argument form: the body of a 2xx reply, or null. */
    public static void getJson(String url, Consumer<JSONObject> cb) {
        getJson(url, (Result) (code, body) -> cb.accept(code >= 200 && code < 300 ? body : null));
    }

    public static void postJson(String url, JSONObject body, Consumer<JSONObject> cb) {
        postJson(url, body, (Result) (code, b) -> cb.accept(code >= 200 && code < 300 ? b : null));
    }

    // ---- images ----

    static final LruCache<String, Bitmap> IMAGES = new LruCache<String, Bitmap>(12 * 1024 * 1024) {
        @Override protected int sizeOf(String k, Bitmap b) { return b.getByteCount(); }
    };

    /**
     * Loads an image into the view in the background, scaled down to about widthPx, with the
     * session cookie for own hosts; kept in memory and in cacheDir/img.
     */
    public static void image(Context c, String url, ImageView into, int widthPx) {
        if (url == null || url.isEmpty() || into == null) return;
        into.setTag(url);
        Bitmap mem = IMAGES.get(url);
        if (mem != null) { into.setImageBitmap(mem); return; }
        File dir = new File(c.getCacheDir(), "img");
        File file = new File(dir, Integer.toHexString(url.hashCode()) + ".img");
        IO.execute(() -> {
            Bitmap bm = null;
            try {
                byte[] data = null;
                if (file.exists()) {
                    data = java.nio.file.Files.readAllBytes(file.toPath());
                } else {
                    HttpURLConnection con = (HttpURLConnection) new URL(target(url)).openConnection();
                    try {
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(15000);
                    if (ownHost(url)) {
                        String ck = CookieManager.getInstance().getCookie(url);
                        if (ck != null) con.setRequestProperty("Cookie", ck);
                    }
                    if (con.getResponseCode() == 200) {
                        try (InputStream in = con.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[16384];
                            int n;
                            while ((n = in.read(buf)) > 0 && out.size() < 8_000_000) out.write(buf, 0, n);
                            data = out.toByteArray();
                        }
                        dir.mkdirs();
                        try (FileOutputStream fo = new FileOutputStream(file)) { fo.write(data); }
                    }
                    } finally { con.disconnect(); }
                }
                if (data != null) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, o);
                    int sample = 1;
                    while (widthPx > 0 && o.outWidth / (sample * 2) >= widthPx) sample *= 2;
                    o = new BitmapFactory.Options();
                    o.inSampleSize = sample;
                    bm = BitmapFactory.decodeByteArray(data, 0, data.length, o);
                }
            } catch (Exception ignored) {}
            Bitmap got = bm;
            if (got != null) IMAGES.put(url, got);
            MAIN.post(() -> { if (got != null && url.equals(into.getTag())) into.setImageBitmap(got); });
        });
    }
}
