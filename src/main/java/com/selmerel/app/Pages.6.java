/*
 * Builds three screens by adding views in code to a LinearLayout passed in by the caller: a
 * searchable notes list, a per-day study planner, and a premium page that either lists unlocked
 * tools and colour themes or shows a code entry form. Each builder reads the Screen it is given
 * for the activity and Prefs, then appends rows top to bottom. Clicks are handed to small listener
 * objects such as ScreenAction, PlannerAdd, PlannerRemove, ThemeSwatch and UnlockCode, which
 * receive the views and state they need. Two static fields keep the selected planner day and the
 * notes search text across rebuilds, and planner() falls back to premium() when premium is not
 * active.
 */
package com.selmerel.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.inputmethod.InputConnectionCompat$$ExternalSyntheticLambda0;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static builders and static state, so it is never instantiated; every builder appends
 * to the box it is given and does not clear it first.
 */
public abstract class Pages {

    /**
     * Lays out a back and new-note bar, a heading, an encryption hint, a search field and an empty
     * column, then fills that column with NotesRefresher.
     */
    public static void notes(Screen s, LinearLayout box) {
        MainActivity activity = s.c;
        Prefs prefs = new Prefs(activity);
        LinearLayout top = Ui.row(activity);
        top.addView(Ui.iconButton(activity, R.drawable.ic_back_ios, new ScreenAction(15, s)));
        top.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        // The chip label is built by OutlineHelper.label from both language strings, with a "+  "
        // prefix.
        MarkText addNote = Ui.chip(activity, OutlineHelper.label(activity, "New note", "नयाँ नोट", new StringBuilder("+  ")), true);
        addNote.setOnClickListener(new ScreenAction(16, s));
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
        NotesRefresher refresh = new NotesRefresher(list, prefs, s, activity, 6);
        // Runs once straight away so the list is filled before any typing, and the same refresher
        // is then triggered through SearchWatcher on every text change.
        refresh.run();
        search.addTextChangedListener(new SearchWatcher(2, new InputConnectionCompat$$ExternalSyntheticLambda0(4, refresh)));
    }

    // 0 = Sunday, matching the order of the day chips.
    public static int plannerDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    /**
     * Shared search text for the notes screen; it starts empty, so the first visit shows the
     * unfiltered list.
     */
    public static String notesQuery = "";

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
            // Each chip gets its own index so PlannerDay knows which day was tapped.
            chip.setOnClickListener(new PlannerDay(index, 4, s));
            days.addView(chip, Ui.weight(activity, 2));
        }
        box.addView(days, Ui.mlp(activity, 18));

        JSONObject planner;
        try {
            // A missing preference parses as the default "{}", and any parse error falls back to
            // an empty object, so a bad stored value shows an empty plan instead of crashing.
            planner = new JSONObject(prefs.sp.getString("planner", "{}"));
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
            remove.setOnClickListener(new PlannerRemove(blocks, index, planner, prefs, s));
            row.addView(remove, new LinearLayout.LayoutParams(Ui.dp(activity, 40), Ui.dp(activity, 40)));
            list.addView(row);
            // Dividers go only between rows: with three blocks, one follows row 0 and one follows
            // row 1, and none follows the last row.
            if (index < blocks.length() - 1) list.addView(Ui.divider(activity));
        }
        box.addView(list, Ui.mlp(activity, 14));

        MaterialButton add = Ui.button(activity, OutlineHelper.label(activity, "Add study block", "पढाइको समय थप्नुहोस्", new StringBuilder("+  ")), true);
        // The add button receives the same planner object the list was drawn from.
        add.setOnClickListener(new PlannerAdd(activity, planner, prefs, s));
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
                // ThemeSwatch is handed the index and host, so one listener class serves every
                // swatch.
                item.setOnClickListener(new ThemeSwatch(prefs, index, host, 0));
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
                    Ui.t(activity, "Open Study planner", "पढाइ योजना खोल्नुहोस्"), null, null, new ScreenAction(8, s));
            OutlineHelper.attach(goTo, plannerRow, activity);
            goTo.addView(Ui.listRow(activity, R.drawable.ic_insights, 0xFFD25B3E,
                    Ui.t(activity, "Open Progress insights", "प्रगति विश्लेषण खोल्नुहोस्"), null, null, new ScreenAction(9, s)));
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
        unlock.addView(input, new WeightedLayoutParams(Ui.dp(activity, 54), 21, activity));

        MarkText error = Ui.text(activity, "", 13, R.color.danger, 600);
        // The error line starts hidden and takes no space; it is passed to UnlockCode so it can be
        // filled in and shown later.
        error.setVisibility(View.GONE);
        unlock.addView(error, Ui.mlp(activity, 8));

        MaterialButton apply = Ui.button(activity, Ui.t(activity, "Unlock", "अनलक गर्नुहोस्"), true);
        unlock.addView(apply, Ui.mlp(activity, 12));
        box.addView(unlock, Ui.mlp(activity, 16));

        // UnlockCode receives the input, the error line, the prefs and the button itself.
        apply.setOnClickListener(new UnlockCode(input, host, activity, error, prefs, apply));
        TextView help = Ui.text(activity, Ui.t(activity,
                "Ask at the NOVA office for your personal premium code. Each code works once, for your account only.",
                "आफ्नो व्यक्तिगत प्रिमियम कोड NOVA अफिसमा माग्नुहोस्। हरेक कोड एक पटक, तपाईंको खाताका लागि मात्र।"), 12.5f, R.color.on_surface_muted, 400);
        help.setGravity(Gravity.CENTER);
        help.setPadding(Ui.dp(activity, 10), Ui.dp(activity, 14), Ui.dp(activity, 10), 0);
        box.addView(help);
    }

}
