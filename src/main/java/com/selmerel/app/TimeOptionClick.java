/*
 * Turns a preset button into a 24-hour hour and minute and hands them to TimeAcceptor, which sets
 * the pickers and AM/PM flag.
 */
package com.selmerel.app;

import android.view.View;

import java.util.Calendar;

/**
 * Picks a preset time: -1 uses the fixed time, -2 is 15 minutes from now,
 * other negatives an hour from now, else minutes since midnight.
 */
public final class TimeOptionClick implements View.OnClickListener {
    public final int preset;
    public final TimeAcceptor acceptor;
    public final int fixedHour;
    public final int fixedMinute;

    public TimeOptionClick(int preset, TimeAcceptor acceptor, int fixedHour, int fixedMinute) {
        this.preset = preset;
        this.acceptor = acceptor;
        this.fixedHour = fixedHour;
        this.fixedMinute = fixedMinute;
    }

    @Override
    public void onClick(View view) {
        Ui.tap(view);
        TimeAcceptor target = this.acceptor;
        int option = preset;
        if (option == -1) {
            // fixedHour is passed on as a 24-hour value, so 13 means 1 PM.
            target.accept(Integer.valueOf(fixedHour), Integer.valueOf(fixedMinute));
        } else if (option < 0) {
            Calendar now = Calendar.getInstance();
            // Field 12 is Calendar.MINUTE and 11 is Calendar.HOUR_OF_DAY; Calendar.add carries
            // over into hours and days, so 23:50 plus 15 minutes gives 0:05.
            now.add(12, option == -2 ? 15 : 60);
            target.accept(Integer.valueOf(now.get(11)), Integer.valueOf(now.get(12)));
        } else {
            // Minutes since midnight: a preset of 570 gives hour 9, minute 30.
            target.accept(Integer.valueOf(option / 60), Integer.valueOf(option % 60));
        }
    }
}
