/*
 * Forwards every picker change to the refresh runnable; kind selects no different path, and the
 * old and new values are not passed on, so the refresh gets no picker values from here.
 */
package com.selmerel.app;

import android.widget.NumberPicker;

/** Refreshes the time when a picker value changes. */
public final class NumberChangeListener implements NumberPicker.OnValueChangeListener {
    public final int kind;
    public final PagesTimeRefresh onChange;

    public NumberChangeListener(PagesTimeRefresh onChange, int kind) {
        this.kind = kind;
        this.onChange = onChange;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
        switch (kind) {
            case 0:
                onChange.run();
                return;
            default:
                onChange.run();
        }
    }
}
