/*
 * Builds one section of a home screen from a server JSON reply and appends it to a caller-supplied
 * LinearLayout. Each instance carries a selector, classId, plus the container, the
 * MainActivity and the HomeScreen. done() switches on the selector and builds the matching
 * section: library loans, teacher notices, link cards, upcoming exams, chapter self-tests, the
 * teacher weekly dashboard, or, by default, today's timetable. Every branch treats a non-200 code
 * or a null response as "nothing to show". Click handlers are built around the same HomeScreen, so
 * taps are routed back through it.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomeSectionResult implements Net.Result {
    /**
     * Chooses which branch of done() runs: 0 to 5 select a fixed section, and any other value
     * falls to the timetable branch.
     */
    public final int classId;
    /**
     * Parent layout that receives the section label and cards; done() only appends to it and never
     * clears it.
     */
    public final LinearLayout f$0;
    public final MainActivity f$1;
    public final HomeScreen f$2;

    /**
     * Takes the container first; the second constructor at the end takes the same three references
     * in a different order and fills the same fields.
     */
    public HomeSectionResult(LinearLayout linearLayout, MainActivity mainActivity, HomeScreen homeScreen, int classId) {
        this.classId = classId;
        this.f$0 = linearLayout;
        this.f$1 = mainActivity;
        this.f$2 = homeScreen;
    }

    @Override
    public final void done(int code, JSONObject response) {
        // Copies the fields into locals once, so every branch below reads the same four values.
        int kind = this.classId;
        LinearLayout linearLayout = this.f$0;
        HomeScreen homeScreen = this.f$2;
        MainActivity mainActivity = this.f$1;
        switch (kind) {
            case 0:
                // Loans come from the "mine" array; a failed call leaves the array null, so the
                // branch adds nothing.
                JSONArray loans = (code != 200 || response == null) ? null : response.optJSONArray("mine");
                if (loans != null) {
                    // A first pass counts active loans, so the "Library" label is added only when
                    // at least one card will follow it.
                    int activeCount = 0;
                    for (int index = 0; index < loans.length(); index++) {
                        String status = loans.optJSONObject(index).optString("status");
                        // Only "borrowed", "approved" and "requested" count as active; any other
                        // status, or an empty one, is skipped in both passes.
                        if ("borrowed".equals(status) || "approved".equals(status) || "requested".equals(status)) {
                            activeCount++;
                        }
                    }
                    if (activeCount != 0) {
                        linearLayout.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Library", "पुस्तकालय")), Ui.mlp(mainActivity, 18));
                        // The second pass repeats the same status filter and adds one tappable
                        // loan card per active loan, in server order.
                        for (int index = 0; index < loans.length(); index++) {
                            JSONObject loan = loans.optJSONObject(index);
                            String status = loan.optString("status");
                            if ("borrowed".equals(status) || "approved".equals(status) || "requested".equals(status)) {
                                View loanCard = Extras.loanCard(mainActivity, loan);
                                loanCard.setOnClickListener(new HomeScreenClick(homeScreen, 0));
                                linearLayout.addView(loanCard, Ui.mlp(mainActivity, 8));
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (code == 200 && response != null) {
                    // Reads "items" first and falls back to "notices" only when "items" is absent
                    // or not an array.
                    JSONArray notices = response.optJSONArray("items");
                    if (notices == null) {
                        notices = response.optJSONArray("notices");
                    }
                    if (notices == null || notices.length() == 0) {
                        return;
                    }
                    linearLayout.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "From your teachers", "शिक्षकबाट")), Ui.mlp(mainActivity, 18));
                    ViewGroup noticeCard = Ui.card(mainActivity);
                    // Shows at most two notices; a null entry still uses up one of the two slots.
                    for (int index = 0; index < Math.min(2, notices.length()); index++) {
                        JSONObject notice = notices.optJSONObject(index);
                        if (notice != null) {
                            // A divider is inserted only when the card already has a row, so
                            // dividers sit between rows and never above the first; the other list
                            // cards use the same rule.
                            if (noticeCard.getChildCount() > 0) {
                                noticeCard.addView(Ui.divider(mainActivity));
                            }
                            // The "text" key is used only when "body" is missing altogether; a
                            // JSON null body comes back from optString as the string "null", which
                            // the next check clears.
                            String body = notice.optString("body", notice.optString("text", ""));
                            if ("null".equals(body)) {
                                body = "";
                            }
                            // Html.fromHtml turns the markup into plain text,
                            // VirtualClass.mathText then rewrites it, and the regex strips any
                            // tags that remain before trimming.
                            String preview = VirtualClass.mathText(Html.fromHtml(body, 0).toString()).replaceAll("<[^>]+>", "").trim();
                            // Bodies longer than 90 characters are cut to 88 plus an ellipsis; for
                            // example, a 120-character preview becomes 89 characters.
                            if (preview.length() > 90) {
                                preview = preview.substring(0, 88) + "…";
                            }
                            // An empty preview is passed as null rather than as an empty subtitle.
                            noticeCard.addView(Ui.listRow(mainActivity, R.drawable.ic_campaign, -1535701, notice.optString("title"), preview.isEmpty() ? null : preview, null, new HomeScreenClick(homeScreen, 9)));
                        }
                    }
                    linearLayout.addView(noticeCard, Ui.mlp(mainActivity, 6));
                    return;
                }
                return;
            case 2:
                // Link cards come from "cards"; the card is built only when that array has at
                // least one entry.
                JSONArray cards = (code != 200 || response == null) ? null : response.optJSONArray("cards");
                if (cards == null || cards.length() == 0) {
                    return;
                }
                ViewGroup linkCard = Ui.card(mainActivity);
                // Checks at most the first six entries, and an entry skipped for a missing title
                // still counts toward the six.
                for (int index = 0; index < Math.min(6, cards.length()); index++) {
                    JSONObject item = cards.optJSONObject(index);
                    if (item != null && !item.optString("title").isEmpty()) {
                        if (linkCard.getChildCount() > 0) {
                            linkCard.addView(Ui.divider(mainActivity));
                        }
                        String open = item.optString("open");
                        // The initial colour is kept when "color" cannot be parsed; a missing
                        // "color" key is parsed from the "#3D7BD9" fallback instead.
                        int color = -12747815;
                        try {
                            color = Color.parseColor(item.optString("color", "#3D7BD9"));
                        } catch (Exception e) {
                            // keep the default colour when the server sends an invalid one
                        }
                        String sub = item.optString("sub");
                        String icon = item.optString("icon");
                        int iconRes;
                        // Maps the server's icon keyword to a drawable; some keywords share one
                        // icon, and an unknown or empty keyword falls back to ic_info.
                        switch (icon) {
                            case "verified":
                                iconRes = R.drawable.ic_verified;
                                break;
                            case "notice":
                                iconRes = R.drawable.ic_campaign;
                                break;
                            case "person":
                                iconRes = R.drawable.ic_person;
                                break;
                            case "calendar":
                            case "event":
                                iconRes = R.drawable.ic_event;
                                break;
                            case "book":
                                iconRes = R.drawable.ic_book;
                                break;
                            case "chat":
                                iconRes = R.drawable.ic_chat;
                                break;
                            case "exam":
                            case "quiz":
                                iconRes = R.drawable.ic_quiz;
                                break;
                            case "star":
                                iconRes = R.drawable.ic_star;
                                break;
                            case "class":
                            case "video":
                                iconRes = R.drawable.ic_school;
                                break;
                            default:
                                iconRes = R.drawable.ic_info;
                                break;
                        }
                        // A subtitle that is empty or the literal "null" is passed as null, and a
                        // card with no "open" value gets no click handler.
                        linkCard.addView(Ui.listRow(mainActivity, iconRes, color, item.optString("title"), (sub.isEmpty() || "null".equals(sub)) ? null : sub, null, open.isEmpty() ? null : new DashboardItemClick(homeScreen, open, 1)));
                    }
                }
                // The card is attached only if at least one titled entry produced a row, so a list
                // of untitled entries adds nothing.
                if (linkCard.getChildCount() > 0) {
                    linearLayout.addView(linkCard, Ui.mlp(mainActivity, 12));
                    return;
                }
                return;
            case 3:
                if (code == 200 && response != null) {
                    JSONArray upcoming = response.optJSONArray("upcoming");
                    // Unlike the other branches, a successful reply always adds the label and
                    // card, and an empty list shows a placeholder row instead.
                    linearLayout.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Upcoming exams", "आउँदा परीक्षा")), Ui.mlp(mainActivity, 18));
                    ViewGroup examCard = Ui.card(mainActivity);
                    if (upcoming == null || upcoming.length() == 0) {
                        examCard.addView(Ui.listRow(mainActivity, R.drawable.ic_quiz, -7447594, Ui.t(mainActivity, "No exams right now", "अहिले परीक्षा छैन"), Ui.t(mainActivity, "New tests from your teachers show up in My Exams", "शिक्षकका नयाँ टेस्ट My Exams मा देखिन्छन्"), null, new HomeScreenClick(homeScreen, 12)));
                    } else {
                        // At most three exams are listed.
                        for (int index = 0; index < Math.min(3, upcoming.length()); index++) {
                            JSONObject exam = upcoming.optJSONObject(index);
                            if (exam != null) {
                                if (examCard.getChildCount() > 0) {
                                    examCard.addView(Ui.divider(mainActivity));
                                }
                                // Only the status "open" adds the prefix and the alternate tint;
                                // any other status shows just the subject.
                                boolean isOpen = "open".equals(exam.optString("status"));
                                String subtitle = new StringBuilder().append(isOpen ? Ui.t(mainActivity, "Open now · ", "अहिले खुला · ") : "").append(exam.optString("subject")).toString();
                                examCard.addView(Ui.listRow(mainActivity, R.drawable.ic_quiz, isOpen ? -2991298 : -7447594, exam.optString("title"), subtitle, null, new HomeScreenClick(homeScreen, 13)));
                            }
                        }
                    }
                    linearLayout.addView(examCard, Ui.mlp(mainActivity, 6));
                    return;
                }
                return;
            case 4:
                // Self-test results come from "items" and need at least one entry to show the
                // section.
                JSONArray selfTests = (code != 200 || response == null) ? null : response.optJSONArray("items");
                if (selfTests == null || selfTests.length() == 0) {
                    return;
                }
                linearLayout.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Chapter self-tests", "पाठका Self-test")), Ui.mlp(mainActivity, 18));
                ViewGroup selfTestCard = Ui.card(mainActivity);
                for (int index = 0; index < Math.min(3, selfTests.length()); index++) {
                    JSONObject test = selfTests.optJSONObject(index);
                    if (test != null) {
                        if (selfTestCard.getChildCount() > 0) {
                            selfTestCard.addView(Ui.divider(mainActivity));
                        }
                        // The total is clamped to at least 1, so a missing or zero total cannot
                        // divide by zero; a score of 0 over a total of 0 gives 0%.
                        int total = Math.max(1, test.optInt("total"));
                        // Rounds the score as a float percentage; for example, 7 out of 9 gives
                        // 77.8, which rounds to 78.
                        int percent = Math.round((test.optInt("score") * 100.0f) / total);
                        MarkText percentText = Ui.text(mainActivity, percent + "%", 14.0f, R.color.on_surface, 800);
                        // Picks one of three tints: 80% and above, 50% to 79%, or below 50%, so
                        // 78% gets the middle one. The subtitle joins subject and date with
                        // whatever Ui.trend returns for the test.
                        selfTestCard.addView(Ui.listRow(mainActivity, R.drawable.ic_quiz, percent >= 80 ? -15293574 : percent >= 50 ? -1535701 : -2991298, test.optString("chapter"), test.optString("subject") + " · " + test.optString("date") + Ui.trend(mainActivity, test), percentText, new HomeScreenClickListener(homeScreen, 16)));
                    }
                }
                linearLayout.addView(selfTestCard, Ui.mlp(mainActivity, 6));
                return;
            case 5:
                if (code == 200 && response != null) {
                    // Defaults to true, so the tip banner appears only when the server explicitly
                    // sends false.
                    boolean tipPostedToday = response.optBoolean("tip_posted_today", true);
                    if (!tipPostedToday) {
                        LinearLayout tipRow = Ui.row(mainActivity);
                        // Gravity 16 is Gravity.CENTER_VERTICAL, which centres the icon and the
                        // text column vertically in the row.
                        tipRow.setGravity(Gravity.CENTER_VERTICAL);
                        tipRow.setBackground(Ui.gradient(new int[]{-542925, -1535701}, Ui.dp(mainActivity, 20.0f), GradientDrawable.Orientation.LEFT_RIGHT));
                        int dp = Ui.dp(mainActivity, 16.0f);
                        tipRow.setPadding(dp, dp, dp, dp);
                        ImageView imageView = new ImageView(mainActivity);
                        imageView.setImageResource(R.drawable.ic_spark);
                        imageView.setImageTintList(ColorStateList.valueOf(-15061688));
                        tipRow.addView(imageView, new LinearLayout.LayoutParams(Ui.dp(mainActivity, 28.0f), Ui.dp(mainActivity, 28.0f)));
                        ViewGroup column = Ui.column(mainActivity);
                        MarkText title = Ui.textC(mainActivity, Ui.t(mainActivity, "Post today's study tip", "आजको पढाइ टिप पठाउनुहोस्"), 16.0f, -15457990, 800);
                        column.addView(title);
                        column.addView(Ui.textC(mainActivity, Ui.t(mainActivity, "One line on how to study at home. It goes to your class Discussion.", "घरमा कसरी पढ्ने, एक लाइन। कक्षाको छलफलमा जान्छ।"), 12.5f, -13945520, 600));
                        // A width of 0 with weight 1 and a height of WRAP_CONTENT lets the text
                        // column fill the space left after the icon.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                        layoutParams.leftMargin = Ui.dp(mainActivity, 12.0f);
                        tipRow.addView(column, layoutParams);
                        tipRow.setOnClickListener(new HomeScreenClickListener(homeScreen, 17));
                        tipRow.setOnTouchListener(new PressFeedbackTouch(0));
                        linearLayout.addView(tipRow, Ui.mlp(mainActivity, 12));
                    }
                    // All four chart series are read up front; each is drawn below only if it is
                    // present and long enough.
                    JSONArray attendanceByDay = response.optJSONArray("attendance_by_day");
                    JSONArray studyByDay = response.optJSONArray("study_by_day");
                    JSONArray testTrend = response.optJSONArray("test_trend");
                    JSONArray weekTests = response.optJSONArray("week_tests");
                    if (weekTests != null && weekTests.length() != 0) {
                        // This card is built with homeScreen.c as its context, while the rest of
                        // the branch uses mainActivity.
                        MainActivity host = homeScreen.c;
                        LinearLayout weekTestCard = Ui.card(host);
                        int padding = Ui.dp(host, 16.0f);
                        weekTestCard.setPadding(padding, padding, padding, padding);
                        // A first pass counts batches whose "has_test" is false or missing, so the
                        // heading and background can show the total before any rows are added.
                        int missing = 0;
                        for (int index = 0; index < weekTests.length(); index++) {
                            JSONObject batch = weekTests.optJSONObject(index);
                            if (batch != null && !batch.optBoolean("has_test")) {
                                missing++;
                            }
                        }
                        if (missing > 0) {
                            // The card gets a rounded background only when a batch is missing a
                            // test, with one colour for night mode and another otherwise.
                            weekTestCard.setBackground(Ui.rounded(Ui.night(host) ? 869423934 : -4118, Ui.dp(host, 20.0f)));
                        }
                        weekTestCard.addView(Ui.text(host, missing > 0 ? Ui.t(host, "Weekly test: " + missing + " batch(es) need a test", "साप्ताहिक टेस्ट: " + missing + " ब्याचमा टेस्ट चाहियो") : Ui.t(host, "Weekly tests are set ✓", "यो हप्ताका टेस्ट तय भए ✓"), 16.0f, R.color.on_surface, 800));
                        weekTestCard.addView(Ui.text(host, Ui.t(host, "One test every week for each batch. Request it early so students know the date in advance.", "हरेक ब्याचमा हरेक हप्ता एउटा टेस्ट। विद्यार्थीले मिति अघि नै थाहा पाउन चाँडै माग्नुहोस्।"), 12.5f, R.color.on_surface_muted, 600), Ui.mlp(host, 4));
                        for (int index = 0; index < weekTests.length(); index++) {
                            JSONObject batch = weekTests.optJSONObject(index);
                            if (batch != null) {
                                boolean hasTest = batch.optBoolean("has_test");
                                String nextTestAt = batch.optString("next_test_at");
                                String lastTestAt = batch.optString("last_test_at");
                                String subtitle;
                                if (hasTest) {
                                    // A batch with a test shows its next test time through
                                    // Ui.when, or a "this week" text when "next_test_at" is empty
                                    // or "null".
                                    subtitle = new StringBuilder().append(Ui.t(host, "Next test ", "अर्को टेस्ट ")).append((!nextTestAt.isEmpty() && !"null".equals(nextTestAt)) ? Ui.when(nextTestAt) : Ui.t(host, "this week", "यो हप्ता")).toString();
                                } else {
                                    // A batch without a test adds its last test time only when
                                    // "last_test_at" holds a real value.
                                    subtitle = new StringBuilder().append(Ui.t(host, "No test this week yet", "यो हप्ता टेस्ट छैन")).append((!lastTestAt.isEmpty() && !"null".equals(lastTestAt)) ? Ui.t(host, " · last ", " · पछिल्लो ") + Ui.when(lastTestAt) : "").toString();
                                }
                                MarkText badge = Ui.textC(host, hasTest ? "✓" : Ui.t(host, "Request", "माग्नुहोस्"), 13.0f, hasTest ? -15293574 : -2991298, 800);
                                // Only batches without a test get the "Request" badge and a click
                                // handler; rows for scheduled batches are passed a null handler.
                                weekTestCard.addView(Ui.listRow(host, R.drawable.ic_assignment, hasTest ? -15293574 : -2991298, batch.optString("batch"), subtitle, badge, hasTest ? null : new HomeScreenClickListener(homeScreen, 18)), Ui.mlp(host, 6));
                            }
                        }
                        linearLayout.addView(weekTestCard, Ui.mlp(host, 12));
                    }
                    // This label is added on every successful reply, even when none of the week
                    // blocks below appear.
                    linearLayout.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Your classes this week", "यो हप्ता तपाईंका कक्षा")), Ui.mlp(mainActivity, 18));
                    JSONObject summary = response.optJSONObject("week_summary");
                    if (summary != null) {
                        // Each entry is a four-slot array of label, percentage, optional colour
                        // and optional caption, and nulls fill the unused slots; Ui.donutTrio
                        // receives the whole list.
                        ArrayList donuts = new ArrayList();
                        // Uses has() rather than optInt alone, so a missing key adds no donut,
                        // while a key present with 0 still shows 0%.
                        if (summary.has("attendance_pct")) {
                            donuts.add(new Object[]{Ui.t(mainActivity, "Attendance", "हाजिरी"), Integer.valueOf(summary.optInt("attendance_pct")), null, Ui.t(mainActivity, "present", "उपस्थित")});
                        }
                        if (summary.has("test_avg_pct")) {
                            donuts.add(new Object[]{Ui.t(mainActivity, "Class test average", "टेस्ट औसत"), Integer.valueOf(summary.optInt("test_avg_pct")), null, null});
                        }
                        int checked = summary.optInt("checked");
                        int toCheck = summary.optInt("to_check");
                        // Checked share is checked divided by checked plus to-check; for example,
                        // 30 checked and 10 left gives 75%, captioned with the 10 left.
                        int answers = checked + toCheck;
                        if (answers > 0) {
                            donuts.add(new Object[]{Ui.t(mainActivity, "Answers checked", "जाँचिएको"), Integer.valueOf(Math.round((checked * 100.0f) / answers)), Integer.valueOf(-12747815), UiShortcuts.m(mainActivity, " left", " बाँकी", UiShortcuts.m(toCheck))});
                        } else if (summary.optInt("plans_total") > 0) {
                            donuts.add(new Object[]{Ui.t(mainActivity, "Plans done", "योजना पूरा"), Math.round((summary.optInt("plans_done") * 100.0f) / summary.optInt("plans_total")), -7447594, null});
                        }
                        // The glance block is added only if at least one donut was collected.
                        if (!donuts.isEmpty()) {
                            linearLayout.addView(Ui.donutTrio(mainActivity, Ui.t(mainActivity, "This week at a glance", "यो हप्ता एक नजरमा"), Ui.t(mainActivity, "Only your own batches", "तपाईंकै ब्याच मात्र"), donuts), Ui.mlp(mainActivity, 8));
                        }
                    }
                    if (attendanceByDay != null && attendanceByDay.length() > 0) {
                        // Ui.series returns the values for "present_pct" and is passed the labels
                        // array, sized to match the input, alongside them.
                        String[] labels = new String[attendanceByDay.length()];
                        float[] values = Ui.series(attendanceByDay, "present_pct", labels);
                        float sum = 0.0f;
                        int days = 0;
                        for (float value : values) {
                            // Days at 0% are left out of the average; for example, 90, 0 and 80
                            // give 170 over 2 days, which is 85.
                            if (value > 0.0f) {
                                sum += value;
                                days++;
                            }
                        }
                        // When every day is 0, days stays 0, so no subtitle is passed and the
                        // division is skipped.
                        linearLayout.addView(Ui.chartCard(mainActivity, Ui.t(mainActivity, "Attendance, day by day", "हाजिरी, दिनदिनै"), days != 0 ? UiShortcuts.m(mainActivity, "present", "उपस्थित", new StringBuilder().append(Ui.t(mainActivity, "Average ", "औसत ")).append(Math.round(sum / days)).append("% ")) : null, new ChartView(mainActivity, 2, values, new int[]{-15293574}, labels, 100.0f)), Ui.mlp(mainActivity, 8));
                    }
                    // A trend needs at least two points, because it compares the last test with
                    // the first.
                    if (testTrend != null && testTrend.length() > 1) {
                        String[] labels = new String[testTrend.length()];
                        float[] values = Ui.series(testTrend, "avg", labels);
                        // Change is the last average minus the first, rounded; for example, 62
                        // then 70 shows "▲ 8", and 70 then 65 shows "▼ 5".
                        int change = Math.round(values[values.length - 1] - values[0]);
                        linearLayout.addView(Ui.chartCard(mainActivity, Ui.t(mainActivity, "Test average, last tests", "पछिल्ला टेस्टको औसत"), UiShortcuts.m(mainActivity, " points since the first", " अंक, पहिलोदेखि", new StringBuilder().append(change >= 0 ? "▲ " : "▼ ").append(Math.abs(change))), new ChartView(mainActivity, 3, values, new int[]{Ui.accent(mainActivity)}, labels, 100.0f)), Ui.mlp(mainActivity, 10));
                    }
                    if (studyByDay != null && studyByDay.length() > 0) {
                        String[] labels = new String[studyByDay.length()];
                        float[] values = Ui.series(studyByDay, "minutes", labels);
                        // The chart ceiling starts at 30 and rises to the largest day, so a quiet
                        // week still draws against a scale of 30.
                        float max = 30.0f;
                        int totalMinutes = 0;
                        for (float minutes : values) {
                            max = Math.max(max, minutes);
                            // Each day's minutes are cut to a whole number before adding; for
                            // example, 12.7 and 40 give a total of 52.
                            totalMinutes += (int) minutes;
                        }
                        linearLayout.addView(Ui.chartCard(mainActivity, Ui.t(mainActivity, "Study time in the app", "एपमा पढाइ समय"), UiShortcuts.m(mainActivity, " minutes by your students this week", " मिनेट, यो हप्ता तपाईंका विद्यार्थीले", UiShortcuts.m(totalMinutes)), new ChartView(mainActivity, 2, values, new int[]{-12747815}, labels, max)), Ui.mlp(mainActivity, 10));
                    }
                    JSONArray needsAttention = response.optJSONArray("needs_attention");
                    if (needsAttention != null && needsAttention.length() > 0) {
                        // The helper is given the label and the container, and it returns the
                        // ViewGroup that receives the rows and is then added to the container.
                        ViewGroup attentionCard = UiShortcuts.m(mainActivity, 18, linearLayout, Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Needs a word from you", "तपाईंको ध्यान चाहिने")), mainActivity);
                        // At most six students are listed, and each row's handler is given that
                        // student's "id".
                        for (int index = 0; index < Math.min(6, needsAttention.length()); index++) {
                            JSONObject student = needsAttention.optJSONObject(index);
                            if (student != null) {
                                if (attentionCard.getChildCount() > 0) {
                                    attentionCard.addView(Ui.divider(mainActivity));
                                }
                                String studentId = student.optString("id");
                                attentionCard.addView(Ui.listRow(mainActivity, R.drawable.ic_flag, -2991298, student.optString("name"), student.optString("reason"), null, new DashboardItemClick(homeScreen, studentId, 2)));
                            }
                        }
                        linearLayout.addView(attentionCard, Ui.mlp(mainActivity, 8));
                    }
                    JSONArray stars = response.optJSONArray("stars");
                    if (stars != null && stars.length() > 0) {
                        ViewGroup starCard = UiShortcuts.m(mainActivity, 18, linearLayout, Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Stars of the week", "हप्ताका तारा")), mainActivity);
                        // The medal is picked by loop position, and the loop stops at three, so
                        // the index never passes the end of this array.
                        String[] medals = {"🥇", "🥈", "🥉"};
                        for (int index = 0; index < Math.min(3, stars.length()); index++) {
                            JSONObject star = stars.optJSONObject(index);
                            // A null entry is skipped but still uses up its medal position.
                            if (star != null) {
                                if (starCard.getChildCount() > 0) {
                                    starCard.addView(Ui.divider(mainActivity));
                                }
                                String studentId = star.optString("id");
                                MarkText medal = Ui.textC(mainActivity, medals[index], 22.0f, -16777216, 700);
                                starCard.addView(Ui.listRow(mainActivity, R.drawable.ic_star, -1531113, star.optString("name"), star.optInt("study_min_week") + Ui.t(mainActivity, " min of study this week", " मिनेट पढाइ, यो हप्ता"), medal, new DashboardItemClick(homeScreen, studentId, 3)));
                            }
                        }
                        linearLayout.addView(starCard, Ui.mlp(mainActivity, 8));
                    }
                    JSONArray recentSelfTests = response.optJSONArray("recent_self_tests");
                    if (recentSelfTests != null && recentSelfTests.length() > 0) {
                        ViewGroup studentTestCard = UiShortcuts.m(mainActivity, 18, linearLayout, Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Self-tests by your students", "विद्यार्थीले आफैं दिएका टेस्ट")), mainActivity);
                        for (int index = 0; index < Math.min(6, recentSelfTests.length()); index++) {
                            JSONObject result = recentSelfTests.optJSONObject(index);
                            if (result != null) {
                                if (studentTestCard.getChildCount() > 0) {
                                    studentTestCard.addView(Ui.divider(mainActivity));
                                }
                                String studentId = result.optString("id");
                                int percent = result.optInt("percent");
                                // These thresholds are 75 and 50, unlike the 80 and 50 used for
                                // chapter self-tests.
                                int color = percent >= 75 ? -15293574 : percent >= 50 ? -1535701 : -2991298;
                                // The percentage uses a fixed text colour over a rounded
                                // background in the row's tint, so badge and icon match.
                                MarkText percentText = Ui.textC(mainActivity, percent + "%", 14.0f, -1, 800);
                                percentText.setBackground(Ui.rounded(color, Ui.dp(mainActivity, 12.0f)));
                                percentText.setPadding(Ui.dp(mainActivity, 10.0f), Ui.dp(mainActivity, 4.0f), Ui.dp(mainActivity, 10.0f), Ui.dp(mainActivity, 4.0f));
                                String chapter = result.optString("chapter");
                                StringBuilder subtitle = new StringBuilder();
                                // A missing or "null" chapter falls back to a generic "Self-test"
                                // label.
                                if ("null".equals(chapter) || chapter.isEmpty()) {
                                    chapter = Ui.t(mainActivity, "Self-test", "आफ्नै टेस्ट");
                                }
                                subtitle.append(chapter).append(" · ");
                                String date = result.optString("date");
                                // Only values of 10 or more characters are reformatted; shorter
                                // values are shown unchanged.
                                if (date != null && date.length() >= 10) {
                                    String today = Ui.day(0);
                                    String yesterday = Ui.day(-1);
                                    // Matches by prefix against Ui.day(0) and Ui.day(-1), so any
                                    // time part after the date is ignored.
                                    if (date.startsWith(today)) {
                                        date = "Today";
                                    } else if (date.startsWith(yesterday)) {
                                        date = "Yesterday";
                                    } else {
                                        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                                        try {
                                            // Reads the day from characters 8 to 10 and the month
                                            // from 5 to 7; for example, day "07" and month "03"
                                            // become "7 Mar".
                                            date = Integer.parseInt(date.substring(8, 10)) + " " + months[Integer.parseInt(date.substring(5, 7)) - 1];
                                        } catch (Exception e) {
                                            // A non-numeric part or a month outside 1 to 12
                                            // throws, and the display falls back to the first ten
                                            // characters.
                                            date = date.substring(0, 10);
                                        }
                                    }
                                } else if (date == null) {
                                    date = "";
                                }
                                subtitle.append(date);
                                studentTestCard.addView(Ui.listRow(mainActivity, R.drawable.ic_quiz, color, result.optString("name"), subtitle.toString(), percentText, new DashboardItemClick(homeScreen, studentId, 4)));
                            }
                        }
                        linearLayout.addView(studentTestCard, Ui.mlp(mainActivity, 8));
                        return;
                    }
                    return;
                }
                return;
            default:
                if (code == 200 && response != null) {
                    // Calendar.DAY_OF_WEEK is 1-based starting on Sunday; the routine uses 0-based weekdays
                    int weekday = Calendar.getInstance().get(7) - 1;
                    JSONArray days = response.optJSONArray("days");
                    JSONArray periods = null;
                    // Walks every day without stopping, so if two entries share today's weekday,
                    // the later one's periods are used.
                    for (int index = 0; days != null && index < days.length(); index++) {
                        JSONObject day = days.optJSONObject(index);
                        if (day != null && day.optInt("weekday", -1) == weekday) {
                            periods = day.optJSONArray("periods");
                        }
                    }
                    linearLayout.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Today's classes", "आजका कक्षा")), Ui.mlp(mainActivity, 6));
                    ViewGroup todayCard = Ui.card(mainActivity);
                    // With no matching day or no periods, the card shows a single "No classes
                    // today" row.
                    if (periods == null || periods.length() == 0) {
                        todayCard.addView(Ui.listRow(mainActivity, R.drawable.ic_calendar, -8747367, Ui.t(mainActivity, "No classes today", "आज कक्षा छैन"), Ui.t(mainActivity, "Your routine has nothing for today.", "आजको तालिकामा केही छैन।"), null, new HomeScreenClickListener(homeScreen, 19)));
                    } else {
                        Calendar instance = Calendar.getInstance();
                        // Uses Calendar.HOUR_OF_DAY and MINUTE formatted as zero-padded "HH:mm",
                        // so string comparison orders times correctly as long as "start" and "end"
                        // use the same padded 24-hour form.
                        String now = String.format(Locale.US, "%02d:%02d", Integer.valueOf(instance.get(11)), Integer.valueOf(instance.get(12)));
                        for (int index = 0; index < periods.length(); index++) {
                            JSONObject period = periods.optJSONObject(index);
                            if (period != null) {
                                if (todayCard.getChildCount() > 0) {
                                    todayCard.addView(Ui.divider(mainActivity));
                                }
                                String start = period.optString("start");
                                String end = period.optString("end");
                                // A period is running when now is at or after its start and before
                                // its end; for example, now "09:30" with "09:00" to "10:00" is
                                // running.
                                boolean running = !start.isEmpty() && !end.isEmpty() && now.compareTo(start) >= 0 && now.compareTo(end) < 0;
                                // A period is finished once now reaches its end; an empty end
                                // never counts as finished, and a period with neither state gets
                                // no badge.
                                boolean finished = !end.isEmpty() && now.compareTo(end) >= 0;
                                String subject = period.optString("subject");
                                String group = period.optString("group");
                                String room = period.optString("room");
                                // Details always begin with the start and end, even if either one
                                // is empty, and then add group and room only when they hold real
                                // values.
                                StringBuilder details = new StringBuilder(start + " – " + end);
                                if (!group.isEmpty() && !"null".equals(group)) {
                                    details.append(" · ").append(group);
                                }
                                if (!room.isEmpty() && !"null".equals(room)) {
                                    details.append(" · ").append(room);
                                }
                                MarkText badge;
                                if (running) {
                                    badge = Ui.textC(mainActivity, Ui.t(mainActivity, "Now", "अहिले"), 12.0f, -1, 800);
                                    badge.setBackground(Ui.rounded(-15293574, Ui.dp(mainActivity, 10.0f)));
                                    badge.setPadding(Ui.dp(mainActivity, 9.0f), Ui.dp(mainActivity, 3.0f), Ui.dp(mainActivity, 9.0f), Ui.dp(mainActivity, 3.0f));
                                } else {
                                    badge = finished ? Ui.textC(mainActivity, "✓", 15.0f, -8747367, 800) : null;
                                }
                                // The tint and handler depend on state: running, finished or
                                // upcoming each get a tint, and only the running row gets the
                                // handler that differs from the rest.
                                todayCard.addView(Ui.listRow(mainActivity, R.drawable.ic_event, running ? -15293574 : finished ? -8747367 : Ui.accent(mainActivity), ("null".equals(subject) || subject.isEmpty()) ? Ui.t(mainActivity, "Class", "कक्षा") : subject, details.toString(), badge, running ? new HomeScreenClickListener(homeScreen, 20) : new HomeScreenClickListener(homeScreen, 21)));
                                if (running) {
                                    // The hint row is added directly under the running period,
                                    // before the next divider.
                                    todayCard.addView(Ui.text(mainActivity, Ui.t(mainActivity, "   Tap the class running now to take attendance", "   अहिले चलिरहेको कक्षा थिचेर हाजिरी लिनुहोस्"), 12.0f, R.color.on_surface_muted, 600));
                                }
                            }
                        }
                    }
                    linearLayout.addView(todayCard, Ui.mlp(mainActivity, 8));
                    return;
                }
                return;
        }
    }

    /**
     * Takes the activity first; it fills the same fields as the first constructor, so both forms
     * behave the same in done().
     */
    public HomeSectionResult(MainActivity mainActivity, HomeScreen homeScreen, LinearLayout linearLayout, int classId) {
        this.classId = classId;
        this.f$1 = mainActivity;
        this.f$2 = homeScreen;
        this.f$0 = linearLayout;
    }
}
