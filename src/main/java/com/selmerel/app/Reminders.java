/*
 * The saved reminder type R1. The reminders themselves are kept by Ui.all/add/remove and armed by
 * Ui.arm.
 */
package com.selmerel.app;

public abstract class Reminders {
    /**
     * Holds one reminder's title, time, repeat value and the id that
     * ReminderIdPredicate compares.
     */
    public static final class R1 {
        public String title;
        public long at;
        public int repeat;
        public int id;
    }
}
