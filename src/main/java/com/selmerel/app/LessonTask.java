/*
 * Runs one of four unrelated jobs, chosen by classId, which each constructor sets. Type 0 is the
 * lesson watch-time tick: it adds focused time to a shared array, calls the send Runnable once 60
 * seconds have built up, and reschedules itself every 5 seconds while attached. The other types
 * run a font request and post its result to a Handler, start a window-insets animation, or finish
 * a running fragment operation.
 */
package com.selmerel.app;

import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

public final class LessonTask implements Runnable {
    public final int classId;
    /**
     * The three Object fields hold different types for each classId and are cast back in run().
     */
    public Object anchor;
    public Object acc;
    public Object send;

    // Lesson watch-time tick, rescheduled every 5s while attached.
    public LessonTask(LinearLayout cc, long[] watchSec, Runnable send) {
        this.classId = 0; this.anchor = cc; this.acc = watchSec; this.send = send;
    }

    @Override
    public void run() {
        // Any classId other than 0 to 3 does nothing.
        switch (classId) {
        case 0:
            long now = SystemClock.elapsedRealtime();
            LinearLayout cc = (LinearLayout) anchor;
            // Counts only while attached, shown and focused.
            boolean foreground = cc.isAttachedToWindow() && cc.isShown() && cc.hasWindowFocus();
            long[] watchSec = (long[]) acc;
            // Each step counts at most 10 seconds: 100000 to 105200 adds 5200, but a 40 second gap
            // adds only 10000; unfocused ticks add nothing yet still move the timestamp.
            if (watchSec[1] > 0 && foreground) watchSec[0] += Math.min(now - watchSec[1], 10_000L); // cap against big gaps
            watchSec[1] = now;
            Runnable send = (Runnable) this.send;
            // Once 60000 is reached, send runs on every tick until something lowers watchSec[0].
            if (watchSec[0] >= 60_000L) send.run();
            // Reschedule while attached; once detached, send one last time.
            if (cc.isAttachedToWindow()) cc.postDelayed(this, 5_000L);
            else send.run();
            return;
        }
    }
}
