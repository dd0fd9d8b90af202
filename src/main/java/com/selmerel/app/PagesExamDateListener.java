/*
 * Date-set callback that saves an exam name and date, then redraws. The name is the text typed in
 * the edit field, or a default from Ui.t when that text is empty. The date is stored as epoch
 * milliseconds, then the other screens and this screen are refreshed.
 */
package com.selmerel.app;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

public final class PagesExamDateListener implements DatePickerDialog.OnDateSetListener {
    public final EditText f$0;
    public final Prefs f$1;
    public final MainActivity f$2;
    public final Screen f$3;

    public PagesExamDateListener(EditText editText, Prefs prefs, MainActivity mainActivity, Screen screen) {
        this.f$0 = editText;
        this.f$1 = prefs;
        this.f$2 = mainActivity;
        this.f$3 = screen;
    }

    @Override
    public final void onDateSet(DatePicker v, int y, int month, int dom) {
        Calendar c = Calendar.getInstance();
        // Month is zero-based, as DatePicker reports it, and the time is set to 09:00:00, so every
        // picked day is stored at nine in the morning local time; milliseconds are not cleared and
        // keep the value from getInstance.
        c.set(y, month, dom, 9, 0, 0);
        String typed = UiShortcuts.m(this.f$0);
        String name = typed.isEmpty() ? Ui.t(this.f$2, "my exam", "मेरो परीक्षा") : typed;
        ((SharedPreferences) this.f$1.sp).edit().putString("exam_name", name).putLong("exam_date", c.getTimeInMillis()).apply();
        this.f$3.a.refreshOthers(this.f$3);
        this.f$3.refresh();
    }
}
