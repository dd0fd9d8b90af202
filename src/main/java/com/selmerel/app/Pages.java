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

import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import java.util.function.Consumer;

import org.json.JSONArray;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import java.util.Calendar;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;

import android.animation.ObjectAnimator;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import com.thefeenclasses.app.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

import android.widget.CompoundButton;
import android.widget.Toast;
import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;
import java.util.function.BiConsumer;
/**
 * Per-screen view builders. Each method fills one screen's container, using the primitives in {@link Ui}.
 */
public abstract class Pages {
    /** Callback that receives one int choice. */
    public interface Pick { void pick(int which); }

    /** Callback that receives one piece of text. */
    public interface OnText { void text(String s); }

    /** A teacher's posted plan: asks to confirm, then deletes it (DeletePlanListener) and refreshes. */
    public static void deletePost(int id, MainActivity a, Screen s) {
        new PagesOptionClick(id, a, s).onClick(null);
    }


    /**
     * Screen keys; "premium" matches the key passed to the bookmark call in the locked
     * achievements card.
     */
    public static final String[] NAMES = {
        "settings", "textsize", "twofa", "notes", "focus", "exam", "planner", "insights", "premium",
        "security", "achievements", "progress", "reminders", "calculator", "gpa", "games", "formulas", "gamehistory"};

    /**
     * Remaining milliseconds of the current session, or -1 when there is none; focus treats any
     * value of zero or less as no saved progress and uses the full session length.
     */
    public static long focusLeftMs = -1L;
    /**
     * DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives 0 to 6; a Wednesday (4) yields
     * 3. It is computed once, when the class loads.
     */
    public static int plannerDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1; // 0=Sun
    /**
     * Shared search text for the notes screen; it starts empty, so the first visit shows the
     * unfiltered list.
     */
    public static String notesQuery = "";
    public static final int[] NOTE_COLORS = {0, -1005508, -12747815, -15293574, -2075014, -7447594};
    /**
     * Id of the child whose progress a parent is viewing; 0 means none chosen yet, and no child
     * query is added to the request then.
     */
    public static int progressChild = 0;
    /**
     * Static fields, so a running timer keeps its reference when the screen's views are rebuilt.
     */
    public static CountDownTimer focusTimer, breakTimer;
    /**
     * Wall-clock millis of the last successful progress fetch; stays 0 until the first one, and
     * progress() compares it against a 60000 ms freshness window.
     */
    public static long progressAt;
    /**
     * Last progress response, or null when none is held or when it was dropped because the
     * selected child changed; it is not keyed by child, so it must be cleared on every switch.
     */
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
        int notes = new Prefs((Context) a).all().length();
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

    /*
     * Builds the views of one app screen into a given LinearLayout, chosen only by a page name string.
     * Pages.build tests the name against a fixed order of groups and returns after the first match:
     * the first four Ui.PAGES entries, names Blog claims, "p:" portal pages, the guide and tour, "vc"
     * virtual class pages, gallery, library, docs, payqr, names Extras claims, "t:" names, names Ui
     * claims, and a last switch of plain names. Most data pages add a header and an empty body column
     * first, then start Net.getJson, Ui.load or VirtualClass.load, whose callback fills that body
     * later. Input state that click lambdas must change lives in one-element arrays, and values shared
     * between pages, such as Ui.lastLogin, Ui.checkedCode, Ui.child and Ui.pickedClass, live in static
     * fields of Ui.
     */

    /**
     * Appends the views for name to layout, taking the host activity, navigation, headers and
     * office actions from screen. Nothing in layout is cleared first, so the page is added below
     * whatever layout already holds. Each branch finishes by returning or breaking, so exactly one
     * group builds, or none if no test matches.
     */
    public static void build(LinearLayout layout, Screen screen, String name) {
        boolean authPage = false;
        // Only indexes 0 to 3 of Ui.PAGES are read, so Ui.PAGES must have at least four entries or
        // this loop throws ArrayIndexOutOfBoundsException. equals with a null argument returns
        // false, so a null name passes this loop and falls through to the later tests.
        for (int i = 0; i < 4; i++) {
            if (Ui.PAGES[i].equals(name)) {
                authPage = true;
                break;
            }
        }
        // A name found among those four entries always returns after the switch, even when no case
        // matches it, so such a name never reaches any later handler.
        if (authPage) {
            switch (name) {
                // Password reset page. The login field starts with Ui.lastLogin, which the sign-in
                // page's forgot link stores from the typed login, so a user who started typing
                // there does not have to type again.
                case "forgot": {
                    MainActivity c = screen.a;
                    Ui.header(screen, layout,
                            Ui.t(c, "Forgot your password?",
                            "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u093f\u0930\u094d\u0938\u0928\u0941\u092d\u092f\u094b?"),
                            Ui.t(c, "Enter your email or username and we'll tell you how to get back in.",
                            "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u092b\u0947\u0930\u093f \u0915\u0938\u0930\u0940 \u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0928\u0947 \u092c\u0924\u093e\u0909\u0901\u091b\u094c\u0902\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    form.addView(Ui.label(c,
                            Ui.t(c, "Email or username",
                            "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e")));
                    EditText login = Ui.input(33, c, "you@gmail.com");
                    login.setText(Ui.lastLogin);
                    form.addView(login, Ui.fieldLp(c, 6));
                    MarkText error = Ui.errorText(c);
                    form.addView(error, Ui.mlp(c, 10));
                    // The info row starts hidden and holds a badge and a text; the text gets zero
                    // width with weight 1, so it takes all width the badge leaves, and top gravity
                    // keeps the badge level with the first line when the text wraps.
                    LinearLayout infoRow = Ui.row(c);
                    infoRow.setGravity(48);
                    infoRow.setVisibility(View.GONE);
                    ImageView infoIcon = Ui.badge(c, R.drawable.ic_info, -12747815, -1, 34);
                    infoRow.addView(infoIcon);
                    MarkText infoText = Ui.text(c, "", 14.0F, R.color.on_surface, 600);
                    LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    infoLp.leftMargin = Ui.dp(c, 10.0F);
                    infoRow.addView(infoText, infoLp);
                    form.addView(infoRow, Ui.mlp(c, 10));
                    String continueLabel = Ui.t(c, "Continue",
                            "\u0905\u0917\u093e\u0921\u093f \u092c\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    MaterialButton next = Ui.button(c, continueLabel, true);
                    form.addView(next, Ui.mlp(c, 14));
                    MaterialButton call = Ui.button(c,
                            Ui.t(c, "Call NOVA office",
                            "NOVA \u0905\u092b\u093f\u0938\u092e\u093e \u092b\u094b\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            false);
                    // The call button starts hidden like the info row. Nothing in this builder
                    // shows either of them; both are only handed to Auth.requestReset below.
                    call.setVisibility(View.GONE);
                    call.setOnClickListener(v -> screen.callOffice());
                    form.addView(call, Ui.mlp(c, 10));
                    layout.addView(form, Ui.mlp(c, 22));
                    // activity is screen.activity while c is screen.hostActivity; both are read
                    // once here so the click lambda captures fixed values.
                    MainActivity activity = screen.a;
                    // The click passes Auth.requestReset the login field, the error text, the
                    // button together with its original label string, and the hidden info text,
                    // info row, call button and badge.
                    next.setOnClickListener(v -> Auth.requestReset(login, error, c, next, continueLabel, infoText,
                            infoRow, call, infoIcon, activity));
                    layout.addView(Ui.link(c,
                            Ui.t(c, "Back to sign in",
                            "\u0932\u0917\u0907\u0928\u092e\u093e \u092b\u0930\u094d\u0915\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> screen.goPage("signin")), Ui.mlp(c, 10));
                    break;
                }
                // Sign-in page: login field, password field, error text, Sign in button and a
                // forgot link, followed by a join card and a note below the form.
                case "signin": {
                    MainActivity c = screen.a;
                    Ui.header(screen, layout,
                            Ui.t(c, "Sign in to NOVA", "NOVA \u092e\u093e \u0932\u0917\u0907\u0928"),
                            Ui.t(c, "Students, parents and teachers use the same sign-in.",
                            "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940, \u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0930 \u0936\u093f\u0915\u094d\u0937\u0915 \u0938\u092c\u0948\u0915\u094b \u090f\u0909\u091f\u0948 \u0932\u0917\u0907\u0928\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    form.addView(Ui.label(c,
                            Ui.t(c, "Email or username",
                            "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e")));
                    EditText login = Ui.input(33, c, Ui.t(c, "you@gmail.com", "you@gmail.com"));
                    login.setText(Ui.lastLogin);
                    // The login field's IME option is set to move on to the next field, and the
                    // password field below gets the done action, whose press is routed to the Sign
                    // in button.
                    login.setImeOptions(5);
                    form.addView(login, Ui.fieldLp(c, 6));
                    form.addView(Ui.label(c, Ui.t(c, "Password", "\u092a\u093e\u0938\u0935\u0930\u094d\u0921")),
                            Ui.mlp(c, 14));
                    // One-element holder so Ui.password can hand back the EditText it builds
                    // inside the container it returns. The next statements dereference
                    // passwordBox[0], so Ui.password must fill it or they throw
                    // NullPointerException.
                    EditText[] passwordBox = new EditText[1];
                    form.addView(Ui.password(c, passwordBox,
                            Ui.t(c, "Your password",
                            "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092a\u093e\u0938\u0935\u0930\u094d\u0921")),
                            Ui.fieldLp(c, 6));
                    passwordBox[0].setImeOptions(6);
                    MarkText error = Ui.errorText(c);
                    form.addView(error, Ui.mlp(c, 10));
                    String signInLabel = Ui.t(c, "Sign in",
                            "\u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    MaterialButton signIn = Ui.button(c, signInLabel, true);
                    form.addView(signIn, Ui.mlp(c, 14));
                    form.addView(Ui.link(c,
                            Ui.t(c, "Forgot password?",
                            "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u093f\u0930\u094d\u0938\u0928\u0941\u092d\u092f\u094b?"),
                            v -> {
                                // Carry what was typed over to the reset page.
                                Ui.lastLogin = login.getText().toString().trim();
                                screen.goPage("forgot");
                            }), Ui.mlp(c, 4));
                    layout.addView(form, Ui.mlp(c, 22));
                    MainActivity activity = screen.a;
                    // Auth.signIn receives the holder array instead of the field, plus the error
                    // text, the button with its label string, screen and activity.
                    signIn.setOnClickListener(v -> Auth.signIn(login, passwordBox, error, c, signIn, signInLabel,
                            screen, activity));
                    // Any editor action on the password field, whatever its actionId or event,
                    // clicks Sign in and returns true, which tells the keyboard the action was
                    // consumed.
                    passwordBox[0].setOnEditorActionListener((v, actionId, event) -> {
                        signIn.performClick();
                        return true;
                    });
                    // The join row navigates with activity.goPage, while the other links on this
                    // page use screen.goPage.
                    ViewGroup joinCard = Ui.card(c);
                    joinCard.addView(Ui.listRow(c, R.drawable.ic_key, -1535701,
                            Ui.t(c, "New to NOVA? Join with your code",
                            "\u0928\u092f\u093e\u0901 \u0939\u0941\u0928\u0941\u0939\u0941\u0928\u094d\u091b? \u0915\u094b\u0921\u0932\u0947 \u091c\u094b\u0921\u093f\u0928\u0941\u0939\u094b\u0938\u094d"),
                            Ui.t(c, "Use the one-time code from the NOVA office",
                            "NOVA \u0905\u092b\u093f\u0938\u092c\u093e\u091f \u092a\u093e\u090f\u0915\u094b \u090f\u0915 \u092a\u091f\u0915\u0915\u094b \u0915\u094b\u0921"),
                            null, v -> activity.goPage("join")));
                    layout.addView(joinCard, Ui.mlp(c, 14));
                    TextView note = Ui.text(c,
                            Ui.t(c,
                            "You stay signed in on this phone until you sign out. One account works in this app and on both NOVA websites.",
                            "\u0938\u093e\u0907\u0928 \u0906\u0909\u091f \u0928\u0917\u0930\u0947\u0938\u092e\u094d\u092e \u092f\u094b \u092b\u094b\u0928\u092e\u093e \u0932\u0917\u0907\u0928 \u0930\u0939\u0928\u094d\u091b\u0964 \u090f\u0909\u091f\u0948 \u0916\u093e\u0924\u093e \u092f\u094b \u090f\u092a \u0930 \u0926\u0941\u0935\u0948 NOVA \u0935\u0947\u092c\u0938\u093e\u0907\u091f\u092e\u093e \u091a\u0932\u094d\u091b\u0964"),
                            12.5F, R.color.on_surface_muted, 400);
                    note.setGravity(Gravity.CENTER);
                    note.setPadding(Ui.dp(c, 10.0F), Ui.dp(c, 16.0F), Ui.dp(c, 10.0F), 0);
                    layout.addView(note);
                    break;
                }
                // Two-stage join page keyed on Ui.checkedCode. An empty code builds only the code
                // entry form; any other value builds the account form for that code. Title and
                // description are chosen first because Ui.header adds its views before the card.
                case "join": {
                    MainActivity c = screen.a;
                    boolean noCode = Ui.checkedCode.isEmpty();
                    String titleEn;
                    String titleNe;
                    if (!noCode) {
                        titleEn = "Create your account";
                        titleNe = "\u0906\u092b\u094d\u0928\u094b \u0916\u093e\u0924\u093e \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d";
                    } else {
                        titleEn = "Join NOVA";
                        titleNe = "NOVA \u092e\u093e \u091c\u094b\u0921\u093f\u0928\u0941\u0939\u094b\u0938\u094d";
                    }
                    String title = Ui.t(c, titleEn, titleNe);
                    String describe;
                    if (!noCode) {
                        // A non-empty Ui.checkedDescribe overrides the role text. Otherwise
                        // Ui.checkedRole picks it: "teacher" gives the teacher line, "parent" the
                        // parent line, and any other value, including an empty one, the general
                        // line. checkedRole must be non-null here because equals is called on it.
                        if (!Ui.checkedDescribe.isEmpty()) {
                            describe = Ui.checkedDescribe;
                        } else {
                            String role = Ui.checkedRole;
                            describe = !role.equals("teacher")
                                    ? !role.equals("parent")
                                    ? Ui.t(c, "Code accepted. Now set your name, email and password.",
                                    "\u0915\u094b\u0921 \u0920\u093f\u0915 \u091b\u0964 \u0905\u092c \u0928\u093e\u092e, \u0907\u092e\u0947\u0932 \u0930 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")
                                    : Ui.t(c, "Parent account. Your child is linked by the NOVA office.",
                                    "\u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0916\u093e\u0924\u093e\u0964 \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092c\u091a\u094d\u091a\u093e NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u091c\u094b\u0921\u094d\u091b\u0964")
                                    : Ui.t(c, "Teacher account. Set your name, email and password.",
                                    "\u0936\u093f\u0915\u094d\u0937\u0915 \u0916\u093e\u0924\u093e\u0964 \u0928\u093e\u092e, \u0907\u092e\u0947\u0932 \u0930 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964");
                        }
                    } else {
                        describe = Ui.t(c,
                                "Enter the one-time code the NOVA office gave you. It starts with NOVA-.",
                                "NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u0926\u093f\u090f\u0915\u094b \u090f\u0915 \u092a\u091f\u0915\u0915\u094b \u0915\u094b\u0921 \u0939\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u092f\u094b NOVA- \u092c\u093e\u091f \u0938\u0941\u0930\u0941 \u0939\u0941\u0928\u094d\u091b\u0964");
                    }
                    Ui.header(screen, layout, title, describe);
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    // error is created once, before the branch, and added in exactly one of the
                    // two stages. A View can have only one parent, so adding it in both would
                    // throw IllegalStateException.
                    MarkText error = Ui.errorText(c);
                    MainActivity activity = screen.a;
                    if (noCode) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "Your NOVA code",
                                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b NOVA \u0915\u094b\u0921")));
                        // Code field prefilled from Ui.pendingCode, with a little letter spacing
                        // so the dashed groups in the hint are easy to read.
                        EditText codeInput = Ui.input(528385, c, "NOVA-XXXX-XXXX-XXXX");
                        codeInput.setLetterSpacing(0.05F);
                        codeInput.setText(Ui.pendingCode);
                        codeInput.setImeOptions(6);
                        // Keeps the code in capitals as it is typed.
                        codeInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence text, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable text) {
                                // Locale.US keeps upper-casing independent of the device language,
                                // so a typed i always becomes I. Example: typing "nova-ab12"
                                // leaves "NOVA-AB12" in the field.
                                String upper = text.toString().toUpperCase(Locale.US);
                                // Only rewrites when upper-casing changed something, so text
                                // already in capitals does nothing and the cycle ends.
                                if (!upper.equals(text.toString())) {
                                    // The watcher detaches itself before setText because setText
                                    // fires afterTextChanged again, then re-attaches. The cursor
                                    // goes to the end, so a small letter typed in the middle also
                                    // moves the cursor to the end.
                                    codeInput.removeTextChangedListener(this);
                                    codeInput.setText(upper);
                                    codeInput.setSelection(upper.length());
                                    codeInput.addTextChangedListener(this);
                                }
                            }
                        });
                        form.addView(codeInput, Ui.fieldLp(c, 6));
                        form.addView(error, Ui.mlp(c, 10));
                        String continueLabel = Ui.t(c, "Continue",
                                "\u0905\u0917\u093e\u0921\u093f \u092c\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                        MaterialButton next = Ui.button(c, continueLabel, true);
                        form.addView(next, Ui.mlp(c, 14));
                        layout.addView(form, Ui.mlp(c, 22));
                        // Auth.checkCode gets the code field, error, button with its label string,
                        // screen and activity; any editor action on the field clicks the same
                        // button.
                        next.setOnClickListener(v -> Auth.checkCode(codeInput, error, c, next, continueLabel,
                                screen, activity));
                        codeInput.setOnEditorActionListener((v, actionId, event) -> {
                            next.performClick();
                            return true;
                        });
                        layout.addView(Ui.link(c,
                                Ui.t(c, "Already have an account? Sign in",
                                "\u092a\u0939\u093f\u0932\u0947 \u0928\u0948 \u0916\u093e\u0924\u093e \u091b? \u0932\u0917\u0907\u0928"),
                                v -> activity.goPage("signin")), Ui.mlp(c, 10));
                        // Leaving the switch here means the account form below is built only when
                        // Ui.checkedCode is not empty.
                        break;
                    }
                    // Shows the accepted code as a chip with a check mark in front, centred in its
                    // own row above the fields.
                    MarkText codeChip = Ui.chip(c, "\u2713 ".concat(Ui.checkedCode), true);
                    LinearLayout chipRow = Ui.row(c);
                    chipRow.setGravity(Gravity.CENTER);
                    chipRow.addView(codeChip);
                    form.addView(chipRow);
                    // Exact match on "parent". isParent changes the name hint, forces the relation
                    // question even when Ui.needs("relation") is false, and is passed on to
                    // Auth.createAccount.
                    boolean isParent = "parent".equals(Ui.checkedRole);
                    form.addView(Ui.label(c,
                            Ui.t(c, "Full name", "\u092a\u0942\u0930\u093e \u0928\u093e\u092e")), Ui.mlp(c, 14));
                    String nameHintEn;
                    String nameHintNe;
                    if (isParent) {
                        nameHintEn = "Your name";
                        nameHintNe = "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0928\u093e\u092e";
                    } else {
                        nameHintEn = "As in school records";
                        nameHintNe = "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921\u092e\u093e \u091c\u0938\u094d\u0924\u0948";
                    }
                    EditText fullName = Ui.input(8289, c, Ui.t(c, nameHintEn, nameHintNe));
                    form.addView(fullName, Ui.fieldLp(c, 6));
                    form.addView(Ui.label(c, Ui.t(c, "Email", "\u0907\u092e\u0947\u0932")), Ui.mlp(c, 14));
                    EditText email = Ui.input(33, c, "you@gmail.com");
                    form.addView(email, Ui.fieldLp(c, 6));
                    // emailCode is always created and always passed to createAccount, but it is
                    // added to the form only when Ui.checkedVerify is true. The LengthFilter stops
                    // input after 6 characters.
                    EditText emailCode = Ui.input(2, c,
                            Ui.t(c, "6-digit code from your email",
                            "\u0907\u092e\u0947\u0932\u092e\u093e \u0906\u090f\u0915\u094b \u096c \u0905\u0902\u0915\u0915\u094b \u0915\u094b\u0921"));
                    emailCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    MarkText codeHint = Ui.text(c, "", 12.5F, R.color.on_surface_muted, 600);
                    // codeSent starts false. Besides createAccount, only Auth.sendEmailCode
                    // receives it, and only when verification is on, so with verification off it
                    // stays false.
                    boolean[] codeSent = {false};
                    // Verification stage: a Send code button, the code field below it (added
                    // hidden), and a hint. lastSent starts at 0 and is shared between clicks of
                    // this one button through the lambda.
                    if (Ui.checkedVerify) {
                        MaterialButton sendCode = Ui.button(c,
                                Ui.t(c, "Send code",
                                "\u0915\u094b\u0921 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
                                false);
                        form.addView(sendCode, Ui.mlp(c, 8));
                        form.addView(emailCode, Ui.fieldLp(c, 6));
                        emailCode.setVisibility(View.GONE);
                        form.addView(codeHint, Ui.mlp(c, 4));
                        codeHint.setText(Ui.t(c, "We send a code to this email. You need it to create the account.",
                                "\u092f\u094b \u0907\u092e\u0947\u0932\u092e\u093e \u0915\u094b\u0921 \u092a\u0920\u093e\u0907\u0928\u094d\u091b\u0964 \u0916\u093e\u0924\u093e \u092c\u0928\u093e\u0909\u0928 \u092f\u094b \u091a\u093e\u0939\u093f\u0928\u094d\u091b\u0964"));
                        long[] lastSent = {0L};
                        sendCode.setOnClickListener(v -> Auth.sendEmailCode(email, error, c, lastSent, codeHint,
                                sendCode, fullName, codeSent, emailCode));
                    }
                    form.addView(Ui.label(c,
                            Ui.t(c, "Mobile number",
                            "\u092e\u094b\u092c\u093e\u0907\u0932 \u0928\u092e\u094d\u092c\u0930")), Ui.mlp(c, 14));
                    EditText mobile = Ui.input(3, c, "98XXXXXXXX");
                    form.addView(mobile, Ui.fieldLp(c, 6));
                    // school stays null when Ui.needs("school") is false, and createAccount then
                    // receives that null.
                    EditText school;
                    if (Ui.needs("school")) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "School / college",
                                "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f / \u0915\u0932\u0947\u091c")),
                                Ui.mlp(c, 14));
                        school = Ui.input(8193, c,
                                Ui.t(c, "Your school's name",
                                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u094b \u0928\u093e\u092e"));
                        form.addView(school, Ui.fieldLp(c, 6));
                    } else {
                        school = null;
                    }
                    // relation and stream are one-element holders handed to Ui.choices and later
                    // to createAccount; each keeps "" when its question is not shown.
                    String[] relation = {""};
                    if (Ui.needs("relation") || isParent) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "You are the student's",
                                "\u0924\u092a\u093e\u0908\u0902 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b")),
                                Ui.mlp(c, 14));
                        // Two parallel arrays of three: fixed English words, and the Ui.t labels
                        // that depend on the chosen language.
                        form.addView(Ui.choices(c, new String[]{"Mother", "Father", "Guardian"},
                                new String[]{Ui.t(c, "Mother", "\u0906\u092e\u093e"),
                                Ui.t(c, "Father", "\u092c\u0941\u092c\u093e"),
                                Ui.t(c, "Guardian", "\u0905\u092d\u093f\u092d\u093e\u0935\u0915")}, relation),
                                Ui.mlp(c, 8));
                    }
                    String[] stream = {""};
                    if (Ui.needs("stream")) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "Stream (Class 11-12, optional)",
                                "\u0938\u0902\u0915\u093e\u092f (\u0915\u0915\u094d\u0937\u093e \u0967\u0967-\u0967\u0968, \u0910\u091a\u094d\u091b\u093f\u0915)")),
                                Ui.mlp(c, 14));
                        // Here both arrays carry the same English words, so the stream choices
                        // read the same in either language.
                        form.addView(Ui.choices(c, new String[]{"Science", "Management", "Humanities"},
                                new String[]{"Science", "Management", "Humanities"}, stream), Ui.mlp(c, 8));
                    }
                    form.addView(Ui.label(c, Ui.t(c, "Password", "\u092a\u093e\u0938\u0935\u0930\u094d\u0921")),
                            Ui.mlp(c, 14));
                    // Same holder pattern as on the sign-in page, once for the new password and
                    // once for its confirmation; createAccount receives both arrays.
                    EditText[] passwordBox = new EditText[1];
                    form.addView(Ui.password(c, passwordBox,
                            Ui.t(c, "At least 8 characters",
                            "\u0915\u092e\u094d\u0924\u0940\u092e\u093e \u096e \u0905\u0915\u094d\u0937\u0930")),
                            Ui.fieldLp(c, 6));
                    EditText[] confirmBox = new EditText[1];
                    form.addView(Ui.password(c, confirmBox,
                            Ui.t(c, "Type it again",
                            "\u092b\u0947\u0930\u093f \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d")),
                            Ui.fieldLp(c, 10));
                    TextView tip = Ui.text(c,
                            Ui.t(c, "Use a mix of letters, numbers and a symbol. Don't use your name or email.",
                            "\u0905\u0915\u094d\u0937\u0930, \u0905\u0902\u0915 \u0930 \u091a\u093f\u0928\u094d\u0939 \u092e\u093f\u0938\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0928\u093e\u092e \u0935\u093e \u0907\u092e\u0947\u0932 \u0928\u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
                            12.5F, R.color.on_surface_muted, 400);
                    tip.setPadding(Ui.dp(c, 4.0F), 0, 0, 0);
                    form.addView(tip, Ui.mlp(c, 6));
                    CheckBox agree = Ui.check(c,
                            Ui.t(c, "I agree to NOVA's terms and privacy policy",
                            "\u092e NOVA \u0915\u093e \u0928\u093f\u092f\u092e \u0930 \u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e \u0928\u0940\u0924\u093f\u092e\u093e \u0938\u0939\u092e\u0924 \u091b\u0941"));
                    form.addView(agree, Ui.mlp(c, 12));
                    // Terms and privacy links sit in one row right under the agree box and open
                    // their pages through screen.goPage.
                    ViewGroup links = Ui.row(c);
                    links.addView(Ui.link(c,
                            Ui.t(c, "Read terms",
                            "\u0928\u093f\u092f\u092e \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> screen.goPage("terms")));
                    links.addView(Ui.link(c,
                            Ui.t(c, "Read privacy policy",
                            "\u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e \u0928\u0940\u0924\u093f \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> screen.goPage("privacy")));
                    form.addView(links);
                    CheckBox news = Ui.check(c,
                            Ui.t(c, "Send me NOVA news and study tips (optional)",
                            "NOVA \u0938\u092e\u093e\u091a\u093e\u0930 \u0930 \u092a\u0922\u093e\u0907 \u0938\u0941\u091d\u093e\u0935 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d (\u0910\u091a\u094d\u091b\u093f\u0915)"));
                    form.addView(news, Ui.mlp(c, 2));
                    // In this stage the error text is placed just above Create account, after the
                    // checkboxes.
                    form.addView(error, Ui.mlp(c, 10));
                    String createLabel = Ui.t(c, "Create account",
                            "\u0916\u093e\u0924\u093e \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d");
                    MaterialButton create = Ui.button(c, createLabel, true);
                    form.addView(create, Ui.mlp(c, 14));
                    layout.addView(form, Ui.mlp(c, 22));
                    // createAccount receives every field and holder built above, including a
                    // possibly null school, the codeSent flag and both checkboxes, in this fixed
                    // argument order.
                    create.setOnClickListener(v -> Auth.createAccount(fullName, email, mobile, passwordBox,
                            confirmBox, error, c, codeSent, emailCode, school, isParent, relation, agree, create,
                            createLabel, stream, news, screen, activity));
                    layout.addView(Ui.link(c,
                            Ui.t(c, "Use a different code",
                            "\u0905\u0930\u094d\u0915\u094b \u0915\u094b\u0921 \u092a\u094d\u0930\u092f\u094b\u0917 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> {
                                // Clearing Ui.checkedCode before reloading join makes noCode true,
                                // so the page rebuilds as the code entry form.
                                Ui.checkedCode = "";
                                screen.goPage("join");
                            }), Ui.mlp(c, 10));
                    break;
                }
                // Second sign-in step: one centred code field with larger text and wide letter
                // spacing, and a Verify button that Auth.verifyTwoFa receives along with its label
                // string and screen.
                case "signin2fa": {
                    MainActivity c = screen.a;
                    Ui.header(screen, layout,
                            Ui.t(c, "Two-step sign-in",
                            "\u0926\u0941\u0908 \u091a\u0930\u0923\u0915\u094b \u0932\u0917\u0907\u0928"),
                            Ui.t(c,
                            "Open your authenticator app and enter the 6-digit code. You can also use a backup code.",
                            "Authenticator \u090f\u092a \u0916\u094b\u0932\u0947\u0930 \u096c \u0905\u0902\u0915\u0915\u094b \u0915\u094b\u0921 \u0939\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 Backup code \u092a\u0928\u093f \u091a\u0932\u094d\u091b\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    TextView codeInput = Ui.input(524289, c, "123 456");
                    codeInput.setGravity(Gravity.CENTER);
                    codeInput.setTextSize(22.0F);
                    codeInput.setLetterSpacing(0.2F);
                    codeInput.setImeOptions(6);
                    form.addView(codeInput, Ui.fieldLp(c, 0));
                    MarkText error = Ui.errorText(c);
                    form.addView(error, Ui.mlp(c, 10));
                    String verifyLabel = Ui.t(c, "Verify",
                            "\u092a\u094d\u0930\u092e\u093e\u0923\u093f\u0924 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    View verify = Ui.button(c, verifyLabel, true);
                    form.addView(verify, Ui.mlp(c, 14));
                    layout.addView(form, Ui.mlp(c, 22));
                    verify.setOnClickListener(v -> Auth.verifyTwoFa(codeInput, error, c, verify, verifyLabel, screen));
                    // Any editor action submits, as on the sign-in page.
                    codeInput.setOnEditorActionListener((v, actionId, event) -> {
                        verify.performClick();
                        return true;
                    });
                    break;
                }
                // A name from the first four Ui.PAGES entries that matches no case builds nothing,
                // yet still returns below.
                default:
                    break;
            }
            return;
        }

        // Names Blog claims: "admission" and "blog" get their own pages, and every other claimed
        // name is read as a single post.
        if (Blog.handles(name)) {
            if (name.equals("admission")) {
                MainActivity c = screen.a;
                screen.subHeader(layout,
                        Ui.t(c, "Admission enquiry",
                        "\u092d\u0930\u094d\u0928\u093e \u0938\u094b\u0927\u092a\u0941\u091b"),
                        Ui.t(c, "Tell us about the student. The NOVA office will call you back.",
                        "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u092c\u093e\u0930\u0947 \u092c\u0924\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964 NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u092b\u094b\u0928 \u0917\u0930\u094d\u091b\u0964"));
                LinearLayout form = Ui.card(c);
                int pad = Ui.dp(c, 18.0F);
                form.setPadding(pad, pad, pad, pad);
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Student's name",
                        "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0928\u093e\u092e")));
                EditText studentName = Ui.formInput(8193, c, Ui.t(c, "Full name", "\u092a\u0942\u0930\u093e \u0928\u093e\u092e"));
                form.addView(studentName, Ui.lp(c));
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Parent or guardian (optional)",
                        "\u0905\u092d\u093f\u092d\u093e\u0935\u0915 (\u0910\u091a\u094d\u091b\u093f\u0915)")),
                        Ui.mlp(c, 14));
                EditText guardian = Ui.formInput(8193, c, Ui.t(c, "Name", "\u0928\u093e\u092e"));
                form.addView(guardian, Ui.lp(c));
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Phone number", "\u092b\u094b\u0928 \u0928\u092e\u094d\u092c\u0930")), Ui.mlp(c, 14));
                EditText phone = Ui.formInput(3, c, "98XXXXXXXX");
                form.addView(phone, Ui.lp(c));
                form.addView(Ui.formLabel(c, Ui.t(c, "Class", "\u0915\u0915\u094d\u0937\u093e")), Ui.mlp(c, 14));
                // Form state read by the click handlers: studentClass and stream start empty,
                // while time starts as "Any time", so a preferred time is present even if none is
                // tapped.
                String[] studentClass = {""};
                String[] stream = {""};
                String[] time = {"Any time"};
                LinearLayout streamBox = Ui.column(c);
                LinearLayout firstRow = Ui.row(c);
                ViewGroup secondRow = Ui.row(c);
                // Twelve class chips are kept in classChips so Extras.pickClass sees all of them;
                // the array is full before any chip can be tapped.
                TextView[] classChips = new TextView[12];
                // Classes 1-6 on the first row, 7-12 on the second.
                for (int number = 1; number <= 12; number++) {
                    MarkText chip = Ui.chip(c, String.valueOf(number), false);
                    chip.setGravity(Gravity.CENTER);
                    // picked copies the loop counter because a lambda can only capture effectively
                    // final locals.
                    int picked = number;
                    chip.setOnClickListener(v -> Extras.pickClass(studentClass, picked, classChips, streamBox));
                    classChips[number - 1] = chip;
                    // Zero width with weight 1 gives the six chips in each row equal widths at a
                    // fixed 42dp height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Ui.dp(c, 42.0F), 1.0F);
                    // Every chip except the last in each row gets a 6dp right gap. Example: number
                    // 4 gives 4 % 6 = 4, so a gap; numbers 6 and 12 give 0, so none.
                    if (number % 6 != 0) {
                        params.rightMargin = Ui.dp(c, 6.0F);
                    }
                    (number <= 6 ? firstRow : secondRow).addView(chip, params);
                }
                form.addView(firstRow, Ui.mlp(c, 8));
                form.addView(secondRow, Ui.mlp(c, 6));
                // The stream box starts hidden; it is passed to Extras.pickClass and
                // Admission.send.
                streamBox.setVisibility(View.GONE);
                streamBox.addView(Ui.formLabel(c, Ui.t(c, "Stream", "\u0938\u0902\u0915\u093e\u092f")), Ui.mlp(c, 14));
                streamBox.addView(Ui.choices(c, new String[]{"Science", "Management", "Humanities"}, stream), Ui.mlp(c, 8));
                form.addView(streamBox);
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Preferred time", "\u092e\u0928 \u092a\u0930\u094d\u0928\u0947 \u0938\u092e\u092f")),
                        Ui.mlp(c, 14));
                form.addView(Ui.choices(c, new String[]{"Morning", "Day", "Evening", "Any time"}, time), Ui.mlp(c, 8));
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Message (optional)",
                        "\u0938\u0928\u094d\u0926\u0947\u0936 (\u0910\u091a\u094d\u091b\u093f\u0915)")), Ui.mlp(c, 14));
                // Multi-line message: at least three lines, text starting at the top, and wider
                // padding than the single-line fields.
                EditText message = Ui.formInput(147457, c,
                        Ui.t(c, "Subjects, questions\u2026",
                        "\u0935\u093f\u0937\u092f, \u092a\u094d\u0930\u0936\u094d\u0928\u2026"));
                message.setSingleLine(false);
                message.setMinLines(3);
                message.setGravity(48);
                message.setPadding(Ui.dp(c, 16.0F), Ui.dp(c, 14.0F), Ui.dp(c, 16.0F), Ui.dp(c, 14.0F));
                LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(-1, -2);
                messageLp.topMargin = Ui.dp(c, 6.0F);
                form.addView(message, messageLp);
                // This error text is built inline at 13.5 in the danger colour instead of through
                // Ui.errorText, and starts hidden.
                MarkText error = Ui.text(c, "", 13.5F, R.color.danger, 600);
                error.setVisibility(View.GONE);
                form.addView(error, Ui.mlp(c, 10));
                String sendLabel = Ui.t(c, "Send enquiry",
                        "\u0938\u094b\u0927\u092a\u0941\u091b \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d");
                MaterialButton send = Ui.button(c, sendLabel, true);
                form.addView(send, Ui.mlp(c, 14));
                layout.addView(form, Ui.mlp(c, 18));
                // done starts hidden. Admission.send receives both form and done, along with every
                // field, holder and the first class row.
                LinearLayout done = Ui.card(c);
                done.setGravity(Gravity.CENTER_HORIZONTAL);
                done.setPadding(pad, Ui.dp(c, 24.0F), pad, Ui.dp(c, 24.0F));
                done.setVisibility(View.GONE);
                layout.addView(done, Ui.mlp(c, 18));
                send.setOnClickListener(v -> Admission.send(error, studentName, phone, c, studentClass, firstRow,
                        stream, streamBox, send, guardian, time, message, sendLabel, form, done));
                LinearLayout contact = Ui.card(c);
                contact.addView(Ui.listRow(c, R.drawable.ic_phone, -15293574,
                        Ui.t(c, "Call the NOVA office", "NOVA \u0905\u092b\u093f\u0938\u092e\u093e \u092b\u094b\u0928"),
                        "9800000000 \u00b7 5:30 AM \u2013 9:30 PM", null, v -> screen.callOffice()));
                contact.addView(Ui.listRow(c, R.drawable.ic_chat, -14298266, "WhatsApp",
                        Ui.t(c, "Message us your questions",
                        "\u092a\u094d\u0930\u0936\u094d\u0928 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
                        null, v -> screen.openWhatsApp()));
                layout.addView(contact, Ui.mlp(c, 14));
            } else if (name.equals("blog")) {
                MainActivity c = screen.a;
                screen.subHeader(layout,
                        Ui.t(c, "Blog & Journal", "\u092c\u094d\u0932\u0917 \u0930 \u091c\u0930\u094d\u0928\u0932"),
                        Ui.t(c, "Study tips, exam guides and news from NOVA",
                        "\u092a\u0922\u093e\u0907 \u0938\u0941\u091d\u093e\u0935, \u092a\u0930\u0940\u0915\u094d\u0937\u093e \u0917\u093e\u0907\u0921 \u0930 NOVA \u0915\u093e \u0916\u092c\u0930"));

                // The category row sits in a horizontal scroll view without a scroll bar, so any
                // number of categories stays on one line. Blog.loadPage receives that row and the
                // body column, starting at page 1.
                LinearLayout catRow = Ui.row(c);
                HorizontalScrollView hs = new HorizontalScrollView(c);
                hs.setHorizontalScrollBarEnabled(false);
                hs.addView(catRow);
                layout.addView(hs, Ui.mlp(c, 14));

                LinearLayout body = Ui.column(c);
                layout.addView(body, Ui.mlp(c, 4));
                Blog.loadPage(screen, body, catRow, 1);
            } else {
                // Everything after the first five characters of name is the post link, used both
                // as the Blog.CACHE key and in the request.
                String link = name.substring(5);
                MainActivity c = screen.a;
                ViewGroup bar = Ui.row(c);
                bar.addView(Ui.iconButton(c, R.drawable.ic_back_ios,
                    v -> screen.back()));
                layout.addView(bar, Ui.mlp(c, 4));
                LinearLayout body = Ui.column(c);
                layout.addView(body);

                // A cached post fills the body at once and its title seeds heading; a miss shows a
                // spinner 60dp down and fetches the post.
                JSONObject cached = (JSONObject) Blog.CACHE.get(link);
                // heading is a one-element holder passed to Blog.showPost; on a cache hit it
                // already holds the title.
                String[] heading = {""};
                if (cached != null) {
                    heading[0] = cached.optString("title");
                    Blog.fill(screen, body, cached, link);
                } else {
                    LinearLayout load = Blog.spinner(c);
                    body.addView(load, Ui.mlp(c, 60));
                    Uri u = Uri.parse(link);
                    // slug is the last path segment of the link, or "" when there is none.
                    // Example: a link ending in /blog/exam-tips gives "exam-tips". Slug and full
                    // link are both escaped with Uri.encode before going into the query.
                    String slug = u.getLastPathSegment() == null ? "" : u.getLastPathSegment();
                    // The post endpoint is derived from the feed endpoint.
                    Net.getJson("https://site.example/api/public/app-feed".replace("app-feed", "app-post")
                            .replace("/api/app/feed", "/api/app/post") + "?slug=" + Uri.encode(slug) + "&url="
                            + Uri.encode(link),
                            (status, data) -> Blog.showPost(body, load, link, heading, screen, c, status, data));
                }
            }
            return;
        }

        // Portal pages carry a "p:" prefix, and rest is the name without it. The forms that carry
        // an id are tested before the switch of plain names.
        if (name != null && name.startsWith("p:")) {
            String rest = name.substring(2);
            if (rest.startsWith("result:")) {
                // "result:" has 7 characters, so "p:result:42" gives testId "42". The id is
                // escaped with Uri.encode before it goes into the path.
                String testId = rest.substring(7);
                MainActivity c = screen.a;
                screen.subHeader(layout,
                        Ui.t(c, "Test review",
                        "\u091f\u0947\u0938\u094d\u091f \u0938\u092e\u0940\u0915\u094d\u0937\u093e"), null);
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                Ui.load(screen, body,
                    Ui.withChild(screen,
                        "https://portal.example/api/app/student/tests/" + Uri.encode(testId) + "/result"), null,
                    data -> Dashboard.fillReview(body, c, testId, screen, data));
            } else if (rest.startsWith("thread:")) {
                // "thread:" also has 7 characters; the remainder goes straight to Ui.thread.
                Ui.thread(layout, screen, rest.substring(7));
            } else if (rest.startsWith("take:")) {
                // "take:" has 5 characters, so "p:take:42" gives "42". This page has no
                // sub-header; Exam.showPaper gets the body and the spinner.
                String testId = rest.substring(5);
                MainActivity c = screen.a;
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                LinearLayout load = Ui.spinner(c);
                body.addView(load);
                Net.getJson("https://portal.example/api/app/student/tests/" + Uri.encode(testId) + "/paper?reading=1",
                        (status, data) -> Exam.showPaper(body, load, screen, testId, c, status, data));
            } else if (rest.startsWith("practice:")) {
                // "practice:" has 9 characters, so "p:practice:42" gives "42".
                String testId = rest.substring(9);
                MainActivity c = screen.a;
                screen.subHeader(layout, Ui.t(c, "Practice", "\u0905\u092d\u094d\u092f\u093e\u0938"),
                        Ui.t(c, "Try the same test again. Your real mark does not change.",
                        "\u0909\u0939\u0940 \u091f\u0947\u0938\u094d\u091f \u092b\u0947\u0930\u093f \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0935\u093e\u0938\u094d\u0924\u0935\u093f\u0915 \u0905\u0902\u0915 \u092c\u0926\u0932\u093f\u0901\u0926\u0948\u0928\u0964"));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                LinearLayout load = Ui.spinner(c);
                body.addView(load, Ui.mlp(c, 30));
                Net.getJson("https://portal.example/api/app/student/tests/" + Uri.encode(testId) + "/practice",
                        (status, data) -> Exam.showPractice(body, load, screen, c, testId, status, data));
            } else switch (rest) {
                case "alerts":   Ui.notices(screen, layout, true); break;
                case "assign":   Ui.homework(layout, screen, "assignment"); break;
                case "attend": {
                    MainActivity c = screen.a;
                    screen.subHeader(layout, Ui.t(c, "Attendance", "\u0939\u093e\u091c\u093f\u0930\u0940"),
                            Ui.t(c, "Day by day, month by month",
                            "\u0926\u093f\u0928\u0926\u093f\u0928\u0948, \u092e\u0939\u093f\u0928\u093e\u092e\u0939\u093f\u0928\u093e"));
                    Ui.childSwitcher(screen, layout);
                    // month starts as now. A saved Ui.attendMonth in yyyy-MM form replaces it with
                    // the first day of that month, because SimpleDateFormat sets fields the
                    // pattern lacks to their defaults.
                    Calendar month = Calendar.getInstance();
                    if (!Ui.attendMonth.isEmpty()) {
                        try {
                            month.setTime(new SimpleDateFormat("yyyy-MM", Locale.US).parse(Ui.attendMonth));
                        } catch (Exception e) {
                            // An unreadable saved month leaves the current month.
                        }
                    }
                    Locale locale = Locale.US;
                    // monthKey is the yyyy-MM form sent in the request. The title uses full month
                    // name and year in Locale.US, so month names are English in either language.
                    String monthKey = new SimpleDateFormat("yyyy-MM", locale).format(month.getTime());
                    LinearLayout bar = Ui.row(c);
                    bar.setGravity(Gravity.CENTER_VERTICAL);
                    // Back and forward buttons hand the same month Calendar to Portal.shiftMonth
                    // with -1 and +1.
                    bar.addView(Ui.iconButton(c, R.drawable.ic_back_ios,
                            v -> Portal.shiftMonth(month, screen, -1)));
                    TextView monthTitle = Ui.text(c,
                            new SimpleDateFormat("MMMM yyyy", locale).format(month.getTime()), 18.0F,
                            R.color.on_surface, 800);
                    monthTitle.setGravity(Gravity.CENTER);
                    bar.addView(monthTitle, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    bar.addView(Ui.iconButton(c, R.drawable.ic_chevron,
                            v -> Portal.shiftMonth(month, screen, 1)));
                    layout.addView(bar, Ui.mlp(c, 14));
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body,
                            Ui.withChild(screen,
                            "https://portal.example/api/app/student/attendance?month=" + monthKey), "attend",
                            data -> Gpa.fillAttendance(c, body, month, data));
                    break;
                }
                case "avatar": {
                    MainActivity c = screen.a;
                    // few comes from Ui.needsAvatar on the profile from screen.activity.me() and
                    // only picks the hint text.
                    boolean few = Ui.needsAvatar(screen.a.me());
                    String title = Ui.t(c, "Choose your avatar",
                            "\u0906\u092b\u094d\u0928\u094b \u0905\u0935\u0924\u093e\u0930 \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    String hintEn;
                    String hintNe;
                    if (few) {
                        hintEn = "Pick one to finish your profile. It shows to your teachers, class and family instead of a photo.";
                        hintNe = "\u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932 \u092a\u0942\u0930\u093e \u0917\u0930\u094d\u0928 \u090f\u0909\u091f\u093e \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u092b\u094b\u091f\u094b\u0915\u094b \u0938\u091f\u094d\u091f\u093e \u0936\u093f\u0915\u094d\u0937\u0915, \u0915\u0915\u094d\u0937\u093e \u0930 \u092a\u0930\u093f\u0935\u093e\u0930\u0932\u0947 \u092f\u0939\u0940 \u0926\u0947\u0916\u094d\u0928\u0941\u0939\u0941\u0928\u094d\u091b\u0964";
                    } else {
                        hintEn = "Shown on your profile and in class chats";
                        hintNe = "\u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932 \u0930 \u0915\u0915\u094d\u0937\u093e \u091a\u094d\u092f\u093e\u091f\u092e\u093e \u0926\u0947\u0916\u093f\u0928\u094d\u091b";
                    }
                    screen.subHeader(layout, title, Ui.t(c, hintEn, hintNe));
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body, "https://portal.example/api/app/avatars", null,
                            data -> Portal.fillAvatars(body, c, screen, data));
                    break;
                }
                case "homework": Ui.homework(layout, screen, "homework"); break;
                case "messages": {
                    MainActivity c = screen.a;
                    JSONObject me = screen.a.me();
                    // A null profile gives an empty role, which counts as not a student. Parents
                    // count as students here, so both get the single class-group hint, and the
                    // flag is passed to Portal.fillThreads.
                    String role = me != null ? me.optString("role") : "";
                    boolean student = "student".equals(role) || "parent".equals(role);
                    String title = Ui.t(c, "Discussion", "\u091b\u0932\u092b\u0932");
                    String hintEn;
                    String hintNe;
                    if (student) {
                        hintEn = "Your class group: teacher notes and class talk";
                        hintNe = "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0915\u0915\u094d\u0937\u093e \u0938\u092e\u0942\u0939: \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u093e \u0928\u094b\u091f \u0930 \u0915\u0915\u094d\u0937\u093e \u091b\u0932\u092b\u0932";
                    } else {
                        hintEn = "Your class groups";
                        hintNe = "\u0924\u092a\u093e\u0908\u0902\u0915\u093e \u0915\u0915\u094d\u0937\u093e \u0938\u092e\u0942\u0939";
                    }
                    screen.subHeader(layout, title, Ui.t(c, hintEn, hintNe));
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body, "https://portal.example/api/app/messages", "messages",
                            data -> Portal.fillThreads(student, body, c, layout, screen, data));
                    break;
                }
                case "tests":    Ui.tests(screen, layout, false); break;
                case "results": {
                    MainActivity c = screen.a;
                    screen.subHeader(layout, Ui.t(c, "Results", "\u0928\u0924\u093f\u091c\u093e"),
                            Ui.t(c, "Marksheet and test scores",
                            "\u092e\u093e\u0930\u094d\u0915\u0938\u093f\u091f \u0930 \u091f\u0947\u0938\u094d\u091f\u0915\u093e \u0905\u0902\u0915"));
                    Ui.childSwitcher(screen, layout);
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body,
                            Ui.withChild(screen, "https://portal.example/api/app/student/results"), "results",
                            data -> Portal.fillResults(body, c, screen, data));
                    break;
                }
                case "password": {
                    MainActivity c = screen.a;
                    screen.subHeader(layout,
                            Ui.t(c, "Change password",
                            "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0926\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            Ui.t(c, "Use a strong password you don't use anywhere else.",
                            "\u0905\u0930\u0942 \u0915\u0924\u0948 \u092a\u094d\u0930\u092f\u094b\u0917 \u0928\u0917\u0930\u0947\u0915\u094b \u092c\u0932\u093f\u092f\u094b \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    // Three password fields from Ui.pw, each 54dp high, the last two with a 10dp
                    // top gap. Auth.changePassword receives all three with the error text, screen
                    // and the Save button.
                    EditText cur = Ui.pw(c,
                            Ui.t(c, "Current password",
                            "\u0939\u093e\u0932\u0915\u094b \u092a\u093e\u0938\u0935\u0930\u094d\u0921"));
                    EditText pw1 = Ui.pw(c,
                            Ui.t(c, "New password",
                            "\u0928\u092f\u093e\u0901 \u092a\u093e\u0938\u0935\u0930\u094d\u0921"));
                    EditText pw2 = Ui.pw(c,
                            Ui.t(c, "New password again",
                            "\u0928\u092f\u093e\u0901 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092b\u0947\u0930\u093f"));
                    form.addView(cur, new LinearLayout.LayoutParams(-1, Ui.dp(c, 54.0F)));
                    LinearLayout.LayoutParams pw1Lp = new LinearLayout.LayoutParams(-1, Ui.dp(c, 54.0F));
                    pw1Lp.topMargin = Ui.dp(c, 10.0F);
                    form.addView(pw1, pw1Lp);
                    LinearLayout.LayoutParams pw2Lp = new LinearLayout.LayoutParams(-1, Ui.dp(c, 54.0F));
                    pw2Lp.topMargin = Ui.dp(c, 10.0F);
                    form.addView(pw2, pw2Lp);
                    MarkText err = Ui.text(c, "", 13.5F, R.color.danger, 600);
                    err.setVisibility(View.GONE);
                    form.addView(err, Ui.mlp(c, 10));
                    MaterialButton save = Ui.button(c,
                            Ui.t(c, "Save new password",
                            "\u0928\u092f\u093e\u0901 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0938\u0947\u092d"),
                            true);
                    form.addView(save, Ui.mlp(c, 14));
                    layout.addView(form, Ui.mlp(c, 18));
                    save.setOnClickListener(v -> Auth.changePassword(cur, pw1, pw2, c, err, screen, save));
                    break;
                }
                case "notices":  Ui.notices(screen, layout, false); break;
                default:
                    break;
            }
            return;
        }

        // "testguide" and "tour" both go to Ui.buildSpecial with the name.
        if ("testguide".equals(name) || "tour".equals(name)) { Ui.buildSpecial(layout, screen, name); return; }
        // Virtual class names: exact "vc", "vc:time", "vc:item:<id>", and any other "vc:<id>" as a
        // lesson list. The specific forms are tested first, so "vc:time" always opens the study
        // time page.
        if (name != null && (name.equals("vc") || name.startsWith("vc:"))) {
            if (name.equals("vc")) {
                VirtualClass.home(screen, layout, false);
            } else if (name.equals("vc:time")) {
                MainActivity c = screen.a;
                screen.subHeader(layout, Ui.t(c, "Study time", "\u092a\u0922\u093e\u0907 \u0938\u092e\u092f"),
                        Ui.t(c, "Videos watched and notes read in the Virtual Class",
                        "\u092d\u0930\u094d\u091a\u0941\u0905\u0932 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u0939\u0947\u0930\u0947\u0915\u093e \u092d\u093f\u0921\u093f\u092f\u094b \u0930 \u092a\u0922\u0947\u0915\u093e \u0928\u094b\u091f\u094d\u0938"));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                VirtualClass.load(screen, body, "https://portal.example/api/app/progress",
                        data -> Classroom.fillStudyTime(c, body, data));
            } else if (name.startsWith("vc:item:")) {
                // "vc:item:" has 8 characters, so "vc:item:abc" gives "abc".
                String id = name.substring(8);
                AppCompatActivity c = screen.a;
                ViewGroup bar = Ui.row(c);
                bar.addView(Ui.iconButton(c, R.drawable.ic_back_ios,
                    v -> screen.back()));
                layout.addView(bar, Ui.mlp(c, 4));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                // played is the screen width in pixels minus 32dp, passed to fillItem. Example: a
                // 1080 px wide screen where Ui.dp(c, 32) returns 96 gives 984.
                int played = c.getResources().getDisplayMetrics().widthPixels - Ui.dp(c, 32.0F);
                // url is built once and passed both to the loader and to fillItem.
                String url = "https://portal.example/api/app/virtual-class/item/" + Uri.encode(id);
                VirtualClass.load(screen, body, url,
                        data -> VirtualClass.fillItem(screen, body, url, played, data));
            } else {
                // substring(3) drops "vc:", so "vc:math" gives the id "math".
                String id = name.substring(3);
                MainActivity c = screen.a;
                screen.subHeader(layout, Ui.t(c, "Lessons", "\u092a\u093e\u0920"), null);
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                VirtualClass.load(screen, body,
                        "https://portal.example/api/app/virtual-class/" + Uri.encode(id),
                        data -> Gallery.fillLessons(layout, body, c, screen, data));
            }
            return;
        }
        if (name != null && (name.equals("gallery") || name.startsWith("gallery:"))) {
            if (name.equals("gallery")) {
                MainActivity c = screen.a;
                screen.subHeader(layout, Ui.t(c, "Gallery", "\u0917\u094d\u092f\u093e\u0932\u0947\u0930\u0940"),
                        Ui.t(c, "Important chapters as pictures, with details",
                        "\u092e\u0941\u0916\u094d\u092f \u091a\u094d\u092f\u093e\u092a\u094d\u091f\u0930 \u091a\u093f\u0924\u094d\u0930\u092e\u093e, \u0935\u094d\u092f\u093e\u0916\u094d\u092f\u093e\u0938\u0939\u093f\u0924"));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                JSONObject me = screen.a.me();
                String role = me != null ? me.optString("role") : "";
                // A parent with non-zero Ui.child gets the child parameter; a teacher or admin
                // with non-null Ui.pickedClass gets the class parameter; everyone else, including
                // a signed-out user with an empty role, gets the plain list. The middle test
                // groups as (not teacher and not admin) or no picked class. Example: role
                // "teacher" and pickedClass "10A" give class=10A; a parent with child 0 gets the
                // plain list.
                String url = "parent".equals(role) && Ui.child != 0
                        ? "https://portal.example/api/app/gallery?child=" + Ui.child
                        : !"teacher".equals(role) && !"admin".equals(role) || Ui.pickedClass == null
                        ? "https://portal.example/api/app/gallery"
                        : "https://portal.example/api/app/gallery?class=" + Uri.encode(Ui.pickedClass);
                MainActivity host = screen.a;
                LinearLayout spinner = Ui.spinner(host);
                body.addView(spinner, Ui.mlp(host, 40));
                // Exam.showLoaded gets the spinner and a callback that receives the json for
                // Portal.fillGallery.
                Net.getJson(url, (status, data) -> Exam.showLoaded(body, spinner,
                        json -> Portal.fillGallery(screen, c, body, json), screen, host, status, data));
            } else {
                // "gallery:" has 8 characters. The id is escaped into the path, and only a parent
                // with a non-zero Ui.child adds the child parameter.
                String id = name.substring(8);
                MainActivity c = screen.a;
                screen.subHeader(layout, Ui.t(c, "Gallery", "\u0917\u094d\u092f\u093e\u0932\u0947\u0930\u0940"),
                        null);
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                String base = "https://portal.example/api/app/gallery/" + Uri.encode(id);
                JSONObject me = screen.a.me();
                String url = me != null && "parent".equals(me.optString("role")) && Ui.child != 0
                        ? base + "?child=" + Ui.child : base;
                MainActivity host = screen.a;
                LinearLayout spinner = Ui.spinner(host);
                body.addView(spinner, Ui.mlp(host, 40));
                Net.getJson(url, (status, data) -> Exam.showLoaded(body, spinner,
                        json -> Gallery.fillGallery(layout, body, c, screen, json), screen, host, status, data));
            }
            return;
        }
        if ("library".equals(name)) {
            MainActivity c = screen.a;
            screen.subHeader(layout, Ui.t(c, "Library", "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f"),
                    Ui.t(c, "Borrow books from the NOVA library",
                    "NOVA \u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f\u092c\u093e\u091f \u0915\u093f\u0924\u093e\u092c \u0932\u0948\u091c\u093e\u0928\u0941\u0939\u094b\u0938\u094d"));
            LinearLayout body = Ui.column(c);
            layout.addView(body);
            JSONObject me = screen.a.me();
            // Without a profile the library shows a sign-in prompt and button, then returns before
            // any request.
            if (me == null) {
                body.addView(Ui.empty(R.drawable.ic_book, c,
                        Ui.t(c, "Sign in to see the library.",
                        "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f \u0939\u0947\u0930\u094d\u0928 \u0938\u093e\u0907\u0928 \u0907\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                        Ui.mlp(c, 14));
                View go = Ui.button(c, Ui.t(c, "Sign in", "\u0938\u093e\u0907\u0928 \u0907\u0928"), true);
                go.setOnClickListener(v -> screen.goPage("signin"));
                body.addView(go, Ui.mlp(c, 12));
                return;
            }
            String role = me.optString("role");
            // Only a parent with non-zero Ui.child appends the child parameter. Example: child 7
            // gives ?child=7; any other role gets the bare path.
            String url = "https://portal.example/api/app/library"
                    + ("parent".equals(role) && Ui.child != 0 ? "?child=" + Ui.child : "");
            LinearLayout spinner = Ui.spinner(c);
            body.addView(spinner, Ui.mlp(c, 40));
            Net.getJson(url, (status, data) -> Exam.showLibrary(body, spinner, screen, role, c, status, data));
            return;
        }
        // Both the "docs" list and any "doc:" name go to Docs.build with the full name.
        if ("docs".equals(name) || (name != null && name.startsWith("doc:"))) {
            Docs.build(layout, screen, name);
            return;
        }
        if ("payqr".equals(name)) { PayQr.build(screen, layout); return; }
        // Extras and Ui each decide which names they take; Extras is asked first, so a name both
        // accept goes to Extras.
        if (Extras.handles(name)) { Extras.build(layout, screen, name); return; }
        if (name != null && name.startsWith("t:")) {
            Ui.buildTagged(layout, screen, name);
            return;
        }
        if (Ui.handles(name)) { Ui.build(layout, screen, name); return; }
        // Remaining fixed names map to local builders or other classes, and unknown names build
        // nothing. name must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (name) {
            case "achievements": achievements(screen, layout); break;
            case "explore":      Ui.explore(screen, layout);   break;
            case "textsize":     textSize(screen, layout);    break;
            case "progress":     progress(screen, layout);    break;
            case "gamehistory":  Games.historyPage(screen, layout); break;
            case "planner":      planner(screen, layout);     break;
            case "premium":      premium(screen, layout);     break;
            case "gpa":          Gpa.page(screen, layout);    break;
            case "exam":         exam(screen, layout);        break;
            case "focus":        focus(screen, layout);       break;
            case "games":        Games.page(screen, layout);  break;
            case "notes":        notes(screen, layout);       break;
            case "twofa":        twoFa(screen, layout);       break;
            case "formulas":     Formulas.page(screen, layout); break;
            case "insights":     insights(screen, layout);    break;
            case "security":     securityCheck(screen, layout); break;
            case "reminders":    Ui.reminderPage(screen, layout); break;
            case "settings":     settings(screen, layout);    break;
            default:
                break;
        }
    }

    /*
     * Builds pieces of the app's screens from the shared Ui helpers: a single-choice dialog, a titled
     * card for charts, a colored legend dot, the exam countdown section and a styled text field. The
     * exam section reads the stored exam name and date through the screen's prefs and writes both back
     * when a date is picked. Text fields scale their size by the stored text_zoom setting, so all
     * fields follow the same zoom steps.
     */
    // UI helpers for a chart card, a single-choice picker dialog, a colored dot with a label,
    // the exam countdown section, and a styled text field builder.

    /** Tap on the profile seal: says what the role's verified seal means. */
    public static void verifiedCheck(MainActivity a, JSONObject me) {
        new HubItemClick(a, me, 0).onClick(null);
    }
    /**
     * Dismisses the dialog, then hands the tapped index to pick (PagesDialogClick), so each call gives at
     * most one choice; current is the index checked when the dialog opens.
     */
    public static void choose(Screen screen,String title,String[]items,int current,Pick pick){new MaterialAlertDialogBuilder(screen.c)
            .setTitle(title).setSingleChoiceItems(items,current,new PagesDialogClick(0,pick)).show();}
    /**
     * Returns the card with only the title and subtitle added, so callers can append their chart
     * below.
     */
    public static LinearLayout chartCard(MainActivity activity,String title,String subtitle){var card=Ui.card(activity);card.setPadding(Ui.dp(activity,18),Ui.dp(activity,16),Ui.dp(activity,18),Ui.dp(activity,16));card.addView(Ui.text(activity,title,16.5f,R.color.on_surface,700));card.addView(Ui.text(activity,subtitle,13f,R.color.on_surface_muted,600),Ui.mlp(activity,2));return card;}
    /**
     * A 10dp square with 5dp corner radius draws as a full circle; neighbouring views sit 12dp
     * past the single-line label.
     */
    public static LinearLayout dot(int color,MainActivity activity,String label){var row=Ui.row(activity);row.setGravity(Gravity.CENTER_VERTICAL);var dot=new View(activity);dot.setBackground(Ui.rounded(color,Ui.dp(activity,5)));row.addView(dot,new LinearLayout.LayoutParams(Ui.dp(activity,10),Ui.dp(activity,10)));var text=Ui.text(activity,label,12f,R.color.on_surface_muted,600);text.setSingleLine(true);var p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);p.leftMargin=Ui.dp(activity,5);p.rightMargin=Ui.dp(activity,12);row.addView(text,p);return row;}
    /**
     * Adds 1 to the whole days left, so 36 hours out shows 2 and any time left today shows 1; a
     * date at or before now shows the add-exam badge instead. The picker gets the stored date as
     * its start value, and its callback saves the field's text at that moment together with the
     * chosen date.
     */
    public static void exam(Screen screen,LinearLayout page){var a=screen.c;screen.subHeader(page,Ui.t(a,"Exam countdown","परीक्षा काउन्टडाउन"),Ui.t(a,"Know exactly how many days are left","कति दिन बाँकी छ थाहा पाउनुहोस्"));var card=Ui.card(a);card.setGravity(Gravity.CENTER_HORIZONTAL);card.setPadding(Ui.dp(a,20),Ui.dp(a,28),Ui.dp(a,20),Ui.dp(a,24));var prefs=screen.prefs;long d=prefs.examDate();SharedPreferences p=(SharedPreferences)prefs.sp;if(d>System.currentTimeMillis()){long days=TimeUnit.MILLISECONDS.toDays(d-System.currentTimeMillis())+1;var n=Ui.textC(a,String.valueOf(days),76,Ui.accentText(a),800);card.addView(n);Ui.pop(n);card.addView(Ui.text(a,Ui.t(a,"days to ","दिन बाँकी: ")+p.getString("exam_name",""),18,R.color.on_surface,700));card.addView(Ui.text(a,DateFormat.getDateInstance(DateFormat.FULL).format(d),14,R.color.on_surface_muted,400),Ui.mlp(a,6));}else{card.addView(Ui.badge(a,R.drawable.ic_event,0xFF8E5BD6,0xFFFFFFFF,60));card.addView(Ui.text(a,Ui.t(a,"Add your next exam","अर्को परीक्षा थप्नुहोस्"),18,R.color.on_surface,700),Ui.mlp(a,14));}page.addView(card,Ui.mlp(a,20));var input=Ui.card(a);input.setPadding(Ui.dp(a,14),Ui.dp(a,6),Ui.dp(a,14),Ui.dp(a,6));EditText name=field(a,Ui.t(a,"Exam name, e.g. SEE 2083","परीक्षाको नाम, जस्तै SEE २०८३"),16,600);name.setText(p.getString("exam_name",""));name.setSingleLine(true);input.addView(name,new LinearLayout.LayoutParams(-1,Ui.dp(a,52)));page.addView(input,Ui.mlp(a,14));var pick=Ui.button(a,Ui.t(a,"Choose the date","मिति छान्नुहोस्"),true);pick.setOnClickListener(new PagesExamDateClick(d,a,name,prefs,screen));page.addView(pick,Ui.mlp(a,14));}
    /**
     * Maps zoom in steps: up to 90 gives 0.92, up to 100 gives 1, up to 115 gives 1.1, above that
     * 1.2; at 110 a 16sp field becomes 17.6sp, and an unset zoom counts as 100.
     */
    public static EditText field(Context context,String hint,float size,int weight){var field=new EditText(context);field.setHint(hint);field.setBackground(null);Ui.privateKeyboard(field);field.setTypeface(Ui.font(context,weight));int zoom=context.getSharedPreferences("feen_prefs",Context.MODE_PRIVATE).getInt("text_zoom",100);field.setTextSize(TypedValue.COMPLEX_UNIT_SP,size*(zoom<=90?.92f:zoom<=100?1f:zoom<=115?1.1f:1.20f));field.setTextColor(ContextCompat.getColor(context,R.color.on_surface));field.setHintTextColor(ContextCompat.getColor(context,R.color.on_surface_muted));field.setPadding(Ui.dp(context,4),Ui.dp(context,6),Ui.dp(context,4),Ui.dp(context,6));return field;}

    /*
     * Builds a student progress screen from one JSON progress object by appending cards to a given
     * LinearLayout, and formats durations as clock text. The cards are added in a fixed order: work
     * done, weekly work, test scores, attendance, fee payments and admission, followed by a link to
     * the full page. Cards whose key is absent from the JSON are skipped. One shared `open` callback
     * is passed to every tap handler, so each card opens the same external progress URL with a
     * different `#section` anchor. The role read from `a.me()` decides whether that URL may be opened
     * without a student and whether the pay-fees row appears.
     */


    public static void fillProgress(Screen s, LinearLayout root, JSONObject progress) {
        MainActivity c = s.c;
        JSONObject stu = progress.optJSONObject("student");
        // With no student object the link ends in a bare slash. `open` refuses to use it for
        // staff, but student and parent roles still open it.
        String progressLink = "https://school.example/progress/" + (stu != null ? Integer.valueOf(stu.optInt("id")) : "");
        MainActivity a = s.a;
        JSONObject me = a.me();
        String mode = me == null ? "" : me.optString("role");
        // The role is read once, and the lambda below captures this result, so a later role change
        // does not affect tapping.
        boolean ownPage = "student".equals(mode) || "parent".equals(mode);
        // Opens the web progress page at the given section; staff need a student to open it.
        Consumer<String> open = section -> {
            // When staff have no student selected, a tap does nothing rather than opening a link
            // with no student id.
            if (!ownPage && stu == null) {
                return;
            }
            c.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(section.isEmpty() ? progressLink : progressLink + "#" + section)));
        };
        if (stu != null && !stu.optString("name").isEmpty()) {
            root.addView(Ui.text(c, stu.optString("name"), 15.0F, R.color.on_surface_muted, 600), Ui.mlp(c, 12));
        }
        LinearLayout done = new LinearLayout(c);
        // Both donuts get an equal weight of 1 and width 0, so they split the row in half; only
        // the second gets a left gap.
        done.addView(workDonut(c, progress.optJSONObject("homework"), Ui.t(c, "Homework", "गृहकार्य"), "hw", (k, st) -> open.accept(k)), new LinearLayout.LayoutParams(0, -2, 1.0F));
        LinearLayout.LayoutParams second = new LinearLayout.LayoutParams(0, -2, 1.0F);
        second.leftMargin = Ui.dp(c, 12.0F);
        done.addView(workDonut(c, progress.optJSONObject("assignments"), Ui.t(c, "Assignments", "असाइनमेन्ट"), "as", (k, st) -> open.accept(k)), second);
        root.addView(done, Ui.mlp(c, 14));
        LinearLayout legend = Ui.row(c);
        legend.setGravity(Gravity.CENTER);
        String[] names = {Ui.t(c, "On time", "समयमै"), Ui.t(c, "Late", "ढिलो"), Ui.t(c, "Missing", "नगरेको"), Ui.t(c, "Pending", "बाँकी")};
        // These colour values are reused in the same order by the attendance and payment donuts,
        // dots and rows, so this legend explains all of them.
        int[] colors = {-15293574, -1535701, -2991298, -7429958};
        for (int i = 0; i < 4; i++) {
            legend.addView(dot(colors[i], c, names[i]));
        }
        root.addView(legend, Ui.mlp(c, 10));
        JSONArray weekly = progress.optJSONArray("weekly");
        if (weekly != null && weekly.length() > 0) {
            // Tapping any bar ignores which week was hit and opens the weekly section.
            root.addView(weeklyCard(c, weekly, i -> open.accept("weekly")), Ui.mlp(c, 14));
        }
        JSONObject tests2 = progress.optJSONObject("tests");
        JSONArray series2 = tests2 != null ? tests2.optJSONArray("series") : null;
        // The subtitle shows the rounded average only when a non-empty series exists. Otherwise it
        // says there are no tests yet, even if an average is present.
        LinearLayout l2 = chartCard(c, Ui.t(c, "Test scores", "टेस्ट अंक"), (tests2 == null || series2 == null || series2.length() <= 0) ? Ui.t(c, "No tests yet", "अहिलेसम्म टेस्ट छैन") : Ui.t(c, "Average ", "औसत ") + Math.round(tests2.optDouble("average", 0.0d)) + "%");
        if (series2 != null && series2.length() > 0) {
            float[] v2 = new float[series2.length()];
            String[] lb = new String[series2.length()];
            for (int i3 = 0; i3 < series2.length(); i3++) {
                JSONObject x = series2.optJSONObject(i3);
                v2[i3] = (float) x.optDouble("percent", 0.0d);
                String d = x.optString("date");
                lb[i3] = d.length() >= 10 ? d.substring(8, 10) + "/" + d.substring(5, 7) : "";
            }
            ChartView cv = new ChartView(c, 3, v2, new int[]{-12747815}, lb, 100.0F);
            MarkText hint = Ui.text(c, Ui.t(c, "Tap a point to see the test", "टेस्ट हेर्न बिन्दु थिच्नुहोस्"), 12.0F, R.color.on_surface_muted, 400);
            // A tap on a chart point writes that test's title, score and rounded percent into the
            // hint line below the chart instead of opening the web page.
            cv.tap = i -> {
                JSONObject x = series2.optJSONObject(i);
                if (x == null) {
                    return;
                }
                hint.setText(x.optString("title") + "  " + x.optInt("obtained") + "/" + x.optInt("max") + "  (" + Math.round(x.optDouble("percent", 0.0)) + "%)");
            };
            l2.addView(cv, new LinearLayout.LayoutParams(-1, Ui.dp(c, 170.0F)));
            l2.addView(hint, Ui.mlp(c, 6));
            // `tests2` cannot be null here, because `series2` was only read from a non-null
            // `tests2`.
            if (tests2.optInt("missed") > 0) {
                l2.addView(Ui.text(c, tests2.optInt("missed") + Ui.t(c, " test(s) missed", " टेस्ट छुटेको"), 12.5F, R.color.danger, 600), Ui.mlp(c, 4));
            }
        }
        // The whole test card opens the tests section, including when it shows "No tests yet".
        l2.setOnClickListener(view -> open.accept("tests"));
        root.addView(l2, Ui.mlp(c, 14));
        JSONObject attendance = progress.optJSONObject("attendance");
        if (attendance != null) {
            int present = attendance.optInt("present");
            int absent = attendance.optInt("absent");
            int late = attendance.optInt("late");
            // Late days count as attended in the subtitle. For example, present 18, late 2 and
            // absent 5 give (18+2)*100/25 = 80%.
            int total2 = present + absent + late;
            LinearLayout l3 = chartCard(c, Ui.t(c, "Attendance", "हाजिरी"), total2 > 0 ? Math.round((present + late) * 100.0F / total2) + Ui.t(c, "% present", "% उपस्थित") : Ui.t(c, "No days marked yet", "अहिलेसम्म हाजिरी छैन"));
            LinearLayout both = new LinearLayout(c);
            both.setGravity(Gravity.CENTER_VERTICAL);
            // Slice order is present, late, absent, matching the colour order and the count dots
            // below.
            ChartView donut = new ChartView(c, 1, new float[]{(float) present, (float) late, (float) absent}, new int[]{-15293574, -1535701, -2991298}, (String[]) null, 0.0F);
            donut.setCenter(String.valueOf(present), Ui.t(c, "present", "उपस्थित"));
            donut.tap = i -> open.accept("attendance");
            both.addView(donut, new LinearLayout.LayoutParams(Ui.dp(c, 120.0F), Ui.dp(c, 120.0F)));
            JSONArray months4 = attendance.optJSONArray("months");
            if (months4 != null && months4.length() > 0) {
                float[] v3 = new float[months4.length()];
                String[] lb2 = new String[months4.length()];
                String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                for (int i4 = 0; i4 < months4.length(); i4++) {
                    JSONObject x2 = months4.optJSONObject(i4);
                    v3[i4] = (float) x2.optDouble("percent", 0.0d);
                    String ym = x2.optString("month");
                    try {
                        // The month number is taken from characters 5–6 of a yyyy-MM value. A
                        // short string, a non-number or an out-of-range month such as 13 throws,
                        // and the catch leaves that label empty.
                        lb2[i4] = monthNames[Integer.parseInt(ym.substring(5, 7)) - 1];
                    } catch (Exception e) {
                        lb2[i4] = "";
                    }
                }
                ChartView bars = new ChartView(c, 2, v3, new int[]{-15293574}, lb2, 100.0F);
                bars.tap = i -> open.accept("attendance");
                // The bar chart takes the width left over beside the fixed-size donut.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Ui.dp(c, 130.0F), 1.0F);
                lp.leftMargin = Ui.dp(c, 12.0F);
                both.addView(bars, lp);
            }
            l3.addView(both, Ui.mlp(c, 12));
            LinearLayout counts = Ui.row(c);
            counts.addView(dot(-15293574, c, present + Ui.t(c, " present", " उपस्थित")));
            counts.addView(dot(-1535701, c, late + Ui.t(c, " late", " ढिलो")));
            counts.addView(dot(-2991298, c, absent + Ui.t(c, " absent", " अनुपस्थित")));
            l3.addView(counts, Ui.mlp(c, 8));
            root.addView(l3, Ui.mlp(c, 14));
        }
        JSONObject pay = progress.optJSONObject("payments");
        if (pay != null) {
            int onTime = pay.optInt("on_time");
            int lt = pay.optInt("late");
            int due = pay.optInt("due");
            String nextDue = pay.optString("next_due", "");
            // org.json returns the text "null" for a JSON null, so that text is treated the same
            // as an empty next-due date.
            LinearLayout l4 = chartCard(c, Ui.t(c, "Fee payments", "शुल्क भुक्तानी"), (nextDue.isEmpty() || "null".equals(nextDue)) ? Ui.t(c, "Nothing due", "केही बाँकी छैन") : Ui.t(c, "Next due: ", "अर्को: ") + nextDue);
            LinearLayout both2 = new LinearLayout(c);
            both2.setGravity(Gravity.CENTER_VERTICAL);
            ChartView donut2 = new ChartView(c, 1, new float[]{(float) onTime, (float) lt, (float) due}, new int[]{-15293574, -1535701, -2991298}, (String[]) null, 0.0F);
            // The centre count adds on-time and late payments, since both are paid. Due items
            // appear only as a slice.
            donut2.setCenter(String.valueOf(onTime + lt), Ui.t(c, "paid", "तिरेको"));
            donut2.tap = i -> open.accept("payments");
            both2.addView(donut2, new LinearLayout.LayoutParams(Ui.dp(c, 110.0F), Ui.dp(c, 110.0F)));
            LinearLayout col = Ui.column(c);
            col.addView(dot(-15293574, c, onTime + Ui.t(c, " paid on time", " समयमै तिरेको")));
            col.addView(dot(-1535701, c, lt + Ui.t(c, " paid late", " ढिलो तिरेको")), Ui.mlp(c, 6));
            col.addView(dot(-2991298, c, due + Ui.t(c, " due", " बाँकी")), Ui.mlp(c, 6));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, -2, 1.0F);
            lp2.leftMargin = Ui.dp(c, 16.0F);
            both2.addView(col, lp2);
            l4.addView(both2, Ui.mlp(c, 12));
            JSONArray items2 = pay.optJSONArray("items");
            if (items2 != null) {
                // Only the last four items are listed. With 10 items the loop runs over 6–9; with
                // 2 items it starts at 0.
                for (int i5 = Math.max(0, items2.length() - 4); i5 < items2.length(); i5++) {
                    JSONObject it = items2.optJSONObject(i5);
                    String st = it.optString("status");
                    // Any status other than on_time or late, including a missing one, gets the due
                    // colour.
                    int dotColor = "on_time".equals(st) ? -15293574 : "late".equals(st) ? -1535701 : -2991298;
                    // The paid part is appended only when `paid` is present and not JSON null.
                    String subtitle = Ui.t(c, "Due ", "म्याद ") + it.optString("due") + (it.isNull("paid") ? "" : Ui.t(c, " · paid ", " · तिरेको ") + it.optString("paid"));
                    l4.addView(Ui.divider(c));
                    l4.addView(Ui.listRow(c, "on_time".equals(st) ? R.drawable.ic_verified : R.drawable.ic_calendar, dotColor, it.optString("label"), subtitle, null, view -> open.accept("payments")));
                }
            }
            JSONObject me2 = a.me();
            String mode2 = me2 == null ? "" : me2.optString("role");
            // The role is read again from `a.me()` and gets the same student-or-parent test as
            // `ownPage`.
            if ("student".equals(mode2) || "parent".equals(mode2)) {
                l4.addView(Ui.divider(c));
                l4.addView(Ui.listRow(c, R.drawable.ic_key, -15293574, Ui.t(c, "Pay fees", "शुल्क तिर्नुहोस्"), Ui.t(c, "ACME bank QR codes, save to your phone", "ACME को बैंक QR, फोनमा सेभ गर्न मिल्ने"), null, view -> s.push("payqr")));
            }
            root.addView(l4, Ui.mlp(c, 14));
        }
        JSONObject adm = progress.optJSONObject("admission");
        // The admission card needs a non-null date. The batch is appended only when it is not
        // null.
        if (adm != null && !adm.isNull("date")) {
            LinearLayout card = Ui.card(c);
            card.addView(Ui.listRow(c, R.drawable.ic_flag, -14269589, Ui.t(c, "Admitted on ", "भर्ना मिति ") + adm.optString("date"), adm.optString("class") + (adm.isNull("batch") ? "" : " · " + adm.optString("batch")), null, null));
            root.addView(card, Ui.mlp(c, 14));
        }
        MarkText go = Ui.textC(c, Ui.t(c, "Open the full progress page  →", "पूरा प्रगति पेज खोल्नुहोस्  →"), 14.0F, Ui.accentText(c), 700);
        go.setGravity(Gravity.CENTER);
        go.setPadding(0, Ui.dp(c, 18.0F), 0, Ui.dp(c, 8.0F));
        // An empty section makes `open` use the link without any anchor.
        go.setOnClickListener(view -> open.accept(""));
        root.addView(go);
    }

    /** A focus length for the custom-length dialog: "45 min", "1 h 30 min". */
    public static String shortMins(int minutes, Context c) { return Ui.fmtMin(minutes, c); }

    /**
     * Formats a millisecond duration as mm:ss, or h:mm:ss from one hour up. Locale.US keeps the
     * digits ASCII whatever the device locale is.
     */
    public static String fmt(long ms) {
        // Partial seconds are rounded up. For example, 1 ms gives 1 s ("00:01"), 59,999 ms gives
        // "01:00" and 3,600,000 ms gives "1:00:00".
        long s = (ms + 999) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", new Object[]{Long.valueOf(s / 3600), Long.valueOf((s % 3600) / 60), Long.valueOf(s % 60)});
        }
        // Below an hour, minutes are at most 59, so two digits are always enough here.
        return String.format(Locale.US, "%02d:%02d", new Object[]{Long.valueOf(s / 60), Long.valueOf(s % 60)});
    }

    /*
     * Builds the views for a group of sub-screens and tells the caller which sub-screen keys this
     * group serves. handles checks a key against fixed lists, prefixes and the Blog, Ui and Extras
     * checks. focus and insights append views to the LinearLayout they are given, using the Screen's
     * MainActivity and Prefs. The focus timer keeps its CountDownTimer and remaining milliseconds in
     * static fields, so a running or paused countdown outlives the page. Every chip, reset and finish
     * path adjusts that state and then calls s.openSub("focus") to rebuild the page from it. insights
     * reads per-day minutes for the last seven days and draws bars plus summary tiles made by mini;
     * non-premium users get the premium page instead.
     */

    /**
     * Accepts any key in Ui.PAGES or NAMES, any key Blog, Ui or Extras accept, the fixed keys
     * testguide, tour, vc, gallery, library, docs and payqr, and any key starting with p:, t:,
     * vc:, gallery: or doc:. Every prefix test checks for null first and every equals runs on a
     * non-null literal or array element, so a null key fails all the local checks; it still
     * reaches Blog.handles, Ui.handles and Extras.handles unchanged.
     */
    public static boolean handles(String sub) {
        for (String n : Ui.PAGES) if (n.equals(sub)) return true;
        if (Blog.handles(sub)) return true;
        if (sub != null && sub.startsWith("p:")) return true;
        if ("testguide".equals(sub)) return true;
        if ("tour".equals(sub)) return true;
        if (sub != null && (sub.equals("vc") || sub.startsWith("vc:"))) return true;
        if (sub != null && (sub.equals("gallery") || sub.startsWith("gallery:"))) return true;
        if ("library".equals(sub)) return true;
        if ("docs".equals(sub)
                || (sub != null && sub.startsWith("doc:"))) return true;
        if ("payqr".equals(sub)) return true;
        if ("explore".equals(sub)) return true;
        if (sub != null && sub.startsWith("t:")) return true;
        if (Ui.handles(sub)) return true;
        if (Extras.handles(sub)) return true;
        for (String n : NAMES) if (n.equals(sub)) return true;
        return false;
    }

    /**
     * Lays out the timer card, the length chips, the start/pause button, the premium auto-break
     * row, today's stats and a tip. The page shows whatever the static timer fields hold, so every
     * state change ends in s.openSub("focus") to draw it again.
     */
    public static void focus(Screen s, LinearLayout page) {
        MainActivity a = s.c;
        Prefs p = s.prefs;
        s.subHeader(page, Ui.t(a, "Focus timer",
                        "\u092b\u094b\u0915\u0938 \u091f\u093e\u0907\u092e\u0930"),
                Ui.t(a, "Study in calm, focused blocks",
                        "\u0936\u093e\u0928\u094d\u0924 \u092d\u090f\u0930, \u0927\u094d\u092f\u093e\u0928 \u0926\u093f\u090f\u0930 \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
        // The big timer card.
        LinearLayout card = Ui.card(a);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setPadding(Ui.dp(a, 20), Ui.dp(a, 28),
                Ui.dp(a, 20), Ui.dp(a, 24));
        // The ring is a FrameLayout (not a LinearLayout) so the time and
        // its label can be CENTRED inside the circle instead of floating
        // below it on the card.
        FrameLayout ringHolder = new FrameLayout(a);
        CircularProgressIndicator ring = new CircularProgressIndicator(a);
        ring.setIndicatorSize(Ui.dp(a, 230));
        ring.setTrackThickness(Ui.dp(a, 14));
        ring.setTrackCornerRadius(Ui.dp(a, 7));
        ring.setIndicatorColor(Ui.accent(a));
        ring.setTrackColor(a.getColor(R.color.surface_raised));
        ring.setMax(1000);
        // Both the ring and the centred column use Gravity.CENTER inside the FrameLayout, so the
        // text sits in the middle of the 230dp indicator, which fits within the 240dp holder.
        ringHolder.addView(ring, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // Centred time + label, sitting on top of the ring.
        LinearLayout in = Ui.column(a);
        in.setGravity(Gravity.CENTER);
        MarkText big = Ui.text(a, "",
                p.focusMinutes() >= 60 ? 42 : 52, R.color.on_surface, 800);
        big.setSingleLine(true);
        big.setGravity(Gravity.CENTER);
        in.addView(big);
        TextView sub = Ui.text(a, Ui.t(a, "minutes of focus",
                "\u092e\u093f\u0928\u0947\u091f \u092b\u094b\u0915\u0938"), 13, R.color.on_surface_muted, 600);
        sub.setGravity(Gravity.CENTER);
        in.addView(sub);
        ringHolder.addView(in, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        card.addView(ringHolder, new LinearLayout.LayoutParams(
                Ui.dp(a, 240), Ui.dp(a, 240)));
        // Session length in milliseconds; for example, 25 minutes gives 25 × 60,000 = 1,500,000.
        long totalMs = p.focusMinutes() * 60_000L;
        // A saved remaining time longer than the current length, as when the length was lowered
        // since it was saved, is dropped so the ring never passes its maximum.
        if (focusLeftMs > totalMs) focusLeftMs = -1;
        long left = focusLeftMs > 0 ? focusLeftMs : totalMs;
        big.setText(fmt(left));
        // Progress is scaled to the ring's max of 1000; with 600,000 ms left of 1,500,000 it is
        // 600,000 × 1000 / 1,500,000 = 400, a ring 40% full.
        ring.setProgress((int) (left * 1000 / totalMs));
        // Session-length chips: "Auto", fixed presets and a custom length.
        LinearLayout durs = Ui.row(a);
        durs.setGravity(Gravity.CENTER);
        int[] presets = {15, 45, 60};
        SharedPreferences sp = (SharedPreferences) p.sp;
        boolean autoMode = sp.getBoolean("focus_auto", false);
        // custom ends up true only in manual mode with a length that is none of 15, 45 or 60. A
        // manual 25 minutes marks the Custom chip; a manual 45 marks the 45 min chip instead.
        boolean custom = !autoMode;
        for (int ps : presets) if (!autoMode && ps == p.focusMinutes()) custom = false;
        // In auto mode the Auto chip also shows the current length, since no preset or custom chip
        // is selected then.
        View autoChip = Ui.chip(a,
                autoMode ? Ui.t(a, "\u2726 Auto \u00b7 ", "\u2726 \u0906\u092b\u0948\u0901 \u00b7 ")
                        + p.focusMinutes() + Ui.t(a, " min", " \u092e\u093f.") : Ui.t(a, "\u2726 Auto", "\u2726 \u0906\u092b\u0948\u0901"), autoMode);
        LinearLayout.LayoutParams cp = new LinearLayout.LayoutParams(-2, -2);
        cp.setMargins(Ui.dp(a, 3), 0, Ui.dp(a, 3), 0);
        // Picking Auto saves the flag, drops saved progress so the timer shows the full length,
        // and rebuilds the page so the chip selection and label update.
        autoChip.setOnClickListener(__ -> {
            sp.edit().putBoolean("focus_auto", true).apply();
            focusLeftMs = -1;
            Feedback.tap(a);
            s.openSub("focus");
        });
        durs.addView(autoChip, cp);
        for (int ps : presets) {
            View chip = Ui.chip(a, ps + Ui.t(a, " min", " \u092e\u093f."), !autoMode && ps == p.focusMinutes());
            LinearLayout.LayoutParams n = new LinearLayout.LayoutParams(-2, -2);
            n.setMargins(Ui.dp(a, 3), 0, Ui.dp(a, 3), 0);
            // A preset turns auto mode off before storing its length; clearing focusLeftMs keeps a
            // leftover time from the old length from showing under the new one.
            chip.setOnClickListener(__ -> {
                sp.edit().putBoolean("focus_auto", false).apply();
                p.setFocusMinutes(ps);
                focusLeftMs = -1;
                Feedback.tap(a);
                s.openSub("focus");
            });
            durs.addView(chip, n);
        }
        // A "Custom" chip; once a custom length is set it shows that
        // length.
        View cus = Ui.chip(a, custom ? "\u270e " + p.focusMinutes()
                + Ui.t(a, " min", " \u092e\u093f.")
                : Ui.t(a, "\u270e Custom", "\u270e \u0906\u092b\u094d\u0928\u0948"), custom);
        LinearLayout.LayoutParams cn = new LinearLayout.LayoutParams(-2, -2);
        cn.setMargins(Ui.dp(a, 3), 0, Ui.dp(a, 3), 0);
        // The Custom chip opens the length dialog (PayQrClick kind 18), which rebuilds this page
        // once a length is chosen.
        cus.setOnClickListener(new PayQrClick(18, s));
        durs.addView(cus, cn);
        // Horizontally scrollable, so the chips never get clipped on
        // a phone too narrow to fit them side by side.
        HorizontalScrollView durScroll = new HorizontalScrollView(a);
        durScroll.setHorizontalScrollBarEnabled(false);
        durScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        durScroll.addView(durs);
        card.addView(durScroll, new LinearLayout.LayoutParams(-2, -2) {{
            topMargin = Ui.dp(a, 20);
        }});
        // Start / pause toggle.
        boolean running = focusTimer != null;
        MaterialButton btn = Ui.button(a, running
                ? Ui.t(a, "Pause", "\u0930\u094b\u0915\u094d\u0928\u0941\u0939\u094b\u0938\u094d") : (focusLeftMs > 0
                ? Ui.t(a, "Resume", "\u092b\u0947\u0930\u093f \u0938\u0941\u0930\u0941") : Ui.t(a, "Start focus",
                "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d")), true);
        // Pausing cancels the countdown but leaves focusLeftMs at the last tick value, so the
        // label becomes Resume. Starting resumes from that value, or from the full length when
        // there is none.
        btn.setOnClickListener(new PagesFocusTimerClick(btn, a, totalMs, p, big, ring, card, s));
        card.addView(btn, new LinearLayout.LayoutParams(Ui.dp(a, 230),
                Ui.dp(a, 54)) {{
            topMargin = Ui.dp(a, 20);
        }});
        // Reset appears only while paused with time left; a running timer has to be paused first.
        if (focusLeftMs > 0 && focusTimer == null) {
            MarkText reset = Ui.textC(a, Ui.t(a, "Reset", "\u0930\u093f\u0938\u0947\u091f"), 14,
                    Ui.accentText(a), 700);
            reset.setPadding(Ui.dp(a, 16), Ui.dp(a, 12),
                    Ui.dp(a, 16), 0);
            reset.setOnClickListener(v -> {
                focusLeftMs = -1;
                Feedback.tap(a);
                s.openSub("focus");
            });
            card.addView(reset);
        }
        // The sections below the timer card do not depend on the timer state.
        page.addView(card, Ui.mlp(a, 20));
        // Auto-break (Premium): after a completed session a 5-minute
        // break starts on its own. Locked for free users.
        ViewGroup brk = Ui.card(a);
        String btitle = Ui.t(a, "Auto break", "\u0906\u092b\u0948\u0901 \u0906\u0930\u093e\u092e");
        String bsub = p.premium()
                ? Ui.t(a, "5-minute break starts by itself after each session", "\u0939\u0930\u0947\u0915 \u0938\u0924\u094d\u0930\u092a\u091b\u093f \u096b \u092e\u093f\u0928\u0947\u091f \u0906\u0930\u093e\u092e \u0906\u092b\u0948\u0901 \u0938\u0941\u0930\u0941")
                : Ui.t(a, "Premium \u00b7 break starts by itself", "\u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e \u00b7 \u0906\u0930\u093e\u092e \u0906\u092b\u0948\u0901 \u0938\u0941\u0930\u0941");
        // Only premium users get a working switch, which persists auto_break on each change. Free
        // users get no control, and tapping the row opens the premium page instead.
        MaterialSwitch brkSw = p.premium()
                ? sw(s, sp.getBoolean("auto_break",
                false), (v, c) -> {
                sp.edit().putBoolean("auto_break", c).apply();
                Feedback.tap(a);
            }) : null;
        brk.addView(Ui.listRow(a, R.drawable.ic_timer, 0xFF16A37A, btitle,
                bsub, brkSw, p.premium() ? null : v -> s.openSub("premium")));
        page.addView(brk, Ui.mlp(a, 14));
        // Quick stats row.
        LinearLayout stats = new LinearLayout(a);
        // Minutes studied today, taken from Prefs for the current time.
        stats.addView(mini(a, p.minutesOn(System.currentTimeMillis()) + "",
                Ui.t(a, "min today", "\u092e\u093f\u0928\u0947\u091f \u0906\u091c")), Ui.weight(a, 4));
        stats.addView(mini(a, p.focusDoneToday() + "", Ui.t(a, "sessions",
                "\u0938\u0924\u094d\u0930")), Ui.weight(a, 4));
        stats.addView(mini(a, p.streak() + "",
                Ui.t(a, "day streak", "\u0926\u093f\u0928 \u0932\u0917\u093e\u0924\u093e\u0930")), Ui.weight(a, 4));
        // Negative side padding widens the row slightly past its parent's
        // content edges.
        stats.setPadding(-Ui.dp(a, 4), 0, -Ui.dp(a, 4), 0);
        page.addView(stats, Ui.mlp(a, 12));
        TextView tip = Ui.text(a, Ui.t(a, "Tip: put your phone face down and study one subject until the timer ends.", "\u0938\u0941\u091d\u093e\u0935: \u092b\u094b\u0928 \u0918\u094b\u092a\u094d\u091f\u094d\u092f\u093e\u090f\u0930 \u091f\u093e\u0907\u092e\u0930 \u0928\u0938\u0915\u093f\u0909\u0928\u094d\u091c\u0947\u0932 \u090f\u0909\u091f\u0948 \u0935\u093f\u0937\u092f \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"), 13,
                R.color.on_surface_muted, 400);
        tip.setPadding(Ui.dp(a, 8), Ui.dp(a, 14),
                Ui.dp(a, 8), 0);
        page.addView(tip);
    }

    /**
     * Builds a rounded stat tile with a large number over a small label. It gets a 1dp elevation
     * only when Ui.night is false. The num and label strings are shown exactly as passed.
     */
    public static LinearLayout mini(MainActivity a, String num, String label) {
        LinearLayout c = Ui.column(a);
        c.setGravity(Gravity.CENTER);
        c.setBackground(Ui.rounded(a.getColor(R.color.surface), Ui.dp(a, 18)));
        if (!Ui.night(a)) c.setElevation(Ui.dp(a, 1));
        c.setPadding(Ui.dp(a, 6), Ui.dp(a, 12), Ui.dp(a, 6), Ui.dp(a, 12));
        TextView n = Ui.text(a, num, 20, R.color.on_surface, 800);
        n.setGravity(Gravity.CENTER);
        c.addView(n);
        TextView l = Ui.text(a, label, 11.5f, R.color.on_surface_muted, 600);
        l.setGravity(Gravity.CENTER);
        c.addView(l);
        return c;
    }

    /**
     * Shows the seven-day focus chart and stats to premium users only. Everyone else gets the
     * premium page drawn into the same layout, and the method returns early.
     */
    public static void insights(Screen s, LinearLayout page) {
        MainActivity a = s.c;
        Prefs p = s.prefs;
        if (!p.premium()) {
            premium(s, page);
            return;
        }
        s.subHeader(page, Ui.t(a, "Progress insights",
                        "\u092a\u094d\u0930\u0917\u0924\u093f \u0935\u093f\u0936\u094d\u0932\u0947\u0937\u0923"),
                Ui.t(a, "Your focused study, last 7 days",
                        "\u092a\u091b\u093f\u0932\u094d\u0932\u093e \u096d \u0926\u093f\u0928\u0915\u094b \u092a\u0922\u093e\u0907"));
        long now = System.currentTimeMillis();
        int[] minutes = new int[7];
        // maxVal starts at the daily goal, and at least 1, so the bar scale is never zero and a
        // bar reaching the goal never fills the chart unless it is the week's highest. With a
        // 30-minute goal and a best day of 90, maxVal is 90.
        int maxVal = Math.max(1, p.dailyGoal()), total = 0, goalDays = 0, best = 0;
        for (int i = 0; i < 7; i++) {
            // Index 6 is now and index 0 is six days earlier, stepping back 86,400,000 ms per
            // slot; minutesOn decides which day each timestamp falls in.
            minutes[i] = p.minutesOn(now - (6 - i) * 86_400_000L);
            maxVal = Math.max(maxVal, minutes[i]);
            total += minutes[i];
            if (minutes[i] >= p.dailyGoal()) goalDays++;
            best = Math.max(best, minutes[i]);
        }
        // Weekly bar chart
        LinearLayout card = Ui.card(a);
        card.setPadding(Ui.dp(a, 16), Ui.dp(a, 18),
                Ui.dp(a, 16), Ui.dp(a, 14));
        card.addView(Ui.text(a,
                total + Ui.t(a, " minutes this week",
                        " \u092e\u093f\u0928\u0947\u091f \u092f\u094b \u0939\u092a\u094d\u0924\u093e"), 20, R.color.on_surface, 800));
        card.addView(Ui.text(a,
                Ui.t(a, "Goal: ", "\u0932\u0915\u094d\u0937\u094d\u092f: ")
                        + p.dailyGoal() + Ui.t(a, " min a day", " \u092e\u093f\u0928\u0947\u091f/\u0926\u093f\u0928"), 13,
                R.color.on_surface_muted, 600),
                Ui.mlp(a, 2));
        LinearLayout chart = new LinearLayout(a);
        chart.setGravity(Gravity.BOTTOM);
        int chartH = Ui.dp(a, 150);
        // The split must yield seven entries in Sunday-first order, because entries are picked by
        // Calendar.DAY_OF_WEEK.
        String[] days = Ui.t(a, "S,M,T,W,T,F,S", "\u0906,\u0938\u094b,\u092e\u0902,\u092c\u0941,\u092c\u093f,\u0936\u0941,\u0936").split(",");
        for (int i = 0; i < 7; i++) {
            LinearLayout col = Ui.column(a);
            col.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            TextView mv = Ui.text(a, minutes[i] > 0 ? String.valueOf(minutes[i]) : "",
                    11, R.color.on_surface_muted, 700);
            mv.setGravity(Gravity.CENTER);
            col.addView(mv);
            View bar = new View(a);
            boolean today = i == 6;
            // Days at or above the goal, and today, use the full accent colour. Other days keep
            // the accent's RGB with alpha replaced by 0x66, which makes them translucent.
            bar.setBackground(Ui.rounded(minutes[i] >= p.dailyGoal() ? Ui.accent(a) : (today ? Ui.accent(a)
                            : (Ui.accent(a) & 0x00FFFFFF) | 0x66000000),
                    Ui.dp(a, 8)));
            // Bar height is minutes divided by maxVal times the chart height, with a 6dp floor so
            // empty days still show a stub. With 45 of 90 minutes the bar fills half of the 150dp.
            int h = Math.max(Ui.dp(a, 6), (int) ((float) minutes[i] / maxVal * chartH));
            LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(Ui.dp(a, 22), h);
            blp.topMargin = Ui.dp(a, 4);
            col.addView(bar, blp);
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(now - (6 - i) * 86_400_000L);
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1
            // indexes the Sunday-first day list.
            TextView d = Ui.text(a, days[c.get(Calendar.DAY_OF_WEEK) - 1], 12,
                    today ? R.color.on_surface : R.color.on_surface_muted, 700);
            d.setGravity(Gravity.CENTER);
            col.addView(d, Ui.mlp(a, 6));
            // Each column shares the width equally and is 44dp taller than the chart, which leaves
            // room for the value label above the bar and the day letter below it.
            chart.addView(col, new LinearLayout.LayoutParams(0, Ui.dp(a, 44) + chartH, 1f));
            // Grow the bar up from the baseline, only when motion is
            // enabled.
            if (Ui.motion(a)) {
                bar.setScaleY(0f);
                // Putting the pivot at the bar's bottom edge makes the scale-up grow from the
                // baseline. Each bar starts 60 ms after the previous one, so they rise left to
                // right.
                bar.setPivotY(h);
                bar.animate().scaleY(1f).setStartDelay(i * 60L).setDuration(500)
                        .setInterpolator(new DecelerateInterpolator()).start();
            }
        }
        card.addView(chart, Ui.mlp(a, 16));
        page.addView(card, Ui.mlp(a, 20));
        // Stat row
        LinearLayout stats = new LinearLayout(a);
        // Integer average over all seven days, empty ones included; 100 minutes in the week shows
        // 14.
        stats.addView(mini(a, total / 7 + "",
                Ui.t(a, "avg min/day", "\u0914\u0938\u0924 \u092e\u093f./\u0926\u093f\u0928")), Ui.weight(a, 4));
        stats.addView(mini(a, goalDays + "/7",
                Ui.t(a, "goal days", "\u0932\u0915\u094d\u0937\u094d\u092f \u092a\u0941\u0917\u0947\u0915\u094b")), Ui.weight(a, 4));
        stats.addView(mini(a, p.streak() + "",
                Ui.t(a, "streak", "\u0932\u0917\u093e\u0924\u093e\u0930")), Ui.weight(a, 4));
        // Negative side padding widens the row slightly past its parent's
        // content edges.
        stats.setPadding(-Ui.dp(a, 4), 0, -Ui.dp(a, 4), 0);
        page.addView(stats, Ui.mlp(a, 12));
        // Five or more goal days gives the praise message, and any study at all gives the nudge.
        // Only a week with zero total minutes gives the start prompt.
        String encourage = goalDays >= 5
                ? Ui.t(a, "Brilliant week! You hit your goal on " + goalDays + " days. Keep it going.",
                "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f \u0939\u092a\u094d\u0924\u093e! " + goalDays + " \u0926\u093f\u0928 \u0932\u0915\u094d\u0937\u094d\u092f \u092a\u0941\u0917\u094d\u092f\u094b\u0964 \u092f\u0938\u0930\u0940 \u0928\u0948 \u091c\u093e\u0930\u0940 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")
                : (total > 0 ? Ui.t(a, "Good start. Try one more focus session a day to reach your goal.",
                "\u0930\u093e\u092e\u094d\u0930\u094b \u0938\u0941\u0930\u0941\u0906\u0924\u0964 \u0932\u0915\u094d\u0937\u094d\u092f \u092a\u0941\u0917\u094d\u0928 \u0926\u093f\u0928\u092e\u093e \u090f\u0915 \u0938\u0924\u094d\u0930 \u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964") : Ui.t(a, "Start a focus session today and watch this chart grow.",
                "\u0906\u091c \u092b\u094b\u0915\u0938 \u0938\u0924\u094d\u0930 \u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u091a\u093e\u0930\u094d\u091f \u092c\u0922\u094d\u0926\u0948 \u091c\u093e\u0928\u094d\u091b\u0964"));
        ViewGroup tip = Ui.card(a);
        // The tip row has no trailing control; tapping it opens the progress sub-screen.
        tip.addView(Ui.listRow(a, R.drawable.ic_spark, Ui.accent(a),
                Ui.t(a, "FEEN tip", "FEEN \u0938\u0941\u091d\u093e\u0935"), encourage, null, v -> s.openSub("progress")));
        page.addView(tip, Ui.mlp(a, 14));
        TextView bestTxt = Ui.text(a,
                Ui.t(a, "Best day this week: ", "\u092f\u094b \u0939\u092a\u094d\u0924\u093e\u0915\u094b \u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f \u0926\u093f\u0928: ")
                        + best + Ui.t(a, " minutes", " \u092e\u093f\u0928\u0947\u091f"), 12.5f,
                R.color.on_surface_muted, 400);
        bestTxt.setGravity(Gravity.CENTER);
        page.addView(bestTxt, Ui.mlp(a, 14));
    }

    /*
     * Builds three screens by adding views in code to a LinearLayout passed in by the caller: a
     * searchable notes list, a per-day study planner, and a premium page that either lists unlocked
     * tools and colour themes or shows a code entry form. Each builder reads the Screen it is given
     * for the activity and Prefs, then appends rows top to bottom. Clicks are handed to small listener
     * objects such as PayQrClick, DialogClickListener, PlannerClickListener, PagesOptionClick and
     * AuthSharedClicks, which receive the views and state they need. Two static fields
     * keep the selected planner day and the notes search text across rebuilds, and planner() falls
     * back to premium() when premium is not active.
     */

    /**
     * Lays out a back and new-note bar, a heading, an encryption hint, a search field and an empty
     * column, then fills that column with TaskRunnable.
     */
    public static void notes(Screen s, LinearLayout box) {
        MainActivity activity = s.c;
        Prefs prefs = new Prefs((Context) activity);
        LinearLayout top = Ui.row(activity);
        top.addView(Ui.iconButton(activity, R.drawable.ic_back_ios, new PayQrClick(15, s)));
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        // The chip label is built by UiShortcuts.m from both language strings, with a "+  "
        // prefix.
        MarkText addNote = Ui.chip(activity, UiShortcuts.m(activity, "New note", "नयाँ नोट", new StringBuilder("+  ")), true);
        addNote.setOnClickListener(new PayQrClick(16, s));
        top.addView(addNote);
        box.addView(top, Ui.mlp(activity, 4));

        MarkText heading = Ui.text(activity, Ui.t(activity, "Notes", "नोट्स"), 30, R.color.on_surface, 800);
        box.addView(heading, Ui.mlp(activity, 14));

        MarkText hint = Ui.text(activity, Ui.t(activity,
                "Encrypted on this phone, with a safe copy in your account",
                "फोनमा इन्क्रिप्टेड, खातामा सुरक्षित कपी"), 13.5f, R.color.on_surface_muted, 400);
        box.addView(hint, Ui.mlp(activity, 2));

        LinearLayout searchFrame = Ui.row(activity);
        searchFrame.setBackground(Ui.rounded(ContextCompat.getColor(activity, R.color.surface_raised), Ui.dp(activity, 14)));
        searchFrame.setPadding(Ui.dp(activity, 12), 0, Ui.dp(activity, 12), 0);
        ImageView glass = new ImageView(activity);
        glass.setImageResource(R.drawable.ic_search);
        glass.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.on_surface_muted)));
        searchFrame.addView(glass, new LinearLayout.LayoutParams(Ui.dp(activity, 20), Ui.dp(activity, 20)));
        TextView search = field(activity, Ui.t(activity, "Search notes", "नोट खोज्नुहोस्"), 15, 400);
        search.setSingleLine(true);
        // The field starts with the static notesQuery, so an earlier search text is shown again
        // when the screen is rebuilt; this method only reads the field.
        search.setText(notesQuery);
        searchFrame.addView(search, new LinearLayout.LayoutParams(0, Ui.dp(activity, 46), 1));
        box.addView(searchFrame, Ui.mlp(activity, 16));

        LinearLayout list = Ui.column(activity);
        box.addView(list, Ui.mlp(activity, 6));

        // Fills the list now and again on every change of the search text.
        TaskRunnable refresh = new TaskRunnable(list, prefs, s, activity, 6);
        // Runs once straight away so the list is filled before any typing, and the same refresher
        // is then triggered through FieldWatcher on every text change.
        refresh.run();
        search.addTextChangedListener(new FieldWatcher(2, (OnText) q -> { notesQuery = q; refresh.run(); }));
    }

    /**
     * Draws day chips, the blocks saved for plannerDay and an add button, all backed by one JSON
     * object parsed from the "planner" preference.
     */
    public static void planner(Screen s, LinearLayout box) {
        MainActivity activity = s.c;
        Prefs prefs = s.prefs;
        // Non-premium users get the premium page in this box instead, and nothing else is added.
        if (!prefs.premium()) {
            premium(s, box);
            return;
        }
        s.subHeader(box, Ui.t(activity, "Study planner", "पढाइ योजना"),
                Ui.t(activity, "Plan each day. Today's plan shows on Home.",
                        "हरेक दिनको योजना। आजको योजना Home मा देखिन्छ।"));

        // Both strings must split into exactly seven names, because the loop below reads indexes 0
        // to 6 and fewer entries would throw.
        String[] dayNames = Ui.t(activity, "Sun,Mon,Tue,Wed,Thu,Fri,Sat", "आइत,सोम,मंगल,बुध,बिही,शुक्र,शनि")
                .split(",");
        LinearLayout days = new LinearLayout(activity);
        for (int index = 0; index < 7; index++) {
            // Index order matches plannerDay, which is DAY_OF_WEEK minus one: Sunday (1) gives 0
            // and Saturday (7) gives 6, so the chip for today starts selected.
            MarkText chip = Ui.chip(activity, dayNames[index], index == plannerDay);
            chip.setGravity(Gravity.CENTER);
            chip.setPadding(0, Ui.dp(activity, 9), 0, Ui.dp(activity, 9));
            // Each chip gets its own index so ChoiceClickListener knows which day was tapped.
            chip.setOnClickListener(new ChoiceClickListener(index, 4, s));
            days.addView(chip, Ui.weight(activity, 2));
        }
        box.addView(days, Ui.mlp(activity, 18));

        JSONObject planner;
        try {
            // A missing preference parses as the default "{}", and any parse error falls back to
            // an empty object, so a bad stored value shows an empty plan instead of crashing.
            planner = new JSONObject(((SharedPreferences) prefs.sp).getString("planner", "{}"));
        } catch (Exception ex) {
            planner = new JSONObject();
        }
        // Days are keyed by the index as text, so Wednesday's blocks live under "3"; a missing key
        // gives null, which is replaced by an empty array.
        JSONArray blocks = planner.optJSONArray(String.valueOf(plannerDay));
        if (blocks == null) blocks = new JSONArray();

        LinearLayout list = Ui.card(activity);
        // With no blocks, one placeholder line fills the card so it is not blank.
        if (blocks.length() == 0) {
            TextView empty = Ui.text(activity, Ui.t(activity,
                    "Nothing planned. Add your first study block.",
                    "केही योजना छैन। पहिलो समय थप्नुहोस्।"), 14.5f, R.color.on_surface_muted, 400);
            empty.setPadding(Ui.dp(activity, 16), Ui.dp(activity, 20),
                    Ui.dp(activity, 16), Ui.dp(activity, 20));
            list.addView(empty);
        }
        for (int index = 0; index < blocks.length(); index++) {
            JSONObject block = blocks.optJSONObject(index);
            LinearLayout row = Ui.row(activity);
            row.setPadding(Ui.dp(activity, 16), Ui.dp(activity, 14),
                    Ui.dp(activity, 10), Ui.dp(activity, 14));
            // The "t" field is the time text and "s" the subject; optString gives an empty string
            // when a field is missing.
            MarkText time = Ui.textC(activity, block.optString("t"), 15f, Ui.accentText(activity), 800);
            row.addView(time, new LinearLayout.LayoutParams(Ui.dp(activity, 70), ViewGroup.LayoutParams.WRAP_CONTENT));
            MarkText subject = Ui.text(activity, block.optString("s"), 15.5f, R.color.on_surface, 600);
            row.addView(subject, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView remove = new ImageView(activity);
            remove.setImageResource(R.drawable.ic_close);
            remove.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.on_surface_muted)));
            remove.setPadding(Ui.dp(activity, 8), Ui.dp(activity, 8),
                    Ui.dp(activity, 8), Ui.dp(activity, 8));
            // The remove button gets the shared blocks array, this row's index and the whole
            // planner object, so it has everything it needs to change the stored plan.
            remove.setOnClickListener(new PlannerClickListener(blocks, index, planner, prefs, s));
            row.addView(remove, new LinearLayout.LayoutParams(Ui.dp(activity, 40), Ui.dp(activity, 40)));
            list.addView(row);
            // Dividers go only between rows: with three blocks, one follows row 0 and one follows
            // row 1, and none follows the last row.
            if (index < blocks.length() - 1) list.addView(Ui.divider(activity));
        }
        box.addView(list, Ui.mlp(activity, 14));

        MaterialButton add = Ui.button(activity, UiShortcuts.m(activity, "Add study block", "पढाइको समय थप्नुहोस्", new StringBuilder("+  ")), true);
        // The add button receives the same planner object the list was drawn from.
        add.setOnClickListener(new DialogClickListener(activity, planner, prefs, s));
        box.addView(add, Ui.mlp(activity, 14));
    }

    /**
     * Shows a gradient hero with a feature list, then either the theme picker and shortcuts when
     * premium is active or a code entry form when it is not.
     */
    public static void premium(Screen s, LinearLayout box) {
        MainActivity activity = s.c;
        Prefs prefs = s.prefs;
        // The subtitle, title and feature ticks all depend on prefs.premium(), which is read again
        // at each of these points.
        String heroSub = prefs.premium()
                ? Ui.t(activity, "Unlocked. Enjoy every tool.", "अनलक भयो। सबै साधन प्रयोग गर्नुहोस्।")
                : Ui.t(activity, "Unlock with your personal code from the NOVA office",
                "NOVA अफिसबाट पाएको व्यक्तिगत कोडले अनलक गर्नुहोस्");
        s.subHeader(box, "NOVA Premium", heroSub);

        LinearLayout hero = Ui.column(activity);
        hero.setBackground(Ui.gradient(new int[]{0xFF0E1A2E, 0xFF1A2D48, 0xFF2A4C7A},
                Ui.dp(activity, 26), GradientDrawable.Orientation.TL_BR));
        hero.setPadding(Ui.dp(activity, 20), Ui.dp(activity, 20),
                Ui.dp(activity, 20), Ui.dp(activity, 20));
        LinearLayout title = Ui.row(activity);
        title.addView(Ui.badge(activity, R.drawable.ic_star, Ui.accent(activity), ContextCompat.getColor(activity, R.color.navy_dark), 48));
        MarkText name = Ui.textC(activity, prefs.premium()
                        ? Ui.t(activity, "Premium active", "प्रिमियम सक्रिय") : Ui.t(activity, "Go further with NOVA", "NOVA सँग अझ अगाडि"),
                20, Color.WHITE, 800);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.leftMargin = Ui.dp(activity, 14);
        title.addView(name, params);
        hero.addView(title);

        // Each feature row holds a tag, a title and a description; the tag only chooses the icon.
        String[][] features = {
                {"cal", Ui.t(activity, "Study planner", "पढाइ योजना"),
                        Ui.t(activity, "Plan every day; today's plan on Home", "हरेक दिनको योजना, आजको Home मा")},
                {"chart", Ui.t(activity, "Progress insights", "प्रगति विश्लेषण"),
                        Ui.t(activity, "7-day chart, goal days and tips", "७ दिनको चार्ट, लक्ष्य र सुझाव")},
                {"pal", Ui.t(activity, "Colour themes", "रङका थिम"),
                        Ui.t(activity, "10 colours: Ocean, Emerald, Rose, Violet and Neon", "१० रङ: Ocean, Emerald, Rose, Violet र Neon")},
                {"grp", Ui.t(activity, "Parent link", "अभिभावक लिंक"),
                        Ui.t(activity, "Your linked parent gets premium too and can follow your progress",
                                "जोडिएको अभिभावकले पनि प्रगति हेर्न सक्नुहुन्छ")}
        };
        for (String[] feature : features) {
            LinearLayout entry = Ui.row(activity);
            entry.setGravity(Gravity.TOP);
            ImageView icon = new ImageView(activity);
            // Tags are compared in order, and any tag other than "cal", "chart" or "pal" falls
            // through to the groups icon.
            icon.setImageResource("cal".equals(feature[0]) ? R.drawable.ic_calendar : "chart".equals(feature[0])
                    ? R.drawable.ic_chart : "pal".equals(feature[0]) ? R.drawable.ic_palette : R.drawable.ic_groups);
            icon.setColorFilter(0xFFFFC857);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(Ui.dp(activity, 22), Ui.dp(activity, 22));
            iconParams.rightMargin = Ui.dp(activity, 12);
            iconParams.topMargin = Ui.dp(activity, 1);
            entry.addView(icon, iconParams);
            LinearLayout detail = Ui.column(activity);
            detail.addView(Ui.textC(activity,
                    feature[1] + (prefs.premium() ? "  ✓" : ""), 15, Color.WHITE, 700));
            detail.addView(Ui.textC(activity, feature[2], 13, 0xFFB8C4D8, 400));
            entry.addView(detail, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            hero.addView(entry, Ui.mlp(activity, 14));
        }
        box.addView(hero, Ui.mlp(activity, 20));

        MainActivity host = s.a;
        if (prefs.premium()) {
            box.addView(Ui.sectionLabel(activity, Ui.t(activity, "Colour theme", "रङ")));
            LinearLayout palette = Ui.card(activity);
            palette.setPadding(Ui.dp(activity, 14), Ui.dp(activity, 14),
                    Ui.dp(activity, 14), Ui.dp(activity, 14));
            LinearLayout swatches = new LinearLayout(activity);
            // Exactly ten swatches are drawn, so Prefs.ACCENTS and Prefs.ACCENT_NAMES must each
            // have at least ten entries.
            for (int index = 0; index < 10; index++) {
                LinearLayout item = Ui.column(activity);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                View dot = new View(activity);
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(Prefs.ACCENTS[index]);
                // Only the swatch whose index equals the saved accent gets an outline ring, which
                // marks the current choice.
                if (prefs.accent() == index)
                    circle.setStroke(Ui.dp(activity, 3), ContextCompat.getColor(activity, R.color.on_surface));
                dot.setBackground(circle);
                item.addView(dot, new LinearLayout.LayoutParams(Ui.dp(activity, 44), Ui.dp(activity, 44)));
                // Names lose a "FEEN " prefix, and "Neon " is followed by a line break so the
                // second word sits on its own line; maxLines of 2 keeps that layout.
                TextView nameLabel = Ui.text(activity, Prefs.ACCENT_NAMES[index].replace("FEEN ", "").replace("Neon ", "Neon\n"), 11.5f, R.color.on_surface_muted, 600);
                nameLabel.setGravity(Gravity.CENTER);
                nameLabel.setMaxLines(2);
                item.addView(nameLabel, Ui.mlp(activity, 6));
                item.setPadding(Ui.dp(activity, 4), 0, Ui.dp(activity, 4), 0);
                // PagesOptionClick (kind 0) is handed the index and host, so one listener class serves every
                // swatch.
                item.setOnClickListener(new PagesOptionClick(prefs, index, host, 0));
                swatches.addView(item, new LinearLayout.LayoutParams(Ui.dp(activity, 68), ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Ten items at 68dp each come to 680dp, which can be wider than the screen, so the row
            // scrolls sideways.
            HorizontalScrollView scroll = new HorizontalScrollView(activity);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.addView(swatches);
            palette.addView(scroll);
            box.addView(palette);

            LinearLayout goTo = Ui.card(activity);
            View plannerRow = Ui.listRow(activity, R.drawable.ic_calendar, 0xFF16A37A,
                    Ui.t(activity, "Open Study planner", "पढाइ योजना खोल्नुहोस्"), null, null, new PayQrClick(8, s));
            goTo.addView(plannerRow);
            goTo.addView(Ui.divider(activity));
            goTo.addView(Ui.listRow(activity, R.drawable.ic_insights, 0xFFD25B3E,
                    Ui.t(activity, "Open Progress insights", "प्रगति विश्लेषण खोल्नुहोस्"), null, null, new PayQrClick(9, s)));
            box.addView(goTo, Ui.mlp(activity, 14));
            // Premium users stop here and never see the unlock form below.
            return;
        }

        LinearLayout unlock = Ui.card(activity);
        unlock.setPadding(Ui.dp(activity, 16), Ui.dp(activity, 14),
                Ui.dp(activity, 16), Ui.dp(activity, 16));
        unlock.addView(Ui.text(activity, Ui.t(activity, "Enter your NOVA code", "NOVA कोड हाल्नुहोस्"),
                16, R.color.on_surface, 700));
        unlock.addView(Ui.text(activity, Ui.t(activity,
                        "Premium code: NOVA-U-… (sign in first). New to NOVA? Enter your join code (NOVA-S, NOVA-P or NOVA-T) and you'll go straight to setting your name, email and password.",
                        "प्रिमियम कोड: NOVA-U-… (पहिले लगइन)। नयाँ हुनुहुन्छ? जोडिने कोड (NOVA-S, NOVA-P वा NOVA-T) हाल्नुहोस्, सिधै नाम, इमेल र पासवर्ड राख्ने ठाउँमा पुग्नुहुन्छ।"), 12.5f, R.color.on_surface_muted, 400),
                Ui.mlp(activity, 4));
        EditText input = field(activity, "NOVA-…", 17f, 700);
        input.setSingleLine(true);
        // Forces capital letters and turns off suggestions, so the typed code is not changed by
        // the keyboard.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        input.setLetterSpacing(0.06f);
        input.setBackground(Ui.rounded(ContextCompat.getColor(activity, R.color.surface_raised), Ui.dp(activity, 14)));
        input.setPadding(Ui.dp(activity, 14), 0, Ui.dp(activity, 14), 0);
        unlock.addView(input, new PagesLayoutParams(Ui.dp(activity, 54), 21, activity));

        MarkText error = Ui.text(activity, "", 13, R.color.danger, 600);
        // The error line starts hidden and takes no space; it is passed to the unlock listener so it can be
        // filled in and shown later.
        error.setVisibility(View.GONE);
        unlock.addView(error, Ui.mlp(activity, 8));

        MaterialButton apply = Ui.button(activity, Ui.t(activity, "Unlock", "अनलक गर्नुहोस्"), true);
        unlock.addView(apply, Ui.mlp(activity, 12));
        box.addView(unlock, Ui.mlp(activity, 16));

        // AuthSharedClicks (branch 4) receives the input, the error line, the prefs and the button itself.
        apply.setOnClickListener(new AuthSharedClicks(input, host, activity, error, prefs, apply));
        TextView help = Ui.text(activity, Ui.t(activity,
                "Ask at the NOVA office for your personal premium code. Each code works once, for your account only.",
                "आफ्नो व्यक्तिगत प्रिमियम कोड NOVA अफिसमा माग्नुहोस्। हरेक कोड एक पटक, तपाईंको खाताका लागि मात्र।"), 12.5f, R.color.on_surface_muted, 400);
        help.setGravity(Gravity.CENTER);
        help.setPadding(Ui.dp(activity, 10), Ui.dp(activity, 14), Ui.dp(activity, 10), 0);
        box.addView(help);
    }

    /*
     * Builds two screens of the app: a security check-up and a progress view. The check-up calls
     * securityResults for eight pass/fail flags. It draws a score ring, one row per flag with a
     * tap-to-fix action when the check fails, and a closing note. The progress screen reads the
     * signed-in profile and, for a parent, picks which child to show. It renders any cached response
     * at once and refetches when there is no cache or it is older than a minute. The static fields
     * hold that cache and the chosen child between visits.
     */

    public static void securityCheck(Screen s, LinearLayout out) {
        MainActivity a = s.c;
        s.subHeader(out, Ui.t(a, "Security check-up", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e \u091c\u093e\u0901\u091a"),
                Ui.t(a, "Checked on this phone. Nothing is sent anywhere.",
                        "\u092f\u0939\u0940 \u092b\u094b\u0928\u092e\u093e \u091c\u093e\u0901\u091a\u093f\u0928\u094d\u091b\u0964 \u0915\u0924\u0948 \u092a\u0920\u093e\u0907\u0901\u0926\u0948\u0928\u0964"));
        // Each index of this array pairs with the same index of rows below, so the score and the
        // row texts describe the same check.
        boolean[] c = securityResults(a, s.prefs);
        // Example: six passing checks give ok = 6, which picks the accent ring colour and the "few
        // quick fixes" summary.
        int ok = 0; for (boolean b : c) if (b) ok++;
        LinearLayout hero = Ui.card(a);
        hero.setGravity(Gravity.CENTER_HORIZONTAL);
        hero.setPadding(Ui.dp(a, 20), Ui.dp(a, 24), Ui.dp(a, 20), Ui.dp(a, 22));
        // Score ring over a soft track.
        ViewGroup ring = new FrameLayout(a);
        CircularProgressIndicator rc = new CircularProgressIndicator(a);
        rc.setIndicatorSize(Ui.dp(a, 120));
        rc.setTrackThickness(Ui.dp(a, 10));
        rc.setTrackCornerRadius(Ui.dp(a, 5));
        // Three bands: all eight pass shows green, six or seven show the accent colour, and five
        // or fewer show the red-orange colour.
        rc.setIndicatorColor(ok == 8 ? 0xFF16A37A : ok >= 6 ? Ui.accent(a) : 0xFFD25B3E);
        rc.setTrackColor(ContextCompat.getColor(a, R.color.surface_raised));
        // The maximum equals the number of checks, so the ring's fill is the fraction that passed,
        // for example 6 of 8 is three quarters.
        rc.setMax(8);
        // ok is changed inside the counting loop, so it is not effectively final; the lambda below
        // needs this final copy.
        final int score = ok;
        // Posting delays the 0 to score animation of the "progress" property, 600 ms long, until
        // the indicator has been attached and laid out.
        rc.post(() -> ObjectAnimator.ofInt(rc, "progress", 0, score).setDuration(600).start());
        // -2 is WRAP_CONTENT; the ring and the count text are both centred in the same frame, so
        // the text sits inside the circle.
        ring.addView(rc, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        TextView count = Ui.text(a, ok + "/8", 30, R.color.on_surface, 800);
        count.setSingleLine(true);
        ring.addView(count, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        // The 124 dp frame leaves a little room around the 120 dp indicator.
        hero.addView(ring, new LinearLayout.LayoutParams(Ui.dp(a, 124), Ui.dp(a, 124)));
        TextView summary = Ui.text(a, ok == 8 ? Ui.t(a, "Excellent. Your Nimbo app is well protected.",
                "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f\u0964 \u0924\u092a\u093e\u0908\u0902\u0915\u094b Nimbo \u090f\u092a \u0930\u093e\u092e\u094d\u0930\u094b\u0938\u0901\u0917 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u091b\u0964")
                : Ui.t(a, "A few quick fixes will make Nimbo safer.",
                "\u0915\u0947\u0939\u0940 \u0938\u091c\u093f\u0932\u093e \u0915\u093e\u092e \u0917\u0930\u094d\u0926\u093e Nimbo \u0905\u091d \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0939\u0941\u0928\u094d\u091b\u0964"),
                15, R.color.on_surface, 700);
        summary.setGravity(Gravity.CENTER);
        hero.addView(summary, Ui.mlp(a, 14));
        out.addView(hero, Ui.mlp(a, 16));
        // A negative age makes the patch row read "Unknown" whatever c[3] says; securityResults
        // also fails check 3 for any negative age.
        int age = Ui.patchAgeDays();
        String[][] rows = new String[][]{
            {Ui.t(a, "Official Nimbo app", "\u0906\u0927\u093f\u0915\u093e\u0930\u093f\u0915 Nimbo \u090f\u092a"), c[0] ? Ui.t(a, "Signed by Nimbo. Not a modified copy.", "Nimbo \u0932\u0947 \u0938\u093e\u0907\u0928 \u0917\u0930\u0947\u0915\u094b\u0964 \u092c\u0926\u0932\u093f\u090f\u0915\u094b \u0915\u092a\u0940 \u0939\u094b\u0907\u0928\u0964") : Ui.t(a, "This copy is not from Nimbo. Download again from the Nimbo website.", "\u092f\u094b \u0915\u092a\u0940 Nimbo \u0915\u094b \u0939\u094b\u0907\u0928\u0964 Nimbo \u0935\u0947\u092c\u0938\u093e\u0907\u091f\u092c\u093e\u091f \u092b\u0947\u0930\u093f \u0921\u093e\u0909\u0928\u0932\u094b\u0921 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")},
            {Ui.t(a, "App lock (PIN)", "\u090f\u092a \u0932\u0915 (PIN)"), c[1] ? Ui.t(a, "On", "\u0916\u0941\u0932\u093e \u091b") : Ui.t(a, "Turn on so others can't open Nimbo", "\u0905\u0930\u0942\u0932\u0947 \u0916\u094b\u0932\u094d\u0928 \u0928\u0938\u0915\u0942\u0928\u094d \u092d\u0928\u0947\u0930 \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Phone screen lock", "\u092b\u094b\u0928\u0915\u094b \u0938\u094d\u0915\u094d\u0930\u093f\u0928 \u0932\u0915"), c[2] ? Ui.t(a, "Your phone has a screen lock", "\u092b\u094b\u0928\u092e\u093e \u0938\u094d\u0915\u094d\u0930\u093f\u0928 \u0932\u0915 \u091b") : Ui.t(a, "Set a PIN or fingerprint in phone Settings", "\u092b\u094b\u0928 Settings \u092e\u093e PIN \u0935\u093e fingerprint \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Android security update", "Android \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0905\u092a\u0921\u0947\u091f"), age < 0 ? Ui.t(a, "Unknown", "\u0925\u093e\u0939\u093e \u092d\u090f\u0928") : c[3] ? Ui.t(a, "Updated " + age + " days ago", age + " \u0926\u093f\u0928\u0905\u0918\u093f \u0905\u092a\u0921\u0947\u091f") : Ui.t(a, age + " days old. Check for a phone update", age + " \u0926\u093f\u0928 \u092a\u0941\u0930\u093e\u0928\u094b\u0964 \u092b\u094b\u0928 \u0905\u092a\u0921\u0947\u091f \u0939\u0947\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Phone not rooted", "\u092b\u094b\u0928 root \u0917\u0930\u093f\u090f\u0915\u094b \u091b\u0948\u0928"), c[4] ? Ui.t(a, "No signs of rooting", "root \u0915\u093e \u0938\u0902\u0915\u0947\u0924 \u091b\u0948\u0928\u0928\u094d") : Ui.t(a, "Rooted phones let other apps read data", "root \u092b\u094b\u0928\u092e\u093e \u0905\u0930\u0942 \u090f\u092a\u0932\u0947 \u0921\u093e\u091f\u093e \u092a\u0922\u094d\u0928 \u0938\u0915\u094d\u091b\u0928\u094d")},
            {Ui.t(a, "Screen privacy", "\u0938\u094d\u0915\u094d\u0930\u093f\u0928 \u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e"), c[5] ? Ui.t(a, "Protected", "\u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924") : Ui.t(a, "Turn on Privacy screen or App lock", "Privacy screen \u0935\u093e App lock \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "Automatic updates", "\u0938\u094d\u0935\u091a\u093e\u0932\u093f\u0924 \u0905\u092a\u0921\u0947\u091f"), c[6] ? Ui.t(a, "On: you get security fixes quickly", "\u0916\u0941\u0932\u093e: \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0938\u0941\u0927\u093e\u0930 \u091b\u093f\u091f\u094b \u0906\u0909\u0901\u091b") : Ui.t(a, "Turn on in Settings \u2192 Data", "Settings \u2192 Data \u092e\u093e \u0916\u094b\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d")},
            {Ui.t(a, "USB debugging off", "USB debugging \u092c\u0928\u094d\u0926"), c[7] ? Ui.t(a, "Off: a computer can't control this phone", "\u092c\u0928\u094d\u0926: \u0915\u092e\u094d\u092a\u094d\u092f\u0941\u091f\u0930\u0932\u0947 \u092b\u094b\u0928 \u091a\u0932\u093e\u0909\u0928 \u0938\u0915\u094d\u0926\u0948\u0928") : Ui.t(a, "On. Turn off in Developer options unless you need it", "\u0916\u0941\u0932\u093e \u091b\u0964 \u0906\u0935\u0936\u094d\u092f\u0915 \u0928\u092d\u090f Developer options \u092e\u093e \u092c\u0928\u094d\u0926 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d")}};
        LinearLayout card = Ui.card(a);
        // Dividers go only between rows, never above the first one.
        for (int i = 0; i < 8; i++) {
            if (i > 0) card.addView(Ui.divider(a));
            // ot is true for a failing check; only failing rows get a click handler.
            boolean ot = !c[i];
            // Failing checks are actionable: a tap opens the page that fixes them.
            View.OnClickListener fix = !ot ? null
                    : (i == 1 || i == 5 || i == 6) ? v -> s.navigate("settings", null)
                    : (i == 2 || i == 3) ? v -> Ui.openSystemSettings(a, android.provider.Settings.ACTION_SECURITY_SETTINGS)
                    : i == 0 ? v -> Ui.openAppPage(s.a)
                    : i == 7 ? v -> Ui.openSystemSettings(a, android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                    : null;
            // Passing rows get the verified icon in green; failing rows get the flag icon in
            // orange.
            card.addView(Ui.listRow(a,
                    c[i] ? R.drawable.ic_verified : R.drawable.ic_flag,
                    c[i] ? 0xFF16A37A : 0xFFE8912B,
                    rows[i][0], rows[i][1], null, fix));
        }
        out.addView(card, Ui.mlp(a, 14));
        // The note is the same text whatever the results are.
        TextView note = Ui.text(a, Ui.t(a,
                "Nimbo also keeps your PIN as a one-way code, encrypts your notes with the phone's secure chip, checks every update is the real Nimbo app before installing, clears copied links after a minute, ignores taps when another app draws over Nimbo, and asks your keyboard not to learn what you type in notes and Nimbo Engine.",
                "Nimbo \u0932\u0947 PIN \u090f\u0915\u0924\u0930\u094d\u092b\u0940 \u0915\u094b\u0921\u092e\u093e \u0930\u093e\u0916\u094d\u091b, \u0928\u094b\u091f\u094d\u0938 \u092b\u094b\u0928\u0915\u094b \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 chip \u0932\u0947 encrypt \u0917\u0930\u094d\u091b, \u0939\u0930\u0947\u0915 \u0905\u092a\u0921\u0947\u091f \u0938\u093e\u0901\u091a\u094d\u091a\u0948 Nimbo \u0915\u0948 \u0939\u094b \u092d\u0928\u0940 \u091c\u093e\u0901\u091a\u0947\u0930 \u092e\u093e\u0924\u094d\u0930 \u0907\u0928\u094d\u0938\u094d\u091f\u0932 \u0917\u0930\u094d\u091b, \u0915\u092a\u0940 \u0917\u0930\u0947\u0915\u094b \u0932\u093f\u0902\u0915 \u090f\u0915 \u092e\u093f\u0928\u0947\u091f\u092a\u091b\u093f \u092e\u0947\u091f\u093e\u0909\u0901\u091b, \u0905\u0930\u094d\u0915\u094b \u090f\u092a\u0932\u0947 Nimbo \u092e\u093e\u0925\u093f \u0915\u0947\u0939\u0940 \u0926\u0947\u0916\u093e\u0909\u0901\u0926\u093e \u0925\u093f\u091a\u0947\u0915\u094b \u092e\u093e\u0928\u094d\u0926\u0948\u0928, \u0930 \u0928\u094b\u091f\u094d\u0938 \u0924\u0925\u093e Nimbo Engine \u092e\u093e \u0932\u0947\u0916\u0947\u0915\u094b keyboard \u0932\u093e\u0908 \u0938\u093f\u0915\u094d\u0928 \u0926\u093f\u0901\u0926\u0948\u0928\u0964"),
                12.5f, R.color.on_surface_muted, 400);
        note.setPadding(Ui.dp(a, 14), Ui.dp(a, 12), Ui.dp(a, 14), 0);
        out.addView(note);
    }
    public static void progress(Screen s, LinearLayout out) {
        MainActivity a = s.c;
        JSONObject me = s.a.me();
        // A missing profile counts as not a parent with no children; only the exact role "parent"
        // turns on child selection.
        boolean parent = me != null && "parent".equals(me.optString("role"));
        JSONArray kids = me != null ? me.optJSONArray("children") : null;
        s.subHeader(out, parent ? Ui.t(a, "Child's progress", "बच्चाको प्रगति") : Ui.t(a, "My progress", "मेरो प्रगति"),
                Ui.t(a, "Tap any chart to see the details",
                        "विवरण हेर्न चार्ट थिच्नुहोस्"));
        // The base endpoint; a child query parameter is appended below only for a parent with a
        // chosen child.
        String target = "https://learning-portal.example/api/app/progress";
        if (parent && kids != null && kids.length() > 0) {
            boolean has = false;
            // Checks that the remembered child id is still in the profile's children list.
            for (int i = 0; i < kids.length(); i++) if (kids.optJSONObject(i) != null && kids.optJSONObject(i).optInt("id") == progressChild) has = true;
            // If it is not, the first child's id is used (0 if that entry is not an object), and
            // the cache is dropped because it belonged to another child. Example: on first open
            // progressChild is 0 and children have ids 12 and 15, so 12 is chosen.
            if (!has) { progressChild = kids.optJSONObject(0) != null ? kids.optJSONObject(0).optInt("id") : 0; Pages.progressCache = null; }
            // Chips are shown only when there is more than one child to switch between.
            if (kids.length() > 1) {
                ViewGroup chips = Ui.row(a);
                for (int i = 0; i < kids.length(); i++) {
                    JSONObject k = kids.optJSONObject(i);
                    if (k == null) continue;
                    int kid = k.optInt("id");
                    // The label is the first whitespace-separated token of the name, and the chip
                    // for the current child is shown as selected.
                    View ch = Ui.chip(a, k.optString("name").split("\\s+")[0], kid == progressChild);
                    // Switching child clears the cache and re-navigates, so the page is rebuilt
                    // through the validation above with the new id.
                    ch.setOnClickListener(cv -> { progressChild = kid; Pages.progressCache = null; s.navigate("progress", null); });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
                    lp.rightMargin = Ui.dp(a, 8);
                    chips.addView(ch, lp);
                }
                HorizontalScrollView scroll = new HorizontalScrollView(a);
                scroll.setHorizontalScrollBarEnabled(false);
                scroll.addView(chips);
                out.addView(scroll, Ui.mlp(a, 14));
            }
            // Only a positive id is sent; with id 0 the base endpoint is requested unchanged.
            if (progressChild > 0) target += "?child=" + progressChild;
        }
        // The host column is the only part replaced when data arrives, so the header and chips
        // stay in place.
        LinearLayout host = Ui.column(a);
        out.addView(host);
        // Cached data is drawn at once; otherwise an indeterminate spinner with 60 dp padding
        // above and below fills the host until the fetch returns.
        if (Pages.progressCache != null) fillProgress(s, host, Pages.progressCache);
        else {
            CircularProgressIndicator pi = new CircularProgressIndicator(a);
            pi.setIndeterminate(true);
            pi.setIndicatorColor(Ui.accent(a));
            LinearLayout ph = Ui.column(a);
            ph.setGravity(Gravity.CENTER);
            ph.setPadding(0, Ui.dp(a, 60), 0, Ui.dp(a, 60));
            ph.addView(pi);
            host.addView(ph);
        }
        // A stale cache is still drawn above while a refresh runs; a cache younger than 60 s skips
        // the network.
        if (Pages.progressCache == null || System.currentTimeMillis() - Pages.progressAt > 60000)
            // ProgressResult kind 0 caches and draws the reply; on failure it leaves cached
            // charts alone and otherwise explains (401 sign in, 403 students and parents only).
            Net.getJson(target, new ProgressResult(host, s, a));
    }
    /**
     * The eight check-up toggles, each cheap to read from plain Java. Order
     * matters: official signature, app lock, screen lock, patch recency, not rooted,
     * privacy protection, auto-update and USB debugging - securityCheck() turns
     * this exact order into rows, so never change one without the other.
     */
    public static boolean[] securityResults(MainActivity activity, Prefs prefs) {
        int patchAge = Ui.patchAgeDays();
        // The official build carries this signing-certificate SHA-256,
        // compared as a lowercase-hex string.
        String official = "329a57e38188f95536cecd1d6f652ae0b3827f39f2ddf7552fc083e895bffe24";
        // Stays false if anything in the lookup throws, such as a missing package entry or an
        // empty signer array, so an error counts as not official.
        boolean signed = false;
        try {
            PackageManager pm = activity.getPackageManager();
            Signature[] signers;
            // From API 28 the signing info comes from signingInfo; older releases use the
            // signatures field.
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
                signers = pi.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                signers = pi.signatures;
            }
            // Only the first signer's certificate bytes are hashed.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(signers[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two lowercase hex digits, negative bytes included, giving 64
            // characters. Locale.US keeps the digits ASCII so the string comparison holds.
            for (byte b : d) hex.append(String.format(Locale.US, "%02x", b));
            signed = official.equals(hex.toString());
        } catch (Exception ignored) {}
        boolean pin = prefs.hasPin();
        KeyguardManager km = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager counts as no screen lock.
        boolean screenLock = km != null && km.isDeviceSecure();
        // Passes only for a known patch age of 0 to 180 days; for example 200 days old fails, and
        // so does unknown.
        boolean freshPatch = patchAge >= 0 && patchAge <= 180;
        // Rooted if the build is signed with test keys or a known su binary exists.
        boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
        if (!rooted) for (String p : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su",
                "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/data/adb/magisk"})
            if (new File(p).exists()) { rooted = true; break; }
        MainActivity a = activity;
        Prefs ap = prefs;
        SharedPreferences sp = (SharedPreferences) ap.sp;
        // A set PIN also passes this check, so check 5 passes whenever check 1 does.
        boolean screenshotsBlocked = sp.getBoolean("privacy_screen", false) || ap.hasPin();
        // Auto-update counts as on when the preference was never written.
        boolean autoUpdateOn = sp.getBoolean("auto_update", true);
        boolean usbDebugOff;
        try {
            ContentResolver cr = a.getContentResolver();
            // Only a value of exactly 1 counts as debugging on; a missing setting reads as 0,
            // which passes.
            usbDebugOff = android.provider.Settings.Global.getInt(cr, android.provider.Settings.Global.ADB_ENABLED, 0) != 1;
        } catch (Exception e) { usbDebugOff = true; }
        // The array order is the contract with securityCheck's rows and its fix mapping; rooted is
        // inverted so true always means passed.
        return new boolean[]{signed, pin, screenLock, freshPatch, !rooted, screenshotsBlocked, autoUpdateOn, usbDebugOff};
    }

    /*
     * Builds the settings page into a caller's LinearLayout as a run of section labels, each followed
     * by a card of rows split by dividers: security, study, appearance, data and privacy. Every row
     * starts from a value read either through a Prefs getter or straight from the SharedPreferences
     * behind Prefs, with a default given at the read site. Changes go back through Prefs setters. They
     * then take effect through a MainActivity hook such as applyTheme, applyPrivacyScreen or
     * applyUiScale, or by opening a new Settings screen. A separate helper draws the round dot
     * backgrounds used elsewhere.
     */

  // ---- PIN & settings ---------------------------------------------------

  /** Settings: admins and teachers get extra rows. */
  public static void settings(Screen screen, LinearLayout layout) {
    // Both handles come from the same Screen; a is used for actions and snackbars, c for building
    // views and choosing label text.
    final MainActivity a = screen.a;
    final MainActivity c = screen.c;
    final Prefs prefs = screen.prefs;
    // Raw reads use the second argument of getInt or getBoolean as the value when the key is
    // absent, so a row's default lives here, not in Prefs.
    final SharedPreferences sp = (SharedPreferences) prefs.sp;
    screen.subHeader(layout, Ui.t(c, "Settings", "\u0938\u0947\u091f\u093f\u0919"),
      Ui.t(c, "Make FEEN yours",
        "FEEN \u0932\u093e\u0908 \u0906\u092b\u094d\u0928\u094b \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"));

    // ---- Security -------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Security", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e")));
    // Each section is a card filled row by row and added to the layout only once complete; the
    // security card goes in after its last optional row.
    final LinearLayout sec = Ui.card(c);

    // The check-up shows how many of the 8 checks pass.
    final boolean[] st = securityResults(c, prefs);
    // Counts the passing entries among the first eight results; securityResults must return at
    // least eight or this loop throws.
    int passed = 0; for (int i = 0; i < 8; i++) if (st[i]) passed++;
    // The row turns green only when every check passes; for example 6 of 8 shows "6/8" in orange.
    final int[] score = new int[]{passed, 8};
    sec.addView(Ui.listRow(c, R.drawable.ic_verified,
      score[0] == score[1] ? 0xFF16A37A : 0xFFE8912B,
      Ui.t(c, "Security check-up", "\u0938\u0941\u0930\u0915\u094d\u0937\u093e \u091c\u093e\u0901\u091a"),
      score[0] + "/" + score[1] + Ui.t(c, " checks passed", " \u091c\u093e\u0901\u091a \u092a\u093e\u0938"),
      null, v -> screen.go("security")));
    sec.addView(Ui.divider(c));

    // 1. App lock: asks for the 4-digit PIN.
    sec.addView(Ui.listRow(c, R.drawable.ic_lock, 0xFF2E7D5B,
      Ui.t(c, "App lock", "\u090f\u092a \u0932\u0915"),
      Ui.t(c, "Ask for your 4-digit PIN", "\u096a \u0905\u0902\u0915\u0915\u094b PIN \u0938\u094b\u0927\u094d\u0928\u0947"),
      sw(screen, prefs.hasPin(), (button, on) -> {
        // Turning on only sticks if lock setup starts; a new Settings screen is then opened so the
        // PIN-only rows below can appear.
        if (on) {
          if (a.startLockSetup()) {
            screen.go("settings");
          } else {
            // Setup did not start, so the switch is flipped back rather than showing a lock that
            // has no PIN.
            button.setChecked(false);
          }
        } else a.confirmTurnOffPin(() -> {
          // Turning off only clears the PIN flag from inside the confirmation callback, after the
          // user agrees.
          prefs.setHasPin(false);
          Ui.snack(a, Ui.t(a, "App lock off", "एप लक बन्द भयो"));
          screen.go("settings");
        });
      }), null));
    // The divider goes inside the check along with the rows, so a phone without a PIN gets no
    // stray divider.
    if (prefs.hasPin()) {
      sec.addView(Ui.divider(c));
      // 2. Change the PIN.
      sec.addView(Ui.listRow(c, R.drawable.ic_key, 0xFF2E7D5B,
        Ui.t(c, "Change PIN", "PIN \u092c\u0926\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), null, null,
        v -> PinUi.changePin(a, () -> screen.go("settings"))));
      sec.addView(Ui.divider(c));
      // 3. How long FEEN stays usable after it leaves the screen, in seconds.
      final String[] delays = new String[]{
        Ui.t(c, "Immediately", "\u0924\u0941\u0930\u0941\u0928\u094d\u0924\u0948"),
        Ui.t(c, "After 1 minute", "\u0967 \u092e\u093f\u0928\u0947\u091f\u092a\u091b\u093f"),
        Ui.t(c, "After 5 minutes", "\u096b \u092e\u093f\u0928\u0947\u091f\u092a\u091b\u093f")};
      // Runs parallel to delays: the label at index i means delaySec[i] seconds.
      final int[] delaySec = new int[]{0, 60, 300};
      // Maps the stored seconds to a label index: 0 gives 0, 300 gives 2, and anything else (the
      // unset default of 60, or an odd value such as 120) gives 1, "After 1 minute".
      int cur = sp.getInt("lock_delay", 60) == 0 ? 0
        : sp.getInt("lock_delay", 60) == 300 ? 2 : 1;
      sec.addView(Ui.listRow(c, R.drawable.ic_timer, 0xFF2E7D5B,
        Ui.t(c, "Lock again", "\u092b\u0947\u0930\u093f \u0932\u0915"), null, Ui.valueText(c, delays[cur]),
        v -> Ui.pick(screen, Ui.t(c, "Lock again", "\u092b\u0947\u0930\u093f \u0932\u0915"), delays, cur, i -> {
          // The picker hands back an index, which is stored as seconds; picking index 2 saves 300.
          prefs.setLockDelay(delaySec[i]); screen.go("settings");
        })));
    }

    // 4. Wipe FEEN after 10 wrong PINs. Only offered once there IS a PIN to fail against.
    if (prefs.hasPin()) {
      sec.addView(Ui.divider(c));
      sec.addView(Ui.listRow(c, R.drawable.ic_delete, 0xFFD25B3E,
        Ui.t(c, "Erase after 10 wrong PINs",
          "\u0967\u0966 \u092a\u091f\u0915 \u0917\u0932\u0924 PIN \u092d\u090f \u092e\u0947\u091f\u093e\u0909\u0928\u0947"),
        Ui.t(c, "Protects your notes if the phone is lost",
          "\u092b\u094b\u0928 \u0939\u0930\u093e\u092f\u094b \u092d\u0928\u0947 \u0928\u094b\u091f\u094d\u0938 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924"),
        sw(screen, sp.getBoolean("wipe_fails", false),
          new PrefSwitchListener(prefs, 3)), null));
    }

    // 5. Privacy screen: hides FEEN in recent apps and blocks screenshots. Off by default.
    sec.addView(Ui.divider(c));
    sec.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFF26436B,
      Ui.t(c, "Privacy screen", "\u0917\u094b\u092a\u0928\u0940\u092f \u0938\u094d\u0915\u094d\u0930\u093f\u0928"),
      Ui.t(c, "Hide FEEN in recent apps, block all screenshots",
        "Recent apps \u092e\u093e \u0932\u0941\u0915\u093e\u0909\u0928\u0947, \u0938\u092c\u0948 screenshot \u0930\u094b\u0915\u094d\u0928\u0947"),
      sw(screen, sp.getBoolean("privacy_screen", false), (button, on) -> {
        // The new value is saved before applyPrivacyScreen runs. That method takes no argument, so
        // the saved state is all it has to go by.
        prefs.setPrivacyScreen(on);
        a.applyPrivacyScreen();
      }), null));
    sec.addView(Ui.divider(c));

    // 6. Auto sign-out after 30 days without opening FEEN. On by default.
    sec.addView(Ui.listRow(c, R.drawable.ic_timer, 0xFF26436B,
      Ui.t(c, "Auto sign-out", "\u0906\u092b\u0948\u0901 \u0938\u093e\u0907\u0928 \u0906\u0909\u091f"),
      Ui.t(c, "If FEEN isn't opened for 30 days", "\u0969\u0966 \u0926\u093f\u0928 \u0928\u0916\u094b\u0932\u0947\u092e\u093e"),
      sw(screen, sp.getBoolean("auto_signout", true), new PrefSwitchListener(prefs, 4)), null));

    // A missing account becomes an empty role and so matches nothing; optString also yields an
    // empty string when the role key is absent.
    if ("admin".equals(a.me() == null ? "" : a.me().optString("role"))) {
      sec.addView(Ui.divider(c));
      sec.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFF3D7BD9,
        Ui.t(c, "Two-step sign-in", "\u0926\u0941\u0908 \u091a\u0930\u0923\u0915\u094b \u0932\u0917\u0907\u0928"),
        Ui.t(c, "Google or Microsoft Authenticator", "Google \u0935\u093e Microsoft Authenticator"),
        null, v -> screen.go("twofa")));
    }
    sec.addView(Ui.divider(c));
    sec.addView(Ui.listRow(c, R.drawable.ic_person, 0xFF3D7BD9,
      Ui.t(c, "Account & security", "\u0916\u093e\u0924\u093e \u0930 \u0938\u0941\u0930\u0915\u094d\u0937\u093e"),
      Ui.t(c, "Change your password",
        "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0926\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
      null, v -> screen.go("p:password")));
    // Same role test as above, this time for teachers only.
    if ("teacher".equals(a.me() == null ? "" : a.me().optString("role"))) {
      sec.addView(Ui.divider(c));
      sec.addView(Ui.listRow(c, R.drawable.ic_verified, 0xFF16A37A,
        Ui.t(c, "My documents", "\u092e\u0947\u0930\u093e \u0915\u093e\u0917\u091c\u093e\u0924"),
        Ui.t(c, "CV, NID and citizenship \u00b7 view only",
          "CV, NID \u0930 \u0928\u093e\u0917\u0930\u093f\u0915\u0924\u093e \u00b7 \u0939\u0947\u0930\u094d\u0928 \u092e\u093e\u0924\u094d\u0930"),
        null, v -> screen.go("docs")));
    }
    layout.addView(sec);

    // Name and email can't be changed from the app once verified.
    TextView forgot = Ui.text(c, Ui.t(c, "Your name and email are locked after verification. To change them, ask the FEEN office.",
      "\u092a\u094d\u0930\u092e\u093e\u0923\u093f\u0924 \u092d\u090f\u092a\u091b\u093f \u0928\u093e\u092e \u0930 \u0907\u092e\u0947\u0932 \u092c\u0926\u0932\u094d\u0928 \u092e\u093f\u0932\u094d\u0926\u0948\u0928\u0964 FEEN \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092d\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
      12.0F, R.color.on_surface_muted, 400);
    // Matches the row insets on the sides and leaves the bottom open, since the next section label
    // follows.
    forgot.setPadding(Ui.dp(c, 14.0F), Ui.dp(c, 8.0F), Ui.dp(c, 14.0F), 0);
    layout.addView(forgot);

    // ---- Study ----------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Study", "\u092a\u0922\u093e\u0907")));
    final LinearLayout study = Ui.card(c);

    // Study reminder: a daily nudge at the chosen time (12-hour clock).
    final int rh = sp.getInt("reminder_h", 18), rm = sp.getInt("reminder_m", 0);
    // Converts 24-hour to 12-hour: 18 gives (29 % 12) + 1 = 6 PM, 0 gives 12 AM, and 12 gives 12
    // PM. Locale.US keeps the digits ASCII whatever the app language.
    final String rtime = String.format(Locale.US, "%d:%02d %s",
      (rh + 11) % 12 + 1, rm, rh < 12 ? "AM" : "PM");
    study.addView(Ui.listRow(c, R.drawable.ic_bell, 0xFFE8912B,
      Ui.t(c, "Study reminder", "\u092a\u0922\u094d\u0928\u0947 \u0930\u093f\u092e\u093e\u0907\u0928\u094d\u0921\u0930"),
      sp.getBoolean("reminder_on", false)
        ? Ui.t(c, "Every day at ", "\u0939\u0930\u0947\u0915 \u0926\u093f\u0928 ") + rtime
        : Ui.t(c, "A gentle daily nudge",
          "\u0939\u0930\u0947\u0915 \u0926\u093f\u0928 \u0939\u0932\u094d\u0915\u093e \u0938\u092e\u094d\u091d\u0928\u093e"),
      // Only stays on if the reminder is allowed to ring; on asks the time (ReminderToggle).
      sw(screen, sp.getBoolean("reminder_on", false), new ReminderToggle(a, a, prefs, screen)), null));
    study.addView(Ui.divider(c));

    // Daily goal in minutes; 60 unless a listed value matches.
    final String[] goalVals = new String[]{"30", "60", "90", "120", "180"};
    // Starts at index 1, the "60" entry, so a stored goal not in the list, such as 45, shows as 60
    // minutes.
    int gci = 1;
    // Scans every entry without stopping; a stored goal of 90 leaves gci at 2.
    for (int i = 0; i < goalVals.length; i++) if (Integer.parseInt(goalVals[i]) == prefs.dailyGoal()) gci = i;
    // Copied into a final local so the picker lambda can capture it.
    final int selected = gci;
    final String[] goalLabels = new String[goalVals.length];
    for (int i = 0; i < goalVals.length; i++) goalLabels[i] = goalVals[i] + Ui.t(c, " minutes", " \u092e\u093f\u0928\u0947\u091f");
    study.addView(Ui.listRow(c, R.drawable.ic_flag, 0xFFE8912B,
      Ui.t(c, "Daily study goal", "\u0926\u0948\u0928\u093f\u0915 \u0932\u0915\u094d\u0937\u094d\u092f"), null,
      Ui.valueText(c, goalLabels[selected]), v ->
        Ui.pick(screen, Ui.t(c, "Daily study goal", "\u0926\u0948\u0928\u093f\u0915 \u0932\u0915\u094d\u0937\u094d\u092f"), goalLabels, selected, i -> {
          // Parses the chosen label's number back to minutes, so the label text and goalVals must
          // stay in step.
          prefs.setDailyGoal(Integer.parseInt(goalVals[i]));
          screen.go("settings");
        })));
    study.addView(Ui.divider(c));

    // Daily motivation on Home. On by default.
    study.addView(Ui.listRow(c, R.drawable.ic_quote, 0xFFE8912B,
      Ui.t(c, "Motivation on Home", "Home \u092e\u093e \u092a\u094d\u0930\u0947\u0930\u0923\u093e"),
      Ui.t(c, "A new study tip every day",
        "\u0939\u0930\u0947\u0915 \u0926\u093f\u0928 \u0928\u092f\u093e\u0901 \u0938\u0941\u091d\u093e\u0935"),
      sw(screen, sp.getBoolean("show_quote", true),
        new PinToggleListener(prefs, a, screen, 0)), null));
    layout.addView(study);

    // ---- Appearance ------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Appearance", "\u0926\u0947\u0916\u093e\u0935\u091f")));
    final LinearLayout look = Ui.card(c);

    final String[] theme = new String[]{
      Ui.t(c, "Same as phone", "\u092b\u094b\u0928 \u0905\u0928\u0941\u0938\u093e\u0930"),
      Ui.t(c, "Light", "\u0909\u091c\u094d\u092f\u093e\u0932\u094b"),
      Ui.t(c, "Dark", "\u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b")};
    // Indexes the labels straight by the stored "theme" int, so only 0 to 2 can be stored. The
    // picker takes its current choice from prefs.theme() instead.
    look.addView(Ui.listRow(c, R.drawable.ic_moon, 0xFF5B6B84,
      Ui.t(c, "Theme", "\u0925\u093f\u092e"), null, Ui.valueText(c, theme[sp.getInt("theme", 0)]),
      v -> Ui.pick(screen, Ui.t(c, "Theme", "\u0925\u093f\u092e"), theme, prefs.theme(), i -> {
        // Saves, then applies the theme to the activity, then reopens Settings so the page is
        // drawn in it.
        prefs.setTheme(i); a.applyTheme();
        screen.go("settings");
      })));

    look.addView(Ui.divider(c));
    // Non-premium users see the "Premium" subtitle. The value shown is the accent name at
    // prefs.accent(), and choosing is left to DialogClickListener kind 7.
    look.addView(Ui.listRow(c, R.drawable.ic_palette, Ui.accent(c),
      Ui.t(c, "Colour theme", "\u0930\u0919"),
      prefs.premium() ? null : Ui.t(c, "Premium", "\u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e"),
      Ui.valueText(c, Prefs.ACCENT_NAMES[prefs.accent()]),
      new DialogClickListener(screen, prefs, c, a, 7)));
    look.addView(Ui.divider(c));

    // Dark pages: darkens website pages in the dark theme. On by default.
    look.addView(Ui.listRow(c, R.drawable.ic_moon, 0xFF5B6B84,
      Ui.t(c, "Dark pages", "\u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b \u092a\u0947\u091c"),
      Ui.t(c, "Darken website pages in dark theme",
        "\u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b \u0925\u093f\u092e\u092e\u093e \u092a\u0947\u091c \u092a\u0928\u093f \u0905\u0901\u0927\u094d\u092f\u093e\u0930\u094b"),
      sw(screen, sp.getBoolean("dark_pages", true), (button, on) -> {
        // Re-applies the theme so pages pick up the change, without reopening Settings.
        prefs.setDarkPages(on); a.applyTheme();
      }), null));
    look.addView(Ui.divider(c));

    final String[] langs = new String[]{"English", "\u0928\u0947\u092a\u093e\u0932\u0940"};
    // Any language other than "ne" shows as English.
    int lk = "ne".equals(prefs.lang()) ? 1 : 0;
    look.addView(Ui.listRow(c, R.drawable.ic_globe, 0xFF3D7BD9,
      Ui.t(c, "App language", "\u090f\u092a\u0915\u094b \u092d\u093e\u0937\u093e"), null, Ui.valueText(c, langs[lk]),
      v -> Ui.pick(screen, Ui.t(c, "App language", "\u090f\u092a\u0915\u094b \u092d\u093e\u0937\u093e"), langs, lk, i -> {
        // Writes the language code for the picked index, re-applies, then reopens Settings so
        // every label is rebuilt in the new language.
        prefs.setLang(i == 1 ? "ne" : "en"); a.applyTheme();
        screen.go("settings");
      })));
    look.addView(Ui.divider(c));

    // Text size: four steps, shown by name rather than as a percentage.
    final String[] sizes = new String[]{
      Ui.t(c, "Small", "\u0938\u093e\u0928\u094b"),
      Ui.t(c, "Default", "\u0938\u093e\u092e\u093e\u0928\u094d\u092f"),
      Ui.t(c, "Large", "\u0920\u0942\u0932\u094b"),
      Ui.t(c, "Extra large", "\u0927\u0947\u0930\u0948 \u0920\u0942\u0932\u094b")};
    final String sizeTitle = Ui.t(c, "Text size", "\u0905\u0915\u094d\u0937\u0930\u0915\u094b \u0938\u093e\u0907\u091c");
    // Text size is stored as a percentage with 100 as the default.
    final int zoom = sp.getInt("text_zoom", 100);
    // Bands the percentage into a name: up to 90 is Small, up to 100 Default, up to 115 Large, and
    // above that Extra large. For example, 95 shows Default and 130 shows Extra large.
    final String cur = zoom <= 90 ? sizes[0]
      : zoom <= 100 ? sizes[1]
      : zoom <= 115 ? sizes[2] : sizes[3];
    // The row opens the text size page, with its live preview and slider.
    look.addView(Ui.listRow(c, R.drawable.ic_text, 0xFF3D7BD9,
      sizeTitle, null, Ui.valueText(c, cur), new PayQrClick(11, screen)));
    look.addView(Ui.divider(c));

    // A flag only: saved on toggle with no hook and no reopen.
    look.addView(Ui.listRow(c, R.drawable.ic_spark, 0xFF8E5BD6,
      Ui.t(c, "Reduce motion", "\u0915\u092e \u090f\u0928\u093f\u092e\u0947\u0938\u0928"),
      Ui.t(c, "Fewer animations, calmer screens",
        "\u0915\u092e \u090f\u0928\u093f\u092e\u0947\u0938\u0928, \u0936\u093e\u0928\u094d\u0924 \u0938\u094d\u0915\u094d\u0930\u093f\u0928"),
      sw(screen, sp.getBoolean("reduce_motion", false), new PrefSwitchListener(prefs, 0)), null));
    look.addView(Ui.divider(c));
    // Same plain flag handling as Reduce motion.
    look.addView(Ui.listRow(c, R.drawable.ic_vibration, 0xFF8E5BD6,
      Ui.t(c, "Vibration feedback", "\u092d\u093e\u0907\u092c\u094d\u0930\u0947\u0938\u0928"),
      Ui.t(c, "A soft tap feel on buttons",
        "\u092c\u091f\u0928\u092e\u093e \u0939\u0932\u094d\u0915\u093e \u092d\u093e\u0907\u092c\u094d\u0930\u0947\u0938\u0928"),
      sw(screen, sp.getBoolean("haptics", true), new PrefSwitchListener(prefs, 1)), null));
    layout.addView(look);

    // ---- Data ------------------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Data", "\u0921\u093e\u091f\u093e")));
    final LinearLayout data = Ui.card(c);
    // Data saver: no pictures on mobile data.
    data.addView(Ui.listRow(c, R.drawable.ic_speed, 0xFF16A37A,
      Ui.t(c, "Data saver", "\u0921\u093e\u091f\u093e \u092c\u091a\u0924"),
      Ui.t(c, "Don't load pictures on mobile data",
        "\u092b\u094b\u091f\u094b \u0932\u094b\u0921 \u0928\u0917\u0930\u094d\u0928\u0947, \u0921\u093e\u091f\u093e \u092c\u091a\u093e\u0909\u0928\u0947"),
      sw(screen, prefs.dataSaver(), new SettingToggleListener(prefs, a, 1)), null));
    data.addView(Ui.divider(c));
    // Automatic update checks. On by default.
    data.addView(Ui.listRow(c, R.drawable.ic_update, 0xFF16A37A,
      Ui.t(c, "Check for updates automatically",
        "\u0905\u092a\u0921\u0947\u091f \u0906\u092b\u0948\u0902 \u091c\u093e\u0901\u091a\u094d\u0928\u0947"),
      Ui.t(c, "Tells you when a new version is ready",
        "\u0928\u092f\u093e\u0901 \u0938\u0902\u0938\u094d\u0915\u0930\u0923 \u0906\u090f\u092e\u093e \u092c\u0924\u093e\u0909\u0901\u091b"),
      sw(screen, sp.getBoolean("auto_update", true), new PrefSwitchListener(prefs, 2)), null));
    data.addView(Ui.divider(c));
    data.addView(Ui.listRow(c, R.drawable.ic_delete, 0xFF16A37A,
      Ui.t(c, "Clear cache", "\u0915\u094d\u092f\u093e\u0938 \u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
      Ui.t(c, "Frees space. You stay signed in.",
        "\u0920\u093e\u0909\u0901 \u0916\u093e\u0932\u0940 \u0939\u0941\u0928\u094d\u091b, \u0932\u0917\u0907\u0928 \u0930\u0939\u0928\u094d\u091b\u0964"),
      null, v -> { a.clearCache();
        Ui.snack(a, Ui.t(a, "Cache cleared", "क्यास मेटियो")); }));
    layout.addView(data);

    // ---- Privacy & Trust -------------------------------------------------
    layout.addView(Ui.sectionLabel(c, Ui.t(c, "Privacy", "\u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e")));
    final LinearLayout trust = Ui.card(c);

    // Hands the activity to the privacy dialog (ActionClickListener kind 9) rather than navigating through the screen.
    trust.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFF26436B,
      Ui.t(c, "How FEEN protects you",
        "FEEN \u0932\u0947 \u0915\u0938\u0930\u0940 \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0917\u0930\u094d\u091b"), null,
      null, new ActionClickListener(9, c)));
    trust.addView(Ui.divider(c));

    // Colours the row with the danger colour; the row itself calls Lifecycle.signOutAndClear
    // directly, without a confirmation in this code.
    trust.addView(Ui.listRow(c, R.drawable.ic_logout, ContextCompat.getColor(c, R.color.danger),
      Ui.t(c, "Sign out and clear data",
        "\u0938\u093e\u0907\u0928 \u0906\u0909\u091f \u0930 \u0921\u093e\u091f\u093e \u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
      Ui.t(c, "Removes sign-in and cached pages from this phone",
        "\u092f\u094b \u092b\u094b\u0928\u092c\u093e\u091f \u0932\u0917\u0907\u0928 \u0930 \u0915\u094d\u092f\u093e\u0938 \u0939\u091f\u093e\u0909\u0901\u091b"),
      null, v -> Lifecycle.signOutAndClear(a)));
    layout.addView(trust);
  }

  /** A round dot: filled with the given colour (the raised surface when 0), with a thicker ring when current. */
  public static void styleDot(MainActivity a, View v, int fill, boolean current) {
    // Builds a new drawable each call, so dots never share state.
    GradientDrawable sh = new GradientDrawable();
    sh.setShape(GradientDrawable.OVAL);
    // A fill of 0 stands for "no colour given" and falls back to the raised surface, which means
    // fully transparent black cannot be asked for.
    sh.setColor(fill != 0 ? fill
      : ContextCompat.getColor(a, R.color.surface_raised));
    // The current dot gets a 3dp ring in the on-surface colour; the others get a 1dp ring in the
    // divider colour.
    sh.setStroke(Ui.dp(a, current ? 3.0F : 1.0F), ContextCompat.getColor(a, current ? R.color.on_surface : R.color.divider));
    // Replaces any background the view already had.
    v.setBackground(sh);
  }

    /*
     * Builds the content of several in-app pages by adding views to a container the caller supplies: a
     * text-size picker with a live preview, a guide for setting up two-step sign-in, and a per-subject
     * homework donut card. Each page method takes the current screen and a container, appends its
     * views in order, and wires listeners that save preferences, start intents, or move between pages
     * through the screen's push and pop. The class is abstract and holds only static helpers, so it
     * keeps no state between calls. The two builder methods read saved settings through the screen's
     * prefs.
     */


    /**
     * Builds a switch with its thumb icon untinted. The caller's listener is wrapped so that
     * passing null is allowed: the switch still toggles but nothing is notified.
     */
    public static MaterialSwitch sw(Screen s, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        MaterialSwitch switchView = new MaterialSwitch(s.c);
        switchView.setChecked(checked);
        switchView.setThumbIconTintList(null);
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            if (listener != null) listener.onCheckedChanged(button, isChecked);
        });
        return switchView;
    }

    public static void textSize(Screen s, LinearLayout c) {
        MainActivity a = s.c;
        s.subHeader(c, Ui.t(a, "Text size", "अक्षरको साइज"),
                Ui.t(a, "Slide to choose. The preview changes as you go.",
                        "स्लाइड गरेर छान्नुहोस्, तुरुन्तै देखिन्छ।"));
        // These three arrays run in parallel on one index. The zoom is what gets saved, the scale
        // resizes the preview, and the label names the choice.
        int[] zooms = {90, 100, 115, 130};
        float[] scales = {0.92f, 1.0f, 1.1f, 1.2f};
        String[] labels = {Ui.t(a, "Small", "सानो"), Ui.t(a, "Default", "सामान्य"),
                Ui.t(a, "Large", "ठूलो"), Ui.t(a, "Extra large", "धेरै ठूलो")};
        Prefs prefs = s.prefs;
        int saved = ((SharedPreferences) prefs.sp).getInt("text_zoom", 100);
        // Rounds a saved zoom up to the nearest choice and clamps anything larger, so odd stored
        // values still land on a valid index. For example, 105 gives 2 (Large), 80 gives 0, and
        // 200 gives 3.
        int idx = saved <= 90 ? 0 : saved <= 100 ? 1 : saved <= 115 ? 2 : 3;

        // Live preview card
        LinearLayout prev = Ui.card(a);
        prev.setPadding(Ui.dp(a, 18), Ui.dp(a, 18), Ui.dp(a, 18), Ui.dp(a, 18));
        MarkText pLbl = Ui.textC(a, "SEE SCIENCE", 11f, Ui.accentText(a), 700);
        MarkText pH   = Ui.text(a, Ui.t(a, "Newton's laws of motion", "न्युटनका गतिका नियम"),
                20f, R.color.on_surface, 800);
        MarkText pB   = Ui.text(a, Ui.t(a,
                "A body stays at rest or keeps moving in a straight line unless a force acts on it. " +
                        "This is the first law, also called the law of inertia.",
                "कुनै बलले असर नगरेसम्म वस्तु स्थिर रहन्छ वा सीधा रेखामा चलिरहन्छ। " +
                        "यो पहिलो नियम हो, जसलाई जडत्वको नियम पनि भनिन्छ।"),
                15f, R.color.on_surface_muted, 400);
        prev.addView(pLbl); prev.addView(pH, Ui.mlp(a, 6)); prev.addView(pB, Ui.mlp(a, 8));
        c.addView(prev, Ui.mlp(a, 20));
        TextView demo = Ui.textC(a, labels[idx], 15f, Ui.accentText(a), 700);
        demo.setGravity(Gravity.CENTER);
        c.addView(demo, Ui.mlp(a, 22));

        // Labeled slider: small A <--slider--> large A. A tick lands on each choice.
        LinearLayout ctrl = Ui.row(a);
        MarkText smallA = Ui.text(a, "A", 14f, R.color.on_surface_muted, 700);
        ctrl.addView(smallA);
        Slider slider = new Slider(a);
        slider.setValueFrom(0);
        // The range runs from 0 to 3 with a step of 1, so the slider value is always a whole index
        // into the three arrays.
        slider.setValueTo(labels.length - 1);
        slider.setStepSize(1);
        slider.setValue(idx);
        // The floating value label is hidden because the centered demo text already names the
        // choice.
        slider.setLabelBehavior(LabelFormatter.LABEL_GONE);
        slider.setThumbTintList(ColorStateList.valueOf(Ui.accent(a)));
        slider.setTrackActiveTintList(ColorStateList.valueOf(Ui.accent(a)));
        slider.setTrackInactiveTintList(ColorStateList.valueOf(
                ContextCompat.getColor(a, R.color.divider)));
        slider.setTickActiveTintList(ColorStateList.valueOf(0x66FFFFFF));
        // A width of 0 with weight 1 makes the slider fill the space between the small and large
        // A.
        ctrl.addView(slider, new LinearLayout.LayoutParams(0, -2, 1f));
        MarkText bigA = Ui.text(a, "A", 24f, R.color.on_surface_muted, 700);
        ctrl.addView(bigA);
        LinearLayout sliderCard = Ui.card(a);
        sliderCard.setPadding(Ui.dp(a, 16), Ui.dp(a, 8), Ui.dp(a, 16), Ui.dp(a, 8));
        sliderCard.addView(ctrl);
        c.addView(sliderCard, Ui.mlp(a, 10));

        // Preview repaints the instant the slider moves; the size is only saved on lift.
        Runnable paint = () -> {
            // The cast cannot drop a fraction because the step size of 1 keeps the value whole.
            int i = (int) slider.getValue();
            float f = scales[i];
            // The base sizes match those used when the views were created, so the preview scales
            // from the same starting point. For example, Large (1.1) makes the heading 22 and the
            // body 16.5.
            pH.setTextSize(20f * f); pB.setTextSize(15f * f);
            pLbl.setTextSize(11f * f); demo.setTextSize(15f * f);
            demo.setText(labels[i]);
        };
        // Runs once up front so the preview already reflects the saved size before the user
        // touches the slider.
        paint.run();
        Slider.OnSliderTouchListener letGo = new Slider.OnSliderTouchListener() {
            @Override public void onStartTrackingTouch(Slider sl) { }
            @Override public void onStopTrackingTouch(Slider sl) {
                // Stores the zoom percentage, not the scale. For example, index 2 saves 115, which
                // the read above maps back to index 2 next time.
                ((SharedPreferences) prefs.sp).edit().putInt("text_zoom", zooms[(int) sl.getValue()]).apply();
                s.c.applyUiScale();
                Toast.makeText(s.c, "Saved", Toast.LENGTH_SHORT).show();
            }
        };
        // This listener fires on every value change, so the preview follows the thumb while it
        // drags. Saving waits for the touch listener.
        slider.addOnChangeListener((sl, value, fromUser) -> paint.run());
        slider.addOnSliderTouchListener(letGo);

        MarkText note = Ui.text(a, Ui.t(a, "Applies to the app's screens and to pages opened inside the app.",
                        "एपका स्क्रिन र भित्र खोलिने पेज दुवैमा लागू हुन्छ।"),
                12.5f, R.color.on_surface_muted, 400);
        note.setGravity(Gravity.CENTER);
        c.addView(note, Ui.mlp(a, 14));
    }

    public static void twoFa(Screen s, LinearLayout c) {
        MainActivity a = s.c;
        s.subHeader(c, Ui.t(a, "Two-step sign-in", "दुई चरणको लगइन"),
                Ui.t(a, "Even if someone learns your password, they can't sign in without your phone.",
                        "कसैले पासवर्ड थाहा पाए पनि तपाईंको फोन बिना लगइन गर्न सक्दैन।"));

        LinearLayout card = Ui.card(a);
        // Each row holds the step number, its title, and its detail text, in that order.
        String[][] steps = {
                {"1", Ui.t(a, "Install an authenticator app", "Authenticator एप इन्स्टल गर्नुहोस्"),
                        Ui.t(a, "Google Authenticator or Microsoft Authenticator (free).",
                                "Google Authenticator वा Microsoft Authenticator (निःशुल्क)।")},
                {"2", Ui.t(a, "Open Account & security", "Account & security खोल्नुहोस्"),
                        Ui.t(a, "Sign in, then tap \"Set up two-step sign-in\".",
                                "लगइन गरेर \"Set up two-step sign-in\" थिच्नुहोस्।")},
                {"3", Ui.t(a, "Scan the QR code", "QR कोड स्क्यान गर्नुहोस्"),
                        Ui.t(a, "In the authenticator app tap +, then scan. Type the 6-digit code to confirm.",
                                "Authenticator मा + थिचेर स्क्यान गर्नुहोस्, ६ अंकको कोड हाल्नुहोस्।")},
                {"4", Ui.t(a, "Save your 8 backup codes", "८ वटा backup code सुरक्षित राख्नुहोस्"),
                        Ui.t(a, "Write them in your notebook. Each works once if you lose your phone.",
                                "कापीमा लेख्नुहोस्। फोन हराए एक पटक काम लाग्छ।")},
        };
        for (int i = 0; i < steps.length; i++) {
            LinearLayout row = Ui.row(a);
            row.setGravity(Gravity.TOP);
            row.setPadding(Ui.dp(a, 14), Ui.dp(a, 14), Ui.dp(a, 14), Ui.dp(a, 14));
            // The number sits on an accent-colored circle. When accent() is 0 the text uses the
            // dark color instead of white, presumably to keep contrast against that fill.
            MarkText num = Ui.textC(a, steps[i][0], 15f,
                    s.prefs.accent() == 0 ? ContextCompat.getColor(a, R.color.navy_dark) : 0xffffffff, 800);
            num.setGravity(Gravity.CENTER);
            // A radius of 15dp is half the 30dp box the number is given, so the background is
            // drawn as a circle.
            num.setBackground(Ui.rounded(Ui.accent(a), Ui.dp(a, 15)));
            row.addView(num, new LinearLayout.LayoutParams(Ui.dp(a, 30), Ui.dp(a, 30)));
            ViewGroup tx = Ui.column(a);
            tx.addView(Ui.text(a, steps[i][1], 15.5f, R.color.on_surface, 700));
            tx.addView(Ui.text(a, steps[i][2], 13.5f, R.color.on_surface_muted, 400), Ui.mlp(a, 2));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            lp.leftMargin = Ui.dp(a, 14);
            row.addView(tx, lp);
            card.addView(row);
            // Dividers go only between rows, so none follows the last step.
            if (i < steps.length - 1) card.addView(Ui.divider(a));
        }
        c.addView(card, Ui.mlp(a, 20));

        View get = Ui.button(a, Ui.t(a, "Get Google Authenticator", "Google Authenticator लिनुहोस्"), false);
        // Opens the store listing through safeStart and then pops this page, so returning to the
        // app lands on the previous screen.
        get.setOnClickListener(v -> { a.safeStart(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2"))); s.pop(); });
        c.addView(get, Ui.mlp(a, 18));
        View go2fa = Ui.button(a, Ui.t(a, "Open Account & security", "Account & security खोल्नुहोस्"), true);
        // Pushes the next page under the same title. That page's content comes from twofaa.
        go2fa.setOnClickListener(v -> s.push("Two-step sign-in", Pages::twofaa));
        c.addView(go2fa, Ui.mlp(a, 10));
    }

    /**
     * The two-step guide's last page: two-step sign-in is set up on the website's Account &
     * security page, which this opens.
     */
    public static void twofaa(Screen s, LinearLayout c) {
        MainActivity a = s.c;
        s.subHeader(c, Ui.t(a, "Account & security", "Account & security"),
                Ui.t(a, "Sign in on the website, then tap \"Set up two-step sign-in\".",
                        "वेबसाइटमा लगइन गरेर \"Set up two-step sign-in\" थिच्नुहोस्।"));
        View open = Ui.button(a, Ui.t(a, "Open Account & security", "Account & security खोल्नुहोस्"), true);
        open.setOnClickListener(v -> a.openWebDirect("https://school.example/account/security"));
        c.addView(open, Ui.mlp(a, 18));
    }

    /** The "Work finished each week" card: the done share of each week's homework and assignments. */
    public static LinearLayout weeklyCard(MainActivity c, JSONArray weekly, ChartView.Tap tap) {
        float[] done2 = new float[weekly.length()];
        String[] v = new String[weekly.length()];
        for (int i2 = 0; i2 < weekly.length(); i2++) {
            JSONObject w = weekly.optJSONObject(i2);
            int total = w.optInt("total");
            // The done share is turned into a percentage, and a week with zero total gives 0
            // instead of dividing by zero. For example, done 3 of total 4 gives 75.
            done2[i2] = total > 0 ? w.optInt("done") * 100.0F / total : 0.0F;
            String ws = w.optString("week_start");
            // A value in yyyy-MM-dd form is relabelled dd/MM using fixed character positions.
            // Anything shorter than ten characters gets an empty label.
            v[i2] = ws.length() >= 10 ? ws.substring(8, 10) + "/" + ws.substring(5, 7) : "";
        }
        LinearLayout l = chartCard(c, Ui.t(c, "Work finished each week", "हरेक हप्ता सकिएको काम"), Ui.t(c, "% of homework and assignments done", "गृहकार्य र असाइनमेन्ट सकिएको %"));
        ChartView chartView = new ChartView(c, 2, done2, new int[]{Ui.accent(c)}, v, 100.0F);
        chartView.tap = tap;
        l.addView(chartView, new LinearLayout.LayoutParams(-1, Ui.dp(c, 150.0F)));
        return l;
    }

    public static LinearLayout workDonut(MainActivity a, JSONObject w, String subj, String subjKey,
                                         BiConsumer<String, String> openSubj) {
        LinearLayout c = Ui.card(a);
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        c.setPadding(Ui.dp(a, 12), Ui.dp(a, 14), Ui.dp(a, 12), Ui.dp(a, 14));
        TextView sh = Ui.text(a, subj, 15f, R.color.on_surface, 700);
        sh.setSingleLine(true);
        c.addView(sh);
        // A null object gives all zeros, and optInt also returns 0 for any key that is absent, so
        // partial data still draws.
        int onTime = w != null ? w.optInt("on_time") : 0, late = w != null ? w.optInt("late") : 0,
                missing = w != null ? w.optInt("missing") : 0, pending = w != null ? w.optInt("pending") : 0;
        // Late work counts as done, and the total also includes missing and pending. For example,
        // 6 on time, 2 late, 1 missing and 1 pending gives 8 done out of 10.
        int done = onTime + late, totalHw = done + missing + pending;
        ChartView donut = new ChartView(a, 1,
                new float[]{onTime, late, missing, pending},
                new int[]{0xff16a37a, 0xffe8912b, 0xffd25b3e, 0xff8ea0ba}, null, 0);
        // With the numbers above the center reads 60%. A total of 0 shows a dash instead of
        // dividing by zero.
        donut.setCenter(totalHw > 0 ? Math.round(onTime * 100f / totalHw) + "%" : "–",
                Ui.t(a, "on time", "समयमै"));
        // The key order matches the value and color order passed to the chart, so slice index i
        // maps to the status at keys[i].
        String[] keys = {"on_time", "late", "missing", "pending"};
        // Tapping a slice opens the subject filtered to that status.
        donut.tap = i -> openSubj.accept(subjKey, keys[i]);
        c.addView(donut, new LinearLayout.LayoutParams(Ui.dp(a, 120), Ui.dp(a, 120)));
        // With the example numbers the caption reads "8/10 done · 1 missing" and uses the danger
        // color because missing is above 0.
        MarkText cap = Ui.text(a, done + "/" + totalHw + Ui.t(a, " done", " सकिएको")
                + (missing > 0 ? " · " + missing + Ui.t(a, " missing", " नगरेको") : ""),
                12f, missing > 0 ? R.color.danger : R.color.on_surface_muted, 600);
        cap.setGravity(Gravity.CENTER);
        c.addView(cap, Ui.mlp(a, 8));
        // A tap anywhere else on the card opens the subject with a null status, which means no
        // status filter.
        c.setOnClickListener(v -> openSubj.accept(subjKey, null));
        return c;
    }
}
