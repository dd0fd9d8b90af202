/*
 * The teacher's "t:" pages (Pages.build hands them to Ui.buildTagged, which calls build here).
 * Each page draws its header, then the class group chips where the page works on one group, and
 * starts the load whose reply the existing renderers draw. Ready is what the group chips call
 * once Ui.group is settled.
 */
package com.selmerel.app;

import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

public final class Teacher {
    /**
     * Holds only static page builders, so the private constructor keeps it from being created.
     */
    private Teacher() {}

    /** Run by the group chips (TaskRunnable kind 8) once the chips are drawn and Ui.group is set. */
    public interface Ready { void ready(); }

    /**
     * Base of every teacher URL built below; ids from page names go through Uri.encode before they
     * are appended.
     */
    static final String API = "https://school.example/api/app/";

    /** Builds page name (it starts with "t:"); pages for other roles show only a note. */
    public static void build(LinearLayout layout, Screen s, String name) {
        MainActivity a = s.c;
        // Ui.blocked adds a "for teachers" note and returns true for any role other than teacher
        // or admin, so such accounts see nothing else.
        if (Ui.blocked(s, layout)) return;
        // The prefixed names carry an id after the prefix, so they are tested before the
        // exact-name switch; substring(10) is the length of "t:student:", so "t:student:42" gives
        // id "42".
        if (name.startsWith("t:student:")) {
            String id = name.substring(10);
            s.subHeader(layout, Ui.t(a, "Student report", "विद्यार्थी रिपोर्ट"), null);
            report(s, layout, API + "teacher/students/" + Uri.encode(id), id, 5);
            return;
        }
        if (name.startsWith("t:review:")) {
            // 9 is the length of "t:review:".
            String id = name.substring(9);
            s.subHeader(layout, Ui.t(a, "Check the test", "टेस्ट जाँच्नुहोस्"), null);
            report(s, layout, API + "teacher/tests/" + Uri.encode(id), id, 6);
            return;
        }
        // "t:tests" does not match this prefix because its seventh character is 's', not ':', so
        // it falls through to the switch.
        if (name.startsWith("t:test:")) {
            String id = name.substring(7);
            s.subHeader(layout, Ui.t(a, "Test results", "टेस्टको नतिजा"), null);
            report(s, layout, API + "teacher/tests/" + Uri.encode(id) + "/results", id, 4);
            return;
        }
        if (name.startsWith("t:mark:")) {
            // "t:mark:" is also 7 characters long, the same cut as "t:test:".
            String id = name.substring(7);
            s.subHeader(layout, Ui.t(a, "Written answers", "लेखेका उत्तर"), null);
            report(s, layout, API + "teacher/tests/" + Uri.encode(id) + "/written", id, 1);
            return;
        }
        // Only exact names reach here; any unknown name ends in the default empty state.
        switch (name) {
            case "t:attend":
                s.subHeader(layout, Ui.t(a, "Attendance", "हाजिरी"),
                        Ui.t(a, "Mark your group for the day", "आजको हाजिरी लगाउनुहोस्"));
                // The attendance day is kept across visits and falls back to today only when it is
                // unset or empty.
                if (Ui.attDate == null || Ui.attDate.isEmpty()) Ui.attDate = Ui.today();
                Ui.groupChips(s, layout, new NoticeCallback(layout, a, true, s));
                break;
            case "t:plan":
                s.subHeader(layout, Ui.t(a, "Class plan", "कक्षा योजना"),
                        Ui.t(a, "Tell your class what comes next", "कक्षालाई अब के पढिन्छ भन्नुहोस्"));
                notes(s, layout, true);
                break;
            case "t:notes":
                s.subHeader(layout, Ui.t(a, "Lesson notes", "पाठ टिपोट"),
                        Ui.t(a, "Plan your week and keep notes by day", "हप्ताको योजना र दिनअनुसार टिपोट"));
                notes(s, layout, false);
                break;
            case "t:progress":
                s.subHeader(layout, Ui.t(a, "Group progress", "समूहको प्रगति"),
                        Ui.t(a, "Tests, attendance, homework and study time", "टेस्ट, हाजिरी, गृहकार्य र पढाइ समय"));
                Ui.groupChips(s, layout, new PortalPanel(layout, a, s, 4));
                break;
            case "t:tip":
                s.subHeader(layout, Ui.t(a, "Today's tip", "आजको टिप"),
                        Ui.t(a, "One short study tip for your class", "कक्षाका लागि एउटा छोटो टिप"));
                Ui.groupChips(s, layout, new PortalPanel(layout, a, s, 6));
                break;
            case "t:request":
            // "t:request" and "t:newtest" share one page.
            case "t:newtest":
                s.subHeader(layout, Ui.t(a, "Request a test", "टेस्ट माग्नुहोस्"),
                        Ui.t(a, "The Nova team prepares it for your group", "Nova टिमले तपाईंको समूहका लागि तयार गर्छ"));
                Ui.groupChips(s, layout, new PortalPanel(layout, a, s, 3));
                break;
            case "t:tests":
                s.subHeader(layout, Ui.t(a, "My test requests", "मेरा टेस्ट अनुरोध"), null);
                list(s, layout, API + "teacher/tests", 5);
                break;
            case "t:staff":
                s.subHeader(layout, Ui.t(a, "Teachers today", "आजका शिक्षक"), null);
                list(s, layout, API + "admin/staff", 7);
                break;
            case "t:picker":
                s.subHeader(layout, Ui.t(a, "Pick a student", "विद्यार्थी छान्नुहोस्"),
                        Ui.t(a, "Only students present today", "आज उपस्थित विद्यार्थी मात्र"));
                Ui.groupChips(s, layout, new ClassroomCallbacks(a, layout));
                break;
            case "t:account": {
                s.subHeader(layout, Ui.t(a, "My payments", "मेरो भुक्तानी"), null);
                // The payments page is built inline: the same body and spinner pattern as report,
                // but with ClassroomColumnResult kind 1 as the reply handler.
                LinearLayout body = Ui.column(a);
                layout.addView(body);
                LinearLayout spin = Ui.spinner(a);
                body.addView(spin, Ui.mlp(a, 30));
                Net.getJson(API + "teacher/payments", new ClassroomColumnResult(body, spin, a, 1));
                break;
            }
            case "t:timer":
                timer(s, layout);
                break;
            default:
                layout.addView(Ui.empty(R.drawable.ic_teacher, a,
                        Ui.t(a, "This page is not in the app yet.", "यो पेज एपमा अझै छैन।")), Ui.mlp(a, 20));
        }
    }

    /** A report page: spinner, then ResultDispatcher variant with the id as its target. */
    static void report(Screen s, LinearLayout layout, String url, String id, int variant) {
        MainActivity a = s.c;
        // The body is added to the page before the request starts, and the spinner lives inside
        // it, so the handler can swap the spinner for the reply in place.
        LinearLayout body = Ui.column(a);
        layout.addView(body);
        LinearLayout spin = Ui.spinner(a);
        body.addView(spin, Ui.mlp(a, 30));
        // The variant number selects how ResultDispatcher draws the reply, and id is passed along
        // with it.
        Net.getJson(url, new ResultDispatcher(body, spin, s, a, id, variant));
    }

    /** A list page drawn by DocsResult kind (5 test requests, 7 teachers overview). */
    static void list(Screen s, LinearLayout layout, String url, int kind) {
        MainActivity a = s.c;
        LinearLayout body = Ui.column(a);
        layout.addView(body);
        LinearLayout spin = Ui.spinner(a);
        body.addView(spin, Ui.mlp(a, 30));
        Net.getJson(url, new DocsResult(kind, body, spin, a, s));
    }

    /**
     * t:notes: the plan/note form (day chips, class chips, topic, note; ActionClickListener
     * default), then the week planner and notes board (TaskRunnable default). t:plan (post) first
     * has the plan posted to the class with the plans posted before (PortalPanel kind 5).
     */
    static void notes(Screen s, LinearLayout layout, boolean post) {
        MainActivity a = s.c;
        LinearLayout chips = Ui.column(a);
        layout.addView(chips);
        LinearLayout board = Ui.column(a);
        // The reload job sits in a one-slot array so that TaskRunnable (kind 9) can hold a
        // reference to itself, and the save listener can run it again after a save.
        Runnable[] reload = new Runnable[1];
        reload[0] = new TaskRunnable(board, a, s, reload, 9);
        // The form draws when the group is settled; the board loads once, under it.
        Ui.groupChips(s, chips, () -> {
            if (post) {
                // On t:plan, PortalPanel kind 5 draws first, and its output goes above the "Plan a
                // lesson" label and the form.
                new PortalPanel(chips, a, s, 5).ready();
                chips.addView(Ui.sectionLabel(a, Ui.t(a, "Plan a lesson", "पाठको योजना")), Ui.mlp(a, 16));
            }
            LinearLayout card = Ui.card(a);
            int pad = Ui.dp(a, 14.0F);
            card.setPadding(pad, pad, pad, pad);
            // Day chips: today and the next six days; PagesOptionClick keeps the pick in day[0].
            int[] day = {0};
            TextView[] days = new TextView[7];
            LinearLayout dayRow = Ui.row(a);
            for (int i = 0; i < 7; i++) {
                // Chips 0 and 1 read "Today" and "Tomorrow". Later chips show Ui.day(i), the
                // yyyy-MM-dd of today plus i days, so i = 3 is three days ahead. Only chip 0
                // starts selected.
                days[i] = Ui.chip(a, i == 0 ? Ui.t(a, "Today", "आज") : i == 1 ? Ui.t(a, "Tomorrow", "भोलि") : Ui.day(i), i == 0);
                days[i].setOnClickListener(new PagesOptionClick(day, i, days, 3));
                LinearLayout.LayoutParams p = Ui.wlp(a, 0);
                p.rightMargin = Ui.dp(a, 8.0F);
                dayRow.addView(days[i], p);
            }
            HorizontalScrollView dayScroll = new HorizontalScrollView(a);
            dayScroll.setHorizontalScrollBarEnabled(false);
            dayScroll.addView(dayRow);
            card.addView(dayScroll);
            // cls[0] starts as "", which equals classValues[0], so Ui.choices preselects "Any
            // class".
            String[] cls = {""};
            // The class the plan is for (1 to 12), or none.
            String[] classValues = new String[13];
            String[] classLabels = new String[13];
            classValues[0] = "";
            classLabels[0] = Ui.t(a, "Any class", "जुनसुकै कक्षा");
            for (int i = 1; i <= 12; i++) {
                classValues[i] = String.valueOf(i);
                classLabels[i] = Ui.t(a, "Class ", "कक्षा ") + i;
            }
            card.addView(Ui.choices(a, classValues, classLabels, cls), Ui.mlp(a, 8));
            android.widget.EditText topic = Pages.field(a, Ui.t(a, "What you'll teach", "के पढाउने"), 16.0F, 700);
            card.addView(topic, Ui.mlp(a, 6));
            android.widget.EditText note = Pages.field(a, Ui.t(a, "Note (optional)", "टिपोट (ऐच्छिक)"), 14.5F, 400);
            card.addView(note);
            MaterialButton save = Ui.button(a, Ui.t(a, "Save", "सेभ गर्नुहोस्"), true);
            card.addView(save, Ui.mlp(a, 10));
            // The save listener (kind 2) reads topic, the day, the class and the note, and gets
            // reload so the board can refresh after saving.
            save.setOnClickListener(new ActionClickListener(topic, s, a, day, cls, note, save, reload, 2));
            chips.addView(card, Ui.mlp(a, 8));
        });
        // The chips column was added to the layout first, so the form drawn into it later still
        // sits above this label and the board.
        layout.addView(Ui.sectionLabel(a, Ui.t(a, "This week", "यो हप्ता")), Ui.mlp(a, 16));
        layout.addView(board, Ui.mlp(a, 6));
        // The board loads at once, without waiting for the group chips.
        reload[0].run();
    }

    /** t:timer: countdown presets, stopwatch, pause/resume and reset; the screen stays on. */
    static void timer(Screen s, LinearLayout layout) {
        MainActivity a = s.c;
        s.subHeader(layout, Ui.t(a, "Class timer", "कक्षा टाइमर"),
                Ui.t(a, "Countdown or stopwatch for class work", "कक्षाकार्यका लागि काउन्टडाउन वा स्टपवाच"));
        // The window keeps the screen on while this flag is set.
        a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LinearLayout card = Ui.card(a);
        int pad = Ui.dp(a, 18.0F);
        card.setPadding(pad, Ui.dp(a, 26.0F), pad, pad);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        // The status and face texts are handed to PagesRefresher below, which updates them on each
        // tick.
        MarkText status = Ui.text(a, "", 13.5F, R.color.on_surface_muted, 600);
        status.setGravity(Gravity.CENTER);
        card.addView(status, new LinearLayout.LayoutParams(-1, -2));
        MarkText face = Ui.text(a, "00:00", 64.0F, R.color.on_surface, 800);
        face.setGravity(Gravity.CENTER);
        card.addView(face, new LinearLayout.LayoutParams(-1, -2));
        layout.addView(card, Ui.mlp(a, 8));
        layout.addView(Ui.sectionLabel(a, Ui.t(a, "Countdown", "काउन्टडाउन")), Ui.mlp(a, 16));
        // The presets are in minutes, and each label is the number plus " min", so 5 becomes "5
        // min".
        int[] presets = {1, 2, 3, 5, 10, 15, 20, 30};
        String[] labels = new String[presets.length];
        for (int i = 0; i < presets.length; i++) labels[i] = presets[i] + Ui.t(a, " min", " मिनेट");
        // Tapping chip i starts a countdown of presets[i] minutes through
        // ClassroomTimerPresetClick.
        layout.addView(Formulas.chips(s, labels, -1, i -> new ClassroomTimerPresetClick(presets[i]).onClick(layout)), Ui.mlp(a, 6));
        LinearLayout buttons = Ui.row(a);
        MaterialButton pause = Ui.button(a, Ui.t(a, "Pause / resume", "रोक्नुहोस् / चलाउनुहोस्"), true);
        // Kinds 1, 2 and 3 go to pause/resume, stopwatch and reset, as the button labels show.
        pause.setOnClickListener(new TimerClickListener(1));
        buttons.addView(pause, new LinearLayout.LayoutParams(0, -2, 1.0F));
        MaterialButton watch = Ui.button(a, Ui.t(a, "Stopwatch", "स्टपवाच"), false);
        watch.setOnClickListener(new TimerClickListener(2));
        LinearLayout.LayoutParams wp = new LinearLayout.LayoutParams(0, -2, 1.0F);
        wp.leftMargin = Ui.dp(a, 8.0F);
        buttons.addView(watch, wp);
        layout.addView(buttons, Ui.mlp(a, 14));
        MaterialButton reset = Ui.button(a, Ui.t(a, "Reset", "रिसेट"), false);
        reset.setOnClickListener(new TimerClickListener(3));
        layout.addView(reset, Ui.mlp(a, 8));
        Runnable[] tick = new Runnable[1];
        // The tick is held in a one-slot array so PagesRefresher can post itself again; its
        // boolean[1] starts false.
        tick[0] = new PagesRefresher(card, s, status, a, face, new boolean[1], tick);
        // card.post delays the first tick until the card is attached and laid out.
        card.post(tick[0]);
    }
}
