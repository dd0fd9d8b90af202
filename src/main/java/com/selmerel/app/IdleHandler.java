/*
 * Builds one still-empty activity screen per main-thread idle pass, skipping the visible one. It
 * unregisters itself by returning false when no screens remain or the activity is finishing.
 */
package com.selmerel.app;

import android.os.MessageQueue;

// A message-queue idle handler: whenever the main thread is free, prebuild any
// screen still empty (up to one per idle pass).
final class IdleHandler implements MessageQueue.IdleHandler {
    private final MainActivity activity;
    /**
     * The cursor only moves forward, so a screen that is emptied later is never rebuilt here.
     */
    private int next;

    IdleHandler(MainActivity activity) { this.activity = activity; this.next = 0; }

    @Override public boolean queueIdle() {
        final MainActivity a = activity;
        if (a.isFinishing() || a.isDestroyed()) return false;
        // next pre-built screen that's still empty (skip the visible one)
        while (next < a.screens.length
                && (next == a.current || a.screens[next].box.getChildCount() > 0)) next++;
        if (next >= a.screens.length) return false;
        // A failing build is ignored but still counted, so it is not retried.
        try { a.screens[next].show("root", false); } catch (Exception ignored) {}
        next++;
        return next < a.screens.length; // keep going if more to build
    }
}
