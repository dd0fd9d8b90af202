/*
 * Runs two games inside a Games.Shell: a review round that replays wrong Self-test answers kept in
 * the "feen_prefs" preferences, and a timed arithmetic puzzle. For the review, mistakes shows an
 * intro and mistakeQ draws one question at a time. After each answer mistakeQ calls itself with
 * the next index and updated counts, and it rewrites the stored array whenever an answer is right.
 * For Number Target, make builds a puzzle that is known to be solvable. targetRound redraws the
 * whole screen after every merge of two tiles, passing along the shrinking number list, the solved
 * count and a fixed end time so the clock survives redraws. State between screens travels in
 * method arguments or the shared preferences, screens are swapped through g.setBody, and delayed
 * steps run on g.h.
 */
package com.selmerel.app;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MistakeAndTargetGames {
    /**
     * Shared random source for the numbers, pairings and operators that make chooses.
     */
    public static final Random RND = new Random();

    // ===== What you got wrong (the mistake bank) =====
    // Wrong answers from a Self-test land here. A question you then get right
    // twice is cleared; the ones you keep missing stay. Kept in the app's
    // preferences as {q, o:[], a, e:"explanation"}.
    public static JSONArray bank(Context a) {
        // Parses the "game_mistakes" string, which defaults to "[]". Any parse failure gives an
        // empty array, so callers never get null. Each call reads preferences again, so the result
        // includes the latest saved edits.
        try { return new org.json.JSONArray(a.getSharedPreferences("feen_prefs", android.content.Context.MODE_PRIVATE).getString("game_mistakes", "[]")); }
        catch (Exception e) { return new org.json.JSONArray(); }
    }

    /**
     * Entry screen for mistake review. An empty bank gets a prompt to take a Self-test. Otherwise
     * a Start button copies the bank into a list and begins at question 0.
     */
    public static void mistakes(final Games.Shell g) {
        final MainActivity a = g.c;
        final org.json.JSONArray bank = bank(a);
        LinearLayout col = Ui.column(a);
        col.setGravity(Gravity.CENTER);
        col.addView(Games.bigText(a, "\uD83D\uDD01", 56));
        // Count of questions cleared by two correct answers; it appears in the text only when
        // above zero.
        int fixed = a.getSharedPreferences("feen_prefs", android.content.Context.MODE_PRIVATE).getInt("game_mistakes_fixed", 0);
        // This path returns early, so the Start button below is never built for an empty bank.
        if (bank.length() == 0) {
            col.addView(Games.bigText(a, Ui.t(a, "No mistakes waiting", "\u0938\u091a\u094d\u092f\u093e\u0909\u0928 \u092c\u093e\u0901\u0915\u0940 \u0917\u0932\u094d\u0924\u0940 \u091b\u0948\u0928"), 22), Ui.mlp(a, 8));
            TextView t = Ui.text(a, Ui.t(a, "Take a Self-test. Every question you miss comes here, so you can beat it later.",
                    "Self-test \u0926\u093f\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u091b\u0941\u091f\u0947\u0915\u093e \u092a\u094d\u0930\u0936\u094d\u0928 \u092f\u0939\u093e\u0901 \u0906\u0909\u0901\u091b\u0928\u094d, \u092a\u091b\u093f \u091c\u093f\u0924\u094d\u0928 \u0938\u0915\u093f\u0928\u094d\u091b\u0964") + (fixed > 0 ? "\n" + Ui.t(a, "Fixed so far: ", "\u0905\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u0938\u091a\u094d\u092f\u093e\u090f\u0915\u094b: ") + fixed : ""), 15, R.color.on_surface_muted, 600);
            t.setGravity(Gravity.CENTER); col.addView(t, Ui.mlp(a, 6));
            View b = Ui.button(a, Ui.t(a, "Take a Self-test", "Self-test \u0926\u093f\u0928\u0941\u0939\u094b\u0938\u094d"), true);
            b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // The button only replaces the screen with a hint; it does not open another screen
                // itself.
                g.setBody(Ui.text(a, Ui.t(a, "Swipe to the left and open Self-test.", "प्रोफाइलर बाँया सर्नुहोस् र Self-test खोल्नुहोस्।"), 15, R.color.on_surface_muted, 600));
            }});
            col.addView(b, new LinearLayout.LayoutParams(Ui.dp(a, 240), LinearLayout.LayoutParams.WRAP_CONTENT) {{ topMargin = Ui.dp(a, 18); }});
            g.setBody(col);
            return;
        }
        col.addView(Games.bigText(a, Ui.t(a, "Beat your own mistakes", "\u0906\u092b\u094d\u0928\u0948 \u0917\u0932\u094d\u0924\u0940 \u091c\u093f\u0924\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), 22), Ui.mlp(a, 8));
        TextView d = Ui.text(a, bank.length() + Ui.t(a, " questions you missed in Self-tests. Get one right twice and it is fixed for good.",
                " \u092a\u094d\u0930\u0936\u094d\u0928 Self-test \u092e\u093e \u091b\u0941\u091f\u0947\u0915\u093e\u0964 \u0926\u0941\u0908 \u092a\u091f\u0915 \u0938\u0939\u0940 \u092d\u090f \u0938\u0927\u0948\u0902\u0915\u093e \u0932\u093e\u0917\u093f \u0938\u091a\u094d\u091a\u093f\u092f\u094b\u0964") + (fixed > 0 ? "\n" + Ui.t(a, "Fixed so far: ", "\u0905\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u0938\u091a\u094d\u092f\u093e\u090f\u0915\u094b: ") + fixed : ""), 15, R.color.on_surface_muted, 600);
        d.setGravity(Gravity.CENTER); col.addView(d, Ui.mlp(a, 6));
        View b = Ui.button(a, Ui.t(a, "Start", "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true);
        b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            List<JSONObject> qs = new ArrayList<JSONObject>();
            // Entries that are not JSON objects are skipped. The list is a snapshot, so entries
            // cleared from preferences during the round stay in it and the round covers every
            // question present at Start.
            for (int k = 0; k < bank.length(); k++) { JSONObject o = bank.optJSONObject(k); if (o != null) qs.add(o); }
            // Begins at index 0 with zero correct, zero streak and zero best streak.
            mistakeQ(g, qs, 0, 0, 0, 0);
        }});
        col.addView(b, new LinearLayout.LayoutParams(Ui.dp(a, 220), LinearLayout.LayoutParams.WRAP_CONTENT) {{ topMargin = Ui.dp(a, 18); }});
        g.setBody(col);
    }

    /**
     * Shows question idx of the snapshot and, after a tap, moves on to idx+1. done counts correct
     * answers, streak is the current run of correct answers and bestStreak is the longest run so
     * far.
     */
    public static void mistakeQ(final Games.Shell g, final List<JSONObject> bank, final int idx, final int done, final int streak, final int bestStreak) {
        final MainActivity a = g.c;
        // Past the last question, the result shows correct answers over the total, the best
        // streak, and the stored bank size. The bank is read again here, so entries cleared during
        // this round are already gone from that count.
        if (idx >= bank.size()) {
            boolean best = Games.saveBest(done, a, "mistakes");
            g.setBody(Games.result(g, done + " / " + bank.size(),
                    Ui.t(a, "Best streak ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f \u0932\u0917\u093e\u0924\u093e\u0930 ") + bestStreak + " · " + bank(a).length() + Ui.t(a, " left to fix", " \u0938\u091a\u094d\u092f\u093e\u0909\u0928 \u092c\u093e\u0901\u0915\u0940"), best, new Runnable() { public void run() { mistakes(g); } }));
            return;
        }
        final org.json.JSONObject q = bank.get(idx);
        LinearLayout col = Ui.column(a);
        LinearLayout top = Ui.row(a);
        top.addView(Ui.text(a, (idx + 1) + " / " + bank.size(), 14, R.color.on_surface_muted, 700), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The streak badge shows only from two correct answers in a row; a streak of 0 or 1 leaves
        // it blank.
        top.addView(Ui.textC(a, streak > 1 ? "🔥 " + streak : "", 15, Ui.accentText(a), 800));
        col.addView(top, Ui.mlp(a, 14));
        String ch = q.optString("ch");
        // The optional "ch" label is added only when it is non-empty.
        if (!ch.isEmpty()) col.addView(Ui.text(a, ch, 12.5f, R.color.on_surface_muted, 600), Ui.mlp(a, 8));
        col.addView(Ui.text(a, q.optString("q"), 20, R.color.on_surface, 700), Ui.mlp(a, 8));
        final org.json.JSONArray opts = q.optJSONArray("o");
        // Index of the correct option; optInt gives 0 when "a" is missing.
        final int ans = q.optInt("a");
        final java.util.ArrayList<TextView> tv = new java.util.ArrayList<TextView>();
        // One-element array so the listeners can share and change it. It is set on the first tap,
        // so any later tap on any option is ignored.
        final boolean[] locked = { false };
        // Adds one tappable view per option and appends it to tv in the same order, so each tv
        // index matches its option index.
        final Runnable build = new Runnable() { public void run() {
            LinearLayout optsCol = Ui.column(a);
            for (int i = 0; opts != null && i < opts.length(); i++) {
                TextView t = Games.option(a, opts.optString(i));
                t.setTextSize(16.5f); t.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                t.setPadding(Ui.dp(a, 18), Ui.dp(a, 14), Ui.dp(a, 18), Ui.dp(a, 14));
                optsCol.addView(t, Ui.mlp(a, 10)); tv.add(t);
            }
            col.addView(optsCol, Ui.mlp(a, 12));
        }};
        build.run();
        // Empty container under the options; it later receives the explanation card and Next
        // button after a wrong answer.
        final LinearLayout explainBox = Ui.column(a); col.addView(explainBox, Ui.mlp(a, 8));
        for (int i = 0; i < tv.size(); i++) {
            final int choice = i; final TextView view = tv.get(i);
            view.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                if (locked[0]) return; locked[0] = true;
                // Example: with three options and a=2, tapping index 2 is right. Tapping index 0
                // flashes option 0 as wrong and option 2 as right.
                boolean ok = choice == ans;
                Games.flash(view, ok);
                // The bounds check skips the second highlight when a is not a valid option index.
                if (!ok && ans < tv.size()) Games.flash(tv.get(ans), true);
                if (ok) {
                    // Stored entries are matched by question text, so every stored entry with the
                    // same text is updated together.
                    String fqq = q.optString("q");
                    org.json.JSONArray nb = new org.json.JSONArray();
                    // Rebuilds from the stored bank, not the snapshot. A match gets its "fix"
                    // count raised by one. When the count reaches 2, the entry is dropped and
                    // game_mistakes_fixed goes up by one. Example: a missing fix becomes 1 and the
                    // entry is kept; the next correct answer makes it 2 and removes it.
                    org.json.JSONArray old = bank(a);
                    for (int k = 0; k < old.length(); k++) {
                        org.json.JSONObject o = old.optJSONObject(k); if (o == null) continue;
                        if (fqq.equals(o.optString("q"))) {
                            int f = o.optInt("fix") + 1;
                            if (f >= 2) { a.getSharedPreferences("feen_prefs", android.content.Context.MODE_PRIVATE).edit().putInt("game_mistakes_fixed", a.getSharedPreferences("feen_prefs", android.content.Context.MODE_PRIVATE).getInt("game_mistakes_fixed", 0) + 1).apply(); continue; }
                            try { o.put("fix", f); } catch (Exception ignored) {}
                        }
                        nb.put(o);
                    }
                    // Saved only after a correct answer; a wrong answer leaves the stored fix
                    // counts unchanged.
                    a.getSharedPreferences("feen_prefs", android.content.Context.MODE_PRIVATE).edit().putString("game_mistakes", nb.toString()).apply();
                }
                // A wrong answer resets the streak to 0. The best streak is raised to the new
                // streak when it is larger.
                int ns = ok ? streak + 1 : 0;
                String ex = q.optString("e");
                // A wrong answer with a real explanation waits for Next; the text "null" counts as
                // no explanation. In all other cases the next question follows automatically, 650
                // ms after a right answer and 1300 ms after a wrong one.
                if (!ok && !ex.isEmpty() && !"null".equals(ex)) {
                    LinearLayout card = Ui.card(a); int pd = Ui.dp(a, 14); card.setPadding(pd, pd, pd, pd);
                    card.addView(Ui.text(a, "💡 " + ex, 14.5f, R.color.on_surface, 400));
                    explainBox.addView(card);
                    View nxt = Ui.button(a, Ui.t(a, "Next", "\u0905\u0930\u094d\u0915\u094b"), true);
                    // done is passed unchanged because this path is reached only after a wrong
                    // answer.
                    nxt.setOnClickListener(new View.OnClickListener() { public void onClick(View v2) { mistakeQ(g, bank, idx + 1, done, ns, Math.max(bestStreak, ns)); } });
                    explainBox.addView(nxt, Ui.mlp(a, 10));
                } else g.h.postDelayed(new Runnable() { public void run() { mistakeQ(g, bank, idx + 1, done + (ok ? 1 : 0), ns, Math.max(bestStreak, ns)); } }, ok ? 650 : 1300);
            }});
        }
        // A ScrollView keeps long questions and explanations reachable.
        ScrollView sv = new ScrollView(a); sv.addView(col); g.setBody(sv);
    }

    // ===== Number target =====
    public static void target(final Games.Shell g) {
        // Intro for Number Target. Start sets a deadline 120000 ms (two minutes) after the tap and
        // passes a fresh puzzle with no worked list.
        final MainActivity a = g.c;
        LinearLayout col = Ui.column(a); col.setGravity(Gravity.CENTER);
        col.addView(Games.bigText(a, "🎯", 56));
        col.addView(Games.bigText(a, Ui.t(a, "Number Target", "\u0928\u092e\u094d\u092c\u0930 \u091f\u093e\u0930\u094d\u0917\u0947\u091f"), 24), Ui.mlp(a, 6));
        TextView d = Ui.text(a, Ui.t(a, "Join the four numbers with + \u2212 \u00d7 \u00f7 to hit the target. Tap a number, a sign, then another number. 2 minutes: how many can you hit?",
                "\u091a\u093e\u0930 \u0928\u092e\u094d\u092c\u0930\u0932\u093e\u0908 + \u2212 \u00d7 \u00f7 \u0932\u0947 \u091c\u094b\u0921\u0947\u0930 \u091f\u093e\u0930\u094d\u0917\u0947\u091f \u092a\u0941\u0930\u094d\u200d\u092f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0928\u092e\u094d\u092c\u0930, \u091a\u093f\u0928\u094d\u0939, \u0905\u0928\u093f \u0905\u0930\u094d\u0915\u094b \u0928\u092e\u094d\u092c\u0930 \u0925\u093f\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0968 \u092e\u093f\u0928\u0947\u091f\u092e\u093e \u0915\u0924\u093f?"), 15, R.color.on_surface_muted, 600);
        d.setGravity(Gravity.CENTER); col.addView(d, Ui.mlp(a, 8));
        View b = Ui.button(a, Ui.t(a, "Start", "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true);
        // The difficulty band is computed once when the intro is built and reused for every puzzle
        // in the run.
        final int band = Games.band(Games.studentClass(g.s.a));
        b.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { MistakeAndTargetGames.targetRound(g, band, make(band), null, 0, System.currentTimeMillis() + 120_000); } });
        col.addView(b, new LinearLayout.LayoutParams(Ui.dp(a, 220), LinearLayout.LayoutParams.WRAP_CONTENT) {{ topMargin = Ui.dp(a, 18); }});
        g.setBody(col);
    }
    /**
     * Makes a puzzle by playing a random solution forward, so each accepted target is reachable
     * from its numbers.
     */
    public static Puzzle make(int band) {
        // Largest starting number: 9 for band 0 or below, 12 for band 1, 15 above that.
        int hi = band <= 0 ? 9 : band == 1 ? 12 : 15;
        // Allows up to 200 attempts to get a target in range; after that a fixed puzzle is
        // returned.
        for (int tries = 0; tries < 200; tries++) {
            // Combine four random numbers at random, each used once; the result
            // becomes the target, so every puzzle has a solution.
            ArrayList<Integer> nums = new ArrayList<Integer>();
            for (int i = 0; i < 4; i++) nums.add(1 + RND.nextInt(hi));
            ArrayList<Integer> work = new ArrayList<Integer>(nums);
            while (work.size() > 1) {
                // Takes two different entries at random and removes them, so each is used once;
                // their result goes back in. Four numbers need three merges to leave one value.
                int x = work.remove(RND.nextInt(work.size()));
                int y = work.remove(RND.nextInt(work.size()));
                // Band 0 or below picks only ops 0 to 2, so its puzzles never use division.
                int op = RND.nextInt(band <= 0 ? 3 : 4), r;
                // Subtraction takes the absolute difference. Division happens only when it is
                // exact in one order and otherwise falls back to addition. Example: x=3, y=12
                // gives 12 % 3 == 0, so r = 4. So the hidden solution also passes targetRound's
                // checks when the larger number is tapped first.
                if (op == 0) r = x + y;
                else if (op == 1) r = Math.abs(x - y);
                else if (op == 2) r = x * y;
                else if (y != 0 && x % y == 0) r = x / y;
                else if (x != 0 && y % x == 0) r = y / x;
                else r = x + y;
                work.add(r);
            }
            int target = work.get(0);
            // Accepts targets from 10 to 60 for band 0 or below, or 10 to 150 otherwise. Example:
            // 3,5,2,7 with 3×5=15, 15+2=17, 17+7=24 is kept.
            if (target >= 10 && target <= (band <= 0 ? 60 : 150)) {
                Puzzle p = new Puzzle();
                p.target = target; p.nums = nums;
                return p;
            }
        }
        // Fallback puzzle: 4, 6, 2, 1 with target 24, reachable as 4×6×1 and a leftover 2 not
        // needed, or (6÷2)×4×... any merge that hits 24 counts.
        Puzzle p = new Puzzle();
        p.target = 24;
        Collections.addAll(p.nums, 4, 6, 2, 1);
        return p;
    }
    /**
     * Draws one state of a puzzle. A null nums means start from the puzzle's original four
     * numbers; otherwise it is the list left after earlier merges. solved and end are passed
     * through so the score and deadline survive each redraw.
     */
    public static void targetRound(final Games.Shell g, final int band, final Puzzle p,
                                    final java.util.ArrayList<Integer> nums, final int solved, final long end) {
        final MainActivity a = g.c;
        // The puzzle's own list is copied, so merges never change p.nums and Start over can
        // restore it.
        final java.util.List<Integer> list = nums != null ? nums : new java.util.ArrayList<Integer>(p.nums);
        final LinearLayout col = Ui.column(a); col.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout top = Ui.row(a);
        top.addView(Ui.text(a, "✅ " + solved, 16, R.color.on_surface, 800), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        final MarkText timer = Ui.textC(a, "", 16, Ui.accentText(a), 800); top.addView(timer);
        col.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) {{ bottomMargin = Ui.dp(a, 8); }});
        final MarkText tgt = Games.bigText(a, String.valueOf(p.target), 54);
        tgt.setTextColor(0xFFFFFFFF);
        tgt.setBackground(Ui.gradient(new int[] { 0xFF0F8C8C, 0xFF16A37A }, Ui.dp(a, 28), GradientDrawable.Orientation.TL_BR));
        tgt.setPadding(Ui.dp(a, 30), Ui.dp(a, 8), Ui.dp(a, 30), Ui.dp(a, 8));
        col.addView(Ui.text(a, Ui.t(a, "TARGET", "\u091f\u093e\u0930\u094d\u0917\u0947\u091f"), 12, R.color.on_surface_muted, 800), Ui.mlp(a, 14));
        col.addView(tgt, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {{ topMargin = Ui.dp(a, 4); }});
        // The number tiles: tap one, then a sign, then another.
        LinearLayout row = Ui.row(a); row.setGravity(Gravity.CENTER);
        // first holds the selected tile index (-1 for none) and selOp holds the chosen sign. Both
        // are local, so every redraw starts with nothing selected.
        final int[] first = { -1 }; final String[] selOp = { null };
        final boolean[] hit = { false };
        final java.util.ArrayList<TextView> cells = new java.util.ArrayList<TextView>();
        for (int i = 0; i < list.size(); i++) {
            TextView cell = Games.option(a, String.valueOf(list.get(i)));
            cell.setTextSize(24); cells.add(cell);
            row.addView(cell, new LinearLayout.LayoutParams(0, Ui.dp(a, 72), 1f) {{ setMargins(Ui.dp(a, 4), 0, Ui.dp(a, 4), 0); }});
        }
        col.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) {{ topMargin = Ui.dp(a, 22); }});
        // Operation tiles
        LinearLayout opRow = Ui.row(a); opRow.setGravity(Gravity.CENTER);
        // The Unicode minus, times and divide symbols here must match the strings tested in the
        // switch below.
        String[] ops = { "+", "−", "×", "÷" };
        final java.util.ArrayList<TextView> opTiles = new java.util.ArrayList<TextView>();
        for (int i = 0; i < 4; i++) {
            TextView ob = Ui.chip(a, "  " + ops[i] + "  ", false);
            ob.setTextSize(22); opTiles.add(ob);
            opRow.addView(ob, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {{ setMargins(Ui.dp(a, 6), 0, Ui.dp(a, 6), 0); }});
        }
        col.addView(opRow, Ui.mlp(a, 18));
        final MarkText status = Ui.text(a, "", 14, R.color.on_surface_muted, 600); status.setGravity(Gravity.CENTER); col.addView(status, Ui.mlp(a, 12));
        LinearLayout act = Ui.row(a); act.setGravity(Gravity.CENTER);
        // Start over redraws with the original numbers, keeping the score and deadline. New
        // numbers draws a fresh puzzle without adding to the score.
        View redo = Ui.button(a, Ui.t(a, "Start over", "\u092b\u0947\u0930\u093f \u0938\u0941\u0930\u0941"), false); redo.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { if (!hit[0]) targetRound(g, band, p, null, solved, end); } });
        View give = Ui.button(a, Ui.t(a, "New numbers", "\u0928\u092f\u093e\u0901 \u0928\u092e\u094d\u092c\u0930"), false); give.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { if (!hit[0]) targetRound(g, band, make(band), null, solved, end); } });
        act.addView(redo, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) {{ setMargins(Ui.dp(a, 4), 0, Ui.dp(a, 4), 0); }});
        act.addView(give, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f) {{ setMargins(Ui.dp(a, 4), 0, Ui.dp(a, 4), 0); }});
        col.addView(act, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) {{ topMargin = Ui.dp(a, 16); }});
        // Marks only the selected tile and the selected sign as selected.
        final Runnable paint = new Runnable() { public void run() {
            for (int i = 0; i < cells.size(); i++) cells.get(i).setSelected(first[0] == i);
            for (int i = 0; i < opTiles.size(); i++) opTiles.get(i).setSelected(ops[i].equals(selOp[0]));
        }};
        for (int i = 0; i < cells.size(); i++) {
            final int idx = i;
            cells.get(i).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                if (hit[0]) return;
                Ui.tap(v);
                // Without a tile and a sign already chosen, or when the same tile is tapped again,
                // this tap only picks the first tile (or deselects it) and clears the sign.
                if (first[0] < 0 || idx == first[0] || selOp[0] == null) { first[0] = (idx == first[0] ? -1 : idx); selOp[0] = null; paint.run(); return; }
                // apply  list[first] <op> list[idx]
                int A = list.get(first[0]), B = list.get(idx), r;
                // "÷" reaches default. The B==0 check prevents division by zero, and an inexact
                // division is refused with a message while the selection stays.
                switch (selOp[0]) { case "+": r = A + B; break; case "−": r = A - B; break; case "×": r = A * B; break;
                    default: if (B == 0 || A % B != 0) { status.setText(Ui.t(a, "That does not divide exactly. Try another way.", "\u0920\u094d\u092f\u093e\u0915\u094d\u0915\u0948 \u092d\u093e\u0917 \u091c\u093e\u0901\u0926\u0948\u0928\u0964 \u0905\u0930\u094d\u0915\u094b \u0924\u0930\u093f\u0915\u093e \u0939\u0947\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")); return; }
                             r = A / B; }
                // Negative results are refused. Example: 3 − 7 shows the message, and the player
                // must pick 7 first, then 3.
                if (r < 0) { status.setText(Ui.t(a, "Keep numbers positive: take the smaller from the bigger.", "\u0928\u092e\u094d\u092c\u0930 \u0927\u0928\u093e\u0924\u094d\u092e\u0915 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d: \u0920\u0942\u0932\u094b\u092c\u093e\u091f \u0938\u093e\u0928\u094b \u0918\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964")); return; }
                java.util.ArrayList<Integer> next = new java.util.ArrayList<Integer>();
                // Removes both operands and inserts the result at the second tile's position,
                // clamped to the list size. Example: [4,6,2,1], first=0, idx=2, "+" gives [6,1],
                // then 6 is inserted at min(2,2), giving [6,1,6].
                for (int i = 0; i < list.size(); i++) if (i != first[0] && i != idx) next.add(list.get(i));
                next.add(Math.min(idx, next.size()), r);
                // Reaching the target with any merge counts, even if numbers remain. After 600 ms
                // a new puzzle starts with solved+1.
                if (r == p.target) { hit[0] = true; Ui.tap(v); status.setText("🎉 " + Ui.t(a, "Hit!", "\u092a\u0941\u0917\u094d\u092f\u094b!")); g.h.postDelayed(new Runnable() { public void run() { if (g.over || g.body.getChildCount() == 0 || g.body.getChildAt(0) != col) return; targetRound(g, band, make(band), null, solved + 1, end); } }, 600); }
                else { if (next.size() == 1) status.setText(Ui.t(a, "So close! You made ", "\u0928\u091c\u093f\u0915\u0948! \u0924\u092a\u093e\u0908\u0902\u0932\u0947 \u092c\u0928\u093e\u0909\u0928\u0941\u092d\u092f\u094b ") + r + Ui.t(a, ". Tap Start over.", "\u0964 \u092b\u0947\u0930\u093f \u0938\u0941\u0930\u0941 \u0925\u093f\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                       // Otherwise the screen is redrawn with the shorter list. Once one number is
                       // left and it misses, the only ways on are Start over or New numbers.
                       targetRound(g, band, p, next, solved, end); }
            }});
        }
        for (int i = 0; i < opTiles.size(); i++) {
            final String sym = ops[i];
            opTiles.get(i).setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // A sign can be chosen only after a tile has been selected.
                if (first[0] < 0) { status.setText(Ui.t(a, "Tap a number first, then the sign.", "पहिले नम्बर थिच्नुहोस्, पछि चिन्ह।")); return; }
                selOp[0] = sym; Ui.tap(v); paint.run();
            }});
        }
        paint.run();
        // clock
        final Runnable tick = new Runnable() { public void run() {
            // Each redraw posts its own tick. A tick stops when the game is over or its col is no
            // longer the shown screen, so only the newest screen's clock keeps running.
            if (g.over || g.body.getChildCount() == 0 || g.body.getChildAt(0) != col) return;
            long left = end - System.currentTimeMillis();
            // When time is up, the score is saved under "target" and the result screen's replay
            // action returns to the intro.
            // A hit still waiting for its next puzzle counts.
            if (left <= 0) { int n = solved + (hit[0] ? 1 : 0); boolean best = Games.saveBest(n, a, "target");
                g.setBody(Games.result(g, n + Ui.t(a, " hit", " \u092a\u0941\u0917\u0947"), Ui.t(a, "Best: ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f: ") + Games.best(a, "target"), best, new Runnable() { public void run() { target(g); } })); return; }
            // Example: left = 95000 ms shows 1:35.
            timer.setText(String.format(Locale.US, "⏱ %d:%02d", left / 60000, (left / 1000) % 60));
            // Checks every 500 ms, so the shown seconds lag real time by at most about half a
            // second.
            g.h.postDelayed(this, 500); }};
        g.setBody(col); g.h.post(tick);
    }

    /*
     * Holds one Number Target puzzle: its four starting numbers and target.
     */
    // One Number Target problem.
    public static class Puzzle {
        public java.util.List<Integer> nums;
        public int target;
        public Puzzle() { nums = new java.util.ArrayList<>(); }
    }
}
