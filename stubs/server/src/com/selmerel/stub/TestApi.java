/*
 * Stand-in for the school's API server (tests and the start command): class tests as students
 * take them (list, reading phase, paper, autosave, submit, result, practice) and the chapter
 * self-tests (chapters, start with a lock after each try, finish, history).
 */
package com.selmerel.stub;

import java.util.*;

import static com.selmerel.stub.Json.*;
import static com.selmerel.stub.SchoolServer.*;

@SuppressWarnings("unchecked")
final class TestApi {
    private TestApi() {}

    static final long LOCK_MINUTES = 30, PRACTICE_AFTER = 2 * 3_600_000L;

    static void routes(SchoolServer s) {
        Store st = s.store;

        s.on("GET", "/api/app/student/tests", r -> {
            Map<String, Object> u = r.user(), sd = st.studentFor(r, u);
            long now = System.currentTimeMillis();
            List<Object> items = new ArrayList<>(), upcoming = new ArrayList<>(), past = new ArrayList<>();
            for (Map<String, Object> t : testsFor(st, sd)) {
                String status = status(st, t, sd);
                long opens = Store.at(str(t, "opens_at"));
                Map<String, Object> a = attempt(st, t, sd);
                String url = AccountApi.HOST + "/student/tests/" + t.get("id");
                if (!status.equals("closed")) items.add(obj("id", t.get("id"), "status", status, "title", t.get("title"), "subject", t.get("subject"),
                        "questions", (long) list(t, "questions").size(), "minutes", t.get("minutes"), "reading_minutes", t.get("reading_minutes"),
                        "opens_at", t.get("opens_at"), "opens_label", label(str(t, "opens_at")),
                        "syllabus", t.get("syllabus"), "seconds_to_open", Math.max(0, (opens - now) / 1000),
                        "practice_from", practiceFrom(a)));
                Map<String, Object> row = obj("id", t.get("id"), "title", t.get("title"), "subject", t.get("subject"),
                        "duration_min", t.get("minutes"), "questions", (long) list(t, "questions").size(), "status", status,
                        "can_start", st.is(u, "student") && (status.equals("open") || status.equals("in_progress")),
                        "in_progress", status.equals("in_progress"), "starts_at", t.get("opens_at"),
                        "date", str(t, "opens_at").substring(0, 10), "ends_at", t.get("closes_at"), "start_url", url);
                if (status.equals("submitted") || status.equals("closed")) {
                    if (a != null && a.get("submitted_at") != null) row.putAll(score(t, a));
                    past.add(0, row);
                } else upcoming.add(row);
            }
            return obj("items", items, "upcoming", upcoming, "past", past);
        });

        s.on("GET", "/api/app/student/tests/{id}/paper", r -> {
            Map<String, Object> u = r.as("student"), t = test(st, u, r.id(1));
            long now = System.currentTimeMillis();
            if (Store.at(str(t, "opens_at")) > now)
                throw new Halt(403, obj("message", "This test opens " + label(str(t, "opens_at")) + ".", "opens_at", t.get("opens_at")));
            Map<String, Object> a = attempt(st, t, u);
            if (a == null) {
                if (Store.at(str(t, "closes_at")) < now) throw halt(403, "This test has closed.");
                boolean reading = !map(t, "reading").isEmpty() && r.q("reading").equals("1");
                a = st.add("attempts", obj("test", t.get("id"), "student", u.get("id"), "phase", "reading",
                        "reading_started_at", Store.iso(Store.now()), "answers", obj(), "marks", obj()));
                if (!reading) startQuestions(t, a);
            }
            expire(t, a);
            if (a.get("submitted_at") != null)
                throw new Halt(409, obj("message", "You have already submitted this test.", "result_id", t.get("id")));
            long read = (now - Store.at(str(a, "reading_started_at"))) / 1000, readFor = num(t, "reading_minutes") * 60;
            if ("reading".equals(a.get("phase")) && read >= readFor) startQuestions(t, a);
            if ("reading".equals(a.get("phase"))) {
                Map<String, Object> rd = map(t, "reading");
                return obj("phase", "reading", "test", obj("title", t.get("title"), "minutes", t.get("minutes")),
                        "reading", obj("app_html", rd.get("html"), "md", rd.get("md"),
                                "unlock_in", Math.max(0, num(t, "reading_lock_seconds") - read), "auto_start_in", Math.max(0, readFor - read),
                                "questions_minutes", t.get("minutes")));
            }
            List<Object> qs = new ArrayList<>();
            Map<String, Object> ans = map(a, "answers");
            for (Object o : list(t, "questions")) {
                Map<String, Object> q = map(o);
                String type = str(q, "type"), given = str(ans, str(q, "id"));
                Map<String, Object> answer = given.isEmpty() ? obj() : type.equals("written") ? obj("text", given)
                        : type.equals("numeric") ? obj("value", given) : obj("chosen", given);
                qs.add(obj("id", q.get("id"), "type", type, "text", q.get("text"), "marks", q.get("marks"),
                        "solve_seconds", q.get("solve_seconds"), "options", Json.copy(q.get("options")), "answer", answer));
            }
            long left = Math.max(0, (Store.at(str(a, "deadline_at")) - now) / 1000);
            return obj("phase", "questions", "test", obj("title", t.get("title"), "subject", t.get("subject"), "total_marks", total(t)),
                    "attempt", obj("seconds_left", left), "questions", qs);
        });

        s.on("POST", "/api/app/student/tests/{id}/reading-done", r -> {
            Map<String, Object> u = r.as("student"), t = test(st, u, r.id(1)), a = attempt(st, t, u);
            if (a == null) throw halt(409, "Open the test first.");
            if (a.get("submitted_at") != null) throw new Halt(409, obj("message", "You have already submitted this test.", "result_id", t.get("id")));
            long read = (System.currentTimeMillis() - Store.at(str(a, "reading_started_at"))) / 1000;
            if ("reading".equals(a.get("phase"))) {
                if (read < num(t, "reading_lock_seconds")) throw halt(409, "A little more reading time first.");
                startQuestions(t, a);
            }
            return obj("ok", true, "message", "The questions are open. Good luck!");
        });

        s.on("POST", "/api/app/student/tests/{id}/save", r -> {
            Map<String, Object> u = r.as("student"), t = test(st, u, r.id(1)), a = live(t, attempt(st, t, u));
            mergeAnswers(map(a, "answers"), r.json());
            return obj("ok", true);
        });

        s.on("POST", "/api/app/student/tests/{id}/submit", r -> {
            Map<String, Object> u = r.as("student"), t = test(st, u, r.id(1)), a = live(t, attempt(st, t, u));
            mergeAnswers(map(a, "answers"), r.json());
            a.put("submitted_at", Store.iso(Store.now()));
            Map<String, Object> out = obj("ok", true, "message", "Your answers are in.", "result_id", t.get("id"));
            out.putAll(score(t, a));
            return out;
        });

        s.on("GET", "/api/app/student/tests/{id}/result", r -> {
            Map<String, Object> sd = st.studentFor(r, r.user()), t = test(st, sd, r.id(1)), a = attempt(st, t, sd);
            if (a == null || a.get("submitted_at") == null) throw halt(404, "There is no result for this test yet.");
            Map<String, Object> sc = score(t, a), ans = map(a, "answers"), marks = map(a, "marks");
            List<Object> qs = new ArrayList<>();
            int n = 0;
            for (Object o : list(t, "questions")) {
                Map<String, Object> q = map(o);
                String id = str(q, "id"), type = str(q, "type"), given = str(ans, id);
                Object mine = type.equals("written") ? (map(marks.get(id)) == null ? null : map(marks.get(id)).get("score")) : (right(q, given) ? q.get("marks") : 0L);
                qs.add(obj("n", (long) ++n, "question", q.get("text"), "type", type, "marks", q.get("marks"),
                        "your_marks", mine, "correct", !type.equals("written") && right(q, given), "options", Json.copy(q.get("options")),
                        "your_option", type.equals("choice") ? given : null, "correct_option", q.get("correct"),
                        "your_answer", given, "correct_answer", correctText(q),
                        "feedback", map(marks.get(id)) == null ? null : map(marks.get(id)).get("comment"), "explanation", q.get("explanation")));
            }
            long from = Store.at(str(a, "submitted_at")) + PRACTICE_AFTER;
            Map<String, Object> out = obj("test", obj("id", t.get("id"), "title", t.get("title")), "awaiting_marks", sc.get("awaiting"), "practice_from", practiceFrom(a),
                    "practice_open", System.currentTimeMillis() >= from, "questions", qs);
            out.putAll(sc);
            return out;
        });

        s.on("GET", "/api/app/student/tests/{id}/practice", r -> {
            Map<String, Object> u = r.as("student"), t = test(st, u, r.id(1)), a = attempt(st, t, u);
            if (a == null || a.get("submitted_at") == null)
                throw new Halt(403, obj("message", "Practice opens 2 hours after you submit the test.", "practice_from", null));
            if (System.currentTimeMillis() < Store.at(str(a, "submitted_at")) + PRACTICE_AFTER)
                throw new Halt(403, obj("message", "Practice opens 2 hours after you submit.", "practice_from", practiceFrom(a)));
            List<Object> qs = new ArrayList<>();
            for (Object o : list(t, "questions")) {
                Map<String, Object> q = map(o);
                if (str(q, "type").equals("written")) continue;
                List<Object> texts = new ArrayList<>();
                long idx = -1;
                for (Object op : list(q, "options")) {
                    if (str(map(op), "id").equals(str(q, "correct"))) idx = texts.size();
                    texts.add(str(map(op), "text"));
                }
                qs.add(obj("q", q.get("text"), "t", str(q, "type").equals("numeric") ? "numeric" : "choice", "o", texts,
                        "m", q.get("marks"), "a", idx, "acc", str(q, "type").equals("numeric") ? Json.arr(str(q, "answer")) : Json.arr(), "tol", Json.dbl(q.get("tol"), 0), "e", q.get("explanation")));
            }
            Map<String, Object> sc = score(t, a);
            return obj("title", t.get("title"), "official_score", bool(sc, "awaiting") ? null : sc.get("score"),
                    "official_total", sc.get("total"), "questions", qs);
        });

        s.on("POST", "/api/app/student/tests/{id}/practice", r -> {
            Map<String, Object> u = r.as("student"), t = test(st, u, r.id(1)), b = r.json();
            st.add("practice", obj("test", t.get("id"), "student", u.get("id"), "score", num(b, "score"), "right", num(b, "right"),
                    "wrong", num(b, "wrong"), "seconds", num(b, "seconds"), "at", Store.iso(Store.now())));
            return created(obj("ok", true));
        });

        // ---- chapter self-tests ----
        s.on("GET", "/api/app/self-test", r -> {
            Map<String, Object> u = r.user(), sd = st.studentFor(r, u);
            Map<String, Map<String, Object>> subjects = new java.util.LinkedHashMap<>();
            for (Map<String, Object> c : st.rows("chapters")) {
                if (!str(c, "class").equals(str(sd, "class"))) continue;
                List<Map<String, Object>> tries = tries(st, sd, num(c, "id"));
                Map<String, Object> sub = subjects.computeIfAbsent(str(c, "subject"), k -> obj("name", k, "chapters", new ArrayList<>()));
                list(sub, "chapters").add(obj("id", c.get("id"), "name", c.get("name"), "count", questionsOf(st, c).size(),
                        "chapter_test", bool(c, "chapter_test"), "attempts", (long) tries.size(), "next_at", nextAt(tries),
                        "last_percent", tries.isEmpty() ? null : pct(tries.get(tries.size() - 1)),
                        "best_percent", tries.stream().map(TestApi::pct).max(Long::compare).orElse(null)));
            }
            return obj("can_start", st.is(u, "student"), "student", obj("id", sd.get("id"), "name", sd.get("name")),
                    "subjects", new ArrayList<>(subjects.values()));
        });

        s.on("GET", "/api/app/self-test/history", r -> {
            Map<String, Object> sd = st.studentFor(r, r.user());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> x : st.rows("self_tests")) {
                if (num(x, "student") != num(sd, "id") || x.get("finished_at") == null) continue;
                Map<String, Object> c = st.row("chapters", num(x, "chapter"));
                out.add(0, obj("chapter", c == null ? "" : c.get("name"), "subject", c == null ? "" : c.get("subject"),
                        "date", str(x, "finished_at").substring(0, 10), "score", x.get("score"), "total", x.get("total")));
            }
            return obj("items", out.size() > 20 ? out.subList(0, 20) : out);
        });

        s.on("GET", "/api/app/self-test/{chapter}", r -> {
            Map<String, Object> u = r.as("student"), c = st.need("chapters", r.id(1));
            if (!str(c, "class").equals(str(u, "class"))) throw notFound();
            List<Map<String, Object>> bank = questionsOf(st, c);
            if (bank.isEmpty()) throw halt(404, "Questions for this chapter are being added.");
            String next = nextAt(tries(st, u, num(c, "id")));
            if (next != null)
                throw new Halt(429, obj("message", "You tried this chapter a moment ago. Try again at " + next.substring(11, 16) + ".", "next_at", next));
            long count = Math.max(1, Math.min(10, num(r.q("count").isEmpty() ? (r.q("daily").isEmpty() ? 10 : 5) : r.q("count"), 10)));
            Collections.shuffle(bank, new Random());
            List<Object> ids = new ArrayList<>(), qs = new ArrayList<>();
            for (Map<String, Object> q : bank.subList(0, (int) Math.min(count, bank.size()))) {
                ids.add(q.get("id"));
                qs.add(obj("id", q.get("id"), "q", q.get("q"), "options", Json.copy(q.get("options")), "answer_index", q.get("answer"), "explain", q.get("explain")));
            }
            Map<String, Object> x = st.add("self_tests", obj("student", u.get("id"), "chapter", c.get("id"), "questions", ids,
                    "started_at", Store.iso(Store.now()), "daily", !r.q("daily").isEmpty()));
            return obj("id", x.get("id"), "title", c.get("name"), "subject", c.get("subject"), "chapter_test", bool(c, "chapter_test"),
                    "lock_minutes", LOCK_MINUTES, "questions", qs);
        });

        s.on("POST", "/api/app/self-test/{id}/finish", r -> {
            Map<String, Object> u = r.as("student"), x = st.need("self_tests", r.id(1));
            if (num(x, "student") != num(u, "id")) throw notFound();
            if (x.get("finished_at") != null) throw halt(409, "This try is already finished.");
            long score = 0;
            Object given = r.json().get("answers");
            for (Object o : given instanceof List ? (List<Object>) given : List.of()) {
                Map<String, Object> g = map(o);
                Map<String, Object> q = st.row("bank", num(g, "question_id"));
                if (q != null && list(x, "questions").contains(q.get("id")) && g.get("chosen") != null
                        && num(g.get("chosen"), -1) == num(q, "answer")) score++;
            }
            List<Map<String, Object>> before = tries(st, u, num(x, "chapter"));
            x.putAll(obj("score", score, "total", (long) list(x, "questions").size(), "seconds", num(r.json(), "seconds"),
                    "finished_at", Store.iso(Store.now())));
            return obj("ok", true, "score", score, "total", x.get("total"), "percent", pct(x),
                    "previous_percent", before.isEmpty() ? null : pct(before.get(before.size() - 1)),
                    "next_at", nextAt(tries(st, u, num(x, "chapter"))));
        });
    }

    // ---- helpers ----

    static List<Map<String, Object>> testsFor(Store st, Map<String, Object> sd) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : st.rows("tests"))
            if (num(t, "batch") == num(sd, "batch") && visible(t)) out.add(t);
        out.sort(Comparator.comparing(t -> str(t, "opens_at")));
        return out;
    }

    /** Tests the office prepared wait for the teacher's OK before students see them. */
    static boolean visible(Map<String, Object> t) {
        String review = str(map(t, "review"), "status");
        return !review.equals("pending") && !review.equals("changes_requested");
    }

    private static Map<String, Object> test(Store st, Map<String, Object> sd, long id) {
        for (Map<String, Object> t : testsFor(st, sd)) if (num(t, "id") == id) return t;
        throw notFound();
    }

    static Map<String, Object> attempt(Store st, Map<String, Object> t, Map<String, Object> sd) {
        for (Map<String, Object> a : st.rows("attempts"))
            if (num(a, "test") == num(t, "id") && num(a, "student") == num(sd, "id")) return a;
        return null;
    }

    static boolean submitted(Store st, Map<String, Object> t, Map<String, Object> sd) {
        Map<String, Object> a = attempt(st, t, sd);
        if (a != null) expire(t, a);
        return a != null && a.get("submitted_at") != null;
    }

    private static String status(Store st, Map<String, Object> t, Map<String, Object> sd) {
        long now = System.currentTimeMillis();
        Map<String, Object> a = attempt(st, t, sd);
        if (submitted(st, t, sd)) return "submitted";
        if (Store.at(str(t, "opens_at")) > now) return "upcoming";
        if (a != null) return "in_progress";
        return Store.at(str(t, "closes_at")) > now ? "open" : "closed";
    }

    private static void startQuestions(Map<String, Object> t, Map<String, Object> a) {
        java.time.OffsetDateTime now = Store.now(), end = now.plusMinutes(num(t, "minutes"));
        long close = Store.at(str(t, "closes_at"));
        if (close > 0 && end.toInstant().toEpochMilli() > close)
            end = java.time.Instant.ofEpochMilli(close).atZone(Store.ZONE).toOffsetDateTime();
        a.putAll(obj("phase", "questions", "started_at", Store.iso(now), "deadline_at", Store.iso(end)));
    }

    /** Time up: the attempt is handed in as it stands. */
    private static void expire(Map<String, Object> t, Map<String, Object> a) {
        if (a.get("submitted_at") == null && "questions".equals(a.get("phase"))
                && Store.at(str(a, "deadline_at")) < System.currentTimeMillis()) a.put("submitted_at", a.get("deadline_at"));
    }

    /** The attempt while answers may still change, else 409. */
    private static Map<String, Object> live(Map<String, Object> t, Map<String, Object> a) {
        if (a == null || !"questions".equals(a.get("phase"))) throw halt(409, "The questions are not open yet.");
        expire(t, a);
        if (a.get("submitted_at") != null)
            throw new Halt(409, obj("message", "This test was already submitted.", "result_id", t.get("id")));
        return a;
    }

    /** Takes answers as {answers:[{question_id, chosen|value|text}]}. */
    static void mergeAnswers(Map<String, Object> into, Map<String, Object> body) {
        for (Object o : list(body, "answers"))
            for (String k : new String[]{"chosen", "value", "text"})
                if (map(o).get(k) != null) into.put(str(map(o), "question_id"), str(map(o), k));
    }

    static boolean right(Map<String, Object> q, String given) {
        if (given.isEmpty()) return false;
        switch (str(q, "type")) {
            case "numeric": return Math.abs(Json.dbl(given, Double.NaN) - Json.dbl(q.get("answer"), 0)) <= Json.dbl(q.get("tol"), 0);
            case "written": return false;
            default: return given.equals(str(q, "correct"));
        }
    }

    private static String correctText(Map<String, Object> q) {
        if (str(q, "type").equals("numeric")) return str(q, "answer");
        for (Object o : list(q, "options")) if (str(map(o), "id").equals(str(q, "correct"))) return str(map(o), "text");
        return str(q, "model_answer");
    }

    static long total(Map<String, Object> t) {
        return list(t, "questions").stream().mapToLong(q -> num(map(q), "marks")).sum();
    }

    /** {score, total, percent, awaiting}: written answers count once a teacher has marked them. */
    static Map<String, Object> score(Map<String, Object> t, Map<String, Object> a) {
        double score = 0;
        boolean awaiting = false;
        Map<String, Object> ans = map(a, "answers"), marks = map(a, "marks");
        for (Object o : list(t, "questions")) {
            Map<String, Object> q = map(o);
            if (str(q, "type").equals("written")) {
                Map<String, Object> m = map(marks.get(str(q, "id")));
                if (m == null) awaiting |= !str(ans, str(q, "id")).isEmpty();
                else score += Json.dbl(m.get("score"), 0);
            } else if (right(q, str(ans, str(q, "id")))) score += num(q, "marks");
        }
        long total = total(t);
        return obj("score", score, "total", total, "percent", total == 0 ? 0L : Math.round(100 * score / total), "awaiting", awaiting);
    }

    private static String practiceFrom(Map<String, Object> a) {
        if (a == null || a.get("submitted_at") == null) return null;
        return Store.iso(java.time.Instant.ofEpochMilli(Store.at(str(a, "submitted_at")) + PRACTICE_AFTER).atZone(Store.ZONE).toOffsetDateTime());
    }

    private static String label(String iso) {
        long at = Store.at(iso);
        if (at == 0) return "";
        java.time.ZonedDateTime z = java.time.Instant.ofEpochMilli(at).atZone(Store.ZONE);
        String day = z.toLocalDate().equals(java.time.LocalDate.now(Store.ZONE)) ? "today"
                : z.toLocalDate().equals(java.time.LocalDate.now(Store.ZONE).plusDays(1)) ? "tomorrow" : "on " + z.toLocalDate();
        return day + " at " + String.format("%02d:%02d", z.getHour(), z.getMinute());
    }

    static List<Map<String, Object>> questionsOf(Store st, Map<String, Object> chapter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> q : st.rows("bank")) if (num(q, "chapter") == num(chapter, "id")) out.add(q);
        return out;
    }

    static List<Map<String, Object>> tries(Store st, Map<String, Object> sd, long chapter) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : st.rows("self_tests"))
            if (num(x, "student") == num(sd, "id") && num(x, "chapter") == chapter && x.get("finished_at") != null) out.add(x);
        return out;
    }

    static long pct(Map<String, Object> x) {
        return num(x, "total") == 0 ? 0 : Math.round(100.0 * num(x, "score") / num(x, "total"));
    }

    /** When the chapter opens again after the last try (LOCK_MINUTES), or null when it is open now. */
    private static String nextAt(List<Map<String, Object>> tries) {
        if (tries.isEmpty()) return null;
        long at = Store.at(str(tries.get(tries.size() - 1), "finished_at")) + LOCK_MINUTES * 60_000;
        return at > System.currentTimeMillis() ? Store.iso(java.time.Instant.ofEpochMilli(at).atZone(Store.ZONE).toOffsetDateTime()) : null;
    }
}
