/*
 * Fills a class discussion view from one response: a subheader, a pinned card showing the latest
 * teacher message, the message bubbles with a date separator wherever the day changes, and the
 * composer when sending is allowed. lastDay is a one-element array supplied by the caller and
 * written here. A later call with the same array therefore adds no separator for a day whose
 * separator is already shown. The composer is a view owned elsewhere and only attached to
 * composerHost here, and composerHost always gets a posted task at the end.
 */
package com.selmerel.app;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DiscussionCallback implements Portal.Got {
    public final Screen screen;
    public final LinearLayout container;
    public final MainActivity activity;
    public final String[] lastDay;
    public final LinearLayout composerHost;
    public final LinearLayout composer;

    public DiscussionCallback(Screen screen, LinearLayout container, MainActivity activity, String[] lastDay,
            LinearLayout composerHost, LinearLayout composer) {
        this.screen = screen;
        this.container = container;
        this.activity = activity;
        this.lastDay = lastDay;
        this.composerHost = composerHost;
        this.composer = composer;
    }

    @Override
    public final void got(JSONObject result, JSONArray array) {
        // The title falls back from title to batch, and then to a fixed heading when both are
        // empty.
        String title = Ui.str(result, "title", "batch");
        MainActivity activity = this.activity;
        LinearLayout view = container;
        screen.subHeader(view, title.isEmpty() ? Ui.t(activity, "Class discussion", "कक्षा छलफल") : title,
                Ui.t(activity, "Teacher notes are marked. Be kind, stay on study.",
                        "शिक्षकका नोट चिन्ह लगाइएका छन्। विनम्र रहनुहोस्, पढाइमै केन्द्रित।"));

        // The latest teacher message is shown above the conversation.
        JSONArray messages = result.optJSONArray("messages");
        if (messages == null) {
            messages = array;
        }
        JSONObject pinned = null;
        // The loop runs over the whole list and keeps overwriting pinned, so the last qualifying
        // message in array order wins. A teacher message flagged removed is never pinned.
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m != null && Ui.teacherMsg(m) && !m.optBoolean("removed")) {
                pinned = m;
            }
        }
        if (pinned != null) {
            LinearLayout board = Ui.column(activity);
            int pad = Ui.dp(activity, 14.0F);
            board.setPadding(pad, pad, pad, pad);
            board.setBackground(Ui.rounded(Ui.night(activity) ? 870888762 : -2858, Ui.dp(activity, 16.0F)));
            board.addView(Ui.textC(activity, "📌 "
                    + Ui.t(activity, "Latest from your teacher", "शिक्षकको पछिल्लो नोट")
                    + " · " + Ui.str(pinned, "name", "from", "sender"), 12.5F, -4688878, 700));
            TextView text = Ui.text(activity, "", 15.0F, R.color.on_surface, 600);
            text.setText(VirtualClass.texIf(activity, Ui.str(pinned, "body", "text")));
            // The pinned text is limited to six lines and ends in an ellipsis when cut.
            text.setMaxLines(6);
            text.setEllipsize(TextUtils.TruncateAt.END);
            board.addView(text, Ui.mlp(activity, 6));
            view.addView(board, Ui.mlp(activity, 10));
        }

        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject item = messages.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String day = Ui.str(item, "at", "created_at");
            // Only timestamps of ten or more characters get a day key, made of their first ten
            // characters (the yyyy-MM-dd part of an ISO time). Shorter values get no separator and
            // leave lastDay unchanged.
            if (day.length() >= 10) {
                String date = day.substring(0, 10);
                if (!date.equals(lastDay[0])) {
                    lastDay[0] = date;
                    // A date separator before the first message of each day.
                    TextView sep = Ui.text(activity, date, 11.5F, R.color.on_surface_muted, 700);
                    sep.setGravity(Gravity.CENTER);
                    sep.setPadding(Ui.dp(activity, 10.0F), Ui.dp(activity, 3.0F),
                            Ui.dp(activity, 10.0F), Ui.dp(activity, 3.0F));
                    sep.setBackground(Ui.rounded(ContextCompat.getColor(activity, R.color.surface_raised),
                            Ui.dp(activity, 10.0F)));
                    LinearLayout.LayoutParams join = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Centres the separator horizontally in the vertical list, 14 dp below the
                    // previous message.
                    join.gravity = Gravity.CENTER_HORIZONTAL;
                    join.topMargin = Ui.dp(activity, 14.0F);
                    view.addView(sep, join);
                }
            }
            // Every object message gets a bubble, including removed ones and the one shown pinned
            // above.
            view.addView(Ui.bubble(activity, item));
        }

        if (messages == null || messages.length() == 0) {
            view.addView(Ui.empty(R.drawable.ic_chat, activity,
                    Ui.t(activity, "No messages yet. Your teacher's notes will show here.",
                            "अहिले सन्देश छैन। शिक्षकका नोट यहाँ देखिन्छन्।")),
                    Ui.mlp(activity, 14));
        }

        // The composer is shown only where sending is allowed.
        boolean can = result.optBoolean("can_send", result.optBoolean("can_reply", true));
        if (can) {
            LinearLayout.LayoutParams compose = Ui.mlp(activity, 16);
            // addView throws IllegalStateException if the composer already has a parent, so it has
            // to be detached before this runs again with can true.
            composerHost.addView(composer, compose);
        }
        // Posted whether or not the composer was added, so the task runs later on the view's
        // thread in both cases.
        composerHost.post(() -> {
            if (composerHost.getParent() instanceof android.widget.ScrollView) ((android.widget.ScrollView) composerHost.getParent()).fullScroll(android.view.View.FOCUS_DOWN);
        });
    }
}
