/*
 * Handles two kinds of JSON replies, set by which constructor is used: the one taking a
 * DashboardReload sets kind 0, which rebuilds a list of upcoming-test cards, and the one taking a
 * banner view sets kind 1, which turns a self-test reply into a lockout card, an empty state or a
 * running SelfTest.State. In kind 0, each card gets a TestCountdown posted to the main looper and
 * a TestInfoClick for details. All the countdowns share one elapsedRealtime base taken when the
 * reply arrives. The limit field caps the cards in kind 0 and, for daily runs only, the questions
 * in kind 1.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

// Net.Result callbacks: kind 0 fills the upcoming-tests list, kind 1 starts a self-test.
public final class TestsResult implements Net.Result {
    /**
     * Kind code fixed by the constructor: 0 for the tests list, 1 for a self-test. done treats any
     * value other than 0 like 1.
     */
    public final int classId;
    public final LinearLayout list;
    /**
     * Holds a DashboardReload in kind 0 and the loading banner view in kind 1. done casts it back
     * to the matching type, so the constructor and classId must agree.
     */
    public final Object extra;
    public final Screen screen;
    /**
     * In kind 0, true passes Ui.childFirst(screen) to Ui.update, hides the guide card and makes
     * each TestCountdown skip its action button. In kind 1 it switches the titles to Daily 5 and
     * trims the questions to limit.
     */
    public final boolean daily;
    public final MainActivity activity;
    public final int limit;

    public TestsResult(final LinearLayout list, final LinearLayout banner, final Screen screen, final boolean daily, final MainActivity act, final int lim) {
        this.classId = 1;
        this.list = list;
        this.extra = banner;
        this.screen = screen;
        this.daily = daily;
        this.activity = act;
        this.limit = lim;
    }

    public TestsResult(final DashboardReload runAfterLoad, final LinearLayout list, final MainActivity activity, final boolean daily, final Screen screen, final int n) {
        this.classId = 0;
        this.extra = runAfterLoad;
        this.list = list;
        this.activity = activity;
        this.daily = daily;
        this.screen = screen;
        this.limit = n;
    }

    @Override
    public final void done(final int n, final JSONObject jsonObject) {
        switch (this.classId) {
            case 0: {
                // Only a 200 reply that carries an items array is rendered. Any other status, a
                // null body or a missing array goes to the else branch below.
                if (n == 200 && jsonObject != null && jsonObject.optJSONArray("items") != null) {
                    // The list may have left the window while the request ran. Returning here
                    // leaves the detached view untouched and also skips the fallback request.
                    if (!this.list.isAttachedToWindow()) {
                        return;
                    }
                    final JSONArray optJSONArray = jsonObject.optJSONArray("items");
                    // Called before the list is cleared, with the raw items array. For daily runs
                    // it also receives the value of Ui.childFirst(screen).
                    Ui.update(this.activity, optJSONArray, this.daily ? Ui.childFirst(this.screen) : null);
                    this.list.removeAllViews();
                    this.list.addView(Ui.sectionLabel(this.activity, Ui.t(this.activity, "Upcoming tests", "\u0906\u0909\u0901\u0926\u093e \u091f\u0947\u0938\u094d\u091f")), Ui.mlp(this.activity, 18));
                    // The how-a-test-works card is added only for non-daily lists that have at
                    // least one item.
                    if (!this.daily && optJSONArray.length() > 0) {
                        final LinearLayout card = Ui.card(this.activity);
                        card.addView(Ui.listRow(this.activity, R.drawable.ic_help, -12747815, Ui.t(this.activity, "How a test works", "\u091f\u0947\u0938\u094d\u091f \u0915\u0938\u0930\u0940 \u0926\u093f\u0928\u0947"), Ui.t(this.activity, "A 1-minute guide. Read it before your test.", "\u0967 \u092e\u093f\u0928\u0947\u091f\u0915\u094b \u0917\u093e\u0907\u0921\u0964 \u091f\u0947\u0938\u094d\u091f\u0905\u0918\u093f \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"), (String) null, new ActionClickListener(14, this.activity)));
                        this.list.addView(card, Ui.mlp(this.activity, 6));
                    }
                    // An empty array shows one placeholder card, whose tap (TestNavClick kind 0)
                    // switches to tab 3, and nothing else is drawn.
                    if (optJSONArray.length() == 0) {
                        final LinearLayout card2 = Ui.card(this.activity);
                        card2.addView(Ui.listRow(this.activity, R.drawable.ic_quiz, -7447594, Ui.t(this.activity, "No tests right now", "\u0905\u0939\u093f\u0932\u0947 \u091f\u0947\u0938\u094d\u091f \u091b\u0948\u0928"), Ui.t(this.activity, "New tests show up here with a countdown", "\u0928\u092f\u093e\u0901 \u091f\u0947\u0938\u094d\u091f \u092f\u0939\u093e\u0901 \u0938\u092e\u092f\u0938\u0939\u093f\u0924 \u0926\u0947\u0916\u093f\u0928\u094d\u091b\u0928\u094d"), (String) null, new TestNavClick(0, this.screen)));
                        this.list.addView(card2, Ui.mlp(this.activity, 6));
                        return;
                    }
                    // Read once per reply, so every card's countdown measures elapsed time from
                    // the same instant against its own seconds_to_open.
                    final long elapsedRealtime = SystemClock.elapsedRealtime();
                    // Null entries are skipped but still use up a slot of limit: with limit 3 and
                    // items [A, null, B, C], only A and B are drawn.
                    for (int i = 0; i < Math.min(this.limit, optJSONArray.length()); ++i) {
                        final JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                        if (optJSONObject == null) {
                            continue;
                        }
                        final MainActivity ctx = this.screen.c;
                        final LinearLayout column2 = Ui.column(ctx);
                        column2.setBackground(Ui.gradient(new int[] { -14996145, -12963974 }, Ui.dp(ctx, 20.0f), GradientDrawable.Orientation.TL_BR));
                        final int dp = Ui.dp(ctx, 16.0f);
                        column2.setPadding(dp, dp, dp, dp);
                        final String optString = optJSONObject.optString("status");
                        final String optString2 = optJSONObject.optString("id");
                        final LinearLayout row = Ui.row(ctx);
                        row.setGravity(Gravity.CENTER_VERTICAL);
                        row.addView(Ui.badge(ctx, R.drawable.ic_quiz, 872415231, -14249, 40));
                        final LinearLayout column3 = Ui.column(ctx);
                        final MarkText textC = Ui.textC(ctx, "", 16.5f, -1, 800);
                        textC.setText(VirtualClass.tex(ctx, optJSONObject.optString("title")));
                        column3.addView(textC);
                        final String optString3 = optJSONObject.optString("subject");
                        final int optInt = optJSONObject.optInt("questions");
                        final int optInt2 = optJSONObject.optInt("minutes");
                        final int optInt3 = optJSONObject.optInt("reading_minutes");
                        // A subject equal to the text "null" counts as empty.
                        final StringBuilder append = new StringBuilder().append("null".equals(optString3) ? "" : optString3);
                        String s;
                        if (optInt > 0) {
                            s = new StringBuilder("  \u00b7  ").append(optInt).append(Ui.t(ctx, " questions", " \u092a\u094d\u0930\u0936\u094d\u0928")).toString();
                        }
                        else {
                            s = "";
                        }
                        String string = append.append(s).append((optInt2 > 0) ? new StringBuilder("  \u00b7  ").append(optInt2).append(Ui.t(ctx, " min", " \u092e\u093f\u0928\u0947\u091f")).toString() : "").toString();
                        // Each part is prefixed with the five-character separator, so a missing
                        // subject leaves a leading separator that is cut off. With no subject, 20
                        // questions and 30 minutes, this gives "20 questions  ·  30 min". If all
                        // three parts are missing, the line is not added.
                        if (string.startsWith("  \u00b7  ")) {
                            string = string.substring(5);
                        }
                        if (!string.isEmpty()) {
                            column3.addView(Ui.textC(ctx, string, 13.0f, -855638017, 600), Ui.mlp(ctx, 2));
                        }
                        row.addView(column3, new TestLayoutParams(23, ctx));
                        column2.addView(row);
                        // The server's opens_label is used when present. When it is empty or
                        // "null", the label is formatted from opens_at instead.
                        String string2 = optJSONObject.optString("opens_label");
                        if (string2.isEmpty() || "null".equals(string2)) {
                            string2 = Ui.when(optJSONObject.optString("opens_at"));
                        }
                        // Left empty here; TestCountdown writes the status or countdown into it on
                        // every tick.
                        final MarkText textC2 = Ui.textC(ctx, "", 14.0f, -14249, 700);
                        column2.addView(textC2, Ui.mlp(ctx, 12));
                        if (optInt3 > 0) {
                            column2.addView(Ui.textC(ctx, Ui.t(ctx, "Starts with " + optInt3 + " minutes of reading, then the questions", "\u0938\u0941\u0930\u0941\u092e\u093e " + optInt3 + " \u092e\u093f\u0928\u0947\u091f \u092a\u0922\u094d\u0928\u0947, \u0924\u094d\u092f\u0938\u092a\u091b\u093f \u092a\u094d\u0930\u0936\u094d\u0928"), 12.5f, -1275068417, 400), Ui.mlp(ctx, 4));
                        }
                        final String optString4 = optJSONObject.optString("syllabus");
                        if (!optString4.isEmpty() && !"null".equals(optString4)) {
                            final MarkText textC3 = Ui.textC(ctx, "", 12.5f, -1275068417, 400);
                            textC3.setText(VirtualClass.tex(ctx, optString4));
                            textC3.setMaxLines(3);
                            column2.addView(textC3, Ui.mlp(ctx, 4));
                        }
                        // The action button starts GONE (visibility 8). TestCountdown reveals it
                        // and sets its text and click handler once the test is open, in progress
                        // or ready for practice.
                        final MarkText textC4 = Ui.textC(ctx, "", 15.5f, -1, 800);
                        textC4.setGravity(Gravity.CENTER);
                        textC4.setBackground(Ui.gradient(new int[] { -874181, -2065633 }, Ui.dp(ctx, 24.0f), GradientDrawable.Orientation.LEFT_RIGHT));
                        textC4.setOnTouchListener(new PressFeedbackTouch(0));
                        ((TextView) textC4).setVisibility(View.GONE);
                        column2.addView(textC4, new TestLayoutParams(Ui.dp(ctx, 48.0f), 24, ctx));
                        // Fallback seconds until opening, from opens_at against the wall clock and
                        // clamped at 0 for past times. It is used only when the reply lacks a
                        // numeric seconds_to_open.
                        final long max = Math.max(0L, (Exam.parseTime(optJSONObject.optString("opens_at")) - System.currentTimeMillis()) / 1000L);
                        final long serverSeconds = optJSONObject.optLong("seconds_to_open", max);
                        final long parseTime = Exam.parseTime(optJSONObject.optString("practice_from"));
                        // Prepared here but run only from the button that TestCountdown shows when
                        // the test is open or in progress.
                        final NetJobs start = new NetJobs(this.screen, ctx, optString2, 12);
                        final Handler handler = new Handler(Looper.getMainLooper());
                        // Posted rather than run inline, so the first tick happens after this loop
                        // has added the card. The countdown keeps its own reference to handler for
                        // reposting.
                        handler.post(new TestCountdown(column2, serverSeconds, elapsedRealtime, optString, parseTime, textC2, ctx, optJSONObject, this.daily, textC4, this.screen, optString2, handler, start, string2));
                        column2.setOnClickListener(new TestInfoClick(ctx, string2, optInt2, optInt3, optInt, optString4, optJSONObject));
                        // The card at index 0 gets a 6 margin and later ones get 10. Because this
                        // is keyed on i, a null item 0 makes the first drawn card use 10.
                        this.list.addView(column2, Ui.mlp(this.activity, (i == 0) ? 6 : 10));
                    }
                }
                else {
                    // Failure path: with a DashboardReload present, a GET to the student tests
                    // endpoint with its query string is handed to HomeSectionResult kind 3. Without
                    // one, nothing is shown.
                    final DashboardReload runAfterLoad = (DashboardReload) this.extra;
                    if (runAfterLoad != null) {
                        final String query = (String) runAfterLoad.query;
                        final LinearLayout layout = (LinearLayout) runAfterLoad.list;
                        final MainActivity host = runAfterLoad.activity;
                        final HomeScreen home = (HomeScreen) runAfterLoad.screen;
                        Net.getJson("https://school.example/api/app/student/tests" + query, new HomeSectionResult(layout, host, home, 3));
                    }
                }
                return;
            }
            default: {
                // The loading banner is removed on every kind-1 outcome, before any content is
                // added.
                this.list.removeView((View) this.extra);
                // A 429 with a body means the chapter is locked. A 429 with no body falls through
                // to the empty-state path, because no questions array can be read.
                if (n == 429 && jsonObject != null) {
                    final MainActivity ctx = this.screen.c;
                    final Screen screen = this.screen;
                    final LinearLayout list = this.list;
                    screen.subHeader(list, (String) (this.daily ? Ui.t(ctx, "Daily 5", "\u0926\u0948\u0928\u093f\u0915 \u096b") : Ui.t(ctx, "Self-test", "Self-test")), (String) null);
                    final LinearLayout card = Ui.card(ctx);
                    card.setGravity(Gravity.CENTER_HORIZONTAL);
                    final int dp = Ui.dp(ctx, 22.0f);
                    card.setPadding(dp, dp, dp, dp);
                    final TextView text = Ui.text(ctx, "\ud83d\udd12", 40.0f, R.color.on_surface, 700);
                    text.setGravity(Gravity.CENTER);
                    card.addView(text);
                    final String optString5 = jsonObject.optString("message");
                    // The server message is shown when present; otherwise a built-in text about
                    // the two-hour wait is used.
                    final TextView text2 = Ui.text(ctx, (optString5.isEmpty() || "null".equals(optString5)) ? Ui.t(ctx, "You took this chapter's test a short while ago. It opens again 2 hours after your last try.", "\u0924\u092a\u093e\u0908\u0902\u0932\u0947 \u092f\u094b \u092a\u093e\u0920\u0915\u094b \u091f\u0947\u0938\u094d\u091f \u092d\u0930\u094d\u0916\u0930\u0948 \u0926\u093f\u0928\u0941\u092d\u092f\u094b\u0964 \u0905\u0928\u094d\u0924\u093f\u092e \u092a\u094d\u0930\u092f\u093e\u0938\u0915\u094b \u0968 \u0918\u0923\u094d\u091f\u093e\u092a\u091b\u093f \u092b\u0947\u0930\u093f \u0916\u0941\u0932\u094d\u091b\u0964") : optString5, 15.0f, R.color.on_surface, 600);
                    text2.setGravity(Gravity.CENTER);
                    card.addView(text2, Ui.mlp(ctx, 10));
                    // next_at is parsed by Ui.at. A result of 0 or less leaves the large countdown
                    // text empty and starts no ticker.
                    final long parseTimestamp = Ui.at(jsonObject.optString("next_at"));
                    final MarkText textC5 = Ui.textC(ctx, "", 22.0f, Ui.accentText(ctx), 800);
                    textC5.setGravity(Gravity.CENTER);
                    card.addView(textC5, Ui.mlp(ctx, 12));
                    if (parseTimestamp > 0L) {
                        // The ticker reschedules itself through the shared holder.
                        final Runnable[] runnables = new Runnable[1];
                        final TimerOrDuelRunnable ticker = new TimerOrDuelRunnable(parseTimestamp, textC5, ctx, runnables);
                        // Stored before the first run(), so the holder is already filled when that
                        // run looks it up.
                        runnables[0] = ticker;
                        ticker.run();
                    }
                    list.addView(card, Ui.mlp(ctx, 14));
                    final View button = Ui.button(ctx, Ui.t(ctx, "Read the chapter notes meanwhile", "\u0924\u094d\u092f\u0924\u093f\u0928\u094d\u091c\u0947\u0932 \u092a\u093e\u0920\u0915\u094b \u0928\u094b\u091f \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true);
                    // PayQrClick kinds 26 and 27 handle the notes button and the
                    // pick-another-chapter button.
                    button.setOnClickListener(new PayQrClick(26, screen));
                    list.addView(button, Ui.mlp(ctx, 14));
                    final View button2 = Ui.button(ctx, Ui.t(ctx, "Pick another chapter", "\u0905\u0930\u094d\u0915\u094b \u092a\u093e\u0920 \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), false);
                    button2.setOnClickListener(new PayQrClick(27, screen));
                    list.addView(button2, Ui.mlp(ctx, 8));
                    return;
                }
                // Only a 200 reply with a body is searched for questions. Any other status yields
                // null and so the empty state.
                final JSONArray optJSONArray2 = (n == 200 && jsonObject != null) ? jsonObject.optJSONArray("questions") : null;
                final MainActivity activity = this.activity;
                final LinearLayout linearLayout = this.list;
                if (optJSONArray2 == null || optJSONArray2.length() == 0) {
                    this.screen.subHeader(linearLayout, Ui.t(activity, "Self-test", "Self-test"), (String) null);
                    linearLayout.addView(Ui.empty(R.drawable.ic_quiz, activity, Ui.t(activity, "No questions for this chapter yet.", "\u092f\u094b \u092a\u093e\u0920\u0915\u093e \u092a\u094d\u0930\u0936\u094d\u0928 \u0905\u0939\u093f\u0932\u0947 \u091b\u0948\u0928\u0928\u094d\u0964")));
                    return;
                }
                JSONArray questions;
                // Daily runs keep only the first limit questions, copied into a new array: 12
                // questions with limit 5 leaves questions 0 to 4. Non-daily runs keep every
                // question whatever limit is.
                if (this.daily && optJSONArray2.length() > this.limit) {
                    questions = new JSONArray();
                    for (int i2 = 0; i2 < this.limit; ++i2) {
                        questions.put(optJSONArray2.opt(i2));
                    }
                }
                else {
                    questions = optJSONArray2;
                }
                final SelfTest.State state = new SelfTest.State();
                // jsonObject is non-null here, since optJSONArray2 could only have been set from
                // it.
                state.id = jsonObject.optString("id");
                state.title = (this.daily ? Ui.t(activity, "Daily 5 \u00b7 ", "\u0926\u0948\u0928\u093f\u0915 \u096b \u00b7 ") : "") + jsonObject.optString("title");
                state.daily = this.daily;
                state.chapterTest = jsonObject.optBoolean("chapter_test");
                // The lock defaults to 120 minutes when the reply has no lock_minutes.
                state.lock = jsonObject.optInt("lock_minutes", 120);
                state.qs = questions;
                // One slot per kept question, each starting at -1 before any choice is made.
                Arrays.fill(state.chosen = new int[questions.length()], -1);
                // Wall-clock start time, taken after the trim and just before the first question
                // is drawn.
                state.started = System.currentTimeMillis();
                Ui.question(this.screen, linearLayout, state);
            }
        }
    }
}
