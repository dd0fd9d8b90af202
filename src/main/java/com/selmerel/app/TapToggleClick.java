/*
 * Handles a tap on an item's toggle: plays tap feedback, then calls Ui.update with the inverse of
 * the stored flag, false as the fifth argument and onDone as the callback.
 */
package com.selmerel.app;

import android.view.View;

import org.json.JSONObject;

/** Toggles the flag of an item and saves the change. */
public final class TapToggleClick implements View.OnClickListener {
    public final Screen screen;
    public final JSONObject payload;
    public final String key;
    /**
     * Final and captured at construction, so every tap on this listener sends the same inverted
     * value.
     */
    public final boolean flag;
    public final Runnable onDone;

    public TapToggleClick(Screen screen, JSONObject payload, String key, boolean flag, Runnable onDone) {
        this.screen = screen;
        this.payload = payload;
        this.key = key;
        this.flag = flag;
        this.onDone = onDone;
    }

    @Override
    public void onClick(View view) {
        Ui.tap(view);
        Ui.update(screen, payload, key, !flag, false, onDone);
    }
}
