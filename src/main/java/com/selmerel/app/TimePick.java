/*
 * Holder of the time-picker callback type; the picker dialog itself is Ui.show(MainActivity,
 * String, int, int, TimePick.Done).
 */
package com.selmerel.app;

public final class TimePick {
    /**
     * Callback that receives a chosen time as h24 and min.
     */
    public interface Done {
        void done(int h24, int min);
    }
}
