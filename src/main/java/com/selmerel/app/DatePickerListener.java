/*
 * Turns the date picked in a date dialog into the first half of a date-and-time choice. The day is
 * written into a shared Calendar, and then Ui.show is called with that calendar's current hour and
 * minute. classId picks the label: 0 means a due time and any other value a start time. Each
 * branch wraps the calendar and runnable in a follow-up callback tagged 1 or 4.
 */
package com.selmerel.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
    public final int classId;
    public final Calendar f$0;
    public final MainActivity f$1;
    public final Runnable f$2;

    public DatePickerListener(Calendar calendar, MainActivity mainActivity, Runnable runnable, int classId) {
        this.classId = classId;
        this.f$0 = calendar;
        this.f$1 = mainActivity;
        this.f$2 = runnable;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        switch (this.classId) {
            case 0:
                Calendar calendar = this.f$0;
                // set(year, month, day) leaves the hour and minute as they were, so get(11) and
                // get(12) (HOUR_OF_DAY, MINUTE) give the time already held as the time step's
                // start.
                calendar.set(year, month, dayOfMonth);
                MainActivity mainActivity = this.f$1;
                Ui.show(mainActivity, Ui.t(mainActivity, "Due time", "समय"), calendar.get(11), calendar.get(12), (h, m) -> { calendar.set(11, h); calendar.set(12, m); this.f$2.run(); });
                return;
            default:
                Calendar startCalendar = this.f$0;
                startCalendar.set(year, month, dayOfMonth);
                MainActivity activity = this.f$1;
                Ui.show(activity, Ui.t(activity, "Start time", "सुरु समय"), startCalendar.get(11), startCalendar.get(12), (h, m) -> { startCalendar.set(11, h); startCalendar.set(12, m); this.f$2.run(); });
                return;
        }
    }
}
