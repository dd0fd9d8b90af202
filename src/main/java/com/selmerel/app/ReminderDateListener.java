/*
 * Handles a date choice by writing the picked year, month and day into a shared Calendar and then
 * running a callback, so later steps read the new date from that same Calendar.
 */
package com.selmerel.app;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public final /* synthetic */ class ReminderDateListener implements DatePickerDialog.OnDateSetListener {
    public final /* synthetic */ Calendar f$0;
    public final /* synthetic */ Runnable f$1;

    public /* synthetic */ ReminderDateListener(Calendar calendar, Runnable callback) {
        this.f$0 = calendar;
        this.f$1 = callback;
    }

    @Override // android.app.DatePickerDialog.OnDateSetListener
    public final void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        Calendar clock = this.f$0;
        clock.set(year, month, dayOfMonth);
        // The callback runs only after the set, so it always sees the updated date.
        this.f$1.run();
    }
}
