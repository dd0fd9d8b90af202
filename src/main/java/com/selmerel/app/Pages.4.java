/*
 * Builds a student progress screen from one JSON progress object by appending cards to a given
 * LinearLayout, and formats durations as clock text. The cards are added in a fixed order: work
 * done, weekly work, test scores, attendance, fee payments and admission, followed by a link to
 * the full page. Cards whose key is absent from the JSON are skipped. One shared `open` callback
 * is passed to every tap handler, so each card opens the same external progress URL with a
 * different `#section` anchor. The role read from `a.me()` decides whether that URL may be opened
 * without a student and whether the pay-fees row appears.
 */
package com.selmerel.app;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import com.thefeenclasses.app.R;
import java.util.Locale;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Pages {

    public static void fillProgress(Screen s, LinearLayout root, JSONObject progress) {
        MainActivity c = s.c;
        JSONObject stu = progress.optJSONObject("student");
        // With no student object the link ends in a bare slash. `open` refuses to use it for
        // staff, but student and parent roles still open it.
        String progressLink = "https://school.example/progress/" + (stu != null ? Integer.valueOf(stu.optInt("id")) : "");
        MainActivity a = s.a;
        JSONObject me = a.me();
        String mode = me == null ? "" : me.optString("role");
        // The role is read once, and the lambda below captures this result, so a later role change
        // does not affect tapping.
        boolean ownPage = "student".equals(mode) || "parent".equals(mode);
        // Opens the web progress page at the given section; staff need a student to open it.
        Consumer<String> open = section -> {
            // When staff have no student selected, a tap does nothing rather than opening a link
            // with no student id.
            if (!ownPage && stu == null) {
                return;
            }
            c.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(section.isEmpty() ? progressLink : progressLink + "#" + section)));
        };
        if (stu != null && !stu.optString("name").isEmpty()) {
            root.addView(Ui.text(c, stu.optString("name"), 15.0F, R.color.on_surface_muted, 600), Ui.mlp(c, 12));
        }
        LinearLayout done = new LinearLayout(c);
        // Both donuts get an equal weight of 1 and width 0, so they split the row in half; only
        // the second gets a left gap.
        done.addView(workDonut(c, progress.optJSONObject("homework"), Ui.t(c, "Homework", "गृहकार्य"), "hw", open), new LinearLayout.LayoutParams(0, -2, 1.0F));
        LinearLayout.LayoutParams second = new LinearLayout.LayoutParams(0, -2, 1.0F);
        second.leftMargin = Ui.dp(c, 12.0F);
        done.addView(workDonut(c, progress.optJSONObject("assignments"), Ui.t(c, "Assignments", "असाइनमेन्ट"), "as", open), second);
        root.addView(done, Ui.mlp(c, 14));
        LinearLayout legend = Ui.row(c);
        legend.setGravity(17);
        String[] names = {Ui.t(c, "On time", "समयमै"), Ui.t(c, "Late", "ढिलो"), Ui.t(c, "Missing", "नगरेको"), Ui.t(c, "Pending", "बाँकी")};
        // These colour values are reused in the same order by the attendance and payment donuts,
        // dots and rows, so this legend explains all of them.
        int[] colors = {-15293574, -1535701, -2991298, -7429958};
        for (int i = 0; i < 4; i++) {
            legend.addView(dot(colors[i], c, names[i]));
        }
        root.addView(legend, Ui.mlp(c, 10));
        JSONArray weekly = progress.optJSONArray("weekly");
        if (weekly != null && weekly.length() > 0) {
            float[] done2 = new float[weekly.length()];
            String[] v = new String[weekly.length()];
            for (int i2 = 0; i2 < weekly.length(); i2++) {
                JSONObject w = weekly.optJSONObject(i2);
                int total = w.optInt("total");
                // The done share is turned into a percentage, and a week with zero total gives 0
                // instead of dividing by zero. For example, done 3 of total 4 gives 75.
                done2[i2] = total > 0 ? w.optInt("done") * 100.0F / total : 0.0F;
                String ws = w.optString("week_start");
                // A value in yyyy-MM-dd form is relabelled dd/MM using fixed character positions.
                // Anything shorter than ten characters gets an empty label.
                v[i2] = ws.length() >= 10 ? ws.substring(8, 10) + "/" + ws.substring(5, 7) : "";
            }
            LinearLayout l = chartCard(c, Ui.t(c, "Work finished each week", "हरेक हप्ता सकिएको काम"), Ui.t(c, "% of homework and assignments done", "गृहकार्य र असाइनमेन्ट सकिएको %"));
            ChartView chartView = new ChartView(c, 2, done2, new int[]{Ui.accent(c)}, v, 100.0F);
            // Tapping any bar ignores which week was hit and opens the weekly section.
            chartView.tap = (i, label) -> open.accept("weekly");
            l.addView(chartView, new LinearLayout.LayoutParams(-1, Ui.dp(c, 150.0F)));
            root.addView(l, Ui.mlp(c, 14));
        }
        JSONObject tests2 = progress.optJSONObject("tests");
        JSONArray series2 = tests2 != null ? tests2.optJSONArray("series") : null;
        // The subtitle shows the rounded average only when a non-empty series exists. Otherwise it
        // says there are no tests yet, even if an average is present.
        LinearLayout l2 = chartCard(c, Ui.t(c, "Test scores", "टेस्ट अंक"), (tests2 == null || series2 == null || series2.length() <= 0) ? Ui.t(c, "No tests yet", "अहिलेसम्म टेस्ट छैन") : Ui.t(c, "Average ", "औसत ") + Math.round(tests2.optDouble("average", 0.0d)) + "%");
        if (series2 != null && series2.length() > 0) {
            float[] v2 = new float[series2.length()];
            String[] lb = new String[series2.length()];
            for (int i3 = 0; i3 < series2.length(); i3++) {
                JSONObject x = series2.optJSONObject(i3);
                v2[i3] = (float) x.optDouble("percent", 0.0d);
                String d = x.optString("date");
                lb[i3] = d.length() >= 10 ? d.substring(8, 10) + "/" + d.substring(5, 7) : "";
            }
            ChartView cv = new ChartView(c, 3, v2, new int[]{-12747815}, lb, 100.0F);
            MarkText hint = Ui.text(c, Ui.t(c, "Tap a point to see the test", "टेस्ट हेर्न बिन्दु थिच्नुहोस्"), 12.0F, R.color.on_surface_muted, 400);
            // A tap on a chart point writes that test's title, score and rounded percent into the
            // hint line below the chart instead of opening the web page.
            cv.tap = (i, label) -> {
                JSONObject x = series2.optJSONObject(i);
                if (x == null) {
                    return;
                }
                hint.setText(x.optString("title") + "  " + x.optInt("obtained") + "/" + x.optInt("max") + "  (" + Math.round(x.optDouble("percent", 0.0)) + "%)");
            };
            l2.addView(cv, new LinearLayout.LayoutParams(-1, Ui.dp(c, 170.0F)));
            l2.addView(hint, Ui.mlp(c, 6));
            // `tests2` cannot be null here, because `series2` was only read from a non-null
            // `tests2`.
            if (tests2.optInt("missed") > 0) {
                l2.addView(Ui.text(c, tests2.optInt("missed") + Ui.t(c, " test(s) missed", " टेस्ट छुटेको"), 12.5F, R.color.danger, 600), Ui.mlp(c, 4));
            }
        }
        // The whole test card opens the tests section, including when it shows "No tests yet".
        l2.setOnClickListener(view -> open.accept("tests"));
        root.addView(l2, Ui.mlp(c, 14));
        JSONObject attendance = progress.optJSONObject("attendance");
        if (attendance != null) {
            int present = attendance.optInt("present");
            int absent = attendance.optInt("absent");
            int late = attendance.optInt("late");
            // Late days count as attended in the subtitle. For example, present 18, late 2 and
            // absent 5 give (18+2)*100/25 = 80%.
            int total2 = present + absent + late;
            LinearLayout l3 = chartCard(c, Ui.t(c, "Attendance", "हाजिरी"), total2 > 0 ? Math.round((present + late) * 100.0F / total2) + Ui.t(c, "% present", "% उपस्थित") : Ui.t(c, "No days marked yet", "अहिलेसम्म हाजिरी छैन"));
            LinearLayout both = new LinearLayout(c);
            both.setGravity(16);
            // Slice order is present, late, absent, matching the colour order and the count dots
            // below.
            ChartView donut = new ChartView(c, 1, new float[]{(float) present, (float) late, (float) absent}, new int[]{-15293574, -1535701, -2991298}, (String[]) null, 0.0F);
            donut.setCenter(String.valueOf(present), Ui.t(c, "present", "उपस्थित"));
            donut.tap = (i, label) -> open.accept("attendance");
            both.addView(donut, new LinearLayout.LayoutParams(Ui.dp(c, 120.0F), Ui.dp(c, 120.0F)));
            JSONArray months4 = attendance.optJSONArray("months");
            if (months4 != null && months4.length() > 0) {
                float[] v3 = new float[months4.length()];
                String[] lb2 = new String[months4.length()];
                String[] monthNames = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
                for (int i4 = 0; i4 < months4.length(); i4++) {
                    JSONObject x2 = months4.optJSONObject(i4);
                    v3[i4] = (float) x2.optDouble("percent", 0.0d);
                    String ym = x2.optString("month");
                    try {
                        // The month number is taken from characters 5–6 of a yyyy-MM value. A
                        // short string, a non-number or an out-of-range month such as 13 throws,
                        // and the catch leaves that label empty.
                        lb2[i4] = monthNames[Integer.parseInt(ym.substring(5, 7)) - 1];
                    } catch (Exception e) {
                        lb2[i4] = "";
                    }
                }
                ChartView bars = new ChartView(c, 2, v3, new int[]{-15293574}, lb2, 100.0F);
                bars.tap = (i, label) -> open.accept("attendance");
                // The bar chart takes the width left over beside the fixed-size donut.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Ui.dp(c, 130.0F), 1.0F);
                lp.leftMargin = Ui.dp(c, 12.0F);
                both.addView(bars, lp);
            }
            l3.addView(both, Ui.mlp(c, 12));
            LinearLayout counts = Ui.row(c);
            counts.addView(dot(-15293574, c, present + Ui.t(c, " present", " उपस्थित")));
            counts.addView(dot(-1535701, c, late + Ui.t(c, " late", " ढिलो")));
            counts.addView(dot(-2991298, c, absent + Ui.t(c, " absent", " अनुपस्थित")));
            l3.addView(counts, Ui.mlp(c, 8));
            root.addView(l3, Ui.mlp(c, 14));
        }
        JSONObject pay = progress.optJSONObject("payments");
        if (pay != null) {
            int onTime = pay.optInt("on_time");
            int lt = pay.optInt("late");
            int due = pay.optInt("due");
            String nextDue = pay.optString("next_due", "");
            // org.json returns the text "null" for a JSON null, so that text is treated the same
            // as an empty next-due date.
            LinearLayout l4 = chartCard(c, Ui.t(c, "Fee payments", "शुल्क भुक्तानी"), (nextDue.isEmpty() || "null".equals(nextDue)) ? Ui.t(c, "Nothing due", "केही बाँकी छैन") : Ui.t(c, "Next due: ", "अर्को: ") + nextDue);
            LinearLayout both2 = new LinearLayout(c);
            both2.setGravity(16);
            ChartView donut2 = new ChartView(c, 1, new float[]{(float) onTime, (float) lt, (float) due}, new int[]{-15293574, -1535701, -2991298}, (String[]) null, 0.0F);
            // The centre count adds on-time and late payments, since both are paid. Due items
            // appear only as a slice.
            donut2.setCenter(String.valueOf(onTime + lt), Ui.t(c, "paid", "तिरेको"));
            donut2.tap = (i, label) -> open.accept("payments");
            both2.addView(donut2, new LinearLayout.LayoutParams(Ui.dp(c, 110.0F), Ui.dp(c, 110.0F)));
            LinearLayout col = Ui.column(c);
            col.addView(dot(-15293574, c, onTime + Ui.t(c, " paid on time", " समयमै तिरेको")));
            col.addView(dot(-1535701, c, lt + Ui.t(c, " paid late", " ढिलो तिरेको")), Ui.mlp(c, 6));
            col.addView(dot(-2991298, c, due + Ui.t(c, " due", " बाँकी")), Ui.mlp(c, 6));
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(0, -2, 1.0F);
            lp2.leftMargin = Ui.dp(c, 16.0F);
            both2.addView(col, lp2);
            l4.addView(both2, Ui.mlp(c, 12));
            JSONArray items2 = pay.optJSONArray("items");
            if (items2 != null) {
                // Only the last four items are listed. With 10 items the loop runs over 6–9; with
                // 2 items it starts at 0.
                for (int i5 = Math.max(0, items2.length() - 4); i5 < items2.length(); i5++) {
                    JSONObject it = items2.optJSONObject(i5);
                    String st = it.optString("status");
                    // Any status other than on_time or late, including a missing one, gets the due
                    // colour.
                    int dotColor = "on_time".equals(st) ? -15293574 : "late".equals(st) ? -1535701 : -2991298;
                    // The paid part is appended only when `paid` is present and not JSON null.
                    String subtitle = Ui.t(c, "Due ", "म्याद ") + it.optString("due") + (it.isNull("paid") ? "" : Ui.t(c, " · paid ", " · तिरेको ") + it.optString("paid"));
                    l4.addView(Ui.divider(c));
                    l4.addView(Ui.listRow(c, "on_time".equals(st) ? R.drawable.ic_verified : R.drawable.ic_calendar, dotColor, it.optString("label"), subtitle, null, view -> open.accept("payments")));
                }
            }
            JSONObject me2 = a.me();
            String mode2 = me2 == null ? "" : me2.optString("role");
            // The role is read again from `a.me()` and gets the same student-or-parent test as
            // `ownPage`.
            if ("student".equals(mode2) || "parent".equals(mode2)) {
                l4.addView(Ui.divider(c));
                l4.addView(Ui.listRow(c, R.drawable.ic_key, -15293574, Ui.t(c, "Pay fees", "शुल्क तिर्नुहोस्"), Ui.t(c, "ACME bank QR codes, save to your phone", "ACME को बैंक QR, फोनमा सेभ गर्न मिल्ने"), null, view -> PayQr.show(s)));
            }
            root.addView(l4, Ui.mlp(c, 14));
        }
        JSONObject adm = progress.optJSONObject("admission");
        // The admission card needs a non-null date. The batch is appended only when it is not
        // null.
        if (adm != null && !adm.isNull("date")) {
            LinearLayout card = Ui.card(c);
            card.addView(Ui.listRow(c, R.drawable.ic_flag, -14269589, Ui.t(c, "Admitted on ", "भर्ना मिति ") + adm.optString("date"), adm.optString("class") + (adm.isNull("batch") ? "" : " · " + adm.optString("batch")), null, null));
            root.addView(card, Ui.mlp(c, 14));
        }
        MarkText go = Ui.textC(c, Ui.t(c, "Open the full progress page  →", "पूरा प्रगति पेज खोल्नुहोस्  →"), 14.0F, Ui.accentText(c), 700);
        go.setGravity(17);
        go.setPadding(0, Ui.dp(c, 18.0F), 0, Ui.dp(c, 8.0F));
        // An empty section makes `open` use the link without any anchor.
        go.setOnClickListener(view -> open.accept(""));
        root.addView(go);
    }

    /**
     * Formats a millisecond duration as mm:ss, or h:mm:ss from one hour up. Locale.US keeps the
     * digits ASCII whatever the device locale is.
     */
    public static String fmt(long ms) {
        // Partial seconds are rounded up. For example, 1 ms gives 1 s ("00:01"), 59,999 ms gives
        // "01:00" and 3,600,000 ms gives "1:00:00".
        long s = (ms + 999) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", new Object[]{Long.valueOf(s / 3600), Long.valueOf((s % 3600) / 60), Long.valueOf(s % 60)});
        }
        // Below an hour, minutes are at most 59, so two digits are always enough here.
        return String.format(Locale.US, "%02d:%02d", new Object[]{Long.valueOf(s / 60), Long.valueOf(s % 60)});
    }
}
