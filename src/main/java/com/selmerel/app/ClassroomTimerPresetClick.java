/*
 * Click handler for a countdown preset that takes the timer out of stopwatch mode and sets its end
 * time the given number of minutes ahead.
 */
package com.selmerel.app;

import android.view.View;

public final /* synthetic */ class ClassroomTimerPresetClick implements View.OnClickListener {
    public final /* synthetic */ int minutes;

    public /* synthetic */ ClassroomTimerPresetClick(int i) {
        this.minutes = i;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Ui.tap(view);
        Classroom.stopwatch = false;
        // Drops any paused remainder so the new countdown starts fresh.
        Classroom.pausedLeft = 0;
        // The long literal keeps the product in long arithmetic; e.g. 5 minutes gives now + 300000
        // ms.
        Classroom.endAt = (this.minutes * 60_000L) + System.currentTimeMillis();
    }
}
