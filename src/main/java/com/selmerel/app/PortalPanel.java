/*
 * Builds portal panel content inside a caller-supplied LinearLayout, choosing what to draw from
 * the kind number fixed when the object is built. One object serves three entry points:
 * got(JSONObject) draws class chips and subject content from one response, ready() lays out
 * teacher forms and starts loads that later fill boxes it has already added, and got(JSONObject,
 * JSONArray) draws avatars or results from a response object, using the array when the named key
 * is absent. Every branch only appends views to container or to layouts it creates, and nothing
 * here clears them, so calling the same entry point twice on one container stacks a second copy.
 * Choices made in the forms are kept in one-element arrays and Calendar objects that are also
 * handed to the listeners, so those listeners see every later change.
 */
package com.selmerel.app;

import android.content.Context;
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

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Portal panels for teachers and students, chosen by kind: picture lessons,
 * subjects, homework, progress, plans, tips, test requests, avatars and results.
 */
public final class PortalPanel implements Teacher.Ready, Gallery.Got, Portal.Got, VirtualClass.Got {
    /**
     * Picks the branch in each callback. Two constructors fix it at 8 or 2, and the other two take
     * it from the caller. Any value that has no case of its own in a switch falls into that
     * switch's default branch.
     */
    public final int kind;
    /**
     * Parent that every branch appends to. Nothing in this class removes its children.
     */
    public final LinearLayout container;
    public final MainActivity activity;
    public final Screen screen;

    public PortalPanel(LinearLayout container, MainActivity activity, Screen screen, int kind) {
        this.kind = kind;
        this.container = container;
        this.activity = activity;
        this.screen = screen;
    }

    /**
     * Stores exactly what the first constructor stores. Only the parameter order differs, so
     * callers can use either signature.
     */
    public PortalPanel(MainActivity activity, LinearLayout container, Screen screen, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.container = container;
        this.screen = screen;
    }

    /**
     * Fixes kind at 8, which has no case in any switch, so every callback takes its default
     * branch: the staff-aware subject tiles, the test request form and the results view.
     */
    public PortalPanel(Screen screen, LinearLayout container, MainActivity activity) {
        this.kind = 8;
        this.screen = screen;
        this.container = container;
        this.activity = activity;
    }

    /**
     * Fixes kind at 2. got(JSONObject) then draws picture lesson sets, while ready() and
     * got(JSONObject, JSONArray) still take their default branches.
     */
    public PortalPanel(Screen screen, MainActivity activity, LinearLayout container) {
        this.kind = 2;
        this.screen = screen;
        this.activity = activity;
        this.container = container;
    }

    /**
     * Draws subject content for a class from one response. Kind 2 shows picture lesson cards
     * grouped by subject, and every other kind shows a two-column grid of subject tiles. The
     * response keys read are classes, class and subjects, plus items as a fallback in the default
     * branch.
     */
    @Override
    public void got(JSONObject object) {
        switch (kind) {
            case 2: {
                Screen screen = this.screen;
                JSONArray classes = Ui.classes(screen.a.me(), object.optJSONArray("classes"));
                String current = object.optString("class");
                ViewGroup group = container;
                MainActivity activity = this.activity;
                // Class chips appear only with two or more classes. With one class or none, the
                // whole chip row and its scroller are left out.
                if (classes != null && classes.length() > 1) {
                    ViewGroup chips = Ui.row(activity);
                    for (int i = 0; i < classes.length(); i++) {
                        String name = classes.optString(i);
                        // The selected chip is found by exact string equality with the response's
                        // class value, so a value that differs only in case or spacing leaves no
                        // chip selected.
                        View chip = Ui.chip(activity, Ui.t(activity, "Class ", "कक्षा ") + name, name.equals(current));
                        // Each listener gets its own chip's class name and the screen. The same
                        // listener type is built with 3 for set cards and with 7 and 5 in other
                        // files, each time with different arguments.
                        chip.setOnClickListener(new NavClickListener(name, screen, 2));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Every chip, the last one included, keeps an 8 dp right margin.
                        params.rightMargin = Ui.dp(activity, 8.0F);
                        chips.addView(chip, params);
                    }
                    // The horizontal scroller lets a long row of classes run off the side of the
                    // screen instead of being squeezed into the panel width.
                    HorizontalScrollView scroll = new HorizontalScrollView(activity);
                    scroll.setHorizontalScrollBarEnabled(false);
                    scroll.addView(chips);
                    group.addView(scroll, Ui.mlp(activity, 6));
                }
                // The class value is passed separately from the subjects array, together with the
                // value from screen.a.me(). Only the returned array is used from here on.
                JSONArray subjects = Ui.subjects(screen.a.me(), object.optString("class"),
                        object.optJSONArray("subjects"));
                // An absent or empty result shows the coming-soon placeholder. A non-empty result
                // whose subjects all lack sets shows only the subject headings, with no
                // placeholder.
                if (subjects != null && subjects.length() != 0) {
                    // Width used both for the cover request and for the cover height: screen width
                    // minus 32 dp. For example, 1080 px at density 3 gives 1080 - 96 = 984 px.
                    int width = activity.getResources().getDisplayMetrics().widthPixels - Ui.dp(activity, 32.0F);
                    for (int i = 0; i < subjects.length(); i++) {
                        JSONObject subject = subjects.optJSONObject(i);
                        // Entries that are not JSON objects are skipped without drawing anything.
                        if (subject == null) {
                            continue;
                        }
                        String colorText = subject.optString("color");
                        // Fallback colour for the chapter line when the subject gives no usable
                        // colour.
                        int color = -12747815;
                        if (colorText != null) {
                            try {
                                // Only text starting with '#' is parsed as hex, so a name such as
                                // red keeps the fallback. OR-ing with 0xff000000 forces full
                                // opacity: '#1E88E5' becomes 0xFF1E88E5, and '#80112233' also
                                // becomes 0xFF112233 because the alpha byte is overwritten. A lone
                                // '#' or bad digits throw and are caught below.
                                if (colorText.startsWith("#")) {
                                    // The cast keeps the low 32 bits, so an opaque colour ends up
                                    // as a negative int in the ARGB form that Android views take.
                                    color = (int) (Long.parseLong(colorText.substring(1), 16) | 0xff000000L);
                                }
                            } catch (Exception e) {
                                // Not a hex colour: the default stays.
                            }
                        }
                        // Every subject gets its heading, even one with no sets. The second text
                        // falls back to name when name_np is absent.
                        group.addView(Ui.sectionLabel(activity,
                                Ui.t(activity, subject.optString("name"),
                                        subject.optString("name_np", subject.optString("name")))), Ui.mlp(activity, 18));
                        JSONArray sets = subject.optJSONArray("sets");
                        // A subject without a sets array contributes only its heading.
                        if (sets == null) {
                            continue;
                        }
                        for (int j = 0; j < sets.length(); j++) {
                            JSONObject set = sets.optJSONObject(j);
                            if (set == null) {
                                continue;
                            }
                            MainActivity c = screen.c;
                            LinearLayout card = Ui.column(c);
                            card.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface_raised),
                                    Ui.dp(c, 18.0F)));
                            // Clipping to the outline keeps the cover image inside the rounded
                            // background, so the card corners stay rounded.
                            card.setClipToOutline(true);
                            String cover = set.optString("cover_url");
                            // org.json returns the text null for a JSON null value, so an empty
                            // string and 'null' both mean no cover. The same pair of checks guards
                            // chapter, summary and level below.
                            if (!cover.isEmpty() && !"null".equals(cover)) {
                                ImageView image = new ImageView(c);
                                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                // FIT_CENTER leaves bands around a cover whose shape is not 2:1,
                                // and this fixed background fills those bands.
                                image.setBackgroundColor(-528159);
                                Net.image(c, cover, image, width);
                                // The cover height is half the card width: a 984 px width gives
                                // round(492.0) = 492 px.
                                card.addView(image, new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, Math.round(width * 0.5F)));
                            }
                            LinearLayout body = Ui.column(c);
                            body.setPadding(Ui.dp(c, 14.0F), Ui.dp(c, 12.0F), Ui.dp(c, 14.0F), Ui.dp(c, 14.0F));
                            String chapter = set.optString("chapter");
                            if (!chapter.isEmpty() && !"null".equals(chapter)) {
                                // The chapter line uses the colour parsed for the subject, so
                                // every set under one subject shares it.
                                body.addView(Ui.textC(c, chapter, 12.0F, color, 700));
                            }
                            TextView title = Ui.text(c, "", 17.0F, R.color.on_surface, 800);
                            // The title is set from VirtualClass.tex rather than as plain text, so
                            // the empty string passed to Ui.text never shows.
                            title.setText(VirtualClass.tex(c, set.optString("title")));
                            body.addView(title, Ui.mlp(c, 2));
                            String summary = set.optString("summary");
                            if (!summary.isEmpty() && !"null".equals(summary)) {
                                TextView summaryView = Ui.text(c, summary, 14.0F, R.color.on_surface_muted, 400);
                                // Summaries are cut off after three lines.
                                summaryView.setMaxLines(3);
                                body.addView(summaryView, Ui.mlp(c, 4));
                            }
                            int pictures = set.optInt("pictures");
                            // Builds a line such as '12 pictures  ·  Easy  ·  New'. The English
                            // singular is used only for exactly 1, so a missing or zero count
                            // reads '0 pictures'.
                            String meta = pictures + Ui.t(c, pictures == 1 ? " picture" : " pictures", " चित्र");
                            String level = set.optString("level");
                            if (!level.isEmpty() && !"null".equals(level)) {
                                meta = meta + "  ·  " + level;
                            }
                            // A missing new flag counts as false, so nothing is appended.
                            if (set.optBoolean("new")) {
                                meta = meta + "  ·  " + Ui.t(c, "New", "नयाँ");
                            }
                            body.addView(Ui.text(c, meta, 12.5F, R.color.on_surface_muted, 600), Ui.mlp(c, 6));
                            card.addView(body);
                            card.setOnTouchListener(new PressFeedbackTouch(0));
                            String slug = set.optString("slug");
                            // The listener gets the set's slug, which is an empty string when the
                            // key is absent.
                            card.setOnClickListener(new NavClickListener(screen, slug, 3));
                            group.addView(card, Ui.mlp(activity, 10));
                        }
                    }
                } else {
                    // Reached only when the filtered subject array is null or empty.
                    group.addView(Ui.empty(R.drawable.ic_grid, activity,
                            Ui.t(activity, "Picture lessons for your class are coming soon.",
                                    "तपाईंको कक्षाका चित्र पाठ छिट्टै आउँदैछन्।")),
                            Ui.mlp(activity, 14));
                }
                return;
            }
            default: {
                Screen screen = this.screen;
                JSONArray classes = Ui.classes(screen.a.me(), object.optJSONArray("classes"));
                // Here class chips are limited to staff, while kind 2 shows them to anyone with
                // two or more classes.
                boolean staff = Ui.staff(screen);
                ViewGroup group = container;
                MainActivity activity = this.activity;
                if (staff && classes != null && classes.length() > 1) {
                    // A class already held in the static VirtualClass.pickedClass takes precedence
                    // over the response's class when marking the selected chip.
                    String pickedClass = VirtualClass.pickedClass;
                    group.addView(Ui.classChips(screen, classes,
                            pickedClass == null ? object.optString("class") : pickedClass,
                            new SelectionConsumer(1, screen)), Ui.mlp(activity, 10));
                }
                JSONArray subjects = object.optJSONArray("subjects");
                // Takes subjects when that key holds an array, even an empty one, and only
                // otherwise falls back to items.
                JSONArray items = subjects == null ? object.optJSONArray("items") : subjects;
                JSONArray shown = Ui.subjects(screen.a.me(), object.optString("class"), items);
                if (shown != null && shown.length() != 0) {
                    // Tiles are collected into an array first and handed to Ui.grid together with
                    // the column count 2.
                    View[] tiles = new View[shown.length()];
                    for (int i = 0; i < shown.length(); i++) {
                        JSONObject subject = shown.optJSONObject(i);
                        String id = subject.optString("id");
                        int count = subject.optInt("count");
                        int newCount = subject.optInt("new_count");
                        // For example, count 3 and new_count 1 give '3 lessons  ·  1 new'. A
                        // new_count of zero or a missing one drops the second part, and a missing
                        // count reads 0 lessons.
                        String meta = count + Ui.t(activity, count == 1 ? " lesson" : " lessons", " पाठ")
                                + (newCount > 0 ? "  ·  " + newCount + Ui.t(activity, " new", " नयाँ") : "");
                        // Colours cycle through the first eight VirtualClass.COLORS entries by
                        // position, so the ninth tile (index 8) reuses the first colour.
                        tiles[i] = Ui.tile(activity, R.drawable.ic_book, VirtualClass.COLORS[i % 8],
                                subject.optString("name"), meta, new NavClickListener(screen, id, 19));
                    }
                    group.addView(Ui.grid(activity, 2, tiles), Ui.mlp(activity, 8));
                } else {
                    group.addView(Ui.empty(R.drawable.ic_school, activity,
                            Ui.t(activity,
                                    "Your teachers haven't added anything yet. New lessons show up here by subject.",
                                    "शिक्षकले अझै केही थप्नुभएको छैन। नयाँ पाठ विषयअनुसार यहाँ देखिन्छन्।")),
                            Ui.mlp(activity, 14));
                }
                return;
            }
        }
    }

    /**
     * Builds one teacher form or loader, chosen by kind: 1 for homework, 4 for group progress, 5
     * for class plans, 6 for the daily tip, and any other kind for the test request. Each branch
     * adds its views straight to container, and the branches that load data first add an empty box
     * that their callback receives.
     */
    @Override
    public void ready() {
        switch (kind) {
            case 1: {
                // Homework or assignment for the group, with a due time.
                MainActivity activity = this.activity;
                LinearLayout card = Ui.card(activity);
                int pad = Ui.dp(activity, 14.0F);
                card.setPadding(pad, pad, pad, pad);
                // A one-element array, so the chip listeners can change the chosen type after this
                // method returns. It starts as homework, matching the homework chip that is
                // created selected.
                String[] type = {"homework"};
                ViewGroup types = Ui.row(activity);
                MarkText hw = Ui.chip(activity, Ui.t(activity, "Homework", "गृहकार्य"), true);
                MarkText as = Ui.chip(activity, Ui.t(activity, "Assignment", "असाइनमेन्ट"), false);
                // Both listeners get the same array and both chips, and differ only in the last
                // argument: 0 for the homework chip, 1 for the assignment chip.
                hw.setOnClickListener(new ChipSelectClick(type, hw, as, 0));
                as.setOnClickListener(new ChipSelectClick(type, hw, as, 1));
                types.addView(hw, new TestLayoutParams(23, activity));
                types.addView(as);
                card.addView(types);

                EditText what = Pages.field(activity,
                        Ui.t(activity, "Task, e.g. Exercise 7.2, questions 1 to 6", "काम, जस्तै अभ्यास ७.२, प्रश्न १ देखि ६"),
                        15.5F, 700);
                card.addView(what, Ui.mlp(activity, 6));

                EditText details = Pages.field(activity,
                        Ui.t(activity, "Details (optional)", "विवरण (ऐच्छिक)"), 14.5F, 400);
                card.addView(details);

                // Due tomorrow at 18:00 by default.
                Calendar due = Calendar.getInstance();
                // Calendar.add rolls the month and year over as needed, so on the last day of a
                // year the default lands on the first day of the next. Seconds and milliseconds
                // are not reset and keep the values from the current time.
                due.add(Calendar.DAY_OF_YEAR, 1);
                due.set(Calendar.HOUR_OF_DAY, 18);
                due.set(Calendar.MINUTE, 0);
                MarkText dueChip = Ui.chip(activity, "", false);
                // The due chip starts with empty text, so label is run once here to fill it before
                // the chip is shown. The same label object and the same Calendar go to the chip's
                // click listener.
                DateLabelTask label = new DateLabelTask(dueChip, activity, due, 0);
                label.run();
                dueChip.setOnClickListener(new DocsSharedClicks(activity, due, label, 4));
                card.addView(dueChip, new TestLayoutParams(24, activity));

                MaterialButton give = Ui.button(activity, Ui.t(activity, "Give to the group", "समूहलाई दिनुहोस्"), true);
                card.addView(give, Ui.mlp(activity, 10));
                // The form card is added before the list, so the list of given work sits under it.
                container.addView(card, Ui.mlp(activity, 8));

                // What this group has been given.
                LinearLayout list = Ui.column(activity);
                container.addView(list, Ui.mlp(activity, 8));
                // Built over the empty list layout with 5 and the activity. It is run once below
                // and also handed to the give button's listener.
                TeacherHomeworkReload refresh = new TeacherHomeworkReload(list, 5, activity);
                // The give listener receives every input it may read at tap time: both fields, the
                // screen, the type array, the due Calendar, the button itself and refresh.
                give.setOnClickListener(new ActionClickListener(what, screen, activity, details, type, due,
                        give, refresh, 1));
                // Runs only after the button is wired, so the list starts filling when the form is
                // first built.
                refresh.run();
                return;
            }
            case 4: {
                // The group's progress, loaded behind a spinner.
                MainActivity activity = this.activity;
                LinearLayout box = Ui.column(activity);
                // box goes into container before the request starts, with the spinner inside it.
                // The callback receives box, spinner, activity and screen.
                container.addView(box, Ui.mlp(activity, 10));
                LinearLayout spinner = Ui.spinner(activity);
                box.addView(spinner);
                // The batch query value is the static Ui.group as read at this moment, so it has
                // to be set before this panel is built.
                Net.getJson("https://school.example/api/app/teacher/progress?batch=" + Ui.group,
                        new DocsResult(6, box, spinner, activity, screen));
                return;
            }
            case 5: {
                // Today's plan for the class, and the plans posted before.
                MainActivity activity = this.activity;
                LinearLayout card = Ui.card(activity);
                int pad = Ui.dp(activity, 14.0F);
                card.setPadding(pad, pad, pad, pad);
                EditText title = Pages.field(activity,
                        Ui.t(activity, "Title (optional)", "शीर्षक (ऐच्छिक)"), 16.0F, 700);
                title.setSingleLine(true);
                card.addView(title);
                card.addView(Ui.divider(activity));
                EditText body = Pages.field(activity,
                        Ui.t(activity, "Today: Chapter 5, Area and Volume. Bring your geometry box.",
                                "आज: अध्याय ५, क्षेत्रफल र आयतन। ज्यामिति बाकस ल्याउनुहोस्।"), 15.0F, 400);
                // At least three visible lines, with text starting at the top of the field.
                body.setMinLines(3);
                body.setGravity(Gravity.TOP);
                // setInputType replaces whatever type Pages.field gave the field, so these three
                // flags are the whole input type: plain text, capitalised sentences and several
                // lines.
                body.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                card.addView(body);
                container.addView(card, Ui.mlp(activity, 12));
                MaterialButton send = Ui.button(activity, Ui.t(activity, "Post to the class", "कक्षामा पठाउनुहोस्"), true);
                // The post listener gets body, title, activity, screen and the send button itself.
                send.setOnClickListener(new FormClickListener(body, title, activity, screen, send));
                container.addView(send, Ui.mlp(activity, 12));

                // plans is added to container before the load starts, so earlier plans appear
                // under the form and its button.
                LinearLayout plans = Ui.column(activity);
                container.addView(plans, Ui.mlp(activity, 6));
                // Uses the same static batch value as the progress branch.
                Net.getJson("https://school.example/api/app/teacher/plans?batch=" + Ui.group,
                        new ProgressResult(plans, activity, screen));
                return;
            }
            case 6: {
                // Today's tip: the text, ideas that fill it in, and a daily reminder.
                MainActivity activity = this.activity;
                LinearLayout card = Ui.card(activity);
                int pad = Ui.dp(activity, 14.0F);
                card.setPadding(pad, pad, pad, pad);
                EditText tip = Pages.field(activity,
                        Ui.t(activity, "Write today's tip…", "आजको टिप लेख्नुहोस्…"), 16.0F, 600);
                // The tip field shows at least three lines.
                tip.setMinLines(3);
                card.addView(tip);
                container.addView(card, Ui.mlp(activity, 10));

                ViewGroup ideas = UiShortcuts.m(activity, 16, container,
                        Ui.sectionLabel(activity,
                                Ui.t(activity, "Ideas (tap to use, then make it yours)",
                                        "आइडिया (थिचेर प्रयोग गर्नुहोस्, आफ्नो बनाउनुहोस्)")),
                        activity);
                String[][] all = Ui.IDEAS;
                // The bound is the fixed number 8, not all.length, so Ui.IDEAS must hold at least
                // eight pairs. Entries after the eighth are never shown.
                for (int i = 0; i < 8; i++) {
                    String[] idea = all[i];
                    // A divider is added only once the group already holds a child, so when the
                    // group starts empty no divider appears above the first idea.
                    if (ideas.getChildCount() > 0) {
                        ideas.addView(Ui.divider(activity));
                    }
                    // text is chosen once and given both to the row and to the row's listener,
                    // together with the tip field.
                    String text = Ui.t(activity, idea[0], idea[1]);
                    ideas.addView(Ui.listRow(activity, R.drawable.ic_spark, -1535701, text, null, null,
                            new ReminderSuggestionClick(tip, text, 1)));
                }
                container.addView(ideas, Ui.mlp(activity, 6));

                View post = Ui.button(activity, Ui.t(activity, "Post to Discussion", "छलफलमा पठाउनुहोस्"), true);
                // The post listener gets the tip field, screen, activity, the button itself and 9.
                post.setOnClickListener(new DialogClickListener(tip, screen, activity, post, 9));
                container.addView(post, Ui.mlp(activity, 16));

                String label;
                String labelNp;
                // The button text is fixed at build time from a stored boolean, which reads as
                // false until it has been written. Mode 0 is MODE_PRIVATE.
                if (activity.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getBoolean("tip_reminder", false)) {
                    label = "Daily reminder is on (4 PM) ✓";
                    labelNp = "दैनिक रिमाइन्डर (४ बजे) छ ✓";
                } else {
                    label = "Remind me every day at 4 PM";
                    labelNp = "हरेक दिन ४ बजे सम्झाउनुहोस्";
                }
                View remind = Ui.button(activity, Ui.t(activity, label, labelNp), false);
                // The remind listener gets the activity, the screen and the button it belongs to,
                // with 14.
                remind.setOnClickListener(new DocsSharedClicks(activity, screen, remind, 14));
                container.addView(remind, Ui.mlp(activity, 8));
                return;
            }
            default: {
                // A request for a test, prepared by the content team.
                JSONArray groups = Ui.groups;
                // Looks for the entry of Ui.groups whose id equals Ui.group, to prefill the
                // subject. The first match wins. No list, or no match, leaves current null and the
                // field blank.
                JSONObject current = null;
                if (groups != null) {
                    for (int i = 0; i < Ui.groups.length(); i++) {
                        if (Ui.groups.optJSONObject(i).optInt("id") == Ui.group) {
                            current = Ui.groups.optJSONObject(i);
                            break;
                        }
                    }
                }
                MainActivity activity = this.activity;
                LinearLayout card = Ui.card(activity);
                int pad = Ui.dp(activity, 14.0F);
                card.setPadding(pad, pad, pad, pad);
                EditText subject = Pages.field(activity,
                        Ui.t(activity, "Subject, e.g. Maths", "विषय, जस्तै गणित"), 16.0F, 700);
                subject.setSingleLine(true);
                // A subject already stored on the group prefills the field. An empty string or the
                // text 'null' leaves the field empty for typing.
                String known = current == null ? "" : current.optString("subject");
                if (!known.isEmpty() && !"null".equals(known)) {
                    subject.setText(known);
                }
                card.addView(subject);
                card.addView(Ui.divider(activity));
                EditText topics = Pages.field(activity,
                        Ui.t(activity, "Chapter or topics, e.g. Trigonometry, heights and distances",
                                "पाठ वा शीर्षक, जस्तै त्रिकोणमिति"), 15.0F, 600);
                card.addView(topics);
                container.addView(card, Ui.mlp(activity, 10));

                container.addView(Ui.sectionLabel(activity, Ui.t(activity, "Type of test", "टेस्टको प्रकार")),
                        Ui.mlp(activity, 16));
                // The chosen test type, shared with all four chip listeners. It starts as mcq,
                // while chip 0 is the one created selected.
                String[] type = {"mcq"};
                ViewGroup types = Ui.row(activity);
                // Every listener gets this same array. It is fully filled by the end of the loop,
                // before any chip can be tapped, so each listener can reach all four chips.
                TextView[] chips = new TextView[4];
                // Reads exactly four rows of Ui.TYPES. option[0] is the key passed to the
                // listener, and option[1] and option[2] are passed as the chip's label texts.
                for (int i = 0; i < 4; i++) {
                    String[] option = Ui.TYPES[i];
                    String key = option[0];
                    MarkText chip = Ui.chip(activity, Ui.t(activity, option[1], option[2]), i == 0);
                    chips[i] = chip;
                    chip.setOnClickListener(new DocsSharedClicks(type, key, chips, 12));
                    LinearLayout.LayoutParams chipParams = Ui.wlp(activity, 0);
                    chipParams.rightMargin = Ui.dp(activity, 8.0F);
                    types.addView(chip, chipParams);
                }
                HorizontalScrollView scroll = new HorizontalScrollView(activity);
                scroll.setHorizontalScrollBarEnabled(false);
                scroll.addView(types);
                container.addView(scroll, Ui.mlp(activity, 6));

                LinearLayout numbers = Ui.card(activity);
                numbers.setPadding(pad, pad, pad, pad);
                EditText count = Pages.field(activity,
                        Ui.t(activity, "How many questions (e.g. 20)", "कति प्रश्न (जस्तै २०)"), 15.0F, 600);
                // TYPE_CLASS_NUMBER without signed or decimal flags offers a keyboard for whole
                // numbers only. The value still arrives as text, and a field left empty stays
                // empty.
                count.setInputType(InputType.TYPE_CLASS_NUMBER);
                count.setSingleLine(true);
                numbers.addView(count);
                numbers.addView(Ui.divider(activity));
                EditText marks = Pages.field(activity,
                        Ui.t(activity, "Full marks (e.g. 20)", "पूर्णाङ्क (जस्तै २०)"), 15.0F, 600);
                marks.setInputType(InputType.TYPE_CLASS_NUMBER);
                marks.setSingleLine(true);
                numbers.addView(marks);
                numbers.addView(Ui.divider(activity));
                EditText minutes = Pages.field(activity,
                        Ui.t(activity, "Minutes (e.g. 30)", "मिनेट (जस्तै ३०)"), 15.0F, 600);
                minutes.setInputType(InputType.TYPE_CLASS_NUMBER);
                minutes.setSingleLine(true);
                numbers.addView(minutes);
                container.addView(numbers, Ui.mlp(activity, 12));

                // Wanted by the day after tomorrow, 07:00, by default.
                Calendar when = Calendar.getInstance();
                // Two days ahead at 07:00 with the current seconds kept: for example, built on a
                // Monday the default is Wednesday at 07:00.
                when.add(Calendar.DAY_OF_YEAR, 2);
                when.set(Calendar.HOUR_OF_DAY, 7);
                when.set(Calendar.MINUTE, 0);
                MarkText whenChip = Ui.chip(activity, "", false);
                // Follows the same pattern as the homework due chip: label is run once to fill the
                // empty chip, then shared with the click listener together with the when Calendar.
                // The last argument is 1 here and 0 there.
                DateLabelTask label = new DateLabelTask(whenChip, activity, when, 1);
                label.run();
                whenChip.setOnClickListener(new DocsSharedClicks(activity, when, label, 13));
                container.addView(whenChip, new TestLayoutParams(19, activity));

                LinearLayout notesCard = Ui.card(activity);
                notesCard.setPadding(pad, pad, pad, pad);
                EditText notes = Pages.field(activity,
                        Ui.t(activity, "Anything else for the Nova team (level, exercise numbers, focus)",
                                "Nova टिमलाई अरू केही (स्तर, अभ्यास नम्बर, जोड दिने कुरा)"), 15.0F, 400);
                notesCard.addView(notes);
                container.addView(notesCard, Ui.mlp(activity, 12));

                MaterialButton send = Ui.button(activity,
                        Ui.t(activity, "Send request to the Nova team", "Nova टिमलाई अनुरोध पठाउनुहोस्"), true);
                // The listener receives the field views and the Calendar rather than their current
                // values, which are all still empty or default at this point. It therefore works
                // with whatever they hold when the button is tapped.
                send.setOnClickListener(new TestRequestClick(subject, topics, screen, activity, type,
                        count, marks, minutes, when, notes, send));
                container.addView(send, Ui.mlp(activity, 16));
                container.addView(Ui.text(activity,
                        Ui.t(activity,
                                "Teachers don't type questions into the app. This keeps every Nova test checked and the same quality.",
                                "शिक्षकले एपमा प्रश्न टाइप गर्नु पर्दैन। यसले हरेक Nova टेस्ट जाँचिएको र उही गुणस्तरको राख्छ।"),
                        12.5F, R.color.on_surface_muted, 400), Ui.mlp(activity, 10));
                return;
            }
        }
    }

    /**
     * Draws avatars for kind 0 and the results view for any other kind. The named key in the
     * response object is preferred, and the array argument is used only when that key is missing
     * or does not hold an array.
     */
    @Override
    public void got(JSONObject object, JSONArray array) {
        switch (kind) {
            case 0: {
                // Avatars: the free ones, then the premium ones meant for this role.
                JSONArray avatars = object.optJSONArray("avatars");
                if (avatars == null) {
                    avatars = array;
                }
                LinearLayout layout = container;
                MainActivity activity = this.activity;
                if (avatars != null && avatars.length() != 0) {
                    Screen screen = this.screen;
                    JSONObject me = screen.a.me();
                    // With no account, mine and role are empty and me is null, so no premium
                    // avatar passes the filter below.
                    String mine = me != null ? me.optString("avatar") : "";
                    String role = me != null ? me.optString("role") : "";
                    // An admin counts as a teacher, both for premium filtering and for the premium
                    // heading.
                    boolean teacher = "teacher".equals(role) || "admin".equals(role);
                    JSONArray free = new JSONArray();
                    JSONArray premium = new JSONArray();
                    for (int i = 0; i < avatars.length(); i++) {
                        Object item = avatars.opt(i);
                        // Entries that are not JSON objects go to the free list unchanged, because
                        // the premium test needs an object.
                        JSONObject avatar = item instanceof JSONObject ? (JSONObject) item : null;
                        // group takes precedence over audience. With neither key present the
                        // audience is empty, which passes both role tests.
                        String audience = avatar != null
                                ? avatar.optString("group", avatar.optString("audience", "")) : "";
                        if (avatar != null && avatar.optBoolean("premium")) {
                            // A premium avatar needs an account. A student-only one is hidden from
                            // teachers and a teacher-only one from everyone else. For example,
                            // audience teacher seen by a student fails the second test, while an
                            // empty audience passes both.
                            if (me != null && (!"student".equals(audience) || !teacher)
                                    && (!"teacher".equals(audience) || teacher)) {
                                premium.put(item);
                            }
                        } else {
                            free.put(item);
                        }
                    }
                    // The free grid is requested even when the list is empty because every avatar
                    // was premium.
                    Ui.avatarGrid(screen, layout, free, mine, false, Ui.t(activity, "Free", "निःशुल्क"));
                    // The premium section appears only when some avatar passed the filter. Its
                    // heading follows the viewer's role, not the avatars' audience.
                    if (premium.length() > 0) {
                        String label;
                        String labelNp;
                        if (teacher) {
                            label = "Premium for teachers";
                            labelNp = "शिक्षकका लागि प्रिमियम";
                        } else {
                            label = "Premium for students";
                            labelNp = "विद्यार्थीका लागि प्रिमियम";
                        }
                        Ui.avatarGrid(screen, layout, premium, mine, true, Ui.t(activity, label, labelNp));
                    }
                } else {
                    layout.addView(Ui.empty(R.drawable.ic_person, activity,
                            Ui.t(activity, "Avatars are coming soon.", "अवतार छिट्टै आउँदैछन्।")),
                            Ui.mlp(activity, 14));
                }
                return;
            }
            default: {
                // Results: marksheets, missed work, practice and test scores.
                JSONArray reports = object.optJSONArray("marksheets");
                if (reports == null) {
                    reports = array;
                }
                // Each of these stays null when its key is missing. There is no array fallback for
                // them.
                JSONArray live = object.optJSONArray("marksheet");
                JSONArray learning = object.optJSONArray("practice");
                JSONArray absent = object.optJSONArray("missed");
                if (live != null && live.length() > 0 && (reports == null || reports.length() == 0)) {
                    reports = null;
                }
                // With practice rows present, live is replaced by a new array holding the same
                // elements. When marksheet was missing, that copy is empty rather than null, and
                // the length check below still skips the test scores section.
                if (learning != null && learning.length() > 0) {
                    JSONArray tests = new JSONArray();
                    if (live != null) {
                        for (int i = 0; i < live.length(); i++) {
                            tests.put(live.opt(i));
                        }
                    }
                    live = tests;
                }
                LinearLayout layout = container;
                MainActivity activity = this.activity;
                // Any one non-empty source is enough to draw. Because && binds tighter than ||,
                // each null-and-length pair is tested on its own, and only when all four are
                // missing or empty does the placeholder show.
                if (reports != null && reports.length() != 0 || live != null && live.length() != 0
                        || learning != null && learning.length() != 0 || absent != null && absent.length() != 0) {
                    // The sections always come in this order: marksheet cards, Missed, Practice,
                    // Test scores, whatever the key order in the response.
                    if (reports != null) {
                        for (int i = 0; i < reports.length(); i++) {
                            JSONObject set = reports.optJSONObject(i);
                            if (set == null) {
                                continue;
                            }
                            LinearLayout sheet = Ui.card(activity);
                            int pad = Ui.dp(activity, 16.0F);
                            sheet.setPadding(pad, pad, pad, pad);
                            LinearLayout header = Ui.row(activity);
                            // The zero width and weight 1 let the title take the remaining space,
                            // which pushes the grade pill to the right edge.
                            header.addView(Ui.text(activity, Ui.str(set, "title", "exam", "name"), 16.0F,
                                    R.color.on_surface, 700),
                                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                            // Ui.str is given gpa, grade and percent. An empty result means the
                            // header has no pill.
                            String graded = Ui.str(set, "gpa", "grade", "percent");
                            if (!graded.isEmpty()) {
                                header.addView(Ui.pill(activity, graded, 437691258, -15293574));
                            }
                            sheet.addView(header);
                            // rows takes precedence over subjects. A sheet with neither shows only
                            // its header.
                            JSONArray subjects = set.optJSONArray("rows");
                            if (subjects == null) {
                                subjects = set.optJSONArray("subjects");
                            }
                            if (subjects != null) {
                                for (int j = 0; j < subjects.length(); j++) {
                                    JSONObject subject = subjects.optJSONObject(j);
                                    if (subject == null) {
                                        continue;
                                    }
                                    LinearLayout mark = Ui.row(activity);
                                    mark.addView(Ui.text(activity, Ui.str(subject, "subject", "name"), 14.0F,
                                            R.color.on_surface, 600),
                                            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                                    String score = Ui.str(subject, "marks", "obtained", "score");
                                    String full = Ui.str(subject, "total", "full_marks");
                                    String letter = Ui.str(subject, "grade");
                                    // For example, marks 45, total 50 and grade A+ give '45/50
                                    // A+'. Without a total it reads '45   A+', and without a grade
                                    // the letter part is dropped.
                                    mark.addView(Ui.text(activity,
                                            score + (full.isEmpty() ? "" : "/" + full)
                                                    + (letter.isEmpty() ? "" : "   " + letter),
                                            14.0F, R.color.on_surface, 700));
                                    // The divider's existing params are edited in place, so
                                    // Ui.divider has to return a view that already carries
                                    // LinearLayout.LayoutParams. The plain addView below keeps
                                    // those params.
                                    View divider = Ui.divider(activity);
                                    ((LinearLayout.LayoutParams) divider.getLayoutParams()).topMargin =
                                            Ui.dp(activity, 8.0F);
                                    sheet.addView(divider);
                                    sheet.addView(mark, Ui.mlp(activity, 8));
                                }
                            }
                            layout.addView(sheet, Ui.mlp(activity, 12));
                        }
                    }
                    if (absent != null && absent.length() > 0) {
                        ViewGroup box = UiShortcuts.m(activity, 18, layout,
                                Ui.sectionLabel(activity, Ui.t(activity, "Missed", "छुटेका")), activity);
                        for (int i = 0; i < absent.length(); i++) {
                            JSONObject item = absent.optJSONObject(i);
                            if (item == null) {
                                continue;
                            }
                            // The subtitle reads like 'Maths  ·  Closed ' followed by Ui.when of
                            // closed_at. With no subject, both the subject and its separator are
                            // left out.
                            box.addView(Ui.listRow(activity, R.drawable.ic_flag, -2991298,
                                    Ui.str(item, "title"),
                                    (Ui.str(item, "subject").isEmpty() ? "" : Ui.str(item, "subject") + "  ·  ")
                                            + Ui.t(activity, "Closed ", "बन्द ")
                                            + Ui.when(Ui.str(item, "closed_at")), null, null));
                            // Dividers go after every entry except the last one by index.
                            if (i < absent.length() - 1) {
                                box.addView(Ui.divider(activity));
                            }
                        }
                        layout.addView(box, Ui.mlp(activity, 6));
                    }
                    Screen screen = this.screen;
                    if (learning != null && learning.length() > 0) {
                        ViewGroup box = UiShortcuts.m(activity, 18, layout,
                                Ui.sectionLabel(activity, Ui.t(activity, "Practice", "अभ्यास")), activity);
                        for (int i = 0; i < learning.length(); i++) {
                            JSONObject t = learning.optJSONObject(i);
                            if (t != null) {
                                // Practice rows and test score rows are both built by Ui.resultRow
                                // from the screen and the entry.
                                box.addView(Ui.resultRow(screen, t));
                                if (i < learning.length() - 1) {
                                    box.addView(Ui.divider(activity));
                                }
                            }
                        }
                        layout.addView(box, Ui.mlp(activity, 6));
                    }
                    if (live != null && live.length() > 0) {
                        ViewGroup box = UiShortcuts.m(activity, 18, layout,
                                Ui.sectionLabel(activity, Ui.t(activity, "Test scores", "टेस्टका अंक")), activity);
                        for (int i = 0; i < live.length(); i++) {
                            JSONObject t = live.optJSONObject(i);
                            if (t != null) {
                                box.addView(Ui.resultRow(screen, t));
                                if (i < live.length() - 1) {
                                    box.addView(Ui.divider(activity));
                                }
                            }
                        }
                        layout.addView(box, Ui.mlp(activity, 6));
                    }
                } else {
                    layout.addView(Ui.empty(R.drawable.ic_chart, activity,
                            Ui.t(activity, "No results yet.", "अहिलेसम्म नतिजा छैन।")),
                            Ui.mlp(activity, 14));
                }
                return;
            }
        }
    }
}
