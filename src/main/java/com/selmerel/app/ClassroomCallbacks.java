/*
 * Serves two callbacks that both append to one host column. ready() adds a sub-column with a
 * spinner and requests today's attendance for the current group, passing the reply to
 * ClassroomColumnResult with kind 0 (the student picker), which swaps the spinner
 * for the result. got() turns a study-time reply into a stack of cards: the week's total, then
 * charts by day, today versus yesterday, time of day, subject and chapter. Each card is added only
 * when its data exists, and an empty-state message appears when the day, subject and chapter lists
 * are all empty.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.thefeenclasses.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final /* synthetic */ class ClassroomCallbacks implements Teacher.Ready, VirtualClass.Got {
    public final /* synthetic */ MainActivity activity;
    public final /* synthetic */ LinearLayout host;

    public /* synthetic */ ClassroomCallbacks(MainActivity activity, LinearLayout host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public final void ready() {
        MainActivity mainActivity = this.activity;
        LinearLayout linearLayout2 = Ui.column(mainActivity);
        this.host.addView(linearLayout2, Ui.mlp(mainActivity, 10));
        LinearLayout spinner = Ui.spinner(mainActivity);
        linearLayout2.addView(spinner);
        // Ui.group and Ui.today() are read when the request is sent. The reply fills linearLayout2
        // rather than host, and the spinner it removes is the one added just above.
        Net.getJson("https://school.example/api/app/teacher/attendance?batch=" + Ui.group + "&date=" + Ui.today(),
                new ClassroomColumnResult(linearLayout2, spinner, mainActivity, 0));
    }

    @Override
    public final void got(JSONObject jSONObject) {
        int i;
        // A missing "virtual_class" or "time" object makes the total 0 and passes null to
        // VirtualClass.rows and to the by_hour check below.
        JSONObject optJSONObject = jSONObject.optJSONObject("virtual_class");
        JSONObject optJSONObject2 = optJSONObject == null ? null : optJSONObject.optJSONObject("time");
        if (optJSONObject == null) {
            i = 0;
        } else {
            // Prefers watch_minutes_week, falls back to minutes_week, and uses 0 when neither key
            // is present.
            i = optJSONObject.optInt("watch_minutes_week", optJSONObject.optInt("minutes_week", 0));
        }
        MainActivity mainActivity = this.activity;
        LinearLayout column = Ui.column(mainActivity);
        column.setBackground(Ui.gradient(new int[]{-15853010, -15061688, -14005126}, Ui.dp(mainActivity, 22.0f), GradientDrawable.Orientation.TL_BR));
        int dp = Ui.dp(mainActivity, 18.0f);
        column.setPadding(dp, dp, dp, dp);
        column.addView(Ui.textC(mainActivity, Ui.t(mainActivity, "This week", "यो हप्ता"), 13.5f, -2827030, 600));
        column.addView(Ui.textC(mainActivity, VirtualClass.fmt(mainActivity, i), 30.0f, -1, 800), Ui.mlp(mainActivity, 4));
        // The lessons-opened line appears only for a positive count, so 0 or a missing key shows
        // nothing.
        int optInt = optJSONObject == null ? 0 : optJSONObject.optInt("lessons_opened");
        if (optInt > 0) {
            column.addView(Ui.textC(mainActivity, optInt + Ui.t(mainActivity, " lessons opened", " पाठ खोलियो"), 13.0f, -2827030, 400), Ui.mlp(mainActivity, 4));
        }
        LinearLayout linearLayout = this.host;
        linearLayout.addView(column, Ui.mlp(mainActivity, 6));
        // Each row is an Object[] holding a String label at index 0 and a Float value at index 1,
        // as the casts below require.
        ArrayList rows = VirtualClass.rows(optJSONObject2 == null ? null : optJSONObject2.opt("by_day"), true);
        if (!rows.isEmpty()) {
            int size = rows.size();
            float[] fArr = new float[size];
            String[] strArr = new String[rows.size()];
            String str = "";
            float f = 0.0f;
            // f2 is the chart's scale maximum and starts at 10, so a week whose days are all under
            // 10 still draws against a scale of 10. f and str track the largest day and its full
            // label.
            float f2 = 10.0f;
            for (int i2 = 0; i2 < size; i2++) {
                fArr[i2] = ((Float) ((Object[]) rows.get(i2))[1]).floatValue();
                String str2 = (String) ((Object[]) rows.get(i2))[0];
                // Long labels keep only their last five characters, e.g. abcdefghij becomes fghij,
                // so the axis labels stay short.
                if (str2.length() > 5) {
                    str2 = str2.substring(str2.length() - 5);
                }
                strArr[i2] = str2;
                float f3 = fArr[i2];
                if (f3 > f2) {
                    f2 = f3;
                }
                // The strict > keeps the first of several equal maxima as the best day.
                if (f3 > f) {
                    str = (String) ((Object[]) rows.get(i2))[0];
                    f = f3;
                }
            }
            // The best-day subtitle is built only when some day is above 0; if every day is 0,
            // null is passed instead.
            ViewGroup chartCard = VirtualClass.chartCard(mainActivity, Ui.t(mainActivity, "This week, day by day", "यो हप्ता, दिनदिनै"), f > 0.0f ? Ui.t(mainActivity, "Best day: ", "सबैभन्दा धेरै: ") + str + " · " + VirtualClass.fmt(mainActivity, f) : null);
            chartCard.addView(new ChartView(mainActivity, 2, fArr, new int[]{Ui.accent(mainActivity)}, strArr, f2), new YouLayoutParams(Ui.dp(mainActivity, 180.0f), 3, mainActivity));
            linearLayout.addView(chartCard, Ui.mlp(mainActivity, 14));
        }
        // The last row is taken as today and the one before it as yesterday. E.g. 30 today and 20
        // yesterday gives "▲" followed by fmt(10) and "more than yesterday"; equal values give
        // "Same as yesterday".
        if (rows.size() >= 2) {
            float floatValue = ((Float) ((Object[]) rows.get(rows.size() - 1))[1]).floatValue();
            float floatValue2 = ((Float) ((Object[]) rows.get(rows.size() - 2))[1]).floatValue();
            ViewGroup chartCard2 = VirtualClass.chartCard(mainActivity, Ui.t(mainActivity, "Today and yesterday", "आज र हिजो"), floatValue > floatValue2 ? Ui.t(mainActivity, "▲ " + VirtualClass.fmt(mainActivity, floatValue - floatValue2) + " more than yesterday", "▲ हिजोभन्दा " + VirtualClass.fmt(mainActivity, floatValue - floatValue2) + " बढी") : floatValue < floatValue2 ? Ui.t(mainActivity, "▼ " + VirtualClass.fmt(mainActivity, floatValue2 - floatValue) + " less than yesterday", "▼ हिजोभन्दा " + VirtualClass.fmt(mainActivity, floatValue2 - floatValue) + " कम") : Ui.t(mainActivity, "Same as yesterday", "हिजो जत्तिकै"));
            // Two bars with yesterday first, scaled to at least 10. Labels round to whole numbers,
            // e.g. 19.6 shows as 20m.
            chartCard2.addView(new ChartView(mainActivity, 2, new float[]{floatValue2, floatValue}, new int[]{-6642251, Ui.accent(mainActivity)}, new String[]{Ui.t(mainActivity, "Yesterday ", "हिजो ") + Math.round(floatValue2) + "m", Ui.t(mainActivity, "Today ", "आज ") + Math.round(floatValue) + "m"}, Math.max(10.0f, Math.max(floatValue, floatValue2))), new YouLayoutParams(Ui.dp(mainActivity, 150.0f), 4, mainActivity));
            linearLayout.addView(chartCard2, Ui.mlp(mainActivity, 14));
        }
        Object opt = optJSONObject2 == null ? null : optJSONObject2.opt("by_hour");
        if (opt instanceof JSONArray) {
            JSONArray jSONArray = (JSONArray) opt;
            if (jSONArray.length() > 0) {
                // Six four-hour buckets, each half-open [start, end), with the 0–4 bucket listed
                // last so the chart starts in the early morning. E.g. hour 13 falls in index 2
                // (12–16) and hour 3 in index 5.
                int[][] iArr = {new int[]{4, 8}, new int[]{8, 12}, new int[]{12, 16}, new int[]{16, 20}, new int[]{20, 24}, new int[]{0, 4}};
                String[] strArr2 = {Ui.t(mainActivity, "4–8 AM", "बिहान ४–८"), Ui.t(mainActivity, "8–12", "८–१२"), Ui.t(mainActivity, "12–4 PM", "दिउँसो १२–४"), Ui.t(mainActivity, "4–8 PM", "साँझ ४–८"), Ui.t(mainActivity, "8–12 PM", "राति ८–१२"), Ui.t(mainActivity, "12–4 AM", "राति १२–४")};
                float[] fArr2 = new float[6];
                for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                    JSONObject optJSONObject3 = jSONArray.optJSONObject(i3);
                    if (optJSONObject3 != null) {
                        // A missing hour defaults to -1, which matches no bucket, so that entry is
                        // dropped. Entries whose hours fall in the same bucket add together.
                        int optInt2 = optJSONObject3.optInt("hour", -1);
                        for (int i4 = 0; i4 < 6; i4++) {
                            int[] iArr2 = iArr[i4];
                            if (optInt2 >= iArr2[0] && optInt2 < iArr2[1]) {
                                fArr2[i4] = VirtualClass.minutes(optJSONObject3) + fArr2[i4];
                            }
                        }
                    }
                }
                float f4 = 0.0f;
                // i5 stays -1 only when every bucket is 0. In that case f4 stays 0 and the card is
                // skipped, so strArr2[i5] is never read at -1.
                int i5 = -1;
                float f5 = 10.0f;
                for (int i6 = 0; i6 < 6; i6++) {
                    float f6 = fArr2[i6];
                    if (f6 > f5) {
                        f5 = f6;
                    }
                    if (f6 > f4) {
                        i5 = i6;
                        f4 = f6;
                    }
                }
                if (f4 > 0.0f) {
                    ViewGroup chartCard3 = VirtualClass.chartCard(mainActivity, Ui.t(mainActivity, "When you study (Nepal time)", "कुन बेला पढ्नुभयो (नेपाल समय)"), Ui.t(mainActivity, "Most: ", "सबैभन्दा धेरै: ") + strArr2[i5] + " · " + VirtualClass.fmt(mainActivity, f4));
                    chartCard3.addView(new ChartView(mainActivity, 2, fArr2, new int[]{-13722490}, strArr2, f5), new YouLayoutParams(Ui.dp(mainActivity, 180.0f), 5, mainActivity));
                    linearLayout.addView(chartCard3, Ui.mlp(mainActivity, 14));
                }
            }
        }
        ArrayList rows2 = VirtualClass.rows(optJSONObject2 == null ? null : optJSONObject2.opt("by_subject"), false);
        if (!rows2.isEmpty()) {
            // At most six subjects are charted. Colours cycle through the eight
            // VirtualClass.COLORS, and the same index colours both the chart entry and its legend
            // dot.
            int min = Math.min(6, rows2.size());
            float[] fArr3 = new float[min];
            String[] strArr3 = new String[min];
            int[] iArr3 = new int[min];
            for (int i7 = 0; i7 < min; i7++) {
                fArr3[i7] = ((Float) ((Object[]) rows2.get(i7))[1]).floatValue();
                strArr3[i7] = (String) ((Object[]) rows2.get(i7))[0];
                iArr3[i7] = VirtualClass.COLORS[i7 % 8];
            }
            ViewGroup chartCard4 = VirtualClass.chartCard(mainActivity, Ui.t(mainActivity, "By subject", "विषयअनुसार"), null);
            chartCard4.addView(new ChartView(mainActivity, 1, fArr3, iArr3, strArr3, 0.0f), new YouLayoutParams(Ui.dp(mainActivity, 200.0f), 6, mainActivity));
            // One legend row per charted subject: a 10dp dot in the matching colour, the name
            // taking the spare width, then the formatted value.
            for (int i8 = 0; i8 < min; i8++) {
                LinearLayout row = Ui.row(mainActivity);
                row.setGravity(Gravity.CENTER_VERTICAL);
                View view = new View(mainActivity);
                view.setBackground(Ui.rounded(iArr3[i8], Ui.dp(mainActivity, 5.0f)));
                row.addView(view, new LinearLayout.LayoutParams(Ui.dp(mainActivity, 10.0f), Ui.dp(mainActivity, 10.0f)));
                MarkText text2 = Ui.text(mainActivity, strArr3[i8], 14.0f, R.color.on_surface, 600);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                layoutParams.leftMargin = Ui.dp(mainActivity, 10.0f);
                row.addView(text2, layoutParams);
                row.addView(Ui.text(mainActivity, VirtualClass.fmt(mainActivity, fArr3[i8]), 14.0f, R.color.on_surface_muted, 700));
                chartCard4.addView(row, Ui.mlp(mainActivity, 8));
            }
            linearLayout.addView(chartCard4, Ui.mlp(mainActivity, 14));
        }
        ArrayList rows3 = VirtualClass.rows(optJSONObject2 == null ? null : optJSONObject2.opt("by_chapter"), false);
        if (!rows3.isEmpty()) {
            ViewGroup chartCard5 = VirtualClass.chartCard(mainActivity, Ui.t(mainActivity, "By chapter", "च्याप्टरअनुसार"), null);
            // Bars scale against the first row's value, floored at 1 so the division never uses 0.
            // E.g. a first row of 40 and this row at 10 gives progress round(10*100/40) = 25.
            float max = Math.max(1.0f, ((Float) ((Object[]) rows3.get(0))[1]).floatValue());
            // At most eight chapters are listed, each as a name row followed by its bar.
            for (int i9 = 0; i9 < Math.min(8, rows3.size()); i9++) {
                float floatValue3 = ((Float) ((Object[]) rows3.get(i9))[1]).floatValue();
                LinearLayout row2 = Ui.row(mainActivity);
                MarkText text3 = Ui.text(mainActivity, (String) ((Object[]) rows3.get(i9))[0], 14.0f, R.color.on_surface, 600);
                // Long chapter names wrap to at most two lines.
                text3.setMaxLines(2);
                row2.addView(text3, new LinearLayout.LayoutParams(0, -2, 1.0f));
                row2.addView(Ui.text(mainActivity, VirtualClass.fmt(mainActivity, floatValue3), 13.5f, R.color.on_surface_muted, 700));
                chartCard5.addView(row2, Ui.mlp(mainActivity, 12));
                ProgressBar progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setMax(100);
                progressBar.setProgress(Math.round((floatValue3 * 100.0f) / max));
                progressBar.setProgressTintList(ColorStateList.valueOf(VirtualClass.COLORS[i9 % 8]));
                chartCard5.addView(progressBar, new TestLayoutParams(Ui.dp(mainActivity, 8.0f), 29, mainActivity));
            }
            linearLayout.addView(chartCard5, Ui.mlp(mainActivity, 14));
        }
        // The by-hour data is not checked here, so this message can appear alongside a time-of-day
        // card.
        if (rows.isEmpty() && rows2.isEmpty() && rows3.isEmpty()) {
            linearLayout.addView(Ui.empty(R.drawable.ic_insights, mainActivity, Ui.t(mainActivity, "Watch a lesson in the Virtual Class and your study time shows here.", "भर्चुअल कक्षामा पाठ हेर्नुहोस्, पढाइ समय यहाँ देखिन्छ।")), Ui.mlp(mainActivity, 14));
        }
    }
}
