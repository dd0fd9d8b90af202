/*
 * On a long press shows a confirmation dialog whose Delete button hands the same screen, payload,
 * key, flag and callback to DeleteConfirmClick, which performs the update.
 */
package com.selmerel.app;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.json.JSONObject;

/** Asks for confirmation before deleting a note. */
public final class NoteLongClick implements View.OnLongClickListener {
    public final Screen screen;
    public final JSONObject payload;
    public final String key;
    public final boolean flag;
    public final Runnable onDone;
    public final MainActivity activity;

    public NoteLongClick(Screen screen, MainActivity activity, JSONObject payload, String key, boolean flag,
            Runnable onDone) {
        this.screen = screen;
        this.activity = activity;
        this.payload = payload;
        this.key = key;
        this.flag = flag;
        this.onDone = onDone;
    }

    @Override
    public boolean onLongClick(View view) {
        // The dialog is built on screen.a while its texts come from Ui.t with the activity; the
        // null listener on Keep means that button only closes the dialog.
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(screen.a)
                .setTitle(Ui.t(activity, "Delete this note?", "यो नोट मेटाउने?"))
                .setPositiveButton(Ui.t(activity, "Delete", "मेटाउनुहोस्"),
                        new DeleteConfirmClick(screen, payload, key, flag, onDone))
                .setNegativeButton(Ui.t(activity, "Keep", "राख्नुहोस्"), null);
        dialogBuilder.show();
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
