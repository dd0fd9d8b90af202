/*
 * Builds the views for individual app screens and holds static state that outlives any one screen
 * build, such as the focus and break timers, the planner's day index, the notes search text and a
 * progress cache. The achievements screen first checks premium status. Without premium it shows
 * one locked card whose tap bookmarks the "premium" screen. With premium it reads streak,
 * focus-session, study-minute and note counts, scores nine badges against fixed targets and lays
 * them out in a three-column grid of tappable cells.
 */
package com.selmerel.app;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.thefeenclasses.app.R;
import java.util.Calendar;
import java.util.Iterator;
import org.json.JSONObject;

/**
 * Per-screen view builders. Each method fills one screen's container, using the primitives in {@link Ui}.
 */
public abstract class Pages {

    /**
     * Screen keys; "premium" matches the key passed to the bookmark call in the locked
     * achievements card.
     */
    public static final String[] NAMES = {
        "settings", "textsize", "twofa", "notes", "focus", "exam", "planner", "insights", "premium",
        "security", "achievements", "progress", "reminders", "calculator", "gpa", "games", "formulas", "gamehistory"};

    public static long focusLeftMs = -1L;
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6; a Wednesday (4) yields
     * 3. It is computed once, when the class loads.
     */
    public static int plannerDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // 0=Sun
    public static String notesQuery = "";
    public static final int[] NOTE_COLORS = {0, -1005508, -12747815, -15293574, -2075014, -7447594};
    public static int progressChild = 0;
    /**
     * Static fields, so a running timer keeps its reference when the screen's views are rebuilt.
     */
    public static CountDownTimer focusTimer, breakTimer;
    public static long progressAt;
    public static JSONObject progressCache;

    public static void achievements(Screen s, LinearLayout p) {
        MainActivity a = s.c;
        s.subHeader(p, Ui.t(a, "Achievements", "\u0909\u092a\u0932\u092c\u094d\u0927\u093f"),
            Ui.t(a, "Badges you earn by studying", "\u092a\u0922\u0947\u0930 \u0915\u092e\u093e\u0909\u0928\u0947 \u092c\u094d\u092f\u093e\u091c"));
        Prefs pr = s.prefs;
        // Non-premium users get only the unlock card; the early return skips all counting and the
        // grid.
        if (!pr.premium()) {
            ViewGroup lk = Ui.card(a);
            lk.addView(Ui.listRow(a, R.drawable.ic_key, Ui.accent(a),
                Ui.t(a, "Unlock with your FEEN code", "FEEN \u0915\u094b\u0921\u0932\u0947 \u0905\u0928\u0932\u0915 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                Ui.t(a, "Achievements are a FEEN Premium feature", "\u0909\u092a\u0932\u092c\u094d\u0927\u093f FEEN Premium \u0938\u0941\u0935\u093f\u0927\u093e \u0939\u094b"),
                null, v -> s.tabs.bookmark("premium")));
            p.addView(lk, Ui.mlp(a, 16)); return;
        }
        // The focus count is read straight from the underlying SharedPreferences, with 0 when the
        // key is absent.
        int streak = pr.streak(), focus = ((SharedPreferences) pr.sp).getInt("focus_total", 0), minutes = 0;
        JSONObject log = pr.studyLog();
        // Sums every value in the study log; optInt turns a missing or non-numeric entry into 0,
        // so minutes never fails on bad data.
        for (Iterator<String> it = log.keys(); it.hasNext();) minutes += log.optInt(it.next(), 0);
        // The notes badge measures the length of what a new Prefs instance's all() returns.
        int notes = new Prefs(a).all().length();
        // Each row holds an emoji, a title, a goal message, the current value and the target; only
        // indices 3 and 4 decide whether the badge is earned.
        Object[][] badges = {
            {"🌱", Ui.t(a, "First step", "\u092a\u0939\u093f\u0932\u094b \u0915\u0926\u092e"), Ui.t(a, "Finish 1 focus session", "\u0967 \u092b\u094b\u0915\u0938 \u0938\u0924\u094d\u0930"), focus, 1},
            {"⏱", Ui.t(a, "Focused ten", "\u0926\u0938 \u092b\u094b\u0915\u0938"), Ui.t(a, "Finish 10 focus sessions", "\u0967\u0966 \u092b\u094b\u0915\u0938 \u0938\u0924\u094d\u0930"), focus, 10},
            {"🏅", Ui.t(a, "Focus master", "\u092b\u094b\u0915\u0938 \u092e\u093e\u0938\u094d\u091f\u0930"), Ui.t(a, "Finish 50 focus sessions", "\u096b\u0966 \u092b\u094b\u0915\u0938 \u0938\u0924\u094d\u0930"), focus, 50},
            {"🔥", Ui.t(a, "3-day streak", "\u0969 \u0926\u093f\u0928 \u0932\u0917\u093e\u0924\u093e\u0930"), Ui.t(a, "Study 3 days in a row", "\u0969 \u0926\u093f\u0928 \u0932\u0917\u093e\u0924\u093e\u0930 \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), streak, 3},
            {"⚡", Ui.t(a, "Week warrior", "\u0939\u092a\u094d\u0924\u093e\u0915\u094b \u092f\u094b\u0926\u094d\u0927\u093e"), Ui.t(a, "Study 7 days in a row", "\u096d \u0926\u093f\u0928 \u0932\u0917\u093e\u0924\u093e\u0930"), streak, 7},
            {"👑", Ui.t(a, "Unstoppable", "\u0928\u0930\u094b\u0915\u093f\u0928\u0947"), Ui.t(a, "Study 30 days in a row", "\u0969\u0966 \u0926\u093f\u0928 \u0932\u0917\u093e\u0924\u093e\u0930"), streak, 30},
            {"📚", Ui.t(a, "10 hours", "\u0967\u0966 \u0918\u0923\u094d\u091f\u093e"), Ui.t(a, "600 minutes of study", "\u096c\u0966\u0966 \u092e\u093f\u0928\u0947\u091f \u092a\u0922\u093e\u0907"), minutes, 600},
            {"🎓", Ui.t(a, "50 hours", "\u096b\u0966 \u0918\u0923\u094d\u091f\u093e"), Ui.t(a, "3,000 minutes of study", "\u0969,\u0966\u0966\u0966 \u092e\u093f\u0928\u0947\u091f \u092a\u0922\u093e\u0907"), minutes, 3000},
            {"📝", Ui.t(a, "Note taker", "\u0928\u094b\u091f \u0932\u0947\u0916\u094d\u0928\u0947"), Ui.t(a, "Write 10 notes", "\u0967\u0966 \u0928\u094b\u091f \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), notes, 10},
        };
        int earned = 0;
        // A badge counts as earned once its value reaches the target, so a streak of exactly 7
        // earns the 7-day badge.
        for (Object[] b : badges) if ((int) b[3] >= (int) b[4]) earned++;
        p.addView(Ui.text(a, earned + " / " + badges.length + Ui.t(a, " badges earned", " \u092c\u094d\u092f\u093e\u091c \u0915\u092e\u093e\u0907\u092f\u094b"), 18, R.color.on_surface, 800), Ui.mlp(a, 14));
        LinearLayout row = null;
        for (int i = 0; i < badges.length; i++) {
            // Every third badge starts a new row; with nine badges that gives rows starting at i =
            // 0, 3 and 6. The first row gets a 12dp top margin and the others 10dp.
            int col = i % 3;
            if (col == 0) { row = new LinearLayout(a); p.addView(row, Ui.mlp(a, i == 0 ? 12 : 10)); }
            Object[] b = badges[i]; boolean got = (int) b[3] >= (int) b[4];
            LinearLayout cell = Ui.column(a); cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(Ui.dp(a, 8), Ui.dp(a, 16), Ui.dp(a, 8), Ui.dp(a, 14));
            cell.setBackground(got ? Ui.gradient(new int[]{0xFF2E5286, 0xFF0B1220}, Ui.dp(a, 20), GradientDrawable.Orientation.TL_BR)
                : Ui.rounded(ContextCompat.getColor(a, R.color.surface), Ui.dp(a, 20)));
            TextView e = Ui.textC(a, (String) b[0], 30, 0xFFFFFFFF, 400); e.setAlpha(got ? 1f : 0.35f); cell.addView(e);
            TextView t = Ui.textC(a, (String) b[1], 13, got ? 0xFFFFFFFF : ContextCompat.getColor(a, R.color.on_surface), 700);
            t.setGravity(Gravity.CENTER); cell.addView(t, Ui.mlp(a, 6));
            // An unearned badge shows progress as value over target, for example 4 focus sessions
            // against 10 shows "4 / 10".
            int v = Math.min((int) b[3], (int) b[4]);
            TextView pg = Ui.textC(a, got ? Ui.t(a, "Earned \u2713", "\u0915\u092e\u093e\u0907\u092f\u094b \u2713") : v + " / " + b[4], 11.5f, got ? Ui.accent(a) : ContextCompat.getColor(a, R.color.on_surface_muted), 600);
            pg.setGravity(Gravity.CENTER); cell.addView(pg, Ui.mlp(a, 2));
            // Copied into a local so the click lambda captures this badge's goal message rather
            // than the loop variable.
            String go = (String) b[2];
            cell.setOnClickListener(view -> new AlertDialog.Builder(a).setMessage(go).setPositiveButton(android.R.string.ok, null).show());
            // Press feedback: shrink slightly while held, leaving the click to the click listener.
            cell.setOnTouchListener((view, ev) -> {
                int action = ev.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) view.animate().scaleX(0.96f).scaleY(0.96f).setDuration(80).start();
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) view.animate().scaleX(1f).scaleY(1f).setDuration(80).start();
                // Returning false leaves the touch unconsumed, so the click listener still fires
                // and shows the goal dialog.
                return false;
            });
            // Zero width with weight 1 splits each row equally among its cells. Cells after the
            // first get a 10dp left margin as the gap between them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1); if (col > 0) lp.leftMargin = Ui.dp(a, 10);
            row.addView(cell, lp);
        }
    }

}
