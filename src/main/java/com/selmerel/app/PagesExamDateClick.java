/*
 * Click handler that opens a date picker starting from the stored date f$0 when it is positive,
 * and from the current moment otherwise. The picked date goes to PagesExamDateListener,
 * which saves it with the typed name.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.EditText;

import java.util.Calendar;

public final class PagesExamDateClick implements View.OnClickListener {
    public final long f$0;
    public final MainActivity f$1;
    public final EditText f$2;
    public final Prefs f$3;
    public final Screen f$4;

    public PagesExamDateClick(long j, MainActivity mainActivity, EditText editText, Prefs prefs, Screen screen) {
        this.f$0 = j;
        this.f$1 = mainActivity;
        this.f$2 = editText;
        this.f$3 = prefs;
        this.f$4 = screen;
    }

    @Override
    public final void onClick(View view) {
        Calendar cal = Calendar.getInstance();
        // Zero or a negative value means no date is stored, so the calendar keeps the current date
        // and time.
        if (this.f$0 > 0) {
            cal.setTimeInMillis(this.f$0);
        }
        Ui.date(this.f$1, cal, System.currentTimeMillis(), new PagesExamDateListener(this.f$2, this.f$3, this.f$1, this.f$4));
    }
}
