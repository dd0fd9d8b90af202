/*
 * Turns one network reply into screen content for one of eight screens: documents on record, a
 * weekday routine, the library, fee payment, self-tests, a teacher's requested tests, a group's
 * students and a teacher overview. The caller builds an instance with a case number and the views
 * to fill, and hands it on as a Net.Result; done later receives the status code and the parsed
 * JSON body. Every branch first removes the loading view from the container. It then either passes
 * session and failure statuses to helpers or appends cards to the container in on-screen order.
 * The only state is the five final fields set at construction, and nothing in done changes them,
 * so one instance can handle a repeated reply the same way.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one reply, and classId alone picks the branch in done. Adding a new screen
 * kind therefore needs both a constructor call with a new number and a matching case label.
 * Without the label, the new number falls into the default teacher overview branch.
 */
public final class DocsResult implements Net.Result {
    // Selects which of the screen callbacks sharing this class is run.
    public final int classId;
    /**
     * Every view a branch builds is appended here with addView, so the order of the addView calls
     * inside each case is the order the user sees from top to bottom.
     */
    public final LinearLayout container;
    /**
     * Each branch removes this view from container as its very first step, before looking at the
     * status. It therefore has to be a child of container already for the removal to have any
     * visible effect.
     */
    public final LinearLayout loadingView;
    /**
     * Most branches use this as the context for views and text. The fee branch builds its bank
     * cards with screen.hostActivity instead, and the session checks go through screen.activity,
     * so up to three activity references take part in one reply.
     */
    public final MainActivity activity;
    /**
     * Passed on to row and chip click listeners, to Extras.failed and Ui.fail, and to the library
     * filter and request button. Only the documents branch calls its contentReady.
     */
    public final Screen screen;

    /**
     * Used for branches 0 to 6. The int has to match a case label in done; any other value runs
     * the default branch.
     */
    public DocsResult(int i, LinearLayout linearLayout, LinearLayout linearLayout2, MainActivity mainActivity, Screen screen) {
        this.classId = i;
        this.container = linearLayout;
        this.loadingView = linearLayout2;
        this.activity = mainActivity;
        this.screen = screen;
    }

    /**
     * Fixes classId at 7. No case label is 7, so an instance built this way always runs the
     * default branch, the teacher overview.
     */
    public DocsResult(LinearLayout linearLayout, LinearLayout linearLayout2, MainActivity mainActivity, Screen screen) {
        this.classId = 7;
        this.container = linearLayout;
        this.loadingView = linearLayout2;
        this.screen = screen;
        this.activity = mainActivity;
    }

    /**
     * Receives the status code and a body that may be null. Each branch checks the status before
     * it reads the body. The views are added directly from this method, and Android only lets
     * views be changed on the UI thread, so the caller has to deliver the reply there.
     */
    @Override
    public final void done(int i, JSONObject jsonObject) {
        // Every case ends in return, so no branch falls through into the next. classId 7, and any
        // number without a label, reaches default.
        switch (this.classId) {
            case 0: {
                // Documents kept on record.
                this.container.removeView(this.loadingView);
                MainActivity activity = this.activity;
                // 401 and 419 are passed to checkSession with the same code, and nothing is added
                // to container on this path. The screen holds only what checkSession itself may
                // show.
                if (i == 401 || i == 419) {
                    this.screen.a.checkSession(i);
                } else if (i != 200 || jsonObject == null) {
                    this.container.addView(Ui.empty(R.drawable.ic_shield, activity,
                            i == 404
                            ? Ui.t(activity, "Your documents will appear here once the NOVA office adds them.",
                            "NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u0925\u092a\u0947\u092a\u091b\u093f \u0924\u092a\u093e\u0908\u0902\u0915\u093e \u0915\u093e\u0917\u091c\u093e\u0924 \u092f\u0939\u093e\u0901 \u0926\u0947\u0916\u093f\u0928\u094d\u091b\u0928\u094d\u0964")
                            : Ui.t(activity, "Could not load right now. Please try again.",
                            "\u0905\u0939\u093f\u0932\u0947 \u0932\u094b\u0921 \u092d\u090f\u0928\u0964 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                            Ui.mlp(activity, 12));
                } else {
                    // Both "note" and "note_ne" are passed to Ui.t, and "note_ne" falls back to
                    // "note" when its key is absent. A reply that carries only "note" therefore
                    // supplies the same text in both arguments.
                    String label = Ui.t(activity, jsonObject.optString("note"),
                            jsonObject.optString("note_ne", jsonObject.optString("note")));
                    LinearLayout noteCard = Ui.card(activity);
                    // optString gives the text "null" for a JSON null, so both an empty string and
                    // "null" mean the reply has no note, and the built-in explanation is used
                    // instead.
                    if (label.isEmpty() || "null".equals(label)) {
                        label = Ui.t(activity,
                                "These documents are kept safely in NOVA's records. You can view them but not change them. When you leave NOVA, they are removed from NOVA's records.",
                                "\u092f\u0940 \u0915\u093e\u0917\u091c\u093e\u0924 NOVA \u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921\u092e\u093e \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0930\u093e\u0916\u093f\u090f\u0915\u093e \u091b\u0928\u094d\u0964 \u0924\u092a\u093e\u0908\u0902 \u0939\u0947\u0930\u094d\u0928 \u0938\u0915\u094d\u0928\u0941\u0939\u0941\u0928\u094d\u091b, \u092c\u0926\u0932\u094d\u0928 \u092e\u093f\u0932\u094d\u0926\u0948\u0928\u0964 NOVA \u091b\u094b\u0921\u094d\u0926\u093e \u092f\u0940 NOVA \u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921\u092c\u093e\u091f \u0939\u091f\u093e\u0907\u0928\u094d\u091b\u0928\u094d\u0964");
                    }
                    TextView text = Ui.text(activity, label, 13.5f, R.color.on_surface, 400);
                    text.setLineSpacing(0.0f, 1.3f);
                    // dp is reused only for the left and right padding; the top and bottom take
                    // their own 14 value.
                    int dp = Ui.dp(activity, 16.0f);
                    noteCard.setPadding(dp, Ui.dp(activity, 14.0f), dp, Ui.dp(activity, 14.0f));
                    noteCard.addView(text);
                    this.container.addView(noteCard, Ui.mlp(activity, 8));
                    // The note card has already been added when this check runs, so an empty or
                    // missing items list still shows the note above the empty message. This early
                    // return also skips contentReady, which is called only on the path below.
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (items == null || items.length() == 0) {
                        this.container.addView(Ui.empty(R.drawable.ic_shield, activity,
                                Ui.t(activity, "No documents added yet. Ask the NOVA office.",
                                "\u0905\u091d\u0948 \u0915\u093e\u0917\u091c\u093e\u0924 \u0925\u092a\u093f\u090f\u0915\u094b \u091b\u0948\u0928\u0964 NOVA \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u0938\u094b\u0927\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                                Ui.mlp(activity, 12));
                        return;
                    }
                    // All documents share one card. Rows are appended in reply order, and dividers
                    // go only between rows.
                    ViewGroup docCard = Ui.card(activity);
                    for (int index = 0; index < items.length(); index++) {
                        JSONObject item = items.optJSONObject(index);
                        // Entries that are not JSON objects are skipped and leave no row and no
                        // divider behind.
                        if (item != null) {
                            String type = item.optString("type");
                            String url = item.optString("url");
                            String kind = item.optString("kind");
                            String title = item.optString("label");
                            // When label is missing or "null", the title comes from type: "cv",
                            // "nid" and "citizenship" get fixed titles, and any other type is
                            // shown as it stands. A missing type as well therefore gives an empty
                            // title.
                            if (title.isEmpty() || "null".equals(title)) {
                                if ("cv".equals(type)) {
                                    title = "CV";
                                } else if ("nid".equals(type)) {
                                    title = Ui.t(activity, "National ID (NID)",
                                            "\u0930\u093e\u0937\u094d\u091f\u094d\u0930\u093f\u092f \u092a\u0930\u093f\u091a\u092f\u092a\u0924\u094d\u0930");
                                } else if ("citizenship".equals(type)) {
                                    title = Ui.t(activity, "Citizenship", "\u0928\u093e\u0917\u0930\u093f\u0915\u0924\u093e");
                                } else {
                                    title = type;
                                }
                            }
                            // A divider is added only when the card already holds a child. Three
                            // documents give row, divider, row, divider, row, with no divider
                            // before the first or after the last.
                            if (docCard.getChildCount() > 0) {
                                docCard.addView(Ui.divider(activity));
                            }
                            // The icon is ic_person when type is "cv" or kind starts with "cv",
                            // and ic_verified otherwise. A click listener is attached only when
                            // url is non-empty and Net.ownHost accepts it; otherwise null is
                            // passed and the row has no tap action.
                            docCard.addView(Ui.listRow(activity,
                                    !"cv".equals(type) && !kind.startsWith("cv") ? R.drawable.ic_verified
                                    : R.drawable.ic_person, -12747815, title,
                                    Ui.t(activity, "Tap to view",
                                    "\u0939\u0947\u0930\u094d\u0928 \u0925\u093f\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                                    null,
                                    !url.isEmpty() && Net.ownHost(url)
                                    ? new DocsSharedClicks(url, title, this.screen, 0) : null));
                        }
                    }
                    // Added after the loop whatever the loop produced, so if every entry was
                    // skipped the card is still added with no rows.
                    this.container.addView(docCard, Ui.mlp(activity, 12));
                    // Reached only on a 200 with a body and at least one item, whether or not any
                    // of those items produced a row.
                    this.screen.contentReady();
                }
                return;
            }
            case 1: {
                // Class routine for the selected weekday.
                this.container.removeView(this.loadingView);
                // When Extras.failed returns false, this branch reads jsonObject with no null
                // check of its own. It therefore relies on failed returning true for every null
                // body.
                if (!Extras.failed(this.screen, this.container, i, jsonObject)) {
                    JSONArray days = jsonObject.optJSONArray("days");
                    JSONArray periods = null;
                    // Scans every day entry and keeps the periods of the last one whose weekday
                    // equals Extras.routineDay. The loop does not break, so if two entries share a
                    // weekday the later one wins. A missing weekday reads as -1.
                    for (int index = 0; days != null && index < days.length(); index++) {
                        if (days.optJSONObject(index).optInt("weekday", -1) == Extras.routineDay) {
                            periods = days.optJSONObject(index).optJSONArray("periods");
                        }
                    }
                    MainActivity activity = this.activity;
                    // No matching day, a matching day without a periods array, and an empty
                    // periods array all end with the same message and an early return.
                    if (periods == null || periods.length() == 0) {
                        this.container.addView(Ui.empty(R.drawable.ic_calendar, activity,
                                Ui.t(activity, "No classes on this day.",
                                "\u092f\u094b \u0926\u093f\u0928 \u0915\u0915\u094d\u0937\u093e \u091b\u0948\u0928\u0964")));
                        return;
                    }
                    // Builds one horizontal card per period: a column with the start and end
                    // times, a thin coloured bar, and a subject column that takes the rest of the
                    // width.
                    for (int index = 0; index < periods.length(); index++) {
                        JSONObject period = periods.optJSONObject(index);
                        if (period != null) {
                            LinearLayout linearLayout = Ui.card(activity);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            int dp = Ui.dp(activity, 14.0f);
                            linearLayout.setPadding(dp, dp, dp, dp);
                            ViewGroup timeColumn = Ui.column(activity);
                            TextView start = Ui.text(activity, period.optString("start"), 16.0f, R.color.on_surface, 800);
                            start.setSingleLine(true);
                            timeColumn.addView(start);
                            TextView end = Ui.text(activity, period.optString("end"), 13.0f, R.color.on_surface_muted, 600);
                            end.setSingleLine(true);
                            timeColumn.addView(end);
                            linearLayout.addView(timeColumn, new TestLayoutParams(20, activity));
                            View bar = new View(activity);
                            // The bar colour alternates by array position: even indexes use
                            // Ui.accent and odd ones the fixed colour. Skipped null entries still
                            // count, so the colours follow array positions, not the order of the
                            // cards shown.
                            bar.setBackground(Ui.rounded(index % 2 == 0 ? Ui.accent(activity) : -12747815,
                                    Ui.dp(activity, 2.0f)));
                            linearLayout.addView(bar, new TestLayoutParams(Ui.dp(activity, 4.0f), -1, activity, 21));
                            ViewGroup column = Ui.column(activity);
                            column.addView(Ui.text(activity, period.optString("subject"), 16.0f, R.color.on_surface, 700));
                            String teacher = period.optString("teacher");
                            String room = period.optString("room");
                            String group = period.optString("group");
                            // Builds teacher, group and room joined by a middle dot, and drops
                            // parts that are empty or "null". Teacher "A", no group, room "5"
                            // gives "A · 5". No teacher, group "G", room "5" gives "G · 5",
                            // because the group separator depends on hasTeacher. With only a room
                            // no separator is added, giving "5".
                            boolean hasTeacher = !teacher.isEmpty() && !"null".equals(teacher);
                            StringBuilder details = new StringBuilder()
                                    .append(hasTeacher ? teacher : "")
                                    .append(!group.isEmpty() && !"null".equals(group)
                                    ? (hasTeacher ? " \u00b7 " : "") + group : "");
                            String roomText = "";
                            if (!room.isEmpty() && !"null".equals(room)) {
                                roomText = details.length() > 0 ? " \u00b7 ".concat(room) : room;
                            }
                            String meta = details.append(roomText).toString();
                            // The second line is added only when at least one of teacher, group or
                            // room survived, so a period with none of them shows only its subject.
                            if (!meta.isEmpty()) {
                                column.addView(Ui.text(activity, meta, 13.0f, R.color.on_surface_muted, 600));
                            }
                            // A width of 0 with weight 1 makes the subject column take whatever
                            // width the time column and the bar leave.
                            linearLayout.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
                            this.container.addView(linearLayout, Ui.mlp(activity, 8));
                        }
                    }
                }
                return;
            }
            case 2: {
                // Library: loans, requested books, catalogue search and the request form.
                this.container.removeView(this.loadingView);
                // As in the routine branch, the body is read without a null check once
                // Extras.failed has returned false.
                if (!Extras.failed(this.screen, this.container, i, jsonObject)) {
                    MainActivity activity = this.activity;
                    // The sections come in a fixed order: my books, requested books, the catalogue
                    // heading with search, the results, the request form and the rules text. The
                    // first two are left out entirely when their arrays are missing or empty.
                    JSONArray mine = jsonObject.optJSONArray("mine");
                    if (mine != null && mine.length() > 0) {
                        this.container.addView(Ui.sectionLabel(activity,
                                Ui.t(activity, "My books", "\u092e\u0947\u0930\u093e \u0915\u093f\u0924\u093e\u092c")),
                                Ui.mlp(activity, 8));
                        for (int index = 0; index < mine.length(); index++) {
                            JSONObject loan = mine.optJSONObject(index);
                            if (loan != null) {
                                this.container.addView(Extras.loanCard(activity, loan), Ui.mlp(activity, 8));
                            }
                        }
                    }
                    JSONArray wishes = jsonObject.optJSONArray("wishes");
                    if (wishes != null && wishes.length() > 0) {
                        this.container.addView(Ui.sectionLabel(activity,
                                Ui.t(activity, "Books you asked for",
                                "\u0924\u092a\u093e\u0908\u0902\u0932\u0947 \u092e\u093e\u0917\u0947\u0915\u093e \u0915\u093f\u0924\u093e\u092c")),
                                Ui.mlp(activity, 14));
                        ViewGroup wishCard = Ui.card(activity);
                        for (int index = 0; index < wishes.length(); index++) {
                            JSONObject wish = wishes.optJSONObject(index);
                            if (wish != null) {
                                // "added" and "declined" each have their own text and colour. Any
                                // other status, a missing one included, is shown as still waiting
                                // for the office.
                                String status = wish.optString("status");
                                String statusText;
                                if ("added".equals(status)) {
                                    statusText = Ui.t(activity, "Added to the library",
                                            "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f\u092e\u093e \u0925\u092a\u093f\u092f\u094b");
                                } else if ("declined".equals(status)) {
                                    statusText = Ui.t(activity, "Not possible now",
                                            "\u0905\u0939\u093f\u0932\u0947 \u0938\u092e\u094d\u092d\u0935 \u091b\u0948\u0928");
                                } else {
                                    statusText = Ui.t(activity, "Asked, the office will check",
                                            "\u092e\u093e\u0917\u093f\u092f\u094b, \u0905\u092b\u093f\u0938\u0932\u0947 \u0939\u0947\u0930\u094d\u091b");
                                }
                                if (wishCard.getChildCount() > 0) {
                                    wishCard.addView(Ui.divider(activity));
                                }
                                // The icon colour uses the same three-way status test as the text
                                // above, so an unknown status gets the pending colour.
                                wishCard.addView(Ui.listRow(activity, R.drawable.ic_book,
                                        "added".equals(status) ? -15293574 : "declined".equals(status) ? -7695450 : -1535701,
                                        wish.optString("title"), statusText, null, null));
                            }
                        }
                        this.container.addView(wishCard, Ui.mlp(activity, 6));
                    }
                    // books may be null. The section heading and the results column are added
                    // anyway, and only the search card depends on there being books.
                    JSONArray books = jsonObject.optJSONArray("books");
                    this.container.addView(Ui.sectionLabel(activity,
                            Ui.t(activity, "Books", "\u0915\u093f\u0924\u093e\u092c\u0939\u0930\u0942")),
                            Ui.mlp(activity, 18));
                    TextView field = Pages.field(activity,
                            Ui.t(activity, "Search by title, author or subject",
                            "\u0928\u093e\u092e, \u0932\u0947\u0916\u0915 \u0935\u093e \u0935\u093f\u0937\u092f\u0932\u0947 \u0916\u094b\u091c\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            15.0f, 600);
                    field.setSingleLine(true);
                    LinearLayout searchCard = Ui.card(activity);
                    searchCard.setPadding(Ui.dp(activity, 14.0f), Ui.dp(activity, 4.0f), Ui.dp(activity, 14.0f),
                            Ui.dp(activity, 4.0f));
                    searchCard.addView(field);
                    // results is added to container even when there are no books, so the filter
                    // always has a view to fill.
                    LinearLayout results = Ui.column(activity);
                    if (books != null && books.length() > 0) {
                        this.container.addView(searchCard, Ui.mlp(activity, 6));
                    }
                    this.container.addView(results, Ui.mlp(activity, 6));
                    // Re-filters the book list on every change of the search text.
                    PagesRunnable filter = new PagesRunnable(results, field,
                            activity, books, this.screen, 3);
                    // The text watcher wraps the same filter object that is run just below, so the
                    // first fill and every later text change run the same code.
                    field.addTextChangedListener(new FieldWatcher(2, (Pages.OnText) text -> filter.run()));
                    // Runs the filter once now, so results gets its first content without waiting
                    // for the search text to change.
                    filter.run();
                    LinearLayout requestCard = Ui.card(activity);
                    int dp = Ui.dp(activity, 14.0f);
                    requestCard.setPadding(dp, dp, dp, dp);
                    requestCard.addView(Ui.text(activity,
                            Ui.t(activity, "Ask for a book",
                            "\u0915\u093f\u0924\u093e\u092c \u092e\u093e\u0917\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            15.0f, R.color.on_surface, 700));
                    TextView titleField = Pages.field(activity,
                            Ui.t(activity, "Book title", "\u0915\u093f\u0924\u093e\u092c\u0915\u094b \u0928\u093e\u092e"),
                            15.0f, 600);
                    titleField.setSingleLine(true);
                    requestCard.addView(titleField);
                    TextView authorField = Pages.field(activity,
                            Ui.t(activity, "Author or subject (optional)",
                            "\u0932\u0947\u0916\u0915 \u0935\u093e \u0935\u093f\u0937\u092f (\u0910\u091a\u094d\u091b\u093f\u0915)"),
                            14.0f, 400);
                    authorField.setSingleLine(true);
                    requestCard.addView(authorField);
                    // The send button's listener captures the title and author field views
                    // themselves, not their current text, along with the screen and activity.
                    View sendButton = Ui.button(activity,
                            Ui.t(activity, "Send request",
                            "\u0905\u0928\u0941\u0930\u094b\u0927 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
                            true);
                    sendButton.setOnClickListener(new DialogClickListener(titleField, this.screen, activity,
                            authorField, 5));
                    requestCard.addView(sendButton, Ui.mlp(activity, 8));
                    this.container.addView(requestCard, Ui.mlp(activity, 14));
                    // The rules text is always added last, below the request form, whatever the
                    // lists contained.
                    this.container.addView(Ui.text(activity,
                            Ui.t(activity,
                            "Library rules: books are lent for 3 days. After that a late fine of Rs 5 a day is charged until the book is returned. All our books are new: if a book is written on, torn or lost, the student pays 2 times its price. Unpaid amounts are added to the fee bill, and parents are called.",
                            "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f\u0915\u093e \u0928\u093f\u092f\u092e: \u0915\u093f\u0924\u093e\u092c \u0969 \u0926\u093f\u0928\u0915\u093e \u0932\u093e\u0917\u093f \u0926\u093f\u0907\u0928\u094d\u091b\u0964 \u0924\u094d\u092f\u0938\u092a\u091b\u093f \u0928\u092b\u0930\u094d\u0915\u093e\u090f\u0938\u092e\u094d\u092e \u0926\u093f\u0928\u0915\u094b \u0930\u0941 \u096b \u0922\u093f\u0932\u093e \u0936\u0941\u0932\u094d\u0915 \u0932\u093e\u0917\u094d\u091b\u0964 \u0938\u092c\u0948 \u0915\u093f\u0924\u093e\u092c \u0928\u092f\u093e\u0901 \u091b\u0928\u094d: \u0915\u093f\u0924\u093e\u092c\u092e\u093e \u0915\u094b\u0930\u0947, \u091a\u094d\u092f\u093e\u0924\u0947 \u0935\u093e \u0939\u0930\u093e\u090f \u0915\u093f\u0924\u093e\u092c\u0915\u094b \u092e\u0942\u0932\u094d\u092f\u0915\u094b \u0968 \u0917\u0941\u0923\u093e \u0924\u093f\u0930\u094d\u0928\u0941\u092a\u0930\u094d\u091b\u0964 \u0928\u0924\u093f\u0930\u0947\u0915\u094b \u0930\u0915\u092e \u0936\u0941\u0932\u094d\u0915 \u092c\u093f\u0932\u092e\u093e \u091c\u094b\u0921\u093f\u0928\u094d\u091b \u0930 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0932\u093e\u0908 \u092b\u094b\u0928 \u0917\u0930\u093f\u0928\u094d\u091b\u0964"),
                            12.5f, R.color.on_surface_muted, 400), Ui.mlp(activity, 10));
                }
                return;
            }
            case 3: {
                // Fee due and the bank QR codes to pay it.
                this.container.removeView(this.loadingView);
                // A session status is handed to checkSession and nothing else is built, the same
                // as in the documents branch.
                if (i == 401 || i == 419) {
                    this.screen.a.checkSession(i);
                } else {
                    // banks stays null when the body is null. A missing body therefore reaches the
                    // empty-state branch below without jsonObject ever being read.
                    JSONArray banks;
                    if (jsonObject == null) {
                        banks = null;
                    } else {
                        banks = jsonObject.optJSONArray("banks");
                    }
                    MainActivity activity = this.activity;
                    // Cards are built only for a 200 that has at least one bank. A 200 with no
                    // banks or no body, a 403, and every other code each show one message, chosen
                    // below.
                    if (i == 200 && banks != null && banks.length() != 0) {
                        // The due card is optional: without a "due" object the note and the bank
                        // cards still appear.
                        JSONObject due = jsonObject.optJSONObject("due");
                        if (due != null) {
                            boolean overdue = due.optBoolean("overdue");
                            LinearLayout dueCard = Ui.card(activity);
                            int dp = Ui.dp(activity, 16.0f);
                            dueCard.setPadding(dp, Ui.dp(activity, 14.0f), dp, Ui.dp(activity, 14.0f));
                            dueCard.addView(Ui.text(activity,
                                    due.optString("title",
                                    Ui.t(activity, "Fee due", "\u092c\u093e\u0901\u0915\u0940 \u0936\u0941\u0932\u094d\u0915")),
                                    15.0f, R.color.on_surface, 700));
                            String amount;
                            // isNull is true both when the key is missing and when it holds a JSON
                            // null, so either case leaves amount empty.
                            if (due.isNull("amount")) {
                                amount = "";
                            } else {
                                amount = Ui.t(activity, "Rs ", "\u0930\u0941 ") + due.optString("amount");
                            }
                            String dueDate = due.optString("due_date", "");
                            // The line is the amount, then, when a due date exists, a separator
                            // (only if amount is non-empty), the due prefix and the date. An
                            // amount alone gives just the amount, a date alone starts with the due
                            // prefix, and neither gives an empty line that is still added. The
                            // overdue flag picks the text colour.
                            dueCard.addView(Ui.textC(activity,
                                    amount + (!dueDate.isEmpty() && !"null".equals(dueDate)
                                    ? (amount.isEmpty() ? "" : " \u00b7 ")
                                    + Ui.t(activity, "due ", "\u092e\u094d\u092f\u093e\u0926 ") + dueDate : ""),
                                    14.0f, overdue ? -2069926 : -15293574, 600),
                                    Ui.mlp(activity, 4));
                            this.container.addView(dueCard, Ui.mlp(activity, 14));
                        }
                        // Uses the same "note" and "note_ne" fallback as the documents branch, but
                        // this note is skipped entirely when it is empty or "null".
                        String note = Ui.t(activity, jsonObject.optString("note"),
                                jsonObject.optString("note_ne", jsonObject.optString("note")));
                        if (!note.isEmpty() && !"null".equals(note)) {
                            TextView noteText = Ui.text(activity, note, 13.5f, R.color.on_surface_muted, 400);
                            noteText.setLineSpacing(0.0f, 1.3f);
                            this.container.addView(noteText, Ui.mlp(activity, 12));
                        }
                        for (int index = 0; index < banks.length(); index++) {
                            JSONObject bank = banks.optJSONObject(index);
                            if (bank != null) {
                                // Bank cards and their contents are built with screen.hostActivity
                                // rather than the activity field, although they go into the same
                                // container.
                                MainActivity hostActivity = this.screen.a;
                                LinearLayout card = Ui.card(hostActivity);
                                int pad = Ui.dp(hostActivity, 16.0f);
                                card.setPadding(pad, pad, pad, pad);
                                card.setGravity(Gravity.CENTER_HORIZONTAL);
                                // Each value has a second key: "bank" falls back to "name",
                                // "holder" to "account_name", "account" to "account_no". The
                                // second key is used only when the first is absent.
                                TextView bankName = Ui.text(hostActivity, bank.optString("bank", bank.optString("name")),
                                        16.0f, R.color.on_surface, 700);
                                bankName.setGravity(Gravity.CENTER);
                                card.addView(bankName, new LinearLayout.LayoutParams(-1, -2));
                                String holder = bank.optString("holder", bank.optString("account_name"));
                                String account = bank.optString("account", bank.optString("account_no"));
                                // Holder and account go on two lines. trim removes the leading
                                // newline when holder is empty, and the account line is left out
                                // when account is empty or "null".
                                TextView accountText = Ui.text(hostActivity,
                                        (holder + (!account.isEmpty() && !"null".equals(account) ? "\n".concat(account) : ""))
                                        .trim(), 13.5f, R.color.on_surface_muted, 600);
                                accountText.setGravity(Gravity.CENTER);
                                // Makes the account text selectable, so the user can copy it.
                                accountText.setTextIsSelectable(true);
                                card.addView(accountText, new PagesLayoutParams(24, hostActivity));
                                ImageView qrImage = new ImageView(hostActivity);
                                qrImage.setAdjustViewBounds(true);
                                qrImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                qrImage.setBackground(Ui.rounded(-1, Ui.dp(hostActivity, 14.0f)));
                                int imagePad = Ui.dp(hostActivity, 10.0f);
                                qrImage.setPadding(imagePad, imagePad, imagePad, imagePad);
                                // The side is the smaller of Ui.dp(280) and the screen width in
                                // pixels minus Ui.dp(80), used for both width and height. If
                                // Ui.dp(280) is 840 and the width is 1000 with Ui.dp(80) at 240,
                                // the side is 760.
                                int size = Math.min(Ui.dp(hostActivity, 280.0f),
                                        hostActivity.getResources().getDisplayMetrics().widthPixels - Ui.dp(hostActivity, 80.0f));
                                card.addView(qrImage, new PagesLayoutParams(size, size, hostActivity, 25));
                                LinearLayout spinner = Ui.spinner(hostActivity);
                                card.addView(spinner, Ui.mlp(hostActivity, 8));
                                MaterialButton materialButton = Ui.button(hostActivity,
                                        Ui.t(hostActivity, "Save QR to phone",
                                        "QR \u092b\u094b\u0928\u092e\u093e \u0938\u0947\u092d \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                                        true);
                                // Starts disabled, so the save action cannot be tapped before the
                                // QR has been fetched.
                                materialButton.setEnabled(false);
                                card.addView(materialButton, new PagesLayoutParams(Ui.dp(hostActivity, 48.0f), 26, hostActivity));
                                String imageUrl = bank.optString("image_url");
                                // download_url falls back to image_url, so when the reply gives no
                                // separate download address, saving uses the same address as the
                                // image on screen.
                                String downloadUrl = bank.optString("download_url", imageUrl);
                                // Loads the QR image in the background and enables the save button.
                                new Thread(new DocsFetchRunnable(imageUrl, size, card, spinner, qrImage,
                                        materialButton, hostActivity)).start();
                                // The name part comes from "key", else "bank", else "name", else
                                // "qr". Everything except letters, digits, underscore and hyphen
                                // is stripped: key "ABC Bank" becomes "ABCBank", so the file ends
                                // in "ABCBank.png". A key made only of symbols leaves just the
                                // prefix and ".png".
                                String fileName = "NOVA-" + bank.optString("key",
                                        bank.optString("bank", bank.optString("name", "qr")))
                                        .replaceAll("[^A-Za-z0-9_-]", "") + ".png";
                                materialButton.setOnClickListener(new AuthSharedClicks(hostActivity, this.screen,
                                        materialButton, downloadUrl, imageUrl, fileName));
                                // The card's margins are built from the activity field, while its
                                // contents were built from hostActivity.
                                this.container.addView(card, Ui.mlp(activity, 14));
                            }
                        }
                    } else {
                        // 403 shows the students-and-parents message. 200 reaches here only with
                        // no body or no banks, and then says the QR codes are coming. Any other
                        // code, for example 500, shows try again.
                        this.container.addView(Ui.empty(R.drawable.ic_info, activity,
                                i == 403
                                ? Ui.t(activity, "Fee payment is for students and parents.",
                                "\u0936\u0941\u0932\u094d\u0915 \u092d\u0941\u0915\u094d\u0924\u093e\u0928\u0940 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0930 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0915\u093e \u0932\u093e\u0917\u093f \u0939\u094b\u0964")
                                : i == 200
                                ? Ui.t(activity, "The NOVA office will add the QR codes soon.",
                                "NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u091b\u093f\u091f\u094d\u091f\u0948 QR \u0925\u092a\u094d\u0928\u0947\u091b\u0964")
                                : Ui.t(activity, "Could not load right now. Please try again.",
                                "\u0905\u0939\u093f\u0932\u0947 \u0932\u094b\u0921 \u092d\u090f\u0928\u0964 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                                Ui.mlp(activity, 12));
                    }
                }
                return;
            }
            case 4: {
                // Self-tests: subject chips, then the chapters of the selected subject.
                this.container.removeView(this.loadingView);
                // Unlike the other branches, 401 and 419 here call openSignIn instead of
                // checkSession.
                if (i == 401 || i == 419) {
                    this.screen.a.openSignIn();
                } else {
                    // subjects is read only for a 200 with a body; for any other status it stays
                    // null and the empty state below is shown.
                    JSONArray subjects = (i == 200 && jsonObject != null) ? jsonObject.optJSONArray("subjects") : null;
                    MainActivity activity = this.activity;
                    if (subjects == null || subjects.length() == 0) {
                        // 200 and 404 show the being-added message, since a 200 with no subjects
                        // lands here too. Every other status shows try again.
                        this.container.addView(Ui.empty(R.drawable.ic_quiz, activity,
                                i != 200 && i != 404
                                ? Ui.t(activity, "Could not load right now. Please try again.",
                                "\u0905\u0939\u093f\u0932\u0947 \u0932\u094b\u0921 \u092d\u090f\u0928\u0964 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")
                                : Ui.t(activity,
                                "Self-tests for your class are being added from your books. Check back soon.",
                                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0915\u0915\u094d\u0937\u093e\u0915\u094b Self-test \u092a\u0941\u0938\u094d\u0924\u0915\u092c\u093e\u091f \u0925\u092a\u093f\u0901\u0926\u0948\u091b\u0964 \u091a\u093e\u0901\u0921\u0948 \u0939\u0947\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")));
                        return;
                    }
                    // A "can_start" value in the reply always wins. Without it, starting is
                    // allowed only when Ui.who is null and me() is either null or a user whose
                    // role is not "parent".
                    boolean canStart = jsonObject.optBoolean("can_start",
                            Ui.who == null
                            && (this.screen.a.me() == null
                            || !"parent".equals(this.screen.a.me().optString("role"))));
                    // Checks whether the remembered Ui.subject is among the returned names. The
                    // loop does not stop early, so every entry is read.
                    boolean found = false;
                    for (int index = 0; index < subjects.length(); index++) {
                        if (subjects.optJSONObject(index).optString("name").equals(Ui.subject)) {
                            found = true;
                        }
                    }
                    if (!found) {
                        // Keep the selection valid when the stored subject is not in the list.
                        Ui.subject = subjects.optJSONObject(0).optString("name");
                    }
                    // The chips sit in a horizontal scroller without a scrollbar, so any number of
                    // subjects fit on one line. The chip whose name equals Ui.subject is drawn
                    // selected.
                    HorizontalScrollView horizontalScrollView = new HorizontalScrollView(activity);
                    horizontalScrollView.setHorizontalScrollBarEnabled(false);
                    ViewGroup chipRow = Ui.row(activity);
                    for (int index = 0; index < subjects.length(); index++) {
                        String name = subjects.optJSONObject(index).optString("name");
                        View chip = Ui.chip(activity, name, name.equals(Ui.subject));
                        chip.setOnClickListener(new NavClickListener(name, this.screen, 10));
                        // Every chip, the last one included, gets the same layout from Ui.wlp with
                        // an 8 right margin.
                        LinearLayout.LayoutParams params = Ui.wlp(activity, 0);
                        params.rightMargin = Ui.dp(activity, 8.0f);
                        chipRow.addView(chip, params);
                    }
                    horizontalScrollView.addView(chipRow);
                    this.container.addView(horizontalScrollView);
                    // Only subjects whose name equals Ui.subject add chapters, all into one card.
                    // If that subject has no chapters, the card stays empty but is still added
                    // below.
                    ViewGroup chapterCard = Ui.card(activity);
                    for (int index = 0; index < subjects.length(); index++) {
                        JSONObject subject = subjects.optJSONObject(index);
                        if (subject.optString("name").equals(Ui.subject)) {
                            JSONArray chapters = subject.optJSONArray("chapters");
                            for (int c = 0; chapters != null && c < chapters.length(); c++) {
                                JSONObject chap = chapters.optJSONObject(c);
                                if (chap == null) {
                                    continue;
                                }
                                if (chapterCard.getChildCount() > 0) {
                                    chapterCard.addView(Ui.divider(activity));
                                }
                                String id = chap.optString("id");
                                int count = chap.optInt("count");
                                boolean chapterTest = chap.optBoolean("chapter_test");
                                int attempts = chap.optInt("attempts");
                                // wait is the value from Ui.at minus the current time in
                                // milliseconds, and any positive wait locks the chapter. A value
                                // 90000 ahead of now gives wait 90000 and locked true; a past
                                // value gives a negative wait and the chapter is open.
                                long nextAt = Ui.at(chap.optString("next_at"));
                                long wait = nextAt - System.currentTimeMillis();
                                boolean locked = wait > 0L;
                                StringBuilder sub = new StringBuilder();
                                // Chapter tests show the question count capped at 30: count 45
                                // shows 30 and count 12 shows 12. Practice chapters with any
                                // questions show a fixed ten-question line, and a practice chapter
                                // with count 0 adds nothing here.
                                if (chapterTest) {
                                    sub.append(Math.min(30, count));
                                    sub.append(Ui.t(activity, " MCQs \u00b7 chapter test",
                                            " MCQ \u00b7 \u092a\u093e\u0920\u0915\u094b \u091f\u0947\u0938\u094d\u091f"));
                                } else if (count > 0) {
                                    sub.append(Ui.t(activity, "10 practice questions",
                                            "\u0967\u0966 \u0905\u092d\u094d\u092f\u093e\u0938 \u092a\u094d\u0930\u0936\u094d\u0928"));
                                }
                                // The score line needs at least one attempt and a non-null
                                // last_percent. It adds a new line with the last percent,
                                // Ui.trend's text, the best percent when present, and the attempt
                                // count. The English word is "try" at exactly 1 attempt and
                                // "tries" otherwise.
                                if (attempts > 0 && !chap.isNull("last_percent")) {
                                    sub.append("\n");
                                    sub.append(Ui.t(activity, "Last ", "\u092a\u091b\u093f\u0932\u094d\u0932\u094b "));
                                    sub.append(chap.optInt("last_percent"));
                                    sub.append("%");
                                    sub.append(Ui.trend(activity, chap));
                                    if (!chap.isNull("best_percent")) {
                                        sub.append(" \u00b7 ");
                                        sub.append(Ui.t(activity, "best ", "\u0909\u0924\u094d\u0924\u092e "));
                                        sub.append(chap.optInt("best_percent"));
                                        sub.append("%");
                                    }
                                    sub.append(" \u00b7 ");
                                    sub.append(attempts);
                                    sub.append(Ui.t(activity, attempts == 1 ? " try" : " tries", " \u092a\u091f\u0915"));
                                }
                                // Trailing status: last score, a countdown while locked, or a start prompt.
                                MarkText status = !canStart
                                        ? Ui.text(activity,
                                        attempts > 0 && !chap.isNull("last_percent")
                                        ? chap.optInt("last_percent") + "%" : "\u2013", 15.0f,
                                        R.color.on_surface, 800)
                                        : locked
                                        ? Ui.textC(activity, "\ud83d\udd12 " + Ui.wait(activity, wait), 12.5f,
                                        -4688878, 700)
                                        : Ui.textC(activity,
                                        Ui.t(activity, "Start \u203a", "\u0938\u0941\u0930\u0941 \u203a"),
                                        14.0f, Ui.accentText(activity), 700);
                                // Follows the same three cases as the status text. No tap action
                                // when starting is not allowed, the lock listener with nextAt
                                // while locked, and otherwise the start listener with the chapter
                                // id.
                                View.OnClickListener listener;
                                if (!canStart) {
                                    listener = null;
                                } else if (locked) {
                                    listener = v -> Ui.toast(activity, Ui.t(activity, "You can try this chapter again in ", "यो पाठ फेरि प्रयास गर्न बाँकी ")
                                            + Ui.wait(activity, nextAt - System.currentTimeMillis()) + ".");
                                } else {
                                    listener = new NavClickListener(this.screen, id, 11);
                                }
                                // Chapter tests and practice chapters get different icon colours.
                                // The subtitle is passed as null when nothing was appended to sub.
                                int color = chapterTest ? -8626945 : -7447594;
                                chapterCard.addView(Ui.listRow(activity, R.drawable.ic_quiz, color,
                                        chap.optString("name"),
                                        sub.length() > 0 ? sub.toString() : null, status, listener));
                            }
                        }
                    }
                    // The chapter card is added first. Then the history request starts, and its
                    // result object is given the same screen and container.
                    this.container.addView(chapterCard, Ui.mlp(activity, 12));
                    MainActivity hostActivity = this.screen.a;
                    Net.getJson(Ui.q(this.screen, "https://school.example/api/app/self-test/history"),
                            new ProgressResult(this.screen, this.container, hostActivity));
                }
                return;
            }
            case 5: {
                // A teacher's requested tests.
                this.container.removeView(this.loadingView);
                Screen screen = this.screen;
                // Any status other than 200, or a missing body, goes straight to Ui.fail with the
                // code. Unlike the fee and self-test branches, 401 and 419 get no special handling
                // here.
                if (i == 200 && jsonObject != null) {
                    JSONArray items = jsonObject.optJSONArray("items");
                    MainActivity activity = this.activity;
                    if (items != null && items.length() != 0) {
                        ViewGroup testCard = Ui.card(activity);
                        for (int index = 0; index < items.length(); index++) {
                            JSONObject test = items.optJSONObject(index);
                            if (test != null) {
                                if (testCard.getChildCount() > 0) {
                                    testCard.addView(Ui.divider(activity));
                                }
                                String status = test.optString("status");
                                String statusText;
                                // "waiting_for_admin" and "draft" have their own text. Any other
                                // status, a missing one included, shows submitted out of total
                                // students, for example 12/30. A positive to_check then adds, for
                                // example, " · 4" and the to-check text.
                                if ("waiting_for_admin".equals(status)) {
                                    statusText = Ui.t(activity, "Waiting for admin approval",
                                            "\u090f\u0921\u092e\u093f\u0928 \u0938\u094d\u0935\u0940\u0915\u0943\u0924\u093f \u092a\u0930\u094d\u0916\u0901\u0926\u0948");
                                } else if (!"draft".equals(status)) {
                                    statusText = test.optInt("submitted") + "/" + test.optInt("total_students")
                                            + Ui.t(activity, " submitted",
                                            " \u0932\u0947 \u092c\u0941\u091d\u093e\u090f");
                                } else {
                                    statusText = Ui.t(activity, "Draft", "\u0921\u094d\u0930\u093e\u092b\u094d\u091f");
                                }
                                if (test.optInt("to_check") > 0) {
                                    statusText = statusText + " \u00b7 " + test.optInt("to_check") + Ui.t(activity, " to check",
                                            " \u091c\u093e\u0901\u091a\u094d\u0928 \u092c\u093e\u0901\u0915\u0940");
                                }
                                String id = test.optString("id");
                                // The subtitle is the batch, a middle dot and the status text.
                                // Waiting tests get a different icon colour, and every row opens
                                // the test by its id.
                                testCard.addView(Ui.listRow(activity, R.drawable.ic_quiz,
                                        "waiting_for_admin".equals(status) ? -1535701 : -7447594, test.optString("title"),
                                        test.optString("batch") + " \u00b7 " + statusText, null,
                                        new NavClickListener(screen, id, 14)));
                            }
                        }
                        this.container.addView(testCard);
                    } else {
                        this.container.addView(Ui.empty(R.drawable.ic_quiz, activity,
                                Ui.t(activity, "No tests yet. Request your first test above.",
                                "\u0905\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u091f\u0947\u0938\u094d\u091f \u091b\u0948\u0928\u0964 \u092e\u093e\u0925\u093f\u092c\u093e\u091f \u092a\u0939\u093f\u0932\u094b \u091f\u0947\u0938\u094d\u091f \u0905\u0928\u0941\u0930\u094b\u0927 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")));
                    }
                } else {
                    Ui.fail(screen, this.container, i);
                }
                return;
            }
            case 6: {
                // Students of a group with a chart of their test averages.
                this.container.removeView(this.loadingView);
                Screen screen = this.screen;
                if (i == 200 && jsonObject != null) {
                    JSONArray students = jsonObject.optJSONArray("students");
                    MainActivity activity = this.activity;
                    if (students != null && students.length() != 0) {
                        // The chart shows at most the first 12 students, while the list below
                        // shows all of them: 20 students give 12 chart values and 20 rows.
                        int shown = Math.min(12, students.length());
                        float[] values = new float[shown];
                        String[] labels = new String[shown];
                        for (int index = 0; index < shown; index++) {
                            JSONObject student = students.optJSONObject(index);
                            // A non-object entry, or a missing or null test_avg, is plotted as 0.
                            // Labels take the first word of the name; a name that starts with
                            // whitespace, or an empty name, gives an empty label.
                            values[index] = student != null && !student.isNull("test_avg") ? student.optInt("test_avg") : 0.0f;
                            labels[index] = student == null ? "" : student.optString("name").split("\\s+")[0];
                        }
                        LinearLayout chartCard = Ui.card(activity);
                        chartCard.setPadding(Ui.dp(activity, 14.0f), Ui.dp(activity, 14.0f), Ui.dp(activity, 14.0f),
                                Ui.dp(activity, 14.0f));
                        chartCard.addView(Ui.text(activity,
                                Ui.t(activity, "Test average", "\u091f\u0947\u0938\u094d\u091f \u0914\u0938\u0924"), 15.0f,
                                R.color.on_surface, 700));
                        ChartView chartView = new ChartView(activity, 2, values, new int[]{Ui.accent(activity)}, labels, 100.0f);
                        chartCard.addView(chartView, new TestLayoutParams(Ui.dp(activity, 170.0f), 14, activity));
                        this.container.addView(chartCard, Ui.mlp(activity, 4));
                        ViewGroup studentCard = Ui.card(activity);
                        for (int index = 0; index < students.length(); index++) {
                            JSONObject student = students.optJSONObject(index);
                            if (student != null) {
                                if (studentCard.getChildCount() > 0) {
                                    studentCard.addView(Ui.divider(activity));
                                }
                                // The three percentages come from Ui.pct. Study minutes come from
                                // optInt, which reads a missing value as 0.
                                String subtitle = Ui.t(activity, "Attendance ", "\u0939\u093e\u091c\u093f\u0930\u0940 ")
                                        + Ui.pct(student, "attendance_pct") + "  \u00b7  "
                                        + Ui.t(activity, "Tests ", "\u091f\u0947\u0938\u094d\u091f ")
                                        + Ui.pct(student, "test_avg") + "  \u00b7  "
                                        + Ui.t(activity, "Homework ", "\u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f ")
                                        + Ui.pct(student, "homework_done_pct") + "  \u00b7  "
                                        + Ui.t(activity, "Study ", "\u092a\u0922\u093e\u0907 ")
                                        + student.optInt("study_min_week")
                                        + Ui.t(activity, " min/week",
                                        " \u092e\u093f\u0928\u0947\u091f/\u0939\u092a\u094d\u0924\u093e");
                                String id = student.optString("id");
                                // Each row carries the student id to its click listener; rows are
                                // split by dividers as in the other lists.
                                studentCard.addView(Ui.listRow(activity, R.drawable.ic_person, -12747815,
                                        student.optString("name"), subtitle, null,
                                        new NavClickListener(screen, id, 16)));
                            }
                        }
                        this.container.addView(studentCard, Ui.mlp(activity, 12));
                    } else {
                        this.container.addView(Ui.empty(R.drawable.ic_groups, activity,
                                Ui.t(activity, "No students in this group yet.",
                                "\u092f\u094b \u0938\u092e\u0942\u0939\u092e\u093e \u0905\u0939\u093f\u0932\u0947 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u091b\u0948\u0928\u0928\u094d\u0964")));
                    }
                } else {
                    Ui.fail(screen, this.container, i);
                }
                return;
            }
            default: {
                // Overview of teachers: online state, batches, attendance and checking flags.
                this.container.removeView(this.loadingView);
                MainActivity activity = this.activity;
                // 404 is checked before the 200 case and is treated as the server not offering
                // this overview yet, so it shows the coming-soon message and not the generic
                // failure.
                if (i == 404) {
                    this.container.addView(Ui.empty(R.drawable.ic_update, activity,
                            Ui.t(activity, "Coming soon on the server. Use the admin panel for now.",
                            "\u0938\u0930\u094d\u092d\u0930\u092e\u093e \u091b\u093f\u091f\u094d\u091f\u0948 \u0906\u0909\u0901\u091b\u0964 \u0905\u0939\u093f\u0932\u0947\u0932\u093e\u0908 \u090f\u0921\u092e\u093f\u0928 \u092a\u094d\u092f\u093e\u0928\u0932 \u092a\u094d\u0930\u092f\u094b\u0917 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                            Ui.mlp(activity, 12));
                } else if (i == 200 && jsonObject != null) {
                    JSONArray items = jsonObject.optJSONArray("items");
                    if (items != null && items.length() != 0) {
                        for (int index = 0; index < items.length(); index++) {
                            JSONObject teacher = items.optJSONObject(index);
                            if (teacher != null) {
                                LinearLayout linearLayout2 = Ui.card(activity);
                                int dp = Ui.dp(activity, 14.0f);
                                linearLayout2.setPadding(dp, dp, dp, dp);
                                ViewGroup headerRow = Ui.row(activity);
                                boolean online = teacher.optBoolean("online");
                                View dot = new View(activity);
                                // The dot colour shows the "online" flag, which reads as false
                                // when the key is missing.
                                dot.setBackground(Ui.rounded(online ? -15293574 : -6641485, Ui.dp(activity, 6.0f)));
                                headerRow.addView(dot, new TestLayoutParams(Ui.dp(activity, 12.0f), Ui.dp(activity, 12.0f), activity, 16));
                                TextView name = Ui.text(activity, teacher.optString("name"), 17.0f, R.color.on_surface, 800);
                                name.setMaxLines(1);
                                name.setEllipsize(TextUtils.TruncateAt.END);
                                headerRow.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0f));
                                // When the teacher is offline, last_seen_at goes through
                                // Ui.niceTime only if it has at least 16 characters and is not
                                // "null". Shorter or missing values show a dash, and online
                                // teachers show the online text instead.
                                String lastSeen = teacher.optString("last_seen_at");
                                headerRow.addView(Ui.text(activity,
                                        online
                                        ? Ui.t(activity, "Online", "\u0905\u0928\u0932\u093e\u0907\u0928")
                                        : lastSeen.length() >= 16 && !"null".equals(lastSeen) ? Ui.niceTime(lastSeen) : "\u2014",
                                        12.5f, R.color.on_surface_muted, 600));
                                linearLayout2.addView(headerRow);
                                JSONArray batches = teacher.optJSONArray("batches");
                                if (batches != null && batches.length() > 0) {
                                    // Batch names are joined with middle dots and no leading
                                    // separator: three batches give "a · b · c".
                                    StringBuilder stringBuilder2 = new StringBuilder();
                                    for (int b = 0; b < batches.length(); b++) {
                                        if (b > 0) {
                                            stringBuilder2.append(" \u00b7 ");
                                        }
                                        stringBuilder2.append(batches.optString(b));
                                    }
                                    linearLayout2.addView(Ui.text(activity, stringBuilder2.toString(), 13.0f,
                                            R.color.on_surface_muted, 400), Ui.mlp(activity, 4));
                                }
                                JSONObject attendance = teacher.optJSONObject("attendance_today");
                                JSONObject checking = teacher.optJSONObject("checking");
                                // A missing attendance_today or checking object counts as all
                                // zeros, which makes both attendance and checking read as done.
                                int due = attendance == null ? 0 : attendance.optInt("due");
                                int taken = attendance == null ? 0 : attendance.optInt("taken");
                                int late = checking == null ? 0 : checking.optInt("late");
                                int pending = checking == null ? 0 : checking.optInt("pending");
                                // Attendance is done when nothing was due or taken has reached
                                // due. Due 3 with taken 2 is not done; due 0 is done and shows the
                                // no-class text.
                                boolean attendanceDone = due == 0 || taken >= due;
                                String label;
                                if (due == 0) {
                                    label = Ui.t(activity, "No class needing attendance today",
                                            "\u0906\u091c \u0939\u093e\u091c\u093f\u0930\u0940 \u0932\u093f\u0928\u0941\u092a\u0930\u094d\u0928\u0947 \u0915\u0915\u094d\u0937\u093e \u091b\u0948\u0928");
                                } else {
                                    StringBuilder text = new StringBuilder()
                                            .append(Ui.t(activity, "Attendance today: ",
                                            "\u0906\u091c\u0915\u094b \u0939\u093e\u091c\u093f\u0930\u0940: "))
                                            .append(taken).append("/").append(due);
                                    // The text is taken out of due, then any missing names in
                                    // parentheses separated by commas. Taken 2, due 3, missing X
                                    // gives "2/3 (X)" after the prefix. With no missing list,
                                    // nothing follows.
                                    JSONArray missing = attendance == null ? null : attendance.optJSONArray("missing");
                                    String missingText;
                                    if (missing != null && missing.length() != 0) {
                                        StringBuilder names = new StringBuilder(" (");
                                        for (int m = 0; m < missing.length(); m++) {
                                            if (m > 0) {
                                                names.append(", ");
                                            }
                                            names.append(missing.optString(m));
                                        }
                                        missingText = names.append(")").toString();
                                    } else {
                                        missingText = "";
                                    }
                                    label = text.append(missingText).toString();
                                }
                                linearLayout2.addView(Ui.flag(activity, label, attendanceDone), Ui.mlp(activity, 10));
                                // Checking is flagged fine only when late is 0, and the text then
                                // reports the pending count instead: late 0 with pending 5 gives
                                // "5" and the waiting text. Late 2 gives "2" and the late text.
                                boolean noneLate = late == 0;
                                String checkingText;
                                if (late > 0) {
                                    checkingText = late + Ui.t(activity, " answer sheets checked late or overdue",
                                            " \u0909\u0924\u094d\u0924\u0930 \u0922\u093f\u0932\u094b \u091c\u093e\u0901\u091a\u093f\u090f\u0915\u094b \u0935\u093e \u092c\u093e\u0901\u0915\u0940");
                                } else {
                                    checkingText = pending + Ui.t(activity, " answers waiting, none late",
                                            " \u0909\u0924\u094d\u0924\u0930 \u091c\u093e\u0901\u091a\u094d\u0928 \u092c\u093e\u0901\u0915\u0940, \u0922\u093f\u0932\u094b \u091b\u0948\u0928");
                                }
                                linearLayout2.addView(Ui.flag(activity, checkingText, noneLate), Ui.mlp(activity, 6));
                                // The homework flag is added only for a positive count and is
                                // always drawn as not done.
                                int unchecked = teacher.optInt("homework_unchecked");
                                if (unchecked > 0) {
                                    linearLayout2.addView(Ui.flag(activity,
                                            unchecked + Ui.t(activity, " homework not checked yet",
                                            " \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f \u091c\u093e\u0901\u091a\u094d\u0928 \u092c\u093e\u0901\u0915\u0940"),
                                            false), Ui.mlp(activity, 6));
                                }
                                // The tip flag appears only when the key exists. A key set to
                                // false shows the no-tip text; a missing key shows no tip line at
                                // all.
                                if (teacher.has("tip_posted_today")) {
                                    boolean tip = teacher.optBoolean("tip_posted_today");
                                    String tipText;
                                    if (teacher.optBoolean("tip_posted_today")) {
                                        tipText = Ui.t(activity, "Study tip posted today",
                                                "\u0906\u091c \u092a\u0922\u093e\u0907 \u091f\u093f\u092a \u092a\u0920\u093e\u0907\u092f\u094b");
                                    } else {
                                        tipText = Ui.t(activity, "No study tip today",
                                                "\u0906\u091c \u092a\u0922\u093e\u0907 \u091f\u093f\u092a \u091b\u0948\u0928");
                                    }
                                    linearLayout2.addView(Ui.flag(activity, tipText, tip), Ui.mlp(activity, 6));
                                }
                                // One card per teacher object, added after all its flags. Entries
                                // that are not objects are skipped.
                                this.container.addView(linearLayout2, Ui.mlp(activity, 10));
                            }
                        }
                    } else {
                        this.container.addView(Ui.empty(R.drawable.ic_person, activity,
                                Ui.t(activity, "No teachers yet.",
                                "\u0905\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u0936\u093f\u0915\u094d\u0937\u0915 \u091b\u0948\u0928\u0928\u094d\u0964")));
                    }
                } else {
                    // Any status other than 200 or 404, or a 200 with no body, goes to Ui.fail
                    // with the code.
                    Ui.fail(this.screen, this.container, i);
                }
                return;
            }
        }
    }
}
