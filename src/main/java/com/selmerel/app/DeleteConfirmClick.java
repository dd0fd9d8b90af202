/*
 * Runs when the note dialog's Delete button is pressed and passes the stored screen, payload, key
 * and flag to Ui.update with true as the fifth argument and onDone as the callback. Unlike
 * TapToggleClick the flag goes through unchanged, and the dialog and button index are ignored.
 */
package com.selmerel.app;

import android.content.DialogInterface;

import org.json.JSONObject;

/** Deletes the note once the user confirms. */
public final class DeleteConfirmClick implements DialogInterface.OnClickListener {
    public final Screen screen;
    public final JSONObject payload;
    public final String key;
    public final boolean flag;
    public final Runnable onDone;

    public DeleteConfirmClick(Screen screen, JSONObject payload, String key, boolean flag, Runnable onDone) {
        this.screen = screen;
        this.payload = payload;
        this.key = key;
        this.flag = flag;
        this.onDone = onDone;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Screen screen = this.screen;
        JSONObject payload = this.payload;
        String key = this.key;
        boolean flag = this.flag;
        Runnable onDone = this.onDone;
        Ui.update(screen, payload, key, flag, true, onDone);
    }
}
