/*
 * Adapts a plain Runnable to Net.Result: every kind value, unknown ones included, runs the action
 * exactly once, and status and response are ignored, so it fires on success and failure alike.
 */
package com.selmerel.app;

import org.json.JSONObject;

/** Runs the given action when a request finishes, whatever its result. */
public final class RunOnDone implements Net.Result {
    public final int kind;
    public final Runnable action;

    public RunOnDone(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void done(int status, JSONObject response) {
        switch (kind) {
            case 0:
                action.run();
                return;
            case 1:
                action.run();
                return;
            case 2:
                action.run();
                return;
            default:
                action.run();
        }
    }
}
