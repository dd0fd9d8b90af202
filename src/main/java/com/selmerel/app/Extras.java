/*
 * Builds the app's native information screens (library, weekly routine, month calendar, help,
 * about, terms, privacy and programme pages) into a LinearLayout that a Screen supplies. Callers
 * check handles(key) before calling build, which switches on the key and draws any fixed header
 * and controls at once. Each network case adds a spinner to its own child container, calls
 * Net.getJson, and lets failed() handle a bad reply; on success it clears that container and fills
 * it. Three static fields outlive s.rebuild(): the chosen weekday, the shown month and the loaded
 * terms JSON, which the terms screen and sheet() both read and write.
 */
package com.selmerel.app;

import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native screens that read the app's JSON endpoints: calendar, routine,
 * library, homework, help, about, terms, privacy and the programme pages.
 */
public abstract class Extras {

    // -- Timetable. The chosen day survives a rebuild; -1 until first opened. ----
    public static int routineDay = -1;

    // -- Calendar. The month survives a rebuild. ----
    public static final Calendar month = Calendar.getInstance();

    /** Terms once loaded from the server, so reopening them needs no request. */
    public static JSONObject termsCache;

    /** Admission form: marks class number picked among the 12 chips; the stream box shows for 11-12. */
    public static void pickClass(String[] studentClass, int number, TextView[] chips, LinearLayout streamBox) {
        new OptionClickListener(studentClass, number, chips, streamBox, 1).onClick(chips[number - 1]);
    }

    /**
     * Reports whether build has a case for the key, so a router can send only these keys to build.
     * Each exact match puts the literal first, so a null key returns false instead of throwing,
     * and the prefix test sits behind its own null check. Any key that starts with "program:" is
     * accepted whatever follows: "program:maths" and "program:xyz" both return true, and build
     * shows the general programme page for a suffix it does not know.
     */
    public static boolean handles(String k) {
        return "calendar".equals(k) || "routine".equals(k) || "library".equals(k)
                || "t:homework".equals(k) || "terms".equals(k)
                || "privacy".equals(k) || "about".equals(k) || "help".equals(k)
                || (k != null && k.startsWith("program:"));
    }

    /** Longest message the help form accepts. */
    private static final int MAX_MSG = 2000;

    /**
     * Draws one screen for key into root and returns before any request finishes; network-backed
     * parts are filled later, inside their own child container, so headers and controls added here
     * stay put while data loads. key must be non-null, because a switch on a null String throws
     * NullPointerException, and it should be a key that handles accepts: any other key not
     * starting with "program:" adds nothing. Day chips, month arrows and retry buttons change
     * static state and call s.rebuild(), so every read of routineDay and month here must happen on
     * each call, not be cached.
     */
    public static void build(LinearLayout root, Screen s, String key) {
        // Read once because every view constructor, listener and intent below needs the host
        // activity as its Context.
        MainActivity h = s.a;
        switch (key) {
            case "library":
                // The second header line states the loan terms: three days and Rs 5 per late day.
                // loanCard estimates a running fine at the same Rs 5 a day when the server sends
                // none, so a change to the rate belongs in both places.
                s.subHeader(root, Ui.t(h, "Library", "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f"),
                        Ui.t(h,
                                "Borrow a book from the ACME library for 3 days. Ask here, collect it at ACME. Late return: Rs 5 a day.",
                                "ACME \u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f\u092c\u093e\u091f \u0969 \u0926\u093f\u0928\u0915\u093e \u0932\u093e\u0917\u093f \u0915\u093f\u0924\u093e\u092c \u0932\u0948\u091c\u093e\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u092f\u0939\u093e\u0901 \u092e\u093e\u0917\u094d\u0928\u0941\u0939\u094b\u0938\u094d, ACME \u092e\u093e \u0932\u093f\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0922\u093f\u0932\u093e \u092b\u0930\u094d\u0915\u093e\u090f \u0926\u093f\u0928\u0915\u094b \u0930\u0941 \u096b\u0964"));
                // box holds everything that depends on the library reply, so failed() and
                // removeAllViews touch only it and leave the header above untouched.
                LinearLayout box = Ui.column(h);
                root.addView(box, Ui.mlp(h, 8));
                LinearLayout spin = Ui.spinner(h);
                box.addView(spin);
                // The callback gets the HTTP status and the parsed body; failed() returns true for
                // anything other than status 200 with a body, and the callback then stops without
                // drawing any list.
                Net.getJson("https://acme-tutorials.example/api/app/library", (status, json) -> {
                    if (failed(s, box, status, json)) return;
                    // Clearing removes the spinner before the real content is added; without it
                    // the spinner would stay above the loan list.
                    box.removeAllViews();

                    // mine holds the caller's own loans and requests. When it is missing or empty
                    // the whole section, label included, is left out, so a user with no loans sees
                    // the catalogue first.
                    JSONArray out = json.optJSONArray("mine");
                    if (out != null && out.length() > 0) {
                        box.addView(Ui.sectionLabel(h,
                                Ui.t(h, "With you and waiting", "तपाईंसँग र पर्खिरहेका")));
                        // loanCard reads its JSONObject at once with no null check, so every entry
                        // in mine is expected to be an object; unlike the books loop below,
                        // nothing here skips other entries.
                        for (int i = 0; i < out.length(); i++) {
                            box.addView(loanCard(h, out.optJSONObject(i)),
                                    Ui.mlp(h, 6));
                        }
                    }

                    // This label is always added, even with no books, so the empty-state message
                    // below appears under a heading.
                    box.addView(Ui.sectionLabel(h,
                            Ui.t(h, "Available to borrow", "लैजान मिल्ने")));
                    JSONArray books = json.optJSONArray("books");
                    // A missing array and an empty one get the same message; the loop below then
                    // runs zero times in both cases.
                    if (books == null || books.length() == 0) {
                        box.addView(Ui.empty(R.drawable.ic_school, h,
                                Ui.t(h, "No books available right now.", "अहिले कुनै किताब उपलब्ध छैन।")));
                    }
                    // The loop condition repeats the null test so a missing books array ends the
                    // loop at once instead of throwing; entries that are not objects are skipped
                    // one at a time and the rest still render.
                    for (int i = 0; books != null && i < books.length(); i++) {
                        JSONObject b = books.optJSONObject(i);
                        if (b == null) continue;
                        LinearLayout card = Ui.card(h);
                        // optString gives "" for a missing title, so a book without one still gets
                        // a card with a blank heading line.
                        card.addView(Ui.text(h, b.optString("title"), 15.5f, R.color.on_surface, 700));
                        String author = b.optString("author");
                        String nepA = b.optString("author_ne");
                        // The author line is skipped entirely when author is empty, even if
                        // author_ne is set. Otherwise the second form shows author_ne with the
                        // plain author in brackets, or the plain author alone when author_ne is
                        // empty: author "X" with no author_ne gives "By X" and "X".
                        if (!author.isEmpty()) {
                            card.addView(Ui.text(h, Ui.t(h,
                                    "By " + author, nepA.isEmpty() ? author : nepA + " (" + author + ")"),
                                    13f, R.color.on_surface_muted, 400));
                        }
                        String nepD = b.optString("desc_ne");
                        String desc = b.optString("desc");
                        // Same rule as the author line: the desc_ne text is used for the second
                        // form only when it is non-empty, and nothing is shown when desc itself is
                        // empty.
                        if (!desc.isEmpty()) {
                            card.addView(Ui.text(h,
                                    Ui.t(h, desc, nepD.isEmpty() ? desc : nepD),
                                    13.5f, R.color.on_surface_muted, 400));
                        }
                        // deposit may be fractional or absent; optDouble falls back to 0, and
                        // rounding then the int cast give whole rupees, so 149.6 shows as 150 and
                        // a missing deposit shows as Rs 0.
                        int dep = (int) Math.round(b.optDouble("deposit", 0));
                        // Both deposit lines embed the same rounded number, so the two forms can
                        // never disagree on the amount.
                        String meta = "Deposit at ACME: Rs " + dep + " · returned with the book";
                        String nepMeta = "ACME मा धरौटी: रु " + dep + " · किताबसँग फिर्ता";
                        card.addView(Ui.text(h, Ui.t(h, meta, nepMeta),
                                12.5f, R.color.on_surface_muted, 400));
                        View btn = Ui.button(h, Ui.t(h,
                                "Ask for this book", "यो किताब माग्नुहोस्"), false);
                        // The lambda captures this iteration's JSONObject b, so each button asks
                        // for its own book; request sends {"book_id": id} with no author and
                        // rebuilds the screen when the server accepts it.
                        btn.setOnClickListener(x -> request(s, "book_id", b.optString("id"), null));
                        card.addView(btn, Ui.mlp(h, 6));
                        box.addView(card, Ui.mlp(h, 6));
                    }

                    box.addView(Ui.sectionLabel(h,
                            Ui.t(h, "Ask for another book", "अर्को किताब माग्नुहोस्")));
                    // The free-text request form is added after the catalogue inside box, so it
                    // appears only once the reply has loaded and is gone after a failure.
                    LinearLayout ask = Ui.column(h);
                    box.addView(ask);
                    EditText title = Pages.field(h, Ui.t(h, "Book title", "किताबको नाम"), 15.0F, 400);
                    // Sentence capitalisation only shapes the soft keyboard; the value is still
                    // trimmed before the empty check in the send handler.
                    title.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    ask.addView(title, Ui.mlp(h, 8));
                    EditText auth = Pages.field(h, Ui.t(h,
                            "Author, if you know", "लेखक, थाहा भए"), 15.0F, 400);
                    // The author field is forced to one line at a fixed 52 dp height, with
                    // suggestions off; unlike the title field, it is optional.
                    auth.setSingleLine(true);
                    auth.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    ask.addView(auth, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            Ui.dp(h, 52.0F)));
                    View go = Ui.button(h, Ui.t(h,
                            "Send request", "माग पठाउनुहोस्"), true);
                    ask.addView(go, Ui.mlp(h, 8));
                    // The title is checked only on tap: an empty or all-space title trims to "",
                    // shows a short toast and sends nothing.
                    go.setOnClickListener(x -> {
                        String t = title.getText().toString().trim();
                        if (t.isEmpty()) {
                            Toast.makeText(h, Ui.t(h, "Type the book title.", "किताबको नाम लेख्नुहोस्।"),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The trimmed author goes to request as is; request leaves it out of the
                        // body when empty, so a request with no author sends only {"title": t}.
                        request(s, "title", t, auth.getText().toString().trim());
                        // Both fields are cleared straight after request is called, before the
                        // reply arrives, whatever its outcome.
                        title.setText("");
                        auth.setText("");
                    });
                });
                break;

            case "routine":
                // The routine header has no second line, hence the null argument.
                s.subHeader(root, Ui.t(h, "Class routine", "\u0915\u0915\u094d\u0937\u093e \u0924\u093e\u0932\u093f\u0915\u093e"), null);
                // On the first visit in the process the day comes from today; afterwards
                // routineDay keeps the last chip tapped, since the static field survives
                // s.rebuild(). DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so
                // subtracting one gives 0 to 6, matching the Sunday-first array below; a Wednesday
                // gives 4 - 1 = 3.
                if (routineDay < 0) {
                    routineDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                }
                // Keep Sunday first: the chip index d, routineDay and each slot's weekday are all
                // compared on the same 0 to 6 scale starting at Sunday.
                String[] days = {
                        Ui.t(h, "Sun", "\u0906\u0907\u0924"), Ui.t(h, "Mon", "\u0938\u094b\u092e"),
                        Ui.t(h, "Tue", "\u092e\u0902\u0917\u0932"), Ui.t(h, "Wed", "\u092c\u0941\u0927"),
                        Ui.t(h, "Thu", "\u092c\u093f\u0939\u0940"), Ui.t(h, "Fri", "\u0936\u0941\u0915\u094d\u0930"),
                        Ui.t(h, "Sat", "\u0936\u0928\u093f")};
                // Seven chips may not fit a narrow screen, so they sit in a horizontal scroller
                // with its scrollbar hidden rather than being squeezed.
                HorizontalScrollView scr = new HorizontalScrollView(h);
                scr.setHorizontalScrollBarEnabled(false);
                LinearLayout dayRow = Ui.row(h);
                for (int d = 0; d < 7; d++) {
                    // The loop variable is copied into dd because a lambda may only capture
                    // effectively final locals.
                    final int dd = d;
                    // The third argument is true only for the chip whose index equals routineDay,
                    // so exactly one chip is built marked.
                    View chip = Ui.chip(h, days[d], d == routineDay);
                    // A tap only stores the new day and rebuilds; the next build marks that chip
                    // and requests the routine again, then filters it for the new day.
                    chip.setOnClickListener(x -> {
                        routineDay = dd;
                        s.rebuild();
                    });
                    // Each chip gets the Ui.wlp params with an extra 8 dp right margin to space
                    // the row.
                    LinearLayout.LayoutParams lp = Ui.wlp(h, 0);
                    lp.rightMargin = Ui.dp(h, 8.0F);
                    dayRow.addView(chip, lp);
                }
                scr.addView(dayRow);
                root.addView(scr, Ui.mlp(h, 8));
                // rbox alone holds the reply-dependent views, so the day row above stays usable
                // while loading and after a failure.
                LinearLayout rbox = Ui.column(h);
                root.addView(rbox, Ui.mlp(h, 8));
                LinearLayout rloader = Ui.spinner(h);
                rbox.addView(rloader);
                // The request carries no day parameter; all slots come back and are filtered by
                // weekday below, so switching days fetches the whole list again.
                Net.getJson("https://acme-tutorials.example/api/app/routine", (status, json) -> {
                    if (failed(s, rbox, status, json)) return;
                    rbox.removeAllViews();
                    JSONArray slots = json.optJSONArray("slots");
                    // Matching cards are collected in day and attached to rbox once after the
                    // loop.
                    LinearLayout day = Ui.column(h);
                    int found = 0;
                    for (int i = 0; slots != null && i < slots.length(); i++) {
                        JSONObject slot = slots.optJSONObject(i);
                        // optInt falls back to -1 when weekday is missing or not a number, and
                        // routineDay is never negative here, so such slots never match. Slots that
                        // are not objects are skipped the same way.
                        if (slot == null || slot.optInt("weekday", -1) != routineDay) continue;
                        found++;
                        LinearLayout card = Ui.card(h);
                        // The card is switched to horizontal so the text column and the type pill
                        // sit side by side.
                        card.setOrientation(LinearLayout.HORIZONTAL);
                        LinearLayout colText = Ui.column(h);
                        colText.addView(Ui.text(h, slot.optString("slot_label"),
                                15f, R.color.on_surface, 700));
                        String sub = slot.optString("subject");
                        String grp = slot.optString("group_name");
                        // Subject and group join with a middle dot: subject "Physics" and group
                        // "B" give "Physics · B"; an empty group leaves the subject alone.
                        colText.addView(Ui.text(h,
                                grp.isEmpty() ? sub : sub + " · " + grp,
                                13f, R.color.on_surface_muted, 400));
                        String room = slot.optString("room");
                        // The room line appears only when room is non-empty.
                        if (!room.isEmpty()) {
                            colText.addView(Ui.text(h,
                                    Ui.t(h, "Room " + room, "कक्ष " + room),
                                    12.5f, R.color.on_surface_muted, 400));
                        }
                        // Width 0 with weight 1 gives the text column all the width the pill does
                        // not use, which pushes the pill to the right edge.
                        card.addView(colText, new LinearLayout.LayoutParams(
                                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        // Only the exact strings "holiday" and "online" get their own label; any
                        // other or missing type is labelled as a class.
                        String typ = slot.optString("type");
                        MarkText pill = Ui.textC(h,
                                "holiday".equals(typ) ? Ui.t(h, "Holiday", "बिदा") :
                                        "online".equals(typ) ? Ui.t(h, "Online", "अनलाइन") :
                                        Ui.t(h, "Class", "कक्षा"),
                                11.5f, -1, 700);
                        pill.setPadding(Ui.dp(h, 8.0F), Ui.dp(h, 3.0F),
                                Ui.dp(h, 8.0F), Ui.dp(h, 3.0F));
                        // The background uses the same three-way test as the label, so when a new
                        // type is added both chains must change together. The class case uses the
                        // Ui.accentText value, the others fixed numbers.
                        pill.setBackground(Ui.rounded("holiday".equals(typ) ? -2991298 :
                                "online".equals(typ) ? -15293574 : Ui.accentText(h),
                                Ui.dp(h, 8.0F)));
                        card.addView(pill);
                        day.addView(card, Ui.mlp(h, 8));
                    }
                    // The day column is attached even when empty, so the empty message below
                    // always comes after it.
                    rbox.addView(day);
                    // found counts the slots that matched the day, so the message appears only
                    // when none did.
                    if (found == 0) {
                        rbox.addView(Ui.empty(R.drawable.ic_timer, h,
                                Ui.t(h, "No classes on this day.", "यो दिन कुनै कक्षा छैन।")));
                    }
                });
                break;

            case "calendar":
                s.subHeader(root,
                        Ui.t(h, "My calendar", "\u092e\u0947\u0930\u094b \u0915\u094d\u092f\u093e\u0932\u0947\u0928\u094d\u0921\u0930"),
                        Ui.t(h, "Tests, exams, homework and events",
                                "\u091f\u0947\u0938\u094d\u091f, \u092a\u0930\u0940\u0915\u094d\u0937\u093e, \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f \u0930 \u0915\u093e\u0930\u094d\u092f\u0915\u094d\u0930\u092e"));
                // The month navigator is built before the request, so the arrows work while the
                // month loads and after a failure.
                LinearLayout nav = Ui.row(h);
                nav.setGravity(Gravity.CENTER_VERTICAL);
                MarkText prev = Ui.textC(h, "‹", 28f, Ui.accentText(h), 700);
                prev.setPadding(Ui.dp(h, 12.0F), 0, Ui.dp(h, 12.0F), 0);
                MarkText next = Ui.textC(h, "›", 28f, Ui.accentText(h), 700);
                next.setPadding(Ui.dp(h, 12.0F), 0, Ui.dp(h, 12.0F), 0);
                // The title uses a fixed US-English "MMMM yyyy" pattern (full month name and
                // four-digit year), whatever the device language, formatted from the shared month.
                MarkText monthName = Ui.text(h, new SimpleDateFormat("MMMM yyyy", Locale.US)
                        .format(month.getTime()), 18f, R.color.on_surface, 800);
                monthName.setGravity(Gravity.CENTER);
                nav.addView(prev);
                nav.addView(monthName, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                nav.addView(next);
                // The arrows move the shared static month one step and rebuild; Calendar.add
                // carries across years, so going back from January gives December of the year
                // before. The day of month may be clamped, the 31st moved into a 30-day month
                // becomes the 30th, which does not matter since only year and month are read.
                prev.setOnClickListener(x -> {
                    month.add(Calendar.MONTH, -1);
                    s.rebuild();
                });
                next.setOnClickListener(x -> {
                    month.add(Calendar.MONTH, 1);
                    s.rebuild();
                });
                root.addView(nav, Ui.mlp(h, 6));
                // cal holds the grid and the list, so failed() and the reply leave the navigator
                // alone.
                LinearLayout cal = Ui.column(h);
                root.addView(cal, Ui.mlp(h, 6));
                LinearLayout linesBox = Ui.spinner(h);
                cal.addView(linesBox);
                // ym is the query value in yyyy-MM form; Calendar.MONTH is zero-based, hence the
                // +1, and %02d pads it, so month index 2 becomes "03". Locale.US keeps ASCII
                // digits whatever the device locale, matching what the server is asked for.
                String ym = String.format(Locale.US, "%04d-%02d",
                        month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1);
                // The reply lists the month's dated items; ResultDispatcher variant 2 draws the
                // grid coloured by kind and the list below it.
                Net.getJson("https://acme-tutorials.example/api/app/calendar?month=" + ym, new ResultDispatcher(cal, linesBox, s, h, ym, 2));
                break;

            case "help":
                s.subHeader(root,
                        Ui.t(h, "Help and report a problem",
                                "\u0938\u0939\u092f\u094b\u0917 \u0930 \u0938\u092e\u0938\u094d\u092f\u093e \u0930\u093f\u092a\u094b\u0930\u094d\u091f"),
                        Ui.t(h, "Tell the ACME office what went wrong. They reply by phone or in the app.",
                                "\u0915\u0947 \u092e\u093f\u0932\u0947\u0928 ACME \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092d\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0905\u092b\u093f\u0938\u0932\u0947 \u092b\u094b\u0928 \u0935\u093e \u090f\u092a\u092e\u0948 \u091c\u0935\u093e\u092b \u0926\u093f\u0928\u094d\u091b\u0964"));
                // Each topic row holds the value kept in topic, an English label and a second
                // label; only index 0 is stored, so labels may change without affecting the stored
                // value.
                String[][] topics = {
                        {"app", "The app", "\u090f\u092a"},
                        {"account", "Sign-in or account", "\u0932\u0917\u0907\u0928 \u0935\u093e \u0916\u093e\u0924\u093e"},
                        {"class", "Class, test or homework",
                                "\u0915\u0915\u094d\u0937\u093e, \u091f\u0947\u0938\u094d\u091f \u0935\u093e \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f"},
                        {"fees", "Fees", "\u0936\u0941\u0932\u094d\u0915"},
                        {"other", "Something else", "\u0905\u0930\u0942 \u0915\u0947\u0939\u0940"},
                };
                // A one-element array lets the click lambdas change the chosen topic, since
                // captured locals must be effectively final. It starts at "app", entry 0, which is
                // also the only chip built with true as its third argument.
                String[] topic = {"app"};
                root.addView(Ui.sectionLabel(h,
                        Ui.t(h, "What is it about?", "\u0915\u0947\u092c\u093e\u0930\u0947 \u0939\u094b?")),
                        Ui.mlp(h, 16));
                LinearLayout chips = Ui.column(h);
                // All topic views are kept so any tap can clear the others.
                TextView[] topicViews = new TextView[topics.length];
                LinearLayout chipRow = null;
                for (int i = 0; i < topics.length; i++) {
                    final int tidx = i;
                    // Even indexes start a new row, so topics pair up two per row: five topics
                    // give rows 0-1, 2-3 and 4 alone. chipRow is null until index 0 runs, so the
                    // first pass must be even, which it always is.
                    if (i % 2 == 0) {
                        chipRow = Ui.row(h);
                        chips.addView(chipRow, Ui.mlp(h, 8));
                    }
                    topicViews[i] = Ui.chip(h,
                            Ui.t(h, topics[i][1], topics[i][2]), i == 0);
                    // A tap stores that topic's value and sets selected on exactly one view, so
                    // the chips act as a single-choice group.
                    topicViews[i].setOnClickListener(x -> {
                        topic[0] = topics[tidx][0];
                        for (int i2 = 0; i2 < topicViews.length; i2++) {
                            topicViews[i2].setSelected(i2 == tidx);
                        }
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            0, Ui.dp(h, 42.0F), 1);
                    // Only the right-hand chip of each pair gets the 8 dp gap, so the left edge
                    // lines up with the rest of the screen.
                    if (i % 2 == 1) lp.leftMargin = Ui.dp(h, 8.0F);
                    chipRow.addView(topicViews[i], lp);
                }
                // The odd last row gets a placeholder so its chip keeps half the width.
                chipRow.addView(new View(h),
                        new LinearLayout.LayoutParams(0, 0, 1));
                // The placeholder before this line is added whatever the topic count, which fits
                // only an odd count; with an even count it would join a full row and narrow both
                // chips to a third each, and an empty topics array would leave chipRow null there.
                root.addView(chips, Ui.mlp(h, 4));

                EditText msg = Pages.field(h, Ui.t(h,
                        "Write what happened, on which screen\u2026",
                        "\u0915\u0947 \u092d\u092f\u094b, \u0915\u0941\u0928 \u0938\u094d\u0915\u094d\u0930\u093f\u0928\u092e\u093e, \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u2026"),
                        15.0F, 400);
                // Five minimum lines with top-start gravity make the box look like a text area,
                // with typing starting at the top left instead of the vertical centre.
                msg.setMinLines(5);
                msg.setGravity(Gravity.TOP | Gravity.START);
                // The multi-line flag lets Enter add a new line instead of acting as a done key.
                msg.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                msg.setBackground(Ui.rounded(
                        ContextCompat.getColor(h, R.color.surface_raised),
                        Ui.dp(h, 14.0F)));
                msg.setPadding(Ui.dp(h, 14.0F), Ui.dp(h, 14.0F),
                        Ui.dp(h, 14.0F), Ui.dp(h, 14.0F));
                // LengthFilter stops input at MAX_MSG characters; typed or pasted text beyond 2000
                // is cut off rather than refused.
                msg.setFilters(new InputFilter[]{
                        new InputFilter.LengthFilter(MAX_MSG)});
                root.addView(msg, Ui.mlp(h, 14));

                // Only a signed-out user is asked how to be reached.
                EditText contact = null;
                if (s.a.me() == null) {
                    // The contact field matches the message box's raised background and 14 dp side
                    // padding, but is a single line at a fixed 52 dp height.
                    contact = Pages.field(h, Ui.t(h,
                            "Your phone or email (so we can reply)",
                            "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092b\u094b\u0928 \u0935\u093e \u0907\u092e\u0947\u0932 (\u091c\u0935\u093e\u092b \u0926\u093f\u0928)"),
                            15.0F, 400);
                    contact.setSingleLine(true);
                    contact.setBackground(Ui.rounded(
                            ContextCompat.getColor(h, R.color.surface_raised),
                            Ui.dp(h, 14.0F)));
                    contact.setPadding(Ui.dp(h, 14.0F), 0,
                            Ui.dp(h, 14.0F), 0);
                    root.addView(contact, new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, Ui.dp(h, 52.0F)));
                }

                // The checkbox starts checked, so including the app version and phone model is the
                // default.
                CheckBox inc = new CheckBox(h);
                inc.setText(Ui.t(h,
                        "Add app version and phone model (no personal data)",
                        "\u090f\u092a \u0938\u0902\u0938\u094d\u0915\u0930\u0923 \u0930 \u092b\u094b\u0928 \u092e\u094b\u0921\u0932 \u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d (\u0935\u094d\u092f\u0915\u094d\u0924\u093f\u0917\u0924 \u0935\u093f\u0935\u0930\u0923 \u0939\u094b\u0907\u0928)"));
                inc.setTextColor(ContextCompat.getColor(h, R.color.on_surface_muted));
                inc.setChecked(true);
                root.addView(inc, Ui.mlp(h, 8));

                // The note is built hidden and shown only by the check in the send handler;
                // setTextColor replaces the colour passed to Ui.text.
                MarkText note = Ui.text(h, "", 13.5f, R.color.on_surface, 600);
                note.setTextColor(0xFFD25B3E);
                note.setVisibility(View.GONE);
                root.addView(note, Ui.mlp(h, 6));

                MaterialButton send = Ui.button(h, Ui.t(h,
                        "Send to ACME office",
                        "ACME \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
                        true);
                root.addView(send, Ui.mlp(h, 12));
                // The message is trimmed first, so spaces do not count: fewer than five
                // characters, such as "help" at four, shows the note and returns early. A long
                // enough message hides the note again, so an earlier warning goes away once the
                // text is longer.
                EditText contactBox = contact;
                send.setOnClickListener(x -> {
                    String body = msg.getText().toString().trim();
                    if (body.length() < 5) {
                        note.setVisibility(View.VISIBLE);
                        note.setText(Ui.t(h,
                                "Tell us a little more.", "अलि विस्तार लेख्नुहोस्।"));
                        return;
                    }
                    note.setVisibility(View.GONE);
                    new AuthSubmitListener(msg, note, h, topic, contactBox, inc, send).onClick(x);
                });

                LinearLayout ways = Ui.card(h);
                // The first row moves the app to the "engine" destination through s.activity
                // instead of opening anything outside the app.
                ways.addView(Ui.listRow(h, R.drawable.ic_help, 0xFFE8912B,
                        Ui.t(h, "Ask ACME Engine",
                                "ACME Engine \u0932\u093e\u0908 \u0938\u094b\u0927\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                        Ui.t(h, "How any part of the app works",
                                "\u090f\u092a\u0915\u094b \u0915\u0941\u0928\u0948 \u092a\u0928\u093f \u092d\u093e\u0917 \u0915\u0938\u0930\u0940 \u091a\u0932\u094d\u091b"),
                        null,
                        x -> s.a.selectDestination("engine", true)));
                ways.addView(Ui.divider(h));
                // ACTION_DIAL opens the dialler with the number filled in but does not place the
                // call, so no call permission is needed.
                ways.addView(Ui.listRow(h, R.drawable.ic_phone, 0xFF16A37A,
                        Ui.t(h, "Call ACME", "ACME \u0932\u093e\u0908 \u092b\u094b\u0928"), "9800000000", null,
                        x -> h.startActivity(new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:9800000000")))));
                ways.addView(Ui.divider(h));
                // The third row hands a link to h.openUrl, so how it opens is left to the
                // activity.
                ways.addView(Ui.listRow(h, R.drawable.ic_chat, 0xFF25A35A, "WhatsApp",
                        Ui.t(h, "Office replies in office hours",
                                "\u0905\u092b\u093f\u0938 \u0938\u092e\u092f\u092e\u093e \u091c\u0935\u093e\u092b"),
                        null, x -> h.openUrl("https://wa.me/9779800000000")));
                root.addView(ways, Ui.mlp(h, 22));
                break;

            case "about":
                // The About page is built entirely from fixed text; nothing on it depends on the
                // network or the signed-in user.
                s.subHeader(root, "About ACME", "ACME \u092c\u093e\u0930\u0947");
                root.addView(Ui.text(h,
                        "Acme Tutorials, run by Acme Learning Group, is an institute in Kathmandu for Class 1 to 12. Classes are small, with at most 13 students in a class, so every student gets attention.\n(Acme Learning Group \u0932\u0947 \u091a\u0932\u093e\u0909\u0928\u0947 Acme Tutorials \u0915\u093e\u0920\u092e\u093e\u0921\u094c\u0902\u092e\u093e \u0915\u0915\u094d\u0937\u093e \u0967 \u0926\u0947\u0916\u093f \u0967\u0968 \u0938\u092e\u094d\u092e\u0915\u094b \u0907\u0928\u094d\u0938\u094d\u091f\u093f\u091a\u094d\u092f\u0941\u091f \u0939\u094b\u0964 \u090f\u0915 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u092c\u0922\u0940\u092e\u093e \u0967\u0969 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0939\u0941\u0928\u094d\u091b\u0928\u094d, \u0924\u094d\u092f\u0938\u0948\u0932\u0947 \u0939\u0930\u0947\u0915\u0932\u0947 \u0927\u094d\u092f\u093e\u0928 \u092a\u093e\u0909\u0901\u091b\u0928\u094d\u0964)",
                        14.5f, R.color.on_surface, 400), Ui.mlp(h, 8));
                root.addView(Ui.text(h,
                        "Steps to Success \u00b7 360\u00b0 Care", 15f, R.color.on_surface_muted, 700), Ui.mlp(h, 10));
                // The four rows are separated by dividers; only the last has a click action,
                // h.openContact, the others pass null.
                LinearLayout beliefs = Ui.card(h);

                beliefs.addView(Ui.listRow(h, R.drawable.ic_school, 0xFF3D7BD9,
                        Ui.t(h, "Classes", "\u0915\u0915\u094d\u0937\u093e"),
                        Ui.t(h, "Class 1 to 12, BLE, SEE and NEB",
                                "\u0915\u0915\u094d\u0937\u093e \u0967\u2013\u0967\u0968, BLE, SEE, NEB"), null, null));
                beliefs.addView(Ui.divider(h));
                beliefs.addView(Ui.listRow(h, R.drawable.ic_groups, 0xFF8E5BD6,
                        Ui.t(h, "Small groups", "\u0938\u093e\u0928\u094b \u0938\u092e\u0942\u0939"),
                        Ui.t(h, "At most 13 students in a class",
                                "\u090f\u0915 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u092c\u0922\u0940\u092e\u093e \u0967\u0969 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940"),
                        null, null));
                beliefs.addView(Ui.divider(h));
                beliefs.addView(Ui.listRow(h, R.drawable.ic_timer, 0xFFE8912B,
                        Ui.t(h, "Class hours", "\u0915\u0915\u094d\u0937\u093e \u0938\u092e\u092f"),
                        Ui.t(h, "5:30 AM to 9:30 PM",
                                "\u092c\u093f\u0939\u093e\u0928 \u096b:\u0969\u0966 \u0926\u0947\u0916\u093f \u092c\u0947\u0932\u0941\u0915\u093e \u096f:\u0969\u0966 \u0938\u092e\u094d\u092e"),
                        null, null));
                beliefs.addView(Ui.divider(h));
                beliefs.addView(Ui.listRow(h, R.drawable.ic_place, 0xFFD25B3E,
                        Ui.t(h, "Where we are", "\u0939\u093e\u092e\u0940 \u0915\u0939\u093e\u0901 \u091b\u094c\u0902"),
                        Ui.t(h, "Example Chowk, Kathmandu",
                                "\u0909\u0926\u093e\u0939\u0930\u0923 \u091a\u094b\u0915, \u0915\u093e\u0920\u092e\u093e\u0921\u094c\u0902"),
                        null, x -> h.openContact()));
                root.addView(beliefs, Ui.mlp(h, 6));

                // The contact card repeats the dial and link rows from the help page and adds an
                // enquiry row.
                LinearLayout reach = Ui.card(h);
                reach.addView(Ui.listRow(h, R.drawable.ic_phone, 0xFF16A37A,
                        Ui.t(h, "Call ACME", "ACME \u0932\u093e\u0908 \u092b\u094b\u0928"), "9800000000", null,
                        x -> h.startActivity(new Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:9800000000")))));
                reach.addView(Ui.divider(h));
                reach.addView(Ui.listRow(h, R.drawable.ic_chat, 0xFF25A35A,
                        Ui.t(h, "WhatsApp", "WhatsApp"),
                        Ui.t(h, "Office replies in office hours",
                                "\u0905\u092b\u093f\u0938 \u0938\u092e\u092f\u092e\u093e \u091c\u0935\u093e\u092b"), null,
                        x -> h.openUrl("https://wa.me/9779800000000")));
                reach.addView(Ui.divider(h));
                // The enquiry row moves to the "apply" destination through h, the same destination
                // the programme pages reach through s.activity.
                reach.addView(Ui.listRow(h, R.drawable.ic_edit, ContextCompat.getColor(h, R.color.navy),
                        Ui.t(h, "Admission enquiry", "\u092d\u0930\u094d\u0928\u093e \u0938\u094b\u0927\u092a\u0941\u091b"),
                        Ui.t(h, "The office calls you back", "\u0905\u092b\u093f\u0938\u0932\u0947 \u092b\u094b\u0928 \u0917\u0930\u094d\u091b"), null,
                        x -> h.selectDestination("apply", true)));
                root.addView(reach, Ui.mlp(h, 14));

                MarkText ver2 = Ui.text(h,
                        "\u00a9 " + Calendar.getInstance().get(Calendar.YEAR)
                                + " Acme Learning Group (ACME). All rights reserved.",
                        12.5f, R.color.on_surface_muted, 600);
                ver2.setGravity(Gravity.CENTER);
                root.addView(ver2, Ui.mlp(h, 20));
                break;

            case "terms":
                s.subHeader(root, "Terms and Conditions of Use",
                        "\u092a\u094d\u0930\u092f\u094b\u0917\u0915\u093e \u0928\u093f\u092f\u092e \u0930 \u0938\u0930\u094d\u0924\u0939\u0930\u0942");
                // tBody is filled at once with the built-in terms from termsBody, so there is
                // something to read during the request; drawTerms later clears tBody and puts the
                // server copy in its place.
                LinearLayout tBody = Ui.column(h);
                root.addView(tBody);
                termsBody(h, s.a.me(), tBody);
                // The static is read once into a local, so the null test and the draw use the same
                // object.
                JSONObject cached = termsCache;
                // A cached copy needs no request and keeps working offline.
                if (cached != null) {
                    drawTerms(h, cached, tBody);
                } else Net.getJson("https://acme-tutorials.example/api/app/terms", (status, json) -> {
                    // Only a status 200 reply with a body is cached and drawn. Otherwise the
                    // built-in terms stay and an offline note is added below them.
                    if (status != 200 || json == null) {
                        tBody.addView(Ui.empty(R.drawable.ic_wifi_off, h,
                                Ui.t(h,
                                        "You are offline right now. Read the full contract any time at www.acme-tutorials.example/terms.",
                                        "तपाईं अहिले इन्टरनेटबिना हुनुहुन्छ। पूरा सम्झौता www.acme-tutorials.example/terms मा कुनै पनि बेला पढ्नुहोस्।")));
                        return;
                    }
                    // The cache is written before drawing, so later opens of this screen or of the
                    // terms sheet use this copy without a request for as long as the process
                    // lives.
                    termsCache = json;
                    drawTerms(h, json, tBody);
                });
                break;

            case "privacy":
                s.subHeader(root, "Privacy policy", "\u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e \u0928\u0940\u0924\u093f");
                // The privacy page needs no request; the same privacyBody fills the privacy sheet.
                privacyBody(h, root);
                break;

            case "t:homework":
                // When Ui.blocked returns true the case ends before any header, so nothing else
                // from this case is drawn.
                if (Ui.blocked(s, root)) {
                    break;
                }
                s.subHeader(root, Ui.t(h, "Homework", "\u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f"),
                        Ui.t(h, "Set work for your group and see who finished.",
                                "\u0938\u092e\u0942\u0939\u0932\u093e\u0908 \u0915\u093e\u092e \u0926\u093f\u0928\u0941\u0939\u094b\u0938\u094d, \u0915\u0938\u0932\u0947 \u0938\u0915\u094d\u092f\u094b \u0939\u0947\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                // Ui.groupChips is given a callback that hands the chosen group to
                // Portal.homework, which draws into the same root.
                Ui.groupChips(s, root, group -> Portal.homework(h, root, s, group));
                break;

            default:
                // "program:" is eight characters long, so substring(8) keeps the rest:
                // "program:see" gives "see", and "program:" alone gives "", which reaches the
                // default case.
                if (key.startsWith("program:")) {
                    String p = key.substring(8);
                    // head holds four strings, title and subtitle at 0 and 1 and their second
                    // forms at 2 and 3; each body row holds the four fields termsCard reads.
                    String[] head;
                    String[][] body;
                    // Each case only picks text; the layout after the switch is shared, so a new
                    // programme needs only a case here, since handles already accepts any
                    // "program:" key.
                    switch (p) {
                        case "nearby":
                            head = new String[]{"Students from nearby areas", "Kathmandu, Lalitpur and Bhaktapur",
                                    "\u0928\u091c\u093f\u0915\u0915\u093e \u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092c\u093e\u091f",
                                    "\u0915\u093e\u0920\u092e\u093e\u0921\u094c\u0902, \u0932\u0932\u093f\u0924\u092a\u0941\u0930, \u092d\u0915\u094d\u0924\u092a\u0941\u0930"};
                            body = new String[][]{
                                    {"Easy to reach",
                                            "Near Example Chowk, close to Koteshwor, Sinamangal, Tinkune and Baneshwor Height.",
                                            "\u092a\u0941\u0917\u094d\u0928 \u0938\u091c\u093f\u0932\u094b",
                                            "\u0909\u0926\u093e\u0939\u0930\u0923 \u091a\u094b\u0915 \u0928\u091c\u093f\u0915, \u0915\u094b\u091f\u0947\u0936\u094d\u0935\u0930, \u0938\u093f\u0928\u093e\u092e\u0902\u0917\u0932, \u0924\u0940\u0928\u0915\u0941\u0928\u0947 \u0930 \u092c\u093e\u0928\u0947\u0936\u094d\u0935\u0930 \u0939\u093e\u0907\u091f\u092c\u093e\u091f \u0928\u091c\u093f\u0915\u0964"},
                                    {"From Lalitpur and Bhaktapur",
                                            "Students come from Patan, Kupondole, Lokanthali and Thimi to the same centre.",
                                            "\u0932\u0932\u093f\u0924\u092a\u0941\u0930 \u0930 \u092d\u0915\u094d\u0924\u092a\u0941\u0930\u092c\u093e\u091f",
                                            "\u092a\u093e\u091f\u0928, \u0915\u0941\u092a\u0923\u094d\u0921\u094b\u0932, \u0932\u094b\u0915\u0928\u094d\u0925\u0932\u0940 \u0930 \u0920\u093f\u092e\u0940\u092c\u093e\u091f \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u092f\u0939\u0940 \u0915\u0947\u0928\u094d\u0926\u094d\u0930\u092e\u093e \u0906\u0909\u0901\u091b\u0928\u094d\u0964"},
                                    {"Batches around school time",
                                            "Early morning and evening batches fit before and after school or college.",
                                            "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f \u0938\u092e\u092f\u0905\u0928\u0941\u0938\u093e\u0930 \u092c\u094d\u092f\u093e\u091a",
                                            "\u092c\u093f\u0939\u093e\u0928 \u0938\u092c\u0947\u0930\u0948 \u0930 \u092c\u0947\u0932\u0941\u0915\u093e\u0915\u093e \u092c\u094d\u092f\u093e\u091a \u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f \u0935\u093e \u0915\u0932\u0947\u091c\u0905\u0918\u093f \u0930 \u092a\u091b\u093f \u092e\u093f\u0932\u094d\u091b\u0928\u094d\u0964"}
                            };
                            break;
                        case "single":
                            head = new String[]{"Only one subject", "Join for a single subject",
                                    "\u090f\u0909\u091f\u093e \u092e\u093e\u0924\u094d\u0930 \u0935\u093f\u0937\u092f",
                                    "\u090f\u0909\u091f\u093e \u0935\u093f\u0937\u092f\u0915\u093e \u0932\u093e\u0917\u093f \u092e\u093e\u0924\u094d\u0930"};
                            body = new String[][]{
                                    {"Pick the subject you need",
                                            "For example only Account, only Maths, only Optional Maths or only Physics.",
                                            "\u091a\u093e\u0939\u093f\u090f\u0915\u094b \u0935\u093f\u0937\u092f \u092e\u093e\u0924\u094d\u0930",
                                            "\u091c\u0938\u094d\u0924\u0948 Account \u092e\u093e\u0924\u094d\u0930, Maths \u092e\u093e\u0924\u094d\u0930, Optional Maths \u092e\u093e\u0924\u094d\u0930 \u0935\u093e Physics \u092e\u093e\u0924\u094d\u0930\u0964"},
                                    {"Join any class level",
                                            "Single-subject students join the matching batch for their class.",
                                            "\u091c\u0941\u0928\u0938\u0941\u0915\u0948 \u0915\u0915\u094d\u0937\u093e\u092e\u093e",
                                            "\u090f\u0909\u091f\u093e \u0935\u093f\u0937\u092f\u0915\u093e \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0906\u092b\u094d\u0928\u094b \u0915\u0915\u094d\u0937\u093e\u0915\u094b \u092e\u093f\u0932\u094d\u0928\u0947 \u092c\u094d\u092f\u093e\u091a\u092e\u093e \u092c\u0938\u094d\u091b\u0928\u094d\u0964"},
                                    {"Same tests and follow-up",
                                            "Weekly tests and progress for that subject, like every ACME student.",
                                            "\u0909\u0938\u094d\u0924\u0948 \u091f\u0947\u0938\u094d\u091f \u0930 \u092b\u0932\u094b-\u0905\u092a",
                                            "\u0924\u094d\u092f\u0938 \u0935\u093f\u0937\u092f\u0915\u094b \u0938\u093e\u092a\u094d\u0924\u093e\u0939\u093f\u0915 \u091f\u0947\u0938\u094d\u091f \u0930 \u092a\u094d\u0930\u0917\u0924\u093f, \u0938\u092c\u0948 ACME \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u091c\u0938\u094d\u0924\u0948\u0964"}
                            };
                            break;
                        case "maths":
                            head = new String[]{"Maths classes", "Class 1\u201312, Compulsory, Optional and NEB Maths",
                                    "Maths \u0915\u0915\u094d\u0937\u093e",
                                    "\u0915\u0915\u094d\u0937\u093e \u0967\u2013\u0967\u0968, Compulsory, Optional \u0930 NEB Maths"};
                            body = new String[][]{
                                    {"Compulsory Maths",
                                            "Arithmetic, mensuration, algebra, geometry, statistics and probability for Class 9\u201310.",
                                            "Compulsory Maths",
                                            "\u0915\u0915\u094d\u0937\u093e \u096f\u2013\u0967\u0966 \u0915\u093e \u0905\u0902\u0915\u0917\u0923\u093f\u0924, \u0915\u094d\u0937\u0947\u0924\u094d\u0930\u092e\u093f\u0924\u093f, \u092c\u0940\u091c\u0917\u0923\u093f\u0924, \u091c\u094d\u092f\u093e\u092e\u093f\u0924\u093f, \u0924\u0925\u094d\u092f\u093e\u0902\u0915 \u0930 \u0938\u092e\u094d\u092d\u093e\u0935\u094d\u092f\u0924\u093e\u0964"},
                                    {"Optional Maths",
                                            "Functions, matrices, coordinate geometry, trigonometry, vectors and transformation.",
                                            "Optional Maths",
                                            "\u092b\u0932\u0928, \u092e\u094d\u092f\u093e\u091f\u094d\u0930\u093f\u0915\u094d\u0938, \u0928\u093f\u0930\u094d\u0926\u0947\u0936\u093e\u0902\u0915 \u091c\u094d\u092f\u093e\u092e\u093f\u0924\u093f, \u0924\u094d\u0930\u093f\u0915\u094b\u0923\u092e\u093f\u0924\u093f, \u092d\u0947\u0915\u094d\u091f\u0930 \u0930 \u0930\u0942\u092a\u093e\u0928\u094d\u0924\u0930\u0923\u0964"},
                                    {"NEB Maths",
                                            "Sets, sequences, calculus (limits, derivatives, integration), statistics and Business Maths.",
                                            "NEB Maths",
                                            "\u0938\u092e\u0942\u0939, \u0905\u0928\u0941\u0915\u094d\u0930\u092e, \u0915\u094d\u092f\u093e\u0932\u094d\u0915\u0941\u0932\u0938 (\u0938\u0940\u092e\u093e, \u0921\u0947\u0930\u093f\u092d\u0947\u091f\u093f\u092d, \u0907\u0928\u094d\u091f\u093f\u0917\u094d\u0930\u0947\u0938\u0928), \u0924\u0925\u094d\u092f\u093e\u0902\u0915 \u0930 Business Maths\u0964"},
                                    {"Every exercise solved",
                                            "Each exercise worked step by step, with a formula sheet and tricks to remember.",
                                            "\u0939\u0930\u0947\u0915 \u0905\u092d\u094d\u092f\u093e\u0938 \u0939\u0932",
                                            "\u0939\u0930\u0947\u0915 \u0905\u092d\u094d\u092f\u093e\u0938 \u0938\u094d\u091f\u0947\u092a\u0905\u0928\u0941\u0938\u093e\u0930 \u0939\u0932, \u0938\u0942\u0924\u094d\u0930 \u0938\u0942\u091a\u0940 \u0930 \u0938\u092e\u094d\u091d\u0928\u0947 \u0924\u0930\u093f\u0915\u093e\u0938\u0939\u093f\u0924\u0964"}
                            };
                            break;
                        case "humanities":
                            head = new String[]{"Humanities", "NEB Class 11\u201312 Humanities subjects", "Humanities",
                                    "NEB \u0915\u0915\u094d\u0937\u093e \u0967\u0967\u2013\u0967\u0968 Humanities"};
                            body = new String[][]{
                                    {"Language subjects",
                                            "English and Nepali: reading, grammar, writing and literature answers.",
                                            "\u092d\u093e\u0937\u093e \u0935\u093f\u0937\u092f",
                                            "\u0905\u0902\u0917\u094d\u0930\u0947\u091c\u0940 \u0930 \u0928\u0947\u092a\u093e\u0932\u0940: \u092a\u0922\u093e\u0907, \u0935\u094d\u092f\u093e\u0915\u0930\u0923, \u0932\u0947\u0916\u0928 \u0930 \u0938\u093e\u0939\u093f\u0924\u094d\u092f\u0915\u093e \u0909\u0924\u094d\u0924\u0930\u0964"},
                                    {"Social subjects",
                                            "Social studies and other Humanities options, explained with examples from Nepal.",
                                            "\u0938\u093e\u092e\u093e\u091c\u093f\u0915 \u0935\u093f\u0937\u092f",
                                            "\u0938\u093e\u092e\u093e\u091c\u093f\u0915 \u0905\u0927\u094d\u092f\u092f\u0928 \u0930 \u0905\u0928\u094d\u092f Humanities \u0910\u091a\u094d\u091b\u093f\u0915 \u0935\u093f\u0937\u092f, \u0928\u0947\u092a\u093e\u0932\u0915\u0948 \u0909\u0926\u093e\u0939\u0930\u0923\u0938\u0939\u093f\u0924\u0964"},
                                    {"Long answers and essays",
                                            "How to plan, structure and finish long answers on time.",
                                            "\u0932\u093e\u092e\u094b \u0909\u0924\u094d\u0924\u0930 \u0930 \u0928\u093f\u092c\u0928\u094d\u0927",
                                            "\u0932\u093e\u092e\u094b \u0909\u0924\u094d\u0924\u0930 \u0915\u0938\u0930\u0940 \u092f\u094b\u091c\u0928\u093e \u092c\u0928\u093e\u0909\u0928\u0947, \u092e\u093f\u0932\u093e\u0909\u0928\u0947 \u0930 \u0938\u092e\u092f\u092e\u0948 \u0938\u0915\u094d\u0928\u0947\u0964"},
                                    {"Regular tests", "Chapter tests and model sets in the NEB pattern.",
                                            "\u0928\u093f\u092f\u092e\u093f\u0924 \u091f\u0947\u0938\u094d\u091f",
                                            "NEB \u0922\u093e\u0901\u091a\u093e\u092e\u093e \u092a\u093e\u0920\u0905\u0928\u0941\u0938\u093e\u0930 \u091f\u0947\u0938\u094d\u091f \u0930 \u092e\u094b\u0921\u0932 \u0938\u0947\u091f\u0964"}
                            };
                            break;
                        case "ble":
                            head = new String[]{"Class 6 to 8 (BLE)", "All subjects, with Class 8 BLE preparation",
                                    "\u0915\u0915\u094d\u0937\u093e \u096c\u2013\u096e (BLE)",
                                    "\u0938\u092c\u0948 \u0935\u093f\u0937\u092f, \u0915\u0915\u094d\u0937\u093e \u096e BLE \u0924\u092f\u093e\u0930\u0940\u0938\u0939\u093f\u0924"};
                            body = new String[][]{
                                    {"Every school subject",
                                            "Maths, Science, English, Nepali, Social and Health, chapter by chapter with the school textbook.",
                                            "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u093e \u0938\u092c\u0948 \u0935\u093f\u0937\u092f",
                                            "\u0917\u0923\u093f\u0924, \u0935\u093f\u091c\u094d\u091e\u093e\u0928, \u0905\u0902\u0917\u094d\u0930\u0947\u091c\u0940, \u0928\u0947\u092a\u093e\u0932\u0940, \u0938\u093e\u092e\u093e\u091c\u093f\u0915 \u0930 \u0938\u094d\u0935\u093e\u0938\u094d\u0925\u094d\u092f, \u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u0948 \u0915\u093f\u0924\u093e\u092c\u0905\u0928\u0941\u0938\u093e\u0930 \u092a\u093e\u0920\u0948\u092a\u093f\u091a\u094d\u091b\u0947\u0964"},
                                    {"BLE in Class 8",
                                            "The Basic Level Examination pattern, model questions and timed practice in the months before BLE.",
                                            "\u0915\u0915\u094d\u0937\u093e \u096e \u092e\u093e BLE",
                                            "\u0906\u0927\u093e\u0930\u092d\u0942\u0924 \u0924\u0939 \u092a\u0930\u0940\u0915\u094d\u0937\u093e\u0915\u094b \u0922\u093e\u0901\u091a\u093e, \u0928\u092e\u0941\u0928\u093e \u092a\u094d\u0930\u0936\u094d\u0928 \u0930 BLE \u0905\u0918\u093f\u0915\u093e \u092e\u0939\u093f\u0928\u093e\u092e\u093e \u0938\u092e\u092f \u0924\u094b\u0915\u0947\u0930 \u0905\u092d\u094d\u092f\u093e\u0938\u0964"},
                                    {"Algebra and geometry early",
                                            "Class 6\u20138 is where algebra, geometry and Science formulas start; we make these strong before SEE.",
                                            "\u092c\u0940\u091c\u0917\u0923\u093f\u0924 \u0930 \u091c\u094d\u092f\u093e\u092e\u093f\u0924\u093f \u0938\u0941\u0930\u0941\u092e\u0948",
                                            "\u0915\u0915\u094d\u0937\u093e \u096c\u2013\u096e \u092e\u093e \u092c\u0940\u091c\u0917\u0923\u093f\u0924, \u091c\u094d\u092f\u093e\u092e\u093f\u0924\u093f \u0930 \u0935\u093f\u091c\u094d\u091e\u093e\u0928\u0915\u093e \u0938\u0942\u0924\u094d\u0930 \u0938\u0941\u0930\u0941 \u0939\u0941\u0928\u094d\u091b\u0928\u094d; SEE \u0905\u0918\u093f \u092f\u093f\u0928\u0932\u093e\u0908 \u092c\u0932\u093f\u092f\u094b \u092c\u0928\u093e\u0907\u0928\u094d\u091b\u0964"},
                                    {"Weekly tests",
                                            "A short test every week shows weak topics early, and parents see the marks.",
                                            "\u0938\u093e\u092a\u094d\u0924\u093e\u0939\u093f\u0915 \u091f\u0947\u0938\u094d\u091f",
                                            "\u0939\u0930\u0947\u0915 \u0939\u092a\u094d\u0924\u093e \u091b\u094b\u091f\u094b \u091f\u0947\u0938\u094d\u091f\u0932\u0947 \u0915\u092e\u091c\u094b\u0930 \u092a\u093e\u0920 \u091a\u093e\u0901\u0921\u0948 \u0926\u0947\u0916\u093e\u0909\u0901\u091b, \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0932\u0947 \u0905\u0902\u0915 \u0939\u0947\u0930\u094d\u0928\u0941\u0939\u0941\u0928\u094d\u091b\u0964"}
                            };
                            break;
                        case "see":
                            head = new String[]{"SEE preparation (Class 9\u201310)",
                                    "Science, Compulsory and Optional Maths, and all SEE subjects",
                                    "SEE \u0924\u092f\u093e\u0930\u0940 (\u0915\u0915\u094d\u0937\u093e \u096f\u2013\u0967\u0966)",
                                    "Science, Compulsory \u0930 Optional Maths, \u0930 SEE \u0915\u093e \u0938\u092c\u0948 \u0935\u093f\u0937\u092f"};
                            body = new String[][]{
                                    {"All SEE subjects",
                                            "Compulsory Maths, Optional Maths, Science, English, Nepali, Social and Account/Computer options.",
                                            "SEE \u0915\u093e \u0938\u092c\u0948 \u0935\u093f\u0937\u092f",
                                            "Compulsory Maths, Optional Maths, Science, English, Nepali, Social \u0930 Account/Computer \u0910\u091a\u094d\u091b\u093f\u0915 \u0935\u093f\u0937\u092f\u0964"},
                                    {"Exam-style answers",
                                            "How to write full-mark answers: steps in Maths, diagrams in Science, points in Social.",
                                            "\u092a\u0930\u0940\u0915\u094d\u0937\u093e\u091c\u0938\u094d\u0924\u0948 \u0909\u0924\u094d\u0924\u0930",
                                            "\u092a\u0942\u0930\u093e \u0905\u0902\u0915 \u0906\u0909\u0928\u0947 \u0909\u0924\u094d\u0924\u0930 \u0915\u0938\u0930\u0940 \u0932\u0947\u0916\u094d\u0928\u0947: \u0917\u0923\u093f\u0924\u092e\u093e \u0938\u094d\u091f\u0947\u092a, \u0935\u093f\u091c\u094d\u091e\u093e\u0928\u092e\u093e \u091a\u093f\u0924\u094d\u0930, \u0938\u093e\u092e\u093e\u091c\u093f\u0915\u092e\u093e \u092c\u0941\u0901\u0926\u093e\u0964"},
                                    {"Past questions and model sets",
                                            "Chapter-wise past SEE questions, then full model tests in exam time before the board exam.",
                                            "\u092a\u0941\u0930\u093e\u0928\u093e \u092a\u094d\u0930\u0936\u094d\u0928 \u0930 \u092e\u094b\u0921\u0932 \u0938\u0947\u091f",
                                            "\u092a\u093e\u0920\u0905\u0928\u0941\u0938\u093e\u0930 \u092a\u0941\u0930\u093e\u0928\u093e SEE \u092a\u094d\u0930\u0936\u094d\u0928, \u0905\u0928\u093f \u092c\u094b\u0930\u094d\u0921 \u092a\u0930\u0940\u0915\u094d\u0937\u093e\u0905\u0918\u093f \u092a\u0930\u0940\u0915\u094d\u0937\u093e\u0915\u0948 \u0938\u092e\u092f\u092e\u093e \u092a\u0942\u0930\u093e \u092e\u094b\u0921\u0932 \u091f\u0947\u0938\u094d\u091f\u0964"},
                                    {"Class 9 builds Class 10",
                                            "Class 9 topics are made strong first, because SEE asks from both years.",
                                            "\u0915\u0915\u094d\u0937\u093e \u096f \u0932\u0947 \u0915\u0915\u094d\u0937\u093e \u0967\u0966 \u092c\u0928\u093e\u0909\u0901\u091b",
                                            "\u0915\u0915\u094d\u0937\u093e \u096f \u0915\u093e \u092a\u093e\u0920 \u092a\u0939\u093f\u0932\u0947 \u092c\u0932\u093f\u092f\u094b \u092c\u0928\u093e\u0907\u0928\u094d\u091b, \u0915\u093f\u0928\u092d\u0928\u0947 SEE \u092e\u093e \u0926\u0941\u0935\u0948 \u0935\u0930\u094d\u0937\u092c\u093e\u091f \u092a\u094d\u0930\u0936\u094d\u0928 \u0906\u0909\u0901\u091b\u0964"}
                            };
                            break;
                        case "neb":
                            head = new String[]{"NEB Class 11\u201312", "Science, Management and Humanities",
                                    "NEB \u0915\u0915\u094d\u0937\u093e \u0967\u0967\u2013\u0967\u0968",
                                    "Science, Management \u0930 Humanities"};
                            body = new String[][]{
                                    {"Science stream",
                                            "Physics, Chemistry, Biology and Maths, with numericals solved step by step.",
                                            "Science \u0938\u0902\u0915\u093e\u092f",
                                            "Physics, Chemistry, Biology \u0930 Maths, \u0938\u0902\u0916\u094d\u092f\u093e\u0924\u094d\u092e\u0915 \u092a\u094d\u0930\u0936\u094d\u0928 \u0938\u094d\u091f\u0947\u092a\u0905\u0928\u0941\u0938\u093e\u0930\u0964"},
                                    {"Management stream",
                                            "Account, Economics, Business Maths and Finance, taught by an experienced Management teacher.",
                                            "Management \u0938\u0902\u0915\u093e\u092f",
                                            "Account, Economics, Business Maths \u0930 Finance, \u0905\u0928\u0941\u092d\u0935\u0940 Management \u0936\u093f\u0915\u094d\u0937\u0915\u092c\u093e\u091f\u0964"},
                                    {"Humanities stream",
                                            "English, Nepali, Social and other Humanities subjects, with essay and long-answer practice.",
                                            "Humanities \u0938\u0902\u0915\u093e\u092f",
                                            "English, Nepali, Social \u0930 \u0905\u0928\u094d\u092f Humanities \u0935\u093f\u0937\u092f, \u0928\u093f\u092c\u0928\u094d\u0927 \u0930 \u0932\u093e\u092e\u094b \u0909\u0924\u094d\u0924\u0930\u0915\u094b \u0905\u092d\u094d\u092f\u093e\u0938\u0964"},
                                    {"NEB exam pattern",
                                            "Grade 11 and 12 board question patterns, marks for each part and time management in the exam.",
                                            "NEB \u092a\u0930\u0940\u0915\u094d\u0937\u093e \u0922\u093e\u0901\u091a\u093e",
                                            "\u0915\u0915\u094d\u0937\u093e \u0967\u0967 \u0930 \u0967\u0968 \u0915\u094b \u092c\u094b\u0930\u094d\u0921 \u092a\u094d\u0930\u0936\u094d\u0928 \u0922\u093e\u0901\u091a\u093e, \u0939\u0930\u0947\u0915 \u092d\u093e\u0917\u0915\u094b \u0905\u0902\u0915 \u0930 \u092a\u0930\u0940\u0915\u094d\u0937\u093e\u092e\u093e \u0938\u092e\u092f \u0935\u094d\u092f\u0935\u0938\u094d\u0925\u093e\u092a\u0928\u0964"}
                            };
                            break;
                        case "account":
                            head = new String[]{"Account and Economics",
                                    "NEB Management: Account, Economics, Business Maths", "Account \u0930 Economics",
                                    "NEB Management: Account, Economics, Business Maths"};
                            body = new String[][]{
                                    {"Accountancy",
                                            "Journal to final accounts, partnership, company accounts, cash flow and ratio analysis.",
                                            "Accountancy",
                                            "\u091c\u0930\u094d\u0928\u0932\u0926\u0947\u0916\u093f \u0905\u0928\u094d\u0924\u093f\u092e \u0916\u093e\u0924\u093e, \u0938\u093e\u091d\u0947\u0926\u093e\u0930\u0940, \u0915\u092e\u094d\u092a\u0928\u0940 \u0916\u093e\u0924\u093e, \u0928\u0917\u0926 \u092a\u094d\u0930\u0935\u093e\u0939 \u0930 \u0905\u0928\u0941\u092a\u093e\u0924 \u0935\u093f\u0936\u094d\u0932\u0947\u0937\u0923\u0964"},
                                    {"Economics",
                                            "Microeconomics: demand, supply, elasticity, cost, revenue and markets, with clear graphs.",
                                            "Economics",
                                            "\u0938\u0942\u0915\u094d\u0937\u094d\u092e \u0905\u0930\u094d\u0925\u0936\u093e\u0938\u094d\u0924\u094d\u0930: \u092e\u093e\u0917, \u0906\u092a\u0942\u0930\u094d\u0924\u093f, \u0932\u094b\u091a, \u0932\u093e\u0917\u0924, \u0906\u092e\u094d\u0926\u093e\u0928\u0940 \u0930 \u092c\u091c\u093e\u0930, \u0938\u094d\u092a\u0937\u094d\u091f \u0917\u094d\u0930\u093e\u092b\u0938\u0939\u093f\u0924\u0964"},
                                    {"Business Maths and Finance",
                                            "The maths behind business: interest, annuity, statistics, and basic finance.",
                                            "Business Maths \u0930 Finance",
                                            "\u0935\u094d\u092f\u0935\u0938\u093e\u092f\u0915\u094b \u0917\u0923\u093f\u0924: \u092c\u094d\u092f\u093e\u091c, \u090f\u0928\u094d\u092f\u0941\u0907\u091f\u0940, \u0924\u0925\u094d\u092f\u093e\u0902\u0915 \u0930 \u0906\u0927\u093e\u0930\u092d\u0942\u0924 \u0935\u093f\u0924\u094d\u0924\u0964"},
                                    {"Practical problems",
                                            "Many solved numerical problems in the NEB pattern, so formats and adjustments become easy.",
                                            "\u0935\u094d\u092f\u093e\u0935\u0939\u093e\u0930\u093f\u0915 \u092a\u094d\u0930\u0936\u094d\u0928",
                                            "NEB \u0922\u093e\u0901\u091a\u093e\u092e\u093e \u0927\u0947\u0930\u0948 \u0939\u0932 \u0917\u0930\u093f\u090f\u0915\u093e \u0938\u0902\u0916\u094d\u092f\u093e\u0924\u094d\u092e\u0915 \u092a\u094d\u0930\u0936\u094d\u0928, \u091c\u0938\u0932\u0947 \u0922\u093e\u0901\u091a\u093e \u0930 \u0938\u092e\u093e\u092f\u094b\u091c\u0928 \u0938\u091c\u093f\u0932\u094b \u092c\u0928\u093e\u0909\u0901\u091b\u0964"}
                            };
                            break;
                        case "science":
                            head = new String[]{"Science classes", "SEE Science and NEB Physics, Chemistry, Biology",
                                    "Science \u0915\u0915\u094d\u0937\u093e",
                                    "SEE Science \u0930 NEB Physics, Chemistry, Biology"};
                            body = new String[][]{
                                    {"Physics",
                                            "Motion, force, energy, electricity, waves and modern physics, with numericals step by step.",
                                            "Physics",
                                            "\u0917\u0924\u093f, \u092c\u0932, \u090a\u0930\u094d\u091c\u093e, \u0935\u093f\u0926\u094d\u092f\u0941\u0924, \u0924\u0930\u0902\u0917 \u0930 \u0906\u0927\u0941\u0928\u093f\u0915 \u092d\u094c\u0924\u093f\u0915\u0940, \u0938\u0902\u0916\u094d\u092f\u093e\u0924\u094d\u092e\u0915 \u092a\u094d\u0930\u0936\u094d\u0928 \u0938\u094d\u091f\u0947\u092a\u0905\u0928\u0941\u0938\u093e\u0930\u0964"},
                                    {"Chemistry",
                                            "Atoms, periodic table, chemical reactions and equations, and organic chemistry explained simply.",
                                            "Chemistry",
                                            "\u092a\u0930\u092e\u093e\u0923\u0941, \u0906\u0935\u0930\u094d\u0924 \u0924\u093e\u0932\u093f\u0915\u093e, \u0930\u093e\u0938\u093e\u092f\u0928\u093f\u0915 \u092a\u094d\u0930\u0924\u093f\u0915\u094d\u0930\u093f\u092f\u093e \u0930 \u0938\u092e\u0940\u0915\u0930\u0923, \u0930 \u0905\u0930\u094d\u0917\u093e\u0928\u093f\u0915 \u0930\u0938\u093e\u092f\u0928 \u0938\u091c\u093f\u0932\u094b\u0938\u0901\u0917\u0964"},
                                    {"Biology",
                                            "Cells, heredity, the human body and plants, with neat labelled diagrams for full marks.",
                                            "Biology",
                                            "\u0915\u094b\u0937, \u0935\u0902\u0936\u093e\u0923\u0941, \u092e\u093e\u0928\u0935 \u0936\u0930\u0940\u0930 \u0930 \u092c\u093f\u0930\u0941\u0935\u093e, \u092a\u0942\u0930\u093e \u0905\u0902\u0915\u0915\u093e \u0932\u093e\u0917\u093f \u0938\u092b\u093e \u0932\u0947\u092c\u0932 \u0917\u0930\u093f\u090f\u0915\u093e \u091a\u093f\u0924\u094d\u0930\u0964"},
                                    {"Understand, then remember",
                                            "Animated lessons and real examples first, then short notes and memory tricks for the exam.",
                                            "\u092a\u0939\u093f\u0932\u0947 \u092c\u0941\u091d\u094d\u0928\u0947, \u0905\u0928\u093f \u0938\u092e\u094d\u091d\u0928\u0947",
                                            "\u092a\u0939\u093f\u0932\u0947 \u090f\u0928\u093f\u092e\u0947\u091f\u0947\u0921 \u092a\u093e\u0920 \u0930 \u0935\u093e\u0938\u094d\u0924\u0935\u093f\u0915 \u0909\u0926\u093e\u0939\u0930\u0923, \u0905\u0928\u093f \u092a\u0930\u0940\u0915\u094d\u0937\u093e\u0915\u093e \u0932\u093e\u0917\u093f \u091b\u094b\u091f\u094b \u0928\u094b\u091f \u0930 \u0938\u092e\u094d\u091d\u0928\u0947 \u0924\u0930\u093f\u0915\u093e\u0964"}
                            };
                            break;
                        case "primary":
                            head = new String[]{"Class 1 to 5", "Strong basics in reading, writing and numbers",
                                    "\u0915\u0915\u094d\u0937\u093e \u0967\u2013\u096b",
                                    "\u092a\u0922\u093e\u0907, \u0932\u0947\u0916\u093e\u0907 \u0930 \u0905\u0902\u0915\u0915\u094b \u092c\u0932\u093f\u092f\u094b \u0906\u0927\u093e\u0930"};
                            body = new String[][]{
                                    {"Reading and writing",
                                            "English and Nepali reading, handwriting, spelling and short answers, practised every class.",
                                            "\u092a\u0922\u093e\u0907 \u0930 \u0932\u0947\u0916\u093e\u0907",
                                            "\u0905\u0902\u0917\u094d\u0930\u0947\u091c\u0940 \u0930 \u0928\u0947\u092a\u093e\u0932\u0940 \u092a\u0922\u093e\u0907, \u0939\u0938\u094d\u0924\u093e\u0915\u094d\u0937\u0930, \u0939\u093f\u091c\u094d\u091c\u0947 \u0930 \u091b\u094b\u091f\u094b \u0909\u0924\u094d\u0924\u0930, \u0939\u0930\u0947\u0915 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u0905\u092d\u094d\u092f\u093e\u0938\u0964"},
                                    {"Maths that makes sense",
                                            "Numbers, tables, the four operations, fractions and word problems, with objects and pictures first.",
                                            "\u092c\u0941\u091d\u093f\u0928\u0947 \u0917\u0923\u093f\u0924",
                                            "\u0905\u0902\u0915, \u092a\u0939\u093e\u0921\u093e, \u091a\u093e\u0930 \u0915\u094d\u0930\u093f\u092f\u093e, \u092d\u093f\u0928\u094d\u0928 \u0930 \u0936\u093e\u092c\u094d\u0926\u093f\u0915 \u0938\u092e\u0938\u094d\u092f\u093e, \u092a\u0939\u093f\u0932\u0947 \u0935\u0938\u094d\u0924\u0941 \u0930 \u091a\u093f\u0924\u094d\u0930\u092c\u093e\u091f\u0964"},
                                    {"Science and Social",
                                            "Simple experiments, our environment and Nepal, so children ask questions and remember.",
                                            "\u0935\u093f\u091c\u094d\u091e\u093e\u0928 \u0930 \u0938\u093e\u092e\u093e\u091c\u093f\u0915",
                                            "\u0938\u091c\u093f\u0932\u093e \u092a\u094d\u0930\u092f\u094b\u0917, \u0939\u093e\u092e\u094d\u0930\u094b \u0935\u093e\u0924\u093e\u0935\u0930\u0923 \u0930 \u0928\u0947\u092a\u093e\u0932, \u091c\u0938\u0932\u0947 \u092c\u091a\u094d\u091a\u093e\u0932\u093e\u0908 \u092a\u094d\u0930\u0936\u094d\u0928 \u0938\u094b\u0927\u094d\u0928 \u0930 \u0938\u092e\u094d\u091d\u0928 \u092e\u0926\u094d\u0926\u0924 \u0917\u0930\u094d\u091b\u0964"},
                                    {"Homework support",
                                            "School homework is checked, and parents hear how their child is doing.",
                                            "\u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f\u092e\u093e \u0938\u0939\u092f\u094b\u0917",
                                            "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u094b \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f \u091c\u093e\u0901\u091a\u093f\u0928\u094d\u091b, \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0932\u0947 \u092c\u091a\u094d\u091a\u093e\u0915\u094b \u092a\u094d\u0930\u0917\u0924\u093f \u0925\u093e\u0939\u093e \u092a\u093e\u0909\u0928\u0941\u0939\u0941\u0928\u094d\u091b\u0964"}
                            };
                            break;
                        // Any unknown suffix lands here and gets the general overview of all
                        // levels instead of an empty page.
                        default:
                            head = new String[]{"All programmes", "Class 1 to 12: Science, Management and Humanities",
                                    "\u0938\u092c\u0948 \u0915\u093e\u0930\u094d\u092f\u0915\u094d\u0930\u092e",
                                    "\u0915\u0915\u094d\u0937\u093e \u0967\u2013\u0967\u0968: Science, Management \u0930 Humanities"};
                            body = new String[][]{
                                    {"Class 1 to 8",
                                            "Strong basics, all subjects, and BLE preparation in Class 8.",
                                            "\u0915\u0915\u094d\u0937\u093e \u0967\u2013\u096e",
                                            "\u092c\u0932\u093f\u092f\u094b \u0906\u0927\u093e\u0930, \u0938\u092c\u0948 \u0935\u093f\u0937\u092f, \u0930 \u0915\u0915\u094d\u0937\u093e \u096e \u092e\u093e BLE \u0924\u092f\u093e\u0930\u0940\u0964"},
                                    {"Class 9 and 10 (SEE)", "All SEE subjects, exam-style answers and model tests.",
                                            "\u0915\u0915\u094d\u0937\u093e \u096f \u0930 \u0967\u0966 (SEE)",
                                            "SEE \u0915\u093e \u0938\u092c\u0948 \u0935\u093f\u0937\u092f, \u092a\u0930\u0940\u0915\u094d\u0937\u093e\u091c\u0938\u094d\u0924\u0948 \u0909\u0924\u094d\u0924\u0930 \u0930 \u092e\u094b\u0921\u0932 \u091f\u0947\u0938\u094d\u091f\u0964"},
                                    {"Class 11 and 12 (NEB)", "Science, Management and Humanities streams.",
                                            "\u0915\u0915\u094d\u0937\u093e \u0967\u0967 \u0930 \u0967\u0968 (NEB)",
                                            "Science, Management \u0930 Humanities \u0938\u0902\u0915\u093e\u092f\u0964"},
                                    {"One subject or all", "Join for every subject or just the one you need.",
                                            "\u090f\u0909\u091f\u093e \u0935\u093e \u0938\u092c\u0948 \u0935\u093f\u0937\u092f",
                                            "\u0938\u092c\u0948 \u0935\u093f\u0937\u092f \u0935\u093e \u091a\u093e\u0939\u093f\u090f\u0915\u094b \u090f\u0909\u091f\u093e \u092e\u093e\u0924\u094d\u0930 \u0935\u093f\u0937\u092f\u0964"}
                            };
                            break;
                    }
                    // Index 0 is paired with 2 and 1 with 3, following the head layout. Every
                    // case, default included, assigns both head and body; the compiler rejects the
                    // use here if any path leaves one unassigned.
                    s.subHeader(root, Ui.t(h, head[0], head[2]),
                            Ui.t(h, head[1], head[3]));
                    // The programme-specific card comes first, then a card that is the same on
                    // every programme page.
                    termsCard(h, root, "What you learn", "\u0915\u0947 \u092a\u0922\u093f\u0928\u094d\u091b", body);
                    termsCard(h, root, "At ACME", "ACME \u092e\u093e",
                            new String[][]{
                                    {"Small classes at ACME", "In person, at most 13 students in a class.",
                                            "ACME \u092e\u093e \u0938\u093e\u0928\u094b \u0915\u0915\u094d\u0937\u093e",
                                            "\u0907\u0928\u094d\u0938\u094d\u091f\u093f\u091a\u094d\u092f\u0941\u091f\u092e\u0948, \u090f\u0915 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u092c\u0922\u0940\u092e\u093e \u0967\u0969 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0964"},
                                    {"Batches all day", "Between 5:30 AM and 9:30 PM.",
                                            "\u0926\u093f\u0928\u092d\u0930 \u092c\u094d\u092f\u093e\u091a",
                                            "\u092c\u093f\u0939\u093e\u0928 \u096b:\u0969\u0966 \u0926\u0947\u0916\u093f \u092c\u0947\u0932\u0941\u0915\u093e \u096f:\u0969\u0966 \u0938\u092e\u094d\u092e\u0964"},
                                    {"One location", "Example Chowk, Kathmandu.",
                                            "\u090f\u0909\u091f\u0948 \u0920\u093e\u0909\u0901",
                                            "\u0909\u0926\u093e\u0939\u0930\u0923 \u091a\u094b\u0915, \u0915\u093e\u0920\u092e\u093e\u0921\u094c\u0902\u0964"}
                            });
                    View enquire = Ui.button(h, Ui.t(h,
                            "Enquire for admission",
                            "\u092d\u0930\u094d\u0928\u093e \u0938\u094b\u0927\u092a\u0941\u091b \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true);
                    // The enquiry button moves to the "apply" destination through s.activity, the
                    // same one the About page uses.
                    enquire.setOnClickListener(x -> s.a.selectDestination("apply", true));
                    root.addView(enquire, Ui.mlp(h, 18));
                    View call = Ui.button(h, Ui.t(h,
                            "Call 9800000000",
                            "\u096f\u096e\u0966\u0966\u0966\u0966\u0966\u0966\u0966\u0966 \u092e\u093e \u092b\u094b\u0928"), false);
                    // As on the help page, ACTION_DIAL only opens the dialler with the number
                    // filled in.
                    call.setOnClickListener(x -> h.startActivity(new Intent(
                            Intent.ACTION_DIAL, Uri.parse("tel:9800000000"))));
                    root.addView(call, Ui.mlp(h, 10));
                }
        }
    }

    /**
     * Appends the privacy policy to box: an intro line, three numbered cards from the fixed tables
     * below, and a centred footer. It reads no network or user state, so build's privacy case and
     * sheet() both call it directly, each with its own container.
     */
    public static void privacyBody(MainActivity h, LinearLayout box) {
        box.addView(Ui.text(h,
                "What the ACME app and portal keep about students, parents and teachers, why, and how you stay in control. We follow Nepal's Individual Privacy Act, 2075 (2018).\n(ACME \u090f\u092a \u0930 \u092a\u094b\u0930\u094d\u091f\u0932\u0932\u0947 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940, \u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0930 \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u0915\u0947 \u0930\u093e\u0916\u094d\u091b, \u0915\u093f\u0928, \u0930 \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0928\u093f\u092f\u0928\u094d\u0924\u094d\u0930\u0923 \u0915\u0938\u0930\u0940 \u0930\u0939\u0928\u094d\u091b\u0964)",
                14f, R.color.on_surface_muted, 400), Ui.mlp(h, 6));
        // Each row is {English title, English text, second title, second text}, the order
        // termsCard reads by index; a row with fewer than four entries would throw when the card
        // is drawn.
        String[][] account = {
            {"Account details",
                "Name, username, your own email address, phone number, class, school or college, and the ACME avatar you pick. We do not ask for profile photos.",
                "\u0916\u093e\u0924\u093e\u0915\u094b \u0935\u093f\u0935\u0930\u0923",
                "\u0928\u093e\u092e, \u092f\u0941\u091c\u0930\u0928\u0947\u092e, \u0906\u092b\u094d\u0928\u0948 \u0907\u092e\u0947\u0932, \u092b\u094b\u0928 \u0928\u092e\u094d\u092c\u0930, \u0915\u0915\u094d\u0937\u093e, \u0938\u094d\u0915\u0941\u0932 \u0935\u093e \u0915\u0932\u0947\u091c, \u0930 \u0924\u092a\u093e\u0908\u0902\u0932\u0947 \u091b\u093e\u0928\u0947\u0915\u094b ACME \u0905\u0935\u0924\u093e\u0930\u0964 \u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932 \u092b\u094b\u091f\u094b \u092e\u093e\u0917\u094d\u0926\u0948\u0928\u094c\u0902\u0964"},
            {"Learning records", "Test answers and marks, attendance, homework, notices and teacher remarks.",
                "\u092a\u0922\u093e\u0907\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921",
                "\u091f\u0947\u0938\u094d\u091f\u0915\u093e \u0909\u0924\u094d\u0924\u0930 \u0930 \u0905\u0902\u0915, \u0939\u093e\u091c\u093f\u0930\u0940, \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f, \u0938\u0942\u091a\u0928\u093e \u0930 \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u091f\u093f\u092a\u094d\u092a\u0923\u0940\u0964"},
            {"Family links",
                "Which parent account is linked to which student. Only the ACME office can change a link.",
                "\u092a\u0930\u093f\u0935\u093e\u0930 \u0932\u093f\u0902\u0915",
                "\u0915\u0941\u0928 \u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0916\u093e\u0924\u093e \u0915\u0941\u0928 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0938\u0901\u0917 \u091c\u094b\u0921\u093f\u090f\u0915\u094b \u091b\u0964 \u0932\u093f\u0902\u0915 ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u092e\u093e\u0924\u094d\u0930 \u092c\u0926\u0932\u094d\u0928 \u0938\u0915\u094d\u091b\u0964"},
            {"Messages",
                "Text messages in class chats and \"ask the teacher\". The ACME office can read and remove them to keep students safe.",
                "\u0938\u0928\u094d\u0926\u0947\u0936",
                "\u0915\u0915\u094d\u0937\u093e \u091a\u094d\u092f\u093e\u091f \u0930 \"\u0936\u093f\u0915\u094d\u0937\u0915\u0932\u093e\u0908 \u0938\u094b\u0927\u094d\u0928\u0941\u0939\u094b\u0938\u094d\" \u0915\u093e \u091f\u0947\u0915\u094d\u0938\u094d\u091f \u0938\u0928\u094d\u0926\u0947\u0936\u0964 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0930\u093e\u0916\u094d\u0928 ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u092a\u0922\u094d\u0928 \u0930 \u0939\u091f\u093e\u0909\u0928 \u0938\u0915\u094d\u091b\u0964"},
            {"Security records", "Sign-in times and approximate device details, used to protect accounts.",
                "\u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0930\u0947\u0915\u0930\u094d\u0921",
                "\u0932\u0917\u0907\u0928 \u0938\u092e\u092f \u0930 \u0921\u093f\u092d\u093e\u0907\u0938\u0915\u094b \u0905\u0928\u0941\u092e\u093e\u0928\u093f\u0924 \u0935\u093f\u0935\u0930\u0923, \u0916\u093e\u0924\u093e \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0930\u093e\u0916\u094d\u0928\u0964"}
        };
        String[][] use = {
            {"App use and teacher activity",
                "The app records how long a student uses it and what they open, and when. Only the student's teachers and the ACME office see this timeline, and it is kept for 30 days. For teachers, the office can see when they are online and whether attendance and checking were done on time.",
                "\u090f\u092a \u092a\u094d\u0930\u092f\u094b\u0917 \u0930 \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u0917\u0924\u093f\u0935\u093f\u0927\u093f",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u0947 \u090f\u092a \u0915\u0924\u093f \u0938\u092e\u092f \u091a\u0932\u093e\u092f\u094b, \u0915\u0947 \u0930 \u0915\u0939\u093f\u0932\u0947 \u0916\u094b\u0932\u094d\u092f\u094b \u090f\u092a\u0932\u0947 \u0930\u0947\u0915\u0930\u094d\u0921 \u0917\u0930\u094d\u091b\u0964 \u092f\u094b \u091f\u093e\u0907\u092e\u0932\u093e\u0907\u0928 \u0909\u0938\u0915\u093e \u0936\u093f\u0915\u094d\u0937\u0915 \u0930 ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u092e\u093e\u0924\u094d\u0930 \u0939\u0947\u0930\u094d\u091b\u0928\u094d, \u0930 \u0969\u0966 \u0926\u093f\u0928 \u0930\u093e\u0916\u093f\u0928\u094d\u091b\u0964 \u0936\u093f\u0915\u094d\u0937\u0915 \u0915\u0939\u093f\u0932\u0947 \u0905\u0928\u0932\u093e\u0907\u0928 \u091b\u0928\u094d, \u0939\u093e\u091c\u093f\u0930\u0940 \u0930 \u091c\u093e\u0901\u091a \u0938\u092e\u092f\u092e\u0948 \u092d\u092f\u094b \u0915\u093f \u092d\u090f\u0928 \u0905\u092b\u093f\u0938\u0932\u0947 \u0939\u0947\u0930\u094d\u0928 \u0938\u0915\u094d\u091b\u0964"},
            {"What stays on your phone",
                "Game history and ACME Engine chats stay on your own phone; ACME Engine chats and voice typing are never stored. So that nothing is lost on an update or a new phone, the app keeps an encrypted copy of your own notes, planner, settings and scores in your ACME account (never passwords or PINs).",
                "\u092b\u094b\u0928\u092e\u0948 \u0915\u0947 \u0930\u0939\u0928\u094d\u091b",
                "\u0917\u0947\u092e\u0915\u094b \u0907\u0924\u093f\u0939\u093e\u0938 \u0930 ACME Engine \u091a\u094d\u092f\u093e\u091f \u0924\u092a\u093e\u0908\u0902\u0915\u0948 \u092b\u094b\u0928\u092e\u093e \u0930\u0939\u0928\u094d\u091b; ACME Engine \u091a\u094d\u092f\u093e\u091f \u0930 \u0906\u0935\u093e\u091c \u091f\u093e\u0907\u092a\u093f\u0919 \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0930\u093e\u0916\u093f\u0901\u0926\u0948\u0928\u0964 \u0905\u092a\u0921\u0947\u091f \u0935\u093e \u0928\u092f\u093e\u0901 \u092b\u094b\u0928\u092e\u093e \u0915\u0947\u0939\u0940 \u0928\u0939\u0930\u093e\u0913\u0938\u094d \u092d\u0928\u0947\u0930 \u090f\u092a\u0932\u0947 \u0924\u092a\u093e\u0908\u0902\u0915\u093e \u0928\u094b\u091f, \u092f\u094b\u091c\u0928\u093e, \u0938\u0947\u091f\u093f\u0919 \u0930 \u0938\u094d\u0915\u094b\u0930\u0915\u094b \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u092a\u094d\u0930\u0924\u093f \u0924\u092a\u093e\u0908\u0902\u0915\u094b ACME \u0916\u093e\u0924\u093e\u092e\u093e \u0930\u093e\u0916\u094d\u091b (\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0935\u093e PIN \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0939\u094b\u0907\u0928)\u0964"},
            {"How we use it",
                "To run classes and tests, send reports and reminders to students and their parents, answer enquiries and keep accounts secure. News emails go only to people who tick the news option, and you can turn it off any time in Settings.",
                "\u0915\u0938\u0930\u0940 \u092a\u094d\u0930\u092f\u094b\u0917 \u0939\u0941\u0928\u094d\u091b",
                "\u0915\u0915\u094d\u0937\u093e \u0930 \u091f\u0947\u0938\u094d\u091f \u091a\u0932\u093e\u0909\u0928, \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0930 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0932\u093e\u0908 \u0930\u093f\u092a\u094b\u0930\u094d\u091f \u0930 \u0930\u093f\u092e\u093e\u0907\u0928\u094d\u0921\u0930 \u092a\u0920\u093e\u0909\u0928, \u0938\u094b\u0927\u092a\u0941\u091b\u0915\u094b \u091c\u0935\u093e\u092b \u0926\u093f\u0928 \u0930 \u0916\u093e\u0924\u093e \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0930\u093e\u0916\u094d\u0928\u0964 \u0938\u092e\u093e\u091a\u093e\u0930 \u0907\u092e\u0947\u0932 \u091b\u093e\u0928\u094d\u0928\u0947\u0932\u093e\u0908 \u092e\u093e\u0924\u094d\u0930 \u091c\u093e\u0928\u094d\u091b, Settings \u092e\u093e \u091c\u0941\u0928\u0938\u0941\u0915\u0948 \u092c\u0947\u0932\u093e \u092c\u0928\u094d\u0926 \u0917\u0930\u094d\u0928 \u0938\u0915\u093f\u0928\u094d\u091b\u0964"},
            {"What we never do",
                "We never sell your data. Student records are never shown publicly. Teacher contact details are never published.",
                "\u0939\u093e\u092e\u0940 \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0915\u0947 \u0917\u0930\u094d\u0926\u0948\u0928\u094c\u0902",
                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0921\u093e\u091f\u093e \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u092c\u0947\u091a\u094d\u0926\u0948\u0928\u094c\u0902\u0964 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921 \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0938\u093e\u0930\u094d\u0935\u091c\u0928\u093f\u0915 \u0926\u0947\u0916\u093e\u0907\u0901\u0926\u0948\u0928\u0964 \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u0938\u092e\u094d\u092a\u0930\u094d\u0915 \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u092a\u094d\u0930\u0915\u093e\u0936\u093f\u0924 \u0939\u0941\u0901\u0926\u0948\u0928\u0964"},
            {"Who can see what",
                "Students see their own records. Parents see their linked children. Teachers see the classes they teach. The ACME office sees everything needed to run the centre. Every sensitive action is logged.",
                "\u0915\u0938\u0932\u0947 \u0915\u0947 \u0939\u0947\u0930\u094d\u091b",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u0947 \u0906\u092b\u094d\u0928\u0948 \u0930\u0947\u0915\u0930\u094d\u0921 \u0939\u0947\u0930\u094d\u091b\u0928\u094d\u0964 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0932\u0947 \u091c\u094b\u0921\u093f\u090f\u0915\u093e \u092c\u091a\u094d\u091a\u093e\u0915\u094b \u0939\u0947\u0930\u094d\u091b\u0928\u094d\u0964 \u0936\u093f\u0915\u094d\u0937\u0915\u0932\u0947 \u0906\u092b\u0942\u0932\u0947 \u092a\u0922\u093e\u0909\u0928\u0947 \u0915\u0915\u094d\u0937\u093e \u0939\u0947\u0930\u094d\u091b\u0928\u094d\u0964 ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u0915\u0947\u0928\u094d\u0926\u094d\u0930 \u091a\u0932\u093e\u0909\u0928 \u091a\u093e\u0939\u093f\u0928\u0947 \u0938\u092c\u0948 \u0939\u0947\u0930\u094d\u091b\u0964 \u0939\u0930\u0947\u0915 \u0938\u0902\u0935\u0947\u0926\u0928\u0936\u0940\u0932 \u0915\u093e\u092e \u0932\u0917 \u0939\u0941\u0928\u094d\u091b\u0964"}
        };
        String[][] choices = {
            {"Your choices",
                "You can see and correct your details in your profile, change your password, and delete your account yourself with \"Delete my account\" in the app, or ask the ACME office.",
                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u091b\u0928\u094b\u091f",
                "\u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932\u092e\u093e \u0935\u093f\u0935\u0930\u0923 \u0939\u0947\u0930\u094d\u0928 \u0930 \u0938\u091a\u094d\u092f\u093e\u0909\u0928, \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0926\u0932\u094d\u0928, \u0930 \u090f\u092a\u0915\u094b \"Delete my account\" \u092c\u093e\u091f \u0906\u092b\u0948\u0902 \u0916\u093e\u0924\u093e \u092e\u0947\u091f\u093e\u0909\u0928 \u0938\u0915\u094d\u0928\u0941\u0939\u0941\u0928\u094d\u091b, \u0935\u093e ACME \u0905\u092b\u093f\u0938\u0932\u093e\u0908 \u092d\u0928\u094d\u0928 \u0938\u0915\u094d\u0928\u0941\u0939\u0941\u0928\u094d\u091b\u0964"},
            {"How long we keep it",
                "Accounts and learning records are kept while the account is open. Deleting an account removes the profile, sign-in, alerts, unused join codes and the records linked to it. The app-use timeline is deleted after 30 days. The security log is deleted after 12 months.",
                "\u0915\u0924\u093f \u0938\u092e\u092f \u0930\u093e\u0916\u093f\u0928\u094d\u091b",
                "\u0916\u093e\u0924\u093e \u0916\u0941\u0932\u093e \u0930\u0939\u0947\u0938\u092e\u094d\u092e \u0916\u093e\u0924\u093e \u0930 \u092a\u0922\u093e\u0907\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921 \u0930\u093e\u0916\u093f\u0928\u094d\u091b\u0964 \u0916\u093e\u0924\u093e \u092e\u0947\u091f\u093e\u0909\u0901\u0926\u093e \u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932, \u0932\u0917\u0907\u0928, \u0938\u0942\u091a\u0928\u093e, \u092a\u094d\u0930\u092f\u094b\u0917 \u0928\u092d\u090f\u0915\u093e \u091c\u094b\u0907\u0928 \u0915\u094b\u0921 \u0930 \u0924\u094d\u092f\u0938\u0938\u0901\u0917 \u091c\u094b\u0921\u093f\u090f\u0915\u093e \u0930\u0947\u0915\u0930\u094d\u0921 \u0939\u091f\u094d\u091b\u0928\u094d\u0964 \u090f\u092a \u092a\u094d\u0930\u092f\u094b\u0917\u0915\u094b \u091f\u093e\u0907\u092e\u0932\u093e\u0907\u0928 \u0969\u0966 \u0926\u093f\u0928\u092a\u091b\u093f, \u0938\u0941\u0930\u0915\u094d\u0937\u093e \u0932\u0917 \u0967\u0968 \u092e\u0939\u093f\u0928\u093e\u092a\u091b\u093f \u092e\u0947\u091f\u093f\u0928\u094d\u091b\u0964"},
            {"Security",
                "All traffic uses HTTPS. Passwords are hashed and never stored in the app, sign-ins are rate-limited, and private app screens block screenshots.",
                "\u0938\u0941\u0930\u0915\u094d\u0937\u093e",
                "\u0938\u092c\u0948 \u0921\u093e\u091f\u093e HTTPS \u092c\u093e\u091f \u091c\u093e\u0928\u094d\u091b\u0964 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0939\u094d\u092f\u093e\u0938 \u0917\u0930\u093f\u0928\u094d\u091b \u0930 \u090f\u092a\u092e\u093e \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0930\u093e\u0916\u093f\u0901\u0926\u0948\u0928, \u0932\u0917\u0907\u0928 \u092a\u094d\u0930\u092f\u093e\u0938 \u0938\u0940\u092e\u093f\u0924 \u091b\u0928\u094d, \u0930 \u0928\u093f\u091c\u0940 \u0938\u094d\u0915\u094d\u0930\u093f\u0928\u092e\u093e \u0938\u094d\u0915\u094d\u0930\u093f\u0928\u0938\u091f \u0932\u093f\u0928 \u092e\u093f\u0932\u094d\u0926\u0948\u0928\u0964"},
            {"Contact",
                "Call or WhatsApp 9800000000, or email support@acme-tutorials.example. Visit us at Example Chowk, Kathmandu.",
                "\u0938\u092e\u094d\u092a\u0930\u094d\u0915",
                "\u096f\u096e\u0966\u0966\u0966\u0966\u0966\u0966\u0966\u0966 \u092e\u093e \u092b\u094b\u0928 \u0935\u093e WhatsApp \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u0935\u093e support@acme-tutorials.example \u092e\u093e \u0907\u092e\u0947\u0932 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0909\u0926\u093e\u0939\u0930\u0923 \u091a\u094b\u0915, \u0915\u093e\u0920\u092e\u093e\u0921\u094c\u0902\u092e\u093e \u0906\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964"}
        };
        // Numbering restarts in every card, since termsCard counts from 1 on each call.
        termsCard(h, box, "What we keep", "\u0939\u093e\u092e\u0940 \u0915\u0947 \u0930\u093e\u0916\u094d\u091b\u094c\u0902", account);
        termsCard(h, box, "How it is used", "\u0915\u0938\u0930\u0940 \u092a\u094d\u0930\u092f\u094b\u0917 \u0939\u0941\u0928\u094d\u091b", use);
        termsCard(h, box, "You stay in control",
                "\u0928\u093f\u092f\u0928\u094d\u0924\u094d\u0930\u0923 \u0924\u092a\u093e\u0908\u0902\u0915\u0948", choices);
        MarkText upd = Ui.text(h, "Last updated 30 November 2026 \u00b7 Acme Learning Group (ACME)",
                12.5f, R.color.on_surface_muted, 600);
        // The footer is centred and added last, after the three cards.
        upd.setGravity(Gravity.CENTER);
        box.addView(upd, Ui.mlp(h, 20));
    }

    public static void termsBody(MainActivity h, JSONObject me, LinearLayout box) {
        // me is null for a signed-out user and role then becomes "", matching neither staff value;
        // optString also gives "" when role is missing.
        String role = me == null ? "" : me.optString("role");
        // Only the exact strings "teacher" and "admin" count as staff; "Teacher" with a capital or
        // any other role does not.
        boolean staff = "teacher".equals(role) || "admin".equals(role);
        box.addView(Ui.text(h,
                "Please read these simple rules. Using the ACME app means you agree to them.\n(\u092f\u0940 \u0938\u091c\u093f\u0932\u093e \u0928\u093f\u092f\u092e \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 ACME \u090f\u092a \u091a\u0932\u093e\u0909\u0928\u0941 \u092d\u0928\u0947\u0915\u094b \u092f\u0940 \u0928\u093f\u092f\u092e\u092e\u093e \u0938\u0939\u092e\u0924 \u0939\u0941\u0928\u0941 \u0939\u094b\u0964)",
                14f, R.color.on_surface_muted, 400), Ui.mlp(h, 6));
        // Rows follow the same four-field layout termsCard reads by index: English title, English
        // text, second title, second text.
        String[][] studentParent = {
            {"Who can use it",
                "Students who study at ACME institutional classes, and their parents. A parent's access follows their child's account.",
                "\u0915\u0938\u0932\u0947 \u091a\u0932\u093e\u0909\u0928 \u092a\u093e\u0909\u0901\u091b",
                "ACME \u0907\u0928\u094d\u0938\u094d\u091f\u093f\u091a\u094d\u092f\u0941\u0938\u0928\u0932 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u092a\u0922\u094d\u0928\u0947 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0930 \u0909\u0928\u0915\u093e \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0964 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0915\u094b \u092a\u0939\u0941\u0901\u091a \u092c\u091a\u094d\u091a\u093e\u0915\u094b \u0916\u093e\u0924\u093e\u0938\u0901\u0917\u0948 \u091a\u0932\u094d\u091b\u0964"},
            {"How long it works",
                "Your app account works while you are enrolled at ACME and your monthly fees are paid.",
                "\u0915\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u091a\u0932\u094d\u091b",
                "\u0924\u092a\u093e\u0908\u0902 ACME \u092e\u093e \u092d\u0930\u094d\u0928\u093e \u092d\u0907\u0930\u0939\u0928\u0941\u092d\u090f\u0938\u092e\u094d\u092e \u0930 \u092e\u093e\u0938\u093f\u0915 \u0936\u0941\u0932\u094d\u0915 \u0924\u093f\u0930\u093f\u090f\u0938\u092e\u094d\u092e \u090f\u092a \u0916\u093e\u0924\u093e \u091a\u0932\u094d\u091b\u0964"},
            {"When it switches off",
                "If the monthly fees are not paid, or the student leaves ACME, the app switches off by itself. All features, including every premium feature, stop, and all sign-ins are removed from every phone and computer, even if you are signed in at that time.",
                "\u0915\u0939\u093f\u0932\u0947 \u092c\u0928\u094d\u0926 \u0939\u0941\u0928\u094d\u091b",
                "\u092e\u093e\u0938\u093f\u0915 \u0936\u0941\u0932\u094d\u0915 \u0928\u0924\u093f\u0930\u093f\u090f\u092e\u093e \u0935\u093e \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u0947 ACME \u091b\u094b\u0921\u0947\u092e\u093e \u090f\u092a \u0906\u092b\u0948\u0902 \u092c\u0928\u094d\u0926 \u0939\u0941\u0928\u094d\u091b\u0964 \u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e\u0938\u0939\u093f\u0924 \u0938\u092c\u0948 \u0938\u0941\u0935\u093f\u0927\u093e \u0930\u094b\u0915\u093f\u0928\u094d\u091b\u0928\u094d, \u0930 \u0932\u0917\u0907\u0928 \u092d\u0907\u0930\u0939\u0947\u0915\u094b \u092d\u090f \u092a\u0928\u093f \u0938\u092c\u0948 \u092b\u094b\u0928 \u0930 \u0915\u092e\u094d\u092a\u094d\u092f\u0941\u091f\u0930\u092c\u093e\u091f \u0932\u0917\u0907\u0928 \u0939\u091f\u093e\u0907\u0928\u094d\u091b\u0964"},
            {"Study in person",
                "ACME students study in person at the institute. The app helps at home; it does not replace the class.",
                "\u0915\u0915\u094d\u0937\u093e\u092e\u0948 \u0906\u090f\u0930 \u092a\u0922\u094d\u0928\u0947",
                "ACME \u0915\u093e \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0907\u0928\u094d\u0938\u094d\u091f\u093f\u091a\u094d\u092f\u0941\u091f\u092e\u0948 \u0906\u090f\u0930 \u092a\u0922\u094d\u091b\u0928\u094d\u0964 \u090f\u092a\u0932\u0947 \u0918\u0930\u092e\u093e \u0938\u0939\u092f\u094b\u0917 \u0917\u0930\u094d\u091b, \u0915\u0915\u094d\u0937\u093e\u0915\u094b \u0920\u093e\u0909\u0901 \u0932\u093f\u0901\u0926\u0948\u0928\u0964"},
            {"Only your own class",
                "Each student sees only the lessons, books, notes, videos and tests of their own class (grade). A Class 9 student cannot open Class 10 or any other class's content.",
                "\u0906\u092b\u094d\u0928\u0948 \u0915\u0915\u094d\u0937\u093e \u092e\u093e\u0924\u094d\u0930",
                "\u0939\u0930\u0947\u0915 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u0947 \u0906\u092b\u094d\u0928\u0948 \u0915\u0915\u094d\u0937\u093e\u0915\u093e \u092a\u093e\u0920, \u0915\u093f\u0924\u093e\u092c, \u0928\u094b\u091f, \u092d\u093f\u0921\u093f\u092f\u094b \u0930 \u091f\u0947\u0938\u094d\u091f \u092e\u093e\u0924\u094d\u0930 \u0939\u0947\u0930\u094d\u091b\u0928\u094d\u0964 \u0915\u0915\u094d\u0937\u093e \u096f \u0915\u094b \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u0947 \u0915\u0915\u094d\u0937\u093e \u0967\u0966 \u0935\u093e \u0905\u0930\u0942 \u0915\u0941\u0928\u0948 \u0915\u0915\u094d\u0937\u093e\u0915\u094b \u0938\u093e\u092e\u0917\u094d\u0930\u0940 \u0916\u094b\u0932\u094d\u0928 \u092a\u093e\u0909\u0901\u0926\u0948\u0928\u0964"},
            {"New class every new year",
                "When a student passes and goes up in the new academic year (for example Class 9 to Class 10), ACME moves the account up automatically. From then on the student sees only the new class; the old year's content closes.",
                "\u0928\u092f\u093e\u0901 \u0935\u0930\u094d\u0937\u092e\u093e \u0928\u092f\u093e\u0901 \u0915\u0915\u094d\u0937\u093e",
                "\u0928\u092f\u093e\u0901 \u0936\u0948\u0915\u094d\u0937\u093f\u0915 \u0935\u0930\u094d\u0937\u092e\u093e \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u092a\u093e\u0938 \u092d\u090f\u0930 \u092e\u093e\u0925\u093f\u0932\u094d\u0932\u094b \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u0917\u090f\u092a\u091b\u093f (\u091c\u0938\u094d\u0924\u0948 \u0915\u0915\u094d\u0937\u093e \u096f \u092c\u093e\u091f \u0967\u0966) ACME \u0932\u0947 \u0916\u093e\u0924\u093e \u0906\u092b\u0948\u0902 \u092e\u093e\u0925\u093f \u0938\u093e\u0930\u094d\u091b\u0964 \u0924\u094d\u092f\u0938\u092a\u091b\u093f \u0928\u092f\u093e\u0901 \u0915\u0915\u094d\u0937\u093e\u0915\u094b \u092e\u093e\u0924\u094d\u0930 \u0926\u0947\u0916\u093f\u0928\u094d\u091b, \u092a\u0941\u0930\u093e\u0928\u094b \u0935\u0930\u094d\u0937\u0915\u094b \u0938\u093e\u092e\u0917\u094d\u0930\u0940 \u092c\u0928\u094d\u0926 \u0939\u0941\u0928\u094d\u091b\u0964"},
            {"Coming back",
                "When fees are paid again or the student rejoins, the office turns the account back on with the same code.",
                "\u092b\u0947\u0930\u093f \u0938\u0941\u0930\u0941",
                "\u0936\u0941\u0932\u094d\u0915 \u092b\u0947\u0930\u093f \u0924\u093f\u0930\u0947\u092a\u091b\u093f \u0935\u093e \u092b\u0947\u0930\u093f \u092d\u0930\u094d\u0928\u093e \u092d\u090f\u092a\u091b\u093f \u0905\u092b\u093f\u0938\u0932\u0947 \u0909\u0939\u0940 \u0915\u094b\u0921\u092c\u093e\u091f \u0916\u093e\u0924\u093e \u092b\u0947\u0930\u093f \u0916\u094b\u0932\u093f\u0926\u093f\u0928\u094d\u091b\u0964"},
            {"One person, one account, one device",
                "Do not share your join code or sign-in with anyone. An account works on one device at a time: signing in on another phone or laptop signs out the old one automatically.",
                "\u090f\u0915 \u091c\u0928\u093e, \u090f\u0915 \u0916\u093e\u0924\u093e, \u090f\u0909\u091f\u093e \u0921\u093f\u092d\u093e\u0907\u0938",
                "\u0906\u092b\u094d\u0928\u094b \u091c\u094b\u0907\u0928 \u0915\u094b\u0921 \u0935\u093e \u0932\u0917\u0907\u0928 \u0915\u0938\u0948\u0932\u093e\u0908 \u0928\u0926\u093f\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u090f\u0909\u091f\u093e \u0916\u093e\u0924\u093e \u090f\u0915 \u092a\u091f\u0915\u092e\u093e \u090f\u0909\u091f\u0948 \u0921\u093f\u092d\u093e\u0907\u0938\u092e\u093e \u091a\u0932\u094d\u091b: \u0905\u0930\u094d\u0915\u094b \u092b\u094b\u0928 \u0935\u093e \u0932\u094d\u092f\u093e\u092a\u091f\u092a\u092e\u093e \u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0926\u093e \u092a\u0941\u0930\u093e\u0928\u094b\u092c\u093e\u091f \u0906\u092b\u0948\u0902 \u0938\u093e\u0907\u0928 \u0906\u0909\u091f \u0939\u0941\u0928\u094d\u091b\u0964"},
            {"Honest tests and good manners",
                "Do tests yourself, without copying. Be polite in Discussion. Cheating, rude words or misuse can pause the account.",
                "\u0907\u092e\u093e\u0928\u0926\u093e\u0930 \u091f\u0947\u0938\u094d\u091f \u0930 \u0930\u093e\u092e\u094d\u0930\u094b \u092c\u093e\u0928\u0940",
                "\u091f\u0947\u0938\u094d\u091f \u0906\u092b\u0948\u0902 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u0928\u0938\u093e\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u091b\u0932\u092b\u0932\u092e\u093e \u0936\u093f\u0937\u094d\u091f \u092c\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u091a\u093f\u091f, \u0928\u0930\u093e\u092e\u094d\u0930\u094b \u092c\u094b\u0932\u0940 \u0935\u093e \u0926\u0941\u0930\u0941\u092a\u092f\u094b\u0917 \u0917\u0930\u0947 \u0916\u093e\u0924\u093e \u0930\u094b\u0915\u093f\u0928 \u0938\u0915\u094d\u091b\u0964"}
        };
        String[][] teacher = {
            {"How long it works",
                "A teacher's app account works while the teacher is allocated to ACME students or batches.",
                "\u0915\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u091a\u0932\u094d\u091b",
                "\u0936\u093f\u0915\u094d\u0937\u0915\u0932\u093e\u0908 ACME \u0915\u093e \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0935\u093e \u092c\u094d\u092f\u093e\u091a \u0926\u093f\u0907\u090f\u0938\u092e\u094d\u092e \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u090f\u092a \u0916\u093e\u0924\u093e \u091a\u0932\u094d\u091b\u0964"},
            {"When it switches off",
                "If the teacher leaves ACME, stops working for a long time, or the allocation ends, the app switches off by itself. All features, including every premium feature, stop, and all sign-ins are removed.",
                "\u0915\u0939\u093f\u0932\u0947 \u092c\u0928\u094d\u0926 \u0939\u0941\u0928\u094d\u091b",
                "\u0936\u093f\u0915\u094d\u0937\u0915\u0932\u0947 ACME \u091b\u094b\u0921\u0947\u092e\u093e, \u0932\u093e\u092e\u094b \u0938\u092e\u092f \u0915\u093e\u092e \u0928\u0917\u0930\u0947\u092e\u093e \u0935\u093e \u091c\u093f\u092e\u094d\u092e\u0947\u0935\u093e\u0930\u0940 \u0938\u0915\u093f\u090f\u092e\u093e \u090f\u092a \u0906\u092b\u0948\u0902 \u092c\u0928\u094d\u0926 \u0939\u0941\u0928\u094d\u091b\u0964 \u092a\u094d\u0930\u093f\u092e\u093f\u092f\u092e\u0938\u0939\u093f\u0924 \u0938\u092c\u0948 \u0938\u0941\u0935\u093f\u0927\u093e \u0930\u094b\u0915\u093f\u0928\u094d\u091b\u0928\u094d \u0930 \u0938\u092c\u0948 \u0932\u0917\u0907\u0928 \u0939\u091f\u093e\u0907\u0928\u094d\u091b\u0928\u094d\u0964"},
            {"Only your own batches",
                "A teacher sees only the batches and students ACME gives them. When batches change, what the teacher can see changes with them.",
                "\u0906\u092b\u094d\u0928\u0948 \u092c\u094d\u092f\u093e\u091a \u092e\u093e\u0924\u094d\u0930",
                "\u0936\u093f\u0915\u094d\u0937\u0915\u0932\u0947 ACME \u0932\u0947 \u0926\u093f\u090f\u0915\u093e \u092c\u094d\u092f\u093e\u091a \u0930 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u092e\u093e\u0924\u094d\u0930 \u0939\u0947\u0930\u094d\u091b\u0928\u094d\u0964 \u092c\u094d\u092f\u093e\u091a \u092b\u0947\u0930\u093f\u0901\u0926\u093e \u0939\u0947\u0930\u094d\u0928 \u092a\u093e\u0907\u0928\u0947 \u0915\u0941\u0930\u093e \u092a\u0928\u093f \u0938\u0901\u0917\u0948 \u092b\u0947\u0930\u093f\u0928\u094d\u091b\u0964"},
            {"True records",
                "Attendance, marks and daily plans must be true and on time. Parents and the office rely on them.",
                "\u0938\u0939\u0940 \u0930\u0947\u0915\u0930\u094d\u0921",
                "\u0939\u093e\u091c\u093f\u0930\u0940, \u0905\u0902\u0915 \u0930 \u0926\u0948\u0928\u093f\u0915 \u092f\u094b\u091c\u0928\u093e \u0938\u0939\u0940 \u0930 \u0938\u092e\u092f\u092e\u0948 \u0939\u0941\u0928\u0941\u092a\u0930\u094d\u091b\u0964 \u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0930 \u0905\u092b\u093f\u0938 \u0924\u093f\u0928\u0948\u092e\u093e \u092d\u0930 \u092a\u0930\u094d\u091b\u0928\u094d\u0964"},
            {"Student details are private",
                "Use students' names, marks and attendance only for teaching at ACME. Never copy or share them outside ACME.",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0935\u093f\u0935\u0930\u0923 \u0917\u094b\u092a\u094d\u092f",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0928\u093e\u092e, \u0905\u0902\u0915 \u0930 \u0939\u093e\u091c\u093f\u0930\u0940 ACME \u092e\u093e \u092a\u0922\u093e\u0909\u0928 \u092e\u093e\u0924\u094d\u0930 \u092a\u094d\u0930\u092f\u094b\u0917 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 ACME \u092c\u093e\u0939\u093f\u0930 \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0928\u0938\u093e\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d \u0935\u093e \u0928\u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964"},
            {"ACME work only",
                "Use the app and students' contacts only for ACME classes, never for private classes or other business.",
                "ACME \u0915\u094b \u0915\u093e\u092e \u092e\u093e\u0924\u094d\u0930",
                "\u090f\u092a \u0930 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0938\u092e\u094d\u092a\u0930\u094d\u0915 ACME \u0915\u0915\u094d\u0937\u093e\u0915\u093e \u0932\u093e\u0917\u093f \u092e\u093e\u0924\u094d\u0930 \u092a\u094d\u0930\u092f\u094b\u0917 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u0928\u093f\u091c\u0940 \u0915\u0915\u094d\u0937\u093e \u0935\u093e \u0905\u0930\u0942 \u0935\u094d\u092f\u093e\u092a\u093e\u0930\u0915\u093e \u0932\u093e\u0917\u093f \u0939\u094b\u0907\u0928\u0964"}
        };
        String[][] all = {
            {"Copyright",
                "All lessons, notes, videos, audio, tests and pictures in this app belong to Acme Learning Group (ACME). Copying, screenshots, recording, sharing, uploading or selling them is not allowed.",
                "\u092a\u094d\u0930\u0924\u093f\u0932\u093f\u092a\u093f \u0905\u0927\u093f\u0915\u093e\u0930",
                "\u092f\u0938 \u090f\u092a\u0915\u093e \u0938\u092c\u0948 \u092a\u093e\u0920, \u0928\u094b\u091f, \u092d\u093f\u0921\u093f\u092f\u094b, \u0905\u0921\u093f\u092f\u094b, \u091f\u0947\u0938\u094d\u091f \u0930 \u091a\u093f\u0924\u094d\u0930 Acme Learning Group (ACME) \u0915\u093e \u0939\u0941\u0928\u094d\u0964 \u0924\u093f\u0928\u0932\u093e\u0908 \u0938\u093e\u0930\u094d\u0928, \u0938\u094d\u0915\u094d\u0930\u093f\u0928\u0938\u091f \u0932\u093f\u0928, \u0930\u0947\u0915\u0930\u094d\u0921 \u0917\u0930\u094d\u0928, \u0938\u0947\u092f\u0930 \u0917\u0930\u094d\u0928, \u0905\u092a\u0932\u094b\u0921 \u0917\u0930\u094d\u0928 \u0935\u093e \u092c\u0947\u091a\u094d\u0928 \u092a\u093e\u0907\u0901\u0926\u0948\u0928\u0964"},
            {"Who sees a student's data",
                "A student's records are shared with the ACME office (admin), with the student's own teachers, and with a parent account that is linked or signed up for that student. Nobody else sees them, and ACME never sells them.",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0935\u093f\u0935\u0930\u0923 \u0915\u0938\u0932\u0947 \u0939\u0947\u0930\u094d\u091b",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921 ACME \u0905\u092b\u093f\u0938 (\u090f\u0921\u092e\u093f\u0928), \u0909\u0938\u0915\u093e \u0906\u092b\u094d\u0928\u0948 \u0936\u093f\u0915\u094d\u0937\u0915, \u0930 \u0924\u094d\u092f\u094b \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0938\u0901\u0917 \u091c\u094b\u0921\u093f\u090f\u0915\u094b \u0935\u093e \u0938\u093e\u0907\u0928 \u0905\u092a \u092d\u090f\u0915\u094b \u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0916\u093e\u0924\u093e\u0938\u0901\u0917 \u0938\u0947\u092f\u0930 \u0939\u0941\u0928\u094d\u091b\u0964 \u0905\u0930\u0942 \u0915\u0938\u0948\u0932\u0947 \u0939\u0947\u0930\u094d\u0926\u0948\u0928, \u0930 ACME \u0932\u0947 \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u092c\u0947\u091a\u094d\u0926\u0948\u0928\u0964"},
            {"App use is recorded",
                "The app records how long a student uses it and what they open, and when (lessons, videos, audio, tests). This timeline is visible to the student's teachers and the ACME office, to help with study.",
                "\u090f\u092a \u092a\u094d\u0930\u092f\u094b\u0917\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0932\u0947 \u090f\u092a \u0915\u0924\u093f \u0938\u092e\u092f \u091a\u0932\u093e\u092f\u094b, \u0915\u0947 \u0930 \u0915\u0939\u093f\u0932\u0947 \u0916\u094b\u0932\u094d\u092f\u094b (\u092a\u093e\u0920, \u092d\u093f\u0921\u093f\u092f\u094b, \u0905\u0921\u093f\u092f\u094b, \u091f\u0947\u0938\u094d\u091f) \u090f\u092a\u0932\u0947 \u0930\u0947\u0915\u0930\u094d\u0921 \u0917\u0930\u094d\u091b\u0964 \u092f\u094b \u091f\u093e\u0907\u092e\u0932\u093e\u0907\u0928 \u092a\u0922\u093e\u0907\u092e\u093e \u0938\u0939\u092f\u094b\u0917 \u0917\u0930\u094d\u0928 \u0909\u0938\u0915\u093e \u0936\u093f\u0915\u094d\u0937\u0915 \u0930 ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u0939\u0947\u0930\u094d\u0928 \u0938\u0915\u094d\u091b\u0928\u094d\u0964"},
            {"Teacher activity is recorded",
                "For teachers, the ACME office can see when they are online, whether attendance was taken, and whether answers and homework were checked on time.",
                "\u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u0917\u0924\u093f\u0935\u093f\u0927\u093f \u0930\u0947\u0915\u0930\u094d\u0921",
                "\u0936\u093f\u0915\u094d\u0937\u0915 \u0915\u0939\u093f\u0932\u0947 \u0905\u0928\u0932\u093e\u0907\u0928 \u091b\u0928\u094d, \u0939\u093e\u091c\u093f\u0930\u0940 \u0932\u093f\u090f \u0915\u093f \u0932\u093f\u090f\u0928\u0928\u094d, \u0930 \u0909\u0924\u094d\u0924\u0930 \u0924\u0925\u093e \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f \u0938\u092e\u092f\u092e\u0948 \u091c\u093e\u0901\u091a\u0947 \u0915\u093f \u091c\u093e\u0901\u091a\u0947\u0928\u0928\u094d, ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u0939\u0947\u0930\u094d\u0928 \u0938\u0915\u094d\u091b\u0964"},
            {"What is kept on the server",
                "Important records are saved long term on ACME's server: MCQ and other test results, daily attendance, and whether assignments and homework were done on time. The app-use timeline is kept for a short time only. Everything else is handled on the phone itself, to keep the app fast.",
                "\u0938\u0930\u094d\u092d\u0930\u092e\u093e \u0915\u0947 \u0930\u093e\u0916\u093f\u0928\u094d\u091b",
                "\u092e\u0939\u0924\u094d\u0924\u094d\u0935\u092a\u0942\u0930\u094d\u0923 \u0930\u0947\u0915\u0930\u094d\u0921 ACME \u0915\u094b \u0938\u0930\u094d\u092d\u0930\u092e\u093e \u0932\u093e\u092e\u094b \u0938\u092e\u092f\u0938\u092e\u094d\u092e \u0930\u093e\u0916\u093f\u0928\u094d\u091b: MCQ \u0930 \u0905\u0930\u0942 \u091f\u0947\u0938\u094d\u091f\u0915\u094b \u0928\u0924\u093f\u091c\u093e, \u0926\u0948\u0928\u093f\u0915 \u0939\u093e\u091c\u093f\u0930\u0940, \u0930 \u0905\u0938\u093e\u0907\u0928\u092e\u0947\u0928\u094d\u091f \u0924\u0925\u093e \u0917\u0943\u0939\u0915\u093e\u0930\u094d\u092f \u0938\u092e\u092f\u092e\u0948 \u0917\u0930\u0947 \u0915\u093f \u0917\u0930\u0947\u0928\u0928\u094d\u0964 \u090f\u092a \u092a\u094d\u0930\u092f\u094b\u0917\u0915\u094b \u091f\u093e\u0907\u092e\u0932\u093e\u0907\u0928 \u091b\u094b\u091f\u094b \u0938\u092e\u092f \u092e\u093e\u0924\u094d\u0930 \u0930\u093e\u0916\u093f\u0928\u094d\u091b\u0964 \u092c\u093e\u0901\u0915\u0940 \u0938\u092c\u0948 \u0915\u093e\u092e \u090f\u092a \u091b\u093f\u091f\u094b \u091a\u0932\u094b\u0938\u094d \u092d\u0928\u0947\u0930 \u092b\u094b\u0928\u092e\u0948 \u0939\u0941\u0928\u094d\u091b\u0964"},
            {"The office can see everything",
                "Everything the app records, including what is done on the phone (app-use timeline, lessons, videos and audio opened, self-tests and practice, teacher activity), reaches ACME's server and can be seen by the ACME office from the admin login panel at any time.",
                "\u0905\u092b\u093f\u0938\u0932\u0947 \u0938\u092c\u0948 \u0939\u0947\u0930\u094d\u0928 \u0938\u0915\u094d\u091b",
                "\u090f\u092a\u0932\u0947 \u0930\u0947\u0915\u0930\u094d\u0921 \u0917\u0930\u094d\u0928\u0947 \u0938\u092c\u0948 \u0915\u0941\u0930\u093e, \u092b\u094b\u0928\u092e\u0948 \u0917\u0930\u093f\u090f\u0915\u094b \u0915\u093e\u092e \u092a\u0928\u093f (\u090f\u092a \u092a\u094d\u0930\u092f\u094b\u0917\u0915\u094b \u091f\u093e\u0907\u092e\u0932\u093e\u0907\u0928, \u0916\u094b\u0932\u0947\u0915\u093e \u092a\u093e\u0920, \u092d\u093f\u0921\u093f\u092f\u094b \u0930 \u0905\u0921\u093f\u092f\u094b, \u0906\u092b\u0948\u0902 \u0926\u093f\u090f\u0915\u093e \u091f\u0947\u0938\u094d\u091f \u0930 \u0905\u092d\u094d\u092f\u093e\u0938, \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u094b \u0917\u0924\u093f\u0935\u093f\u0927\u093f), ACME \u0915\u094b \u0938\u0930\u094d\u092d\u0930\u092e\u093e \u092a\u0941\u0917\u094d\u091b \u0930 ACME \u0905\u092b\u093f\u0938\u0932\u0947 \u090f\u0921\u092e\u093f\u0928 \u0932\u0917\u0907\u0928 \u092a\u094d\u092f\u093e\u0928\u0932\u092c\u093e\u091f \u091c\u0941\u0928\u0938\u0941\u0915\u0948 \u092c\u0947\u0932\u093e \u0939\u0947\u0930\u094d\u0928 \u0938\u0915\u094d\u091b\u0964"},
            {"Your privacy", "ACME keeps your details safe. Passwords are never stored in the app.",
                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e",
                "ACME \u0932\u0947 \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0935\u093f\u0935\u0930\u0923 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924 \u0930\u093e\u0916\u094d\u091b\u0964 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u090f\u092a\u092e\u093e \u0915\u0939\u093f\u0932\u094d\u092f\u0948 \u0930\u093e\u0916\u093f\u0901\u0926\u0948\u0928\u0964"},
            {"Changes", "ACME may update these rules. The app always shows the latest version.",
                "\u092a\u0930\u093f\u0935\u0930\u094d\u0924\u0928",
                "ACME \u0932\u0947 \u092f\u0940 \u0928\u093f\u092f\u092e \u0905\u0926\u094d\u092f\u093e\u0935\u0927\u093f\u0915 \u0917\u0930\u094d\u0928 \u0938\u0915\u094d\u091b\u0964 \u090f\u092a\u0932\u0947 \u0938\u0927\u0948\u0902 \u0928\u092f\u093e\u0901 \u0928\u093f\u092f\u092e \u0926\u0947\u0916\u093e\u0909\u0901\u091b\u0964"}
        };
        // The teacher card comes first and only for staff, so students, parents and signed-out
        // readers never see it.
        if (staff) termsCard(h, box, "For teachers", "\u0936\u093f\u0915\u094d\u0937\u0915\u0915\u093e \u0932\u093e\u0917\u093f", teacher);
        termsCard(h, box, "For students and parents",
                "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0930 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0915\u093e \u0932\u093e\u0917\u093f", studentParent);
        termsCard(h, box, "For everyone", "\u0938\u092c\u0948\u0915\u093e \u0932\u093e\u0917\u093f", all);
        // The year comes from the device clock at draw time, followed by a line break and a second
        // line.
        MarkText cp = Ui.text(h, "\u00a9 " + Calendar.getInstance().get(Calendar.YEAR)
                        + " Acme Learning Group (ACME). All rights reserved.\n(\u0938\u0930\u094d\u0935\u093e\u0927\u093f\u0915\u093e\u0930 \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924\u0964)",
                12.5f, R.color.on_surface_muted, 600);
        cp.setGravity(Gravity.CENTER);
        box.addView(cp, Ui.mlp(h, 20));
    }

    /**
     * Renders one titled card: a section label joining the headings as "enHead (neHead)", then for
     * each segment a numbered heading, the English text and the second text in brackets. Each
     * segment needs at least four entries, read as title, text, second title, second text; extra
     * entries are ignored and fewer throw. An empty segs array still draws the label and an empty
     * card.
     */
    public static void termsCard(MainActivity h, LinearLayout box, String enHead, String neHead, String[][] segs) {
        box.addView(Ui.sectionLabel(h, enHead + " (" + neHead + ")"), Ui.mlp(h, 18));
        LinearLayout card = Ui.card(h);
        // pad is converted from 16 dp once and used for the left, right and bottom sides; the top
        // uses a smaller 6 dp.
        int pad = Ui.dp(h, 16.0F);
        card.setPadding(pad, Ui.dp(h, 6.0F), pad, pad);
        for (int i = 0; i < segs.length; i++) {
            String[] s = segs[i];
            // Numbers start at 1 and follow array order, so the third segment reads "3. " and then
            // its title.
            MarkText head = Ui.text(h, (i + 1) + ". " + s[0], 15.5f, R.color.on_surface, 800);
            card.addView(head, Ui.mlp(h, 12));
            MarkText en = Ui.text(h, s[1], 14.5f, R.color.on_surface, 400);
            card.addView(en, Ui.mlp(h, 4));
            // The second title and text are wrapped as "(title: text)": a segment {a, b, c, d}
            // gives "(c: d)".
            MarkText ne = Ui.text(h, "(" + s[2] + ": " + s[3] + ")",
                    13.5f, R.color.on_surface_muted, 400);
            card.addView(ne, Ui.mlp(h, 4));
        }
        box.addView(card, Ui.mlp(h, 8));
    }

    /**
     * Replaces everything in box with the server terms: the same intro line termsBody uses, one
     * termsCard per section, and a footer. The expected shape is {sections: [{title_en, title_ne,
     * items: [{title_en, en, title_ne, ne}]}], updated}. Missing parts degrade instead of
     * throwing; with no sections only the intro and footer are drawn.
     */
    public static void drawTerms(MainActivity h, JSONObject json, LinearLayout box) {
        JSONArray sections = json.optJSONArray("sections");
        // Clearing first removes termsBody's built-in copy and any offline note, so the two
        // versions never show together.
        box.removeAllViews();
        box.addView(Ui.text(h,
                        "Please read these simple rules. Using the ACME app means you agree to them.\n(\u092f\u0940 \u0938\u091c\u093f\u0932\u093e \u0928\u093f\u092f\u092e \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 ACME \u090f\u092a \u091a\u0932\u093e\u0909\u0928\u0941 \u092d\u0928\u0947\u0915\u094b \u092f\u0940 \u0928\u093f\u092f\u092e\u092e\u093e \u0938\u0939\u092e\u0924 \u0939\u0941\u0928\u0941 \u0939\u094b\u0964)",
                        14f, R.color.on_surface_muted, 400),
                Ui.mlp(h, 6));
        for (int i = 0; sections != null && i < sections.length(); i++) {
            JSONObject s = sections.optJSONObject(i);
            // A section that is not an object or has no items array is skipped whole, title
            // included; optJSONArray also returns null when items is not an array.
            JSONArray items = s == null ? null : s.optJSONArray("items");
            if (items == null) continue;
            String[][] segs = new String[items.length()][];
            for (int k = 0; k < items.length(); k++) {
                JSONObject it = items.optJSONObject(k);
                // An item that is not an object becomes four empty strings rather than being
                // dropped, so it still takes a number and the rest keep their positions: items [a,
                // 7, b] are numbered 1, 2 and 3, with 2 blank.
                segs[k] = it == null ? new String[]{"", "", "", ""}
                        : new String[]{it.optString("title_en"), it.optString("en"),
                                it.optString("title_ne"), it.optString("ne")};
            }
            // optString gives "" for missing titles, so the label can end up as " ()" with neither
            // heading.
            termsCard(h, box, s.optString("title_en"), s.optString("title_ne"), segs);
        }
        String updated = json.optString("updated");
        MarkText upd = Ui.text(h,
                (updated.isEmpty() || "null".equals(updated) ? "" : "Updated " + updated + "\n")
                        + "\u00a9 " + Calendar.getInstance().get(Calendar.YEAR)
                        + " Acme Learning Group (ACME). All rights reserved.", 12.5f, R.color.on_surface_muted, 600);
        upd.setGravity(Gravity.CENTER);
        box.addView(upd, Ui.mlp(h, 20));
    }

    /**
     * Tells a Net callback whether to stop, and shows why. It returns false only for status 200
     * with a parsed body, so other 2xx codes count as failures too. 401 and 419 call openSignIn
     * and add nothing to box; any other case adds a load-error message and a retry button to box.
     * Callers must return on true and must clear box themselves on success.
     */
    public static boolean failed(Screen s, LinearLayout box, int status, JSONObject json) {
        if (status == 200 && json != null) return false;
        MainActivity h = s.a;
        // These two codes are routed to sign-in, so no retry button is offered for them.
        if (status == 401 || status == 419) {
            s.a.openSignIn();
            return true;
        }
        // Whatever box already holds, such as its spinner, is cleared before the error view and
        // button are added.
        box.removeAllViews();
        box.addView(Ui.empty(R.drawable.ic_wifi_off, h,
                Ui.t(h, "Could not load right now. Please try again.",
                        "\u0905\u0939\u093f\u0932\u0947 \u0932\u094b\u0921 \u092d\u090f\u0928\u0964 \u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                Ui.mlp(h, 12));
        View again = Ui.button(h, Ui.t(h, "Try again", "\u092b\u0947\u0930\u093f \u092a\u094d\u0930\u092f\u093e\u0938"), true);
        // Retry rebuilds the whole screen rather than repeating one request, so every header and
        // every request on that screen runs again with the current static state.
        again.setOnClickListener(x -> s.rebuild());
        box.addView(again, Ui.mlp(h, 12));
        return true;
    }

    /**
     * Builds one row for a loan or request: a coloured bar, the title and status, any charges, and
     * for a borrowed book a days-left chip. The status picks both the bar colour and the label
     * through parallel chains; any value not listed, including "", falls to the last colour and
     * the "Requested" label. b must be non-null, since its first line reads it directly.
     */
    public static LinearLayout loanCard(MainActivity h, JSONObject b) {
        String st = b.optString("status");
        // returned and cancelled share one colour and declined and lost share another while their
        // labels stay distinct; when a status is added, both chains need the new case.
        int c = "borrowed".equals(st) ? 0xFF3D7BD9 : "approved".equals(st) ? 0xFF16A37A :
                "returned".equals(st) || "cancelled".equals(st) ? 0xFF8A93A6 :
                "declined".equals(st) || "lost".equals(st) ? 0xFFD25B3E : 0xFFE8912B;
        String statusLabel = "borrowed".equals(st) ? Ui.t(h, "With you", "\u0924\u092a\u093e\u0908\u0902\u0938\u0901\u0917") :
                "approved".equals(st) ? Ui.t(h, "Ready to collect at ACME", "ACME \u092e\u093e \u0932\u093f\u0928 \u0924\u092f\u093e\u0930") :
                "returned".equals(st) ? Ui.t(h, "Returned", "\u092b\u0930\u094d\u0915\u093e\u0907\u092f\u094b") :
                "declined".equals(st) ? Ui.t(h, "Not available now", "\u0905\u0939\u093f\u0932\u0947 \u0909\u092a\u0932\u092c\u094d\u0927 \u091b\u0948\u0928") :
                "cancelled".equals(st) ? Ui.t(h, "Cancelled", "\u0930\u0926\u094d\u0926") :
                "lost".equals(st) ? Ui.t(h, "Marked lost", "\u0939\u0930\u093e\u090f\u0915\u094b") :
                Ui.t(h, "Requested", "\u092e\u093e\u0917 \u0917\u0930\u093f\u090f\u0915\u094b");
        LinearLayout row = Ui.row(h);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The row draws its own rounded background with the surface colour resource and an 18 dp
        // radius.
        row.setBackground(Ui.rounded(ContextCompat.getColor(h, R.color.surface), Ui.dp(h, 18.0F)));
        // Elevation is added only outside night mode, so in the dark theme the row stays flat.
        if (!Ui.night(h)) row.setElevation(Ui.dp(h, 1.0F));
        int pad = Ui.dp(h, 14.0F);
        row.setPadding(pad, pad, pad, pad);
        View bar = new View(h);
        bar.setBackground(Ui.rounded(c, Ui.dp(h, 3.0F)));
        // The 5 by 44 dp bar uses the status colour c, the same value used for the status label,
        // so bar and label always agree.
        row.addView(bar, new LinearLayout.LayoutParams(Ui.dp(h, 5.0F), Ui.dp(h, 44.0F)));
        LinearLayout text = Ui.column(h);
        text.addView(Ui.text(h, b.optString("book_title"), 15.5f, R.color.on_surface, 700));
        text.addView(Ui.textC(h, statusLabel, 13f, c, 700));
        // Width 0 with weight 1 gives the text column the space left after the bar and the
        // optional chip.
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // damage_charge is rounded to whole rupees; zero, negative or missing shows no line. The
        // amount is shown as given, since the doubling mentioned in the text is not computed here.
        long damage = Math.round(b.optDouble("damage_charge", 0));
        if (damage > 0) {
            text.addView(Ui.textC(h, Ui.t(h,
                    "Damage/loss charge: Rs " + damage + " (2 times the price, added to the fee)",
                    "\u0915\u094d\u0937\u0924\u093f/\u0939\u0930\u093e\u090f\u0915\u094b \u0936\u0941\u0932\u094d\u0915: \u0930\u0941 " + damage
                            + " (\u092e\u0942\u0932\u094d\u092f\u0915\u094b \u0968 \u0917\u0941\u0923\u093e, \u0936\u0941\u0932\u094d\u0915\u092e\u093e \u091c\u094b\u0921\u093f\u0928\u094d\u091b)"),
                    12.5f, 0xFFD25B3E, 700));
        }
        // dueRaw is "" when due_at is missing, which fails the length test below and hides the
        // chip.
        String dueRaw = b.optString("due_at");
        long fine = Math.round(b.optDouble("fine", 0));
        // For every status but borrowed, the server fine appears only when above zero and
        // fine_paid is not true; optBoolean reads a missing flag as false, so the fine then shows
        // as unpaid. Borrowed books use the running-fine path below instead.
        if (!"borrowed".equals(st) && fine > 0 && !b.optBoolean("fine_paid")) {
            text.addView(Ui.textC(h, Ui.t(h,
                    "Late fine: Rs " + fine + " (added to the fee bill)",
                    "\u0922\u093f\u0932\u093e \u0936\u0941\u0932\u094d\u0915: \u0930\u0941 " + fine
                            + " (\u0936\u0941\u0932\u094d\u0915 \u092c\u093f\u0932\u092e\u093e \u091c\u094b\u0921\u093f\u0928\u094d\u091b)"),
                    12.5f, 0xFFD25B3E, 700));
        }
        // While a book is still with the student, show the fine so far and the days left.
        if ("borrowed".equals(st) && dueRaw.length() >= 10) {
            // Only the first ten characters are parsed, so a value with a time after the date
            // keeps just its yyyy-MM-dd part; strings shorter than ten characters skip the fine
            // estimate and the chip entirely.
            String day = dueRaw.substring(0, 10);
            // left starts at 99 so a date that fails to parse looks far from due: no estimated
            // fine, the third chip colour and "99 days left".
            long left = 99;
            try {
                Calendar due = Calendar.getInstance();
                // Calendar months are zero-based, hence the -1 on the month part; this set call
                // leaves the milliseconds from getInstance in place, which the rounding below
                // absorbs.
                due.set(Integer.parseInt(day.substring(0, 4)),
                        Integer.parseInt(day.substring(5, 7)) - 1,
                        Integer.parseInt(day.substring(8, 10)), 0, 0, 0);
                // Today is moved to midnight as well, so the difference counts whole days rather
                // than the hours left in the current day.
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                // Dividing by 86,400,000 ms per day and rounding absorbs leftover milliseconds and
                // a one-hour daylight-saving shift: 23 hours gives 0.96, rounded to 1. Due on the
                // 12th with today the 10th gives left = 2; due on the 7th gives -3.
                left = Math.round((due.getTimeInMillis() - now.getTimeInMillis()) / 86_400_000.0);
            } catch (Exception ignore) {}
            // A fine field from the server always wins, even when it is 0; only without it is the
            // fine estimated at 5 per overdue day. Three days late with no fine key gives -(-3) *
            // 5 = 15; a book not yet due gives 0.
            long fineNow = b.has("fine") ? Math.round(b.optDouble("fine", 0))
                    : (left < 0 ? -left * 5 : 0);
            // A zero fine, from the server or the estimate, shows no line.
            if (fineNow > 0) {
                text.addView(Ui.textC(h, Ui.t(h,
                        "Late fine so far: Rs " + fineNow + " (Rs 5 a day, added to the fee)",
                        "\u0922\u093f\u0932\u093e \u0936\u0941\u0932\u094d\u0915 \u0905\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e: \u0930\u0941 " + fineNow
                                + " (\u0926\u093f\u0928\u0915\u094b \u0930\u0941 \u096b, \u0936\u0941\u0932\u094d\u0915\u092e\u093e \u091c\u094b\u0921\u093f\u0928\u094d\u091b)"),
                        12.5f, 0xFFD25B3E, 700));
            }
            // Negative left reads overdue and 0 reads due today; otherwise the count is shown,
            // with the singular suffix for exactly 1, while the second form uses one suffix for
            // every count.
            String dueText = left < 0 ? Ui.t(h, "Overdue", "\u0922\u093f\u0932\u093e")
                    : left == 0 ? Ui.t(h, "Due today", "\u0906\u091c \u092b\u0930\u094d\u0915\u093e\u0909\u0928\u0947")
                    : left + Ui.t(h, left == 1 ? " day left" : " days left",
                            " \u0926\u093f\u0928 \u092c\u093e\u0901\u0915\u0940");
            MarkText chip = Ui.textC(h, dueText, 12.5f, 0xFFFFFFFF, 800);
            chip.setPadding(Ui.dp(h, 10.0F), Ui.dp(h, 5.0F),
                    Ui.dp(h, 10.0F), Ui.dp(h, 5.0F));
            // Three background bands: overdue, one day or less (due today or tomorrow), and two or
            // more days; left = 1 takes the middle band and 99 the last.
            chip.setBackground(Ui.rounded(
                    left < 0 ? 0xFFD25B3E : left <= 1 ? 0xFFE8912B : 0xFF16A37A, Ui.dp(h, 12.0F)));
            row.addView(chip);
        }
        return row;
    }

    /**
     * Posts a library request and reports the result by toast. bodyKey chooses the kind, "book_id"
     * for a listed book or "title" for a typed one, and author is added only when non-empty. A 2xx
     * reply with a body shows the server's message and rebuilds the screen so the loans list
     * refreshes; anything else shows a generic retry message and leaves the screen as it is.
     */
    public static void request(Screen s, String bodyKey, String value, String author) {
        MainActivity h = s.a;
        try {
            // JSONObject.put throws JSONException for a null key; the catch around it means such a
            // failure sends nothing and shows nothing.
            JSONObject req = new JSONObject().put(bodyKey, value);
            if (author != null && !author.isEmpty()) {
                req.put("author", author);
            }
            Net.postJson("https://acme-tutorials.example/api/app/library/request", req, (status, json) -> {
                // Unlike failed(), any status from 200 to 299 counts as success here, and 401 or
                // 419 get the generic message rather than a sign-in prompt.
                if (status >= 200 && status < 300 && json != null) {
                    // optString gives "" when the reply has no message, so the toast can be empty
                    // while the rebuild still happens.
                    Toast.makeText(h, json.optString("message"), Toast.LENGTH_SHORT).show();
                    // Rebuilding reruns the library case, which fetches the list again and shows
                    // the new request among the caller's loans if the server returns it there.
                    s.rebuild();
                } else {
                    Toast.makeText(h, Ui.t(h,
                            "Could not send right now. Try again.", "अहिले पठाउन सकिएन। फेरि प्रयास गर्नुहोस्।"),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ignore) {}
    }

    /** Shows the privacy policy or the terms in a bottom sheet. */
    public static void sheet(MainActivity h, boolean privacy) {
        // The dialog is created first so the Done listener below can capture it for dismiss.
        BottomSheetDialog dialog = new BottomSheetDialog(h);
        // A NestedScrollView lets long content scroll inside the sheet while working with the
        // bottom sheet's drag handling.
        NestedScrollView scroll = new NestedScrollView(h, null);
        LinearLayout box = Ui.column(h);
        // The bottom padding is larger than the top so the Done button does not sit flush against
        // the sheet's lower edge.
        box.setPadding(Ui.dp(h, 20.0F), Ui.dp(h, 18.0F), Ui.dp(h, 20.0F),
                Ui.dp(h, 30.0F));
        String en;
        String ne;
        // Only the title pair is chosen here; the body choice below tests the same flag.
        if (privacy) {
            en = "Privacy policy";
            ne = "\u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e \u0928\u0940\u0924\u093f";
        } else {
            en = "Terms and Conditions of Use";
            ne = "\u092a\u094d\u0930\u092f\u094b\u0917\u0915\u093e \u0928\u093f\u092f\u092e \u0930 \u0938\u0930\u094d\u0924\u0939\u0930\u0942";
        }
        box.addView(Ui.text(h, Ui.t(h, en, ne), 21.0F, R.color.on_surface, 800));
        if (privacy) {
            // The privacy body is the same one build draws, with no request.
            privacyBody(h, box);
        } else {
            // tBody is added to box before the Done button, so a late reply fills tBody in place
            // and Done stays at the bottom.
            LinearLayout tBody = Ui.column(h);
            box.addView(tBody);
            // The user comes from h.me() here, where build uses s.activity.me(); with null the
            // teacher card is left out.
            termsBody(h, h.me(), tBody);
            // The sheet shares termsCache with the terms screen, so terms loaded in either place
            // skip the request in the other for the rest of the process.
            JSONObject cached = termsCache;
            if (cached != null) {
                drawTerms(h, cached, tBody);
            } else {
                Net.getJson("https://acme-tutorials.example/api/app/terms", (status, json) -> {
                    // As on the terms screen, anything but status 200 with a body counts as
                    // offline; the built-in terms stay and a note is added below them.
                    if (status != 200 || json == null) {
                        tBody.addView(Ui.empty(R.drawable.ic_wifi_off, h,
                                Ui.t(h,
                                        "You are offline right now. Read the full contract any time at www.acme-tutorials.example/terms.",
                                        "तपाईं अहिले इन्टरनेटबिना हुनुहुन्छ। पूरा सम्झौता www.acme-tutorials.example/terms मा कुनै पनि बेला पढ्नुहोस्।")));
                        return;
                    }
                    // Cached before drawing, so the next sheet or terms screen draws this copy at
                    // once.
                    termsCache = json;
                    drawTerms(h, json, tBody);
                });
            }
        }
        View done = Ui.button(h, Ui.t(h, "Done", "\u092d\u092f\u094b"), true);
        // Done only dismisses the dialog; a reply that arrives later still draws into the detached
        // tBody.
        done.setOnClickListener(new DialogDismissClick(dialog, 0));
        box.addView(done, Ui.mlp(h, 16));
        scroll.addView(box);
        // The scroll view is the dialog's whole content, so the title, body and Done button scroll
        // together.
        dialog.setContentView(scroll);
        // Opening fully expanded and skipping the collapsed state means the sheet shows at full
        // height, and a downward drag dismisses it instead of stopping halfway.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setSkipCollapsed(true);
        dialog.show();
    }

}
