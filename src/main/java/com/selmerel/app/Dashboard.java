/*
 * The role dashboard that replaces the classic Home page for signed-in students, parents, teachers
 * and admins (Ui.applies / Ui.build). It draws a greeting with the alerts bell, the
 * email-verification card, today's study (streak, minutes against the daily goal, the weekly goal
 * bar), the role's shortcut tiles (DashboardNavClick, HomeScreenClick, HomeScreenClickListener),
 * then asks the server for the cards and sections that fill in below (ResponseHandler kind 1,
 * TestsResult through DashboardReload, HomeSectionResult kinds, SectionsResult's
 * coming-up lessons and test requests). fillReview draws a test review.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.Calendar;

import org.json.JSONObject;

public final class Dashboard {
    /**
     * Dashboard holds only static methods, so the private constructor keeps it from being created.
     */
    private Dashboard() {}

    /**
     * Every request in build appends its path straight onto this base, so the base must end with a
     * slash.
     */
    static final String API = "https://school.example/api/app/";
    /** Daily goal choices, in minutes (DashboardCallbacks.pick parses the picked one). */
    static final String[] DAILY = {"15", "30", "45", "60", "90", "120"};

    /** Signed-in learners, parents and staff get the dashboard; guests keep the classic Home. */
    public static boolean applies(JSONObject me) {
        // A null profile, or one whose logged_in is false, counts as a guest. A missing logged_in
        // key counts as signed in because the default is true. Any role other than the four named,
        // including an empty one, also returns false.
        if (me == null || !me.optBoolean("logged_in", true)) return false;
        String role = me.optString("role");
        return "student".equals(role) || "parent".equals(role) || "teacher".equals(role) || "admin".equals(role);
    }

    /**
     * me is read at once, so it must not be null; applies returns false for null, so callers check
     * it first. Views are appended to page in order: greeting row, verify card, study card,
     * shortcut grid, then the two columns that server replies fill later.
     */
    public static void build(HomeScreen home, LinearLayout page, JSONObject me) {
        MainActivity c = home.c;
        String role = me.optString("role");
        boolean staff = "teacher".equals(role) || "admin".equals(role);
        // Takes the first word of the trimmed name, e.g. " A B " gives "A". An empty name splits
        // into a single empty string, so first is "" and the header falls back to "Your
        // dashboard".
        String first = me.optString("name").trim().split("\\s+")[0];
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Uses the device's local hour: 0 to 11 is morning, 12 to 16 is afternoon, 17 to 23 is
        // evening; for example 16:59 is afternoon and 17:00 is evening.
        String greet = hour < 12 ? Ui.t(c, "Good morning", "शुभ प्रभात")
                : hour < 17 ? Ui.t(c, "Good afternoon", "शुभ दिउँसो") : Ui.t(c, "Good evening", "शुभ साँझ");
        // The bell beside the greeting opens the alerts (AuthClickHandler 8).
        LinearLayout top = Ui.row(c);
        top.addView(Ui.largeHeader(c, greet, first.isEmpty() ? Ui.t(c, "Your dashboard", "तपाईंको ड्यासबोर्ड") : first),
                Ui.weight(c, 0));
        top.addView(Ui.iconButton(c, R.drawable.ic_bell, new AuthClickHandler(home, 8, me)));
        page.addView(top, Ui.mlp(c, 8));

        // Email not yet confirmed: resend the code (DialogClickListener 3), or type one (HomeScreenClick 8).
        if (!me.optBoolean("verified", true) && !me.optString("email").isEmpty()) {
            LinearLayout card = Ui.card(c);
            card.addView(Ui.listRow(c, R.drawable.ic_shield, 0xFFE8912B,
                    Ui.t(c, "Verify your email", "इमेल पुष्टि गर्नुहोस्"), me.optString("email"), null,
                    new HomeScreenClick(home, 8)));
            MaterialButton verify = Ui.button(c, Ui.t(c, "Send me a code", "कोड पठाउनुहोस्"), true);
            verify.setOnClickListener(new DialogClickListener(verify, "", home, c, 3));
            card.addView(verify, Ui.mlp(c, 8));
            page.addView(card, Ui.mlp(c, 14));
        }

        // Parents get no study card; students, teachers and admins all do.
        if (!"parent".equals(role)) page.addView(study(home), Ui.mlp(c, 14));

        page.addView(Ui.sectionLabel(c, Ui.t(c, "Shortcuts", "छिटो पहुँच")), Ui.mlp(c, 18));
        // Each row: icon, colour, title and subtitle (English, Nepali), and the tap. The staff rows
        // end with the admin's two.
        Object[][] rows = staff ? new Object[][]{
                {R.drawable.ic_attendance, 0xFF16A37A, "Attendance", "हाजिरी", "Take today's register", "आजको हाजिरी", new DashboardNavClick(home, 12)},
                {R.drawable.ic_book, 0xFFB87412, "Homework", "गृहकार्य", "Set work, see who finished", "काम दिनुहोस्", new DashboardNavClick(home, 16)},
                {R.drawable.ic_campaign, 0xFFE8912B, "Today's plan", "आजको योजना", "Tell your class", "कक्षालाई भन्नुहोस्", new DashboardNavClick(home, 22)},
                {R.drawable.ic_notes, 0xFF8E5BD6, "Week planner", "हप्ताको योजना", "What to teach", "के पढाउने", new DashboardNavClick(home, 28)},
                {R.drawable.ic_spark, 0xFFD9A21B, "Study tip", "पढाइ टिप", "One line for home", "घरका लागि एक लाइन", new DashboardNavClick(home, 23)},
                {R.drawable.ic_chat, 0xFF26436B, "Discussion", "छलफल", "Your batch groups", "ब्याच समूह", new DashboardNavClick(home, 24)},
                {R.drawable.ic_assignment, 0xFFD25B3E, "Request a test", "टेस्ट माग्नुहोस्", "One every week", "हरेक हप्ता एक", new DashboardNavClick(home, 25)},
                {R.drawable.ic_quiz, 0xFF7C5CFF, "Tests and marks", "टेस्ट र अंक", "Check answers", "उत्तर जाँच", new DashboardNavClick(home, 26)},
                {R.drawable.ic_insights, 0xFF3D7BD9, "Student progress", "विद्यार्थी प्रगति", "Each student", "हरेक विद्यार्थी", new DashboardNavClick(home, 27)},
                {R.drawable.ic_calendar, 0xFF26436B, "Routine", "तालिका", "Your week", "तपाईंको हप्ता", new DashboardNavClick(home, 19)},
                {R.drawable.ic_bell, 0xFFD25B3E, "Reminders", "रिमाइन्डर", "Classes, checking", "कक्षा, जाँच", new DashboardNavClick(home, 17)},
                {R.drawable.ic_person, 0xFF2E7D5B, "My account", "मेरो खाता", "Pay and classes", "तलब र कक्षा", new DashboardNavClick(home, 18)},
                {R.drawable.ic_grid, 0xFF6B3FA0, "Gallery", "ग्यालेरी", "Chapters as pictures", "च्याप्टर चित्रमा", new DashboardNavClick(home, 13)},
                {R.drawable.ic_formula, 0xFF0F8C8C, "Formulas", "सूत्रहरू", "Class-wise", "कक्षाअनुसार", new DashboardNavClick(home, 14)},
                {R.drawable.ic_book, 0xFF3D7BD9, "Library", "पुस्तकालय", "Books to lend", "किताब", new DashboardNavClick(home, 15)},
                {R.drawable.ic_school, 0xFF2E9C86, "Virtual class", "भर्चुअल कक्षा", "Lessons and videos", "पाठ र भिडियो", new DashboardNavClick(home, 29)},
                {R.drawable.ic_groups, 0xFF8E5BD6, "Teachers", "शिक्षकहरू", "Who is in, what is due", "को छ, के बाँकी", new DashboardNavClick(home, 20)},
                {R.drawable.ic_settings, 0xFF26436B, "School admin", "विद्यालय एडमिन", "On the website", "वेबसाइटमा", new DashboardNavClick(home, 21)}
        } : "parent".equals(role) ? new Object[][]{
                {R.drawable.ic_attendance, 0xFF16A37A, "Attendance", "हाजिरी", "Day by day", "दिनदिनै", new HomeScreenClick(home, 5)},
                {R.drawable.ic_book, 0xFFB87412, "Homework", "गृहकार्य", "What is due", "के बाँकी", new HomeScreenClick(home, 6)},
                {R.drawable.ic_chart, 0xFFD25B3E, "Results", "नतिजा", "Marksheets", "मार्कसिट", new HomeScreenClick(home, 7)},
                {R.drawable.ic_quiz, 0xFF7C5CFF, "Exams", "परीक्षा", "Tests and dates", "टेस्ट र मिति", new HomeScreenClick(home, 4)},
                {R.drawable.ic_campaign, 0xFFE8912B, "Notices", "सूचना", "From the school", "विद्यालयबाट", new HomeScreenClick(home, 9)},
                {R.drawable.ic_insights, 0xFF3D7BD9, "Progress", "प्रगति", "The full report", "पूरा रिपोर्ट", new HomeScreenClick(home, 10)},
                {R.drawable.ic_chat, 0xFF26436B, "Messages", "सन्देश", "Talk to teachers", "शिक्षकसँग कुरा", new HomeScreenClick(home, 16)},
                {R.drawable.ic_child, 0xFF2E7D5B, "Add another child", "अर्को बच्चा थप्नुहोस्", "With the parent code", "parent code बाट", new HomeScreenClick(home, 15)}
        } : new Object[][]{
                {R.drawable.ic_school, 0xFF3D7BD9, "My classes", "मेरा कक्षा", "Lessons and videos", "पाठ र भिडियो", new DashboardNavClick(home, 7)},
                {R.drawable.ic_quiz, 0xFF7C5CFF, "My exams", "मेरा परीक्षा", "Tests and results", "टेस्ट र नतिजा", new DashboardNavClick(home, 8)},
                {R.drawable.ic_book, 0xFFB87412, "Homework", "गृहकार्य", "What is due", "के बाँकी", new DashboardNavClick(home, 9)},
                {R.drawable.ic_speed, 0xFFE8912B, "Daily 5", "दैनिक ५", "Five questions a day", "दिनको पाँच प्रश्न", new DashboardNavClick(home, 11)},
                {R.drawable.ic_assignment, 0xFFD25B3E, "Chapter self-test", "पाठ स्व-परीक्षा", "Check yourself", "आफैं जाँच्नुहोस्", new DashboardNavClick(home, 2)},
                {R.drawable.ic_chart, 0xFF16A37A, "Study time", "पढाइ समय", "Your week in charts", "हप्ता चार्टमा", new DashboardNavClick(home, 6)},
                {R.drawable.ic_formula, 0xFF0F8C8C, "Formulas", "सूत्रहरू", "For your class", "तपाईंको कक्षाका", new DashboardNavClick(home, 3)},
                {R.drawable.ic_grid, 0xFF6B3FA0, "Gallery", "ग्यालेरी", "Chapters as pictures", "च्याप्टर चित्रमा", new DashboardNavClick(home, 4)},
                {R.drawable.ic_book, 0xFF3D7BD9, "Library", "पुस्तकालय", "Borrow a book", "किताब लिनुहोस्", new DashboardNavClick(home, 5)},
                {R.drawable.ic_calendar, 0xFF26436B, "Calendar", "पात्रो", "Exams and events", "परीक्षा र कार्यक्रम", new DashboardNavClick(home, 1)},
                {R.drawable.ic_spark, 0xFFD9A21B, "Explore", "खोज", "Something new each day", "हरेक दिन नयाँ", new HomeScreenClickListener(home, 0)},
                {R.drawable.ic_games, 0xFF7C5CFF, "Games", "खेल", "Brain breaks", "छोटो ब्रेक", new DashboardNavClick(home, 0)}
        };
        // There are 18 staff rows; teachers get the first 16 tiles and admins all 18. Parent and
        // student arrays are used at full length.
        View[] tiles = new View["teacher".equals(role) ? rows.length - 2 : rows.length];
        for (int i = 0; i < tiles.length; i++) {
            Object[] t = rows[i];
            // Rows are unpacked by position: 0 icon, 1 colour, 2 and 3 the title pair, 4 and 5 the
            // subtitle pair, 6 the listener. A row with its fields in another order fails here
            // with a ClassCastException.
            tiles[i] = Ui.tile(c, (int) t[0], (int) t[1], Ui.t(c, (String) t[2], (String) t[3]),
                    Ui.t(c, (String) t[4], (String) t[5]), (View.OnClickListener) t[6]);
        }
        page.addView(Ui.grid(c, 2, tiles), Ui.mlp(c, 2));

        // Sections filled from the server below the tiles; a failed reply leaves its part out.
        LinearLayout charts = Ui.column(c);
        // charts is added before body, so whatever the progress reply puts into charts sits above
        // everything put into body.
        page.addView(charts);
        LinearLayout body = Ui.column(c);
        page.addView(body);
        if (staff) {
            // Staff, parents and students each request their own set of sections; the requests are
            // fired without waiting for one another.
            Net.getJson(API + "teacher/week", new HomeSectionResult(body, c, home, 5));
            Net.getJson(API + "routine", new HomeSectionResult(body, c, home, 6));
            Net.getJson(API + "teacher/test-requests", new SectionsResult(body, c, 4));
        } else if ("parent".equals(role)) {
            Net.getJson(API + "student/notices", new HomeSectionResult(body, c, home, 1));
            Net.getJson(API + "library", new HomeSectionResult(body, c, home, 0));
        } else {
            Net.getJson(API + "routine", new HomeSectionResult(body, c, home, 6));
            Net.getJson(API + "student/planner", new SectionsResult(body, c, 1));
            // The tests column is attached to body before any reply arrives, so DashboardReload
            // fills a slot whose place does not depend on when the other replies come back.
            LinearLayout tests = Ui.column(c);
            body.addView(tests);
            // Runs immediately on this thread, with the "?home=1" query passed to it.
            new DashboardReload("?home=1", tests, c, home).run();
            Net.getJson(API + "progress", new ResponseHandler(c, charts, home, body));
            Net.getJson(API + "student/notices", new HomeSectionResult(body, c, home, 1));
            Net.getJson(API + "self-test/history", new HomeSectionResult(body, c, home, 4));
            Net.getJson(API + "library", new HomeSectionResult(body, c, home, 0));
        }
        // The home cards request is made for every role, after the role-specific ones.
        Net.getJson(API + "home/cards", new HomeSectionResult(body, c, home, 2));
    }

    /** Streak, minutes today against the daily goal, and the weekly goal bar with a pace marker. */
    static LinearLayout study(HomeScreen home) {
        MainActivity c = home.c;
        Prefs p = home.prefs;
        LinearLayout card = Ui.card(c);
        LinearLayout stats = Ui.row(c);
        // Minutes logged on the current day, read from prefs by timestamp.
        int today = p.minutesOn(System.currentTimeMillis());
        stats.addView(home.stat("🔥", Ui.t(c, "Day streak", "दिन लगातार"), String.valueOf(p.streak()),
                new HomeScreenClick(home, 19)), Ui.weight(c, 4));
        stats.addView(home.stat("⏱", Ui.t(c, "Min today", "मिनेट आज"), String.valueOf(today),
                new DashboardNavClick(home, 10)), Ui.weight(c, 4));
        stats.addView(home.stat("🎯", Ui.t(c, "Daily goal", "दैनिक लक्ष्य"), String.valueOf(p.dailyGoal()),
                v -> {
                    String[] labels = new String[DAILY.length];
                    // current stays -1 if the saved goal matches none of the DAILY choices, for
                    // example a goal of 20.
                    int current = -1;
                    for (int i = 0; i < DAILY.length; i++) {
                        labels[i] = DAILY[i] + Ui.t(c, " min a day", " मिनेट दिनमा");
                        // Each choice string is parsed to compare it with the saved goal as an
                        // int.
                        if (Integer.parseInt(DAILY[i]) == p.dailyGoal()) current = i;
                    }
                    Pages.choose(home, Ui.t(c, "Daily study goal", "दैनिक पढाइ लक्ष्य"), labels, current,
                            new DashboardCallbacks(p, DAILY, c, home));
                }), Ui.weight(c, 4));
        card.addView(stats);

        // This week's minutes (Sunday first) against week_goal_min; the marker shows today's pace.
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK is 1 for Sunday, so dow runs from 0 on Sunday to 6 on Saturday.
        int dow = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int week = 0;
        // Adds dow + 1 days, stepping back 24 hours at a time from now, so the total covers today
        // back to Sunday; e.g. on Wednesday dow is 3 and four days are summed. The long literal
        // keeps i times a day in milliseconds from overflowing int.
        for (int i = 0; i <= dow; i++) week += p.minutesOn(System.currentTimeMillis() - i * 86400000L);
        SharedPreferences sp = (SharedPreferences) p.sp;
        // With no saved weekly goal the default is seven daily goals, with each day counted as at
        // least 10 minutes; e.g. daily goal 30 gives 210, daily goal 5 gives 70.
        int goal = sp.getInt("week_goal_min", Math.max(10, p.dailyGoal()) * 7);
        card.addView(Ui.text(c, Ui.t(c, "This week: ", "यो हप्ता: ") + Ui.fmtMin(week, c) + " / " + Ui.fmtMin(goal, c),
                13.5f, R.color.on_surface_muted, 600), Ui.mlp(c, 14));
        FrameLayout bar = new FrameLayout(c);
        // The bar's rounded background is the empty track; fill and marker are drawn on top of it
        // in the FrameLayout.
        bar.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised), Ui.dp(c, 5)));
        View fill = new View(c);
        fill.setBackground(Ui.rounded(Ui.accent(c), Ui.dp(c, 5)));
        // fill starts zero wide, and marker starts at the left edge; both are handed to the
        // runnable posted below, which receives the percentages it needs.
        bar.addView(fill, new FrameLayout.LayoutParams(0, Ui.dp(c, 10)));
        View marker = new View(c);
        marker.setBackgroundColor(ContextCompat.getColor(c, R.color.on_surface));
        bar.addView(marker, new FrameLayout.LayoutParams(Ui.dp(c, 2), Ui.dp(c, 10)));
        card.addView(bar, Ui.mlp(c, 6));
        // Progress is week * 100 / goal in integer math and can pass 100; the goal > 0 check
        // avoids division by zero. Pace is (dow + 1) * 100 / 7, e.g. on Wednesday 400 / 7 = 57.
        // With 120 minutes against 210 the progress is also 57.
        bar.post(new DashboardLayoutRunnable(fill, bar, goal > 0 ? week * 100 / goal : 0, (dow + 1) * 100 / 7, marker, c));
        // Tapping anywhere on the card goes to DocsSharedClicks with the raw SharedPreferences,
        // kind 3.
        card.setOnClickListener(new DocsSharedClicks(c, sp, home, 3));
        return card;
    }

    /** Page p:result:<id>: the test review drawn from the result reply. */
    public static void fillReview(LinearLayout body, MainActivity a, String testId, Screen s, JSONObject data) {
        // Builds a one-off DashboardCallbacks bound to this body, test id and screen, and hands it
        // the result reply with null as the second argument.
        new DashboardCallbacks(body, a, testId, s).got(data, null);
    }
}
