/*
 * A Runnable that writes the shared Calendar's current time into a label, prefixed Due for kind 0
 * and Best date for any other kind. The time is read when run executes, so changes to the calendar
 * show up the next time the task runs.
 */
package com.selmerel.app;

import java.util.Calendar;

public final class DateLabelTask implements Runnable {
    private final MarkText label;
    private final MainActivity activity;
    private final Calendar calendar;
    private final int kind;
    public DateLabelTask(MarkText label, MainActivity activity, Calendar calendar, int kind) {
        this.kind = kind;
        this.label = label;
        this.activity = activity;
        this.calendar = calendar;
    }
    @Override
    @SuppressWarnings("fallthrough")
    public void run() {
        switch (kind) {
        case 0:
            label.setText(Ui.t(activity, "Due ", "बुझाउने ")
                + new java.text.SimpleDateFormat("EEE d MMM, h:mm a", java.util.Locale.US)
                .format(calendar.getTime()));
            break;

        default:
            label.setText(Ui.t(activity, "Best date ",
                            "उपयुक्त मिति ")
                + new java.text.SimpleDateFormat("EEE d MMM, h:mm a", java.util.Locale.US)
                .format(calendar.getTime()));
            break;
        }
    }
}
