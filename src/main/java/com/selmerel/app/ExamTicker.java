/*
 * Drives a running exam once per second on the run's handler, updating the countdown, submitting
 * automatically at zero, counting reading time for locked answer cards and saving dirty answers
 * periodically. Each call reposts itself through run.h after one second, and ticks counts only
 * within that chain.
 */
package com.selmerel.app;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Locale;

// Runs once a second while a run is on screen.
final class ExamTicker implements Runnable {
    private final Exam.Run run;
    private final LinearLayout box;
    private final Screen s;
    /**
     * Completed ticks, used for the 20-tick save interval.
     */
    private int ticks;

    ExamTicker(LinearLayout box, Exam.Run run, Screen s) {
        this.run = run; this.box = box; this.s = s; this.ticks = 0;
    }

    @Override public void run() {
        // One chain per run. Stops for good if the run finishes or the
        // page goes away.
        if (run.done || !box.isAttachedToWindow()) {
            // Unsaved edits are written once on the way out, since no later tick will run.
            if (!run.done && run.dirty) Exam.save(run);
            if (!box.isAttachedToWindow()) {
                s.a.nativeTest(false);
            }
            return;
        }
        ++ticks;

        // Timer face.
        if (run.deadline > 0) {
            // Remaining whole seconds, clamped at 0; with 95000 ms left the clock shows 1:35 in
            // the warning colour, since that is under 120 s.
            long left = Math.max(0, run.deadline - System.currentTimeMillis()) / 1000;
            run.clock.setText(String.format(Locale.US, "%d:%02d",
                    left / 60, left % 60) + Ui.t(s.c, " left", " बाँकी"));
            run.clock.setTextColor(left < 120 ? 0xFFD25B3E
                    : ContextCompat.getColor(s.c, R.color.on_surface));
            // At zero the exam is submitted and the chain ends here without reposting.
            if (left == 0) { Exam.submit(box, run, s); return; }
        }

        // Each tick in which more than a third of a locked card is
        // visible counts as one second of reading.
        Rect onScreen = new Rect();
        for (Exam.Lock l : (ArrayList<Exam.Lock>) run.locks) {
            if (l.open) continue;
            if (l.card.isShown()
                    && l.card.getGlobalVisibleRect(onScreen)
                    && onScreen.height() > l.card.getHeight() / 3) {
                l.seen++;
            }
            // Once seen reaches need the card opens for good: its label hides, its inputs are
            // enabled, and later ticks skip it.
            int left = l.need - l.seen;
            if (left <= 0) {
                l.open = true;
                l.label.setVisibility(View.GONE);
                for (View inp : (ArrayList<View>) l.inputs) inp.setEnabled(true);
            } else {
                l.label.setText(Ui.t(s.c, "Read and solve first. Answer opens in ", "पहिले पढेर हल गर्नुहोस्। उत्तर खुल्न बाँकी ")
                        + left + Ui.t(s.c, " s", " से."));
            }
        }

        // Save what has been typed every 20 ticks.
        if (ticks % 20 == 0 && run.dirty) Exam.save(run);

        run.h.postDelayed(this, 1000);
    }
}
