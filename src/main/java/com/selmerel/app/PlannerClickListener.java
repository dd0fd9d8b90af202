/*
 * Click handler for a day planner with two modes. Mode 0 removes a button from a container and
 * loads page index into that container through Blog.loadPage. Mode 1 deletes entry index from the
 * current day's JSON array, writes the whole planner object back to the planner preference, and
 * refreshes this screen and the others.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlannerClickListener implements View.OnClickListener {
    // selects which click action this instance performs
    public final int classId;
    /**
     * These fields hold different types per mode and are cast in onClick, so the constructor used
     * must match the mode.
     */
    public final Object first;
    public final int index;
    public final Screen screen;
    public final Object second;
    public final Object third;

    public PlannerClickListener(LinearLayout linearLayout, MaterialButton materialButton, Screen screen, LinearLayout linearLayout2, int i) {
        this.classId = 0;
        this.first = linearLayout;
        this.second = materialButton;
        this.screen = screen;
        this.third = linearLayout2;
        this.index = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i;
        if (this.classId != 0) {
            // The day's list is rebuilt without position index rather than edited in place. An
            // index outside the array copies every entry unchanged.
            JSONArray jSONArray2 = new JSONArray();
            for (i = 0; i < ((JSONArray) this.first).length(); i++) {
                if (i != this.index) {
                    jSONArray2.put((Object) ((JSONArray) this.first).optJSONObject(i));
                }
            }
            try {
                ((JSONObject) this.third).put(String.valueOf(Pages.plannerDay), (Object) jSONArray2);
            } catch (Exception unused) {
            }
            ((SharedPreferences) ((Prefs) this.second).sp).edit().putString("planner", ((JSONObject) this.third).toString()).apply();
            this.screen.a.refreshOthers(this.screen);
            this.screen.refresh();
            return;
        }
        LinearLayout linearLayout = (LinearLayout) this.first;
        linearLayout.removeView((MaterialButton) this.second);
        Blog.loadPage(this.screen, linearLayout, (LinearLayout) this.third, this.index);
    }

    public PlannerClickListener(JSONArray jSONArray, int i, JSONObject jSONObject, Prefs prefs, Screen screen) {
        this.classId = 1;
        this.first = jSONArray;
        this.index = i;
        this.third = jSONObject;
        this.second = prefs;
        this.screen = screen;
    }
}
