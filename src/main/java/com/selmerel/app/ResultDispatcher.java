/*
 * Turns a finished network reply into views on one screen. done() routes on the variant number to
 * one renderer, and each renderer first takes the placeholder out of the container, then checks
 * the status code and the JSON, and adds cards, lists and buttons to that container. The
 * container, placeholder, screen, activity and target string are fixed at construction and shared
 * by every renderer, but each variant reads target differently: as a test id, a month prefix, a
 * role or a student id. Most success paths end with screen.contentReady(). Clicks are handed to
 * separately defined listener classes that receive the views and data they need.
 */
package com.selmerel.app;

import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

// Renders the result of a network call for one of several screens, chosen by variant.
public final class ResultDispatcher implements Net.Result {
    /**
     * Set once by a constructor and read only by done(): 1 written answers, 2 month calendar, 3
     * library, 4 test results, 5 student report, 6 test review, 0 the test itself. Any other
     * value, negative ones included, goes to practice.
     */
    public final int variant;

    /**
     * Every renderer adds its views to this layout, after the placeholder has been removed from
     * it.
     */
    public final LinearLayout container;
    /**
     * The loading view shown while the call runs; each renderer removes it before adding anything,
     * so it never sits among the results.
     */
    public final LinearLayout placeholder;
    /**
     * Context for most views; the test run, the remark and notes forms, and the written-answer
     * cards use screen.c instead.
     */
    public final MainActivity activity;
    /**
     * Means something different per variant: a test id for 0, 1, 4, 6 and practice, a date prefix
     * for 2, a role for 3 and a student id for 5.
     */
    public final String target;

    public final Screen screen;

    /**
     * Always selects variant 1. The three constructors differ only in argument order, which is
     * what lets Java tell them apart.
     */
    public ResultDispatcher(LinearLayout container, LinearLayout placeholder, MainActivity activity, Screen screen, String id) {
        this.variant = 1;
        this.container = container;
        this.placeholder = placeholder;
        this.activity = activity;
        this.screen = screen;
        this.target = id;
    }

    /**
     * Same fields as the next constructor, but with screen before activity and the variant given
     * by opcode.
     */
    public ResultDispatcher(LinearLayout container, LinearLayout placeholder, Screen screen, MainActivity activity, String id, int opcode) {
        this.variant = opcode;
        this.container = container;
        this.placeholder = placeholder;
        this.screen = screen;
        this.activity = activity;
        this.target = id;
    }

    /**
     * Differs from the previous one only in where id sits among the arguments, which keeps the two
     * signatures distinct.
     */
    public ResultDispatcher(LinearLayout container, LinearLayout placeholder, Screen screen, String id, MainActivity activity, int opcode) {
        this.variant = opcode;
        this.container = container;
        this.placeholder = placeholder;
        this.screen = screen;
        this.target = id;
        this.activity = activity;
    }

    // This callback runs once the network call finishes.
    @Override
    public final void done(int code, JSONObject j) {
        // Every test is an equality check, so the order does not matter until the last one:
        // variant != 0 catches every value not matched above. Only variant 0 reaches the test-run
        // code below.
        if (variant == 1)  { writtenAnswersDone(code, j); return; }
        if (variant == 4)  { testResultsDone(code, j); return; }
        if (variant == 3)  { libraryDone(code, j); return; }
        if (variant == 2)  { extrasDone(code, j); return; }
        if (variant == 6) { testReviewDone(code, j); return; }
        if (variant == 5) { studentReportDone(code, j); return; }
        if (variant != 0) { practiceDone(code, j); return; }
                    // Variant 0 loads one test for a student, in one of two phases. A "reading"
                    // phase shows the passage plus a locked Start button; a "questions" reply
                    // builds the answer form. Any other reply is an error, a session check or a
                    // fallback to the web page.
                    LinearLayout list = this.container;
                    list.removeView(this.placeholder);
                    Screen screen = this.screen;
                    String testId = this.target;
                    // Taken only when the status is 200, phase is "reading" and a reading object
                    // exists. Otherwise a 200 reply that has a questions array falls to the answer
                    // form.
                    if (code == 200 && j != null && "reading".equals(j.optString("phase")) && j.optJSONObject("reading") != null) {
                        MainActivity a = screen.c;
                        JSONObject reading = j.optJSONObject("reading");
                        JSONObject t = j.optJSONObject("test");
                        screen.subHeader(list, t != null ? t.optString("title") : Ui.t(a, "Test", "टेस्ट"), Ui.t(a, "Step 1 of 2: read carefully. The questions come next.", "चरण १/२: ध्यान दिएर पढ्नुहोस्। त्यसपछि प्रश्न आउँछन्।"));
                        // elapsedRealtime counts from boot and is not moved by changes to the wall
                        // clock. It is the reference the ticking runnable gets, together with
                        // unlock_in and auto_start_in, which read as 0 when the keys are missing.
                        long openedAt = android.os.SystemClock.elapsedRealtime();
                        int unlockIn = reading.optInt("unlock_in");
                        int autoIn = reading.optInt("auto_start_in");
                        // Starts with no text; it is handed to the runnable posted at the end of
                        // this branch.
                        MarkText clock = Ui.text(a, "", 15, R.color.on_surface, 700);
                        clock.setGravity(android.view.Gravity.CENTER);
                        clock.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 14)));
                        clock.setPadding(Ui.dp(a, 12), Ui.dp(a, 10), Ui.dp(a, 12), Ui.dp(a, 10));
                        list.addView(clock, Ui.mlp(a, 8));
                        JSONObject who = screen.a.me();
                        String name = who != null ? who.optString("name") : "";
                        // optString gives "" for a missing key and the text "null" for a JSON
                        // null, so both checks are needed before the name line is shown.
                        if (!name.isEmpty() && !"null".equals(name)) {
                            // A faint name line under the clock; its colour depends on
                            // Ui.night(a).
                            TextView mark = Ui.textC(a, name + " · Brightway", 12,
                                    Ui.night(a) ? 0x40ffffff : 0x40000000, 700);
                            mark.setGravity(android.view.Gravity.END);
                            list.addView(mark, Ui.mlp(a, 8));
                        }
                        String html = reading.optString("app_html");
                        // Prefers app_html. If that is empty or null, the plain html key is tried.
                        if (html.isEmpty() || "null".equals(html)) html = reading.optString("html");
                        // Rebuild from the markdown when the HTML relies on katex or is missing.
                        if (html.contains("katex") || html.isEmpty() || "null".equals(html)) {
                            String md = reading.optString("md");
                            // optString never returns null. A missing md therefore gives "", which
                            // produces an empty result, while a JSON null takes the else branch
                            // and leaves html empty.
                            if (md != null && !"null".equals(md)) {
                                // A small line-based Markdown converter. h collects the output,
                                // inList and inOl remember which list tag is open, and para
                                // gathers the text lines of the paragraph in progress.
                                StringBuilder h = new StringBuilder();
                                boolean inList = false, inOl = false;
                                StringBuilder para = new StringBuilder();
                                String prevRaw = "";
                                // Carriage returns are stripped first so that CRLF text splits
                                // into clean lines. Each line is trimmed for matching, and raw is
                                // kept for the hard-break test further down.
                                for (String raw : md.replace("\r", "").split("\n")) {
                                    String l = raw.trim();
                                    // A heading needs one to six '#' followed by whitespace;
                                    // "#note" with no space stays paragraph text.
                                    java.util.regex.Matcher hMatch = java.util.regex.Pattern
                                            .compile("^(#{1,6})\\s+(.*)$").matcher(l);
                                    // Bullets start with '-', '*' or '•' plus whitespace; numbered
                                    // items look like "3." or "3)" plus whitespace.
                                    boolean isUl = l.matches("^[-*•]\\s+.*");
                                    boolean isOl = l.matches("^\\d+[.)]\\s+.*");
                                    // Anything breaking a paragraph flushes it.
                                    if (l.isEmpty() || hMatch.matches() || isUl || isOl || l.startsWith(">")) {
                                        if (para.length() > 0) {
                                            h.append("<p>").append(Exam.inline(para.toString())).append("</p>");
                                            para.setLength(0);
                                        }
                                    }
                                    // Any line that is not a bullet closes an open bullet list,
                                    // and the same goes for numbered lists. A blank line therefore
                                    // splits a list: "- a", "", "- b" becomes two separate <ul>
                                    // blocks, each holding one item.
                                    if (!isUl && inList) { h.append("</ul>"); inList = false; }
                                    if (!isOl && inOl) { h.append("</ol>"); inOl = false; }
                                    // Blank lines only end blocks; they add nothing to the output
                                    // themselves.
                                    if (l.isEmpty()) continue;
                                    if (hMatch.matches()) {
                                        // The heading level is shifted down one and clamped to
                                        // 2..6. "#" gives h2, "###" gives h4, and "######" gives
                                        // min(6, 7) = h6.
                                        int lv = Math.min(6, Math.max(2, hMatch.group(1).length() + 1));
                                        h.append("<h").append(lv).append(">")
                                                .append(Exam.inline(hMatch.group(2)))
                                                .append("</h").append(lv).append(">");
                                    } else if (isUl) {
                                        // The <ul> opens on the first bullet of a run; later
                                        // bullets in the same run only add <li> items.
                                        if (!inList) { h.append("<ul>"); inList = true; }
                                        h.append("<li>")
                                                .append(Exam.inline(l.replaceFirst("^[-*•]\\s+", "")))
                                                .append("</li>");
                                    } else if (isOl) {
                                        // Numbered items are rewritten as <ol> entries, so the
                                        // source numbers are dropped and the list counts on its
                                        // own.
                                        if (!inOl) { h.append("<ol>"); inOl = true; }
                                        h.append("<li>")
                                                .append(Exam.inline(l.replaceFirst("^\\d+[.)]\\s+", "")))
                                                .append("</li>");
                                    } else if (l.startsWith(">")) {
                                        // Each '>' line becomes its own blockquote, so consecutive
                                        // quote lines are not merged.
                                        h.append("<blockquote><p>")
                                                .append(Exam.inline(l.replaceFirst("^>\\s*", "")))
                                                .append("</p></blockquote>");
                                    } else {
                                        // A continuation line is joined with a space, or with <br>
                                        // when the previous line's raw text ends in two spaces. The
                                        // first line of a paragraph gets no separator.
                                        if (para.length() > 0) para.append(prevRaw.endsWith("  ") ? "<br>" : " ");
                                        para.append(l);
                                        prevRaw = raw;
                                    }
                                }
                                // Flushes a paragraph or list still open at the end of the text,
                                // since no closing line triggered them.
                                if (para.length() > 0) h.append("<p>").append(Exam.inline(para.toString())).append("</p>");
                                if (inList) h.append("</ul>");
                                if (inOl) h.append("</ol>");
                                html = h.toString();
                            } else html = "";
                        }
                        // The note width is the screen width in pixels minus 32 dp. It is passed
                        // along with the list and the HTML.
                        int contentW = a.getResources().getDisplayMetrics().widthPixels
                                - Ui.dp(a, 32);
                        VirtualClass.notes(contentW, a, list, html);
                        LinearLayout ruleBox = Ui.card(a);
                        ruleBox.setPadding(Ui.dp(a, 16), Ui.dp(a, 12), Ui.dp(a, 16), Ui.dp(a, 14));
                        ruleBox.addView(Ui.text(a, Ui.t(a, "Test instructions", "टेस्टका निर्देशन"), 15.5f, R.color.on_surface, 800));
                        // Each rule is a pair: the first entry is shown numbered in bold, the
                        // second is shown below it in muted, smaller text.
                        String[][] rules = {
                                {"Read this page first. The questions open by themselves at the test time.", "पहिले यो पेज पढ्नुहोस्। टेस्टको समयमा प्रश्न आफैं खुल्छन्।"},
                                {"Once the questions start you cannot go back or leave. Stay in the app.", "प्रश्न सुरु भएपछि पछाडि जान वा बाहिर निस्कन मिल्दैन। एपमै बस्नुहोस्।"},
                                {"Solve on paper, then tap the answer or type the number.", "कपीमा हल गरेर उत्तर थिच्नुहोस् वा संख्या लेख्नुहोस्।"},
                                {"Answers save by themselves. When time ends the test submits by itself.", "उत्तर आफैं सेभ हुन्छ। समय सकिएपछि टेस्ट आफैं बुझाइन्छ।"},
                                {"Every student gets different questions. Do your own work.", "हरेक विद्यार्थीका प्रश्न फरक हुन्छन्। आफ्नै काम गर्नुहोस्।"},
                        };
                        for (int i = 0; i < rules.length; i++) {
                            ruleBox.addView(Ui.text(a, (i + 1) + ". " + rules[i][0], 14, R.color.on_surface, 600),
                                    Ui.mlp(a, 8));
                            ruleBox.addView(Ui.text(a, rules[i][1], 13, R.color.on_surface_muted, 400),
                                    Ui.mlp(a, 2));
                        }
                        // Inserted right after the clock, so the instructions appear above the
                        // reading notes even though they are built after them.
                        list.addView(ruleBox, list.indexOfChild(clock) + 1, Ui.mlp(a, 10));
                        MaterialButton go = Ui.button(a, Ui.t(a, "Start questions", "प्रश्न सुरु गर्नुहोस्"), true);
                        // Starts disabled. Only the click listener and the posted runnable are
                        // given the button.
                        go.setEnabled(false);
                        list.addView(go, Ui.mlp(a, 18));
                        // questions_minutes is used if present, else the test's minutes, else 0.
                        // The timer note is shown only for a positive value.
                        int lockMin = reading.optInt("questions_minutes", t != null ? t.optInt("minutes") : 0);
                        if (lockMin > 0) {
                            TextView note2 = Ui.text(a,
                                    Ui.t(a, "The questions timer (", "प्रश्नको समय (")
                                            + lockMin + Ui.t(a, " minutes) starts when you press Start. You cannot come back to this reading.",
                                    " मिनेट) Start थिचेपछि सुरु हुन्छ। यो पढ्ने भागमा फर्कन मिल्दैन।"), 13, R.color.on_surface_muted, 400);
                            note2.setGravity(android.view.Gravity.CENTER);
                            list.addView(note2, Ui.mlp(a, 8));
                        }
                        // A one-element array, so the click listener and the ticking runnable
                        // share the same mutable flag.
                        final boolean[] fired = {false};
                        go.setOnClickListener(new FormClickListener(fired, go, testId, screen, a));
                        // Marked ready before the timer starts, so the screen is shown while the
                        // first tick is still pending.
                        screen.contentReady();
                        // A handler on the main looper. The handler itself is passed into the
                        // runnable, whose first run is 200 ms later.
                        android.os.Handler clockH = new android.os.Handler(android.os.Looper.getMainLooper());
                        clockH.postDelayed(new ExamReadingTimer(list, fired, openedAt, unlockIn, autoIn, screen, clock, a, go, clockH), 200L);
                    } else if (code == 200 && j != null && j.optJSONArray("questions") != null) {
                        MainActivity a = screen.c;
                        Exam.Run run = new Exam.Run();
                        run.id = testId;
                        run.qs = j.optJSONArray("questions");
                        JSONObject t = j.optJSONObject("test");
                        JSONObject at = j.optJSONObject("attempt");
                        // seconds_left, when given, takes over from deadline_at.
                        run.deadline = at != null ? Exam.parseTime(at.optString("deadline_at")) : 0;
                        if (at != null && at.has("seconds_left") && !at.isNull("seconds_left"))
                            run.deadline = System.currentTimeMillis() + at.optLong("seconds_left") * 1000L;
                        // The subtitle joins the subject (when present and not "null"), the
                        // question count and, when total_marks > 0, the formatted marks, separated
                        // by dots.
                        screen.subHeader(list, t != null ? t.optString("title") : Ui.t(a, "Test", "टेस्ट"),
                                (t != null && !t.optString("subject").isEmpty() && !"null".equals(t.optString("subject")) ? t.optString("subject") + "  ·  " : "")
                                        + run.qs.length() + Ui.t(a, " questions", " प्रश्न")
                                        + (t != null && t.optDouble("total_marks", 0) > 0 ? "  ·  " + Exam.num(t.optDouble("total_marks")) + Ui.t(a, " marks", " अंक") : ""));
                        // The countdown view exists only when there is a deadline; run.clock stays
                        // unset otherwise.
                        if (run.deadline > 0) {
                            run.clock = Ui.text(a, "", 15, R.color.on_surface, 700);
                            run.clock.setGravity(android.view.Gravity.CENTER);
                            run.clock.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 14)));
                            run.clock.setPadding(0, Ui.dp(a, 10), 0, Ui.dp(a, 10));
                            list.addView(run.clock, Ui.mlp(a, 8));
                        }
                        list.addView(Ui.text(a, Ui.t(a, "Answers save by themselves. Submit when you finish; when time ends, what you wrote is submitted.", "उत्तर आफैं सेभ हुन्छ। सकेपछि बुझाउनुहोस्; समय सकिएमा लेखेको जति आफैं बुझाइन्छ।"), 13, R.color.on_surface_muted, 400), Ui.mlp(a, 8));
                        // Null entries are skipped, but i still counts them, so question numbers
                        // follow the array positions.
                        for (int i = 0; i < run.qs.length(); i++) {
                            JSONObject question = run.qs.optJSONObject(i);
                            if (question == null) continue;
                            // A missing id reads as 0. qid is the key under which each input or
                            // choice is stored in run's maps.
                            int qid = question.optInt("id");
                            LinearLayout card = Ui.card(a);
                            int p = Ui.dp(a, 16);
                            card.setPadding(p, p, p, p);
                            card.addView(Ui.text(a, Ui.t(a, "Question ", "प्रश्न ") + (i + 1) + (question.optDouble("marks", 0) > 0 ? "  ·  " + Exam.num(question.optDouble("marks")) + Ui.t(a, " marks", " अंक") : ""), 12.5f, R.color.on_surface_muted, 700));
                            TextView text = Ui.text(a, "", 17, R.color.on_surface, 700);
                            text.setText(Exam.m(a, question.optString("text")));
                            card.addView(text, Ui.mlp(a, 6));
                            JSONObject answer = question.optJSONObject("answer");
                            // Minimum-time lock for this question.
                            Exam.Lock lock = new Exam.Lock();
                            lock.inputs = new ArrayList<>();
                            lock.card = card;
                            // Negative or missing solve_seconds clamps to 0, which means no lock.
                            // Only locked questions get a label and go into run.locks.
                            lock.need = Math.max(0, question.optInt("solve_seconds"));
                            if (lock.need > 0) {
                                lock.label = Ui.textC(a, "", 12.5f, 0xff3d7bd9, 700);
                                lock.label.setBackground(Ui.rounded(0x1a3d7bd9, Ui.dp(a, 10)));
                                lock.label.setPadding(Ui.dp(a, 10), Ui.dp(a, 6), Ui.dp(a, 10), Ui.dp(a, 6));
                                card.addView(lock.label, Ui.mlp(a, 10));
                                run.locks.add(lock);
                            }
                            // The type selects the input: "numeric" gets a number field, "written"
                            // a text box, and anything else, a missing type included, is multiple
                            // choice.
                            if ("numeric".equals(question.optString("type"))) {
                                EditText input = Pages.field(a, Ui.t(a, "Type your final answer (a number)", "अन्तिम उत्तर लेख्नुहोस् (संख्या)"), 17, 700);
                                input.setSingleLine(true);
                                // The phone keyboard keeps symbols close at hand, and the key
                                // listener restricts input to digits, '.', '-', '/' and space,
                                // which allows answers such as "3/4" or "-2.5".
                                input.setInputType(InputType.TYPE_CLASS_PHONE);
                                input.setKeyListener(DigitsKeyListener.getInstance("0123456789.-/ "));
                                input.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 12)));
                                input.setPadding(p, 0, p, 0);
                                // A saved answer is put back before the watcher is attached, so
                                // restoring it does not fire the watcher.
                                if (answer != null && !answer.isNull("value")) input.setText(answer.optString("value"));
                                // Numeric and written boxes share the ExamTextWatcher class with
                                // the same run; only the second argument (0 or 1) differs.
                                input.addTextChangedListener(new ExamTextWatcher(run, 0));
                                run.numeric.put(qid, input);
                                lock.inputs.add(input);
                                card.addView(input, new TestLayoutParams(Ui.dp(a, 52), 17, a));
                                card.addView(Ui.text(a, Ui.t(a, "Examples: 40, 2.5, -3 or 3/4", "उदाहरण: 40, 2.5, -3 वा 3/4"), 12.5f, R.color.on_surface_muted, 400), Ui.mlp(a, 6));
                            } else if ("written".equals(question.optString("type"))) {
                                EditText box = Pages.field(a, Ui.t(a, "Write your answer here", "उत्तर यहाँ लेख्नुहोस्"), 15, 400);
                                box.setMinLines(4);
                                box.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
                                box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                                box.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 12)));
                                box.setPadding(p, p, p, p);
                                if (answer != null && !answer.isNull("text")) box.setText(answer.optString("text"));
                                box.addTextChangedListener(new ExamTextWatcher(run, 1));
                                run.written.put(qid, box);
                                lock.inputs.add(box);
                                card.addView(box, Ui.mlp(a, 12));
                            } else {
                                JSONArray options = question.optJSONArray("options");
                                // The saved choice counts only when it is not null and not empty;
                                // only then is it recorded in run.chosen, so an untouched question
                                // has no entry.
                                String chosen = answer != null && !answer.isNull("chosen") ? answer.optString("chosen") : null;
                                if (chosen != null && !chosen.isEmpty()) run.chosen.put(qid, chosen);
                                // With no options array the question gets no option rows at all.
                                TextView[] views = new TextView[options == null ? 0 : options.length()];
                                for (int k = 0; k < views.length; k++) {
                                    JSONObject option = options.optJSONObject(k);
                                    // Options may be objects carrying an id or plain strings. For
                                    // a plain string the position, such as "2", serves as the id.
                                    String oid = option != null ? option.optString("id") : String.valueOf(k);
                                    TextView ov = Ui.text(a, "", 15.5f, R.color.on_surface, 600);
                                    // Letters come from the position: k = 0 is "A.", k = 1 is
                                    // "B.", and so on.
                                    ov.setText(Exam.m(a, (char) ('A' + k) + ".  " + (option != null ? option.optString("text") : options.optString(k))));
                                    ov.setPadding(Ui.dp(a, 14), Ui.dp(a, 13), Ui.dp(a, 14), Ui.dp(a, 13));
                                    views[k] = ov;
                                    ov.setOnTouchListener(new PressFeedbackTouch(0));
                                    // The option id is stored as the tag, and the same id is
                                    // passed to the click listener together with all sibling
                                    // views.
                                    ov.setTag(oid);
                                    lock.inputs.add(ov);
                                    ov.setOnClickListener(new ExamRowClickListener(run, lock, a, qid, oid, views));
                                    // The restored choice is drawn as selected; every other option
                                    // is drawn as unselected.
                                    Exam.paint(a, ov, oid.equals(chosen));
                                    card.addView(ov, Ui.mlp(a, 8));
                                }
                            }
                            // Typed inputs start disabled while a solve time applies.
                            if (lock.need > 0)
                                for (View v : lock.inputs) if (v instanceof EditText) v.setEnabled(false);
                            // Option rows are not disabled by the lock; only EditText inputs are
                            // switched off above.
                            list.addView(card, Ui.mlp(a, 12));
                        }
                        View submit = Ui.button(a, Ui.t(a, "Submit test", "टेस्ट बुझाउनुहोस्"), true);
                        list.addView(submit, Ui.mlp(a, 18));
                        // The submit listener receives the run, the activity, the screen and the
                        // list.
                        submit.setOnClickListener(new DialogClickListener(run, a, screen, list));
                        screen.contentReady();
                        // Static fields in Exam now point at this run, its screen and its list,
                        // replacing any earlier run.
                        Exam.active = run;
                        Exam.activeScreen = screen;
                        Exam.activeBox = list;
                        // Hides whichever view is first in the list after the placeholder was
                        // removed.
                        if (list.getChildCount() > 0) list.getChildAt(0).setVisibility(View.GONE);
                        screen.a.nativeTest(true);
                        // A one-off delayed task on run.h, 300 ms later, with the list, run and
                        // screen.
                        run.h.postDelayed(new ExamTicker(list, run, screen), 300);
                    } else if (Exam.noApi(code, j)) {
                        String web = (String) Exam.FALLBACK.get(testId);
                        screen.a.goBack();
                        String target = web != null && !web.isEmpty() ? web : "https://school.example/student/tests/" + testId;
                        screen.a.openWebDirect(target);
                    } else if (code == 401 || code == 419) {
                        screen.a.checkSession(code);
                    } else {
                        // The server's message, when present, replaces the built-in text in both
                        // error layouts below.
                        String msg = j != null ? j.optString("message") : "";
                        MainActivity a = this.activity;
                        screen.subHeader(list, Ui.t(a, "Test", "टेस्ट"), null);
                        // 409 is shown as already submitted. The result button appears only when
                        // result_id is positive, so a missing or 0 id gives the message alone.
                        if (code == 409) {
                            list.addView(Ui.empty(R.drawable.ic_verified, a, !msg.isEmpty() ? msg : Ui.t(a, "You have already submitted this test.", "तपाईंले यो टेस्ट बुझाइसक्नुभयो।")), Ui.mlp(a, 12));
                            int rid = j != null ? j.optInt("result_id") : 0;
                            if (rid > 0) {
                                View btn = Ui.button(a, Ui.t(a, "See my result", "मेरो नतिजा"), true);
                                btn.setOnClickListener(new ChoiceClickListener(rid, screen));
                                list.addView(btn, Ui.mlp(a, 12));
                            }
                        } else {
                            // Code -1 gets the offline icon and text; any other code gets a "not
                            // open" message and a retry button.
                            list.addView(Ui.empty(code == -1 ? R.drawable.ic_wifi_off : R.drawable.ic_quiz, a, !msg.isEmpty() ? msg : (code == -1 ? Ui.t(a, "No internet. Connect and try again.", "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।") : Ui.t(a, "This test is not open right now.", "यो टेस्ट अहिले खुला छैन।"))), Ui.mlp(a, 12));
                            View btn = Ui.button(a, Ui.t(a, "Try again", "फेरि प्रयास"), true);
                            btn.setOnClickListener(new ActionClickListener(13, screen));
                            list.addView(btn, Ui.mlp(a, 12));
                        }
                    }
                    return;
        
    }
    /**
     * Variant 2 draws a month grid and a list of dated items. target is the prefix that picks
     * which dates mark the grid, and the month shown comes from the shared Extras.month calendar.
     */
    private void extrasDone(int code, JSONObject j) {
                    LinearLayout list = this.container;
                    list.removeView(this.placeholder);
                    Screen screen = this.screen;
                    // Extras.failed handles the error display itself and returns true, so nothing
                    // else is drawn.
                    if (Extras.failed(screen, list, code, j)) return;
                    JSONArray items = j.optJSONArray("items");
                    if (items == null) items = new JSONArray();
                    java.util.Map<Integer, Integer> days = new java.util.HashMap<>();
                    for (int i = 0; i < items.length(); i++) {
                        String date = items.optJSONObject(i).optString("date");
                        // Only dates that start with target and are at least ten characters long
                        // mark the grid. Characters 8–9 are read as the day, which fits the
                        // "YYYY-MM-DD" form.
                        if (!date.startsWith(this.target) || date.length() < 10) continue;
                        try {
                            int day = Integer.parseInt(date.substring(8, 10));
                            String kind = items.optJSONObject(i).optString("kind");
                            int colour = 0xff26436b;
                            if ("reminder".equals(kind)) colour = 0xff3d7bd9;
                            else if ("exam".equals(kind)) colour = 0xffd25b3e;
                            else if ("homework".equals(kind)) colour = 0xffe8912b;
                            else if ("test".equals(kind)) colour = 0xff8e5bd6;
                            else if ("class".equals(kind)) colour = 0xff16a37a;
                            // When two items fall on the same day, the later one in the array sets
                            // that day's colour.
                            days.put(day, colour);
                        } catch (Exception e) {
                            /* ignore the day we could not read */
                        }
                    }
                    MainActivity a = this.activity;
                    LinearLayout grid = Ui.card(a);
                    int pad = Ui.dp(a, 10);
                    grid.setPadding(pad, pad, pad, pad);
                    LinearLayout header = Ui.row(a);
                    // Column headers run Sunday to Saturday, to match the DAY_OF_WEEK arithmetic
                    // below.
                    String[] names = {"S", "M", "T", "W", "T", "F", "S"};
                    for (int i = 0; i < 7; i++) {
                        TextView h = Ui.text(a, names[i], 12, R.color.on_surface_muted, 700);
                        h.setGravity(android.view.Gravity.CENTER);
                        header.addView(h, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    }
                    grid.addView(header);
                    // A clone, so that moving it to day 1 does not change the shared Extras.month.
                    Calendar month = (Calendar) Extras.month.clone();
                    month.set(Calendar.DAY_OF_MONTH, 1);
                    // DAY_OF_WEEK is 1 for Sunday, so lead is the number of blank cells before day
                    // 1. For a month starting on a Wednesday (4), lead is 3.
                    int lead = month.get(Calendar.DAY_OF_WEEK) - 1;
                    int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
                    Calendar today = Calendar.getInstance();
                    boolean isThisMonth = today.get(Calendar.YEAR) == Extras.month.get(Calendar.YEAR)
                            && today.get(Calendar.MONTH) == Extras.month.get(Calendar.MONTH);
                    // day starts at 1 - lead and the inner loop steps it once per cell, so whole
                    // weeks are drawn until day passes the last day. With lead 3 and 30 days, the
                    // cells run -2..32 in five rows; values outside 1..30 stay blank.
                    for (int day = 1 - lead; day <= last; ) {
                        LinearLayout week = Ui.row(a);
                        for (int i = 0; i < 7; i++, day++) {
                            LinearLayout cell = Ui.column(a);
                            cell.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                            cell.setPadding(0, Ui.dp(a, 6), 0, Ui.dp(a, 6));
                            if (day >= 1 && day <= last) {
                                // Today is highlighted only when the grid shows the current year
                                // and month.
                                boolean isToday = isThisMonth && day == today.get(Calendar.DAY_OF_MONTH);
                                MarkText number = Ui.textC(a, String.valueOf(day), 14, isToday ? 0xffffffff : ContextCompat.getColor(a, R.color.on_surface), isToday ? 800 : 600);
                                number.setGravity(android.view.Gravity.CENTER);
                                if (isToday)
                                    number.setBackground(Ui.rounded(Ui.accent(a), Ui.dp(a, 15)));
                                cell.addView(number, new LinearLayout.LayoutParams(Ui.dp(a, 30), Ui.dp(a, 30)));
                                View dot = new View(a);
                                // Every valid day gets a dot view so the cells line up, but only
                                // days found in the map give it a background.
                                Integer c = days.get(day);
                                if (c != null) dot.setBackground(Ui.rounded(c, Ui.dp(a, 3)));
                                cell.addView(dot, new TestLayoutParams(Ui.dp(a, 6),
                                        Ui.dp(a, 6), a, 19));
                            }
                            week.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        }
                        grid.addView(week);
                    }
                    list.addView(grid, Ui.mlp(a, 4));
                    // The empty message depends on the whole items array, not just the entries
                    // matching target, and it appears after the grid.
                    if (items.length() == 0) {
                        list.addView(Ui.empty(R.drawable.ic_event, a,
                                Ui.t(a, "Nothing this month.", "यो महिना केही छैन।")), Ui.mlp(a, 12));
                        return;
                    }
                    LinearLayout card = Ui.card(a);
                    // Lists every item, including those whose date did not mark the grid. The
                    // subtitle adds the time and kind only when they are present.
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject it = items.optJSONObject(i);
                        if (it == null) continue;
                        if (card.getChildCount() > 0) card.addView(Ui.divider(a));
                        String time = it.optString("time");
                        String kind = it.optString("kind");
                        int colour = 0xff26436b;
                        if ("exam".equals(kind)) colour = 0xffd25b3e;
                        else if ("homework".equals(kind)) colour = 0xffe8912b;
                        else if ("test".equals(kind)) colour = 0xff8e5bd6;
                        else if ("class".equals(kind)) colour = 0xff16a37a;
                        else if ("reminder".equals(kind)) colour = 0xff3d7bd9;
                        card.addView(Ui.listRow(a, R.drawable.ic_event, colour, it.optString("title"),
                                it.optString("date") + (!time.isEmpty() && !"null".equals(time) ? " · " + time : "") + (kind.isEmpty() ? "" : " · " + kind), null, null));
                    }
                    list.addView(card, Ui.mlp(a, 12));
    }
    /**
     * Variant 3 shows the library for the role held in target: rules, the borrower's own slips for
     * students and parents, a searchable book list, and for students a request button and their
     * past requests.
     */
    private void libraryDone(int code, JSONObject j) {
        LinearLayout list = this.container;
        LinearLayout placeholder = this.placeholder;
        { list.removeView(placeholder); Screen screen = this.screen; if (code != 200 || j == null || j.optJSONArray("books")==null) {
                if (code == 401 || code == 419) screen.a.checkSession(code);
                list.addView(Ui.empty(code==-1?R.drawable.ic_wifi_off:R.drawable.ic_book, this.activity, code==-1?Ui.t(this.activity, "No internet connection. Connect and try again.", "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।"):(code==403?Ui.t(this.activity, "The library is for Brightway students, parents and teachers.", "पुस्तकालय Brightway विद्यार्थी, अभिभावक र शिक्षकका लागि हो।"):Ui.t(this.activity, "The library could not load right now. Please try again.", "पुस्तकालय अहिले खुलेन। फेरि प्रयास गर्नुहोस्।"))), Ui.mlp(this.activity, 14));
                // 403 means the role may not use the library, so no retry button is offered; every
                // other failure gets one.
                if (code != 403) { View retry = Ui.button(this.activity, Ui.t(this.activity, "Try again", "फेरि प्रयास"), true); retry.setOnClickListener(new PayQrClick(4, screen)); list.addView(retry, Ui.mlp(this.activity, 12)); }
                return;
            }
            // slip is true for students and parents, who see their own loans. student alone adds
            // the request button and the wishes list.
            MainActivity a = screen.c; String role = this.target; boolean student = "student".equals(role); boolean slip = student || "parent".equals(role);
            LinearLayout rulesBox = Ui.column(a); rulesBox.setBackground(Ui.rounded(Ui.night(a)?0x33e8b53a:0xfffff6dc, Ui.dp(a,16))); int bp=Ui.dp(a,14); rulesBox.setPadding(bp,bp,bp,bp);
            rulesBox.addView(Ui.text(a, Ui.t(a, "Library rules", "पुस्तकालयका नियम"), 14.5f, R.color.on_surface, 700));
            // Rules from rules_list are used as sent. Otherwise three rules are built from
            // max_days, fine_per_day and damage_multiplier, which default to 3, 5 and 2 when the
            // keys are missing.
            JSONArray rlist = j.optJSONArray("rules_list"); if (rlist!=null && rlist.length()>0) { for (int i=0;i<rlist.length();i++) rulesBox.addView(Ui.text(a, "• "+rlist.optString(i), 13.5f, R.color.on_surface, 400), Ui.mlp(a,4)); } else { int maxDays=j.optInt("max_days",3), perDay=j.optInt("fine_per_day",5), dmgMul=j.optInt("damage_multiplier",2); rulesBox.addView(Ui.text(a, Ui.t(a, "• Keep a book for up to "+maxDays+" days.", "• किताब बढीमा "+maxDays+" दिन राख्न पाइन्छ।"), 13.5f,R.color.on_surface,400), Ui.mlp(a,4)); rulesBox.addView(Ui.text(a, Ui.t(a, "• Late return: Rs "+perDay+" a day, added to the fee bill.", "• ढिला फिर्ता: दिनको रु "+perDay+", शुल्क बिलमा जोडिन्छ।"), 13.5f,R.color.on_surface,400), Ui.mlp(a,4)); rulesBox.addView(Ui.text(a, Ui.t(a, "• Damaged or lost: "+dmgMul+" times the book's price.", "• बिग्रिएमा वा हराएमा: किताबको मूल्यको "+dmgMul+" गुणा।"), 13.5f,R.color.on_surface,400), Ui.mlp(a,4)); }
            list.addView(rulesBox, Ui.mlp(a,12));
            // requested collects the book ids of loans that are requested, approved or borrowed.
            // It is handed to the book-list runnable so those books can be drawn differently.
            JSONArray mine = j.optJSONArray("mine"); java.util.HashSet<Integer> requested=new java.util.HashSet<>();
            if (slip) {
                String heading = "parent".equals(role)?Ui.t(a, "Your child's books", "तपाईंको बच्चाका किताब"):Ui.t(a, "My books", "मेरा किताब");
                list.addView(Ui.sectionLabel(a, heading), Ui.mlp(a,18));
                if (mine==null || mine.length()==0) list.addView(Ui.text(a, Ui.t(a, "No books borrowed yet.", "अहिलेसम्म कुनै किताब लगिएको छैन।"), 14, R.color.on_surface_muted, 400), Ui.mlp(a,6));
                else { LinearLayout card = Ui.card(a); for (int i=0;i<mine.length();i++){ JSONObject b=mine.optJSONObject(i); if(b==null) continue; String st=b.optString("status"); if("requested".equals(st)||"approved".equals(st)||"borrowed".equals(st)) requested.add(b.optInt("book_id")); if(card.getChildCount()>0) card.addView(Ui.divider(a)); LinearLayout row=Ui.column(a); row.setPadding(Ui.dp(a,16),Ui.dp(a,12),Ui.dp(a,16),Ui.dp(a,12)); LinearLayout top=Ui.row(a); top.setGravity(android.view.Gravity.CENTER_VERTICAL); top.addView(Ui.text(a, b.optString("book_title"),15.5f,R.color.on_surface,700), new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1)); String status=b.optString("status"); int dl=b.optInt("days_late", b.optInt("late_days",0)); boolean overdue="borrowed".equals(status)&&dl>0; int col= overdue?0xffd25b3e:("borrowed".equals(status)?0xff3d7bd9:("returned".equals(status)?0xff16a37a:("declined".equals(status)||"cancelled".equals(status)?0xff8a93a6:0xffe8912b))); MarkText chip=Ui.textC(a, overdue?Ui.t(a, "Late","ढिला"):b.optString("status_label", status),11.5f,0xffffffff,700); chip.setBackground(Ui.rounded(col,Ui.dp(a,10))); chip.setPadding(Ui.dp(a,9),Ui.dp(a,3),Ui.dp(a,9),Ui.dp(a,3)); top.addView(chip); row.addView(top);
                // The due date is hidden once the book is returned, and returned_at is cut to its
                // first ten characters. A damage charge counts unless it is empty, "null" or "0",
                // and the note says paid, on the fee bill, or nothing.
                StringBuilder sub=new StringBuilder(); String due=b.optString("due_at"); if(!due.isEmpty()&&!"null".equals(due)&&!"returned".equals(status)) sub.append(Ui.t(a, "Return by ","फिर्ता गर्ने दिन ")).append(due); String ret=b.optString("returned_at"); if(!ret.isEmpty()&&!"null".equals(ret)) { sub.append(sub.length()>0?"  ·  ":"").append(Ui.t(a, "Returned ","फिर्ता ")).append(ret.length()>10?ret.substring(0,10):ret); } if(dl>0) sub.append(sub.length()>0?"  ·  ":"").append(dl + " "+Ui.t(a, dl==1?"day late":"days late","दिन ढिला")); if(sub.length()>0) row.addView(Ui.text(a, sub.toString(),13,R.color.on_surface_muted,600), Ui.mlp(a,4)); int fine=b.optInt("fine",0); String dmg=b.optString("damage_charge"); if(fine>0||(!dmg.isEmpty()&&!"null".equals(dmg)&&!"0".equals(dmg))){ StringBuilder fb=new StringBuilder(); if(fine>0) fb.append(Ui.t(a, "Late fine Rs ","ढिला जरिवाना रु ")).append(fine); if(!dmg.isEmpty()&&!"null".equals(dmg)&&!"0".equals(dmg)) fb.append(fb.length()>0?"  ·  ":"").append(Ui.t(a, "Damage Rs ","क्षति रु ")).append(dmg); fb.append(b.optBoolean("fine_paid")?Ui.t(a, "  (paid)","  (तिरिसकियो)"):(b.optBoolean("on_fee_bill")?Ui.t(a, "  (on the fee bill)","  (शुल्क बिलमा)"):"")); row.addView(Ui.textC(a, fb.toString(),13,b.optBoolean("fine_paid")?0xff16a37a:0xffd25b3e,700), Ui.mlp(a,4)); }
                String note=b.optString("note"); if(!note.isEmpty()&&!"null".equals(note)) row.addView(Ui.text(a, note,13,R.color.on_surface_muted,400), Ui.mlp(a,4));
                card.addView(row);} list.addView(card, Ui.mlp(a,6)); }
            }
            // books is known to be non-null here because the failure check above returned
            // otherwise.
            JSONArray books = j.optJSONArray("books"); list.addView(Ui.sectionLabel(a, Ui.t(a, "Books", "किताबहरू") + "  ·  " + books.length()), Ui.mlp(a,20));
            // The search box starts from the shared Ui.query, so the text survives when the screen
            // is rebuilt.
            TextView search = Pages.field(a, Ui.t(a, "Search by title, author or subject","नाम, लेखक वा विषयबाट खोज्नुहोस्"), 15, 600); search.setSingleLine(true); search.setText(Ui.query); LinearLayout sbox=Ui.card(a); sbox.setPadding(Ui.dp(a,14),0,Ui.dp(a,14),0); sbox.addView(search); list.addView(sbox, Ui.mlp(a,8));
            // A LinkedHashSet drops duplicate subjects and keeps them in first-seen order. Chips
            // appear only when there are at least two subjects.
            java.util.Set<String> subjects=new java.util.LinkedHashSet<>(); for(int i=0;i<books.length();i++){ String sub=books.optJSONObject(i).optString("subject"); if(!sub.isEmpty()&&!"null".equals(sub)) subjects.add(sub); }
            final LinearLayout blist=Ui.column(a);
            // An empty Ui.subjectFilter marks the "All" chip as active.
            if(subjects.size()>1){ JSONArray chips=new JSONArray(); chips.put(Ui.t(a, "All","सबै")); for(String s:subjects) chips.put(s); String active = Ui.subjectFilter.isEmpty() ? Ui.t(a, "All","सबै") : Ui.subjectFilter; list.addView(Ui.classChips(screen, chips, active, new LibrarySubjectConsumer(a, screen)), Ui.mlp(a,10)); }
            list.addView(blist, Ui.mlp(a,4));
            // draw is kept in a one-element array for the text watcher. It runs once right away to
            // fill blist before any typing.
            final Runnable draw = new LibraryBookListRunnable(blist, a, books, screen, student, requested);
            Runnable[] drawRef = new Runnable[]{draw};
            search.addTextChangedListener(new FieldWatcher(1, drawRef));
            drawRef[0].run();
            if (student) {
                View ask = Ui.button(a, Ui.t(a, "Ask for a book that is not here","यहाँ नभएको किताब माग्नुहोस्"), false);
                ask.setOnClickListener(new PayQrClick(5, screen));
                list.addView(ask, Ui.mlp(a,16));
                // Each request shows status_label (or the raw status), followed by its note when
                // one is present.
                JSONArray wishes = j.optJSONArray("wishes"); if (wishes!=null && wishes.length()>0) { list.addView(Ui.sectionLabel(a, Ui.t(a, "Books I asked for","मैले मागेका किताब")), Ui.mlp(a,18)); LinearLayout wcard = Ui.card(a); for(int i=0;i<wishes.length();i++){ JSONObject wsh=wishes.optJSONObject(i); if(wsh==null) continue; if(wcard.getChildCount()>0) wcard.addView(Ui.divider(a)); String wst=wsh.optString("status_label", wsh.optString("status")); String wn=wsh.optString("note"); if(!wn.isEmpty()&&!"null".equals(wn)) wst+="  ·  "+wn; wcard.addView(Ui.listRow(a, R.drawable.ic_book, 0xff8e5bd6, wsh.optString("title"), wst, null, null)); } list.addView(wcard, Ui.mlp(a,6)); }
            }
            // Marked ready only on this success path; the failure branch above returns without
            // calling it.
            screen.contentReady(); }
    }
    /**
     * Variant 4 shows a teacher the submissions for the test whose id is target: a link to check
     * the questions, the class average, one row per student, and a button for marking written
     * answers.
     */
    private void testResultsDone(int code, JSONObject j) {
        LinearLayout list = this.container;
        LinearLayout placeholder = this.placeholder;
        list.removeView(placeholder); Screen screen = this.screen;
                if (code != 200 || j == null) { Ui.fail(screen, list, code); return; }
                JSONObject test = j.optJSONObject("test");
                MainActivity a = this.activity;
                if (test != null) list.addView(Ui.text(a, test.optString("title"), 20, R.color.on_surface, 800));
                LinearLayout check = Ui.card(a);
                // This row's listener gets the screen, the test id and the number 12.
                check.addView(Ui.listRow(a, R.drawable.ic_verified, 0xff16a37a,
                        Ui.t(a, "Check the questions", "प्रश्न जाँच्नुहोस्"),
                        Ui.t(a, "Every question with its answer; reply OK or changes", "हरेक प्रश्न र उत्तर; OK वा परिवर्तन भन्नुहोस्"),
                        null, new NavClickListener(screen, target, 12)));
                list.addView(check, Ui.mlp(a, 12));
                JSONArray students = j.optJSONArray("students");
                if (students == null || students.length() == 0) {
                    list.addView(Ui.empty(R.drawable.ic_quiz, a, Ui.t(a, "No one has submitted yet.", "अहिलेसम्म कसैले बुझाएको छैन।")), Ui.mlp(a, 10));
                    return;
                }
                int sum = 0, n = 0;
                // Only students with a non-null percent count. For percents 80 and 65 the average
                // is 145 / 2 = 72.5, and Math.round gives 73.
                for (int i = 0; i < students.length(); i++) { JSONObject st = students.optJSONObject(i); if (st != null && !st.isNull("percent")) { n++; sum += st.optInt("percent"); } }
                if (n > 0) list.addView(Ui.text(a, Ui.t(a, "Class average ", "कक्षाको औसत ") + Math.round((float) sum / n) + "%  ·  " + n + Ui.t(a, " submitted", " ले बुझाए"), 14, R.color.on_surface_muted, 600), Ui.mlp(a, 6));
                LinearLayout card = Ui.card(a);
                for (int i = 0; i < students.length(); i++) {
                    JSONObject st = students.optJSONObject(i);
                    if (st == null) continue;
                    if (card.getChildCount() > 0) card.addView(Ui.divider(a));
                    // Submitted means submitted_at is neither JSON null nor empty.
                    boolean done = !st.isNull("submitted_at") && !st.optString("submitted_at").isEmpty();
                    // The value column shows "Not yet", "To check" when needs_marking is set, or
                    // score/total.
                    String line = !done ? Ui.t(a, "Not yet", "बाँकी") : (st.optBoolean("needs_marking") ? Ui.t(a, "To check", "जाँच्न बाँकी") : (st.optInt("score") + "/" + st.optInt("total")));
                    int pct = st.optInt("percent");
                    // Unsubmitted rows get their own colour. Otherwise 80 % and above, 50–79 %,
                    // and below 50 % each get a different one.
                    int tone = !done ? 0xff9aa5b5 : (pct >= 80 ? 0xff16a37a : (pct >= 50 ? 0xffe8912b : 0xffd25b3e));
                    // The percent subtitle is shown only for submitted rows that have a percent.
                    card.addView(Ui.listRow(a, R.drawable.ic_person, tone, st.optString("name"),
                            done && !st.isNull("percent") ? pct + "%" : null, Ui.valueText(a, line), null));
                }
                list.addView(card, Ui.mlp(a, 10));
                // The marking button appears only when the reply carried a test object, like the
                // title at the top.
                if (test != null) {
                    list.addView(Ui.text(a, Ui.t(a, "Written answers are marked on the test page.", "लिखित उत्तर टेस्ट पेजमा जाँचिन्छ।"), 12.5f, R.color.on_surface_muted, 400), Ui.mlp(a, 10));
                    View checkBtn = Ui.button(a, Ui.t(a, "Check written answers", "लिखित उत्तर जाँच्नुहोस्"), false);
                    checkBtn.setOnClickListener(new NavClickListener(screen, target, 13));
                    list.addView(checkBtn, Ui.mlp(a, 8));
                }
    }
    /**
     * Variant 5 is a teacher's report on the student whose id is target. It shows charts, the
     * week's attendance and study time, recent self-tests, a remark form, private notes and an
     * app-use timeline.
     */
    private void studentReportDone(int code, JSONObject j) {
        LinearLayout list = this.container;
        LinearLayout placeholder = this.placeholder;
        list.removeView(placeholder); Screen screen = this.screen;
                if (code != 200 || j == null) { Ui.fail(screen, list, code); return; }
                JSONObject student = j.optJSONObject("student");
                MainActivity a = this.activity;
                if (student != null) list.addView(Ui.text(a, student.optString("name"), 22, R.color.on_surface, 800));
                // Ui.reportCharts gets the whole reply; the sections below read their own keys.
                Ui.reportCharts(a, list, j, null);
                JSONObject week = j.optJSONObject("week");
                if (week != null) {
                    JSONArray attendance = week.optJSONArray("attendance");
                    if (attendance != null && attendance.length() > 0) {
                        LinearLayout card = Ui.card(a);
                        int pp = Ui.dp(a, 14);
                        card.setPadding(pp, pp, pp, pp);
                        card.addView(Ui.text(a, Ui.t(a, "This week's attendance", "यो हप्ताको हाजिरी"), 15, R.color.on_surface, 700));
                        LinearLayout row = Ui.row(a);
                        for (int i = 0; i < attendance.length(); i++) {
                            JSONObject at = attendance.optJSONObject(i);
                            if (at == null) continue;
                            String s = at.optString("status");
                            LinearLayout days = Ui.column(a);
                            days.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
                            // Each day gets one of three colours for present, late and absent, and
                            // a fourth for any other status, shown with "–".
                            int c = "present".equals(s) ? 0xff16a37a : "late".equals(s) ? 0xffe8912b
                                    : "absent".equals(s) ? 0xffd25b3e : 0xffb8c0cf;
                            MarkText dot = Ui.textC(a, "present".equals(s) ? "✓" : ("absent".equals(s) ? "✕" : ("late".equals(s) ? "L" : "–")), 13, 0xffffffff, 800);
                            dot.setGravity(android.view.Gravity.CENTER);
                            dot.setBackground(Ui.rounded(c, Ui.dp(a, 15)));
                            days.addView(dot, new LinearLayout.LayoutParams(Ui.dp(a, 30), Ui.dp(a, 30)));
                            days.addView(Ui.text(a, at.optString("label"), 11.5f, R.color.on_surface_muted, 600), Ui.mlp(a, 4));
                            row.addView(days, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        }
                        card.addView(row, Ui.mlp(a, 10));
                        list.addView(card, Ui.mlp(a, 12));
                    }
                    JSONArray sw = week.optJSONArray("study_by_day");
                    if (sw != null && sw.length() > 0) {
                        String[] lbl = new String[sw.length()];
                        // Ui.series is given the array, the key "minutes" and lbl, which is sized
                        // to match; its result holds the values to chart.
                        float[] v = Ui.series(sw, "minutes", lbl);
                        // The chart's top value is never below 30. For minutes [10, 45, 20] it
                        // becomes 45, and for [5, 12] it stays 30.
                        float hi = 30;
                        for (float x : v) hi = Math.max(hi, x);
                        list.addView(Ui.chartCard(a, Ui.t(a, "Study time this week", "यो हप्ताको पढाइ समय"), null,
                                new ChartView(a, 2, v, new int[]{0xff3d7bd9}, lbl, hi)), Ui.mlp(a, 10));
                    }
                }
                JSONArray selfTests = j.optJSONArray("self_tests");
                if (selfTests != null && selfTests.length() > 0) {
                    list.addView(Ui.sectionLabel(a, Ui.t(a, "Self-tests (practice on their own)", "Self-test (आफैं गरेको अभ्यास)")), Ui.mlp(a, 18));
                    LinearLayout card = Ui.card(a);
                    // Show at most ten self-tests here.
                    for (int i = 0; i < Math.min(10, selfTests.length()); i++) {
                        JSONObject t = selfTests.optJSONObject(i);
                        if (t == null) continue;
                        if (card.getChildCount() > 0) card.addView(Ui.divider(a));
                        // Clamping total to at least 1 avoids dividing by zero. For score 7 and
                        // total 10, pct is round(700 / 10) = 70; for a total of 0 the raw "7/0" is
                        // still shown.
                        int total = Math.max(1, t.optInt("total"));
                        int pct = Math.round(t.optInt("score") * 100f / total);
                        MarkText score = Ui.text(a, t.optInt("score") + "/" + t.optInt("total"), 15, R.color.on_surface, 800);
                        card.addView(Ui.listRow(a, R.drawable.ic_quiz, pct >= 80 ? 0xff16a37a : (pct >= 50 ? 0xffe8912b : 0xffd25b3e), t.optString("subject") + ": " + t.optString("chapter"), t.optString("date") + " · " + pct + "%" + Ui.trend(a, t), score, null));
                    }
                    list.addView(card, Ui.mlp(a, 6));
                }
                list.addView(Ui.listRow(a, R.drawable.ic_quiz, 0xff7c5cff,
                        Ui.t(a, "All chapter self-tests", "सबै पाठका Self-test"),
                        Ui.t(a, "Last, previous and best score per chapter", "हरेक पाठको पछिल्लो, अघिल्लो र उत्तम अंक"),
                        null, new NavClickListener(screen, target, 15)), Ui.mlp(a, 8));
                {   MainActivity h = screen.c;
                    list.addView(Ui.sectionLabel(h, Ui.t(h, "Write a remark", "टिप्पणी लेख्नुहोस्")), Ui.mlp(h,18));
                    LinearLayout fb = Ui.card(h); fb.setPadding(Ui.dp(h,14),Ui.dp(h,14),Ui.dp(h,14),Ui.dp(h,14));
                    EditText msg = Pages.field(h, Ui.t(h, "e.g. Good effort in sets this week", "जस्तै: यो हप्ता सेटमा राम्रो मेहनत"), 15, 600); fb.addView(msg);
                    fb.addView(Ui.divider(h)); EditText tip = Pages.field(h, Ui.t(h, "Tip (optional), e.g. Draw a Venn diagram first", "सुझाव (ऐच्छिक)"), 14, 400); fb.addView(tip);
                    MaterialButton send = Ui.button(h, Ui.t(h, "Send to student and parents", "विद्यार्थी र अभिभावकलाई पठाउनुहोस्"), true); fb.addView(send, Ui.mlp(h,10));
                    send.setOnClickListener(new AuthSharedClicks(msg, h, send, tip, screen, target)); list.addView(fb, Ui.mlp(h,6));
                }
                {   MainActivity h = screen.c;
                    list.addView(Ui.sectionLabel(h, Ui.t(h, "Private note and target","निजी नोट र लक्ष्य")), Ui.mlp(h,18));
                    LinearLayout nb = Ui.card(h); nb.setPadding(Ui.dp(h,14),Ui.dp(h,14),Ui.dp(h,14),Ui.dp(h,14));
                    nb.addView(Ui.text(h, Ui.t(h, "For teachers only. The student does not see it. Write what this student needs, e.g. 'Weak in factorisation, give 5 extra sums'.","शिक्षकका लागि मात्र, विद्यार्थीले देख्दैन। यो विद्यार्थीलाई के चाहिन्छ लेख्नुहोस्।"),12.5f,R.color.on_surface_muted,600));
                    LinearLayout notes = Ui.column(h); nb.addView(notes, Ui.mlp(h,6));
                    EditText newNote = Pages.field(h, Ui.t(h, "Note or target for this student","यो विद्यार्थीका लागि नोट वा लक्ष्य"), 15, 600); nb.addView(newNote, Ui.mlp(h,4));
                    MaterialButton saveNote = Ui.button(h, Ui.t(h, "Save note", "नोट सेभ"), false); nb.addView(saveNote, Ui.mlp(h,8));
                    // The student id is escaped with Uri.encode so that it stays a single path
                    // segment.
                    final String notesUrl = "https://school.example/api/app/teacher/students/" + Uri.encode(target) + "/notes";
                    // reload fills the notes column from notesUrl. It runs once now and is also
                    // given to the save listener.
                    final NetJobs reload = new NetJobs(notesUrl, notes, h, 11);
                    saveNote.setOnClickListener(new AuthSharedClicks(newNote, h, saveNote, notesUrl, screen, reload));
                    reload.run(); list.addView(nb, Ui.mlp(h,6));
                }
                JSONObject appUse = j.optJSONObject("app_use");
                JSONArray timeline = j.optJSONArray("timeline");
                // The section heading appears if either part has data; each part below is drawn
                // only when its own data exists.
                if (appUse != null || (timeline != null && timeline.length() > 0)) {
                    list.addView(Ui.sectionLabel(a, Ui.t(a, "App use timeline", "एप प्रयोगको टाइमलाइन")), Ui.mlp(a, 18));
                    if (appUse != null) {
                        boolean online = appUse.optBoolean("online");
                        String lastSeen = appUse.optString("last_seen_at");
                        // A last-seen time is shown only when it is not "null" and is at least 16
                        // characters long; otherwise "Not seen yet".
                        String seen = online ? Ui.t(a, "Online now", "अहिले अनलाइन")
                                : (lastSeen.length() >= 16 && !"null".equals(lastSeen)
                                   ? Ui.t(a, "Last seen ", "अन्तिम पटक ") + Ui.niceTime(lastSeen)
                                   : Ui.t(a, "Not seen yet", "अहिलेसम्म देखिएको छैन"));
                        list.addView(Ui.grid(a, 3,
                                Ui.stat(a, online ? "🟢" : "⚪", Ui.t(a, online?"Online":"Away",online?"अनलाइन":"बाहिर"), seen),
                                Ui.stat(a, "⏱", appUse.optInt("minutes_today") + "m", Ui.t(a, "Today", "आज")),
                                Ui.stat(a, "📅", appUse.optInt("minutes_week") + "m", Ui.t(a, "This week", "यो हप्ता"))), Ui.mlp(a, 6));
                    }
                    if (timeline != null && timeline.length() > 0) {
                        LinearLayout t = Ui.card(a);
                        int tp = Ui.dp(a, 14);
                        t.setPadding(tp, Ui.dp(a, 4), tp, tp);
                        String lastDay = "";
                        // At most 40 entries are drawn. A day header is added whenever the date
                        // prefix changes from the previous entry, so entries from the same day
                        // must be next to each other to share a header.
                        for (int i = 0; i < Math.min(40, timeline.length()); i++) {
                            JSONObject it = timeline.optJSONObject(i);
                            if (it == null) continue;
                            String at = it.optString("at");
                            String day = at.length() >= 10 ? at.substring(0, 10) : "";
                            if (!day.equals(lastDay)) {
                                // Label today and yesterday by name.
                                String age = day;
                                java.util.Calendar y = java.util.Calendar.getInstance();
                                // Locale.US keeps the digits ASCII, so the string can be compared
                                // with the date prefix from the reply.
                                String today = String.format(java.util.Locale.US, "%04d-%02d-%02d",
                                        y.get(java.util.Calendar.YEAR),
                                        y.get(java.util.Calendar.MONTH) + 1,
                                        y.get(java.util.Calendar.DAY_OF_MONTH));
                                // Calendar carries the step back across month and year edges, so
                                // on January 1 yesterday is December 31 of the previous year.
                                y.add(java.util.Calendar.DAY_OF_YEAR, -1);
                                String yesterday = String.format(java.util.Locale.US, "%04d-%02d-%02d",
                                        y.get(java.util.Calendar.YEAR), y.get(java.util.Calendar.MONTH) + 1, y.get(java.util.Calendar.DAY_OF_MONTH));
                                if (day.equals(today))     age = Ui.t(a, "TODAY", "आज");
                                else if (day.equals(yesterday)) age = Ui.t(a, "YESTERDAY", "हिजो");
                                t.addView(Ui.text(a, age, 13, R.color.on_surface_muted, 800), Ui.mlp(a, 12));
                                lastDay = day;
                            }
                            LinearLayout row = Ui.row(a);
                            row.setGravity(android.view.Gravity.TOP);
                            // Characters 11–15 of the timestamp are shown as the time of day; a
                            // shorter value gives an empty time.
                            TextView tm = Ui.text(a, at.length() >= 16 ? at.substring(11, 16) : "", 14, R.color.on_surface, 800);
                            tm.setSingleLine(true);
                            row.addView(tm, new LinearLayout.LayoutParams(Ui.dp(a, 52), ViewGroup.LayoutParams.WRAP_CONTENT));
                            View dot = new View(a); dot.setBackground(Ui.rounded(Ui.accent(a), Ui.dp(a, 5)));
                            row.addView(dot, new TestLayoutParams(Ui.dp(a, 10), Ui.dp(a, 10), a, 15));
                            LinearLayout txt = Ui.column(a);
                            String label = it.optString("label"), ttl = it.optString("title");
                            txt.addView(Ui.text(a, label, 14.5f, R.color.on_surface, 700));
                            int secs = it.optInt("seconds");
                            // Integer division: 125 seconds shows as "2 min", 59 seconds as "59
                            // s".
                            String dur = secs >= 60 ? (secs / 60) + " min" : secs + " s";
                            txt.addView(Ui.text(a, (ttl.isEmpty() || "null".equals(ttl) ? "" : ttl + " · ") + dur, 13, R.color.on_surface_muted, 400));
                            row.addView(txt, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                            t.addView(row, Ui.mlp(a, 8));
                        }
                        list.addView(t, Ui.mlp(a, 6));
                    }
                }
    }
    /**
     * Variant 6 lets a teacher review the test whose id is target. It shows the details, the
     * current review state, the syllabus and reading, every question version with the correct
     * answers marked, and an OK or Changes reply form.
     */
    private void testReviewDone(int code, JSONObject j) {
        LinearLayout list = this.container;
        LinearLayout placeholder = this.placeholder;
        list.removeView(placeholder); Screen screen = this.screen;
            // Session codes are handled before the reply is read at all, and nothing is drawn for
            // them.
            if (code == 401 || code == 419)   { screen.a.checkSession(code); return; }
                JSONObject test = j == null ? null : j.optJSONObject("test");
                MainActivity a = this.activity;
                // A 200 reply without a test object is treated like any other failure and gets the
                // generic message.
                if (code != 200 || test == null) {
                    String msg;
                    if (code == 403) msg = Ui.t(a, "This test is for another teacher's class.", "यो टेस्ट अर्को शिक्षकको कक्षाको हो।");
                    else if (code == 404) msg = Ui.t(a, "This test was not found.", "यो टेस्ट भेटिएन।");
                    else msg = Ui.t(a, "Could not load right now. Please try again.", "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।");
                    list.addView(Ui.empty(R.drawable.ic_quiz, a, msg), Ui.mlp(a, 12));
                    return;
                }
                list.addView(Ui.text(a, test.optString("title"), 20, R.color.on_surface, 800));
                // Empty, "null" and zero-valued parts are dropped, and the rest are joined with
                // dots, so a test with only a subject shows just that subject.
                String[] meta = new String[]{
                        test.optString("group"), test.optString("subject"),
                        test.optInt("duration_minutes") > 0 ? test.optInt("duration_minutes") + Ui.t(a, " min", " मिनेट") : "",
                        test.optDouble("max_score", 0) > 0 ? Ui.t(a, "Full marks ", "पूर्णाङ्क ") + Ui.trim(test.optDouble("max_score")) : "",
                        test.optString("opens_at").isEmpty() || test.isNull("opens_at") ? "" : Ui.when(test.optString("opens_at"))
                };
                StringBuilder metaLine = new StringBuilder();
                for (String part : meta) { if (part == null || part.isEmpty() || "null".equals(part)) continue; if (metaLine.length() > 0) metaLine.append("  ·  "); metaLine.append(part); }
                list.addView(Ui.text(a, metaLine.toString(), 13, R.color.on_surface_muted, 600), Ui.mlp(a, 4));
                JSONObject review = test.optJSONObject("review");
                String status = review == null ? "" : review.optString("status");
                String label; int tone;
                if ("ok".equals(status)) { label = Ui.t(a, "You said OK", "तपाईंले OK भन्नुभयो"); tone = 0xff16a37a; }
                else if ("changes".equals(status)) { label = Ui.t(a, "You asked for changes", "तपाईंले परिवर्तन माग्नुभयो"); tone = 0xffe8912b; }
                else if ("pending".equals(status)) { label = Ui.t(a, "Waiting for your check", "तपाईंको जाँच पर्खँदै"); tone = 0xff3d7bd9; }
                else { label = Ui.t(a, "Not sent for checking yet", "जाँचका लागि पठाइएको छैन"); tone = 0xff8a93a6; }
                String note = review == null ? "" : review.optString("note");
                MarkText pill = Ui.textC(a, note.isEmpty() || "null".equals(note) ? label : label + ": " + note, 13, tone, 700);
                // Keeps the tone's red, green and blue bytes and sets the alpha byte to 0x1a, so
                // the pill background is a faint copy of its text colour.
                pill.setBackground(Ui.rounded((tone & 0x00ffffff) | 0x1a000000, Ui.dp(a, 12)));
                pill.setPadding(Ui.dp(a, 12), Ui.dp(a, 8), Ui.dp(a, 12), Ui.dp(a, 8));
                list.addView(pill, Ui.mlp(a, 12));
                String syllabus = test.optString("syllabus");
                if (!syllabus.isEmpty() && !"null".equals(syllabus)) list.addView(Ui.note(a, Ui.t(a, "Syllabus", "पाठ्यक्रम"), syllabus), Ui.mlp(a, 12));
                String reading = test.optString("reading");
                // Heading marks at the start of each line ((?m) makes '^' match at every line) and
                // all "**" markers are removed before the reading is shown.
                if (!reading.isEmpty() && !"null".equals(reading)) list.addView(Ui.note(a, Ui.t(a, "Reading part", "पढ्ने भाग"), reading.replaceAll("(?m)^#+\\s*", "").replace("**", "")), Ui.mlp(a, 12));
                JSONArray versions = test.optJSONArray("versions");
                // versions is an array of question arrays. Version headings appear only when there
                // are two or more.
                int versionCount = versions == null ? 0 : versions.length();
                for (int v = 0; v < versionCount; v++) {
                    JSONArray questions = versions.optJSONArray(v);
                    if (questions == null) continue;
                    if (versionCount > 1) list.addView(Ui.sectionLabel(a, Ui.t(a, "Version ", "संस्करण ") + (v + 1)), Ui.mlp(a, 18));
                    for (int i = 0; i < questions.length(); i++) {
                        JSONObject q = questions.optJSONObject(i);
                        if (q == null) continue;
                    LinearLayout card = Ui.card(a);
                    int p = Ui.dp(a, 14);
                    card.setPadding(p, p, p, p);
                        LinearLayout head = Ui.row(a);
                        TextView qtext = Ui.text(a, "", 15, R.color.on_surface, 700);
                        qtext.setLineSpacing(0, 1.25f);
                    // A question's own "n" is used when present; otherwise it is numbered by its
                    // position in the version.
                    qtext.setText(VirtualClass.texIf(a, ((q.has("n") ? q.optInt("n") : i + 1) + ". " + q.optString("question"))));
                        head.addView(qtext, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        double mark = q.optDouble("marks", 0);
                    if (mark > 0) {
                            head.addView(Ui.textC(a, "(" + Ui.trim(mark) + ")", 13, ContextCompat.getColor(a, R.color.on_surface_muted), 700), new TestLayoutParams(21, a));
                        }
                    card.addView(head);
                    String type = q.optString("type");
                    JSONArray options = q.optJSONArray("options");
                    // A missing or null correct_option gives -1, which matches no index, so no
                    // option is marked as correct.
                    int correct = q.has("correct_option") && !q.isNull("correct_option")
                            ? q.optInt("correct_option", -1) : -1;
                    if (options != null) {
                    for (int k = 0; k < options.length(); k++) {
                            Object raw = options.opt(k);
                            // An option may be an object, read by "text" with "label" as fallback,
                            // or a bare value converted with String.valueOf.
                            String text = raw instanceof JSONObject ? ((JSONObject) raw).optString("text", ((JSONObject) raw).optString("label")) : String.valueOf(raw);
                            boolean right = k == correct;
                            MarkText o = Ui.text(a, "", 14, right ? R.color.success : R.color.on_surface, right ? 700 : 400);
                            o.setText(VirtualClass.texIf(a, ((char) ('A' + k)) + ".  " + text + (right ? "  ✓" : "")));
                            o.setBackground(Ui.rounded(right ? 0x1416a37a : 0x00000000, Ui.dp(a, 10)));
                            o.setPadding(Ui.dp(a, 10), Ui.dp(a, 7), Ui.dp(a, 10), Ui.dp(a, 7));
                            card.addView(o, Ui.mlp(a, k == 0 ? 10 : 4));
                        }
                    }
                        String ans = q.optString("answer");
                    // Numeric answers are shown only when the answer is neither empty nor "null";
                    // written questions get a marking note instead.
                    if ("numeric".equals(type) && !ans.isEmpty() && !"null".equals(ans)) {
                            TextView a1 = Ui.text(a, "", 14, R.color.success, 700);
                        a1.setText(VirtualClass.texIf(a, Ui.t(a, "Answer: ", "उत्तर: ") + ans));
                            card.addView(a1, Ui.mlp(a, 8));
                        }
                    if ("written".equals(type)) card.addView(Ui.text(a, Ui.t(a, "Written answer, you mark it", "लिखित उत्तर, तपाईंले जाँच्ने"), 12.5f, R.color.on_surface_muted, 600), Ui.mlp(a, 8));
                    String exp = q.optString("explanation");
                    if (!exp.isEmpty() && !"null".equals(exp)) {
                        TextView e1 = Ui.text(a, "", 13.5f, R.color.on_surface_muted, 400);
                        e1.setLineSpacing(0, 1.25f);
                        e1.setText(VirtualClass.texIf(a, exp));
                        card.addView(e1, Ui.mlp(a, 8));
                    }
                    list.addView(card, Ui.mlp(a, 10));
                    }
                }
                // With no versions the reply form is left out. If versions exist but every one is
                // null, the form is still shown.
                if (versionCount == 0) {
                    list.addView(Ui.empty(R.drawable.ic_quiz, a, Ui.t(a, "No questions yet.", "अहिलेसम्म प्रश्न छैन।")), Ui.mlp(a, 12));
                    return;
                }
                MainActivity c = screen.c;
                list.addView(Ui.sectionLabel(c, Ui.t(c, "Your reply", "तपाईंको जवाफ")), Ui.mlp(c, 20));
                LinearLayout reply = Ui.card(c);
                reply.setPadding(Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14));
                EditText replyNote = Pages.field(c, Ui.t(c, "What should change? (needed for Changes)", "के बदल्ने? (परिवर्तनका लागि आवश्यक)"), 14, 400);
                replyNote.setMinLines(3); replyNote.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
                replyNote.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised), Ui.dp(c, 12)));
                replyNote.setPadding(Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14));
                reply.addView(replyNote, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LinearLayout row = Ui.row(c);
                MaterialButton ok = Ui.button(c, Ui.t(c, "Yes, OK", "हो, ठिक छ"), true);
                MaterialButton changes = Ui.button(c, Ui.t(c, "Needs changes", "परिवर्तन गर्नु"), false);
                row.addView(ok, new LinearLayout.LayoutParams(0, Ui.dp(c, 48), 1));
                changes.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 14);
                changes.setMaxLines(1);
                // Only Needs changes gets a smaller one-line label, so the longer text fits beside
                // OK in the row.
                row.addView(changes, new TestLayoutParams(Ui.dp(c, 48), 22, c));
                reply.addView(row, Ui.mlp(c, 12));
                list.addView(reply, Ui.mlp(c, 4));
                // Both buttons share one listener.
                AuthSharedClicks answer = new AuthSharedClicks(ok, replyNote, c, changes, this.target, screen);
                ok.setOnClickListener(answer);
                changes.setOnClickListener(answer);
    }

    /**
     * Variant 1 lists the written answers waiting to be marked for the test whose id is target.
     * Each card has the student, the question, the answer, a score field, a comment field and a
     * save button.
     */
    private void writtenAnswersDone(final int code, final org.json.JSONObject j) {
                LinearLayout loading = this.placeholder;
        {
            LinearLayout list = this.container;
            list.removeView(loading);
            MainActivity a = this.activity;
            Screen screen = this.screen;
            if (code != 200 || j == null) {
                // When Exam.noApi accepts the reply, the screen goes back and the web classroom
                // page for this test opens, with the id escaped by Uri.encode.
                if (Exam.noApi(code, j)) {
                    screen.a.goBack();
                    String web = "https://school.example/classroom/tests/" + Uri.encode(this.target);
                    screen.a.openWebDirect(web);
                } else if (code == 401 || code == 419) {
                    screen.a.checkSession(code);
                } else {
                    // Any other failure shows the server's message when there is one, else a
                    // generic text, and always with the offline icon.
                    list.addView(Ui.empty(R.drawable.ic_wifi_off, a, j != null && !j.optString("message").isEmpty() ? j.optString("message") : Ui.t(a, "Could not load right now. Please try again.", "अहिले लोड भएन। फेरि प्रयास गर्नुहोस्।")), Ui.mlp(a, 12));
                }
                return;
            }
            JSONArray items = j.optJSONArray("items");
            if (items == null || items.length() == 0) {
                list.addView(Ui.empty(R.drawable.ic_verified, a, Ui.t(a, "No written answers to check.", "जाँच्न बाँकी लिखित उत्तर छैन।")), Ui.mlp(a, 12));
                return;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject row = items.optJSONObject(i);
                if (row == null) continue;
                MainActivity c = screen.c;
                LinearLayout card = Ui.card(c);
                int pad = Ui.dp(c, 16);
                card.setPadding(pad, pad, pad, pad);
                JSONObject student = row.optJSONObject("student");
                JSONObject question = row.optJSONObject("question");
                // A question with no marks gives 0, so the field's hint reads "0–0" and no mark
                // count is added to the question text.
                int marks = question != null ? question.optInt("marks") : 0;
                card.addView(Ui.text(c, student != null ? student.optString("name") : "", 15, R.color.on_surface, 700));
                TextView q = Ui.text(c, "", 14, R.color.on_surface_muted, 600);
                q.setText(Exam.m(c, (question != null ? question.optString("text") : "") + (marks > 0 ? "  (" + marks + ")" : "")));
                card.addView(q, Ui.mlp(c, 4));
                MarkText answer = Ui.text(c, "", 15, R.color.on_surface, 400);
                String bodyText = row.optString("text");
                // An empty or "null" answer is shown as "(No answer written)" rather than as a
                // blank box.
                answer.setText((bodyText.isEmpty() || "null".equals(bodyText)) ? Ui.t(c, "(No answer written)", "(उत्तर लेखिएको छैन)") : Exam.m(c, bodyText));
                answer.setTextIsSelectable(false);
                answer.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised), Ui.dp(c, 12)));
                answer.setPadding(pad, pad, pad, pad);
                card.addView(answer, Ui.mlp(c, 10));
                LinearLayout mark = Ui.row(c);
                mark.setGravity(android.view.Gravity.CENTER_VERTICAL);
                EditText score = Pages.field(c, "0–" + marks, 16, 700);
                // A number keyboard that allows decimals, so part marks like 2.5 can be typed.
                score.setSingleLine(true); score.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                score.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised), Ui.dp(c, 12)));
                score.setPadding(pad, 0, pad, 0);
                // An existing score and comment are restored, and a stored score also changes the
                // button text from Save to Update.
                if (!row.isNull("score")) score.setText(row.optString("score"));
                mark.addView(score, new LinearLayout.LayoutParams(Ui.dp(c, 96), Ui.dp(c, 48)));
                EditText comment = Pages.field(c, Ui.t(c, "Comment (optional)", "टिप्पणी (ऐच्छिक)"), 14, 400);
                comment.setSingleLine(true);
                comment.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised), Ui.dp(c, 12)));
                comment.setPadding(pad, 0, pad, 0);
                if (!row.isNull("comment")) comment.setText(row.optString("comment"));
                mark.addView(comment, new TestLayoutParams(Ui.dp(c, 48), 18, c));
                card.addView(mark, Ui.mlp(c, 10));
                MaterialButton save = Ui.button(c, row.isNull("score")
                        ? Ui.t(c, "Save marks", "अंक सेभ") : Ui.t(c, "Update marks", "अंक अपडेट"), true);
                card.addView(save, Ui.mlp(c, 10));
                // The save listener gets the score and comment fields, the maximum marks, the
                // button, the row JSON and the screen.
                save.setOnClickListener(new ExamClickListener(score, marks, c, comment, save, row, screen));
                list.addView(card, Ui.mlp(a, 12));
            }
            // Reached only when at least one item existed; the empty and failure branches return
            // before this.
            screen.contentReady();
        }
    }

    /**
     * Practice for the test whose id is target. Questions use the short keys q, t, o and m, the
     * answers are checked on this device by the check listener, and a failure explains when
     * practice opens.
     */
    private void practiceDone(int code, JSONObject j) {
        // Stays empty unless the failure branch reads practice_from from the reply.
        String practiceFrom = "";
        LinearLayout list = this.container;
        list.removeView(this.placeholder);
        Screen screen = this.screen;
        if (code == 401 || code == 419) { screen.a.checkSession(code); return; }
        JSONArray questions = j != null ? j.optJSONArray("questions") : null;
        MainActivity a = this.activity;
        if (code == 200 && questions != null) {
            String title = j.optString("title");
            if (!title.isEmpty() && !"null".equals(title)) {
                TextView head = Ui.text(a, "", 18, R.color.on_surface, 800);
                head.setText(Ui.rich(a, title));
                list.addView(head, Ui.mlp(a, 6));
            }
            // The official score line appears only when official_score is present and not null.
            if (j.has("official_score") && !j.isNull("official_score")) {
                list.addView(Ui.text(a, Ui.t(a, "Your real mark: ", "तपाईंको वास्तविक अंक: ")
                        + Ui.formatNumber(j.optDouble("official_score")) + " / "
                        + Ui.formatNumber(j.optDouble("official_total")), 13.5f, R.color.on_surface_muted, 600), Ui.mlp(a, 4));
            }
            // The result line starts hidden and is passed to the check listener.
            MarkText result = Ui.text(a, "", 20, R.color.on_surface, 800);
            result.setGravity(android.view.Gravity.CENTER);
            result.setVisibility(View.GONE);
            list.addView(result, Ui.mlp(a, 10));
            // A monotonic start time, passed to the check listener together with the test id.
            long startedAt = SystemClock.elapsedRealtime();
            int count = questions.length();
            // Parallel arrays indexed by question position. A slot stays null for a null question,
            // and inputs or optionViews stays null when the question is of the other kind.
            String[] picked = new String[count];
            EditText[] inputs = new EditText[count];
            LinearLayout[] cards = new LinearLayout[count];
            TextView[][] optionViews = new TextView[count][];
            // One shared flag, seen by every option listener and by the check listener.
            boolean[] checked = {false};
            for (int i = 0; i < count; i++) {
                JSONObject q = questions.optJSONObject(i);
                if (q == null) continue;
                LinearLayout card = Ui.card(a);
                cards[i] = card;
                int pad = Ui.dp(a, 16);
                card.setPadding(pad, pad, pad, pad);
                card.addView(Ui.text(a, Ui.t(a, "Question ", "प्रश्न ") + (i + 1) + (q.optDouble("m", 0) > 0 ? "  ·  " + Ui.formatNumber(q.optDouble("m")) + Ui.t(a, " marks", " अंक") : ""), 12.5f, R.color.on_surface_muted, 700));
                TextView text = Ui.text(a, "", 16.5f, R.color.on_surface, 700);
                text.setText(Ui.rich(a, q.optString("q")));
                card.addView(text, Ui.mlp(a, 6));
                // Only "numeric" gets a text field; every other type, a missing one included, is
                // shown as options from "o".
                if ("numeric".equals(q.optString("t"))) {
                    EditText input = Pages.field(a, Ui.t(a, "Type your final answer (a number)", "अन्तिम उत्तर लेख्नुहोस् (संख्या)"), 17, 700);
                    input.setSingleLine(true);
                    input.setInputType(InputType.TYPE_CLASS_PHONE);
                    input.setKeyListener(DigitsKeyListener.getInstance("0123456789.-/ "));
                    input.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 12)));
                    input.setPadding(pad, 0, pad, 0);
                    inputs[i] = input;
                    card.addView(input, new TestLayoutParams(Ui.dp(a, 52), 25, a));
                } else {
                    JSONArray options = q.optJSONArray("o");
                    optionViews[i] = new TextView[options == null ? 0 : options.length()];
                    for (int k = 0; k < optionViews[i].length; k++) {
                        MarkText ov = Ui.text(a, "", 15.5f, R.color.on_surface, 600);
                        ov.setText(Ui.rich(a, (char) ('A' + k) + ".  " + options.optString(k)));
                        ov.setPadding(Ui.dp(a, 14), Ui.dp(a, 13), Ui.dp(a, 14), Ui.dp(a, 13));
                        ov.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 14)));
                        ov.setOnTouchListener(new PressFeedbackTouch(0));
                        // The picked value is the option's position as a string ("0", "1", ...),
                        // not an id from the reply.
                        String value = String.valueOf(k);
                        optionViews[i][k] = ov;
                        ov.setOnClickListener(new ExamRowClickListener(checked, picked, i, value, optionViews, a));
                        card.addView(ov, Ui.mlp(a, 8));
                    }
                }
                list.addView(card, Ui.mlp(a, 12));
            }
            MaterialButton check = Ui.button(a, Ui.t(a, "Check my answers", "मेरा उत्तर जाँच्नुहोस्"), true);
            list.addView(check, Ui.mlp(a, 18));
            check.setOnClickListener(new PracticeClick(checked, screen, count, questions,
                    cards, inputs, picked, optionViews, a, result, check, this.target, startedAt));
            screen.contentReady();
        } else {
            String msg = j != null ? j.optString("message") : "";
            if (j != null) practiceFrom = j.optString("practice_from");
            // A missing or "null" message is replaced by a default: 403 gets the opening-delay
            // text, -1 the offline text, and anything else "not ready".
            if (msg.isEmpty() || "null".equals(msg)) {
                if (code == 403) msg = Ui.t(a, "Practice opens 2 hours after you submit the test.", "टेस्ट बुझाएको २ घण्टापछि अभ्यास खुल्छ।");
                else if (code == -1) msg = Ui.t(a, "No internet. Connect and try again.", "इन्टरनेट छैन। जोडेर फेरि प्रयास गर्नुहोस्।");
                else msg = Ui.t(a, "Practice is not ready yet.", "अभ्यास अझै तयार छैन।");
            }
            // When practice_from is usable, a second line with the opening time, formatted by
            // Ui.when, is added under the message.
            list.addView(Ui.empty(R.drawable.ic_timer, a,
                    !practiceFrom.isEmpty() && !"null".equals(practiceFrom)
                            ? msg + "\n" + Ui.t(a, "Opens: ", "खुल्ने समय: ") + Ui.when(practiceFrom) : msg),
                    Ui.mlp(a, 14));
        }
    }
}
