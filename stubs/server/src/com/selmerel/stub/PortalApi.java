/*
 * Stand-in for the school's API server (tests and the start command): the student and parent
 * pages (discussion rooms, homework, notices, planned lessons, results, attendance, progress,
 * library, routine, calendar, gallery, virtual class, documents, fees, formulas), the public blog
 * feed, posts and admission enquiries, and the generated images and files the data links to.
 */
package com.selmerel.stub;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.*;
import javax.imageio.ImageIO;

import static com.selmerel.stub.AccountApi.HOST;
import static com.selmerel.stub.Json.*;
import static com.selmerel.stub.SchoolServer.*;

@SuppressWarnings("unchecked")
final class PortalApi {
    private PortalApi() {}

    private static final long DAY = 86_400_000L;

    static void routes(SchoolServer s) {
        Store st = s.store;

        // ---- discussion rooms (one per class group) ----
        s.on("GET", "/api/app/messages", r -> {
            Map<String, Object> u = r.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> t : threadsOf(st, u)) {
                List<Object> msgs = list(t, "messages");
                Map<String, Object> last = msgs.isEmpty() ? obj() : map(msgs.get(msgs.size() - 1));
                out.add(obj("id", t.get("id"), "group", true, "title", t.get("title"), "unread", unreadIn(t, u),
                        "last", obj("body", last.get("body"))));
            }
            return obj("threads", out);
        });

        s.on("GET", "/api/app/messages/{id}", r -> {
            Map<String, Object> u = r.user(), t = thread(st, u, r.id(1));
            List<Object> out = new ArrayList<>();
            for (Object o : list(t, "messages")) out.add(message(st, map(o), u));
            map(t, "read").put(String.valueOf(u.get("id")), (long) list(t, "messages").size());
            return obj("title", t.get("title"), "messages", out, "can_send", true);
        });

        s.on("POST", "/api/app/messages/{id}", r -> {
            Map<String, Object> u = r.user(), t = thread(st, u, r.id(1));
            String body = (str(r.json(), "body").isEmpty() ? str(r.json(), "text") : str(r.json(), "body")).trim();
            if (body.isEmpty()) throw invalid("body", "Write a message first.");
            if (body.length() > 2000) throw invalid("body", "Keep it under 2000 characters.");
            Map<String, Object> m = obj("id", st.newId(), "user", u.get("id"), "body", body, "created_at", Store.iso(Store.now()));
            list(t, "messages").add(m);
            map(t, "read").put(String.valueOf(u.get("id")), (long) list(t, "messages").size());
            return created(obj("ok", true, "message", message(st, m, u)));
        });

        // ---- homework and assignments ----
        s.on("GET", "/api/app/student/homework", r -> {
            Map<String, Object> u = r.user(), sd = st.studentFor(r, u);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> h : homeworkFor(st, sd))
                if (r.q("kind").isEmpty() || r.q("kind").equals(h.get("kind"))) out.add(obj("id", h.get("id"),
                        "done", done(st, h, sd), "title", h.get("title"), "subject", h.get("subject"), "teacher", st.userName(num(h, "teacher")),
                        "details", h.get("body"), "due_at", h.get("due_at")));
            return obj("items", out);
        });

        s.on("POST", "/api/app/student/homework/{id}/done", r -> {
            Map<String, Object> u = r.as("student"), h = st.need("homework", r.id(1));
            if (num(h, "batch") != num(u, "batch")) throw notFound();
            List<Object> by = list(h, "done_by");
            by.removeIf(x -> num(map(x), "student") == num(u, "id"));
            if (bool(r.json(), "done")) by.add(obj("student", u.get("id"), "at", Store.iso(Store.now())));
            return obj("ok", true, "done", bool(r.json(), "done"));
        });

        // ---- notices ----
        s.on("GET", "/api/app/student/notices", r -> {
            Map<String, Object> u = r.user();
            List<Long> batches = st.is(u, "teacher", "admin") ? st.batchesOf(u) : List.of(num(st.studentFor(r, u), "batch"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> n : st.rows("notices")) {
                if (n.get("batch") != null && !batches.contains(num(n, "batch"))) continue;
                Map<String, Object> x = pick(n, "id", "title", "body", "from", "created_at", "pinned", "url");
                x.put("read", list(n, "read_by").contains(u.get("id")));
                out.add(0, x);
                if (!list(n, "read_by").contains(u.get("id"))) list(n, "read_by").add(u.get("id"));
            }
            return obj("items", out);
        });

        // The lessons the class's teachers planned from today on (the teacher's week planner).
        s.on("GET", "/api/app/student/planner", r -> {
            Map<String, Object> g = st.row("batches", num(st.studentFor(r, r.user()), "batch"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : st.rows("planner"))
                if (g != null && num(p, "batch") == num(g, "id") && str(p, "date").compareTo(Store.today()) >= 0)
                    out.add(obj("date", p.get("date"), "topic", p.get("topic"), "subject_name", str(g, "subject"), "batch", str(g, "name")));
            out.sort(Comparator.comparing(x -> str(map(x), "date")));
            return obj("items", out);
        });

        // ---- results, attendance, progress ----
        s.on("GET", "/api/app/student/results", r -> {
            Map<String, Object> sd = st.studentFor(r, r.user());
            List<Object> sheets = new ArrayList<>(), scores = new ArrayList<>(), practice = new ArrayList<>(), missed = new ArrayList<>();
            for (Map<String, Object> m : st.rows("marksheets"))
                if (num(m, "student") == num(sd, "id")) sheets.add(pick(m, "title", "gpa", "rows"));
            for (Map<String, Object> t : TestApi.testsFor(st, sd)) {
                Map<String, Object> a = TestApi.attempt(st, t, sd);
                if (a != null && a.get("submitted_at") != null) {
                    Map<String, Object> sc = TestApi.score(t, a);
                    scores.add(obj("id", t.get("id"), "title", t.get("title"), "subject", t.get("subject"),
                            "score", sc.get("score"), "total", sc.get("total"), "percent", sc.get("percent"),
                            "awaiting_marks", sc.get("awaiting"), "date", str(a, "submitted_at").substring(0, 10)));
                } else if (Store.at(str(t, "closes_at")) < System.currentTimeMillis())
                    missed.add(obj("title", t.get("title"), "subject", t.get("subject"), "closed_at", t.get("closes_at")));
                for (Map<String, Object> p : st.rows("practice"))
                    if (num(p, "test") == num(t, "id") && num(p, "student") == num(sd, "id"))
                        practice.add(obj("title", t.get("title"), "subject", t.get("subject"), "date", str(p, "at").substring(0, 10)));
            }
            return obj("marksheets", sheets, "marksheet", scores, "practice", practice, "missed", missed);
        });

        s.on("GET", "/api/app/student/attendance", r -> {
            Map<String, Object> sd = st.studentFor(r, r.user());
            String month = r.q("month").isEmpty() ? YearMonth.now(Store.ZONE).toString() : r.q("month");
            if (!month.matches("\\d{4}-\\d{2}")) throw invalid("month", "Month must look like 2025-04.");
            Map<String, Long> all = attendanceCounts(st, sd, ""), mon = attendanceCounts(st, sd, month);
            List<Object> days = new ArrayList<>();
            for (Map<String, Object> a : attendanceOf(st, sd))
                if (str(a, "date").startsWith(month)) days.add(obj("date", a.get("date"), "status", a.get("status")));
            days.sort(Comparator.comparing(d -> str(map(d), "date")));
            return obj("present", mon.get("present"), "absent", mon.get("absent"), "late", mon.get("late"),
                    "overall_percent", percent(all), "days", days);
        });

        s.on("GET", "/api/app/progress", r -> {
            // With the home dashboard's "Continue learning" lessons and test grades.
            Map<String, Object> sd = st.studentFor(r, r.user()), out = progress(st, sd);
            List<Object> recent = new ArrayList<>();
            for (Map<String, Object> l : st.rows("lessons"))
                if (str(sd, "class").equals(lessonClass(st, l)) && recent.size() < 3)
                    recent.add(obj("id", l.get("id"), "kind", l.get("kind"), "title", l.get("title"),
                            "subject", subjectName(st, l), "chapter", l.get("chapter_name")));
            map(out, "virtual_class").put("recent", recent);
            for (Object o : list(map(out, "tests"), "series")) map(o).put("grade", grade(Json.dbl(map(o).get("percent"), 0)));
            return out;
        });

        // ---- library ----
        s.on("GET", "/api/app/library", r -> {
            Map<String, Object> u = r.user(), who = st.is(u, "parent") ? st.studentFor(r, u) : u;
            Map<String, Object> rules = map(st.db, "library_rules");
            List<Object> books = new ArrayList<>(), mine = new ArrayList<>(), wishes = new ArrayList<>();
            for (Map<String, Object> b : st.rows("books")) {
                Map<String, Object> x = pick(b, "id", "title", "author", "author_ne", "desc", "desc_ne", "deposit", "subject", "class");
                long free = num(b, "copies") - st.rows("loans").stream().filter(l -> num(l, "book") == num(b, "id") && active(l)).count();
                x.put("copies_free", free);
                x.put("available", free > 0);
                books.add(x);
            }
            for (Map<String, Object> l : st.rows("loans")) if (num(l, "user") == num(who, "id")) mine.add(0, loanRow(st, l, rules));
            for (Map<String, Object> w : st.rows("wishes"))
                if (num(w, "user") == num(who, "id")) wishes.add(0, pick(w, "title", "status", "status_label", "note"));
            Map<String, Object> out = obj("books", books, "mine", mine, "wishes", wishes);
            out.putAll((Map<String, Object>) Json.copy(rules));
            return out;
        });

        s.on("POST", "/api/app/library/request", r -> {
            Map<String, Object> u = r.user(), b = r.json();
            if (st.is(u, "parent")) throw halt(403, "Ask for books from the student's own account.");
            if (b.get("book_id") != null && !str(b, "book_id").isEmpty()) {
                Map<String, Object> book = st.need("books", num(b.get("book_id"), -1));
                List<Map<String, Object>> mineActive = new ArrayList<>();
                for (Map<String, Object> l : st.rows("loans")) if (num(l, "user") == num(u, "id") && active(l)) mineActive.add(l);
                if (mineActive.stream().anyMatch(l -> num(l, "book") == num(book, "id")))
                    throw new Halt(422, obj("ok", false, "message", "You have already asked for this book."));
                if (mineActive.size() >= 3) throw new Halt(422, obj("ok", false, "message", "You can have at most 3 books at a time."));
                long out = st.rows("loans").stream().filter(l -> num(l, "book") == num(book, "id") && active(l)).count();
                if (out >= num(book, "copies")) throw new Halt(422, obj("ok", false, "message", "No copy is free right now. Try again later."));
                st.add("loans", obj("user", u.get("id"), "book", book.get("id"), "status", "requested"));
                return created(obj("ok", true, "message", "Request sent. The library will tell you when to collect it."));
            }
            String title = str(b, "title").trim();
            if (title.length() < 2) throw invalid("title", "Write the book's title.");
            st.add("wishes", obj("user", u.get("id"), "title", title, "author", str(b, "author").trim(), "status", "requested",
                    "status_label", "Asked", "note", ""));
            return created(obj("ok", true, "message", "Thanks. The library will look for \"" + title + "\"."));
        });

        // ---- routine and calendar ----
        s.on("GET", "/api/app/routine", r -> {
            Map<String, Object> u = r.user();
            List<Long> batches = st.is(u, "teacher", "admin") ? st.batchesOf(u) : List.of(num(st.studentFor(r, u), "batch"));
            List<Object> slots = new ArrayList<>(), days = new ArrayList<>();
            for (int d = 0; d < 7; d++) days.add(obj("weekday", (long) d, "periods", new ArrayList<>()));
            for (Map<String, Object> p : st.rows("routine")) {
                if (!batches.contains(num(p, "batch"))) continue;
                String teacher = st.userName(num(p, "teacher")), group = st.batchName(num(p, "batch"));
                for (Object d : list(p, "days")) {
                    slots.add(obj("weekday", d, "slot_label", p.get("start") + "–" + p.get("end"), "subject", p.get("subject"),
                            "group_name", group, "room", p.get("room"), "type", p.get("type")));
                    list(map(days.get((int) num(d, 0))), "periods").add(obj("start", p.get("start"), "end", p.get("end"),
                            "subject", p.get("subject"), "teacher", teacher, "room", p.get("room"), "group", group));
                }
            }
            slots.sort(Comparator.comparing((Object x) -> num(map(x), "weekday")).thenComparing(x -> str(map(x), "slot_label")));
            for (Object d : days) list(map(d), "periods").sort(Comparator.comparing(x -> str(map(x), "start")));
            return obj("slots", slots, "days", days);
        });

        s.on("GET", "/api/app/calendar", r -> {
            Map<String, Object> u = r.user();
            String month = r.q("month");
            if (!month.matches("\\d{4}-\\d{2}")) throw invalid("month", "Month must look like 2025-04.");
            List<Long> batches = st.is(u, "teacher", "admin") ? st.batchesOf(u) : List.of(num(st.studentFor(r, u), "batch"));
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> e : st.rows("events"))
                if (e.get("batch") == null || batches.contains(num(e, "batch")))
                    dated(items, month, str(e, "date"), obj("kind", e.get("kind"), "title", e.get("title"), "time", e.get("time")));
            for (Map<String, Object> t : st.rows("tests"))
                if (batches.contains(num(t, "batch")))
                    dated(items, month, str(t, "opens_at"), obj("kind", "test", "title", t.get("title"), "time", hhmm(str(t, "opens_at"))));
            for (Map<String, Object> h : st.rows("homework"))
                if (batches.contains(num(h, "batch")))
                    dated(items, month, str(h, "due_at"), obj("kind", "homework", "title", h.get("title"), "time", hhmm(str(h, "due_at"))));
            items.sort(Comparator.comparing((Object x) -> str(map(x), "date")).thenComparing(x -> str(map(x), "time")));
            return obj("items", items);
        });

        // ---- gallery ----
        s.on("GET", "/api/app/gallery", r -> {
            Map<String, Object> u = r.user();
            List<String> classes = classesOf(st, r, u);
            String cls = pickClass(r, u, classes);
            Map<String, Map<String, Object>> subjects = new TreeMap<>();
            for (Map<String, Object> g : st.rows("gallery")) {
                if (!cls.equals(str(g, "class"))) continue;
                Map<String, Object> sub = subjects.computeIfAbsent(str(g, "subject"), k -> obj("name", k,
                        "name_np", g.get("subject_np"), "color", g.get("color"), "sets", new ArrayList<>()));
                list(sub, "sets").add(obj("slug", g.get("slug"), "title", g.get("title"), "chapter", g.get("chapter"),
                        "summary", g.get("summary"), "pictures", (long) list(g, "items").size(), "level", g.get("level"),
                        "new", Store.at(str(g, "created_at")) > System.currentTimeMillis() - 7 * DAY,
                        "cover_url", HOST + "/media/gallery/" + g.get("slug") + "-1.png"));
            }
            return obj("classes", classes, "class", cls, "subjects", new ArrayList<>(subjects.values()));
        });

        s.on("GET", "/api/app/gallery/{slug}", r -> {
            Map<String, Object> u = r.user(), g = null;
            for (Map<String, Object> x : st.rows("gallery")) if (r.p(1).equals(str(x, "slug"))) g = x;
            if (g == null) throw notFound();
            if (!classesOf(st, r, u).contains(str(g, "class"))) throw forbidden();
            List<Object> items = new ArrayList<>();
            int n = 0;
            long exp = System.currentTimeMillis() / 1000 + 3600;
            for (Object o : list(g, "items")) {
                Map<String, Object> it = map(o);
                n++;
                items.add(obj("n", (long) n, "title", it.get("title"), "alt", it.get("alt"), "width", 800L, "height", 500L,
                        "details_html", it.get("details_html"), "image_url", HOST + "/media/gallery/" + g.get("slug") + "-" + n + ".png?expires=" + exp));
            }
            return obj("set", obj("title", g.get("title"), "image_expires_in", 3600L, "watermark", u.get("name") + " · " + u.get("id"), "intro_html", g.get("intro_html"),
                    "items", items, "chapter_details_html", g.get("chapter_details_html"), "notice", g.get("notice")));
        });

        // ---- virtual class ----
        // The lesson list comes as {items: [...]}: VirtualClass.home reads Portal.items(data).
        // The subject tiles and staff class chips (PortalPanel's default got) read subjects
        // [{id, name, count, new_count}], classes and class.
        s.on("GET", "/api/app/virtual-class", r -> {
            Map<String, Object> u = r.user();
            List<String> classes = classesOf(st, r, u);
            String cls = pickClass(r, u, classes);
            List<Map<String, Object>> lessons = new ArrayList<>();
            for (Map<String, Object> l : st.rows("lessons")) if (cls.equals(lessonClass(st, l))) lessons.add(l);
            lessons.sort(Comparator.comparing((Map<String, Object> l) -> str(l, "created_at")).reversed());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> l : lessons) out.add(card(l));
            List<Object> subjects = new ArrayList<>();
            for (Map<String, Object> sub : st.rows("vc_subjects")) {
                if (!cls.equals(str(sub, "class"))) continue;
                long count = 0, fresh = 0;
                for (Map<String, Object> l : lessons)
                    if (num(l, "subject") == num(sub, "id")) {
                        count++;
                        if (Store.at(str(l, "created_at")) > System.currentTimeMillis() - 3 * DAY) fresh++;
                    }
                subjects.add(obj("id", sub.get("id"), "name", sub.get("name"), "count", count, "new_count", fresh));
            }
            // Net reads only JSON objects: the cards go under items (Portal.items).
            return obj("items", out, "class", cls, "classes", classes, "subjects", subjects);
        });

        s.on("GET", "/api/app/virtual-class/item/{id}", r -> {
            Map<String, Object> u = r.user(), l = st.need("lessons", r.id(1));
            if (!classesOf(st, r, u).contains(lessonClass(st, l))) throw forbidden();
            if (bool(l, "premium")) throw halt(403, "This lesson comes with FEEN Premium.");
            if (st.is(u, "student") && !list(l, "opened_by").contains(u.get("id"))) list(l, "opened_by").add(u.get("id"));
            Map<String, Object> item = card(l);
            String ext = "audio".equals(l.get("kind")) ? ".mp3" : ".mp4";
            if (Set.of("video", "audio").contains(str(l, "kind")))
                item.put("stream_url", HOST + "/media/vc/" + l.get("id") + ext + "?token=" + Store.token().substring(0, 16));
            List<Object> images = new ArrayList<>();
            for (int i = 1; i <= num(l, "images"); i++) images.add(HOST + "/media/vc/" + l.get("id") + "-" + i + ".png");
            long resume = 0;
            for (Map<String, Object> w : st.rows("watch"))
                if (num(w, "user") == num(u, "id") && num(w, "lesson") == num(l, "id")) resume = num(w, "position_sec");
            item.putAll(obj("watermark", u.get("name") + " · " + u.get("phone"), "resume_sec", resume < num(l, "duration_sec") - 10 ? resume : 0L,
                    "images", images, "body_html", str(l, "body_html"), "practice", Json.copy(list(l, "practice")),
                    "practice_label", "Check yourself"));
            return obj("item", item);
        });

        s.on("POST", "/api/app/virtual-class/item/{id}/watch", r -> {
            Map<String, Object> u = r.user(), l = st.need("lessons", r.id(1)), b = r.json();
            long secs = num(b.get("seconds"), -1);
            if (secs < 0 || secs > 600) throw invalid("seconds", "seconds must be 0 to 600.");
            if (!st.is(u, "student")) return obj("ok", true, "counted", false);
            st.add("watch", obj("user", u.get("id"), "lesson", l.get("id"), "kind", str(b, "kind"), "seconds", secs,
                    "position_sec", num(b, "position_sec"), "duration_sec", num(b, "duration_sec"), "at", Store.iso(Store.now())));
            return obj("ok", true, "counted", true);
        });

        s.on("GET", "/api/app/virtual-class/{id}", r -> {
            Map<String, Object> u = r.user(), sub = st.need("vc_subjects", r.id(1));
            if (!classesOf(st, r, u).contains(str(sub, "class"))) throw forbidden();
            TreeMap<Long, Map<String, Object>> chapters = new TreeMap<>();
            for (Map<String, Object> l : st.rows("lessons")) {
                if (num(l, "subject") != num(sub, "id")) continue;
                Map<String, Object> c = chapters.computeIfAbsent(num(l, "chapter"), k -> obj("number", k,
                        "name", l.get("chapter_name"), "lessons", new ArrayList<>()));
                list(c, "lessons").add(card(l));
            }
            return obj("subject", obj("name", sub.get("name")), "chapters", new ArrayList<>(chapters.values()));
        });

        // ---- documents, fees, formulas, extras ----
        s.on("GET", "/api/app/me/documents", r -> {
            Map<String, Object> u = r.user();
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> d : st.rows("documents"))
                if (num(d, "user") == num(u, "id"))
                    items.add(obj("type", d.get("type"), "kind", d.get("kind"), "label", d.get("label"), "url", HOST + "/files/docs/" + d.get("id")));
            return obj("note", "These are the papers the office keeps for you. They are view-only.",
                    "note_ne", "कार्यालयले राखेका तपाईंका कागजात। हेर्न मात्र मिल्छ।", "items", items);
        });

        s.on("GET", "/files/docs/{id}", r -> {
            Map<String, Object> u = r.user(), d = st.need("documents", r.id(1));
            if (num(d, "user") != num(u, "id")) throw forbidden();
            // Pictures and PDFs are kept base64-encoded in "content"; the rest is HTML text.
            if (Set.of("image", "pdf").contains(str(d, "kind")))
                return SchoolServer.file("image".equals(d.get("kind")) ? "image/png" : "application/pdf", java.util.Base64.getDecoder().decode(str(d, "content")));
            return SchoolServer.file("text/html; charset=utf-8", str(d, "content").getBytes(StandardCharsets.UTF_8));
        });

        s.on("GET", "/api/app/pay-qr", r -> {
            Map<String, Object> u = r.as("student", "parent"), fee = feeDue(st, st.studentFor(r, u));
            return obj("receiver", map(st.db, "school").get("name"), "receiver_label", "School fee account",
                    "qr_url", HOST + "/media/qr/fees.png", "amount", fee == null ? 0L : fee.get("amount"));
        });

        s.on("GET", "/api/app/fees", r -> {
            Map<String, Object> u = r.as("student", "parent"), fee = feeDue(st, st.studentFor(r, u));
            List<Object> banks = new ArrayList<>();
            for (Map<String, Object> b : st.rows("banks")) {
                Map<String, Object> x = pick(b, "key", "bank", "holder", "account");
                x.putAll(obj("image_url", HOST + "/media/qr/" + b.get("key") + ".png", "download_url", HOST + "/media/qr/" + b.get("key") + ".png?download=1"));
                banks.add(x);
            }
            Map<String, Object> due = fee == null ? null : obj("title", fee.get("title"), "amount", fee.get("amount"),
                    "due_date", fee.get("due_date"), "overdue", Store.at(str(fee, "due_date")) < Store.at(Store.today()));
            return obj("due", due, "note", "Pay by any bank QR below, then keep the receipt.",
                    "note_ne", "तलको कुनै पनि बैंक QR बाट तिर्नुहोस् र रसिद राख्नुहोस्।", "banks", banks);
        });

        s.on("GET", "/api/app/formulas", r -> {
            Map<String, Object> u = r.user(), sheets = map(st.db, "formulas");
            List<String> classes = new ArrayList<>();
            for (String c : classesOf(st, r, u)) if (sheets.containsKey(c)) classes.add(c);
            String cls = r.q("class").isEmpty() || !classes.contains(r.q("class")) ? (classes.isEmpty() ? "" : classes.get(0)) : r.q("class");
            return obj("class", cls, "classes", classes, "subjects", Json.copy(list(map(sheets, cls), "subjects")));
        });

        s.on("GET", "/api/app/whats-new", r -> {
            Map<String, Object> u = r.maybeUser();
            String cls = u != null && st.is(u, "student") ? str(u, "class") : "10";
            long bank = st.rows("bank").stream().filter(q -> cls.equals(str(q, "class"))).count();
            // The radar's repeat rate: the share of the class's bank questions that self-tests have
            // already asked. Lessons ahead: the class's lessons dated later than now.
            Set<Object> asked = new HashSet<>();
            for (Map<String, Object> x : st.rows("self_tests")) asked.addAll(list(x, "questions"));
            long repeated = st.rows("bank").stream().filter(q -> cls.equals(str(q, "class")) && asked.contains(q.get("id"))).count();
            long ahead = st.rows("lessons").stream().filter(l -> cls.equals(lessonClass(st, l)) && Store.at(str(l, "created_at")) > System.currentTimeMillis()).count();
            Map<String, Object> out = obj("questions", bank, "paper", obj("questions", bank, "confidence", bank == 0 ? 0L : Math.round(100.0 * repeated / bank)),
                    "lessonAhead", ahead, "cycle", str(st.db, "cycle"));
            if (u != null && st.is(u, "student")) {
                List<Map<String, Object>> mates = st.studentsOf(num(u, "batch"));
                mates.sort(Comparator.comparing((Map<String, Object> m) -> -average(st, m)));
                out.put("rank", obj("students", (long) mates.size(), "yourRank", (long) mates.indexOf(u) + 1));
            }
            return out;
        });

        s.on("GET", "/api/app/discoveries", r -> obj("items", Json.copy(list(st.db, "discoveries"))));

        // Home dashboard link cards (HomeSectionResult kind 2): pinned notices and the coming events.
        s.on("GET", "/api/app/home/cards", r -> {
            r.user();
            List<Object> cards = new ArrayList<>();
            for (Map<String, Object> n : st.rows("notices"))
                if (bool(n, "pinned") && cards.size() < 3) cards.add(obj("title", n.get("title"), "sub", n.get("from"), "icon", "notice", "color", "#E8912B", "open", "p:notices"));
            for (Map<String, Object> e : st.rows("events"))
                if (str(e, "date").compareTo(Store.day(0)) >= 0 && cards.size() < 6)
                    cards.add(obj("title", e.get("title"), "sub", e.get("date"), "icon", "event", "color", "#3D7BD9", "open", "calendar"));
            return obj("cards", cards);
        });

        // ---- public: blog feed, posts, admission enquiries ----
        s.on("GET", "/api/public/app-feed", r -> {
            int page = (int) Math.max(1, num(r.q("page"), 1)), per = 4;
            Set<String> cats = new LinkedHashSet<>();
            List<Map<String, Object>> hits = new ArrayList<>();
            for (Map<String, Object> p : st.rows("posts")) {
                cats.add(str(p, "category"));
                if (!r.q("category").isEmpty() && !r.q("category").equalsIgnoreCase(str(p, "category"))) continue;
                if (!r.q("class").isEmpty() && !list(p, "classes").isEmpty() && !list(p, "classes").contains(r.q("class"))) continue;
                hits.add(p);
            }
            List<Object> posts = new ArrayList<>();
            for (int i = (page - 1) * per; i < Math.min(hits.size(), page * per); i++) posts.add(postCard(hits.get(i)));
            return obj("posts", posts, "categories", new ArrayList<>(cats), "next_page", hits.size() > page * per ? page + 1L : 0L);
        });

        s.on("GET", "/api/public/app-post", r -> {
            String slug = r.q("slug");
            if (slug.isEmpty() && !r.q("url").isEmpty()) slug = r.q("url").replaceAll("/+$", "").replaceAll(".*/", "");
            Map<String, Object> post = null;
            for (Map<String, Object> p : st.rows("posts")) if (slug.equals(str(p, "slug"))) post = p;
            if (post == null) throw halt(404, "That post is not in the app yet.");
            List<Object> related = new ArrayList<>();
            for (Map<String, Object> p : st.rows("posts")) if (p != post && related.size() < 4) related.add(postCard(p));
            Map<String, Object> out = postCard(post);
            out.putAll(obj("ok", true, "author", post.get("author"), "read_minutes", post.get("read_minutes"),
                    "body_html", post.get("body_html"), "related", related));
            return out;
        });

        s.on("POST", "/api/public/enquiries", r -> {
            Map<String, Object> b = r.json();
            String phone = str(b, "phone").replaceAll("\\D", "");
            long grade = num(b.get("grade"), 0);
            String err = !str(b, "website").isEmpty() ? "Your enquiry could not be sent."
                    : str(b, "studentName").trim().length() < 2 ? "Enter the student's name."
                    : phone.length() < 9 ? "Enter a phone number of at least 9 digits."
                    : grade < 1 || grade > 12 ? "Pick a class from 1 to 12."
                    : grade >= 11 && str(b, "stream").trim().isEmpty() ? "Pick a stream for class 11 or 12." : null;
            if (err != null) throw new Halt(422, obj("success", false, "error", err, "message", err));
            if (!st.allow("enquiry:" + phone, 3, 3_600_000L))
                throw new Halt(429, obj("success", false, "error", "Too many enquiries from this number. Please call the office.", "message", "Too many enquiries."));
            Map<String, Object> row = st.add("enquiries", new java.util.LinkedHashMap<>(b));
            String ref = "ENQ-" + LocalDate.now(Store.ZONE).getYear() + "-" + row.get("id");
            row.put("referenceCode", ref);
            return created(obj("success", true, "referenceCode", ref, "message", "Thank you. The office will call you soon."));
        });

        s.on("GET", "/media/{folder}/{file}", r -> SchoolServer.file("image/png", png(r.p(1) + "/" + r.p(2))));
    }

    // ---- helpers ----

    static List<Map<String, Object>> threadsOf(Store st, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Long> mine = st.batchesOf(u);
        for (Map<String, Object> t : st.rows("threads")) if (mine.contains(num(t, "batch"))) out.add(t);
        return out;
    }

    private static Map<String, Object> thread(Store st, Map<String, Object> u, long id) {
        Map<String, Object> t = st.need("threads", id);
        if (!st.batchesOf(u).contains(num(t, "batch"))) throw halt(403, "You are not in this group.");
        return t;
    }

    /** Messages from others after the user's read mark (the mark moves when the room is opened or they post). */
    private static long unreadIn(Map<String, Object> t, Map<String, Object> u) {
        List<Object> msgs = list(t, "messages");
        long from = num(map(t, "read").get(String.valueOf(u.get("id"))), 0), n = 0;
        for (int i = (int) Math.min(from, msgs.size()); i < msgs.size(); i++) if (num(map(msgs.get(i)), "user") != num(u, "id")) n++;
        return n;
    }

    static long unread(Store st, Map<String, Object> u) {
        return threadsOf(st, u).stream().mapToLong(t -> unreadIn(t, u)).sum();
    }

    private static Map<String, Object> message(Store st, Map<String, Object> m, Map<String, Object> viewer) {
        String name = st.userName(num(m, "user"));
        Map<String, Object> who = st.user(num(m, "user"));
        return obj("id", m.get("id"), "body", m.get("body"), "name", name,
                "role", who == null ? "" : who.get("role"), "at", m.get("created_at"), "removed", bool(m, "removed"), "mine", num(m, "user") == num(viewer, "id"), "pinned", bool(m, "pinned"));
    }

    static List<Map<String, Object>> homeworkFor(Store st, Map<String, Object> sd) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> h : st.rows("homework")) if (num(h, "batch") == num(sd, "batch")) out.add(h);
        out.sort(Comparator.comparing(h -> str(h, "due_at")));
        return out;
    }

    static Map<String, Object> doneBy(Map<String, Object> h, Map<String, Object> sd) {
        for (Object o : list(h, "done_by")) if (num(map(o), "student") == num(sd, "id")) return map(o);
        return null;
    }

    static boolean done(Store st, Map<String, Object> h, Map<String, Object> sd) { return doneBy(h, sd) != null; }

    static List<Map<String, Object>> attendanceOf(Store st, Map<String, Object> sd) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.rows("attendance")) if (num(a, "student") == num(sd, "id")) out.add(a);
        return out;
    }

    static Map<String, Long> attendanceCounts(Store st, Map<String, Object> sd, String prefix) {
        Map<String, Long> c = new TreeMap<>(Map.of("present", 0L, "absent", 0L, "late", 0L, "leave", 0L));
        for (Map<String, Object> a : attendanceOf(st, sd))
            if (str(a, "date").startsWith(prefix)) c.merge(str(a, "status"), 1L, Long::sum);
        return c;
    }

    static long percent(Map<String, Long> c) {
        long all = c.values().stream().mapToLong(Long::longValue).sum();
        return all == 0 ? 0 : Math.round(100.0 * (c.get("present") + c.get("late")) / all);
    }

    /** Average test percent of a student, or -1 with no marked test. */
    static double average(Store st, Map<String, Object> sd) {
        double sum = 0;
        int n = 0;
        for (Map<String, Object> t : TestApi.testsFor(st, sd)) {
            Map<String, Object> a = TestApi.attempt(st, t, sd);
            if (a != null && a.get("submitted_at") != null) { sum += Json.dbl(TestApi.score(t, a).get("percent"), 0); n++; }
        }
        return n == 0 ? -1 : sum / n;
    }

    /** The progress report of one student (also the parent's view and the base of the dashboard). */
    static Map<String, Object> progress(Store st, Map<String, Object> sd) {
        Map<String, Object> hw = obj("on_time", 0L, "late", 0L, "missing", 0L, "pending", 0L), asg = (Map<String, Object>) Json.copy(hw);
        long now = System.currentTimeMillis();
        List<Object> weekly = new ArrayList<>();
        LocalDate monday = LocalDate.now(Store.ZONE).with(java.time.DayOfWeek.MONDAY);
        for (int w = 3; w >= 0; w--) weekly.add(obj("week_start", monday.minusWeeks(w).toString(), "total", 0L, "done", 0L));
        for (Map<String, Object> h : homeworkFor(st, sd)) {
            Map<String, Object> d = doneBy(h, sd), box = "assignment".equals(h.get("kind")) ? asg : hw;
            long due = Store.at(str(h, "due_at"));
            String k = d != null ? (Store.at(str(d, "at")) <= due ? "on_time" : "late") : due < now ? "missing" : "pending";
            box.merge(k, 1L, (a, b) -> (long) a + (long) b);
            for (Object w : weekly) {
                long start = Store.at(str(map(w), "week_start"));
                if (due >= start && due < start + 7 * DAY) {
                    map(w).merge("total", 1L, (a, b) -> (long) a + (long) b);
                    if (d != null) map(w).merge("done", 1L, (a, b) -> (long) a + (long) b);
                }
            }
        }
        List<Object> series = new ArrayList<>();
        long missed = 0;
        for (Map<String, Object> t : TestApi.testsFor(st, sd)) {
            Map<String, Object> a = TestApi.attempt(st, t, sd);
            if (a != null && a.get("submitted_at") != null) {
                Map<String, Object> sc = TestApi.score(t, a);
                series.add(obj("title", t.get("title"), "date", str(a, "submitted_at").substring(0, 10), "percent", sc.get("percent"),
                        "obtained", sc.get("score"), "max", sc.get("total")));
            } else if (Store.at(str(t, "closes_at")) < now) missed++;
        }
        double avg = average(st, sd);
        Map<String, Long> att = attendanceCounts(st, sd, "");
        List<Object> months = new ArrayList<>();
        for (int m = 2; m >= 0; m--) {
            String ym = YearMonth.now(Store.ZONE).minusMonths(m).toString();
            Map<String, Long> c = attendanceCounts(st, sd, ym);
            if (c.values().stream().mapToLong(Long::longValue).sum() > 0) months.add(obj("month", ym, "percent", percent(c)));
        }
        List<Object> pays = new ArrayList<>();
        Map<String, Object> pay = obj("on_time", 0L, "late", 0L, "due", 0L, "next_due", null, "items", pays);
        for (Map<String, Object> p : st.rows("payments")) {
            if (num(p, "student") != num(sd, "id")) continue;
            String status = p.get("paid") == null ? "due" : Store.at(str(p, "paid")) <= Store.at(str(p, "due")) ? "on_time" : "late";
            pay.merge(status, 1L, (a, b) -> (long) a + (long) b);
            if (p.get("paid") == null && pay.get("next_due") == null) pay.put("next_due", p.get("due"));
            pays.add(obj("label", p.get("label"), "due", p.get("due"), "paid", p.get("paid"), "status", status));
        }
        long week = 0, opened = 0;
        Map<String, Long> byDay = new TreeMap<>(), byHour = new TreeMap<>(), bySubject = new TreeMap<>(), byChapter = new TreeMap<>();
        for (int d = 6; d >= 0; d--) byDay.put(Store.day(-d), 0L);
        for (Map<String, Object> w : st.rows("watch")) {
            if (num(w, "user") != num(sd, "id")) continue;
            long at = Store.at(str(w, "at"));
            Map<String, Object> l = st.row("lessons", num(w, "lesson"));
            if (at > now - 7 * DAY) week += num(w, "seconds");
            byDay.computeIfPresent(str(w, "at").substring(0, 10), (k, v) -> v + num(w, "seconds"));
            byHour.merge(String.valueOf(java.time.Instant.ofEpochMilli(at).atZone(Store.ZONE).getHour()), num(w, "seconds"), Long::sum);
            if (l != null) {
                bySubject.merge(subjectName(st, l), num(w, "seconds"), Long::sum);
                byChapter.merge(str(l, "chapter_name"), num(w, "seconds"), Long::sum);
            }
        }
        for (Map<String, Object> l : st.rows("lessons")) if (list(l, "opened_by").contains(sd.get("id"))) opened++;
        List<Object> dayRows = new ArrayList<>(), hourRows = new ArrayList<>(), subRows = new ArrayList<>(), chRows = new ArrayList<>();
        byDay.forEach((k, v) -> dayRows.add(obj("date", k, "label", LocalDate.parse(k).getDayOfWeek().toString().substring(0, 3), "seconds", v)));
        byHour.forEach((k, v) -> hourRows.add(obj("hour", Long.parseLong(k), "seconds", v)));
        bySubject.forEach((k, v) -> subRows.add(obj("subject", k, "seconds", v)));
        byChapter.forEach((k, v) -> chRows.add(obj("chapter", k, "seconds", v)));
        Map<String, Object> adm = map(sd, "admission");
        return obj("student", obj("id", sd.get("id"), "name", sd.get("name"), "class", sd.get("class")),
                "homework", hw, "assignments", asg, "weekly", weekly,
                "tests", obj("series", series, "average", avg < 0 ? null : Math.round(avg), "missed", missed),
                "attendance", obj("present", att.get("present"), "absent", att.get("absent"), "late", att.get("late"), "months", months),
                "payments", pay,
                "admission", obj("date", adm.get("date"), "class", adm.get("class"), "batch", st.batchName(num(sd, "batch"))),
                "virtual_class", obj("watch_minutes_week", week / 60, "minutes_week", week / 60, "lessons_opened", opened,
                        "time", obj("by_day", dayRows, "by_hour", hourRows, "by_subject", subRows, "by_chapter", chRows)));
    }

    static String grade(double p) {
        return p >= 90 ? "A+" : p >= 80 ? "A" : p >= 70 ? "B+" : p >= 60 ? "B" : p >= 50 ? "C+" : p >= 40 ? "C" : "D";
    }

    private static boolean active(Map<String, Object> l) {
        return Set.of("requested", "approved", "borrowed").contains(str(l, "status"));
    }

    private static Map<String, Object> loanRow(Store st, Map<String, Object> l, Map<String, Object> rules) {
        Map<String, Object> book = st.row("books", num(l, "book"));
        long late = 0;
        if ("borrowed".equals(l.get("status")) && !str(l, "due_at").isEmpty())
            late = Math.max(0, (Store.at(Store.today()) - Store.at(str(l, "due_at"))) / DAY);
        String status = str(l, "status");
        return obj("id", l.get("id"), "book_id", l.get("book"), "book_title", book == null ? "" : book.get("title"), "status", status,
                "status_label", status.substring(0, 1).toUpperCase() + status.substring(1), "due_at", l.get("due_at"),
                "returned_at", l.get("returned_at"), "days_late", late,
                "fine", late * num(rules, "fine_per_day") + num(l, "fine"), "damage_charge", num(l, "damage_charge"),
                "fine_paid", bool(l, "fine_paid"), "on_fee_bill", bool(l, "on_fee_bill"), "note", str(l, "note"));
    }

    private static void dated(List<Object> items, String month, String when, Map<String, Object> ev) {
        if (when.length() < 10 || !when.startsWith(month)) return;
        ev.put("date", when.substring(0, 10));
        items.add(ev);
    }

    private static String hhmm(String iso) { return iso.length() >= 16 ? iso.substring(11, 16) : ""; }

    /** Classes a user may look at: own, children's, or the teacher's groups' (all for admin). */
    static List<String> classesOf(Store st, Req r, Map<String, Object> u) {
        Set<String> out = new LinkedHashSet<>();
        if (st.is(u, "student")) out.add(str(u, "class"));
        else if (st.is(u, "parent")) for (Object k : list(u, "children")) { Map<String, Object> c = st.user(num(k, 0)); if (c != null) out.add(str(c, "class")); }
        else for (long b : st.batchesOf(u)) out.add(str(st.row("batches", b), "class"));
        return new ArrayList<>(out);
    }

    /** The class a page shows: the student's, the chosen child's, or a staff member's ?class= (403 when not theirs). */
    private static String pickClass(Req r, Map<String, Object> u, List<String> classes) {
        Store st = r.st;
        if (st.is(u, "student")) return str(u, "class");
        if (st.is(u, "parent")) return str(st.studentFor(r, u), "class");
        String want = r.q("class").replaceAll("(?i)^class\\s*", "");
        if (want.isEmpty()) return classes.isEmpty() ? "" : classes.get(0);
        if (!classes.contains(want)) throw halt(403, "You do not teach that class.");
        return want;
    }

    static String lessonClass(Store st, Map<String, Object> l) {
        Map<String, Object> sub = st.row("vc_subjects", num(l, "subject"));
        return sub == null ? "" : str(sub, "class");
    }

    static String subjectName(Store st, Map<String, Object> l) {
        Map<String, Object> sub = st.row("vc_subjects", num(l, "subject"));
        return sub == null ? "" : str(sub, "name");
    }

    private static Map<String, Object> card(Map<String, Object> l) {
        return obj("id", l.get("id"), "kind", l.get("kind"), "title", l.get("title"), "description", l.get("description"),
                "thumb_url", HOST + "/media/vc/" + l.get("id") + ".png", "duration_sec", num(l, "duration_sec"),
                "is_new", Store.at(str(l, "created_at")) > System.currentTimeMillis() - 3 * DAY,
                "locked", bool(l, "premium"));
    }

    private static Map<String, Object> feeDue(Store st, Map<String, Object> sd) {
        for (Map<String, Object> p : st.rows("payments"))
            if (num(p, "student") == num(sd, "id") && p.get("paid") == null)
                return obj("title", p.get("label"), "amount", p.get("amount"), "due_date", p.get("due"));
        return null;
    }

    private static Map<String, Object> postCard(Map<String, Object> p) {
        return obj("slug", p.get("slug"), "url", HOST + "/blog/" + p.get("slug"), "title", p.get("title"),
                "image", HOST + "/media/blog/" + p.get("slug") + ".png", "category", p.get("category"),
                "date", p.get("date"));
    }

    private static final Map<String, byte[]> PNGS = new java.util.concurrent.ConcurrentHashMap<>();

    /** A small gradient PNG whose colours follow the name, so each picture looks different. */
    static byte[] png(String name) {
        return PNGS.computeIfAbsent(name, n -> {
            try {
                int h = n.hashCode();
                BufferedImage img = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = img.createGraphics();
                g.setPaint(new GradientPaint(0, 0, Color.getHSBColor((h & 255) / 255f, 0.55f, 0.9f),
                        160, 100, Color.getHSBColor(((h >> 8) & 255) / 255f, 0.6f, 0.6f)));
                g.fillRect(0, 0, 160, 100);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                return out.toByteArray();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
