/*
 * Lists homework or assignments from the response array, split into a To do section and a Finished
 * section, each heading with its count. Each card has a tick box whose state is a one-element
 * array shared by the paint routine and, when editing is allowed, the box's click listener, so
 * both see the same value. A card is placed in a section by its done flag at build time. The root
 * object is never read.
 */
package com.selmerel.app;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeworkCallback implements Portal.Got {
    public final LinearLayout container;
    public final MainActivity activity;
    /**
     * Only chooses the wording of the empty message.
     */
    public final boolean isHomework;
    public final Screen screen;
    /**
     * When true, the tick boxes get no listeners.
     */
    public final boolean readOnly;

    public HomeworkCallback(LinearLayout container, MainActivity activity, boolean isHomework, Screen screen,
            boolean readOnly) {
        this.container = container;
        this.activity = activity;
        this.isHomework = isHomework;
        this.screen = screen;
        this.readOnly = readOnly;
    }

    @Override
    public final void got(JSONObject root, JSONArray array) {
        ViewGroup parent = container;
        MainActivity activity = this.activity;
        // A null or empty array shows only the empty message, with no section headings.
        if (array == null || array.length() == 0) {
            parent.addView(Ui.empty(R.drawable.ic_book, activity,
                    Ui.t(activity, isHomework ? "No homework right now." : "No assignments right now.",
                            isHomework ? "अहिले गृहकार्य छैन।" : "अहिले असाइनमेन्ट छैन।")),
                    Ui.mlp(activity, 14));
        } else {
            // Open work and finished work are listed separately.
            ViewGroup box = Ui.column(activity);
            ViewGroup finished = Ui.column(activity);
            int open = 0;
            int done = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                boolean completed = item.optBoolean("done");
                ViewGroup target = completed ? finished : box;
                MainActivity c = screen.c;
                LinearLayout row = Ui.card(c);
                int pad = Ui.dp(c, 16.0F);
                row.setPadding(pad, pad, pad, pad);

                LinearLayout line = Ui.row(c);
                line.setGravity(Gravity.TOP);
                boolean[] doneState = {item.optBoolean("done")};
                // The box shows a tick character when done and nothing otherwise. paint is run
                // once right away so the box is styled for its starting state.
                MarkText box_ = Ui.textC(c, doneState[0] ? "✓" : "", 16.0F, -1, 800);
                box_.setGravity(Gravity.CENTER);
                NetJobs paint = new NetJobs(box_, doneState, c, 8);
                paint.run();
                line.addView(box_, new LinearLayout.LayoutParams(Ui.dp(c, 28.0F), Ui.dp(c, 28.0F)));

                ViewGroup text = Ui.column(c);
                TextView heading = Ui.text(c, "", 15.5F, R.color.on_surface, 700);
                heading.setText(VirtualClass.texIf(c, Ui.str(item, "title")));
                text.addView(heading);
                String subject = Ui.str(item, "subject");
                String teacher = Ui.str(item, "teacher");
                // The info line joins subject and teacher with a separator only when both are
                // present, for example 'Maths  ·  Ram Sharma'. When one is missing, the other
                // shows alone.
                if (!subject.isEmpty() || !teacher.isEmpty()) {
                    text.addView(Ui.text(c,
                            subject + (teacher.isEmpty() ? "" : (subject.isEmpty() ? "" : "  ·  ") + teacher),
                            13.0F, R.color.on_surface_muted, 600), Ui.mlp(c, 2));
                }
                String body = Ui.str(item, "details", "description", "body");
                if (!body.isEmpty()) {
                    MarkText details = Ui.text(c, "", 14.0F, R.color.on_surface, 400);
                    details.setText(VirtualClass.texIf(c, body));
                    // Long details are cut to four lines with an ellipsis, and the details view
                    // gets its own click listener.
                    details.setMaxLines(4);
                    details.setEllipsize(TextUtils.TruncateAt.END);
                    details.setOnClickListener(new SharedClickActions(5, details));
                    text.addView(details, Ui.mlp(c, 8));
                }
                // due_at takes precedence over due. With neither, the card shows no due pill.
                String when = Ui.str(item, "due_at", "due");
                if (!when.isEmpty()) {
                    boolean missed = false;
                    // Finished work is never marked overdue, and a value that cannot be parsed
                    // also counts as not overdue.
                    if (!doneState[0]) {
                        Date date = Ui.parse(when);
                        if (date != null) {
                            // A date without a time stays due until the end of that day.
                            long end = date.getTime() + (when.trim().length() <= 10 ? 86399999L : 0L);
                            missed = end < System.currentTimeMillis();
                        }
                    }
                    text.addView(Ui.pill(c,
                            Ui.t(c, missed ? "Overdue · " : "Due ", missed ? "म्याद नाघ्यो · " : "म्याद ")
                                    + Ui.when(when),
                            missed ? 449993534 : 451449131, missed ? -2991298 : -4164582), new TestLayoutParams(6, c));
                }
                line.addView(text, new TestLayoutParams(7, c));
                row.addView(line);

                // The tick box becomes tappable only when editing is allowed and the item has an
                // id. The listener gets the shared state, paint, the box, the item and the
                // context.
                if (!readOnly && !Ui.str(item, "id").isEmpty()) {
                    box_.setOnClickListener(new FormClickListener((Object) doneState, (Object) paint,
                            (Object) box_, (Object) item, (Object) c, 7));
                    box_.setOnTouchListener(new PressFeedbackTouch(0));
                }
                target.addView(row, Ui.mlp(activity, 10));
                if (completed) {
                    done++;
                } else {
                    open++;
                }
            }
            // The To do heading is always shown when there is at least one item, even if every
            // item is finished, for example 'To do  ·  0'.
            parent.addView(Ui.sectionLabel(activity,
                    Ui.t(activity, "To do", "गर्न बाँकी") + "  ·  " + open), Ui.mlp(activity, 14));
            // With nothing open, a congratulations line goes under the heading, and the empty To
            // do column is still added after it.
            if (open == 0) {
                parent.addView(Ui.text(activity,
                        Ui.t(activity, "All done. Well done!", "सबै सकियो। स्याबास!"),
                        14.0F, R.color.success, 700), Ui.mlp(activity, 6));
            }
            parent.addView(box);
            // The Finished heading and its column appear only when at least one item is done.
            if (done > 0) {
                parent.addView(Ui.sectionLabel(activity,
                        Ui.t(activity, "Finished", "सकिएको") + "  ·  " + done), Ui.mlp(activity, 20));
                parent.addView(finished);
            }
        }
    }
}
