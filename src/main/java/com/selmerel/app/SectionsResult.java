/*
 * Turns one JSON response into views appended to a given container, with the constructor's kind
 * choosing how the payload is read and laid out. Every branch builds its rows through the Ui
 * helpers, using mainActivity as the context and for the two-language text picked by Ui.t. Only
 * the terms branch keeps state outside the view tree, by storing the payload in Extras.termsCache.
 * Kinds other than 0 to 3 all take the request-list branch. done adds views directly, so it has to
 * run on the thread that owns the container.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import org.json.JSONObject;

/** Draws a network result into a container: terms (0), upcoming lessons (1),
 *  homework given to a group (2), notes (3) or the user's test requests.
 *  Terms and upcoming lessons are only drawn while the container is still
 *  attached; an empty payload draws nothing, except for homework, which
 *  shows an empty state. */
public final class SectionsResult implements Net.Result {
    /**
     * Selects the switch branch in done; any value outside 0 to 3 is treated as a test-request
     * list.
     */
    private final int kind;
    private final LinearLayout container;
    private final MainActivity mainActivity;
    public SectionsResult(LinearLayout container, MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.container = container;
        this.mainActivity = mainActivity;
    }
    @Override
    @SuppressWarnings("fallthrough")
    public void done(int code, org.json.JSONObject j) {
        switch (this.kind) {
        case 0:
            // Returns without touching the cache or the views unless the call succeeded with a
            // non-empty sections array, so an earlier cached result survives a failed reload.
            if (code != 200 || j == null || j.optJSONArray("sections") == null || j.optJSONArray("sections").length() == 0) return;
            // The cache is written before the attachment check, so a response that arrives after
            // the container left the screen still refreshes the cached terms.
            Extras.termsCache = j;
            if (container.isAttachedToWindow()) {
                Extras.drawTerms(mainActivity, j, container);
            }
            break;

        case 1:
            // A non-200 code or a missing body collapses to null here, so failures and empty lists
            // both draw nothing.
            org.json.JSONArray items = (code == 200 && j != null) ? j.optJSONArray("items") : null;
            if (items == null || items.length() == 0) return;
            if (!container.isAttachedToWindow()) return;
            final LinearLayout panel = Ui.card(mainActivity);
            final int pad = Ui.dp(mainActivity, 14);
            panel.setPadding(pad, pad, pad, Ui.dp(mainActivity, 6));
            panel.addView(Ui.text(mainActivity, Ui.t(mainActivity, "Coming up in class", "कक्षामा आउँदै"), 16, R.color.on_surface, 800));
            panel.addView(Ui.text(mainActivity, Ui.t(mainActivity, "Read it before class, so you follow easily", "कक्षाअघि पढ्नुहोस्, सजिलै बुझिन्छ"), 12, R.color.on_surface_muted, 600));

            // Both formatters are local to this call; the fixed US locale makes parsing of
            // yyyy-MM-dd dates independent of the device locale and keeps day and month names in
            // English.
            java.text.DateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
            java.text.DateFormat day = new java.text.SimpleDateFormat("EEE d MMM", java.util.Locale.US);
            // Today's date in the same yyyy-MM-dd form as the payload, so a plain string
            // comparison detects same-day lessons.
            final String today = iso.format(new java.util.Date());
            // At most four lessons are shown; a list of seven draws items 0 to 3.
            final int MAX = Math.min(4, items.length());
            for (int i = 0; i < MAX; i++) {
                org.json.JSONObject lesson = items.optJSONObject(i);
                if (lesson == null) continue;
                final String rawDate = lesson.optString("date");
                String dateText;
                try {
                    // Same-day lessons read Today, and other dates are reparsed into a short
                    // weekday, day and month label; an empty or malformed date throws on parse,
                    // and the catch shows the raw string instead.
                    dateText = rawDate.equals(today) ? Ui.t(mainActivity, "Today", "आज") : day.format(iso.parse(rawDate));
                } catch (Exception e) {
                    dateText = rawDate;
                }
                // The topic goes through VirtualClass.mathText, and anything shaped like an HTML
                // tag is then stripped so the row shows plain text.
                final String topic = VirtualClass.mathText(lesson.optString("topic")).replaceAll("<[^>]+>", "");
                final String subject = lesson.optString("subject_name");
                final String batchName = lesson.optString("batch");
                // The subtitle falls back to the batch name when the subject is empty or the
                // literal text null.
                panel.addView(Ui.listRow(mainActivity, R.drawable.ic_notes, 0xFF8E5BD6, topic,
                    !subject.isEmpty() && !"null".equals(subject) ? subject : batchName,
                    Ui.textC(mainActivity, dateText, 12, Ui.accentText(mainActivity), 800), null),
                    Ui.mlp(mainActivity, 4));
            }
            // The card is added only after all its rows exist, so a partly built panel is never
            // attached.
            container.addView(panel, Ui.mlp(mainActivity, 12));
            break;

        case 2:
            org.json.JSONArray batchItems = (code == 200 && j != null) ? j.optJSONArray("items") : null;
            // Unlike the other branches, a failed call or an empty list draws an explicit empty
            // state here, and a failure looks the same as having no homework.
            if (batchItems == null || batchItems.length() == 0) {
                container.addView(Ui.empty(R.drawable.ic_book, mainActivity,
                    Ui.t(mainActivity, "No homework yet for this group.",
                        "यो समूहमा अहिले गृहकार्य छैन।")));
                return;
            }
            container.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Given", "दिइएको")), Ui.mlp(mainActivity, 10));
            final LinearLayout box = Ui.card(mainActivity);
            for (int i = 0; i < batchItems.length(); i++) {
                org.json.JSONObject work = batchItems.optJSONObject(i);
                if (work == null) continue;
                // The divider goes before every row except the first; checking the child count
                // rather than i means skipped null entries never leave a leading divider.
                if (box.getChildCount() > 0) box.addView(Ui.divider(mainActivity));
                final int submitted = work.optInt("submitted");
                final int total = work.optInt("total");
                final String dueAt = work.optString("due_at");
                // The trailing text shows submitted over total, for example 3/10.
                final MarkText left = Ui.text(mainActivity, submitted + "/" + total, 15, R.color.on_surface, 800);
                // Items whose kind is assignment get one tint; every other kind, including a
                // missing one, gets the other.
                final int tone = "assignment".equals(work.optString("kind")) ? 0xFF3D7BD9 : 0xFFE8912B;
                // A due_at of at least 16 characters, shaped like yyyy-MM-ddTHH:mm:ss, keeps
                // characters 0 to 9 and 11 to 15, which drops the separator at index 10 and the
                // seconds; shorter values are shown unchanged.
                box.addView(Ui.listRow(mainActivity, R.drawable.ic_book, tone,
                    work.optString("title"),
                    Ui.t(mainActivity, "Due ", "बुझाउने ") + (dueAt.length() >= 16 ? dueAt.substring(0, 10) + " " + dueAt.substring(11, 16) : dueAt) + " · " + submitted + Ui.t(mainActivity, " finished", " ले सके"),
                    left, null));
            }
            container.addView(box);
            break;

        case 3:
            // The container is cleared before the response is checked, so a failed reload leaves
            // it empty instead of showing the earlier notes.
            container.removeAllViews();
            org.json.JSONArray notes = (code == 200 && j != null) ? j.optJSONArray("items") : null;
            // Unlike the other branches, an empty array is not rejected; the loop simply draws
            // nothing.
            if (notes == null) return;
            // At most six notes are drawn.
            final int NOTE_CAP = Math.min(6, notes.length());
            for (int i = 0; i < NOTE_CAP; i++) {
                org.json.JSONObject note = notes.optJSONObject(i);
                if (note == null) continue;
                final LinearLayout noteCard = Ui.column(mainActivity);
                noteCard.setBackground(Ui.rounded(ContextCompat.getColor(mainActivity, R.color.surface_raised), Ui.dp(mainActivity, 12)));
                noteCard.setPadding(Ui.dp(mainActivity, 12), Ui.dp(mainActivity, 10), Ui.dp(mainActivity, 12), Ui.dp(mainActivity, 10));
                noteCard.addView(Ui.text(mainActivity, note.optString("text"), 14, R.color.on_surface, 600));

                // Meta line: author (when known), then the time.
                String by = note.has("by") ? note.optString("by") : note.optString("teacher");
                // An at timestamp is formatted by Ui.when; otherwise the raw date text is used.
                String when = note.has("at") ? Ui.when(note.optString("at")) : note.optString("date");
                // A missing author comes back as empty or as the text null and is dropped, which
                // leaves only the time.
                String meta = (!by.isEmpty() && !"null".equals(by) ? by + "  ·  " : "") + when;
                noteCard.addView(Ui.text(mainActivity, meta, 11.5f, R.color.on_surface_muted, 600), Ui.mlp(mainActivity, 3));
                container.addView(noteCard, Ui.mlp(mainActivity, 6));
            }
            break;

        default:
            org.json.JSONArray requests = (code == 200 && j != null) ? j.optJSONArray("items") : null;
            if (requests == null || requests.length() == 0) return;
            container.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Your test requests", "तपाईंका टेस्ट अनुरोध")), Ui.mlp(mainActivity, 16));
            final LinearLayout requestList =
                Ui.card(mainActivity);
            // At most eight requests are shown.
            final int LIMIT = Math.min(8, requests.length());
            for (int i = 0; i < LIMIT; i++) {
                org.json.JSONObject r = requests.optJSONObject(i);
                if (r == null) continue;
                if (requestList.getChildCount() > 0) requestList.addView(Ui.divider(mainActivity));
                String status = r.optString("status");
                // Any status other than the three known values, including an empty one, reads as
                // sent and waiting.
                String statusText = "scheduled".equals(status) ? Ui.t(mainActivity, "Scheduled ✓", "मिति तय ✓")
                    : "preparing".equals(status) ? Ui.t(mainActivity, "NOVA team is preparing it", "NOVA टिमले तयार गर्दैछ")
                    : "declined".equals(status) ? Ui.t(mainActivity, "Not this time", "यस पटक होइन")
                    : Ui.t(mainActivity, "Sent, waiting", "पठाइयो, पर्खँदै");
                // Preparing and unknown statuses share the same tint; only scheduled and declined
                // get their own.
                int tone = "scheduled".equals(status) ? 0xFF16A37A
                    : "declined".equals(status) ? 0xFF8A93A6 : 0xFFE8912B;
                String adminNote = r.optString("admin_note");
                JSONObject batch = r.optJSONObject("batch");
                // The batch name comes from a nested batch object when there is one, otherwise
                // from a plain batch string; the admin note is appended only when it is non-empty
                // and not the text null.
                String meta = (batch != null ? batch.optString("name") : r.optString("batch")) + " · " + statusText
                    + (!adminNote.isEmpty() && !"null".equals(adminNote) ? " · " + adminNote : "");
                final String tone2 = meta;
                final int tone3 = tone;
                requestList.addView(Ui.listRow(mainActivity, R.drawable.ic_assignment, tone3,
                    r.optString("subject") + ": " + r.optString("chapter"), tone2, null, null));
            }
            container.addView(requestList, Ui.mlp(mainActivity, 8));
            break;
        }
    }
}
