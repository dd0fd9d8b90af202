/*
 * Draws a list of notices from the response array and, through ready(), an attendance date chip
 * plus a box holding a spinner while that day's data loads. canMarkRead drives both paths: for
 * notices it changes the empty message and allows the mark-all control, and for attendance it
 * decides whether the date chip gets a click listener. Notices are drawn in array order, and the
 * result object is never read.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Notices, and the attendance day picker for a group.
 */
public final class NoticeCallback implements Portal.Got, Teacher.Ready {
    public final LinearLayout container;
    public final MainActivity activity;
    public final boolean canMarkRead;
    public final Screen screen;

    public NoticeCallback(LinearLayout container, MainActivity activity, boolean canMarkRead, Screen screen) {
        this.container = container;
        this.activity = activity;
        this.canMarkRead = canMarkRead;
        this.screen = screen;
    }

    /**
     * Stores the same four fields as the first constructor, taking them in a different parameter
     * order.
     */
    public NoticeCallback(MainActivity activity, boolean canMarkRead, Screen screen, LinearLayout container) {
        this.activity = activity;
        this.canMarkRead = canMarkRead;
        this.screen = screen;
        this.container = container;
    }

    @Override
    public void got(JSONObject result, JSONArray array) {
        ViewGroup view = container;
        MainActivity activity = this.activity;
        boolean settable = canMarkRead;
        if (array == null || array.length() == 0) {
            view.addView(Ui.empty(R.drawable.ic_bell, activity,
                    Ui.t(activity, settable ? "You're all caught up." : "No notices right now.",
                            settable ? "सबै हेरिसक्नुभयो।" : "अहिले कुनै सूचना छैन।")),
                    Ui.mlp(activity, 14));
        } else {
            // A notice without a read state counts as read.
            boolean mixed = false;
            for (int i = 0; i < array.length(); i++) {
                JSONObject n = array.optJSONObject(i);
                if (n != null && n.has("read") && !n.isNull("read") && !n.optBoolean("read", true)) {
                    mixed = true;
                }
            }
            Screen screen = this.screen;
            if (settable && mixed) {
                MarkText clear = Ui.textC(activity,
                        Ui.t(activity, "Mark all as read", "सबै पढेको बनाउनुहोस्"),
                        14.0F, Ui.accentText(activity), 700);
                clear.setGravity(Gravity.END);
                clear.setPadding(0, Ui.dp(activity, 6.0F), Ui.dp(activity, 4.0F), Ui.dp(activity, 6.0F));
                // The mark-all listener gets only the screen, with 24.
                clear.setOnClickListener(new PayQrClick(24, screen));
                view.addView(clear, Ui.mlp(activity, 4));
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                LinearLayout box = Ui.card(activity);
                int pad = Ui.dp(activity, 16.0F);
                box.setPadding(pad, pad, pad, pad);

                // Unread means a read key that is present, not JSON null, and false. Only such
                // notices get the dot.
                boolean unread = item.has("read") && !item.isNull("read") && !item.optBoolean("read", true);
                // Pinned notices get a pill and an 8 dp spacer view above the title row.
                if (item.optBoolean("pinned")) {
                    box.addView(Ui.pill(activity, Ui.t(activity, "Pinned", "पिन गरिएको"), 451449131, -4164582));
                    box.addView(new View(activity), new LinearLayout.LayoutParams(1, Ui.dp(activity, 8.0F)));
                }
                LinearLayout line = Ui.row(activity);
                line.setGravity(Gravity.CENTER_VERTICAL);
                // Unread notices get a dot before the title.
                if (unread) {
                    View dot = new View(activity);
                    dot.setBackground(Ui.rounded(Ui.accent(activity), Ui.dp(activity, 5.0F)));
                    line.addView(dot, new TestLayoutParams(Ui.dp(activity, 10.0F), Ui.dp(activity, 10.0F), activity, 8));
                }
                // The zero width and weight 1 let the title fill what the dot leaves.
                line.addView(Ui.text(activity, Ui.str(item, "title"), 15.5F, R.color.on_surface, 700),
                        new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                box.addView(line);

                String body = Ui.str(item, "body", "message");
                if (!body.isEmpty()) {
                    TextView text = Ui.text(activity, "", 14.0F, R.color.on_surface, 400);
                    text.setText(VirtualClass.texIf(activity, body));
                    // Body lines are spaced at 1.25 times their normal height.
                    text.setLineSpacing(0.0F, 1.25F);
                    box.addView(text, Ui.mlp(activity, 6));
                }
                // Who sent it, and when.
                String from = Ui.str(item, "from");
                // For example, from 'Office' gives 'Office  ·  ' followed by Ui.when of created_at
                // or date. Without from, only the time part shows.
                box.addView(Ui.text(activity,
                        (from.isEmpty() ? "" : from + "  ·  ") + Ui.when(Ui.str(item, "created_at", "date")),
                        12.5F, R.color.on_surface_muted, 600), Ui.mlp(activity, 8));
                String link = Ui.str(item, "url");
                // Only notices with a url become tappable. The listener gets the screen, the url
                // and 7.
                if (!link.isEmpty()) {
                    box.setOnTouchListener(new PressFeedbackTouch(0));
                    box.setOnClickListener(new NavClickListener(screen, link, 7));
                }
                view.addView(box, Ui.mlp(activity, 10));
            }
        }
    }

    /**
     * Shows the chosen attendance day as a chip, then adds a box holding a spinner and starts the
     * load for that day. The callback receives the activity, canMarkRead, the screen, the box and
     * the spinner.
     */
    @Override
    public void ready() {
        MainActivity activity = this.activity;
        // The today check is plain string equality between Ui.attDate and Ui.today(), so both must
        // use the same format.
        boolean today = Ui.attDate.equals(Ui.today());
        View chip = Ui.chip(activity,
                Ui.attDate + (today ? Ui.t(activity, " (today)", " (आज)") : ""), false);
        // The chip gets a listener only when canMarkRead is true.
        if (canMarkRead) {
            chip.setOnClickListener(new GamesMiscClick(3, activity, screen));
        }
        container.addView(chip, new TestLayoutParams(13, activity));
        LinearLayout box = Ui.column(activity);
        container.addView(box, Ui.mlp(activity, 10));
        LinearLayout spin = Ui.spinner(activity);
        box.addView(spin);
        // Both the batch and the date come from static fields read at this moment.
        Net.getJson("https://school.example/api/app/teacher/attendance?batch=" + Ui.group + "&date=" + Ui.attDate,
                new AttendanceResult(activity, !today, screen, box, spin));
    }
}
