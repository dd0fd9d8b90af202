/*
 * Stand-in for the school's API server (tests and the start command): the in-memory data store.
 * It starts from stubs/server/seed.json (or the classpath resource /seed.json) and keeps what is
 * posted; sessions, ids, dates and the lookups the handlers share live here.
 * Seed strings "@d+N" / "@d-N" become dates N days from today (yyyy-MM-dd), and "@t+N[m|h|d]"
 * ISO date-times that far from now, so the data always sits around the current date.
 */
package com.selmerel.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.selmerel.stub.Json.*;

@SuppressWarnings("unchecked")
final class Store {
    /** A signed-in (or half signed-in, waiting for the two-step code) browser. */
    static final class Session {
        final String token;
        final long user;
        boolean pending;
        String ended;

        Session(String token, long user, boolean pending) {
            this.token = token;
            this.user = user;
            this.pending = pending;
        }
    }

    static final ZoneId ZONE = ZoneId.systemDefault();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Pattern REL = Pattern.compile("@([dt])([+-]\\d+)([mhd]?)");

    final Map<String, Object> db;
    final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Deque<Long>> hits = new HashMap<>();
    private long nextId = 10_000;

    private Store(Map<String, Object> db) { this.db = db; }

    static Store load() {
        try {
            String text;
            Path p = Path.of(System.getProperty("feen.stub.seed", "stubs/server/seed.json"));
            if (Files.exists(p)) text = Files.readString(p, StandardCharsets.UTF_8);
            else try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
                if (in == null) throw new IOException("seed.json not found at " + p.toAbsolutePath() + " nor on the classpath");
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return new Store((Map<String, Object>) resolve(Json.parse(text)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Object resolve(Object v) {
        if (v instanceof Map) ((Map<String, Object>) v).replaceAll((k, x) -> resolve(x));
        else if (v instanceof List) ((List<Object>) v).replaceAll(Store::resolve);
        else if (v instanceof String) {
            Matcher m = REL.matcher((String) v);
            if (m.matches()) {
                int n = Integer.parseInt(m.group(2));
                if (m.group(1).equals("d")) return day(n);
                ChronoUnit u = m.group(3).equals("m") ? ChronoUnit.MINUTES : m.group(3).equals("d") ? ChronoUnit.DAYS : ChronoUnit.HOURS;
                return iso(now().plus(n, u));
            }
        }
        return v;
    }

    // ---- rows ----

    List<Map<String, Object>> rows(String table) { return (List<Map<String, Object>>) (List<?>) list(db, table); }

    Map<String, Object> row(String table, long id) {
        for (Map<String, Object> r : rows(table)) if (num(r, "id") == id) return r;
        return null;
    }

    /** The row with that id, else 404. */
    Map<String, Object> need(String table, long id) {
        Map<String, Object> r = row(table, id);
        if (r == null) throw SchoolServer.notFound();
        return r;
    }

    Map<String, Object> user(long id) { return row("users", id); }

    long newId() { return nextId++; }

    Map<String, Object> add(String table, Map<String, Object> row) {
        if (!row.containsKey("id")) row.put("id", newId());
        rows(table).add(row);
        return row;
    }

    static String token() {
        byte[] b = new byte[20];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Sliding-window limit: false once key was seen max times within windowMs. */
    boolean allow(String key, int max, long windowMs) {
        Deque<Long> d = hits.computeIfAbsent(key, k -> new ArrayDeque<>());
        long t = System.currentTimeMillis();
        while (!d.isEmpty() && d.peekFirst() < t - windowMs) d.pollFirst();
        if (d.size() >= max) return false;
        d.addLast(t);
        return true;
    }

    // ---- dates ----

    static OffsetDateTime now() { return OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS); }

    static String iso(OffsetDateTime t) { return t.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }

    static String day(int offset) { return LocalDate.now(ZONE).plusDays(offset).toString(); }

    static String today() { return day(0); }

    /** Epoch millis of an ISO date-time or a yyyy-MM-dd date (its start); 0 when empty or unreadable. */
    static long at(String s) {
        if (s == null || s.isEmpty()) return 0;
        try {
            if (s.length() == 10) return LocalDate.parse(s).atStartOfDay(ZONE).toInstant().toEpochMilli();
            return OffsetDateTime.parse(s).toInstant().toEpochMilli();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- people and classes ----

    boolean is(Map<String, Object> user, String... roles) {
        for (String r : roles) if (r.equals(str(user, "role"))) return true;
        return false;
    }

    /** Batch ids a user belongs to: a student's own, a parent's children's, a teacher's, all for admin. */
    List<Long> batchesOf(Map<String, Object> u) {
        List<Long> out = new ArrayList<>();
        switch (str(u, "role")) {
            case "student": out.add(num(u, "batch")); break;
            case "parent": for (Object c : list(u, "children")) { Map<String, Object> k = user(num(c, 0)); if (k != null) out.add(num(k, "batch")); } break;
            case "teacher": for (Object b : list(u, "batches")) out.add(num(b, 0)); break;
            case "admin": for (Map<String, Object> b : rows("batches")) out.add(num(b, "id")); break;
            default:
        }
        return out;
    }

    List<Map<String, Object>> studentsOf(long batch) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : rows("users")) if (is(u, "student") && num(u, "batch") == batch) out.add(u);
        return out;
    }

    /** The batch, when this teacher (or any admin) may work with it; else 403/404. */
    Map<String, Object> teaches(Map<String, Object> u, long batch) {
        Map<String, Object> b = row("batches", batch);
        if (b == null) throw SchoolServer.invalid("batch", "Pick one of your class groups.");
        if (!batchesOf(u).contains(batch)) throw SchoolServer.halt(403, "That class group is not yours.");
        return b;
    }

    /**
     * The student a page is about: the student themself, a parent's child (?child=, else the
     * first), or for staff the ?student= / ?child= they teach. 403 when it is not theirs.
     */
    Map<String, Object> studentFor(SchoolServer.Req r, Map<String, Object> u) {
        String want = !r.q("child").isEmpty() ? r.q("child") : r.q("student");
        if (is(u, "student")) return u;
        if (is(u, "parent")) {
            List<Object> kids = list(u, "children");
            if (kids.isEmpty()) throw SchoolServer.halt(403, "Link your child's account first.");
            long id = want.isEmpty() || want.equals("0") ? num(kids.get(0), 0) : num(want, -1);
            for (Object k : kids) if (num(k, 0) == id) return user(id);
            throw SchoolServer.halt(403, "That student is not linked to your account.");
        }
        Map<String, Object> s = want.isEmpty() ? null : user(num(want, -1));
        if (s == null || !is(s, "student")) throw SchoolServer.halt(403, "This page is for students and parents.");
        if (!batchesOf(u).contains(num(s, "batch"))) throw SchoolServer.halt(403, "That student is not in your class groups.");
        return s;
    }

    String batchName(long id) {
        Map<String, Object> b = row("batches", id);
        return b == null ? "" : str(b, "name");
    }

    String userName(long id) {
        Map<String, Object> u = user(id);
        return u == null ? "" : str(u, "name");
    }

    /** Adds an alert to a user's list (remarks, new homework and the like). */
    void alert(long user, String title, String body, String from, String url) {
        add("alerts", Json.obj("user", user, "title", title, "body", body, "from", from,
                "created_at", iso(now()), "read", false, "url", url));
    }
}
