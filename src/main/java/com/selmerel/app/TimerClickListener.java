/*
 * Handles the classroom timer buttons by rewriting the shared static clock fields in Classroom,
 * which the repeating tick in PagesRefresher reads to draw the timer face. Kind 1 pauses or
 * resumes whichever mode is active, kind 2 starts a fresh stopwatch, and any other kind resets to
 * an idle countdown.
 */
package com.selmerel.app;

import android.view.View;

public final class TimerClickListener implements View.OnClickListener {
    public final int kind;

    public TimerClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0 -> {
                String[] names = Pages.NAMES;
            }
            case 1 -> {
                long now = System.currentTimeMillis();
                if (Classroom.stopwatch) {
                    // In stopwatch mode a positive startedAt means the stopwatch is running, and
                    // pausing stores the elapsed time in pausedLeft.
                    if (Classroom.startedAt > 0) {
                        Classroom.pausedLeft = now - Classroom.startedAt;
                        Classroom.startedAt = 0;
                    } else {
                        // Moving the start time back by the stored elapsed time resumes the count
                        // where it stopped. For example, 42000 ms elapsed resumes with startedAt
                        // set to now minus 42000.
                        Classroom.startedAt = now - Classroom.pausedLeft;
                        Classroom.pausedLeft = 0;
                    }
                } else {
                    // A running countdown keeps a positive endAt, and a paused one keeps its
                    // remaining time in pausedLeft. With neither set there is nothing to resume,
                    // so the tap does nothing.
                    if (Classroom.endAt > 0) {
                        Classroom.pausedLeft = Classroom.endAt - now;
                        Classroom.endAt = 0;
                    } else if (Classroom.pausedLeft > 0) {
                        Classroom.endAt = now + Classroom.pausedLeft;
                        Classroom.pausedLeft = 0;
                    }
                }
            }
            case 2 -> {
                Classroom.stopwatch = true;
                Classroom.endAt = 0;
                Classroom.pausedLeft = 0;
                Classroom.startedAt = System.currentTimeMillis();
            }
            default -> {
                Classroom.stopwatch = false;
                Classroom.endAt = 0;
                Classroom.pausedLeft = 0;
                Classroom.startedAt = 0;
            }
        }
    }
}
