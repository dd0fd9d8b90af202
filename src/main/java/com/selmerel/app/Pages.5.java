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
package com.selmerel.app;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.thefeenclasses.app.R;
import java.util.Calendar;

public abstract class Pages {
    /**
     * Extra sub-screen keys accepted by handles as its last check; matching uses equals, so keys
     * must match exactly, case included.
     */
    public static final String[] NAMES = {"settings", "textsize", "twofa",
            "notes", "focus", "exam", "planner", "insights", "premium",
            "security", "achievements", "progress", "reminders",
            "calculator", "gpa", "games", "formulas", "gamehistory"};

    /** Focus timer page state - kept static so the countdown survives a
        page rebuild. */
    public static CountDownTimer focusTimer;
    /**
     * Remaining milliseconds of the current session, or -1 when there is none; focus treats any
     * value of zero or less as no saved progress and uses the full session length.
     */
    public static long focusLeftMs = -1;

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
        SharedPreferences sp = p.sp;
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
        // The Custom chip hands the choice to focusCustomDialog; the callback it passes rebuilds
        // this page once a length is chosen.
        cus.setOnClickListener(v -> focusCustomDialog(s.c, s.prefs, () -> s.openSub("focus")));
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
        btn.setOnClickListener(v -> {
            Feedback.tap(a);
            if (focusTimer != null) {
                focusTimer.cancel();
                focusTimer = null;
                btn.setText(focusLeftMs > 0 ? Ui.t(a, "Resume", "\u092b\u0947\u0930\u093f \u0938\u0941\u0930\u0941")
                        : Ui.t(a, "Start focus", "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
                return;
            }
            long start = focusLeftMs > 0 ? focusLeftMs : totalMs;
            // Ticks arrive about once per second; each writes the static focusLeftMs so a rebuilt
            // page, or a pause, picks up the latest remaining time.
            focusTimer = new CountDownTimer(start, 1000) {
                @Override
                public void onTick(long ms) {
                    focusLeftMs = ms;
                    big.setText(fmt(ms));
                    ring.setProgress((int) (ms * 1000 / totalMs));
                }

                @Override
                public void onFinish() {
                    focusTimer = null;
                    focusLeftMs = -1;
                    boolean earned = p.recordFocus(p.focusMinutes());
                    Feedback.success(a);
                    Ui.sheetResult(a,
                            Ui.t(a, "Focus session done!", "\u092b\u094b\u0915\u0938 \u0938\u0924\u094d\u0930 \u0938\u092e\u094d\u092a\u0928\u094d\u0928!"),
                            Ui.t(a, "Nice work", "\u0930\u093e\u092e\u094d\u0930\u094b \u0915\u093e\u092e") + (earned ? "\n\n\u2726 Streak saved today - keep it going."
                                            : ""),
                            Ui.t(a, "Back to timer", "\u091f\u093e\u0907\u092e\u0930\u092e\u093e \u092b\u0930\u094d\u0915\u0928\u0941\u0939\u094b\u0938\u094d"),
                            () -> s.openSub("focus"));
                }
            }.start();
            btn.setText(Ui.t(a, "Pause", "\u0930\u094b\u0915\u094d\u0928\u0941\u0939\u094b\u0938\u094d"));
        });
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

}
