/*
 * The test a student takes in the app: loading the paper, practice and other loaded pages into
 * their renderers, saving and submitting answers, and the small text helpers the paper uses
 * (inline Markdown, math text, numbers, ISO times, the option box look). The running attempt is
 * kept in Run, and each answer card with a minimum reading time in Lock.
 */
package com.selmerel.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Exam {

    /*
     * Holds one exam attempt's answers, reading locks, deadline and save flags, shared by the
     * listeners, the text watcher and ExamTicker; h posts ticks to the main thread.
     */
    public static final class Run {
        public String id;
        public JSONArray qs;
        public final HashMap chosen = new HashMap();
        public final HashMap written = new HashMap();
        public final HashMap numeric = new HashMap();
        public final ArrayList locks = new ArrayList();
        public long deadline;       // epoch ms; 0 means no time limit
        public boolean dirty, done, saving;
        public MarkText clock;
        public final Handler h = new Handler(Looper.getMainLooper());
    }

    /*
     * A reading lock on one card: seen counts visible seconds toward need, then open enables the
     * card's inputs.
     */
    public static final class Lock {
        public int need, seen;
        public boolean open;
        public MarkText label;
        public LinearLayout card;
        public ArrayList<View> inputs;
    }

    /** Web page to open for a test when the app API is not there (test id → URL). */
    public static final Map<String, String> FALLBACK = new HashMap<>();

    /** The attempt on screen, with its screen and list; replaced by each new paper. */
    public static Run active;
    public static Screen activeScreen;
    public static LinearLayout activeBox;

    private static final String API = "https://portal.example/api/app/student/tests/";

    /** Paper of a test (reading phase or questions): ResultDispatcher variant 0. */
    public static void showPaper(LinearLayout body, LinearLayout load, Screen screen, String testId,
                                 MainActivity c, int status, JSONObject data) {
        new ResultDispatcher(body, load, screen, c, testId, 0).done(status, data);
    }

    /** Practice of a submitted test: ResultDispatcher's practice branch. */
    public static void showPractice(LinearLayout body, LinearLayout load, Screen screen, MainActivity c,
                                    String testId, int status, JSONObject data) {
        new ResultDispatcher(body, load, screen, c, testId, 7).done(status, data);
    }

    /** Library page: ResultDispatcher variant 3, with the role as target. */
    public static void showLibrary(LinearLayout body, LinearLayout spinner, Screen screen, String role,
                                   MainActivity c, int status, JSONObject data) {
        new ResultDispatcher(body, spinner, screen, role, c, 3).done(status, data);
    }

    /** A loaded gallery page: 200 goes to got, the rest gets ExamCallback's gallery messages. */
    public static void showLoaded(LinearLayout body, LinearLayout spinner, Gallery.Got got, Screen screen,
                                  MainActivity host, int status, JSONObject data) {
        new ExamCallback(body, spinner, screen, host, got, 2).done(status, data);
    }

    /** True when the server has no app API for this call: a 404 that is not the API's own. */
    public static boolean noApi(int code, JSONObject j) {
        return code == 404 && (j == null || !j.has("ok"));
    }

    /** 12.0 gives "12", 2.5 gives "2.5". */
    public static String num(double d) {
        if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        String s = String.format(Locale.US, "%.2f", d);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    /** Question and option text with math drawn. */
    public static CharSequence m(Context c, String s) {
        return VirtualClass.texIf(c, s == null ? "" : s);
    }

    /** Inline Markdown of one line to HTML: escapes, then **bold**, *italic* and `code`. */
    public static String inline(String md) {
        String h = TextUtils.htmlEncode(md == null ? "" : md);
        h = h.replaceAll("\\*\\*(.+?)\\*\\*", "<b>$1</b>");
        h = h.replaceAll("(?<![*\\w])\\*(?!\\s)(.+?)(?<!\\s)\\*(?![*\\w])", "<i>$1</i>");
        h = h.replaceAll("`(.+?)`", "<tt>$1</tt>");
        return h;
    }

    /** Epoch ms of an ISO time ("2025-01-31T10:00:00+05:45", with or without ms/zone); 0 if unreadable. */
    public static long parseTime(String iso) {
        if (iso == null || iso.isEmpty() || "null".equals(iso)) return 0;
        String s = iso.trim().replace(' ', 'T');
        if (s.endsWith("Z")) s = s.substring(0, s.length() - 1) + "+00:00";
        s = s.replaceAll("\\.\\d+", "");
        String[] forms = {"yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"};
        for (String f : forms) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f, Locale.US);
                p.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                java.util.Date d = p.parse(s, pos);
                if (d != null && pos.getIndex() == s.length()) return d.getTime();
            } catch (Exception ignored) {
            }
        }
        return 0;
    }

    /** Option box look: the chosen one is filled with the accent, the others are plain. */
    public static void paint(Context c, TextView box, boolean chosen) {
        int r = Ui.dp(c, 14);
        if (chosen) {
            box.setBackground(Ui.rounded(Ui.accent(c), r));
            box.setTextColor(0xFFFFFFFF);
        } else {
            box.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised), r));
            box.setTextColor(ContextCompat.getColor(c, R.color.on_surface));
        }
    }

    /** The answers of a run as [{question_id, chosen | value | text}]. */
    static JSONArray answers(Run run) {
        JSONArray out = new JSONArray();
        try {
            for (int i = 0; run.qs != null && i < run.qs.length(); i++) {
                JSONObject q = run.qs.optJSONObject(i);
                if (q == null) continue;
                int id = q.optInt("id");
                JSONObject a = new JSONObject().put("question_id", id);
                if (run.numeric.containsKey(id)) a.put("value", ((EditText) run.numeric.get(id)).getText().toString().trim());
                else if (run.written.containsKey(id)) a.put("text", ((EditText) run.written.get(id)).getText().toString());
                else if (run.chosen.containsKey(id)) a.put("chosen", run.chosen.get(id));
                else continue;
                out.put(a);
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** Autosave: sends the answers so far; a failed save leaves the run dirty for the next try. */
    public static void save(Run run) {
        if (run.saving || run.done) return;
        run.saving = true;
        run.dirty = false;
        JSONObject body = new JSONObject();
        try { body.put("answers", answers(run)); } catch (Exception ignored) {}
        Net.postJson(API + android.net.Uri.encode(run.id) + "/save", body, (code, r) -> {
            run.saving = false;
            if (code < 200 || code >= 300) run.dirty = true;
        });
    }

    /** Sends the test in (Submit, or time up); the reply goes to ExamCallback branch 0. */
    public static void submit(LinearLayout box, Run run, Screen s) {
        if (run.done) return;
        run.done = true;
        MainActivity a = s.c;
        LinearLayout load = Ui.spinner(a);
        box.addView(load, Ui.mlp(a, 12));
        JSONObject body = new JSONObject();
        try { body.put("answers", answers(run)); } catch (Exception ignored) {}
        Net.postJson(API + android.net.Uri.encode(run.id) + "/submit", body, new ExamCallback(box, load, s, run, a));
    }

    /** The test is in: leaves test mode and shows the score, if given, and the result button. */
    public static void submitted(Screen s, LinearLayout list, JSONObject r) {
        MainActivity a = s.c;
        if (active != null) active.done = true;
        active = null;
        s.a.nativeTest(false);
        list.removeAllViews();
        s.subHeader(list, Ui.t(a, "Test submitted", "टेस्ट बुझाइयो"), null);
        String msg = r != null ? r.optString("message") : "";
        list.addView(Ui.empty(R.drawable.ic_verified, a, !msg.isEmpty() && !"null".equals(msg) ? msg
                : Ui.t(a, "Your answers are in. Well done!", "तपाईंका उत्तर बुझाइयो। स्याबास!")), Ui.mlp(a, 12));
        if (r != null && r.has("score") && !r.isNull("score")) {
            String score = num(r.optDouble("score")) + (r.optDouble("total", 0) > 0 ? " / " + num(r.optDouble("total")) : "");
            TextView big = Ui.textC(a, score, 34, Ui.accentText(a), 800);
            big.setGravity(android.view.Gravity.CENTER);
            list.addView(big, Ui.mlp(a, 10));
        }
        int rid = r != null ? r.optInt("result_id") : 0;
        if (rid > 0) {
            View btn = Ui.button(a, Ui.t(a, "See my result", "मेरो नतिजा"), true);
            btn.setOnClickListener(new ChoiceClickListener(rid, s));
            list.addView(btn, Ui.mlp(a, 12));
        }
        View back = Ui.button(a, Ui.t(a, "Back", "पछाडि"), false);
        back.setOnClickListener(v -> s.a.goBack());
        list.addView(back, Ui.mlp(a, 10));
        s.contentReady();
    }
}
