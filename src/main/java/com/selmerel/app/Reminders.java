/*
 * The daily study reminder switch (MainActivity.reminders) and the saved reminder type R1. The
 * custom reminders themselves are kept by Ui.all/add/remove and armed by Ui.arm.
 */
package com.selmerel.app;

import android.content.SharedPreferences;

public final class Reminders {
    /**
     * Holds one reminder's title, time, repeat value and the id that
     * Reminders$$ExternalSyntheticLambda1 compares.
     */
    public static final class R1 {
        public String title;
        public long at;
        public int repeat;
        public int id;
    }

    public final MainActivity a;

    public Reminders(MainActivity a) { this.a = a; }

    /** Turns the daily reminder on at h:m once notifications are allowed; done hears the answer. */
    public void enable(int h, int m, MainActivity.Granted done) {
        a.askNotifications(ok -> {
            ((SharedPreferences) a.prefs.sp).edit().putBoolean("reminder_on", ok).putInt("reminder_h", h).putInt("reminder_m", m).apply();
            ReminderReceiver.schedule(a);
            if (done != null) done.granted(ok);
        });
    }

    public void disable() {
        ((SharedPreferences) a.prefs.sp).edit().putBoolean("reminder_on", false).apply();
        ReminderReceiver.schedule(a);
    }
}
