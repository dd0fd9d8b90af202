/*
 * Finishes a reminder once a time is picked. It writes the hour and minute onto the Calendar
 * chosen earlier and moves a repeating reminder forward until it lies in the future. A one-off
 * time that has already passed is refused. Otherwise title, time and repeat value go to Ui.add,
 * and the screen is refreshed.
 */
package com.selmerel.app;

import java.util.Calendar;

public final /* synthetic */ class ReminderTimeListener implements TimePick.Done {
    public final /* synthetic */ Calendar f$0;
    public final /* synthetic */ int[] f$1;
    public final /* synthetic */ MainActivity f$2;
    public final /* synthetic */ String f$3;
    public final /* synthetic */ Screen f$4;

    public /* synthetic */ ReminderTimeListener(MainActivity mainActivity, Screen screen, String title, Calendar calendar, int[] repeat) {
        this.f$0 = calendar;
        this.f$1 = repeat;
        this.f$2 = mainActivity;
        this.f$3 = title;
        this.f$4 = screen;
    }

    @Override // com.selmerel.app.TimePick.Done
    public final void done(int hour, int minute) {
        Calendar calendar = this.f$0;
        calendar.set(11, hour);
        calendar.set(12, minute);
        calendar.set(13, 0);
        calendar.set(14, 0);
        int[] repeat = this.f$1;
        // repeat[0] is the one-element array shared with the repeat chips. A value of 0 skips the
        // loop. A value of 1 adds 1 per step and any other non-zero value adds 7, so the loop
        // always ends on a future time.
        if (repeat[0] != 0) {
            // repeating reminders roll forward to the next future day or week
            while (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(6, repeat[0] == 1 ? 1 : 7);
            }
        }
        long timeInMillis = calendar.getTimeInMillis();
        MainActivity mainActivity = this.f$2;
        // Only a one-off reminder can reach this check with a past time, because the loop above
        // already moved repeating ones forward. In that case a message is shown and nothing is
        // saved.
        if (timeInMillis <= System.currentTimeMillis()) {
            UiShortcuts.m(mainActivity, "That time has passed. Pick a later time.", "त्यो समय गइसक्यो। पछिको समय छान्नुहोस्।", mainActivity, 1);
            return;
        }
        // When Ui.add returns false a message about the reminder limit appears. The refresh below
        // runs either way.
        if (!Ui.add(mainActivity, this.f$3, calendar.getTimeInMillis(), repeat[0])) {
            UiShortcuts.m(mainActivity, "You can keep up to 40 reminders.", "बढीमा ४० रिमाइन्डर राख्न मिल्छ।", mainActivity, 1);
        }
        this.f$4.refresh();
    }
}
