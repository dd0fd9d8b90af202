/*
 * Adds a timed entry to the planner day chosen by Pages.plannerDay when the dialog's button is
 * pressed, then persists the whole planner and redraws. The planner JSONObject is shared with the
 * caller and changed in place. Each day is an array of {"t": time, "s": text} objects kept sorted
 * with SortComparator(3).
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlannerSaveClick implements DialogInterface.OnClickListener {
    public final EditText input;
    public final JSONObject planner;
    public final int hour;
    public final int minute;
    public final Prefs prefs;
    public final Screen screen;

    public PlannerSaveClick(EditText editText, JSONObject jSONObject, int hh, int mm, Prefs prefs, Screen screen) {
        this.input = editText;
        this.planner = jSONObject;
        this.hour = hh;
        this.minute = mm;
        this.prefs = prefs;
        this.screen = screen;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        JSONObject jSONObject = this.planner;
        int hh = this.hour;
        int mm = this.minute;
        String text = this.input.getText().toString().trim();
        // Blank input does nothing: there is no entry, no save and no refresh.
        if (!text.isEmpty()) {
            try {
                JSONArray day = jSONObject.optJSONArray(String.valueOf(Pages.plannerDay));
                if (day == null) {
                    day = new JSONArray();
                }
                // Locale.US keeps ASCII digits, so for example hour 7 and minute 5 become "07:05".
                day.put(new JSONObject().put("t", String.format(Locale.US, "%02d:%02d", new Object[]{Integer.valueOf(hh), Integer.valueOf(mm)})).put("s", text));
                // JSONArray has no sort, so the entries are copied to a list, sorted, and the day
                // is replaced by a new array.
                List<JSONObject> sorted = new ArrayList<>();
                for (int j = 0; j < day.length(); j++) {
                    sorted.add(day.optJSONObject(j));
                }
                Collections.sort(sorted, new SortComparator(3));
                jSONObject.put(String.valueOf(Pages.plannerDay), new JSONArray(sorted));
            } catch (Exception e) {
            }
            ((SharedPreferences) this.prefs.sp).edit().putString("planner", jSONObject.toString()).apply();
            // Saving happens even if building the entry threw, writing the planner in whatever
            // state it had reached. Other screens are refreshed before this one.
            Screen screen = this.screen;
            screen.a.refreshOthers(screen);
            screen.refresh();
        }
    }
}
