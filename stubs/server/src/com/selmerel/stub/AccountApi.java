/*
 * Stand-in for the school's API server (tests and the start command): sign-in, two-step code,
 * sessions, the profile (me), join codes, passwords, email codes, linked children, avatars,
 * alerts, backup, reports, terms, the app-version file and the Premium unlock, which always
 * refuses (Premium is a purchase the stand-in never grants).
 */
package com.selmerel.stub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;

import static com.selmerel.stub.Json.*;
import static com.selmerel.stub.SchoolServer.*;

@SuppressWarnings("unchecked")
final class AccountApi {
    private AccountApi() {}

    static final String HOST = "https://school.example";
    private static final long MIN = 60_000;

    static void routes(SchoolServer s) {
        Store st = s.store;

        s.on("POST", "/api/app/login", r -> {
            Map<String, Object> b = r.json();
            String login = str(b, "login").trim(), pw = str(b, "password");
            if (login.isEmpty()) throw invalid("login", "Enter your email or mobile number.");
            if (pw.isEmpty()) throw invalid("password", "Enter your password.");
            Map<String, Object> u = findLogin(st, login);
            if (u == null || !pw.equals(str(u, "password"))) {
                if (!st.allow("login:" + login.toLowerCase(), 5, 10 * MIN))
                    throw halt(429, "Too many tries. Wait a few minutes and try again.");
                throw new Halt(401, obj("ok", false, "message", "Email or password is wrong."));
            }
            if (!str(u, "two_factor").isEmpty()) {
                session(r, u, true, bool(b, "remember"));
                return obj("ok", false, "two_factor", true, "message", "Enter the 6-digit code from your authenticator app.");
            }
            return signIn(r, st, u, bool(b, "remember"), "Signed in.");
        });

        s.on("POST", "/api/app/login/two-factor", r -> {
            Store.Session ses = r.session();
            if (ses == null || !ses.pending) throw halt(401, "Your sign-in timed out. Enter your password again.");
            String code = str(r.json(), "code").replace(" ", "");
            Map<String, Object> u = st.user(ses.user);
            if (u == null) throw halt(401, "Sign in again.");
            // The code is compared with a fixed value stored on the account, so the same code
            // passes on every try, unlike a code from an authenticator app, which changes every 30
            // seconds as the message says.
            if (code.length() < 6 || !code.equals(str(u, "two_factor")))
                throw invalid("code", "That code is not right. Codes change every 30 seconds.");
            st.sessions.remove(ses.token);
            return signIn(r, st, u, true, "Signed in.");
        });

        s.on("POST", "/api/app/logout", r -> {
            Store.Session ses = r.session();
            if (ses != null) st.sessions.remove(ses.token);
            r.cookie(SchoolServer.SESSION_COOKIE, "", true, 0);
            return obj("ok", true, "message", "Signed out.");
        });

        s.on("GET", "/api/app/me", r -> {
            Map<String, Object> u = r.user();
            GameApi.seen(st, u);
            return me(st, u);
        });

        s.on("POST", "/api/app/password", r -> {
            Map<String, Object> u = r.user(), b = r.json();
            String cur = either(b, "current_password", "current"), nw = either(b, "password", "new");
            String conf = either(b, "password_confirmation", "new_confirmation");
            if (!cur.equals(str(u, "password"))) throw invalid("current_password", "Your current password is not right.");
            if (nw.length() < 8) throw invalid("password", "The new password needs at least 8 characters.");
            if (!nw.equals(conf)) throw invalid("password_confirmation", "The two new passwords do not match.");
            if (nw.equals(cur)) throw invalid("password", "Choose a password different from the current one.");
            u.put("password", nw);
            u.remove("must_change_password");
            return obj("ok", true, "message", "Password changed.");
        });

        s.on("POST", "/api/app/password/forgot", r -> {
            String login = str(r.json(), "login").trim();
            if (login.isEmpty()) throw invalid("login", "Enter your email or mobile number.");
            if (!st.allow("forgot:" + login.toLowerCase(), 3, 60 * MIN)) throw halt(429, "Too many requests. Try again in an hour.");
            // No email is sent and no reset link is made or stored here, although the reply says a
            // reset link was emailed; only the rate limit is applied.
            return obj("ok", true, "message", "If an account matches, we have emailed a reset link. You can also call the office.");
        });

        s.on("POST", "/api/app/join/check", r -> {
            Map<String, Object> c = joinCode(st, str(r.json(), "code"));
            return obj("ok", true, "code", c.get("code"), "role", c.get("role"), "describe", c.get("describe"),
                    "needs", Json.copy(list(c, "needs")), "email_code_required", bool(c, "email_code_required"));
        });

        s.on("POST", "/api/app/join/email-code", r -> {
            Map<String, Object> b = r.json();
            joinCode(st, str(b, "code"));
            String email = str(b, "email").trim().toLowerCase();
            checkEmail(st, email);
            if (!st.allow("mail:" + email, 1, MIN)) throw halt(429, "Wait a minute before asking for another code.");
            st.add("sent_codes", obj("email", email, "code", str(st.db, "email_code"), "at", Store.iso(Store.now())));
            return obj("ok", true, "skip_allowed", false, "message", "Code sent to " + email + ".");
        });

        s.on("POST", "/api/app/join", r -> {
            Map<String, Object> b = r.json();
            Map<String, Object> c = joinCode(st, str(b, "code"));
            String name = str(b, "name").trim(), email = str(b, "email").trim().toLowerCase();
            String phone = str(b, "phone").replaceAll("\\D", ""), pw = str(b, "password");
            if (name.length() < 2) throw invalid("name", "Enter your full name.");
            checkEmail(st, email);
            if (phone.length() < 9) throw invalid("phone", "Enter a mobile number of at least 9 digits.");
            if (pw.length() < 8) throw invalid("password", "The password needs at least 8 characters.");
            if (!pw.equals(str(b, "password_confirmation"))) throw invalid("password_confirmation", "The two passwords do not match.");
            if (!bool(b, "agree")) throw invalid("agree", "Please accept the terms to continue.");
            for (Object need : list(c, "needs"))
                if (!"email_code".equals(need) && str(b, (String) need).trim().isEmpty())
                    throw invalid((String) need, "Please fill in your " + need + ".");
            boolean verified = false;
            if (bool(c, "email_code_required") || !str(b, "email_code").isEmpty()) {
                boolean sent = st.rows("sent_codes").stream().anyMatch(x -> email.equals(x.get("email")));
                if (!sent || !str(b, "email_code").trim().equals(str(st.db, "email_code")))
                    throw invalid("email_code", "The code sent to your email is not right.");
                verified = true;
            }
            Map<String, Object> u = st.add("users", obj("role", c.get("role"), "name", name, "email", email,
                    "phone", phone, "password", pw, "avatar", "", "verified", verified,
                    "school", str(b, "school"), "relation", str(b, "relation"), "stream", str(b, "stream")));
            if (c.containsKey("batch")) { u.put("batch", c.get("batch")); u.put("class", c.get("class")); }
            if (c.containsKey("child")) u.put("children", arr(c.get("child")));
            if (c.containsKey("batches")) u.put("batches", Json.copy(c.get("batches")));
            c.put("used_by", u.get("id"));
            Map<String, Object> res = signIn(r, st, u, true, "Welcome! Your account is ready.");
            return created(res);
        });

        s.on("POST", "/api/app/email/verify-resend", r -> {
            Map<String, Object> u = r.user();
            if (bool(u, "verified")) throw halt(422, "Your email is already verified.");
            if (!st.allow("verify:" + u.get("id"), 3, 10 * MIN)) throw halt(429, "Wait a few minutes before asking again.");
            u.put("email_code_sent", true);
            return obj("ok", true, "message", "We sent a code to " + str(u, "email") + ".");
        });

        s.on("POST", "/api/app/email/confirm", r -> {
            Map<String, Object> u = r.user();
            String code = str(r.json(), "code").trim();
            if (code.length() < 4) throw invalid("code", "Enter the code from the email.");
            if (!code.equals(str(st.db, "email_code")))
                throw new Halt(422, obj("ok", false, "email_verified", false, "message", "That code is not right. Use the latest email."));
            u.put("verified", true);
            return obj("ok", true, "email_verified", true, "message", "Email verified.");
        });

        s.on("POST", "/api/app/children/add", r -> {
            Map<String, Object> u = r.as("parent");
            String code = str(r.json(), "code").trim().toUpperCase();
            Map<String, Object> kid = null;
            for (Map<String, Object> x : st.rows("users"))
                if (!code.isEmpty() && code.equals(str(x, "link_code"))) kid = x;
            if (kid == null) throw new Halt(422, obj("ok", false, "message", "That code did not work. Check it on your child's account."));
            List<Object> kids = list(u, "children");
            for (Object k : kids)
                if (num(k, 0) == num(kid, "id")) throw new Halt(422, obj("ok", false, "message", str(kid, "name") + " is already linked."));
            kids.add(kid.get("id"));
            return obj("ok", true, "message", str(kid, "name") + " is now linked to your account.",
                    "child", obj("id", kid.get("id"), "name", kid.get("name")));
        });

        s.on("POST", "/api/app/account/delete", r -> {
            Map<String, Object> u = r.user();
            if (!"DELETE".equals(str(r.json(), "confirm"))) throw invalid("confirm", "Type DELETE to confirm.");
            if (st.is(u, "admin")) throw halt(403, "Admin accounts are closed by the office.");
            st.rows("users").remove(u);
            st.sessions.values().removeIf(x -> x.user == num(u, "id"));
            r.cookie(SchoolServer.SESSION_COOKIE, "", true, 0);
            return obj("ok", true, "message", "Your account and its data have been deleted.");
        });

        s.on("GET", "/api/app/avatars", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : st.rows("avatars")) {
                Map<String, Object> x = pick(a, "key", "label", "premium", "audience");
                x.put("image_url", HOST + "/media/avatars/" + a.get("key") + ".png");
                out.add(x);
            }
            return obj("avatars", out);
        });

        s.on("POST", "/api/app/avatar", r -> {
            Map<String, Object> u = r.user();
            String want = str(r.json(), "avatar");
            Map<String, Object> a = null;
            for (Map<String, Object> x : st.rows("avatars")) if (want.equals(x.get("key"))) a = x;
            if (a == null) throw invalid("avatar", "Pick one of the avatars.");
            if (bool(a, "premium")) throw halt(403, "This avatar comes with FEEN Premium.");
            u.put("avatar", a.get("key"));
            return obj("ok", true, "avatar", a.get("key"), "message", "Avatar updated.");
        });

        // Premium is bought at the office: the stand-in refuses every code, and me always
        // reports premium_unlocked:false.
        s.on("POST", "/api/app/unlock", r -> {
            Map<String, Object> u = r.user();
            if (!st.is(u, "student")) throw halt(403, "Premium codes are for student accounts.");
            if (!st.allow("unlock:" + u.get("id"), 5, 15 * MIN)) throw halt(429, "Too many tries. Wait 15 minutes.");
            String code = str(r.json(), "code").replace(" ", "").toUpperCase();
            if (!code.startsWith("FEEN-U-"))
                throw new Halt(422, obj("ok", false, "premium_unlocked", false, "message", "That is not a Premium code."));
            throw new Halt(422, obj("ok", false, "premium_unlocked", false,
                    "message", "This code is not valid or has already been used."));
        });

        s.on("GET", "/api/app/alerts", r -> {
            Map<String, Object> u = r.user();
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> a : alertsOf(st, u)) out.add(alertRow(a));
            return obj("alerts", out, "items", out);
        });

        s.on("POST", "/api/app/alerts/read", r -> {
            Map<String, Object> u = r.user(), b = r.json();
            long id = num(b, "id");
            for (Map<String, Object> a : alertsOf(st, u)) if (bool(b, "all") || num(a, "id") == id) a.put("read", true);
            return obj("ok", true);
        });

        s.on("GET", "/api/app/backup", r -> {
            Map<String, Object> u = r.user();
            Map<String, Object> b = map(st.db, "backups");
            Map<String, Object> mine = map(b.get(String.valueOf(u.get("id"))));
            return obj("data", mine == null ? "" : mine.get("data"), "updated_at", mine == null ? null : mine.get("at"));
        });

        s.on("POST", "/api/app/backup", r -> {
            Map<String, Object> u = r.user();
            Object data = r.json().get("data");
            String text = data instanceof String ? (String) data : data == null ? "" : Json.write(data);
            if (text.length() > 1_000_000) throw halt(413, "The backup is too large.");
            map(st.db, "backups").put(String.valueOf(u.get("id")), obj("data", text, "at", Store.iso(Store.now())));
            return obj("ok", true, "message", "Backed up.");
        });

        s.on("POST", "/api/app/report", r -> {
            Map<String, Object> b = r.json(), u = r.maybeUser();
            String topic = str(b, "topic"), msg = str(b, "message").trim();
            if (!Set.of("app", "account", "class", "fees", "other").contains(topic)) throw invalid("topic", "Pick a topic.");
            if (msg.length() < 10) throw invalid("message", "Please write at least 10 characters.");
            if (msg.length() > 2000) throw invalid("message", "Please keep it under 2000 characters.");
            String who = u != null ? "u" + u.get("id") : "c" + str(b, "contact");
            if (!st.allow("report:" + who, 3, 10 * MIN)) throw halt(429, "Too many reports. Try again later.");
            Map<String, Object> row = st.add("reports", obj("user", u == null ? null : u.get("id"), "topic", topic,
                    "message", msg, "contact", str(b, "contact"), "device", b.get("device"), "at", Store.iso(Store.now())));
            String ticket = "R-" + row.get("id");
            row.put("ticket", ticket);
            return created(obj("ok", true, "ticket", ticket, "message", "Thanks, we got it. Your reference is " + ticket + "."));
        });

        s.on("GET", "/api/app/terms", r -> Json.copy(map(st.db, "terms")));

        s.on("GET", "/downloads/app-version.json", r -> {
            Map<String, Object> v = map(st.db, "app_version");
            long code = num(v, "version_code");
            return obj("version_code", code, "version_name", v.get("version_name"), "min_version_code", v.get("min_version_code"),
                    "apk_url", HOST + "/downloads/feen-" + code + ".apk", "apk_sha256",
                    java.util.HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk(code))), "notes", v.get("notes"));
        });

        s.on("GET", "/downloads/{file}", r -> {
            long code = num(map(st.db, "app_version"), "version_code");
            if (!r.p(1).equals("feen-" + code + ".apk")) throw notFound();
            return SchoolServer.file("application/vnd.android.package-archive", apk(code));
        });
    }

    // ---- helpers ----

    static Map<String, Object> findLogin(Store st, String login) {
        String l = login.trim().toLowerCase(), digits = login.replaceAll("\\D", "");
        for (Map<String, Object> u : st.rows("users"))
            if (l.equals(str(u, "email").toLowerCase()) || (!digits.isEmpty() && digits.equals(str(u, "phone")))) return u;
        return null;
    }

    private static String either(Map<String, Object> b, String k1, String k2) {
        return !str(b, k1).isEmpty() ? str(b, k1) : str(b, k2);
    }

    private static Store.Session session(Req r, Map<String, Object> u, boolean pending, boolean remember) {
        Store.Session old = r.session();
        if (old != null) r.st.sessions.remove(old.token);
        Store.Session ses = new Store.Session(Store.token(), num(u, "id"), pending);
        r.st.sessions.put(ses.token, ses);
        r.cookie(SchoolServer.SESSION_COOKIE, ses.token, true, remember && !pending ? 30 * 24 * 3600 : -1);
        String xsrf = Store.token();
        SchoolServer.XSRF_ISSUED.add(xsrf);
        r.cookie(SchoolServer.XSRF_COOKIE, xsrf, false, -1);
        return ses;
    }

    /** Starts a full session; earlier sessions of the account end as "signed in on another device". */
    static Map<String, Object> signIn(Req r, Store st, Map<String, Object> u, boolean remember, String message) {
        Store.Session ses = session(r, u, false, remember);
        for (Store.Session x : st.sessions.values())
            if (x != ses && x.user == ses.user && !x.pending) x.ended = "other_device";
        return obj("ok", true, "message", message, "must_change_password", bool(u, "must_change_password"));
    }

    private static Map<String, Object> joinCode(Store st, String raw) {
        String code = raw.replaceAll("\\s", "").toUpperCase();
        if (code.startsWith("FEEN-U-")) throw halt(422, "That is a Premium code, not a join code.");
        for (Map<String, Object> c : st.rows("join_codes"))
            if (code.equals(str(c, "code")) && !c.containsKey("used_by")) return c;
        throw new Halt(422, obj("ok", false, "message", "This join code is wrong or already used."));
    }

    private static void checkEmail(Store st, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw invalid("email", "Enter a valid email address.");
        if (findLogin(st, email) != null) throw invalid("email", "This email already has an account. Sign in instead.");
    }

    static List<Map<String, Object>> alertsOf(Store st, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : st.rows("alerts")) if (num(a, "user") == num(u, "id")) out.add(0, a);
        return out;
    }

    static Map<String, Object> alertRow(Map<String, Object> a) {
        Map<String, Object> x = pick(a, "id", "title", "body", "from", "created_at", "read", "url");
        x.put("uid", "a" + a.get("id"));
        return x;
    }

    /** The profile the app keeps as "me". */
    static Map<String, Object> me(Store st, Map<String, Object> u) {
        String role = str(u, "role"), avatar = str(u, "avatar");
        Map<String, Object> m = obj("logged_in", true, "id", u.get("id"), "role", role, "name", u.get("name"),
                "email", u.get("email"), "avatar", avatar,
                "avatar_png_url", avatar.isEmpty() ? "" : HOST + "/media/avatars/" + avatar + ".png",
                "verified", bool(u, "verified"), "premium_unlocked", false);
        if (st.is(u, "student")) {
            m.put("class", u.get("class"));
            m.put("parent_code", u.get("link_code"));
            // A student's linked parents: those whose children hold her id.
            List<Object> parents = new ArrayList<>();
            for (Map<String, Object> p : st.rows("users"))
                if (st.is(p, "parent") && list(p, "children").stream().anyMatch(k -> num(k, 0) == num(u, "id")))
                    parents.add(obj("name", p.get("name"), "relation", p.get("relation")));
            m.put("parents", parents);
        }
        List<Object> kids = new ArrayList<>();
        for (Object k : list(u, "children")) {
            Map<String, Object> c = st.user(num(k, 0));
            if (c != null) kids.add(obj("id", c.get("id"), "name", c.get("name"), "class", c.get("class")));
        }
        if (st.is(u, "parent")) m.put("children", kids);
        Map<String, Object> counts = obj("exams_due", 0L, "homework_due", 0L, "assignments_due", 0L, "to_check", 0L, "attendance_to_mark", 0L);
        List<Map<String, Object>> studs = new ArrayList<>();
        if (st.is(u, "student")) studs.add(u);
        for (Object k : list(u, "children")) if (st.user(num(k, 0)) != null) studs.add(st.user(num(k, 0)));
        for (Map<String, Object> sd : studs) {
            counts.merge("exams_due", TestApi.testsFor(st, sd).stream().filter(t -> !TestApi.submitted(st, t, sd)
                    && Store.at(str(t, "closes_at")) > System.currentTimeMillis()).count(), (a, b) -> (long) a + (long) b);
            for (Map<String, Object> h : PortalApi.homeworkFor(st, sd))
                if (!PortalApi.done(st, h, sd) && Store.at(str(h, "due_at")) > System.currentTimeMillis())
                    counts.merge("assignment".equals(h.get("kind")) ? "assignments_due" : "homework_due", 1L, (a, b) -> (long) a + (long) b);
        }
        if (st.is(u, "teacher", "admin")) {
            counts.put("to_check", TeacherApi.written(st, u, 0).stream().filter(w -> w.get("score") == null).count());
            counts.put("attendance_to_mark", st.batchesOf(u).stream().filter(b -> !TeacherApi.taken(st, b, Store.today())).count());
        }
        m.put("counts", counts);
        m.put("unread_messages", PortalApi.unread(st, u));
        List<Map<String, Object>> alerts = alertsOf(st, u);
        if (!alerts.isEmpty()) m.put("latest_alert", alertRow(alerts.get(0)));
        return m;
    }

    static byte[] apk(long code) {
        // Padded to 128 KiB: the app takes a download under 100,000 bytes for a broken one.
        byte[] head = ("PK stand-in APK for version " + code + " (not installable)\n").getBytes(StandardCharsets.UTF_8);
        return java.util.Arrays.copyOf(head, 128 * 1024);
    }

}
