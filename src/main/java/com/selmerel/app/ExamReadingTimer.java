/*
 * Counts down the reading period once per second, enabling the go button after unlockSeconds and
 * refreshing the screen once autoSeconds have passed. Time is measured from startTime with
 * elapsedRealtime, so changes to the wall clock do not affect it. The shared moving flag ends the
 * chain, whether this timer sets it or another path sets it first.
 */
package com.selmerel.app;

import android.os.Handler;
import android.os.SystemClock;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import java.util.Locale;

// Counts down the reading time before the questions start.
final class ExamReadingTimer implements Runnable {
    private final LinearLayout box;
    private final boolean[] moving;
    private final long startTime;
    private final int unlockSeconds;
    private final int autoSeconds;
    private final Screen s;
    private final MarkText clock;
    private final MainActivity activity;
    private final MaterialButton go;
    private final Handler handler;

    ExamReadingTimer(LinearLayout box, boolean[] moving, long startTime, int unlockSeconds,
                     int autoSeconds, Screen s, MarkText clock, MainActivity activity,
                     MaterialButton go, Handler handler) {
        this.box = box; this.moving = moving; this.startTime = startTime;
        this.unlockSeconds = unlockSeconds; this.autoSeconds = autoSeconds;
        this.s = s; this.clock = clock; this.activity = activity;
        this.go = go; this.handler = handler;
    }

    @Override public void run() {
        if (!box.isAttachedToWindow() || moving[0]) return;
        // Whole seconds since startTime; with unlockSeconds 60 and autoSeconds 300, at 75 s the
        // button is enabled and 3:45 of reading time remains.
        int elapsed = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        int left = unlockSeconds - elapsed;
        int autoLeft = autoSeconds - elapsed;
        // moving is set before refresh so any tick still pending returns at the first check.
        if (autoLeft <= 0) { moving[0] = true; s.refresh(); return; }
        String total = String.format(Locale.US, "%d:%02d", autoLeft / 60, autoLeft % 60);
        if (left > 0) {
            clock.setText(Ui.t(activity, "Reading time left ", "पढ्ने समय बाँकी ") + total + "\n"
                    + Ui.t(activity, "Start opens in ", "Start खुल्न बाँकी ")
                    + String.format(Locale.US, "%d:%02d", left / 60, left % 60));
        } else {
            clock.setText(Ui.t(activity, "Reading time left ", "पढ्ने समय बाँकी ") + total + "\n"
                    + Ui.t(activity, "You can start the questions now", "अब प्रश्न सुरु गर्न सक्नुहुन्छ"));
            if (!go.isEnabled()) go.setEnabled(true);
        }
        handler.postDelayed(this, 1000);
    }
}
