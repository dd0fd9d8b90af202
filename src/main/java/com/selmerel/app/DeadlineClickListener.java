/*
 * Handles two kinds of tap, chosen by classId. Mode 0 tells the user how long until a locked
 * chapter opens again, and any other mode passes the stored time value to Ui.startSolo with the
 * game shell.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.Toast;

public final class DeadlineClickListener implements View.OnClickListener {
    public final int classId;
    public final Object context;
    public final long time;

    public DeadlineClickListener(Object target, long time, int classId) {
        this.classId = classId;
        this.context = target;
        this.time = time;
    }

    @Override
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.context;
                String prefix = Ui.t(mainActivity, "This chapter opens again in ", "यो पाठ फेरि खुल्न ");
                long currentTimeMillis = System.currentTimeMillis();
                long time = this.time;
                // The remaining time is measured when the tap happens. Ui.wait formats the
                // millisecond difference, which is shown in a long toast.
                Toast.makeText(mainActivity, prefix + Ui.wait(mainActivity, time - currentTimeMillis) + Ui.t(mainActivity, ". Read the notes meanwhile.", " बाँकी। त्यतिन्जेल नोट पढ्नुहोस्।"), Toast.LENGTH_LONG).show();
                return;
            default:
                Ui.startSolo((Games.Shell) this.context, this.time);
                return;
        }
    }
}
