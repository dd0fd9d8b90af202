/*
 * Two steppers built on the same Calendar stay in step, because each click changes that shared
 * object before it is formatted into the static month string and the screen redraws.
 */
package com.selmerel.app;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Steps the attendance month back (kind 0) or forward, then refreshes the screen. */
public final class MonthStepper implements View.OnClickListener {
    public final int kind;
    public final Calendar calendar;
    public final Screen screen;

    public MonthStepper(Calendar calendar, Screen screen, int kind) {
        this.kind = kind;
        this.calendar = calendar;
        this.screen = screen;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                Calendar c = calendar;
                // Calendar.add clamps the day: day 31 stepping into a 30-day month becomes 30.
                // Later steps keep the clamped day, so stepping back does not restore 31.
                c.add(Calendar.MONTH, -1);
                // Locale.US keeps the yyyy-MM text in ASCII digits, so it does not depend on the
                // device locale.
                Ui.attendMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(c.getTime());
                screen.refresh();
                return;
            }
            default: {
                Calendar c = calendar;
                c.add(Calendar.MONTH, 1);
                Ui.attendMonth = new SimpleDateFormat("yyyy-MM", Locale.US).format(c.getTime());
                screen.refresh();
                return;
            }
        }
    }
}
