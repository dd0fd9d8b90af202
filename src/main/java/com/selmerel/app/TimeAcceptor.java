/*
 * Takes a 24-hour time and splits it into the AM/PM flag, the 12-hour hour picker and the minute
 * picker, then runs the refresh and calls Ui.pop on the marker.
 */
package com.selmerel.app;

import android.widget.NumberPicker;

import java.util.function.BiConsumer;

/** Applies a 24-hour time to the 12-hour pickers and the AM/PM flag. */
public final class TimeAcceptor implements BiConsumer {
    public final boolean[] isPm;
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final PagesTimeRefresh onChange;
    public final MarkText marker;

    public TimeAcceptor(boolean[] isPm, NumberPicker hourPicker, NumberPicker minutePicker,
            PagesTimeRefresh onChange, MarkText marker) {
        this.isPm = isPm;
        this.hourPicker = hourPicker;
        this.minutePicker = minutePicker;
        this.onChange = onChange;
        this.marker = marker;
    }

    /**
     * The raw BiConsumer type makes both arguments Objects; anything other than an Integer fails
     * the casts with ClassCastException.
     */
    @Override
    public void accept(Object h, Object m) {
        Integer hour = (Integer) h;
        Integer minute = (Integer) m;
        int hour24 = hour.intValue();
        int min = minute.intValue();
        boolean pm = hour24 >= 12;
        isPm[0] = pm;
        // Hour 0 becomes 12 with AM, 12 becomes 12 with PM, and 15 becomes 3 with PM.
        int hour12 = hour24 % 12;
        if (hour12 == 0) {
            hour12 = 12;
        }
        hourPicker.setValue(hour12);
        int minuteValue = min;
        minutePicker.setValue(minuteValue);
        onChange.run();
        Ui.pop(marker);
    }
}
