/*
 * Runs one of four unrelated jobs, chosen by classId, which each constructor sets. Type 0 is the
 * lesson watch-time tick: it adds focused time to a shared array, calls the NetTask once 60
 * seconds have built up, and reschedules itself every 5 seconds while attached. The other types
 * run a font request and post its result to a Handler, start a window-insets animation, or finish
 * a running fragment operation.
 */
package com.selmerel.app;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.app.ActivityRecreator$1;
import androidx.core.provider.FontRequestWorker$1;
import androidx.core.provider.FontRequestWorker$2;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsAnimationCompat$Impl21;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.SpecialEffectsController$FragmentStateManagerOperation;
import androidx.loader.app.LoaderManagerImpl;

import java.util.ArrayList;

public final class LessonTask implements Runnable {
    public final int classId;
    /**
     * The three Object fields hold different types for each classId and are cast back in run().
     */
    public Object anchor;
    public Object acc;
    public Object send;

    // Lesson watch-time tick, rescheduled every 5s while attached.
    public LessonTask(LinearLayout cc, long[] watchSec, NetTask send) {
        this.classId = 0; this.anchor = cc; this.acc = watchSec; this.send = send;
    }

    // Background job; the fields are filled in by the caller.
    public LessonTask() {
        this.classId = 1;
    }

    public LessonTask(View view, WindowInsetsAnimationCompat animation, LoaderManagerImpl callback, ValueAnimator animator) {
        this.classId = 2; this.anchor = view; this.acc = callback; this.send = animator;
    }

    // Removes the operation if it is still running and applies its final state.
    public LessonTask(DefaultSpecialEffectsController effects, ArrayList runningOperations, SpecialEffectsController$FragmentStateManagerOperation operation) {
        this.classId = 3; this.send = effects; this.anchor = runningOperations; this.acc = operation;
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
        case 1:
            Object result = null;
            // Any exception from call() leaves result null, and null is still posted.
            try { result = ((FontRequestWorker$1) anchor).call(); } catch (Exception e) { /* fall through with null */ }
            final Object r = result;
            FontRequestWorker$2 ui = (FontRequestWorker$2) acc;
            ((Handler) this.send).post(new ActivityRecreator$1(ui, 4, r));
            return;
        case 2:
            View view = (View) anchor;
            LoaderManagerImpl callback = (LoaderManagerImpl) acc;
            // Listeners are told the animation started before the animator runs.
            WindowInsetsAnimationCompat$Impl21.dispatchOnStart(view, callback);
            ((ValueAnimator) this.send).start();
            return;
        case 3:
            ArrayList runningOperations = (ArrayList) anchor;
            SpecialEffectsController$FragmentStateManagerOperation operation =
                    (SpecialEffectsController$FragmentStateManagerOperation) acc;
            // The contains check stops the final state from being applied twice when the operation
            // has already been removed.
            if (runningOperations.contains(operation)) {
                runningOperations.remove(operation);
                AuthUtil._applyState(operation.mFragment.mView, operation.mFinalState);
            }
            return;
        }
    }
}
