/*
 * Redraws the time picker's big "h:mm AM" label and the AM/PM chips from the pickers and the
 * shared PM flag; run after every picker change, AM/PM tap or preset (Ui.show time picker).
 */
package com.selmerel.app;

import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public final class PagesTimeRefresh implements Runnable {
    public final boolean[] pm;
    public final NumberPicker hour;
    public final NumberPicker minute;
    public final TextView label;
    public final TextView am;
    public final TextView pmChip;

    public PagesTimeRefresh(boolean[] pm, NumberPicker hour, NumberPicker minute, TextView label, TextView am, TextView pmChip) {
        this.pm = pm;
        this.hour = hour;
        this.minute = minute;
        this.label = label;
        this.am = am;
        this.pmChip = pmChip;
    }

    @Override
    public void run() {
        label.setText(String.format(Locale.US, "%d:%02d %s", hour.getValue(), minute.getValue(), pm[0] ? "PM" : "AM"));
        Ui.setChipSelected(am, !pm[0]);
        Ui.setChipSelected(pmChip, pm[0]);
    }
}
