/*
 * Connects picker, chart, time and portal callbacks to their effects. One object implements four
 * callback interfaces, and kind only chooses between two behaviours inside pick and tapped. Fields
 * first to third hold inputs in the order each method expects; for a grade pick that is the row,
 * the label and the GPA task. got draws an attendance summary and a month grid into the container
 * in second, for the month held in third.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GpaCallbacks implements Pages.Pick, ChartView.Tap, TimePick.Done, Portal.Got {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public GpaCallbacks(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // com.selmerel.app.TimePick.Done
    public void done(int i, int i2) {
        ((SharedPreferences) ((Prefs) this.first).sp).edit().putBoolean("reminder_on", true).putInt("reminder_h", i).putInt("reminder_m", i2).apply();
        ReminderReceiver.schedule((MainActivity) this.second);
        ((Screen) this.third).refresh();
    }

    @Override // com.selmerel.app.Portal.Got
    public void got(JSONObject jSONObject, JSONArray jSONArray) {
        MainActivity mainActivity = (MainActivity) this.first;
        LinearLayout row = Ui.row(mainActivity);
        row.addView(Ui.stat(mainActivity, String.valueOf(jSONObject.optInt("present")), Ui.t(mainActivity, "Present", "उपस्थित"), -15293574), Ui.weight(mainActivity, 4));
        row.addView(Ui.stat(mainActivity, String.valueOf(jSONObject.optInt("absent")), Ui.t(mainActivity, "Absent", "अनुपस्थित"), -2991298), Ui.weight(mainActivity, 4));
        row.addView(Ui.stat(mainActivity, String.valueOf(jSONObject.optInt("late")), Ui.t(mainActivity, "Late", "ढिलो"), -1535701), Ui.weight(mainActivity, 4));
        ((LinearLayout) this.second).addView(row, Ui.mlp(mainActivity, 4));
        // The overall line appears only when the key is present and not JSON null, rounded to a
        // whole percent.
        if (jSONObject.has("overall_percent") && !jSONObject.isNull("overall_percent")) {
            ((LinearLayout) this.second).addView(Ui.text(mainActivity, Ui.t(mainActivity, "Overall attendance: ", "कुल हाजिरी: ") + Math.round(jSONObject.optDouble("overall_percent")) + "%", 14.0f, R.color.on_surface_muted, 700), Ui.mlp(mainActivity, 10));
        }
        JSONArray optJSONArray = jSONObject.optJSONArray("days");
        HashMap<Integer, String> hashMap = new HashMap<>();
        if (optJSONArray != null) {
            // Statuses are keyed by day of month, so a later entry for the same day replaces an
            // earlier one. Entries without a parseable date are skipped.
            for (int i = 0; i < optJSONArray.length(); i++) {
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                Date parsed = optJSONObject == null ? null : Ui.parse(Ui.str(optJSONObject, "date"));
                if (parsed != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(parsed);
                    hashMap.put(Integer.valueOf(calendar.get(5)), Ui.str(optJSONObject, "status").toLowerCase(Locale.ROOT));
                }
            }
        }
        LinearLayout card = Ui.card(mainActivity);
        int dp = Ui.dp(mainActivity, 12.0f);
        card.setPadding(dp, dp, dp, dp);
        LinearLayout row2 = Ui.row(mainActivity);
        for (String str : new String[]{"S", "M", "T", "W", "T", "F", "S"}) {
            TextView text = Ui.text(mainActivity, str, 12.0f, R.color.on_surface_muted, 700);
            text.setGravity(Gravity.CENTER);
            row2.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
        }
        card.addView(row2);
        Calendar calendar2 = (Calendar) this.third;
        Calendar calendar3 = (Calendar) calendar2.clone();
        calendar3.set(5, 1);
        // The number of leading blanks is the weekday of the 1st minus one, with Sunday first. A
        // month starting on a Wednesday gets 3 blanks, so 31 days fill 34 cells: five rows of
        // seven, the last holding six.
        int i2 = calendar3.get(7) - 1;
        int actualMaximum = calendar3.getActualMaximum(5);
        LinearLayout linearLayout = null;
        for (int i3 = 0; i3 < i2 + actualMaximum; i3++) {
            if (i3 % 7 == 0) {
                linearLayout = Ui.row(mainActivity);
                card.addView(linearLayout, Ui.mlp(mainActivity, 6));
            }
            MarkText textC = Ui.textC(mainActivity, i3 < i2 ? "" : String.valueOf((i3 - i2) + 1), 13.5f, ContextCompat.getColor(mainActivity, R.color.on_surface), 700);
            textC.setGravity(Gravity.CENTER);
            if (i3 >= i2) {
                String str2 = hashMap.get(Integer.valueOf((i3 - i2) + 1));
                // Statuses are matched by prefix, and an unrecognised status leaves the day
                // uncoloured.
                int i4 = str2 != null ? str2.startsWith("present") ? -15293574 : str2.startsWith("absent") ? -2991298 : str2.startsWith("late") ? -1535701 : str2.startsWith("holiday") ? -7431505 : 0 : 0;
                if (i4 != 0) {
                    textC.setBackground(Ui.rounded(i4, Ui.dp(mainActivity, 12.0f)));
                    textC.setTextColor(-1);
                }
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, Ui.dp(mainActivity, 38.0f), 1.0f);
            layoutParams.setMargins(Ui.dp(mainActivity, 2.0f), 0, Ui.dp(mainActivity, 2.0f), 0);
            linearLayout.addView(textC, layoutParams);
        }
        if (linearLayout != null) {
            // The last row is padded with empty views up to seven, so its weighted cells stay as
            // wide as those in the rows above. In the example, one spacer follows the sixth cell.
            while (linearLayout.getChildCount() < 7) {
                linearLayout.addView(new View(mainActivity), new LinearLayout.LayoutParams(0, Ui.dp(mainActivity, 38.0f), 1.0f));
            }
        }
        ((LinearLayout) this.second).addView(card, Ui.mlp(mainActivity, 14));
        LinearLayout row3 = Ui.row(mainActivity);
        row3.setGravity(Gravity.CENTER);
        // The legend lists present, absent and late only. Holiday has a day colour but no pill.
        row3.addView(Ui.pill(mainActivity, Ui.t(mainActivity, "Present", "उपस्थित"), 437691258, -15293574));
        row3.addView(new View(mainActivity), new LinearLayout.LayoutParams(Ui.dp(mainActivity, 6.0f), 1));
        row3.addView(Ui.pill(mainActivity, Ui.t(mainActivity, "Absent", "अनुपस्थित"), 449993534, -2991298));
        row3.addView(new View(mainActivity), new LinearLayout.LayoutParams(Ui.dp(mainActivity, 6.0f), 1));
        row3.addView(Ui.pill(mainActivity, Ui.t(mainActivity, "Late", "ढिलो"), 451449131, -4164582));
        ((LinearLayout) this.second).addView(row3, Ui.mlp(mainActivity, 12));
    }

    @Override // com.selmerel.app.Pages.Pick
    public void pick(int i) {
        switch (this.kind) {
            case 0:
                Gpa.Row gpa$Row = (Gpa.Row) this.first;
                // Kind 0 stores the picked index as the row's letter, shows that letter, then
                // reruns the GPA task so the summary updates at once.
                gpa$Row.letter = i;
                String str = Ui.LETTERS[i];
                ((MarkText) this.second).setText(str);
                ((TaskRunnable) this.third).run();
                return;
            default:
                // The default kind maps the picked index through the options array to a lock delay
                // and saves it.
                int i2 = ((int[]) this.second)[i];
                ((SharedPreferences) ((Prefs) this.first).sp).edit().putInt("lock_delay", i2).apply();
                ((Screen) this.third).refresh();
                return;
        }
    }

    @Override // com.selmerel.app.ChartView.Tap
    public void tapped(int i) {
        switch (this.kind) {
            case 1:
                // Kind 1 builds an anchor "#" + prefix + "-" + label, so prefix "a" and label "b"
                // give "#a-b", and hands it to the stored consumer.
                String str = "#" + ((String) this.second) + "-" + ((String[]) this.third)[i];
                ((PagesReportRouter) this.first).accept(str);
                return;
            default:
                JSONObject optJSONObject = ((JSONArray) this.first).optJSONObject(i);
                // The default kind shows the tapped item's title and rounded percent, for example
                // "Algebra · 73%  ›". It then makes the label tappable through the consumer held
                // in third.
                String str2 = optJSONObject.optString("title") + " · " + Math.round(optJSONObject.optDouble("percent")) + "%  ›";
                MarkText markText = (MarkText) this.second;
                markText.setText(str2);
                markText.setOnClickListener(new PagesReportCardClick((PagesReportRouter) this.third, 3));
                return;
        }
    }
}
