/*
 * Draws either a tests list or a list of discussion rooms from one response, chosen by the
 * constructor used: the first sets kind 0 and the second kind 1. For tests, upcoming items become
 * cards with a state line and an optional start button, and past items become result rows, all
 * added to threadArea. Container is only inspected there, and its child count decides whether
 * upcoming cards and the empty message are drawn. For rooms, a parent's list keeps group rooms
 * only, and a parent with exactly one room has threadArea cleared and given that room. Everyone
 * else gets a tappable list in container.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tests (kind 0) and class discussion rooms (kind 1).
 */
public final class ListCallback implements Portal.Got {
    public final int kind;
    public final MainActivity activity;
    public final boolean parentView;
    public final Screen screen;
    public final LinearLayout container;
    public final LinearLayout threadArea;

    public ListCallback(MainActivity activity, boolean parentView, Screen screen, LinearLayout container,
            LinearLayout threadArea) {
        this.kind = 0;
        this.activity = activity;
        this.parentView = parentView;
        this.screen = screen;
        this.container = container;
        this.threadArea = threadArea;
    }

    /**
     * Takes its parameters in a different order from the first constructor and fixes kind at 1.
     */
    public ListCallback(boolean parentView, LinearLayout container, MainActivity activity, LinearLayout threadArea,
            Screen screen) {
        this.kind = 1;
        this.parentView = parentView;
        this.container = container;
        this.activity = activity;
        this.threadArea = threadArea;
        this.screen = screen;
    }

    @Override
    public final void got(JSONObject result, JSONArray array) {
        switch (kind) {
            case 0: {
                JSONArray upcoming = result.optJSONArray("upcoming");
                JSONArray past = result.optJSONArray("past");
                boolean parentView = this.parentView;
                Screen screen = this.screen;
                // Ui.childFirst is consulted only for parents. Other viewers pass null.
                String child = parentView ? Ui.childFirst(screen) : null;
                MainActivity activity = this.activity;
                // Called before anything is drawn, even when upcoming is null.
                Ui.update(activity, upcoming, child);
                ViewGroup view = container;
                LinearLayout list = threadArea;
                if (upcoming != null && upcoming.length() != 0 || past != null && past.length() != 0) {
                    // Upcoming cards are drawn only while container has no children. A container
                    // that already holds views skips them but still gets the past results below.
                    if (upcoming != null && upcoming.length() > 0 && view.getChildCount() == 0) {
                        list.addView(Ui.sectionLabel(activity, Ui.t(activity, "Upcoming", "आउँदा")),
                                Ui.mlp(activity, 14));
                        for (int i = 0; i < upcoming.length(); i++) {
                            JSONObject item = upcoming.optJSONObject(i);
                            MainActivity c = screen.c;
                            LinearLayout box = Ui.card(c);
                            int pad = Ui.dp(c, 16.0F);
                            box.setPadding(pad, pad, pad, pad);

                            LinearLayout line = Ui.row(c);
                            line.setGravity(Gravity.CENTER_VERTICAL);
                            line.addView(Ui.badge(c, R.drawable.ic_quiz, -7447594, -1, 40));
                            ViewGroup text = Ui.column(c);
                            text.addView(Ui.text(c, Ui.str(item, "title", "name"), 16.0F, R.color.on_surface, 700));
                            String subject = Ui.str(item, "subject");
                            int mins = item.optInt("duration_min", 0);
                            int questions = item.optInt("questions", 0);
                            // For example, subject Maths, 20 questions and 30 minutes give 'Maths
                            // ·  20 questions  ·  30 min'. No subject and no questions give just
                            // '30 min'. A zero or missing count drops its part and its separator.
                            String meta = subject
                                    + (questions > 0 ? (subject.isEmpty() ? "" : "  ·  ") + questions
                                            + Ui.t(c, " questions", " प्रश्न") : "")
                                    + (mins > 0 ? (subject.isEmpty() && questions == 0 ? "" : "  ·  ")
                                            + mins + Ui.t(c, " min", " मिनेट") : "");
                            // When subject, questions and minutes are all empty, no meta line is
                            // added.
                            if (!meta.isEmpty()) {
                                text.addView(Ui.text(c, meta, 13.0F, R.color.on_surface_muted, 600), Ui.mlp(c, 2));
                            }
                            line.addView(text, new TestLayoutParams(3, c));
                            box.addView(line);

                            // A test can be started when it is open or the server says so.
                            boolean canStart = "open".equals(Ui.str(item, "status")) || item.optBoolean("can_start");
                            String when = Ui.str(item, "starts_at", "start_at", "date");
                            LinearLayout state = Ui.row(c);
                            state.setGravity(Gravity.CENTER_VERTICAL);
                            String stateText;
                            // An open test shows 'Open now', plus the end time when ends_at is
                            // set. Otherwise the line shows Ui.when of the first of starts_at,
                            // start_at or date.
                            if (canStart) {
                                stateText = Ui.t(c, "Open now", "अहिले खुला")
                                        + (Ui.str(item, "ends_at").isEmpty() ? ""
                                                : Ui.t(c, " · until ", " · ") + Ui.when(Ui.str(item, "ends_at")));
                            } else {
                                stateText = Ui.when(when);
                            }
                            state.addView(Ui.text(c, stateText, 13.5F,
                                    canStart ? R.color.success : R.color.on_surface, 700),
                                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                            // A retake pill is added whenever retake_at is non-empty, whether or
                            // not the test is open.
                            if (!Ui.str(item, "retake_at").isEmpty()) {
                                state.addView(Ui.pill(c,
                                        Ui.t(c, "Retake ", "फेरि ") + Ui.when(Ui.str(item, "retake_at")),
                                        440237017, -12747815));
                            }
                            box.addView(state, Ui.mlp(c, 12));

                            // A parent only watches; the start button is for the student.
                            if (canStart && !parentView) {
                                // in_progress only switches the label. The same listener, with
                                // screen, context, id and start URL, is used either way.
                                boolean resume = item.optBoolean("in_progress");
                                View go = Ui.button(c,
                                        Ui.t(c, resume ? "Continue test" : "Start test",
                                                resume ? "टेस्ट जारी राख्नुहोस्" : "टेस्ट सुरु गर्नुहोस्"), true);
                                // start_url takes precedence over url.
                                String startUrl = Ui.str(item, "start_url", "url");
                                String testId = Ui.str(item, "id");
                                go.setOnClickListener(new ActionClickListener(screen, c, testId, startUrl));
                                box.addView(go, Ui.mlp(c, 12));
                            }
                            // The first card gets a top margin of 6 and later cards 10.
                            list.addView(box, Ui.mlp(activity, i == 0 ? 6 : 10));
                        }
                    }
                    // Past results are drawn whenever present, however many children container
                    // has.
                    if (past != null && past.length() > 0) {
                        ViewGroup results = UiShortcuts.m(activity, 20, list,
                                Ui.sectionLabel(activity, Ui.t(activity, "Results", "नतिजा")), activity);
                        for (int i = 0; i < past.length(); i++) {
                            JSONObject item = past.optJSONObject(i);
                            if (item != null) {
                                results.addView(Ui.resultRow(screen, item));
                                // Dividers go after every entry except the last one by index.
                                if (i < past.length() - 1) {
                                    results.addView(Ui.divider(activity));
                                }
                            }
                        }
                        list.addView(results, Ui.mlp(activity, 6));
                    }
                } else if (view.getChildCount() <= 0) {
                    list.addView(Ui.empty(R.drawable.ic_quiz, activity,
                            Ui.t(activity, "No tests yet. New tests from your teachers show up here.",
                                    "अहिलेसम्म टेस्ट छैन। शिक्षकका नयाँ टेस्ट यहाँ देखिन्छन्।")),
                            Ui.mlp(activity, 14));
                }
                return;
            }
            default: {
                // The threads key takes precedence, and the array argument is used when it is
                // missing.
                JSONArray threads = result.optJSONArray("threads");
                if (threads == null) {
                    threads = array;
                }
                // For a parent, only group rooms are kept.
                JSONArray ours = new JSONArray();
                for (int i = 0; threads != null && i < threads.length(); i++) {
                    JSONObject item = threads.optJSONObject(i);
                    // Non-parents keep every object room. Parents keep rooms with no group key or
                    // with group true. For example, a parent loses a room marked group false but
                    // keeps one with no group key.
                    if (item != null && (!parentView || !item.has("group") || item.optBoolean("group"))) {
                        ours.put(item);
                    }
                }
                ViewGroup view = container;
                MainActivity activity = this.activity;
                // When nothing is left after filtering, including when there were no threads at
                // all, the join message is added to container.
                if (ours.length() == 0) {
                    view.addView(Ui.empty(R.drawable.ic_chat, activity,
                            Ui.t(activity, "Your class group opens when you join a batch.",
                                    "ब्याचमा जोडिएपछि कक्षा समूह खुल्छ।")),
                            Ui.mlp(activity, 14));
                } else {
                    Screen screen = this.screen;
                    if (parentView && ours.length() == 1) {
                        // A parent with a single room goes straight into it.
                        String id = Ui.str(ours.optJSONObject(0), "id");
                        LinearLayout area = threadArea;
                        // threadArea is cleared first, so repeated calls leave only one room view
                        // in it.
                        area.removeAllViews();
                        // The room's id is taken from the single kept entry. It is an empty string
                        // when that entry has no id.
                        Ui.thread(area, screen, id);
                    } else {
                        ViewGroup list = Ui.card(activity);
                        for (int i = 0; i < ours.length(); i++) {
                            JSONObject item = ours.optJSONObject(i);
                            int unread = item.optInt("unread");
                            // The unread badge appears only for a positive count, showing the
                            // number as text.
                            MarkText badge = unread > 0
                                    ? Ui.pill(activity, String.valueOf(unread), Ui.accent(activity),
                                            ContextCompat.getColor(activity, R.color.navy_dark)) : null;
                            JSONObject last = item.optJSONObject("last");
                            // The preview comes from last.body when last is an object, and
                            // otherwise from last_message or preview. It passes through
                            // VirtualClass.mathText first, then every tag-shaped run such as '<b>'
                            // is stripped by the regex.
                            String preview = VirtualClass.mathText(last != null ? Ui.str(last, "body")
                                    : Ui.str(item, "last_message", "preview")).replaceAll("<[^>]+>", "");
                            // A preview longer than 90 characters is cut to 88 plus an ellipsis,
                            // 89 in all: 120 characters become 89. A preview of exactly 90 stays
                            // whole.
                            if (preview.length() > 90) {
                                preview = preview.substring(0, 88) + "…";
                            }
                            String threadId = Ui.str(item, "id");
                            list.addView(Ui.listRow(activity, R.drawable.ic_groups,
                                    ContextCompat.getColor(activity, R.color.navy),
                                    Ui.str(item, "title", "name", "batch"), preview, badge,
                                    new NavClickListener(screen, threadId, 5)));
                            // Dividers go between rooms, never after the last one.
                            if (i < ours.length() - 1) {
                                list.addView(Ui.divider(activity));
                            }
                        }
                        view.addView(list, Ui.mlp(activity, 8));
                    }
                }
                return;
            }
        }
    }
}
