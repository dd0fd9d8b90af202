/*
 * Stand-in for the school's API server (tests and the start command): the teacher and admin
 * side: class groups, attendance sheets, homework given, day notes, the week planner, class
 * plans, tips, group progress, student reports, notes and remarks, test requests, test review,
 * submissions, marking written answers, payments and the admin's staff overview.
 */
package com.selmerel.stub;

import java.time.LocalDate;
import java.util.*;

import static com.selmerel.stub.Json.*;
import static com.selmerel.stub.SchoolServer.*;

@SuppressWarnings("unchecked")
final class TeacherApi {
    private TeacherApi() {}

    private static final Set<String> MARKS = Set.of("present", "absent", "late", "leave");
    private static final String T = "teacher", A = "admin";

    static void routes(SchoolServer s) {
        Store st = s.store;

        s.on("GET", "/api/app/teacher/groups", r -> {
            Map<String, Object> u = r.as(T, A);
            List<Object> out = new ArrayList<>();
            for (long b : st.batchesOf(u)) {
                Map<String, Object> x = pick(st.row("batches", b), "id", "name", "subject", "class");
                x.put("students", (long) st.studentsOf(b).size());
                out.add(x);
            }
            return obj("items", out);
        });

        // ---- attendance ----
        s.on("GET", "/api/app/teacher/attendance", r -> {
            Map<String, Object> u = r.as(T, A);
            long batch = batch(st, r, u, r.q("batch"));
            String date = date(r.q("date"));
            Map<String, Object> sheet = sheet(st, batch, date);
            boolean locked = Store.at(date) < Store.at(Store.day(-3));
            List<Object> students = new ArrayList<>();
            for (Map<String, Object> sd : st.studentsOf(batch)) {
                Map<String, Object> a = mark(st, sd, date);
                students.add(obj("id", sd.get("id"), "name", sd.get("name"), "class", sd.get("class"),
                        "status", a == null ? "" : a.get("status"), "reason", a == null ? "" : str(a, "reason"), "locked", locked));
            }
            long edits = sheet == null ? 2 : num(sheet, "edits_left");
            return obj("students", students, "taken", sheet != null, "edits_left", edits, "locked", locked, "can_edit", !locked && (sheet == null || edits > 0));
        });

        s.on("POST", "/api/app/teacher/attendance", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json();
            long batch = batch(st, r, u, str(b, "batch"));
            String date = date(str(b, "date"));
            List<Object> rows = list(b, "students");
            if (rows.isEmpty()) throw invalid("attendance", "Mark at least one student.");
            if (Store.at(date) < Store.at(Store.day(-3))) throw halt(422, "This day is locked. Ask the office to change it.");
            Map<String, Object> sheet = sheet(st, batch, date);
            if (sheet != null && num(sheet, "edits_left") <= 0) throw halt(422, "No edits left for this day. Ask the office.");
            List<Long> ids = new ArrayList<>();
            for (Map<String, Object> sd : st.studentsOf(batch)) ids.add(num(sd, "id"));
            for (Object o : rows) {
                Map<String, Object> m = map(o);
                String status = str(m, "status");
                if (m == null || !ids.contains(num(m, "student_id"))) throw invalid("student_id", "A student is not in this group.");
                if (!MARKS.contains(status)) throw invalid("status", "Status must be present, absent, late or leave.");
                if (status.equals("leave") && str(m, "reason").trim().isEmpty()) throw invalid("reason", "Give a reason for leave.");
            }
            long present = 0, absent = 0;
            for (Object o : rows) {
                Map<String, Object> m = map(o), sd = st.user(num(m, "student_id")), a = mark(st, sd, date);
                if (a == null) a = st.add("attendance", obj("student", sd.get("id"), "date", date));
                a.putAll(obj("status", m.get("status"), "reason", str(m, "reason"), "batch", batch, "by", u.get("id")));
                if ("absent".equals(m.get("status"))) absent++; else present++;
            }
            if (sheet == null) st.add("attendance_sheets", obj("batch", batch, "date", date, "edits_left", 2L, "by", u.get("id")));
            else sheet.put("edits_left", num(sheet, "edits_left") - 1);
            return obj("ok", true, "message", "Attendance saved: " + present + " in class, " + absent + " absent.");
        });

        // ---- homework given ----
        s.on("POST", "/api/app/teacher/homework", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json(), g = st.teaches(u, num(b.get("batch"), -1));
            String title = str(b, "title").trim(), kind = str(b, "kind").isEmpty() ? "homework" : str(b, "kind");
            if (title.length() < 2) throw invalid("title", "Write a title.");
            if (!Set.of("homework", "assignment").contains(kind)) throw invalid("kind", "Kind must be homework or assignment.");
            long due = Store.at(str(b, "due_at"));
            if (due == 0) throw invalid("due_at", "Pick a due date and time.");
            if (due < System.currentTimeMillis()) throw invalid("due_at", "The due time has already passed.");
            Map<String, Object> h = st.add("homework", obj("batch", g.get("id"), "kind", kind, "title", title, "subject", g.get("subject"),
                    "teacher", u.get("id"), "body", str(b, "body"), "due_at", str(b, "due_at"), "created_at", Store.iso(Store.now())));
            for (Map<String, Object> sd : st.studentsOf(num(g, "id")))
                st.alert(num(sd, "id"), "New " + kind + ": " + title, str(b, "body"), str(u, "name"), "");
            return created(obj("ok", true, "id", h.get("id"), "message", "Given to " + g.get("name") + "."));
        });

        s.on("GET", "/api/app/teacher/homework", r -> {
            Map<String, Object> u = r.as(T, A);
            List<Long> batches = r.q("batch").isEmpty() ? st.batchesOf(u) : List.of(num(st.teaches(u, num(r.q("batch"), -1)), "id"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : st.rows("homework"))
                if (batches.contains(num(h, "batch")))
                    out.add(0, obj("id", h.get("id"), "title", h.get("title"), "kind", h.get("kind"), "due_at", h.get("due_at"),
                            "batch", st.batchName(num(h, "batch")), "submitted", (long) list(h, "done_by").size(),
                            "total", (long) st.studentsOf(num(h, "batch")).size()));
            return obj("items", out);
        });

        // ---- day notes, planner, plans ----
        s.on("GET", "/api/app/teacher/notes", r -> obj("items", mine(st, "teacher_notes", r.as(T, A), "id", "date", "title", "body", "done", "class", "batch")));

        s.on("POST", "/api/app/teacher/notes", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json();
            if (str(b, "title").trim().isEmpty() && str(b, "body").trim().isEmpty()) throw invalid("title", "Write something first.");
            if (b.get("batch") != null && num(b.get("batch"), 0) > 0) st.teaches(u, num(b.get("batch"), 0));
            Map<String, Object> n = st.add("teacher_notes", obj("teacher", u.get("id"), "date", date(str(b, "date")), "title", str(b, "title").trim(),
                    "body", str(b, "body").trim(), "done", bool(b, "done"), "class", b.get("class"), "batch", b.get("batch")));
            return created(obj("ok", true, "id", n.get("id"), "item", pick(n, "id", "date", "title", "body", "done")));
        });

        s.on("POST", "/api/app/teacher/notes/{id}", r -> {
            Map<String, Object> n = own(st, "teacher_notes", r.as(T, A), r.id(1)), b = r.json();
            for (String k : new String[]{"title", "body", "date"}) if (b.containsKey(k)) n.put(k, str(b, k));
            n.put("done", b.containsKey("done") ? bool(b, "done") : !bool(n, "done"));
            return obj("ok", true, "item", pick(n, "id", "date", "title", "body", "done"));
        });

        s.on("DELETE", "/api/app/teacher/notes/{id}", r -> {
            st.rows("teacher_notes").remove(own(st, "teacher_notes", r.as(T, A), r.id(1)));
            return obj("ok", true);
        });

        s.on("GET", "/api/app/teacher/planner", r -> {
            Map<String, Object> u = r.as(T, A);
            String from = r.q("from").isEmpty() ? "0000" : r.q("from"), to = r.q("to").isEmpty() ? "9999" : r.q("to");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.rows("planner"))
                if (num(p, "teacher") == num(u, "id") && str(p, "date").compareTo(from) >= 0 && str(p, "date").compareTo(to) <= 0) {
                    Map<String, Object> g = st.row("batches", num(p, "batch"));
                    out.add(obj("id", p.get("id"), "date", p.get("date"), "batch", str(g, "name"), "batch_id", p.get("batch"),
                            "subject_name", str(g, "subject"), "topic", p.get("topic"), "note", str(p, "note"), "class", str(p, "class"), "done", bool(p, "done")));
                }
            out.sort(Comparator.comparing(x -> str(map(x), "date")));
            return obj("items", out);
        });

        s.on("POST", "/api/app/teacher/planner", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json(), g = st.teaches(u, num(b.get("batch_id"), -1));
            if (str(b, "topic").trim().isEmpty()) throw invalid("topic", "Write the topic.");
            if (str(b, "date").isEmpty() || Store.at(str(b, "date")) == 0) throw invalid("date", "Pick a date.");
            Map<String, Object> p = st.add("planner", obj("teacher", u.get("id"), "date", str(b, "date").substring(0, 10), "batch", g.get("id"),
                    "topic", str(b, "topic").trim(), "note", str(b, "note"), "class", str(b, "class"), "done", false));
            return created(obj("ok", true, "id", p.get("id"), "message", "Planned."));
        });

        s.on("POST", "/api/app/teacher/planner/{id}", r -> {
            Map<String, Object> p = own(st, "planner", r.as(T, A), r.id(1));
            p.put("done", r.json().containsKey("done") ? bool(r.json(), "done") : !bool(p, "done"));
            return obj("ok", true, "done", p.get("done"));
        });

        s.on("DELETE", "/api/app/teacher/planner/{id}", r -> {
            st.rows("planner").remove(own(st, "planner", r.as(T, A), r.id(1)));
            return obj("ok", true);
        });

        s.on("GET", "/api/app/teacher/plans", r -> {
            Map<String, Object> u = r.as(T, A);
            long batch = batch(st, r, u, r.q("batch"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.rows("plans"))
                if (num(p, "batch") == batch && out.size() < 15) out.add(0, pick(p, "id", "title", "body", "created_at"));
            return obj("items", out);
        });

        s.on("POST", "/api/app/teacher/plans", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json(), g = st.teaches(u, num(b.get("batch"), -1));
            String body = str(b, "body").trim();
            if (body.length() < 3) throw invalid("body", "Write the plan first.");
            Map<String, Object> p = st.add("plans", obj("teacher", u.get("id"), "batch", g.get("id"), "title", str(b, "title").trim(),
                    "body", body, "created_at", Store.iso(Store.now())));
            post(st, num(g, "id"), u, (str(b, "title").isEmpty() ? "Today's plan" : str(b, "title")) + "\n" + body, false);
            return created(obj("ok", true, "id", p.get("id"), "message", "Posted to " + g.get("name") + "."));
        });

        s.on("DELETE", "/api/app/teacher/plans/{id}", r -> {
            st.rows("plans").remove(own(st, "plans", r.as(T, A), r.id(1)));
            return obj("ok", true, "message", "Deleted.");
        });

        s.on("POST", "/api/app/teacher/tip", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json(), g = st.teaches(u, num(b.get("batch"), -1));
            String text = str(b, "text").trim();
            if (text.length() < 5) throw invalid("text", "Write a tip of at least 5 characters.");
            post(st, num(g, "id"), u, "Study tip: " + text, true);
            st.add("tips", obj("teacher", u.get("id"), "batch", g.get("id"), "date", Store.today(), "text", text));
            return created(obj("ok", true, "message", "Posted to " + g.get("name") + "."));
        });

        // ---- progress and student reports ----
        s.on("GET", "/api/app/teacher/progress", r -> {
            Map<String, Object> u = r.as(T, A);
            long batch = batch(st, r, u, r.q("batch"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> sd : st.studentsOf(batch)) {
                Map<String, Object> p = PortalApi.progress(st, sd), hw = map(p, "homework");
                long hwAll = hw.values().stream().mapToLong(v -> num(v, 0)).sum() - num(hw, "pending");
                double avg = PortalApi.average(st, sd);
                out.add(obj("id", sd.get("id"), "name", sd.get("name"), "test_avg", avg < 0 ? null : Math.round(avg),
                        "attendance_pct", PortalApi.percent(PortalApi.attendanceCounts(st, sd, "")),
                        "homework_done_pct", hwAll == 0 ? 0L : Math.round(100.0 * (num(hw, "on_time") + num(hw, "late")) / hwAll),
                        "study_min_week", num(map(p, "virtual_class"), "minutes_week")));
            }
            return obj("batch", obj("id", batch, "name", st.batchName(batch)), "students", out);
        });

        s.on("GET", "/api/app/teacher/students/{id}", r -> {
            Map<String, Object> u = r.as(T, A), sd = pupil(st, u, r.id(1)), out = PortalApi.progress(st, sd);
            List<Object> week = new ArrayList<>(), selfTests = new ArrayList<>(), timeline = new ArrayList<>();
            long today = 0;
            for (int d = 6; d >= 0; d--) {
                Map<String, Object> a = mark(st, sd, Store.day(-d));
                week.add(obj("label", LocalDate.parse(Store.day(-d)).getDayOfWeek().toString().substring(0, 3),
                        "status", a == null ? "" : a.get("status")));
            }
            for (Map<String, Object> x : st.rows("self_tests"))
                if (num(x, "student") == num(sd, "id") && x.get("finished_at") != null)
                    selfTests.add(0, obj("chapter", str(st.row("chapters", num(x, "chapter")), "name"), "subject", str(st.row("chapters", num(x, "chapter")), "subject"), "date", str(x, "finished_at").substring(0, 10),
                            "score", x.get("score"), "total", x.get("total")));
            for (Map<String, Object> w : st.rows("watch"))
                if (num(w, "user") == num(sd, "id")) {
                    Map<String, Object> l = st.row("lessons", num(w, "lesson"));
                    timeline.add(0, obj("at", w.get("at"), "label", "Watched", "title", l == null ? "" : l.get("title"), "seconds", w.get("seconds")));
                    if (str(w, "at").startsWith(Store.today())) today += num(w, "seconds");
                }
            String seen = GameApi.lastSeen(st, num(sd, "id"));
            out.putAll(obj("week", obj("attendance", week, "study_by_day", map(map(out, "virtual_class"), "time").get("by_day")),
                    "self_tests", selfTests, "timeline", timeline,
                    "app_use", obj("online", seen != null && Store.at(seen) > System.currentTimeMillis() - 300_000, "last_seen_at", seen,
                            "minutes_today", today / 60, "minutes_week", num(map(out, "virtual_class"), "minutes_week"))));
            return out;
        });

        s.on("GET", "/api/app/teacher/students/{id}/notes", r -> {
            Map<String, Object> sd = pupil(st, r.as(T, A), r.id(1));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> n : st.rows("student_notes"))
                if (num(n, "student") == num(sd, "id")) {
                    String by = st.userName(num(n, "teacher"));
                    out.add(0, obj("id", n.get("id"), "text", n.get("text"), "by", by, "teacher", by, "at", n.get("at"), "date", str(n, "at").substring(0, 10)));
                }
            return obj("items", out);
        });

        s.on("POST", "/api/app/teacher/students/{id}/notes", r -> {
            Map<String, Object> u = r.as(T, A), sd = pupil(st, u, r.id(1));
            String text = str(r.json(), "text").trim();
            if (text.length() < 3) throw invalid("text", "Write at least 3 characters.");
            st.add("student_notes", obj("student", sd.get("id"), "teacher", u.get("id"), "text", text, "at", Store.iso(Store.now())));
            return created(obj("ok", true, "message", "Saved."));
        });

        s.on("POST", "/api/app/teacher/students/{id}/remark", r -> {
            Map<String, Object> u = r.as(T, A), sd = pupil(st, u, r.id(1)), b = r.json();
            String text = str(b, "text").trim();
            if (text.length() < 3) throw invalid("text", "Write at least 3 characters.");
            String body = text + (str(b, "tip").trim().isEmpty() ? "" : "\nTip: " + str(b, "tip").trim());
            st.add("remarks", obj("student", sd.get("id"), "teacher", u.get("id"), "text", text, "tip", str(b, "tip"), "at", Store.iso(Store.now())));
            st.alert(num(sd, "id"), "Remark from " + u.get("name"), body, str(u, "name"), "");
            for (Map<String, Object> p : st.rows("users"))
                if (list(p, "children").stream().anyMatch(k -> num(k, 0) == num(sd, "id")))
                    st.alert(num(p, "id"), "Remark for " + sd.get("name"), body, str(u, "name"), "");
            return created(obj("ok", true, "message", "Sent to " + sd.get("name") + " and family."));
        });

        // ---- tests: requests, review, submissions, marking ----
        s.on("POST", "/api/app/teacher/test-requests", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json(), g = st.teaches(u, num(b.get("batch"), -1));
            if (str(b, "subject").trim().isEmpty()) throw invalid("subject", "Pick the subject.");
            if (str(b, "chapter").trim().isEmpty()) throw invalid("chapter", "Write the chapter or topics.");
            range(b, "questions", 1, 100);
            range(b, "marks", 1, 200);
            range(b, "minutes", 5, 300);
            long when = Store.at(str(b, "preferred_at"));
            if (when == 0 || when < System.currentTimeMillis()) throw invalid("preferred_at", "Pick a time in the future.");
            Map<String, Object> q = st.add("test_requests", obj("teacher", u.get("id"), "batch", g.get("id"), "subject", str(b, "subject"),
                    "chapter", str(b, "chapter"), "topics", str(b, "topics"), "type", str(b, "type"), "questions", num(b, "questions"),
                    "marks", num(b, "marks"), "minutes", num(b, "minutes"), "preferred_at", str(b, "preferred_at"), "notes", str(b, "notes"),
                    "status", "waiting_for_admin", "admin_note", "", "created_at", Store.iso(Store.now())));
            return created(obj("ok", true, "id", q.get("id"), "message", "Requested. The office will tell you when the test is ready."));
        });

        s.on("GET", "/api/app/teacher/test-requests", r -> {
            Map<String, Object> u = r.as(T, A);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : st.rows("test_requests")) if (num(q, "teacher") == num(u, "id")) out.add(0, request(st, q));
            return obj("items", out);
        });

        s.on("GET", "/api/app/teacher/tests", r -> {
            Map<String, Object> u = r.as(T, A);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> q : st.rows("test_requests"))
                if (num(q, "teacher") == num(u, "id") && !"scheduled".equals(q.get("status"))) out.add(request(st, q));
            for (Map<String, Object> t : st.rows("tests")) {
                if (!st.batchesOf(u).contains(num(t, "batch"))) continue;
                long sub = st.studentsOf(num(t, "batch")).stream().filter(sd -> TestApi.submitted(st, t, sd)).count();
                String review = str(map(t, "review"), "status");
                out.add(0, obj("id", t.get("id"), "title", t.get("title"), "batch", st.batchName(num(t, "batch")),
                        "status", review.equals("pending") || review.equals("changes_requested") ? "draft" : "submitted", "submitted", sub,
                        "total_students", (long) st.studentsOf(num(t, "batch")).size(),
                        "to_check", written(st, u, num(t, "id")).stream().filter(w -> w.get("score") == null).count()));
            }
            return obj("items", out);
        });

        s.on("GET", "/api/app/teacher/tests/{id}", r -> {
            Map<String, Object> t = own(st, r.as(T, A), r.id(1)), rd = map(t, "reading");
            List<Object> version = new ArrayList<>();
            int n = 0;
            for (Object o : list(t, "questions")) {
                Map<String, Object> q = map(o);
                List<Object> options = new ArrayList<>();
                String correct = "";
                Long at = null;
                for (Object op : list(q, "options")) {
                    if (str(map(op), "id").equals(str(q, "correct"))) { correct = str(map(op), "text"); at = (long) options.size(); }
                    options.add(str(map(op), "text"));
                }
                version.add(obj("n", (long) ++n, "question", q.get("text"), "marks", q.get("marks"), "type", q.get("type"), "options", options,
                        "correct_option", at, "answer", correct.isEmpty() ? str(q, "answer") + str(q, "model_answer") : correct,
                        "explanation", q.get("explanation")));
            }
            return obj("test", obj("id", t.get("id"), "title", t.get("title"), "group", st.batchName(num(t, "batch")), "subject", t.get("subject"),
                    "duration_minutes", t.get("minutes"), "max_score", TestApi.total(t), "opens_at", t.get("opens_at"),
                    "review", obj("status", Map.of("approved", "ok", "changes_requested", "changes").getOrDefault(str(map(t, "review"), "status"), str(map(t, "review"), "status")), "note", map(t, "review").get("note")), "syllabus", t.get("syllabus"), "reading", rd.get("md"), "versions", Json.arr(version)));
        });

        s.on("POST", "/api/app/teacher/tests/{id}/review", r -> {
            Map<String, Object> u = r.as(T, A), t = own(st, u, r.id(1)), b = r.json();
            boolean ok = bool(b, "ok");
            if (!ok && str(b, "note").trim().isEmpty()) throw invalid("note", "Say what needs to change.");
            t.put("review", obj("status", ok ? "approved" : "changes_requested", "note", str(b, "note").trim(), "by", u.get("id"), "at", Store.iso(Store.now())));
            return obj("ok", true, "message", ok ? "Sent: OK. The test will open on time." : "Sent: changes needed.");
        });

        s.on("GET", "/api/app/teacher/tests/{id}/results", r -> {
            Map<String, Object> t = own(st, r.as(T, A), r.id(1));
            List<Object> out = new ArrayList<>();
            double sum = 0;
            int n = 0;
            for (Map<String, Object> sd : st.studentsOf(num(t, "batch"))) {
                Map<String, Object> a = TestApi.attempt(st, t, sd);
                boolean done = TestApi.submitted(st, t, sd);
                Map<String, Object> row = obj("id", sd.get("id"), "name", sd.get("name"), "submitted_at", done ? a.get("submitted_at") : null);
                if (done) {
                    Map<String, Object> sc = TestApi.score(t, a);
                    row.putAll(obj("needs_marking", sc.get("awaiting"), "score", sc.get("score"), "total", sc.get("total"), "percent", sc.get("percent")));
                    sum += Json.dbl(sc.get("percent"), 0);
                    n++;
                }
                out.add(row);
            }
            return obj("test", obj("id", t.get("id"), "title", t.get("title")), "average", n == 0 ? null : Math.round(sum / n), "students", out);
        });

        s.on("GET", "/api/app/teacher/tests/{id}/written", r -> {
            Map<String, Object> u = r.as(T, A), t = own(st, u, r.id(1));
            return obj("test", obj("id", t.get("id"), "title", t.get("title")), "items", written(st, u, num(t, "id")));
        });

        s.on("POST", "/api/app/teacher/written/{id}", r -> {
            Map<String, Object> u = r.as(T, A), b = r.json();
            for (Map<String, Object> w : written(st, u, 0)) {
                if (num(w, "answer_id") != r.id(1)) continue;
                long max = num(map(w, "question"), "marks");
                double score = Json.dbl(b.get("score"), -1);
                if (score < 0 || score > max) throw invalid("score", "Score must be from 0 to " + max + ".");
                Map<String, Object> a = st.row("attempts", r.id(1) / 100);
                map(a, "marks").put(str(map(w, "question"), "id"), obj("score", score, "comment", str(b, "comment").trim(), "by", u.get("id")));
                return obj("ok", true, "message", "Saved.");
            }
            throw notFound();
        });

        // ---- payments, staff, week board ----
        s.on("GET", "/api/app/teacher/payments", r -> {
            Map<String, Object> u = r.as(T, A);
            List<Object> out = new ArrayList<>();
            long year = 0;
            for (Map<String, Object> p : st.rows("salary"))
                if (num(p, "teacher") == num(u, "id")) {
                    out.add(0, pick(p, "date", "for_month", "method", "note", "amount"));
                    if (str(p, "date").startsWith(String.valueOf(LocalDate.now(Store.ZONE).getYear()))) year += num(p, "amount");
                }
            return obj("items", out, "total_year", year);
        });

        s.on("GET", "/api/app/admin/staff", r -> {
            r.as(A);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : st.rows("users")) {
                if (!st.is(t, T)) continue;
                List<Object> names = new ArrayList<>(), missing = new ArrayList<>();
                for (long b : st.batchesOf(t)) {
                    names.add(st.batchName(b));
                    if (!taken(st, b, Store.today())) missing.add(st.batchName(b));
                }
                String seen = GameApi.lastSeen(st, num(t, "id"));
                long pending = written(st, t, 0).stream().filter(w -> w.get("score") == null).count();
                out.add(obj("id", t.get("id"), "name", t.get("name"), "online", seen != null && Store.at(seen) > System.currentTimeMillis() - 300_000,
                        "last_seen_at", seen, "batches", names,
                        "attendance_today", obj("due", (long) names.size(), "taken", (long) (names.size() - missing.size()), "missing", missing),
                        "checking", obj("late", 0L, "pending", pending), "homework_unchecked", 0L, "tip_posted_today", tipToday(st, t)));
            }
            return obj("items", out);
        });

        s.on("GET", "/api/app/teacher/week", r -> week(st, r.as(T, A)));
    }

    // ---- helpers ----

    /** The teacher's week board (home dashboard for staff). */
    static Map<String, Object> week(Store st, Map<String, Object> u) {
        List<Object> tests = new ArrayList<>(), attendance = new ArrayList<>(), study = new ArrayList<>(), trend = new ArrayList<>(), attention = new ArrayList<>(), stars = new ArrayList<>();
        long from = Store.at(Store.day(-7)), to = Store.at(Store.day(8));
        List<Map<String, Object>> kids = new ArrayList<>();
        for (long b : st.batchesOf(u)) kids.addAll(st.studentsOf(b));
        // One row a batch (HomeSectionResult kind 5): is a test set this week, the next one, the last one.
        for (long b : new java.util.LinkedHashSet<>(st.batchesOf(u))) {
            String next = null, last = null;
            boolean has = false;
            for (Map<String, Object> t : st.rows("tests")) {
                if (num(t, "batch") != b) continue;
                long at = Store.at(str(t, "opens_at"));
                if (at >= from && at < to) has = true;
                if (at >= System.currentTimeMillis() && (next == null || at < Store.at(next))) next = str(t, "opens_at");
                if (at < from && (last == null || at > Store.at(last))) last = str(t, "opens_at");
            }
            tests.add(obj("batch", st.batchName(b), "has_test", has, "next_test_at", next, "last_test_at", last));
        }
        for (int d = 6; d >= 0; d--) {
            String day = Store.day(-d);
            long in = 0, all = 0;
            for (Map<String, Object> sd : kids) {
                Map<String, Object> a = mark(st, sd, day);
                if (a != null) { all++; if (!"absent".equals(a.get("status"))) in++; }
            }
            attendance.add(obj("label", LocalDate.parse(day).getDayOfWeek().toString().substring(0, 3), "present_pct", all == 0 ? 0L : 100 * in / all));
            long secs = 0;
            for (Map<String, Object> w : st.rows("watch"))
                if (str(w, "at").startsWith(day) && kids.stream().anyMatch(k -> num(k, "id") == num(w, "user"))) secs += num(w, "seconds");
            study.add(obj("label", LocalDate.parse(day).getDayOfWeek().toString().substring(0, 3), "minutes", secs / 60));
        }
        for (Map<String, Object> sd : kids) {
            double avg = PortalApi.average(st, sd);
            if (avg >= 0) trend.add(obj("label", sd.get("name"), "avg", Math.round(avg)));
            if (avg >= 0 && avg < 50) attention.add(obj("id", sd.get("id"), "name", sd.get("name"), "reason", "Test average " + Math.round(avg) + "%"));
            else if (PortalApi.attendanceCounts(st, sd, "").get("absent") >= 2)
                attention.add(obj("id", sd.get("id"), "name", sd.get("name"), "reason", "Absent twice or more"));
            long mins = 0;
            for (Map<String, Object> w : st.rows("watch"))
                if (num(w, "user") == num(sd, "id") && Store.at(str(w, "at")) >= from) mins += num(w, "seconds") / 60;
            if (avg >= 80) stars.add(obj("id", sd.get("id"), "name", sd.get("name"), "study_min_week", mins));
        }
        return obj("tip_posted_today", tipToday(st, u), "week_tests", tests,
                "week_summary", obj("attendance_pct", Math.round(attendance.stream().mapToLong(x -> num(map(x), "present_pct")).filter(x -> x > 0).average().orElse(0)),
                        "test_avg_pct", Math.round(trend.stream().mapToLong(x -> num(map(x), "avg")).average().orElse(0)),
                        "checked", written(st, u, 0).stream().filter(w -> w.get("score") != null).count(),
                        "to_check", written(st, u, 0).stream().filter(w -> w.get("score") == null).count()),
                "attendance_by_day", attendance, "study_by_day", study, "test_trend", trend,
                "needs_attention", attention, "stars", stars, "recent_self_tests", new ArrayList<>());
    }

    static boolean taken(Store st, long batch, String date) { return sheet(st, batch, date) != null; }

    private static Map<String, Object> sheet(Store st, long batch, String date) {
        for (Map<String, Object> x : st.rows("attendance_sheets"))
            if (num(x, "batch") == batch && date.equals(x.get("date"))) return x;
        return null;
    }

    private static Map<String, Object> mark(Store st, Map<String, Object> sd, String date) {
        for (Map<String, Object> a : st.rows("attendance"))
            if (num(a, "student") == num(sd, "id") && date.equals(a.get("date"))) return a;
        return null;
    }

    private static boolean tipToday(Store st, Map<String, Object> u) {
        return st.rows("tips").stream().anyMatch(t -> num(t, "teacher") == num(u, "id") && Store.today().equals(t.get("date")));
    }

    /** ?batch=, else the teacher's first group; 403 when not theirs. */
    private static long batch(Store st, Req r, Map<String, Object> u, String want) {
        if (want.isEmpty() || want.equals("0")) {
            List<Long> mine = st.batchesOf(u);
            if (mine.isEmpty()) throw halt(403, "You have no class groups yet.");
            return mine.get(0);
        }
        return num(st.teaches(u, num(want, -1)), "id");
    }

    private static String date(String d) {
        if (d.isEmpty()) return Store.today();
        if (!d.matches("\\d{4}-\\d{2}-\\d{2}.*") || Store.at(d.substring(0, 10)) == 0) throw invalid("date", "Date must look like 2025-04-30.");
        if (Store.at(d.substring(0, 10)) > Store.at(Store.today())) throw invalid("date", "That day has not come yet.");
        return d.substring(0, 10);
    }

    private static void range(Map<String, Object> b, String k, long lo, long hi) {
        long v = num(b.get(k), -1);
        if (v < lo || v > hi) throw invalid(k, k + " must be from " + lo + " to " + hi + ".");
    }

    /** A row of table owned by this teacher, else 404. */
    private static Map<String, Object> own(Store st, String table, Map<String, Object> u, long id) {
        Map<String, Object> x = st.need(table, id);
        if (num(x, "teacher") != num(u, "id")) throw notFound();
        return x;
    }

    /** A test of one of this teacher's groups: 404 unknown, 403 another teacher's. */
    private static Map<String, Object> own(Store st, Map<String, Object> u, long id) {
        Map<String, Object> t = st.need("tests", id);
        if (!st.batchesOf(u).contains(num(t, "batch"))) throw halt(403, "This test belongs to another teacher's class.");
        return t;
    }

    private static Map<String, Object> pupil(Store st, Map<String, Object> u, long id) {
        Map<String, Object> sd = st.user(id);
        if (sd == null || !st.is(sd, "student")) throw notFound();
        if (!st.batchesOf(u).contains(num(sd, "batch"))) throw forbidden();
        return sd;
    }

    private static List<Object> mine(Store st, String table, Map<String, Object> u, String... keys) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : st.rows(table)) if (num(x, "teacher") == num(u, "id")) out.add(pick(x, keys));
        out.sort(Comparator.comparing(x -> str(map(x), "date")));
        return out;
    }

    private static Map<String, Object> request(Store st, Map<String, Object> q) {
        return obj("id", q.get("id"), "title", q.get("subject") + ": " + q.get("chapter"), "batch", st.batchName(num(q, "batch")),
                "subject", q.get("subject"), "chapter", q.get("chapter"), "status", q.get("status"), "admin_note", q.get("admin_note"), "submitted", 0L,
                "total_students", (long) st.studentsOf(num(q, "batch")).size(), "to_check", 0L);
    }

    /** Posts into a group's discussion room as the teacher. */
    private static void post(Store st, long batch, Map<String, Object> u, String text, boolean pinned) {
        for (Map<String, Object> t : st.rows("threads"))
            if (num(t, "batch") == batch)
                list(t, "messages").add(obj("id", st.newId(), "user", u.get("id"), "body", text, "created_at", Store.iso(Store.now()), "pinned", pinned));
    }

    /** Written answers in this teacher's tests (one test, or all when testId is 0). answer_id = attempt id * 100 + question number. */
    static List<Map<String, Object>> written(Store st, Map<String, Object> u, long testId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.rows("attempts")) {
            Map<String, Object> t = st.row("tests", num(a, "test")), sd = st.user(num(a, "student"));
            if (t == null || sd == null || a.get("submitted_at") == null || !st.batchesOf(u).contains(num(t, "batch"))) continue;
            if (testId != 0 && num(t, "id") != testId) continue;
            int n = 0;
            for (Object o : list(t, "questions")) {
                Map<String, Object> q = map(o);
                n++;
                String given = str(map(a, "answers"), str(q, "id"));
                if (!"written".equals(q.get("type")) || given.isEmpty()) continue;
                Map<String, Object> m = map(map(a, "marks").get(str(q, "id")));
                out.add(obj("answer_id", num(a, "id") * 100 + n, "test_id", t.get("id"), "student", obj("id", sd.get("id"), "name", sd.get("name")),
                        "question", obj("id", q.get("id"), "text", q.get("text"), "marks", q.get("marks")), "text", given,
                        "score", m == null ? null : m.get("score"), "comment", m == null ? "" : m.get("comment")));
            }
        }
        return out;
    }
}
