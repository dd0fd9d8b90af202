/*
 * Holds one reminder's title, time, repeat value and the id that
 * Reminders$$ExternalSyntheticLambda1 compares.
 */
package com.selmerel.app;

public final class Reminders$R1 {
    public String title;
    public long at;
    public int repeat;
    public int id;
}
