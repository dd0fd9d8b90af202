/*
 * Dialog button handler with two behaviours, fixed by whichever constructor built it. Id 0 deletes
 * an entry: it clears all pending work on the handler, sets the shared flag to false, deletes the
 * entry whose "id" is in the JSON object, and goes back a page. Id 1 passes its captured button,
 * array, preferences and string to Ui.sendAtt.
 */
package com.selmerel.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.material.button.MaterialButton;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PagesConfirmClick implements DialogInterface.OnClickListener {
    public final int classId;
    /**
     * The captured fields are typed Object so one class can hold either constructor's values; only
     * f$4 is a Screen in both cases.
     */
    public final Object f$0;
    public final Object f$1;
    public final Object f$2;
    public final Object f$3;
    public final Screen f$4;

    public PagesConfirmClick(Handler handler, boolean[] zArr, Prefs prefs, JSONObject jSONObject, Screen screen) {
        this.classId = 0;
        this.f$0 = handler;
        this.f$1 = zArr;
        this.f$2 = prefs;
        this.f$3 = jSONObject;
        this.f$4 = screen;
    }

    public PagesConfirmClick(Screen screen, MaterialButton materialButton, JSONArray jSONArray, SharedPreferences sharedPreferences, String str) {
        this.classId = 1;
        this.f$4 = screen;
        this.f$0 = materialButton;
        this.f$1 = jSONArray;
        this.f$2 = sharedPreferences;
        this.f$3 = str;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.classId) {
            case 0:
                ((Handler) this.f$0).removeCallbacksAndMessages(null);
                ((boolean[]) this.f$1)[0] = false;
                String opt = ((JSONObject) this.f$3).optString("id");
                ((Prefs) this.f$2).delete(opt);
                this.f$4.a.goBack();
                return;
            default:
                Ui.sendAtt(this.f$4, (MaterialButton) this.f$0, (JSONArray) this.f$1, (SharedPreferences) this.f$2, (String) this.f$3);
                return;
        }
    }
}
