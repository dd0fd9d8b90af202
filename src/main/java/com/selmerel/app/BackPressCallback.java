/*
 * Holds the state of a back-press handler: an owner, whether it is enabled, the registered
 * cancellables and the dispatcher callback to notify when enabled changes. classId records which
 * owner kind it was built for.
 */
package com.selmerel.app;

import java.util.concurrent.CopyOnWriteArrayList;

public final class BackPressCallback {
    public final Object owner;
    public boolean isEnabled;
    /**
     * A copy-on-write list can be changed while it is being iterated, because each change copies
     * the array.
     */
    public final CopyOnWriteArrayList cancellables = new CopyOnWriteArrayList();
    public Runnable enabledChangedCallback;
    public int classId;

    public BackPressCallback(boolean isEnabled) {
        this.isEnabled = isEnabled;
        // With no owner, classId keeps its default of 0, the same value the MainActivity
        // constructor sets.
        this.owner = null;
    }

    public BackPressCallback(MainActivity mainActivity) {
        this.classId = 0;
        this.owner = mainActivity;
        this.isEnabled = true;
    }
}
