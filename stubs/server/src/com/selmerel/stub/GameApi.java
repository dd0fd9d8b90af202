/*
 * Stand-in for the school's API server (tests and the start command): online chess between two
 * accounts (new game, join by code, polling, moves, resign), the classmate lobby and duels
 * (presence, invite, accept, answer) and the solo class-test game. Seeded "bot" classmates are
 * always online, accept invites at once and answer their side of a duel by themselves.
 */
package com.selmerel.stub;

import java.util.*;

import static com.selmerel.stub.Json.*;
import static com.selmerel.stub.SchoolServer.*;

final class GameApi {
    private GameApi() {}

    private static final String START = "rnbqkbnrpppppppp" + " ".repeat(32) + "PPPPPPPPRNBQKBNR";
    private static final long INVITE_MS = 120_000, ONLINE_MS = 60_000;
    private static final Random RANDOM = new Random();

    static void routes(SchoolServer s) {
        Store st = s.store;

        // ---- online chess; board[0] is a8, board[63] is h1, upper case white ----
        s.on("POST", "/api/app/chess/new", r -> {
            Map<String, Object> u = r.user();
            for (Map<String, Object> g : st.rows("chess"))
                if (num(g, "white") == num(u, "id") && "waiting".equals(g.get("status"))) g.putAll(obj("status", "ended", "reason", "abandoned"));
            List<Object> board = new ArrayList<>();
            for (char c : START.toCharArray()) board.add(c == ' ' ? "" : String.valueOf(c));
            Map<String, Object> g = st.add("chess", obj("code", code(st), "white", u.get("id"), "black", 0L, "board", board, "turn", "w",
                    "moves", 0L, "status", "waiting", "updated_at", Store.iso(Store.now())));
            return created(chess(st, g, u));
        });

        s.on("POST", "/api/app/chess/join", r -> {
            Map<String, Object> u = r.user();
            String code = str(r.json(), "code").trim().toUpperCase();
            for (Map<String, Object> g : st.rows("chess")) {
                if (!code.equals(g.get("code")) || "ended".equals(g.get("status"))) continue;
                if (num(g, "white") == num(u, "id")) throw halt(422, "That is your own game. Send the code to a friend.");
                if (num(g, "black") != 0 && num(g, "black") != num(u, "id")) throw halt(409, "Two players are already in that game.");
                g.putAll(obj("black", u.get("id"), "status", "playing", "updated_at", Store.iso(Store.now())));
                return chess(st, g, u);
            }
            throw halt(404, "No game with that code. Check it with your friend.");
        });

        s.on("GET", "/api/app/chess/{id}", r -> chess(st, game(st, r.user(), r.id(1)), r.user()));

        s.on("POST", "/api/app/chess/{id}/move", r -> {
            Map<String, Object> u = r.user(), g = game(st, u, r.id(1)), b = r.json();
            String you = side(g, u);
            if (!"playing".equals(g.get("status"))) throw halt(409, "The game is not being played.");
            if (!you.equals(g.get("turn"))) throw halt(409, "It is not your turn.");
            int from = square(str(b, "from")), to = square(str(b, "to"));
            List<Object> board = list(g, "board");
            String p = String.valueOf(board.get(from)), q = String.valueOf(board.get(to));
            if (p.isEmpty() || Character.isUpperCase(p.charAt(0)) != you.equals("w")) throw invalid("from", "That is not your piece.");
            if (!q.isEmpty() && Character.isUpperCase(q.charAt(0)) == you.equals("w")) throw invalid("to", "You cannot take your own piece.");
            if (from == to) throw invalid("to", "Pick another square.");
            char k = Character.toLowerCase(p.charAt(0));
            if (k == 'k' && Math.abs(to - from) == 2) { // castling moves the rook too
                int rookFrom = to > from ? from + 3 : from - 4, rookTo = to > from ? from + 1 : from - 1;
                board.set(rookTo, board.get(rookFrom));
                board.set(rookFrom, "");
            }
            if (k == 'p' && q.isEmpty() && (to - from) % 8 != 0) board.set(from - from % 8 + to % 8, ""); // en passant
            if (k == 'p' && (to / 8 == 0 || to / 8 == 7)) {
                String promo = str(b, "promotion").isEmpty() ? "q" : str(b, "promotion").substring(0, 1).toLowerCase();
                p = you.equals("w") ? promo.toUpperCase() : promo;
            }
            board.set(to, p);
            board.set(from, "");
            g.putAll(obj("moves", num(g, "moves") + 1, "turn", you.equals("w") ? "b" : "w",
                    "last_move", obj("from", str(b, "from"), "to", str(b, "to")), "updated_at", Store.iso(Store.now())));
            if ("checkmate".equals(b.get("end"))) g.putAll(obj("status", "ended", "winner", you, "reason", "checkmate"));
            if ("stalemate".equals(b.get("end"))) g.putAll(obj("status", "ended", "winner", "draw", "reason", "stalemate"));
            return chess(st, g, u);
        });

        s.on("POST", "/api/app/chess/{id}/resign", r -> {
            Map<String, Object> u = r.user(), g = game(st, u, r.id(1));
            if (!"ended".equals(g.get("status")))
                g.putAll(obj("status", "ended", "winner", "waiting".equals(g.get("status")) ? null : side(g, u).equals("w") ? "b" : "w",
                        "reason", "resigned", "updated_at", Store.iso(Store.now())));
            return chess(st, g, u);
        });

        // ---- classmates: lobby and duels ----
        s.on("POST", "/api/app/games/presence", r -> {
            Map<String, Object> u = r.as("student");
            seen(st, u);
            List<Object> invites = new ArrayList<>(), online = new ArrayList<>();
            for (Map<String, Object> d : st.rows("duels")) {
                expire(d);
                if (num(d, "to") == num(u, "id") && "invited".equals(d.get("status")))
                    invites.add(obj("match_id", d.get("id"), "from", obj("id", d.get("from"), "name", st.userName(num(d, "from")))));
            }
            for (Map<String, Object> m : st.rows("users"))
                if (m != u && st.is(m, "student") && str(m, "class").equals(str(u, "class")) && online(st, m))
                    online.add(obj("id", m.get("id"), "name", m.get("name"), "grade", "Class " + m.get("class")));
            return obj("invites", invites, "online", online, "poll_seconds", 15L);
        });

        s.on("POST", "/api/app/games/duels", r -> {
            Map<String, Object> u = r.as("student"), b = r.json(), o = st.user(num(b.get("opponent_id"), -1));
            seen(st, u);
            if (o == null || !st.is(o, "student") || !str(o, "class").equals(str(u, "class")) || o == u)
                throw invalid("opponent_id", "Pick a classmate from the list.");
            if (!online(st, o)) throw halt(409, o.get("name") + " is not online any more.");
            long count = Math.max(3, Math.min(10, num(b.get("count"), 7)));
            List<Map<String, Object>> bank = new ArrayList<>();
            for (Map<String, Object> q : st.rows("bank")) if (str(q, "class").equals(str(u, "class"))) bank.add(q);
            if (bank.size() < count) throw halt(422, "Not enough shared questions yet.");
            Collections.shuffle(bank, RANDOM);
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> q : bank.subList(0, (int) count)) ids.add(q.get("id"));
            Map<String, Object> d = st.add("duels", obj("from", u.get("id"), "to", o.get("id"), "status", "invited", "questions", ids,
                    "answers", obj(), "created_at", Store.iso(Store.now())));
            if (bool(o, "bot")) play(st, d);
            return created(obj("match", duel(st, d, u)));
        });

        s.on("GET", "/api/app/games/duels/{id}", r -> {
            Map<String, Object> u = r.as("student"), d = duelOf(st, u, r.id(1));
            seen(st, u);
            return obj("match", duel(st, d, u));
        });

        s.on("POST", "/api/app/games/duels/{id}/accept", r -> {
            Map<String, Object> u = r.as("student"), d = duelOf(st, u, r.id(1));
            expire(d);
            if (num(d, "to") != num(u, "id") || !"invited".equals(d.get("status"))) throw halt(410, "That invite has expired.");
            play(st, d);
            return obj("match", duel(st, d, u));
        });

        s.on("POST", "/api/app/games/duels/{id}/answer", r -> {
            Map<String, Object> u = r.as("student"), d = duelOf(st, u, r.id(1)), b = r.json();
            seen(st, u);
            if (!"playing".equals(d.get("status"))) throw halt(409, "This match is not being played.");
            Map<String, Object> q = st.row("bank", num(b.get("question_id"), -1));
            if (q == null || !list(d, "questions").contains(q.get("id"))) throw invalid("question_id", "That question is not in this match.");
            Map<String, Object> mine = map(map(d, "answers"), String.valueOf(u.get("id")));
            if (mine.containsKey(str(q, "id"))) throw halt(409, "You already answered that one.");
            boolean correct = correctText(q).equals(str(b, "option"));
            mine.put(str(q, "id"), obj("option", str(b, "option"), "correct", correct, "at", Store.iso(Store.now())));
            return obj("correct", correct, "correct_option", correctText(q), "match", duel(st, d, u));
        });

        // ---- solo class-test game ----
        s.on("GET", "/api/app/games/solo", r -> {
            Map<String, Object> u = r.as("student");
            // One row per batch of the student: its subject and how many of its class's questions there are.
            List<Object> out = new ArrayList<>();
            Map<String, Object> b = st.row("batches", num(u, "batch"));
            if (b != null) {
                long n = 0;
                for (Map<String, Object> q : st.rows("bank")) if (str(q, "class").equals(str(b, "class")) && str(q, "subject").equals(str(b, "subject"))) n++;
                out.add(obj("subject", b.get("subject"), "name", b.get("name"), "questions", n, "batch_id", b.get("id"), "grade", b.get("name")));
            }
            return obj("subjects", out);
        });

        s.on("POST", "/api/app/games/solo", r -> {
            Map<String, Object> u = r.as("student");
            // The app sends {batch_id}: the batch's class and subject pick the questions.
            Map<String, Object> b = st.row("batches", num(r.json(), "batch_id"));
            String subject = b != null ? str(b, "subject") : str(r.json(), "subject"), grade = b != null ? str(b, "class") : str(u, "class");
            List<Map<String, Object>> bank = new ArrayList<>();
            for (Map<String, Object> q : st.rows("bank"))
                if (str(q, "class").equals(grade) && (subject.isEmpty() || subject.equals(q.get("subject")))) bank.add(q);
            if (bank.size() < 3) throw halt(422, "Not enough questions in this subject yet.");
            Collections.shuffle(bank, RANDOM);
            List<Object> ids = new ArrayList<>(), qs = new ArrayList<>();
            for (Map<String, Object> q : bank.subList(0, Math.min(10, bank.size()))) {
                ids.add(q.get("id"));
                qs.add(question(q));
            }
            Map<String, Object> g = st.add("solo", obj("student", u.get("id"), "subject", subject, "questions", ids, "answers", obj(), "score", 0L));
            return created(obj("game_id", g.get("id"), "subject", subject.isEmpty() ? "Mixed" : subject, "questions", qs));
        });

        s.on("POST", "/api/app/games/solo/{id}/answer", r -> {
            Map<String, Object> u = r.as("student"), g = solo(st, u, r.id(1)), b = r.json();
            if (g.get("finished_at") != null) throw halt(409, "This game is over.");
            Map<String, Object> q = st.row("bank", num(b.get("question_id"), -1));
            if (q == null || !list(g, "questions").contains(q.get("id"))) throw invalid("question_id", "That question is not in this game.");
            if (map(g, "answers").containsKey(str(q, "id"))) throw halt(409, "You already answered that one.");
            boolean correct = correctText(q).equals(str(b, "option"));
            map(g, "answers").put(str(q, "id"), correct);
            if (correct) g.put("score", num(g, "score") + 1);
            return obj("correct", correct, "correct_option", correctText(q), "score", g.get("score"));
        });

        s.on("POST", "/api/app/games/solo/{id}/finish", r -> {
            Map<String, Object> g = solo(st, r.as("student"), r.id(1));
            if (g.get("finished_at") == null) g.put("finished_at", Store.iso(Store.now()));
            long max = list(g, "questions").size();
            return obj("score", g.get("score"), "max", max, "percent", max == 0 ? 0L : Math.round(100.0 * num(g, "score") / max));
        });
    }

    // ---- helpers ----

    static String lastSeen(Store st, long user) {
        Object v = map(st.db, "presence").get(String.valueOf(user));
        return v == null ? null : v.toString();
    }

    static void seen(Store st, Map<String, Object> u) { map(st.db, "presence").put(String.valueOf(u.get("id")), Store.iso(Store.now())); }

    private static boolean online(Store st, Map<String, Object> u) {
        String at = lastSeen(st, num(u, "id"));
        return bool(u, "bot") || (at != null && Store.at(at) > System.currentTimeMillis() - ONLINE_MS);
    }

    private static String code(Store st) {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(letters.charAt(RANDOM.nextInt(letters.length())));
            if (st.rows("chess").stream().noneMatch(g -> b.toString().equals(g.get("code")))) return b.toString();
        }
    }

    private static Map<String, Object> game(Store st, Map<String, Object> u, long id) {
        Map<String, Object> g = st.need("chess", id);
        if (num(g, "white") != num(u, "id") && num(g, "black") != num(u, "id")) throw halt(403, "You are not playing in this game.");
        if ("waiting".equals(g.get("status")) && Store.at(str(g, "updated_at")) < System.currentTimeMillis() - 1_800_000)
            throw halt(410, "This game has expired.");
        return g;
    }

    private static String side(Map<String, Object> g, Map<String, Object> u) { return num(g, "white") == num(u, "id") ? "w" : "b"; }

    private static int square(String name) {
        if (!name.matches("[a-h][1-8]")) throw invalid("from", "Squares look like e2.");
        return (8 - (name.charAt(1) - '0')) * 8 + (name.charAt(0) - 'a');
    }

    private static Map<String, Object> chess(Store st, Map<String, Object> g, Map<String, Object> u) {
        return obj("id", String.valueOf(g.get("id")), "code", g.get("code"), "board", Json.copy(g.get("board")), "moves", g.get("moves"),
                "status", g.get("status"), "turn", g.get("turn"), "you", side(g, u), "last_move", Json.copy(g.get("last_move")),
                "white", st.userName(num(g, "white")), "black", st.userName(num(g, "black")), "winner", g.get("winner"), "reason", g.get("reason"));
    }

    private static Map<String, Object> duelOf(Store st, Map<String, Object> u, long id) {
        Map<String, Object> d = st.need("duels", id);
        if (num(d, "from") != num(u, "id") && num(d, "to") != num(u, "id")) throw notFound();
        return d;
    }

    private static void expire(Map<String, Object> d) {
        if ("invited".equals(d.get("status")) && Store.at(str(d, "created_at")) < System.currentTimeMillis() - INVITE_MS) d.put("status", "expired");
    }

    /** Starts a match; a bot's answers are filled in at once (every third one wrong). */
    private static void play(Store st, Map<String, Object> d) {
        d.putAll(obj("status", "playing", "started_at", Store.iso(Store.now())));
        for (String side : new String[]{"from", "to"}) {
            Map<String, Object> who = st.user(num(d, side));
            if (who == null || !bool(who, "bot")) continue;
            Map<String, Object> mine = map(map(d, "answers"), String.valueOf(who.get("id")));
            int i = 0;
            for (Object id : list(d, "questions")) {
                Map<String, Object> q = st.row("bank", num(id, 0));
                boolean right = i++ % 3 != 2;
                String wrong = list(q, "options").stream().map(String::valueOf).filter(o -> !o.equals(correctText(q))).findFirst().orElse("");
                mine.put(str(q, "id"), obj("option", right ? correctText(q) : wrong, "correct", right, "at", Store.iso(Store.now())));
            }
        }
    }

    /** The match as one player sees it; finished once both have answered all (or the other stopped for a minute). */
    private static Map<String, Object> duel(Store st, Map<String, Object> d, Map<String, Object> u) {
        expire(d);
        long me = num(u, "id"), other = num(d, "from") == me ? num(d, "to") : num(d, "from");
        Map<String, Object> mine = map(map(d, "answers"), String.valueOf(me)), theirs = map(map(d, "answers"), String.valueOf(other));
        int n = list(d, "questions").size();
        String theirLast = theirs.values().stream().map(a -> str(map(a), "at")).max(String::compareTo).orElse(str(d, "started_at"));
        if ("playing".equals(d.get("status")) && mine.size() == n
                && (theirs.size() == n || Store.at(theirLast) < System.currentTimeMillis() - ONLINE_MS)) d.put("status", "finished");
        long my = mine.values().stream().filter(a -> bool(map(a), "correct")).count();
        long their = theirs.values().stream().filter(a -> bool(map(a), "correct")).count();
        List<Object> qs = new ArrayList<>();
        for (Object id : list(d, "questions")) qs.add(question(st.row("bank", num(id, 0))));
        return obj("match_id", d.get("id"), "status", d.get("status"), "opponent", obj("name", st.userName(other)),
                "you_score", my, "opponent_score", their, "questions", qs, "answered", new ArrayList<>(mine.keySet()));
    }

    private static Map<String, Object> solo(Store st, Map<String, Object> u, long id) {
        Map<String, Object> g = st.need("solo", id);
        if (num(g, "student") != num(u, "id")) throw notFound();
        return g;
    }

    private static Map<String, Object> question(Map<String, Object> q) {
        return obj("id", q.get("id"), "question", q.get("q"), "options", Json.copy(q.get("options")));
    }

    static String correctText(Map<String, Object> q) {
        List<Object> o = list(q, "options");
        int a = (int) num(q, "answer");
        return a >= 0 && a < o.size() ? String.valueOf(o.get(a)) : "";
    }
}
