/*
 * Formats the picked date as zero-padded year-month-day into the shared Ui.attDate, then refreshes
 * the screen.
 */
package com.selmerel.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Locale;

/** Stores the picked attendance date, then refreshes the screen. */
public final class AttendanceDateListener implements DatePickerDialog.OnDateSetListener {
    public final Screen hostScreen;

    public AttendanceDateListener(Screen r) {
        hostScreen = r;
    }

    @Override
    public final void onDateSet(DatePicker p, int y, int m, int d) {
        final Screen r = hostScreen;
        // DatePicker months start at 0, hence m + 1, so m 0 becomes month 01. Locale.US keeps the
        // digits ASCII.
        Ui.attDate = String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d);
        r.refresh();
    }
}
