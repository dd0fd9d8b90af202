/*
 * Builds the scrollable home page into a caller-supplied column and keeps its row of recent posts
 * current. build() runs only for the "root" route and hands off early when Ui.applies(me) accepts
 * the profile. Otherwise it appends, in order: header, greeting, progress card, role panel, an
 * optional planner card, quick actions, a tools grid, the posts row, a chat card and a footer. The
 * profile JSON from a.me() and the prefs store drive what appears. The posts row is held in a
 * field so fillPosts can repopulate it, first from cache during build and again after onShown
 * refreshes the feed.
 */
package com.selmerel.app;

import android.content.Context;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.thefeenclasses.app.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/** Home screen: header, goal card, role stats, planner, quick actions, tools grid, latest posts. */
public final class HomeScreen extends Screen {
    public HomeScreen(MainActivity a) { super(a); }

    /**
     * Each row is a pair of one tip in two languages, handed together to Ui.t. The progress card
     * picks one row per calendar day.
     */
    public static final String[][] QUOTES = {
            {"Small daily progress beats last-minute cramming.", "हरेक दिनको सानो प्रगति अन्तिम घडीको घोकाइभन्दा राम्रो।"},
            {"Ask the question. Every doubt cleared is a mark earned.", "प्रश्न सोध्नुहोस्। हरेक doubt हटाउनु एउटा अंक कमाउनु हो।"},
            {"Revise today's class today. Future you will thank you.", "आजको कक्षा आजै दोहोर्याउनुहोस्।"},
            {"Focus for 25 minutes. Then rest for 5. Repeat.", "२५ मिनेट ध्यान, ५ मिनेट आराम। फेरि दोहोर्याउनुहोस्।"},
            {"Mistakes in practice mean fewer mistakes in the exam.", "अभ्यासमा गल्ती, परीक्षामा कम गल्ती।"},
            {"A+ is built one chapter at a time.", "A+ एक एक पाठ गर्दै बनिन्छ।"},
            {"Consistency is your superpower.", "निरन्तरता नै तपाईंको शक्ति हो।"},
            {"Write it in your own words. That is when you truly learn it.", "आफ्नै शब्दमा लेख्दा मात्र साँच्चै सिकिन्छ।"},
            {"Sleep well, study smart, show up every day.", "राम्रो निद्रा, बुद्धिमानीपूर्वक पढाइ, हरेक दिन उपस्थिति।"},
            {"One more practice question than yesterday.", "हिजोभन्दा एउटा प्रश्न बढी अभ्यास।"},
    };

    /**
     * Assigned during build and reused by fillPosts. It stays null until build has run the full
     * layout, meaning the route was "root" and Ui.applies returned false.
     */
    public LinearLayout postsRow;

    @Override
    public final void build(String route, LinearLayout content) {
        // Any route other than "root" leaves content untouched.
        if (!"root".equals(route)) return;
        MainActivity a = this.a;
        JSONObject me = a.me();

        // When Ui.applies accepts the profile, Ui.build fills the page instead and none of the
        // layout below is added.
        if (Ui.applies(me)) {
            Ui.build(this, content, me);
            return;
        }
        MainActivity c = this.c;
        // header: brand mark and name, bell, avatar circle
        LinearLayout header = Ui.row(c);
        LinearLayout centerH = Ui.row(c);
        centerH.addView(Ui.markTile(c, 36));
        LinearLayout titleC = Ui.column(c);
        TextView brand = Ui.textC(c, "LUMA", 19, ContextCompat.getColor(c, R.color.on_surface), 800);
        brand.setLetterSpacing(0.06f);
        titleC.addView(brand);
        TextView subG = Ui.textC(c, "LEARN UNITE MASTER ACHIEVE", 8.5f, Ui.accentText(c), 700);
        subG.setLetterSpacing(0.14f);
        titleC.addView(subG);
        centerH.addView(titleC, Ui.wlp(c, 10));
        // Width 0 with weight 1 lets the title block take all leftover width, which pushes the
        // bell and avatar to the end of the row.
        header.addView(centerH, new LinearLayout.LayoutParams(0, -2, 1f));

        // bell, with a dot when there are unread messages
        FrameLayout bellWrap = new FrameLayout(c);
        bellWrap.addView(Ui.iconButton(c, R.drawable.ic_bell, v -> navigate(Route.MESSAGES)));
        // The dot appears only for a positive unread_messages count. A missing key reads as 0, so
        // no dot shows.
        if (me != null && me.optInt("unread_messages") > 0) {
            View dot = new View(c);
            // A radius of 5dp on a 10dp square makes the dot a full circle.
            dot.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.danger), Ui.dp(c, 5)));
            FrameLayout.LayoutParams dotLp =
                    new FrameLayout.LayoutParams(Ui.dp(c, 10), Ui.dp(c, 10), Gravity.END | Gravity.TOP);
            dotLp.setMargins(0, Ui.dp(c, 8), Ui.dp(c, 9), 0);
            bellWrap.addView(dot, dotLp);
        }
        header.addView(bellWrap);
        LinearLayout.LayoutParams avLp = new LinearLayout.LayoutParams(Ui.dp(c, 44), Ui.dp(c, 44));
        avLp.leftMargin = Ui.dp(c, 10);
        String nm = me != null ? me.optString("name", "") : "";
        // Shows the uppercased first character of the name, or empty text when there is no name. A
        // 22dp radius on the 44dp box below gives a circle.
        TextView av = Ui.textC(c, nm.isEmpty() ? "" : nm.substring(0, 1).toUpperCase(), 17, Color.WHITE, 800);
        av.setGravity(Gravity.CENTER);
        av.setBackground(Ui.gradient(
                new int[]{ContextCompat.getColor(c, R.color.navy), 0xFF3B6AA8}, Ui.dp(c, 22),
                GradientDrawable.Orientation.TL_BR));
        View avatarView = av;
        // An empty name covers both a null profile and a profile without a name. The letter view
        // is cleared and replaced by a person badge that opens the auth route.
        if (nm.isEmpty()) { // signed out: person icon, goes to auth
            av.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            av.setText("");
            av.setBackground(null);
            avatarView = Ui.badge(c, R.drawable.ic_person, ContextCompat.getColor(c, R.color.navy), Color.WHITE, 44);
            avatarView.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.navy), Ui.dp(c, 22)));
            avatarView.setOnClickListener(v -> navigate(Route.AUTH));
            avatarView.setOnTouchListener(Ui.PRESS);
        } else {
            String photo = me != null ? me.optString("avatar_png_url") : "";
            // A missing avatar URL, or the literal text "null", keeps the letter circle. Either
            // way, a tap on the avatar opens the MORE route.
            if (photo.isEmpty() || "null".equals(photo)) {
                avatarView.setOnClickListener(v -> navigate(Route.MORE));
                avatarView.setOnTouchListener(Ui.PRESS);
            } else { // profile photo
                ImageView pv = new ImageView(c);
                avatarView = pv;
                pv.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface), Ui.dp(c, 22)));
                // Clipping to the outline keeps the loaded photo inside the rounded background.
                pv.setClipToOutline(true);
                Net.image(c, photo, pv, Ui.dp(c, 44));
                avatarView.setOnClickListener(v -> navigate(Route.MORE));
                avatarView.setOnTouchListener(Ui.PRESS);
            }
        }
        header.addView(avatarView, avLp);
        content.addView(header, Ui.mlp(c, 6));

        // greeting
        String first = me != null ? me.optString("name").split(" ")[0] : "";
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Before 12:00 gives morning, 12:00 to 16:59 gives afternoon, and 17:00 onward gives
        // evening, all by device-local hour.
        String greet = hour < 12 ? Ui.t(c, "Good morning", "शुभ प्रभात")
                : hour < 17 ? Ui.t(c, "Good afternoon", "शुभ दिउँसो") : Ui.t(c, "Good evening", "शुभ साँझ");
        content.addView(Ui.text(c, greet + (first.isEmpty() ? "" : ","), 15, R.color.on_surface_muted, 600),
                Ui.mlp(c, 22));
        content.addView(Ui.text(c, first.isEmpty() ? Ui.t(c, "Ready to learn?", "पढ्न तयार?") : first,
                30, R.color.on_surface, 800), Ui.mlp(c, 2));

        // today's progress: gradient card with goal ring, streak and exam countdown
        LinearLayout card = Ui.row(c);
        card.setBackground(Ui.gradient(new int[]{0xFF0E1A2E, 0xFF1A2D48, 0xFF2A4C7A}, Ui.dp(c, 26),
                GradientDrawable.Orientation.TL_BR));
        card.setElevation(Ui.dp(c, 3));
        card.setPadding(Ui.dp(c, 18), Ui.dp(c, 18), Ui.dp(c, 18), Ui.dp(c, 18));
        Prefs p = prefs;
        // The goal is floored at 10 minutes, so a stored goal of 0 still gives a usable ring
        // maximum.
        int goal = Math.max(10, p.dailyGoal());
        int mins = p.minutesOn(System.currentTimeMillis());
        final int goalMin = goal;
        final int doneNow = mins;
        FrameLayout ring = new FrameLayout(c);
        CircularProgressIndicator wheel = new CircularProgressIndicator(c);
        wheel.setIndicatorSize(Ui.dp(c, 84));
        wheel.setTrackThickness(Ui.dp(c, 8));
        wheel.setTrackCornerRadius(Ui.dp(c, 4));
        wheel.setIndicatorColor(Ui.accent(c));
        wheel.setTrackColor(0x33FFFFFF);
        // This temporary maximum is replaced inside the posted runnable below.
        wheel.setMax(100);
        ring.addView(wheel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        LinearLayout center = Ui.column(c);
        center.setGravity(Gravity.CENTER);
        TextView minsTv = Ui.textC(c, String.valueOf(mins), 22, Color.WHITE, 800);
        minsTv.setGravity(Gravity.CENTER);
        center.addView(minsTv);
        TextView goalTv = Ui.textC(c, "/" + goal + Ui.t(c, " min", " मि."), 10.5f, 0xFFB8C4D8, 600);
        goalTv.setGravity(Gravity.CENTER);
        goalTv.setSingleLine(true);
        center.addView(goalTv);
        ring.addView(center, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        card.addView(ring, new LinearLayout.LayoutParams(Ui.dp(c, 88), Ui.dp(c, 88)));
        // Posted so it runs after build returns. Max and progress are both scaled by 10 to give
        // the animation finer steps. Example: a goal of 30 and 12 minutes done gives max 300,
        // animating 0 to 120 over 700ms, which is 40%. ProgressBar clamps progress above max, so
        // finishing beyond the goal shows a full ring.
        wheel.post(() -> {
            wheel.setMax(goalMin * 10);
            ValueAnimator anim = ValueAnimator.ofInt(0, doneNow * 10);
            anim.setDuration(700);
            anim.addUpdateListener(x -> wheel.setProgress((int) x.getAnimatedValue()));
            anim.start();
        });

        LinearLayout right = Ui.column(c);
        int streak = p.streak();
        // A streak of 0 or less shows the start prompt instead of a count.
        right.addView(Ui.textC(c, streak > 0
                ? streak + Ui.t(c, "-day streak", " दिन लगातार") : Ui.t(c, "Start your streak today", "आजै streak सुरु गर्नुहोस्"),
                16, 0xFFFFFFFF, 700));
        String examLabel;
        SharedPreferences sp = (SharedPreferences) p.sp;
        // A future exam date wins over the daily tip. The tip shows only when the show_quote flag
        // is on (it defaults to true); otherwise the goal line is shown.
        if (p.examDate() > System.currentTimeMillis()) {
            // toDays truncates, and the +1 counts the current partial day. For example, 36 hours
            // left gives 1 + 1 = 2 days.
            long days = TimeUnit.MILLISECONDS.toDays(p.examDate() - System.currentTimeMillis()) + 1;
            examLabel = days + Ui.t(c, " days to ", " दिन बाँकी: ") + sp.getString("exam_name", "");
        } else if (sp.getBoolean("show_quote", true)) {
            // The day of the year modulo the 10 tips rotates one tip per day. Day 45 gives index
            // 5, and the cycle wraps after every tenth day.
            int idx = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % QUOTES.length;
            examLabel = Ui.t(c, QUOTES[idx][0], QUOTES[idx][1]);
        } else {
            examLabel = Ui.t(c, "Today's goal: " + goal + " focused minutes",
                    "आजको लक्ष्य: " + goal + " मिनेट");
        }
        right.addView(Ui.textC(c, examLabel, 13.5f, 0xFFD4DCEA, 400), Ui.mlp(c, 6));
        right.addView(Ui.textC(c, Ui.t(c, "Start focus  →", "फोकस सुरु  →"),
                13.5f, Ui.accent(c), 700), Ui.mlp(c, 10));
        LinearLayout.LayoutParams rLp = new LinearLayout.LayoutParams(0, -2, 1f);
        rLp.leftMargin = Ui.dp(c, 16);
        card.addView(right, rLp);
        // The whole card, not only the "Start focus" label, opens the focus route.
        card.setOnClickListener(v -> navigate(Route.Q_FOCUS));
        card.setOnTouchListener(Ui.PRESS);
        content.addView(card, Ui.mlp(c, 18));

        // role panel: sign-in prompt, or stats by role
        LinearLayout rolePanel = Ui.card(c);
        rolePanel.setPadding(Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14));
        // A null profile means signed out, so the panel offers sign-in in place of stats.
        if (me == null) {
            // signed out: sign-in prompt
            LinearLayout lrow = Ui.row(c);
            lrow.addView(Ui.badge(c, R.drawable.ic_lock, ContextCompat.getColor(c, R.color.navy), Color.WHITE, 40));
            LinearLayout lcol = Ui.column(c);
            lcol.addView(Ui.text(c, Ui.t(c, "Sign in to your LUMA account", "आफ्नो LUMA खातामा लगइन गर्नुहोस्"),
                    15.5f, R.color.on_surface, 700));
            lcol.addView(Ui.text(c, Ui.t(c, "See tests, homework, attendance and results here.",
                    "टेस्ट, गृहकार्य, हाजिरी र नतिजा यहीँ हेर्नुहोस्।"), 13, R.color.on_surface_muted, 400));
            LinearLayout.LayoutParams lLp = new LinearLayout.LayoutParams(0, -2, 1f);
            lLp.leftMargin = Ui.dp(c, 12);
            lrow.addView(lcol, lLp);
            rolePanel.addView(lrow);
            View go = Ui.button(c, Ui.t(c, "Sign in", "लगइन"), true);
            go.setOnClickListener(v -> navigate(Route.AUTH));
            rolePanel.addView(go, Ui.mlp(c, 12));
        } else {
            String role = me.optString("role");
            rolePanel.addView(Ui.text(c, Ui.t(c, "Your day", "तपाईंको दिन"), 16, R.color.on_surface, 700));
            JSONObject counts = me.optJSONObject("counts");
            // A missing counts object becomes empty, so every learner count below reads 0 instead
            // of failing.
            if (counts == null) counts = new JSONObject();
            LinearLayout stats = new LinearLayout(c);
            // Teachers and admins get shortcut tiles. Only Messages carries a value, the unread
            // count, and only when it is positive. The other tiles pass an empty value, so stat()
            // shows an icon.
            if ("teacher".equals(role) || "admin".equals(role)) {
                stats.addView(stat("✍️", Ui.t(c, "Tests", "टेस्ट"), "", v -> navigate(Route.TESTS)),
                        Ui.weight(c, 4));
                stats.addView(stat("📘", Ui.t(c, "Homework", "गृहकार्य"), "", v -> navigate(Route.HOMEWORK)),
                        Ui.weight(c, 4));
                stats.addView(stat("💬", Ui.t(c, "Messages", "सन्देश"),
                        me.optInt("unread_messages") > 0 ? String.valueOf(me.optInt("unread_messages")) : "", v -> navigate(Route.MESSAGES)),
                        Ui.weight(c, 4));
            } else {
                stats.addView(stat("📝", Ui.t(c, "Tests due", "टेस्ट"), String.valueOf(counts.optInt("exams_due")),
                        v -> navigate(Route.ATT_EXAMS)), Ui.weight(c, 4));
                stats.addView(stat("📘", Ui.t(c, "Homework", "गृहकार्य"), String.valueOf(counts.optInt("homework_due")),
                        v -> navigate(Route.HOMEWORK)), Ui.weight(c, 4));
                stats.addView(stat("📂", Ui.t(c, "Assignments", "असाइनमेन्ट"), String.valueOf(counts.optInt("assignments_due")),
                        v -> navigate(Route.ASSIGNMENTS)), Ui.weight(c, 4));
            }
            rolePanel.addView(stats, Ui.mlp(c, 12));
            stats.setPadding(-Ui.dp(c, 4), 0, -Ui.dp(c, 4), 0);
        }
        content.addView(rolePanel, Ui.mlp(c, 14));

        // planner snapshot for premium
        LinearLayout plannerCard = null;
        // The planner card is built only for premium users. It reads a stored JSON object keyed by
        // day-of-week strings.
        if (p.premium()) {
            try {
                JSONObject planner = new JSONObject(sp.getString("planner", "{}"));
                // Calendar numbers Sunday as 1, so subtracting 1 maps Sunday to key "0" and
                // Saturday to key "6".
                int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                JSONArray blocks = planner.optJSONArray(String.valueOf(dow));
                if (blocks != null && blocks.length() > 0) {
                    plannerCard = Ui.card(c);
                    plannerCard.setPadding(Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14), Ui.dp(c, 14));
                    plannerCard.addView(Ui.text(c, Ui.t(c, "Today's plan", "आजको योजना"), 16, R.color.on_surface, 700));
                    // Shows at most the first four blocks of the day. Each block supplies a time
                    // string "t" and a subject string "s".
                    for (int i = 0; i < Math.min(4, blocks.length()); i++) {
                        JSONObject b = blocks.optJSONObject(i);
                        LinearLayout pr = Ui.row(c);
                        TextView tm = Ui.textC(c, b.optString("t"), 13.5f, Ui.accentText(c), 700);
                        pr.addView(tm, new LinearLayout.LayoutParams(Ui.dp(c, 64), -2));
                        pr.addView(Ui.text(c, b.optString("s"), 14.5f, R.color.on_surface, 600));
                        plannerCard.addView(pr, Ui.mlp(c, 8));
                    }
                    plannerCard.setOnClickListener(v -> navigate(Route.PLANNER));
                }
            } catch (Exception e) {
                plannerCard = null;
            }
        }
        if (plannerCard != null) content.addView(plannerCard, Ui.mlp(c, 14));

        // quick school/contact actions
        LinearLayout quick = new LinearLayout(c);
        // Every action uses the same layout weight helper with 0, so the four actions share the
        // row in the same way.
        quick.addView(quick(R.drawable.ic_phone, 0xFF2E7D5B, Ui.t(c, "Call", "फोन"),
                v -> Ui.call(a, "9800000000", () -> {})), Ui.weight(c, 0));
        quick.addView(quick(R.drawable.ic_chat, 0xFF25A35A, "WhatsApp",
                v -> Ui.openApp(a, "https://wa.me/9779800000000", "WhatsApp",
                        "https://wa.me/9779800000000")), Ui.weight(c, 0));
        quick.addView(quick(R.drawable.ic_place, 0xFFD25B3E, Ui.t(c, "Visit", "नक्सा"),
                v -> Ui.maps(a, "27.7000,85.3000", "The LUMA Academy")), Ui.weight(c, 0));
        quick.addView(quick(R.drawable.ic_edit, ContextCompat.getColor(c, R.color.navy), Ui.t(c, "Admission", "भर्ना"),
                v -> navigate(Route.APPLY)), Ui.weight(c, 0));
        content.addView(quick, Ui.mlp(c, 20));

        // study tools grid
        content.addView(sectionRow(Ui.t(c, "Study tools", "पढाइका साधन"), null, null));
        // Re-reads today's minutes for the tool tile subtitle, using the same source as the
        // progress ring.
        int todayMin = p.minutesOn(System.currentTimeMillis());
        LinearLayout tFocus = Ui.tile(c, R.drawable.ic_timer, 0xFFE8912B, Ui.t(c, "Focus timer", "फोकस टाइमर"), todayMin + Ui.t(c, " min today", " मिनेट आज"), v -> navigate(Route.Q_FOCUS));
        LinearLayout tNotes = Ui.tile(c, R.drawable.ic_notes, 0xFF3D7BD9, Ui.t(c, "Notes", "नोट्स"), Ui.t(c, "Private, on this phone", "निजी, यही फोनमा"), v -> navigate(Route.NOTES));
        long exam = p.examDate();
        String cd = Ui.t(c, "Exam countdown", "परीक्षा काउन्टडाउन");
        // Uses the same truncate-plus-one day count as the progress card, so both places show the
        // same number.
        String cdSub = exam > System.currentTimeMillis()
                ? (TimeUnit.MILLISECONDS.toDays(exam - System.currentTimeMillis()) + 1) + Ui.t(c, " days left", " दिन बाँकी")
                : Ui.t(c, "Set your exam date", "मिति राख्नुहोस्");
        LinearLayout tCountdown = Ui.tile(c, R.drawable.ic_event, 0xFF8E5BD6, cd, cdSub, v -> navigate(Route.Q_COUNTDOWN));
        LinearLayout tPlanner = Ui.tile(c, R.drawable.ic_calendar, 0xFF16A37A,
                Ui.t(c, "Study planner", "पढाइ योजना"),
                Ui.t(c, p.premium() ? "Plan your week" : "Premium", p.premium() ? "हप्ताको योजना" : "प्रिमियम"), v -> navigate(Route.PLANNER));
        LinearLayout tCalc = Ui.tile(c, R.drawable.ic_grid, 0xFF26436B, Ui.t(c, "Calculator", "क्यालकुलेटर"), Ui.t(c, "Quick sums, like iPhone", "छिटो हिसाब"), v -> navigate(Route.Q_CALCULATOR));
        LinearLayout tGpa = Ui.tile(c, R.drawable.ic_chart, 0xFFD25B3E, Ui.t(c, "GPA calculator", "GPA क्यालकुलेटर"), Ui.t(c, "NEB grades to GPA", "NEB ग्रेडबाट GPA"), v -> navigate(Route.Q_GPA));
        LinearLayout tFormulas = Ui.tile(c, R.drawable.ic_formula, 0xFF0F8C8C, Ui.t(c, "Formula charts", "सूत्र तालिका"), Ui.t(c, "For your class", "तपाईंको कक्षाका"), v -> navigate(Route.FORMULAS));
        // When Games.allowed is false, the eighth slot becomes a Reminders tile, so the grid
        // always has eight tiles.
        boolean gamesOk = Games.allowed(a);
        LinearLayout tGames = gamesOk
                ? Ui.tile(c, R.drawable.ic_games, 0xFF7C5CFF, Ui.t(c, "Games", "खेल"), Ui.t(c, "Brain breaks, 20 min each", "छोटो ब्रेक, २० मिनेट"), v -> navigate(Route.GAMES))
                : Ui.tile(c, R.drawable.ic_bell, 0xFFE8912B, Ui.t(c, "Reminders", "रिमाइन्डर"), Ui.t(c, "Study and class alerts", "पढाइ र कक्षा सम्झना"), v -> navigate(Route.REMINDERS));
        // Two columns of eight tiles give four rows, in the order listed.
        View tools = Ui.grid(c, 2, tFocus, tNotes, tCountdown, tPlanner, tCalc, tGpa, tFormulas, tGames);
        content.addView(tools, Ui.mlp(c, 4));

        // latest posts
        content.addView(sectionRow(Ui.t(c, "Latest from LUMA", "LUMA का पछिल्ला"),
                Ui.t(c, "See all", "सबै"), v -> navigate(Route.POSTS)));
        HorizontalScrollView hs = new HorizontalScrollView(c);
        hs.setHorizontalScrollBarEnabled(false);
        hs.setClipToPadding(false);
        postsRow = Ui.row(c);
        postsRow.setGravity(Gravity.TOP); // top-align so row height can't stretch a card
        hs.addView(postsRow);
        LinearLayout.LayoutParams hsLp = Ui.mlp(c, 2);
        hsLp.leftMargin = -Ui.dp(c, 16);   // negative end-insets let the row scroll to each screen edge
        hsLp.rightMargin = -Ui.dp(c, 16);
        hs.setPadding(Ui.dp(c, 16), 0, Ui.dp(c, 16), Ui.dp(c, 6));
        content.addView(hs, hsLp);
        // Fills the row from cache right away. onShown refetches and calls fillPosts again.
        fillPosts(Feed.cached(c, a.engine())); // instant from cache, refreshed in onShown

        // ask-the-engine card
        LinearLayout tease = Ui.card(c);
        tease.addView(Ui.listRow(c, R.drawable.engine_logo, Color.WHITE,
                Ui.t(c, "Ask LUMA Engine", "LUMA Engine लाई सोध्नुहोस्"),
                Ui.t(c, "How to use the app, classes, timings, visiting LUMA", "एप कसरी चलाउने, कक्षा, समय, LUMA आउने बाटो"), null, v -> navigate(Route.ENGINE)));
        content.addView(tease, Ui.mlp(c, 20));

        TextView footer = Ui.text(c, "The LUMA Academy · " + c.getString(R.string.legal_name)
                + "\n12 Sample Street, Example City", 12, R.color.on_surface_muted, 400);
        footer.setGravity(Gravity.CENTER);
        content.addView(footer, Ui.mlp(c, 26));
    }

    /**
     * Builds one round quick-action button with a label. The 27dp radius is half of the 54dp
     * badge, which makes the tinted background a circle. The listener is wrapped in a lambda and
     * called with the tapped column.
     */
    public final LinearLayout quick(int icon, int tint, String label, View.OnClickListener click) {
        MainActivity a = this.c;
        LinearLayout c = Ui.column(a);
        c.setGravity(Gravity.CENTER_HORIZONTAL);
        View circle = Ui.badge(a, icon, tint, Color.WHITE, 54);
        circle.setBackground(Ui.rounded(tint, Ui.dp(a, 27)));
        c.addView(circle);
        TextView t = Ui.text(a, label, 12.5f, R.color.on_surface, 600);
        t.setGravity(Gravity.CENTER);
        c.addView(t, Ui.mlp(a, 8));
        c.setOnClickListener(v -> click.onClick(v));
        c.setOnTouchListener(Ui.PRESS);
        return c;
    }

    /**
     * Builds one stat tile for the role panel. With an empty value and a known glyph, Ui.iconFor
     * drives a vector icon. With an empty value and an unknown glyph (0), the raw emoji text shows
     * at size 22. Any non-empty value, including "0", shows as a number at size 24. The label is
     * cut to one line with an ellipsis.
     */
    public final LinearLayout stat(String letterOrEmoji, String label, String value, View.OnClickListener click) {
        MainActivity a = this.c;
        LinearLayout c = Ui.column(a);
        c.setGravity(Gravity.CENTER);
        c.setBackground(Ui.rounded(ContextCompat.getColor(a, R.color.surface_raised), Ui.dp(a, 16)));
        c.setPadding(Ui.dp(a, 6), Ui.dp(a, 12), Ui.dp(a, 6), Ui.dp(a, 12));
        int vector = Ui.iconFor(letterOrEmoji);
        if (value.isEmpty() && vector != 0) {
            // no live count: a vector glyph instead of the emoji
            c.addView(Ui.statIcon(vector, 26, a));
        } else {
            TextView mark = Ui.text(a, value.isEmpty() ? letterOrEmoji : value, value.isEmpty() ? 22 : 24, R.color.on_surface, 800);
            mark.setGravity(Gravity.CENTER);
            c.addView(mark);
        }
        TextView t = Ui.text(a, label, 12, R.color.on_surface_muted, 600);
        t.setGravity(Gravity.CENTER);
        t.setMaxLines(1);
        t.setEllipsize(TextUtils.TruncateAt.END);
        c.addView(t);
        Ui.ripple(c);
        c.setOnClickListener(v -> click.onClick(v));
        c.setOnTouchListener(Ui.PRESS);
        return c;
    }

    /**
     * Builds a section heading. The title gets weight 1, so an action label sits at the far end.
     * When action is null, clk is never read, and passing null for both gives a plain heading.
     */
    public final LinearLayout sectionRow(String title, String action, View.OnClickListener clk) {
        MainActivity a = this.c;
        LinearLayout r = Ui.row(a);
        r.setPadding(Ui.dp(a, 4), Ui.dp(a, 26), Ui.dp(a, 4), Ui.dp(a, 10));
        r.addView(Ui.text(a, title, 19, R.color.on_surface, 800), new LinearLayout.LayoutParams(0, -2, 1f));
        if (action != null) {
            TextView act = Ui.textC(a, action, 14, Ui.accentText(a), 700);
            act.setOnClickListener(v -> clk.onClick(v));
            r.addView(act);
        }
        return r;
    }

    /** A post card: poster image, category and title, with rounded corners. */
    public static LinearLayout postCard(MainActivity a, JSONObject post, int cardW) {
        LinearLayout c = Ui.card(a);
        c.setPadding(0, 0, 0, Ui.dp(a, 14));
        c.setClipToOutline(true); // the image's square corners stay inside the card's rounding
        ImageView img = new ImageView(a);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER); // whole poster, never cropped
        img.setBackgroundColor(ContextCompat.getColor(a, R.color.surface_raised));
        c.addView(img, new LinearLayout.LayoutParams(-1, Math.round(cardW * 630f / 1200f)));
        boolean lite = a.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).getBoolean("data_saver", false);
        if (!lite) Net.image(a, post.optString("image"), img, cardW);
        TextView cat = Ui.textC(a, post.optString("category").toUpperCase(Locale.ROOT), 10.5f, Ui.accentText(a), 700);
        cat.setLetterSpacing(0.1f);
        cat.setPadding(Ui.dp(a, 14), Ui.dp(a, 12), Ui.dp(a, 14), 0);
        c.addView(cat);
        TextView t = Ui.text(a, post.optString("title"), 15.5f, R.color.on_surface, 700);
        t.setMaxLines(3);
        t.setEllipsize(TextUtils.TruncateAt.END);
        t.setPadding(Ui.dp(a, 14), Ui.dp(a, 4), Ui.dp(a, 14), 0);
        c.addView(t);
        Ui.ripple(c);
        c.setOnClickListener(v -> Ui.openSchoolPage(a,
                post.optString("url"), a.engine(), post.optString("slug")));
        c.setOnTouchListener(Ui.PRESS);
        // clipToOutline needs this custom outline. It rebuilds the 22dp rounded rectangle from the
        // view's current size each time, so the clip tracks the card's final height.
        c.setOutlineProvider(new ViewOutlineProvider() {
            @Override public void getOutline(View v, Outline o) {
                o.setRoundRect(0, 0, v.getWidth(), v.getHeight(), Ui.dp(a, 22));
            }
        });
        return c;
    }

    /** Opens a Home target (see Route). */
    public final void navigate(Route r) {
        r.open(this);
    }

    /** Refreshes the feed, then re-fills the posts row. */
    @Override
    public final void onShown() {
        // The callback reads the cache again rather than taking a result. It re-fills whatever row
        // the latest build assigned.
        Feed.refresh(c, new HomeFeedWaiter(0, this));
    }

    /** Fills the home row with up to eight of the newest posts. */
    public final void fillPosts(JSONArray posts) {
        // Does nothing until build has created the row. Existing cards are cleared first, so
        // repeated calls replace the row instead of appending to it.
        if (postsRow == null) return;
        postsRow.removeAllViews();
        MainActivity a = this.c;
        // A null or empty array shows a single placeholder line instead of cards.
        if (posts == null || posts.length() == 0) {
            postsRow.addView(Ui.text(a, Ui.t(a, "New posts appear here.", "नयाँ पोस्ट यहाँ देखिन्छन्।"),
                    14, R.color.on_surface_muted, 400));
            return;
        }
        // At most eight posts are shown, in array order. Each card is 250dp wide with a 12dp gap
        // after it.
        for (int i = 0; i < Math.min(8, posts.length()); i++) {
            JSONObject it = posts.optJSONObject(i);
            int cardW = Ui.dp(a, 250);
            LinearLayout c = postCard(this.a, it, cardW);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Ui.dp(a, 250), -2);
            lp.rightMargin = Ui.dp(a, 12);
            postsRow.addView(c, lp);
        }
    }
}
